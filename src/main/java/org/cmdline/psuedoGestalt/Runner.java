package org.cmdline.psuedoGestalt;

import java.io.InputStream;
import java.io.PrintStream;

/**
 * The thread a shell command runs on: the command's class, its arguments
 * and its streams. Named "Runner - [n] word" (kill parses the name).
 */
public class Runner extends Thread
{
	private static int count = 0;

	private Class<?> command;
	private String[] args;
	private InputStream in = null;
	private PrintStream out = null;
	private PrintStream err = null;
	private boolean async = false;
	private GestaltInvoker invoker = null;

	public Runner(String word, Class<?> command, String[] args) {
		super("Runner - [" + next() + "] " + word);
		this.command = command;
		this.args = args;
	}

	private static synchronized int next() {
		return(++count);
	}

	public void run() {
		GestaltInvoker.bind(in, out, err);
		if (invoker == null)
			invoker = new GestaltInvoker();
		invoker.main(this);
	}

	/**
	 * Stops the command: interrupts it, and stops a command that ignores the interrupt.
	 */
	public void shutdown() {
		interrupt();
		try {
			join(500);
		}
		catch (InterruptedException iex) {
		}
		if (isAlive())
			stop();
	}

	/**
	 * The command's class.
	 */
	public Class<?> getCommand() {
		return(command);
	}

	String[] getArgs() {
		return(args);
	}

	boolean isAsync() {
		return(async);
	}

	void setIn(InputStream in) {
		this.in = in;
	}

	public void setOut(PrintStream out) {
		this.out = out;
	}

	public void setErr(PrintStream err) {
		this.err = err;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public void setInvoker(GestaltInvoker invoker) {
		this.invoker = invoker;
	}
}
