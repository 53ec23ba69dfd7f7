package org.cmdline.common;

/**
 * Called when the shell exits (GestaltClasses.exit), before the JVM ends.
 */
public interface ExitListener
{
	public void exit();
}
