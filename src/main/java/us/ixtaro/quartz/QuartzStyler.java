/*
 * Colours console text in a styled document one whole line at a time. Fragments that lack a
 * trailing newline are buffered in static state together with the offset where the first one
 * began. Once a newline arrives, the joined text is split into lines: "[INFO" lines get a blue
 * foreground, and lines containing "Quartz active" get green text plus a green background over the
 * underscore run.
 */
package us.ixtaro.quartz;

import java.awt.Color;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class QuartzStyler {
	private static final Color activeGreen = new Color(0x228B22);
	private static final Color infoC = new Color(0x00619d);

	private static StringBuilder linebuf = new StringBuilder();
	private static int begin = 0;
    private static final StyleContext sc_ = new StyleContext();
    private static final Style activeColor_ = sc_.addStyle("active", null);
    private static final Style infoColor_ = sc_.addStyle("info", null);
    private static final Style activeBar_ = sc_.addStyle("activebar", null);

    static {
    	activeColor_.addAttribute(StyleConstants.Foreground, activeGreen);
    	infoColor_.addAttribute(StyleConstants.Foreground, infoC);
    	activeBar_.addAttribute(StyleConstants.Background, activeGreen);
    }
    
	public static boolean style(String text, DefaultStyledDocument doc, int start) {
		if (!text.endsWith("\n")) {
			if (linebuf.length() == 0) {
				// Records the document offset of the first buffered fragment, since later
				// fragments carry their own starts.
				begin = start;
			}
			linebuf.append(text);
			return true;
		}
		if (linebuf.length() != 0) {
			start = begin;
			text = linebuf.append(text).toString();
			linebuf.setLength(0);
		}
		String[] lines = text.split("\n");
		int idx = 0;
		for (String line : lines) {
			if (line.startsWith("[INFO")) {
				doc.setCharacterAttributes(start + idx, line.length(), infoColor_, false);
			} else 
			if (line.contains("Quartz active")) {
				doc.setCharacterAttributes(start + idx, line.length(), activeColor_, false);
				int offset = line.indexOf("_________");
				// The bar starts one character past the first underscore and spans 9 characters.
				if (offset >= 0)
					doc.setCharacterAttributes(start + idx + offset+1, 9, activeBar_, false);
			}
			// Adds 1 for the newline that split removed, keeping the offset aligned with the
			// document.
			idx += line.length() + 1;
		}
		return true;
	}
}
