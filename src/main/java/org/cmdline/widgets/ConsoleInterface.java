package org.cmdline.widgets;

import java.io.InputStream;

/**
 * A console of the shell: it reads command lines and runs them.
 */
public interface ConsoleInterface
{
	/**
	 * Paired with deactivate(), which the console's owner calls to end its use.
	 */
	public void activate();

	public void deactivate();

	/**
	 * The stream the console reads its input from.
	 */
	public InputStream getIn();
}
