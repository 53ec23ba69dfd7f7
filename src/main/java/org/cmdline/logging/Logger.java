package org.cmdline.logging;

import java.io.PrintStream;
import java.util.Hashtable;

import org.cmdline.CommandLine;

/**
 * A named logger writing "LEVEL name: message" lines to System.err;
 * info and debug only while "log on" is in force, errors always.
 */
public class Logger implements LoggerInterface
{
	private static final Hashtable<String, Logger> loggers = new Hashtable<String, Logger>();

	private String name;

	protected Logger(String name) {
		this.name = name;
	}

	/**
	 * The logger of this name, one per name.
	 */
	public static synchronized LoggerInterface getInstance(String name) {
		Logger logger = loggers.get(name);

		if (logger == null) {
			logger = new Logger(name);
			loggers.put(name, logger);
		}
		return(logger);
	}

	public boolean isDebugEnabled() {
		return(CommandLine.isLogVerbose());
	}

	public boolean isInfoEnabled() {
		return(CommandLine.isLogVerbose());
	}

	public void debug(String message) {
		debug(message, null);
	}

	public void debug(String message, Throwable t) {
		if (isDebugEnabled())
			log("DEBUG", message, t);
	}

	public void info(String message) {
		if (isInfoEnabled())
			log("INFO", message, null);
	}

	public void error(String message) {
		error(message, null);
	}

	public void error(String message, Throwable t) {
		log("ERROR", message, t);
	}

	/**
	 * The stream the lines go to.
	 */
	protected PrintStream getStream() {
		return(System.err);
	}

	/**
	 * One line of the log.
	 */
	protected String line(String level, String message) {
		return(new StringBuilder(level).append(" ").append(name).append(": ").append(message).toString());
	}

	private void log(String level, String message, Throwable t) {
		PrintStream ps = getStream();

		ps.println(line(level, message));
		if (t != null)
			t.printStackTrace(ps);
	}
}
