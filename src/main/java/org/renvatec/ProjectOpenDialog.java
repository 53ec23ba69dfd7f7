/*
 * Shows one check box per project name from Resources, each followed by check boxes for that
 * project's wrappers, stacked in one column of a white panel. Every check box is built from a
 * SelectAction that carries its label. After adding them the dialog is packed and centered on the
 * screen.
 */
package org.renvatec;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.cmdline.cmdIO.impl.ConsoleImpl;
import org.cmdline.widgets.DialogInterface;
import org.renvatec.files.Resources;

/**
    Open Project dialog. Lists every project, followed by its wrappers, 
	as check boxes.

    @see SelectAction
*/

public class ProjectOpenDialog extends JDialog implements DialogInterface {
	Wrapper wrap;
	JPanel view = new JPanel();
	JScrollPane scroller = new JScrollPane(view);
	transient ConsoleImpl driver;

public ProjectOpenDialog(Wrapper wrap, ConsoleImpl driver) {
    	// The Wrapper must be a JFrame for this cast to succeed.
    	super((JFrame)wrap, "New Project");
	this.wrap = wrap;
	this.driver = driver;
	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	getContentPane().add(view);
	view.setBackground(Color.white);

	view.setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.insets = insets(5, 10, 5, 15);
	c.weightx = 1.0; 
	c.weighty = 1.0;

    	String[] projects = Resources.getInstance().projects();

	// Rows start at 2 and step by 2, e.g. project A with wrappers x and y, then project B, gives A
	// at 2, x at 4, y at 6, B at 8.
	c.gridx = 0; c.gridy = 2;
	for (int i = 0; i < projects.length; i++) {
		JCheckBox jcb = new JCheckBox(new SelectAction(projects[i]));
		view.add(jcb, c);
		c.gridy += 2;
		// The wrapper names are looked up separately for each project.
		String[] wraps = Resources.getInstance().projectWraps(projects[i]);
		for (int j = 0; j < wraps.length; j++) {
			JCheckBox wrapcb = new JCheckBox(new SelectAction(wraps[j]));
			view.add(wrapcb, c);
			c.gridy += 2;
		}
	}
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
	// Centers using the packed size, as in the project configuration dialog.
	setLocation((sWidth-aWidth)/2, (sHeight-aHeight)/2);
}


/**
    Action behind each project or wrapper check box.
*/
class SelectAction extends AbstractAction {
	SelectAction(String label) {
		super(label);
		// Each new action sets the enclosing dialog's background to white.
		ProjectOpenDialog.this.setBackground(Color.white);
	}

public void actionPerformed(ActionEvent evt) {
	// The source is always a JCheckBox here, since these actions are only attached to check boxes.
	JCheckBox cb = (JCheckBox)evt.getSource();
	if (cb.isSelected()) {
	}

}

}

}
