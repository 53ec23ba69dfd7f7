package org.cmdline.cmdIO;

import java.util.List;

/**
 * A stream that keeps the lines printed to it.
 */
public interface CommandOutput
{
	/**
	 * Returns the lines printed so far, in the order they were printed.
	 */
	public List<String> getOutput();
}
