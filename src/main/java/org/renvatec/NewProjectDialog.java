/*
 * Dialog asking for a new project's name and whether to add the current wrapper or all open
 * wrappers, offered as two exclusive radio buttons with all open wrappers selected by default. The
 * constructor lays out the label, text field, radio buttons, and Cancel and OK buttons on a
 * GridBagLayout, sizes the dialog and places it just below and to the right of the owning wrapper.
 * Cancel hides and disposes the dialog; OK does the same only when the name field is not empty.
 */
package org.renvatec;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.cmdline.cmdIO.impl.ConsoleImpl;
import org.cmdline.widgets.DialogInterface;

public class NewProjectDialog extends JDialog implements DialogInterface {
    static final long serialVersionUID = -5109316505536271031L;
    JLabel namelbl=new JLabel("Name");
    JTextField name=new JTextField(30);
    boolean isSel=false;
    boolean isAllSel=false;
    boolean canceled=false;

    Wrapper wrap=null;
    transient ConsoleImpl driver=null;

    ButtonGroup group = new ButtonGroup();
    JRadioButton currwrap=new JRadioButton("Add current wrapper to project?",false);
    JRadioButton allwraps=new JRadioButton("Add all open wrappers to project?",true);
	
    Action canact=new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
                dispose();
            }
        };
    JButton cancel=new JButton(canact);
	
    Action okact=new AbstractAction("OK") {
            public void actionPerformed(ActionEvent evt) {
                // With an empty name the dialog beeps, puts focus back in the field and stays
                // open.
                if(name.getText().equals("")) {
                    getToolkit().beep();
                    name.requestFocus();
                    return;
                }
                setVisible(false);
                dispose();
				
                Vector<Wrapper> found=new Vector<Wrapper>();
                Vector<String> titles=new Vector<String>();
            }
        };
    JButton ok=new JButton(okact);

    public NewProjectDialog(Wrapper wrap, ConsoleImpl driver) {
        // The wrapper is cast to JFrame to act as owner, so a wrapper that is not a JFrame raises
        // ClassCastException here.
        super((JFrame)wrap,"New Project");
        this.wrap=wrap;
        this.driver=driver;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Grouping makes the two radio buttons mutually exclusive, with allwraps starting
        // selected.
        group.add(currwrap);
        group.add(allwraps);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c=new GridBagConstraints();
		
        // GridBagLayout copies the constraints on each add, so one object is reused and later
        // changes only affect components added afterwards.
        c.insets=insets(5,10,5,15);
        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
        // Every component keeps a height of two rows: the label and field sit on row 0, the radio
        // buttons on rows 3 and 6, and the buttons on row 9.
        c.gridheight=2;

        c.gridx=0;
        c.gridy=0;
        c.gridwidth=1;
            
        getContentPane().add(namelbl,c);
        c.gridwidth=7;
        c.gridx=2;
        c.fill=GridBagConstraints.NONE;
        getContentPane().add(name,c);

        c.gridy=3;
        c.gridwidth=1;
        c.fill=GridBagConstraints.BOTH;
        getContentPane().add(currwrap,c);

        c.gridy=6;
        getContentPane().add(allwraps,c);
	
        // Only the last values in this run count for Cancel: column 4, width 1, row 9, no fill; OK
        // then moves to column 6.
        c.fill=GridBagConstraints.NONE;
        c.gridx=2;
        c.gridwidth=7;
        c.gridy=9;
        c.fill=GridBagConstraints.BOTH;
        c.gridx=4;
        c.fill=GridBagConstraints.NONE;
        c.gridwidth=1;
        getContentPane().add(cancel,c);
        c.gridx=6;
        getContentPane().add(ok,c);
        // Pressing Enter triggers OK, with the same empty-name check.
        getRootPane().setDefaultButton(ok);
        setSize(250,150);
        // pack resizes the dialog to its preferred size, replacing the size set just before.
        pack();
        positionWindow((Component)wrap);
    }

    public Insets insets(int t, int l, int b, int r) {
        return new Insets(t,l,b,r);
    }

    /**
     * Offsets the dialog from the owner's top-left corner: an owner at (100,200) puts the dialog
     * at (110,215).
     */
    public void positionWindow(Component c) {
        Point cloc=c.getLocation();
        setLocation(cloc.x+10,cloc.y+15);
    }

}
