package org.cmdline.cmdIO.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.cmdline.CommandLine;
import org.cmdline.common.Configuration;
import org.cmdline.psuedoGestalt.CommandShell;
import org.cmdline.psuedoGestalt.GestaltClasses;
import org.cmdline.psuedoGestalt.GestaltInvoker;
import org.cmdline.widgets.ConsoleInterface;

/**
 * The terminal console: prints the prompt "name> ", reads a line and runs it,
 * until the end of input, which ends the shell. A subclass gives the loop
 * other streams through getIn(), getOut() and getErr().
 */
public class ConsoleImpl implements ConsoleInterface, Runnable
{
	protected String name;
	private volatile boolean active = false;
	private Thread loop = null;

	public ConsoleImpl(String name) {
		this.name = name;
	}

	/**
	 * Makes this the current console and starts its loop.
	 */
	public void activate() {
		CommandLine.setConsole(this);
		active = true;
		if ((loop == null) || ! loop.isAlive()) {
			loop = new Thread(this, name + " console");
			loop.start();
		}
	}

	/**
	 * Stops the loop after the current line.
	 */
	public void deactivate() {
		active = false;
	}

	/**
	 * The JVM's original stdin.
	 */
	public InputStream getIn() {
		return(GestaltInvoker.getSysIn());
	}

	protected PrintStream getOut() {
		return(Configuration.getSysOut());
	}

	protected PrintStream getErr() {
		return(GestaltInvoker.getSysErr());
	}

	/**
	 * The loop: the commands it runs read the console's input and print to its output.
	 */
	public void run() {
		GestaltInvoker.bind(getIn(), getOut(), getErr());
		CommandShell shell = new CommandShell();

		while (active) {
			getOut().print(name + "> ");
			getOut().flush();

			String line = readLine();

			if (line == null) {
				GestaltClasses.exit();
				return;
			}
			shell.command(line, true, getOut(), getErr());
		}
	}

	/*
	 * One line, read a byte at a time so that nothing after it is taken
	 * from the input; null at the end of input.
	 */
	private String readLine() {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		InputStream in = getIn();
		int b;

		try {
			while (((b = in.read()) != -1) && (b != '\n'))
				line.write(b);
			if ((b == -1) && (line.size() == 0))
				return(null);
		}
		catch (IOException ioex) {
			ioex.printStackTrace();
			return(null);
		}

		String text = line.toString();

		return(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
	}
}
