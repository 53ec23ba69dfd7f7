/*
 * Flattens an EntryInfo array into a Vector of six-cell row Vectors, one row per entry in array
 * order, and serves them to a JTable. Both sizes are stored as decimal strings, and the CRC is
 * stored as a hex string.
 */
package org.lanrimex.gui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ZipInfoTableModel extends AbstractTableModel
{

    public ZipInfoTableModel(EntryInfo einfo[])
    {
        columnNames = (new String[] {
            "Name", "Date/Time", "Compressed", "Uncompressed", "Method", "CRC"
        });
        rows = new Vector();
        // Any error stops the loop and is printed. The rows built so far stay, so the table shows
        // a partial list.
        try
        {
            for(int i = 0; i < einfo.length; i++)
            {
                Vector row = new Vector();
                row.addElement(einfo[i].getName());
                row.addElement(einfo[i].getModified());
                row.addElement((new Integer(einfo[i].getCompressed())).toString());
                row.addElement((new Integer(einfo[i].getUncompressed())).toString());
                row.addElement(einfo[i].getMethod());
                // Integer.toHexString is unsigned and unpadded, so a CRC of 255 gives "0xff" and
                // -1 gives "0xffffffff".
                row.addElement((new StringBuffer()).append("0x").append(Integer.toHexString(einfo[i].getCRC())).toString());
                rows.addElement(row);
            }

        }
        catch(Throwable tossed)
        {
            tossed.printStackTrace();
        }
    }

    public String getColumnName(int column)
    {
        // A null column name is shown as an empty header.
        return columnNames[column] == null ? "" : columnNames[column];
    }

    public Class getColumnClass(int column)
    {
        return column == 2 || column == 3 ? java.lang.Integer.class : java.lang.String.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        return row == 1 ? true : false;
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public Object getValueAt(int aRow, int aColumn)
    {
        Vector row = (Vector)rows.elementAt(aRow);
        return row.elementAt(aColumn);
    }

    public void setValueAt(Object value, int row, int column)
    {
        // The new value is stored in its string form, and null stays null.
        String s = value == null ? null : value.toString();
        Vector dataRow = (Vector)rows.elementAt(row);
        dataRow.setElementAt(s, column);
    }

    String columnNames[];
    Vector rows;
}
