/*
 * Subclasses Level to reach its protected constructor, so this package can define custom levels.
 */
package org.lanrimex.logging;

import java.util.logging.Level;

class LoggingLevel extends Level {
	static final long serialVersionUID = -9140465592091694080L;

	LoggingLevel(String name, int value) {
		super(name, value);
	}
}
