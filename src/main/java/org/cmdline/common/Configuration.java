package org.cmdline.common;

import java.io.PrintStream;
import java.util.Vector;

import org.quartz.Scheduler;

/**
 * The shell's shared settings: the JVM's original stdout, where scheduled
 * commands print, the scheduler and the exit listeners.
 */
public class Configuration
{
	/* captured before the shell routes System.out (GestaltInvoker reads it first) */
	private static final PrintStream sysOut = System.out;
	private static PrintStream schedOut = null;
	private static final Vector<ExitListener> exitListeners = new Vector<ExitListener>();

	/**
	 * The JVM's original stdout.
	 */
	public static PrintStream getSysOut() {
		return(sysOut);
	}

	/**
	 * The current System.out.
	 */
	public static PrintStream getOut() {
		return(System.out);
	}

	/**
	 * Where scheduled commands print: the stream a console set, else the original stdout.
	 */
	public static PrintStream getSchedOut() {
		return((schedOut != null) ? schedOut : sysOut);
	}

	public static void setSchedOut(PrintStream out) {
		schedOut = out;
	}

	public static Scheduler getScheduler() {
		return(Initializer.getScheduler());
	}

	public static void addExitListener(ExitListener listener) {
		exitListeners.addElement(listener);
	}

	/**
	 * Runs the exit listeners (GestaltClasses.exit).
	 */
	public static void runExitListeners() {
		for (int i = 0; i < exitListeners.size(); i++)
			exitListeners.elementAt(i).exit();
	}
}
