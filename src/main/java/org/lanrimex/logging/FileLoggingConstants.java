/*
 * Declares a shared DEBUG level with value -1, which ranks below FINEST.
 */
package org.lanrimex.logging;

import java.util.logging.Level;

public interface FileLoggingConstants {
	public static final Level DEBUG = new LoggingLevel("DEBUG", -1);
}
