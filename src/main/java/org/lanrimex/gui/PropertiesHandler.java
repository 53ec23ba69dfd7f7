/*
 * Offers Export, Import, Add and Remove buttons above the properties table and reads the table
 * through the scroller's viewport view. Export either extracts the selected type's properties file
 * via Resources or copies that resource to a file picked in a dialog. Import adds a chosen file
 * through Resources and appends its rows to the shared preferences table. Each dialog remembers
 * the last directory used.
 */
package org.lanrimex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.cmdline.common.FileUIInterface;
import org.renvatec.files.Resources;

public class PropertiesHandler extends JPanel implements ActionListener {
  JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  JScrollPane scroller = null;
  /**
   * The dialogs are kept as fields so that a later use opens in the directory recorded by the
   * earlier one.
   */
  FileUIInterface exportDlog = ZipInfoHandler.getFileDialog("Export properties...", 2);
  FileUIInterface importDlog = ZipInfoHandler.getFileDialog("Import properties...", 0);

  public PropertiesHandler(JScrollPane scroller) {
    super();
    this.scroller = scroller;
    setLayout(new BorderLayout());
    //##### Control Panel
    JButton propExport = new JButton("Export");
    propExport.addActionListener(this);
    JButton propImport = new JButton("Import");
    propImport.addActionListener(this);
    JButton propAdd = new JButton("Add");
    propAdd.addActionListener(this);
    JButton propRemove = new JButton("Remove");
    propRemove.addActionListener(this);
    controlPanel.add(propExport);
    controlPanel.add(propImport);
    controlPanel.add(propAdd);
    controlPanel.add(propRemove);
    add(controlPanel, BorderLayout.NORTH);
    add(scroller, BorderLayout.SOUTH);
  }

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    
    // Export properties
    if (cmd.equals("Export")) {
      // Assumes the scroller's view is the JTable built by Preferences.getScroller.
      JTable table = (JTable)scroller.getViewport().getView();
      System.out.println("Selected row = " + table.getSelectedRow() + " column " + table.getSelectedColumn());
      String exported = null;
      //
      //##### Nothing selected
      if (table.getSelectedRow() == -1 && table.getSelectedColumn() == -1) {
        System.out.println("Nothing selected");
      }
      //
      //##### Type column selected: export the type's properties file
      else if (table.getSelectedColumn() == 0) {
        // A selected Type cell holding db gives db.properties, which is extracted with no dialog.
        exported = (String)table.getValueAt(table.getSelectedRow(), 0)+".properties";
        Resources.rootExtract(exported);
      }
      //
      //##### Export specific file
      else {
        // Any other column still uses column 0 of the selected row to name the resource.
        String entry = (String)table.getValueAt(table.getSelectedRow(), 0)+".properties";
        exportDlog.setStartDir(Resources.getPath());
        exportDlog.show();
        // A cancelled dialog leaves the file null, so nothing is written.
        if (exportDlog.getFile() != null) exported = exportDlog.getDirectory() + File.separator + exportDlog.getFile();
        if (exported != null) {
          exportDlog.setStartDir(exportDlog.getDirectory());
          // Both streams close when the copy ends or fails; errors are only printed.
          try (FileOutputStream fos = new FileOutputStream(exported); InputStream in = Resources.getInstance().getInputStream(entry)) { in.transferTo(fos); }
          catch (Exception ex) { ex.printStackTrace(); }
        }
      }
    }

    // Import properties
    else if (cmd.equals("Import")) {
      String imported = null;
      importDlog.show();
      if (importDlog.getFile() != null) imported = importDlog.getDirectory() + File.separator + importDlog.getFile();
      if (imported != null) {
        importDlog.setStartDir(importDlog.getDirectory());
        Resources.getInstance();
        // The full path goes to Resources, while only the bare file name reaches addProperties,
        // whose type column is taken from the text before its first dot.
        Resources.rootAdd(imported);
        Preferences.addProperties(importDlog.getFile());
      }
    }

    // Add property
    else if (cmd.equals("Add")) {
      System.out.println("Add");
    }

    // Remove property
    else if (cmd.equals("Remove")) {
      System.out.println("Remove");
    }
  }
}
