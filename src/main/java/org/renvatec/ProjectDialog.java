/*
 * Builds a project configuration dialog with a main class field, a main jar combo box, a
 * ProjectWrappers panel for choosing wrappers, and Cancel and OK buttons. OK hides and disposes
 * the dialog, builds a Project from the dialog name and the included wrapper names, and queues its
 * save on the event thread. The constructor lays everything out on a GridBagLayout, packs, then
 * centers the dialog, so positionWindow sees the packed size.
 */
package org.renvatec;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.cmdline.cmdIO.impl.ConsoleImpl;
import org.cmdline.widgets.DialogInterface;

/**
    Project configuration dialog.
*/

public class ProjectDialog extends JDialog implements DialogInterface {
	JTextField mainClass = new JTextField(30);
	JComboBox<String> mainJar = new JComboBox<String>();
	ProjectWrappers wrappers;
	String name = null;
	final transient ConsoleImpl driver;

	Action canact = new AbstractAction("Cancel") { 
	    public void actionPerformed(ActionEvent evt) { 
		ProjectDialog.this.setVisible(false); 
		ProjectDialog.this.dispose(); 
	    } 
    	};

	JButton cancel = new JButton(canact);


	Action okact = new AbstractAction("OK") { 
	    public void actionPerformed(ActionEvent evt) { 
		ProjectDialog.this.setVisible(false); 
		ProjectDialog.this.dispose(); 
		// The Project takes the name passed to the constructor (also the dialog title) and
		// whatever rows the included table holds at the moment OK is clicked.
		final Project proj = new Project(name, wrappers.getWrappers(), driver);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { 
				proj.save(driver);
			}
		});
	    } 
    	};

	JButton ok = new JButton(okact);

public ProjectDialog(String name, Wrapper wrap, ConsoleImpl driver, Vector<Object> inc, Vector<Object> exc) {
    	// The Wrapper passed in must be a JFrame, or this cast throws ClassCastException.
    	super((JFrame)wrap, name);
	this.name = name;
	this.driver = driver;
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	getContentPane().setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();

	// the labels
	c.insets = insets(5, 10, 5, 15);
	c.gridx = 0; c.gridy = 0;
	getContentPane().add(new JLabel("Main class"), c);
	c.gridx = 2;
	getContentPane().add(new JLabel("Main jar"), c);

	// the text fields
	c.gridx = 0; c.gridy = 2;
	c.weightx = 1.0; c.weighty = 1.0;
	getContentPane().add(mainClass, c);
	c.gridx = 2;
	mainJar.addItem("none");
	mainJar.addItem("select");
	// NONE keeps the combo box at its preferred size; BOTH is set again afterwards so the wrappers
	// label and panel fill their cells.
	c.fill = GridBagConstraints.NONE;
	getContentPane().add(mainJar, c);
	c.fill = GridBagConstraints.BOTH;

	c.gridx = 0; c.gridy = 4;
	getContentPane().add(new JLabel("Wrappers"), c);

           // the selection goes here
	c.gridy = 6;
	// The wrappers panel spans eight grid columns and four rows, below the labels and fields.
	c.gridwidth = 8; c.gridheight = 4;
	wrappers = new ProjectWrappers(inc, exc);
	wrappers.setBackground(Color.white);
	getContentPane().add(wrappers, c);

	c.gridy = 12;
	c.gridheight = 1;
	c.gridx = 4;
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = 1;
	getContentPane().add(cancel, c);
	c.gridx = 6;
	getContentPane().add(ok, c);
	getRootPane().setDefaultButton(ok);
	setSize(150, 400);
	pack();
	positionWindow();
}

public Insets insets(int t, int l, int b, int r) {
	return new Insets(t, l, b, r);
}

public void positionWindow() {
	Dimension sSize = getToolkit().getScreenSize();
	int sHeight = sSize.height;
	int sWidth = sSize.width;
	Dimension aSize = getSize();
	int aHeight = aSize.height;
	int aWidth =  aSize.width;
	// Offsets are half the free space, e.g. a 1920x1080 screen and a 400x300 dialog give (760,
	// 390); a dialog larger than the screen gets negative coordinates.
	setLocation((sWidth-aWidth)/2, (sHeight-aHeight)/2);
}

}
