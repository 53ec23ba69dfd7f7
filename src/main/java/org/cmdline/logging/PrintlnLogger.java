/*
 * Logger variant printing to System.out, prefix then level, e.g. prefix "app " gives "app INFO:
 * started"; debug and info stay gated by verbose logging.
 */
package org.cmdline.logging;

import java.io.PrintStream;

/**
 * A logger writing "prefixLEVEL: message" lines to System.out.
 */
public class PrintlnLogger extends Logger
{
	private String prefix;

	public PrintlnLogger(String prefix) {
		// The name passed here goes unused, since this class overrides line().
		super(prefix);
		this.prefix = prefix;
	}

	protected String line(String level, String message) {
		return(new StringBuilder(prefix).append(level).append(": ").append(message).toString());
	}

	protected PrintStream getStream() {
		return(System.out);
	}
}
