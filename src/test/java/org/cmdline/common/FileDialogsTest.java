package org.cmdline.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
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
 * Jobs 7 (fzap sfd), 64 and 65: the file dialogs give back the chosen
 * directory and file, and no file after a cancel.
 */
public class FileDialogsTest
{
	@TempDir
	Path dir;

	/* runs show on another thread, then picks the file in the dialog (null: cancels) */
	static void choose(Runnable show, File pick) throws Exception {
		Thread t = new Thread(show);
		t.start();
		JFileChooser chooser = null;
		for (int i = 0; (chooser == null) && (i < 200); i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if ((w instanceof JDialog) && w.isShowing())
					chooser = (JFileChooser)((JDialog)w).getContentPane().getComponent(0);
		}
		JFileChooser fc = chooser;
		SwingUtilities.invokeAndWait(() -> {
			if (pick == null)
				fc.cancelSelection();
			else {
				fc.setSelectedFile(pick);
				fc.approveSelection();
			}
		});
		t.join(10000);
	}

	@Test
	void dialogsGiveTheChoice() throws Exception {
		File f = Files.writeString(dir.resolve("picked.txt"), "AB").toFile();
		JSFDlog dlg = new JSFDlog(new Frame(""), true, true);
		dlg.setStartDir(dir.toString());
		choose(dlg::show, f);
		assertEquals(dir.toFile().getAbsolutePath(), dlg.getDirectory());
		assertEquals("picked.txt", dlg.getFile());
		choose(dlg::show, null);
		assertNull(dlg.getFile());

		// fzap sfd dumps the file SFDlog gives
		ArrayCmdOut out = new ArrayCmdOut();
		choose(() -> new CommandShell().command("fzap sfd x", true, out, out), f);
		assertTrue(out.getOutput().contains("00000000  4142 AB"), out.getOutput().toString());
	}
}
