package org.renvatec;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
    Double tables to select which wrappers to include in a project. With
    one available and one included.

    <br>A selection in one table physically moves the data from 
	that table to the other one. Every moved item is added to the 
	other table in the position to keep them in some semblance of sorted order.

    @see WrappersTableModel
*/

public class ProjectWrappers extends JPanel implements Serializable, KeyListener {

// Table handling constants.

	static final int CR = 13;
	static final int LF = 10;


/**
    The table containing wrappers included in the project.
*/

	WrappersTable included;

/**
   The table containing currently available wrappers, not yet included
	in the particular project.
*/

	WrappersTable available;

/**
    The models for each of the tables (Swing uses MVC model for tables)
*/

	WrappersTableModel inctm, availtm;

/**
    The wrappers to select from, and to include
*/


	Vector sv_included, sv_available;

	boolean verbose = false;

/**
 * The given vectors become the models' rows without copying, so moving a wrapper changes the
 * caller's vectors too.
 */
public ProjectWrappers(Vector included, Vector available) {
	inctm = new WrappersTableModel("Included", included);
	availtm = new WrappersTableModel("Available", available);
	common();
	sv_included = inctm.getRows();
	sv_available = availtm.getRows();
	addKeyListener(this);
}

/**
 * Returns the included names in table order. Each element must be a String, or the cast throws
 * ClassCastException.
 */
public String[] getWrappers() {
	Vector v = inctm.getRows();
	String[] wrappers = new String[v.size()];
	for (int i = 0; i < wrappers.length; i++) 
		wrappers[i] = (String)v.elementAt(i);
	return wrappers;
}

public void common() {
	setBackground(Color.lightGray);
	setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.HORIZONTAL;

// Selected wrappers (table)
	c.gridwidth = 5;  c.gridheight = 10;
	// The included table is at column 1 and the available table at column 6. Both span five
	// columns and ten rows.
	c.gridx = 1; c.gridy = 1;
	included = new WrappersTable(inctm);

	// Selecting a row moves its value to the other table. With no selection the row is -1, the
	// model returns null and nothing moves.
	ListSelectionListener includedListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			int row = included.getSelectedRow();
			int column = included.getSelectedColumn();
			Object value = included.getValueAt(row, column);
			if (value == null) return;

			((WrappersTableModel)included.getModel()).remove(row);
			((WrappersTableModel)available.getModel()).add(value);
		}
	};

	included.getSelectionModel().addListSelectionListener(includedListener);
        JScrollPane spinc = new JScrollPane(included);

        add(spinc, c);


// Available wrappers (list)
	c.gridx = 6;
	available = new WrappersTable(availtm);

	ListSelectionListener availableListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			int row = available.getSelectedRow();
			int column = available.getSelectedColumn();
			Object value = available.getValueAt(row, column);
			if (value == null) return;

			((WrappersTableModel)available.getModel()).remove(row);
			((WrappersTableModel)included.getModel()).add(value);
		}
	};

	available.getSelectionModel().addListSelectionListener(availableListener);

        JScrollPane availinc = new JScrollPane(available);
        add(availinc, c);
}

/**
    Remember the lists of wrappers before this panel is shown. 
*/

public void setVisible(boolean visible) {
	if (visible) {
		sv_available = availtm.getRows();
		sv_included = inctm.getRows();
	}
	super.setVisible(visible);
}



// 		
// KeyListener interface -- eg get Return or Enter
//	

public void keyTyped(KeyEvent kevt) { } 
public void keyPressed(KeyEvent kevt) { } 
public void keyReleased(KeyEvent kevt) { 
	int key = kevt.getKeyCode();
	// Key code 10 or 13 on release hides the panel.
	if (key == LF || key == CR) setVisible(false);
} 



/**
    Single-column table model backed by a vector of wrapper names.
*/

class WrappersTableModel extends AbstractTableModel {
	Vector<Object> rows;
	String colname;

WrappersTableModel(String colname, Vector<Object> elements) {
	this.colname = colname;
	rows = elements;
}


public String getColumnName(int column) { return colname; }

public Class<?> getColumnClass(int column) { return String.class; }

public int getColumnCount() { return 1; }

public int getRowCount() { return rows.size(); }

public void remove(int row) {
	// Out-of-range rows, including -1, are ignored.
	if (row < 0 || row >= rows.size()) return;
	rows.removeElementAt(row);
	fireTableRowsDeleted(row, row);
}

/**
 * Inserts before the first larger string, which keeps already sorted rows sorted: adding b to [a,
 * c] gives [a, b, c]. Duplicates are kept, after existing equal values. The value must be a
 * String.
 */
public void add(Object value) {
	boolean added = false;
	String svalue = (String)value;

	if (rows.size() != 0) {
	    for (int i = 0; i < rows.size(); i++) {
		if (svalue.compareTo((String)rows.elementAt(i)) < 0) {
			if (i == 0) rows.insertElementAt(value, 0); 
			else rows.insertElementAt(value, i); 
			added = true;
			break;
		}
	    }
	}
	else {
		rows.addElement(value);
		added = true;
	}
	// No larger element was found, so the value goes last: adding d to [a, c] gives [a, c, d].
	if (!added) rows.addElement(svalue);
	fireTableDataChanged();
}

// API for clients (eg ProjectWrappers). Mutators use add and remove above.

public Vector<Object> getRows() { return rows; }

public void setRows(Vector<Object> rows) { this.rows = rows; }

/**
 * Returns null for any row out of range; the selection listeners rely on this to ignore an empty
 * selection.
 */
public Object getValueAt(int row, int column) {
	if (row < 0 || row >= rows.size()) return null;
	return rows.elementAt(row);
}

}


/**
    The included or available wrappers table in the ProjectWrappers form.
*/

class WrappersTable extends JTable {
	public WrappersTable(TableModel model) {
		super(model);
	}

/**
 * Drops typed CR or LF characters and pressed or released key code 10 before the table handles
 * them.
 */
public void processComponentKeyEvent(KeyEvent evt) {
	switch (evt.getID()) {
		case KeyEvent.KEY_TYPED:
			if (evt.getKeyChar() == CR || evt.getKeyChar() == LF)
				return;
			break;
		case KeyEvent.KEY_PRESSED:
		case KeyEvent.KEY_RELEASED:
			if (evt.getKeyCode() == LF) return;
			break;
	}
	super.processComponentKeyEvent(evt);
}

/**
    Disable all of the default table key bindings.
*/

protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) { return false; }

}

}
