package org.lanrimex.gui;

import javax.swing.table.AbstractTableModel;

/**
 * Table of helpers (editors, class loader contexts, file helpers) in the
 * Preferences window; none are registered yet, so it has no rows.
 */
public class HelperTableModel extends AbstractTableModel {
  String[] columnNames = {"Type", "Helper"};

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return 0;
  }

  public Object getValueAt(int row, int column) {
    return null;
  }
}
