/*
 * Opens a CmdJConsole window titled SC, types lines into its text field on the event thread and
 * polls the styled document until the expected text ends it. It then reads back the foreground
 * colour and font family of what set, fzap and the scheduled output print, and compares them with
 * the prompt's own style. The fields field and doc are filled once the window shows, and type,
 * waitFor and at all use them.
 */
package org.cmdline.cmdIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.cmdline.common.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Swing console runs typed lines and styles the output by the
 * command that prints it (set, fzap), and the scheduled output by QuartzStyler.
 */
public class SwingConsoleTest
{
	@TempDir
	Path dir;

	JTextField field;
	StyledDocument doc;

	/**
	 * Searches depth first: the component itself, then each child in order. It returns null when
	 * nothing in the tree is an instance of cls.
	 */
	static <T> T find(Component c, Class<T> cls) {
		if (cls.isInstance(c))
			return cls.cast(c);
		if (c instanceof Container)
			for (Component k : ((Container)c).getComponents()) {
				T t = find(k, cls);
				if (t != null)
					return t;
			}
		return null;
	}

	void type(String line) throws Exception {
		// Runs on the event thread, as Swing requires; postActionEvent fires the field's action
		// listeners as pressing Enter would.
		SwingUtilities.invokeAndWait(() -> {
			field.setText(line);
			field.postActionEvent();
		});
	}

	/* the document's text once it ends with end (or after 20 s) */
	String waitFor(String end) throws Exception {
		String[] text = new String[1];
		// 200 polls 100 ms apart make the 20 s. When end never shows, the last text read is
		// returned, so the next assertion reports it.
		for (int i = 0; i < 200; i++) {
			SwingUtilities.invokeAndWait(() -> {
				try { text[0] = doc.getText(0, doc.getLength()); } catch (Exception e) { }
			});
			if (text[0].endsWith(end))
				break;
			Thread.sleep(100);
		}
		return text[0];
	}

	AttributeSet at(String text, String what) {
		// Uses the first occurrence of what, so the marker picks the first run holding that text.
		return doc.getCharacterElement(text.indexOf(what)).getAttributes();
	}

	@Test
	void consoleStylesOutput() throws Exception {
		CmdJConsole console = new CmdJConsole("SC");
		console.activate();
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("SC") && f.isShowing()) {
				field = find(f, JTextField.class);
				doc = find(f, JTextPane.class).getStyledDocument();
			}
		String text = waitFor("SC> ");
		assertEquals("SC> ", text);

		// set styles the name and the value
		type("set java.version");
		text = waitFor("\nSC> ");
		String v = System.getProperty("java.version");
		assertEquals("SC> set java.version\njava.version=" + v + "\nSC> ", text);
		assertEquals(Color.blue, StyleConstants.getForeground(at(text, "java.version=")));
		assertEquals(new Color(0, 97, 157), StyleConstants.getForeground(at(text, v)));
		assertFalse(StyleConstants.getForeground(at(text, "SC> set")).equals(Color.blue));

		// fzap's lines get the console's mono style; its prompt reads the next typed line
		byte[] data = new byte[2048];
		Files.write(dir.resolve("data"), data);
		type("fzap " + dir.resolve("data"));
		text = waitFor("Stop the listing? [y/n] ");
		type("y");
		text = waitFor("y\nSC> ");
		// 0x3F0 is 1008, the last 16-byte row before offset 1024 (0x400), so only the first 1024
		// bytes are listed before the y answer.
		assertTrue(text.contains("\n000003F0  00000000"), text);
		assertFalse(text.contains("00000400"), text);
		assertEquals("Monospaced", StyleConstants.getFontFamily(at(text, "000003F0")));
		assertFalse("Monospaced".equals(StyleConstants.getFontFamily(at(text, "SC> fzap"))));

		// scheduled output lands in the document, styled by QuartzStyler
		Configuration.getSchedOut().println("[INFO] a scheduled line");
		text = waitFor("[INFO] a scheduled line\n");
		// The same colour as the one asserted for set's value, since 0x00619d is (0, 97, 157).
		assertEquals(new Color(0x00619d), StyleConstants.getForeground(at(text, "[INFO]")));
		console.deactivate();
		Configuration.setSchedOut(null);
	}
}
