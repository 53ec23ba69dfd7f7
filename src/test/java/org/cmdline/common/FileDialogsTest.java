/*
 * Runs fzap sfd on its own thread, picks a prepared file in the dialog it opens, and checks that
 * the chosen file's hex dump reaches the command's output.
 */
package org.cmdline.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * fzap sfd dumps the file chosen in SFDlog's dialog.
 */
public class FileDialogsTest
{
	@TempDir
	Path dir;

	/* runs show on another thread, then picks the file in the dialog */
	static void choose(Runnable show, File pick) throws Exception {
		Thread t = new Thread(show);
		t.start();
		JFileChooser chooser = null;
		// Polls up to 200 times, 100 ms apart. The chooser is taken to be the first component of a
		// showing JDialog's content pane.
		for (int i = 0; (chooser == null) && (i < 200); i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if ((w instanceof JDialog) && w.isShowing())
					chooser = (JFileChooser)((JDialog)w).getContentPane().getComponent(0);
		}
		JFileChooser fc = chooser;
		SwingUtilities.invokeAndWait(() -> {
			fc.setSelectedFile(pick);
			fc.approveSelection();
		});
		// Waits at most 10 s for the command to finish after the approval.
		t.join(10000);
	}

	@Test
	void fzapSfdDumpsTheChosenFile() throws Exception {
		File f = Files.writeString(dir.resolve("picked.txt"), "AB").toFile();
		ArrayCmdOut out = new ArrayCmdOut();
		choose(() -> new CommandShell().command("fzap sfd x", true, out, out), f);
		// "AB" is the bytes 0x41 0x42, so the row at offset 0 reads 4142 followed by the text.
		assertTrue(out.getOutput().contains("00000000  4142 AB"), out.getOutput().toString());
	}
}
