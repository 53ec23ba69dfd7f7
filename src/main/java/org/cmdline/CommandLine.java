package org.cmdline;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.cmdline.widgets.ConsoleInterface;

/**
 * The start of the HP shell: loads command.properties into the system
 * properties and opens the console (Swing with a display, else the terminal).
 */
public class CommandLine
{
	private static CommandLine instance = null;
	private static ConsoleInterface console = null;
	private static boolean logVerbose = false;
	private static boolean loaded = false;

	public static void main(String[] args) {
		loadProperties();

		String cls = GraphicsEnvironment.isHeadless() ? "org.cmdline.cmdIO.impl.ConsoleImpl" : "org.cmdline.cmdIO.CmdJConsole";

		getInstance().newConsole(cls, "HP", true);
	}

	public static synchronized CommandLine getInstance() {
		if (instance == null)
			instance = new CommandLine();
		return(instance);
	}

	/**
	 * Constructs the console class with its (String name) constructor; show activates it.
	 */
	public ConsoleInterface newConsole(String className, String name, boolean show) {
		try {
			ConsoleInterface newcon = (ConsoleInterface)Class.forName(className).getConstructor(String.class).newInstance(name);

			if (show)
				newcon.activate();
			return(newcon);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return(null);
	}

	/**
	 * The console activated last.
	 */
	public static ConsoleInterface getConsole() {
		return(console);
	}

	/**
	 * Called by a console when it is activated.
	 */
	public static void setConsole(ConsoleInterface activated) {
		console = activated;
	}

	public static void setLogVerbose(boolean verbose) {
		logVerbose = verbose;
	}

	public static boolean isLogVerbose() {
		return(logVerbose);
	}

	/*
	 * command.properties (the aliases) into the system properties, once,
	 * without overriding properties already set.
	 */
	static synchronized void loadProperties() {
		if (loaded)
			return;
		loaded = true;

		Properties props = new Properties();

		try (InputStream is = CommandLine.class.getClassLoader().getResourceAsStream("command.properties")) {
			props.load(is);
		}
		catch (IOException ioex) {
			ioex.printStackTrace();
		}

		Enumeration<?> names = props.propertyNames();

		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();

			if (System.getProperty(name) == null)
				System.setProperty(name, props.getProperty(name));
		}
	}
}
