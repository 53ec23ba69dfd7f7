package org.cmdline.common;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A Swing file dialog: a JFileChooser shown as a dialog over its owner,
 * to open (load) or to save, choosing files, directories or both.
 */
public class JSFDlog implements FileUIInterface
{
	Frame owner;
	boolean load;
	JFileChooser chooser = new JFileChooser();
	String directory = null;
	String file = null;

	/** a dialog choosing files, to open when load, else to save */
	public JSFDlog(Frame owner, boolean load, boolean modal)
	{
		this.owner = owner;
		this.load = load;
	}

	/** a dialog choosing directories, files or both */
	public JSFDlog(boolean directories, Frame owner, boolean load, boolean modal, boolean files)
	{
		this(owner, load, modal);
		if (directories && files)
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		else if (directories)
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	}

	public void setStartDir(String dir)
	{
		if (dir != null)
			chooser.setCurrentDirectory(new File(dir));
	}

	/** shows the dialog and waits for the choice */
	public void show()
	{
		int rc = load ? chooser.showOpenDialog(owner) : chooser.showSaveDialog(owner);
		File chosen = chooser.getSelectedFile();
		if (rc != JFileChooser.APPROVE_OPTION || chosen == null) {
			file = null;
			return;
		}
		directory = chosen.getAbsoluteFile().getParent();
		file = chosen.getName();
	}

	public String getFile()
	{
		return(file);
	}

	public String getDirectory()
	{
		return(directory);
	}
}
