/*
 * Copies the main attributes of a Manifest into a list of name/value rows once, at construction,
 * and serves them to a JTable as two columns.
 */
package org.lanrimex.gui;

import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.lanrimex.file.Manifest;

/**
 * The main attributes of a jar's manifest, one name and value per row.
 */
public class ManifestTableModel extends AbstractTableModel {
  String[] columnNames = {"Attribute", "Value"};
  Vector<String[]> rows = new Vector<String[]>();

  public ManifestTableModel(Manifest manifest) {
    // A null manifest leaves the model with zero rows instead of failing.
    if (manifest == null) return;
    for (Map.Entry<Object, Object> attr : manifest.getMainAttributes().entrySet()) {
      // Keys are turned into text with toString, but values are cast to String, so each attribute
      // value must be a String.
      rows.addElement(new String[] {attr.getKey().toString(), (String)attr.getValue()});
    }
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt(int row, int column) {
    return rows.elementAt(row)[column];
  }
}
