/*
 * Holds one row per property across the properties files known to Resources, each row being type,
 * property name, value and an empty description. The constructor loads all files without
 * notifying, since no sorter exists yet. Later calls through property(name) append rows and tell
 * the sorter set by setSorter that the table changed.
 */
package org.lanrimex.gui;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.renvatec.files.Resources;

public class PropertiesTableModel extends AbstractTableModel {
  String[] columnNames = {"Type", "Property", "Value", "Description"};
  Vector<Vector<String>> rows = new Vector<Vector<String>>();
  TableSorter sorter = null;

  public PropertiesTableModel() {
    super();

    Resources res = Resources.getInstance();
    String[] props = res.getProperties();
    for (int i=0;i<props.length;i++) {
      property(props[i], false);
    }
  }

  public String getColumnName(int column) {
    if(columnNames[column] != null) return columnNames[column];
    else                            return "";
  }

  public Class<?> getColumnClass(int column) {
    return String.class;
  }

  public void setSorter(TableSorter sorter) {
    this.sorter = sorter;
  }

  public void property(String name) {
    property(name, true);
  }

  void property(String name, boolean notify) {
    Resources res = Resources.getInstance();
    Properties p = res.resload(name);
    String description = "";
    // The type is the text before the first dot, so app.properties gives app; a name without a dot
    // makes substring throw.
    String type = name.substring(0, name.indexOf("."));
    Enumeration<?> e = p.propertyNames();
    while (e.hasMoreElements()) {
      String prop = (String)e.nextElement();
      Vector<String> row = new Vector<String>();
      row.addElement(type);
      row.addElement(prop);
      row.addElement((String)p.get(prop));
      row.addElement(description);
      rows.addElement(row);
    }
    // The sorter, not the model's own listeners, is notified, so the view refreshes only once a
    // sorter has been set.
    if (notify) sorter.tableChanged(new TableModelEvent(this));
  }

  public boolean isCellEditable(int row, int column) {
    // The Type column is read-only, while edits to the others change the stored row directly.
    if(column > 0) return true;
    else            return false;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt(int aRow, int aColumn) {
    Vector<String> row = rows.elementAt(aRow);
    return row.elementAt(aColumn);
  }

  public void setValueAt(Object value, int row, int column) {
    String s = (String)value;
    Vector<String> dataRow = rows.elementAt(row);
    dataRow.setElementAt(s, column);
  }
}
