package org.cmdline.logging;

/**
 * The logging calls of the shell and its commands.
 */
public interface LoggerInterface
{
	public boolean isDebugEnabled();

	public boolean isInfoEnabled();

	public void debug(String message);

	public void debug(String message, Throwable t);

	public void info(String message);

	public void error(String message);

	public void error(String message, Throwable t);
}
