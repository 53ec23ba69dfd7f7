/*
 * Shows the entries of a jar in a modal dialog as a column browser. getScroller builds a
 * JTRZFileChooser on the jar path only for its file view, wraps every zip header in an EntryInfo,
 * and feeds these to a FileSystemModel that a JColumnView renders inside a horizontally scrolling
 * pane. getSelectedFile reads the choice back from that view.
 */
package org.lanrimex.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import org.cmdline.logging.Logger;
import org.cmdline.logging.LoggerInterface;
import org.lanrimex.file.JarFile;
import org.lanrimex.file.ZipFileHeader;

/**
 * Dialog showing the entries of a jar file
 * 
 */
public class ResourceInfo extends JDialog {
	public static final int WIDTH = 300;
	public static final int HEIGHT = 300;
  JarFile jfile = null;
  JTRZFileChooser chooser = null;
  JColumnView listHolder = null;
  Enumeration<ZipFileHeader> headers;
  String path;
	LoggerInterface logger = Logger.getInstance("root.org.javacWrap.gui");

	public ResourceInfo(JarFile jfile) throws FileNotFoundException {
		// A fresh Frame named after the jar serves as owner of the modal dialog.
		super(new Frame("ResourceInfo: " + jfile.getPath()), true);
    setBackground(Color.white);
    this.jfile = jfile;
    this.path = jfile.getPath();
		setSize(WIDTH, HEIGHT);
    try {
      getContentPane().add(getScroller());
    }
    catch(Exception ex) {
      // A failure building the view is printed and the dialog stays empty.
      ex.printStackTrace();
    }
	}

  public JScrollPane getScroller() {
    //##### We need a JTRZFileChooser for the dataModel, don't add it for display
    try {
      chooser = new JTRZFileChooser(new File(path));
    }
    catch(Exception ex) {
      ex.printStackTrace();
      // Returns null when the chooser cannot be built.
      return null;
    }
    // The UI is installed so that getUI().getFileView below returns a view for this chooser.
    chooser.updateUI();

    //##### For each ZipFileHeader create an EntryInfo for the dataModel data
    headers = jfile.getFileHeaders();
    java.util.ArrayList<EntryInfo> entries = new ArrayList<EntryInfo>();
    while(headers.hasMoreElements()) {
      ZipFileHeader hdr = headers.nextElement();
      entries.add(new EntryInfo(jfile, hdr));
    }
    EntryInfo[] einfo = entries.toArray(new EntryInfo[entries.size()]);

    FileSystemModel fsm = new FileSystemModel(einfo, chooser, path, chooser.getUI().getFileView(chooser));
    listHolder = new JColumnView(fsm);
    if(listHolder == null) throw new NullPointerException("ZipInfo: FileSystemModel is null");
    listHolder.setColumnLeafRenderer(fsm.getColumnLeafRenderer());
    listHolder.setListCellRenderer(fsm.getListCellRenderer());
    // Columns grow sideways, so only the horizontal scrollbar is shown.
    JScrollPane spOuter = new JScrollPane(listHolder,
                                          JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

    // ##### Add custom row scrolling
    JColumnView.configureScrollPane(spOuter);
    return spOuter;
  }

	public void centerWindow() {
		Dimension sSize = getToolkit().getScreenSize();
		int sHeight = sSize.height;
		int sWidth = sSize.width;
		Dimension aSize = getSize();
		int aHeight = aSize.height;
		int aWidth = aSize.width;
		// For a 1920x1080 screen and the 300x300 size this places the dialog at (810, 390).
		setLocation((sWidth - aWidth) / 2, (sHeight - aHeight) / 2);
	}

  public File getSelectedFile() {
    // Valid only after getScroller has set listHolder.
    return listHolder.getSelectedFile();
  }

  public boolean isFocusTraversable() {
    return true;
  }
}
