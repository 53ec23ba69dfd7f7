package org.cmdline.cmdIO;

import java.awt.Window;

/**
 * The property editor window; Resources closes it at exit.
 */
public class PropertyEditor
{
	/**
	 * Null while no editor window is open; close() resets it after disposing.
	 */
	static Window window = null;

	/** disposes the open property editor window, if any */
	public static void close()
	{
		if (window != null) {
			window.dispose();
			window = null;
		}
	}
}
