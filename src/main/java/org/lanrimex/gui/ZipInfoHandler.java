package org.lanrimex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.cmdline.common.FileUIInterface;
import org.cmdline.common.JSFDlog;
import org.cmdline.logging.Logger;
import org.cmdline.logging.LoggerInterface;
import org.lanrimex.file.JarFile;

public class ZipInfoHandler extends JPanel
    implements ActionListener
{

    public ZipInfoHandler(JScrollPane scroller, JarFile jfile)
    {
        controlPanel = new JPanel(new FlowLayout(0));
        this.scroller = null;
        adder = null;
        extracter = null;
        this.jfile = null;
        zippath = null;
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
        add(scroller, "South");
    }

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
    }

    private void delete()
    {
        JTable table = (JTable)scroller.getViewport().getView();
        int delrow = table.getSelectedRow();
        String entryname = (String)table.getValueAt(delrow, 0);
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
    }

    private void rename()
    {
        System.out.println("rename");
    }

    JPanel controlPanel;
    JScrollPane scroller;
    FileUIInterface adder;
    FileUIInterface extracter;
    JarFile jfile;
    String zippath;
    LoggerInterface logger;
}
