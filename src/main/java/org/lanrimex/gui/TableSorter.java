/*
 * Wraps another TableModel and shows its rows through an index array, so the wrapped model is
 * never reordered. setModel must be called first: it registers this sorter as a listener, and
 * after that any change in the wrapped model re-sorts the rows and is passed on. A header click
 * picks the sort column and direction, re-sorts, and redraws the table.
 */
package org.lanrimex.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Sorted view of another table model: a click on a column header sorts
 * the rows by that column, a second click on it reverses the order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
  TableModel model;
  /**
   * Maps each view row to a model row; for example, [2, 0, 1] shows model row 2 first.
   */
  Integer[] indexes = new Integer[0];
  /**
   * -1 means no column chosen yet: rows keep the model's order.
   */
  int sortColumn = -1;
  boolean ascending = true;

  public TableSorter() {
  }

  public void setModel(TableModel model) {
    this.model = model;
    model.addTableModelListener(this);
    sort();
    fireTableStructureChanged();
  }

  public void addMouseListenerToHeaderInTable(final JTable table) {
    table.setColumnSelectionAllowed(false);
    table.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int view = table.getColumnModel().getColumnIndexAtX(e.getX());
        if (view == -1) return;
        int column = table.convertColumnIndexToModel(view);
        // Clicking column 2 while sorted by column 1 sorts ascending. A second click on column 2
        // flips to descending.
        ascending = (column == sortColumn) ? !ascending : true;
        sortColumn = column;
        sort();
        fireTableDataChanged();
      }
    });
  }

  public void tableChanged(TableModelEvent e) {
    sort();
    // A HEADER_ROW event means the columns changed, so listeners must rebuild the whole table
    // rather than just its cells.
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW) fireTableStructureChanged();
    else                                              fireTableDataChanged();
  }

  void sort() {
    // The identity order is rebuilt first, so the array always matches the model's current row
    // count.
    indexes = new Integer[model.getRowCount()];
    for (int i = 0; i < indexes.length; i++) indexes[i] = i;
    if (sortColumn == -1) return;
    final boolean numeric = Number.class.isAssignableFrom(model.getColumnClass(sortColumn));
    // Arrays.sort on objects is stable, so rows with equal keys keep their model order.
    Arrays.sort(indexes, (a, b) -> {
      int order = compare(model.getValueAt(a, sortColumn), model.getValueAt(b, sortColumn), numeric);
      return ascending ? order : -order;
    });
  }

  int compare(Object a, Object b, boolean numeric) {
    // Nulls sort first. For a = null and b = "x" this gives 0 - 1 = -1, and two nulls give 0.
    if (a == null || b == null) return (a == null ? 0 : 1) - (b == null ? 0 : 1);
    // Number columns compare by value: 9 comes before 10, whereas as strings "10" would come
    // before "9".
    if (numeric) return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
    return a.toString().compareTo(b.toString());
  }

  public String getColumnName(int column) {
    return model.getColumnName(column);
  }

  public Class<?> getColumnClass(int column) {
    return model.getColumnClass(column);
  }

  public int getColumnCount() {
    // Until setModel is called the sorter reports no columns, and indexes is empty, so it has no
    // rows.
    return (model == null) ? 0 : model.getColumnCount();
  }

  public int getRowCount() {
    return indexes.length;
  }

  public boolean isCellEditable(int row, int column) {
    return model.isCellEditable(indexes[row], column);
  }

  public Object getValueAt(int row, int column) {
    return model.getValueAt(indexes[row], column);
  }

  public void setValueAt(Object value, int row, int column) {
    model.setValueAt(value, indexes[row], column);
  }
}
