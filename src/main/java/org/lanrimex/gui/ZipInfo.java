/*
 * Builds a Swing window that shows one zip or jar archive in three tabs: Manifest, Entries and
 * View. The constructor opens the archive through ZipFileAccess and wraps each file header in an
 * EntryInfo. That one array feeds both the Entries table model and the View tab's FileSystemModel.
 * The opened archive object is also passed to the Entries tab's ZipInfoHandler, whose buttons add,
 * delete and rename entries in it. getScroller(TableModel, TableSorter) wraps the tables, and
 * getScroller() builds the column browser.
 */
package org.lanrimex.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableModel;

import org.cmdline.logging.Logger;
import org.cmdline.logging.LoggerInterface;
import org.lanrimex.file.JarFile;
import org.lanrimex.file.ZipFileAccess;
import org.lanrimex.file.ZipFileHeader;

public class ZipInfo extends JFrame implements KeyListener, WindowListener
{

    public ZipInfo(String file)
        throws FileNotFoundException
    {
        super((new StringBuilder()).append("Zip Info: ").append(file).toString());
        jarmodel = null;
        tabs = new JTabbedPane();
        jfile = null;
        entries = new ArrayList();
        logger = org.cmdline.logging.Logger.getInstance("root.org.javacWrap.gui");
        setBackground(Color.white);
        path = file;
        // Sets a JVM-wide system property named "zip." plus the path, with the value "true".
        System.getProperties().put((new StringBuilder()).append("zip.").append(file).toString(), "true");
        jfile = null;
        setSize(WIDTH, HEIGHT);
        getContentPane().add(tabs);
        // The archive is opened under this frame's hashCode, with mode "rw" when the path exists
        // on disk and "r" otherwise. Any IOException is logged at debug level and rethrown as
        // FileNotFoundException, so callers handle one checked type.
        try
        {
            if(file != null)
                jfile = ZipFileAccess.getInstance(hashCode()).getZipFile(file, false, new File(file).exists() ? "rw" : "r");
        }
        catch(IOException ioex)
        {
            logger.debug((new StringBuilder()).append("ZipInfo: ").append(file).toString(), ioex);
            throw new FileNotFoundException((new StringBuilder()).append("Zip: ").append(file).append(" not found").toString());
        }
        // Copies headers in the order the archive enumerates them. An archive with no headers
        // leaves entries empty, which gives a zero-row table.
        Enumeration e = jfile.getFileHeaders();
        do
        {
            if(!e.hasMoreElements())
                break;
            ZipFileHeader hdr = (ZipFileHeader)e.nextElement();
            entries.add(new EntryInfo(jfile, hdr));
        } while(true);
        // This typed array is shared by the Entries model and by the View tab built in
        // getScroller(), so it must be filled before either is made.
        einfo = (EntryInfo[])entries.toArray(new EntryInfo[entries.size()]);
        zipmodel = new ZipInfoTableModel(einfo);
        manmodel = new ManifestTableModel(jfile.getManifest());
        // The Manifest table gets no sorter, so the table reads the manifest model directly.
        tabs.add("Manifest", new ManifestHandler(getScroller(manmodel, null)));
        // The sorter sits between zipmodel and the JTable. The handler's row lookups therefore go
        // through the sorter, not the model.
        TableSorter sorter = new TableSorter();
        tabs.add("Entries", new ZipInfoHandler(getScroller(zipmodel, sorter), jfile));
        try
        {
            // A failure while building the View tab is printed, and the window keeps its other two
            // tabs.
            tabs.add("View", getScroller());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void main(String args[])
        throws FileNotFoundException
    {
        // Requires a path as args[0]. It is made absolute first, so the property key and the
        // exists check use the full path.
        ZipInfo info = new ZipInfo((new File(args[0])).getAbsolutePath());
        // pack() replaces the 300x300 size from the constructor with the preferred size. It must
        // run before centerWindow, which reads the current size.
        info.pack();
        info.centerWindow();
        info.setVisible(true);
    }

    /**
     * Roots a JTRZFileChooser at the archive path. Its UI's FileView and the entry array are
     * passed to a FileSystemModel, which drives a JColumnView. Returns null if the chooser cannot
     * be created.
     */
    public JScrollPane getScroller()
    {
        JTRZFileChooser chooser = null;
        try
        {
            chooser = new JTRZFileChooser(new File(path));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        // updateUI installs the look-and-feel delegate that getUI() reads on the next line.
        chooser.updateUI();
        FileSystemModel fsm = new FileSystemModel(einfo, chooser, path, chooser.getUI().getFileView(chooser));
        JColumnView listHolder = new JColumnView(fsm);
        listHolder.setColumnLeafRenderer(fsm.getColumnLeafRenderer());
        listHolder.setListCellRenderer(fsm.getListCellRenderer());
        // The outer pane never shows a vertical bar and always shows a horizontal one.
        JScrollPane spOuter = new JScrollPane(listHolder, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        JColumnView.configureScrollPane(spOuter);
        return spOuter;
    }

    /**
     * With a sorter, the sorter wraps the model and the table is built on the sorter. With null,
     * the table uses the model directly.
     */
    public JScrollPane getScroller(TableModel model, TableSorter sorter)
    {
        JTable table = null;
        if(sorter != null)
        {
            sorter.setModel(model);
            table = new JTable(sorter);
            sorter.addMouseListenerToHeaderInTable(table);
        } else
        {
            table = new JTable(model);
        }
        // Auto-resize is off, so columns keep their widths and wide tables scroll sideways.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane scroller = new JScrollPane(table);
        scroller.setBorder(new BevelBorder(BevelBorder.LOWERED));
        return scroller;
    }

    /**
     * Places the frame so its centre matches the screen's. Example: on a 1920x1080 screen, a
     * 300x300 frame goes to (810, 390). A frame larger than the screen gets negative coordinates.
     */
    public void centerWindow()
    {
        Dimension sSize = getToolkit().getScreenSize();
        int sHeight = sSize.height;
        int sWidth = sSize.width;
        Dimension aSize = getSize();
        int aHeight = aSize.height;
        int aWidth = aSize.width;
        setLocation((sWidth - aWidth) / 2, (sHeight - aHeight) / 2);
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
        // Forwards Enter only when the selected tab is a PrefsHandler.
        if(e.getKeyCode() == KeyEvent.VK_ENTER && (tabs.getSelectedComponent() instanceof PrefsHandler))
            ((PrefsHandler)tabs.getSelectedComponent()).enter();
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public boolean isFocusTraversable()
    {
        return true;
    }

    public void windowClosing(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    ZipInfoTableModel jarmodel;
    public static final int WIDTH = 300;
    public static final int HEIGHT = 300;
    JTabbedPane tabs;
    ManifestTableModel manmodel;
    ZipInfoTableModel zipmodel;
    JarFile jfile;
    /**
     * Working list filled in the constructor; einfo is its array form.
     */
    ArrayList entries;
    EntryInfo einfo[];
    String path;
    LoggerInterface logger;
}
