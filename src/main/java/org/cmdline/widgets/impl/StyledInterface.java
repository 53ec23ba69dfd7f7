package org.cmdline.widgets.impl;

import javax.swing.text.DefaultStyledDocument;

/**
 * A command whose output the Swing console styles.
 */
public interface StyledInterface
{
	/**
	 * The name of the console style for the text style() leaves, or null.
	 */
	public String getStyleName();

	/**
	 * Style text inserted into doc at start; false leaves it to the console.
	 */
	public boolean style(String text, DefaultStyledDocument doc, int start);
}
