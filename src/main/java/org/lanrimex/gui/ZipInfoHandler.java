/*
 * Panel for the Entries tab: four buttons sit above the entries table, and actionPerformed routes
 * each click to a private method that acts on the shared archive. Delete, Extract and Rename take
 * the entry name from column 0 of the table's selected row. They return at once when no row is
 * selected. The add and extract file dialogs are created on first use, kept in fields, and start
 * at the archive's path. Failures are logged rather than thrown to the caller.
 */
package org.lanrimex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.cmdline.common.FileUIInterface;
import org.cmdline.common.JSFDlog;
import org.cmdline.logging.Logger;
import org.cmdline.logging.LoggerInterface;
import org.lanrimex.file.JarFile;
import org.lanrimex.file.ZipIOInStream;

public class ZipInfoHandler extends JPanel
    implements ActionListener
{

    public ZipInfoHandler(JScrollPane scroller, JarFile jfile)
    {
        controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.scroller = null;
        adder = null;
        extracter = null;
        this.jfile = null;
        zippath = null;
        // Uses the same logger category as ZipInfo.
        logger = org.cmdline.logging.Logger.getInstance("root.org.javacWrap.gui");
        this.scroller = scroller;
        this.jfile = jfile;
        zippath = jfile.getPath();
        setLayout(new BorderLayout());
        JButton add = new JButton("Add");
        add.addActionListener(this);
        JButton delete = new JButton("Delete");
        delete.addActionListener(this);
        JButton extract = new JButton("Extract");
        extract.addActionListener(this);
        JButton rename = new JButton("Rename");
        rename.addActionListener(this);
        controlPanel.add(add);
        controlPanel.add(delete);
        controlPanel.add(extract);
        controlPanel.add(rename);
        add(controlPanel, "North");
        // The table goes in the South region and the buttons in the North region.
        add(scroller, "South");
    }

    /**
     * A JButton's action command defaults to its label, so these strings must match the labels set
     * in the constructor.
     */
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();
        if(cmd.equals("Add"))
            add();
        else
        if(cmd.equals("Delete"))
            delete();
        else
        if(cmd.equals("Extract"))
            extract();
        else
        if(cmd.equals("Rename"))
            rename();
    }

    /**
     * Mode 0 gives the add dialog and mode 1 the extract dialog; any other mode gets the two-flag
     * form with false. Each call creates a new owner Frame.
     */
    public static FileUIInterface getFileDialog(String title, int mode)
    {
        if(mode == 0)
            return new JSFDlog(new Frame(""), true, true);
        if(mode == 1)
            return new JSFDlog(true, new Frame(""), true, true, false);
        else
            return new JSFDlog(new Frame(""), false, true);
    }

    private void add()
    {
        if(adder == null)
            adder = getFileDialog("Add file...", 0);
        adder.setStartDir(zippath);
        adder.show();
        // A null file name ends the action with nothing added.
        if(adder.getFile() == null)
            return;
        // Opens the chosen file read-only, and try-with-resources closes it even when the append
        // fails. The entry is stored under the bare file name with no directory part, deflated at
        // the default level.
        try(RandomAccessFile raf = new RandomAccessFile(new File(adder.getDirectory(), adder.getFile()), "r"))
        {
            jfile.appendFile(raf, adder.getFile(), (short)ZipEntry.DEFLATED, Deflater.DEFAULT_COMPRESSION);
        }
        catch(Throwable tossed)
        {
            logger.error((new StringBuilder()).append("add of ").append(adder.getFile()).append(" failed").toString(), tossed);
        }
    }

    private void delete()
    {
        // The viewport's view is the JTable from ZipInfo.getScroller. With a sorter, getValueAt
        // reads through the sorter, so the name matches the visible row.
        JTable table = (JTable)scroller.getViewport().getView();
        int delrow = table.getSelectedRow();
        if(delrow == -1)
            return;
        String entryname = (String)table.getValueAt(delrow, 0);
        // Prints the name and the Date/Time column to standard output before deleting.
        System.out.println((new StringBuilder()).append("delete selected entry ").append(entryname).append(" ").append((String)table.getValueAt(delrow, 1)).toString());
        try
        {
            jfile.delete(entryname);
        }
        catch(Throwable tossed)
        {
            logger.error((new StringBuilder()).append("delete of ").append(entryname).append(" failed").toString(), tossed);
        }
    }

    private void extract()
    {
        JTable table = (JTable)scroller.getViewport().getView();
        if(table.getSelectedRow() == -1)
            return;
        String entryname = (String)table.getValueAt(table.getSelectedRow(), 0);
        if(extracter == null)
            extracter = getFileDialog("Extract to...", 1);
        extracter.setStartDir(zippath);
        extracter.show();
        if(extracter.getFile() == null)
            return;
        try
        {
            // The entry's bytes are read into memory first. The target path is built only after
            // that.
            ZipIOInStream zstate = new ZipIOInStream(entryname);
            jfile.write(entryname, zstate);
            File folder = new File(extracter.getDirectory(), extracter.getFile());
            File extracted = new File(folder, entryname);
            // Compares canonical paths to reject names that resolve outside the chosen folder.
            // Example: with folder /tmp/out, the entry "../etc/a" resolves to /tmp/etc/a, which is
            // not under /tmp/out, so an IOException is logged and nothing is written.
            if(!extracted.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath()))
                throw new IOException((new StringBuilder()).append(entryname).append(" lies outside ").append(folder).toString());
            // Creates the folders needed by nested names such as "a/b/c.txt". Files.write then
            // creates the file or overwrites an existing one.
            extracted.getParentFile().mkdirs();
            Files.write(extracted.toPath(), zstate.getBytes());
        }
        catch(Throwable tossed)
        {
            logger.error((new StringBuilder()).append("extract of ").append(entryname).append(" failed").toString(), tossed);
        }
    }

    private void rename()
    {
        JTable table = (JTable)scroller.getViewport().getView();
        if(table.getSelectedRow() == -1)
            return;
        String entryname = (String)table.getValueAt(table.getSelectedRow(), 0);
        // The prompt is prefilled with the current name and returns null when cancelled, in which
        // case nothing happens.
        String newname = JOptionPane.showInputDialog(this, "Rename to", entryname);
        // A false result from renameTo is logged without an exception.
        if(newname != null && !jfile.renameTo(entryname, newname))
            logger.error((new StringBuilder()).append("rename of ").append(entryname).append(" to ").append(newname).append(" failed").toString());
    }

    JPanel controlPanel;
    JScrollPane scroller;
    FileUIInterface adder;
    FileUIInterface extracter;
    JarFile jfile;
    String zippath;
    LoggerInterface logger;
}
