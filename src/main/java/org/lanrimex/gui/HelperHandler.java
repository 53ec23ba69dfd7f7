/*
 * Builds a panel with Add, Change and Remove buttons in a left-aligned strip above a table
 * scroller passed in by the caller. The panel listens to its own buttons and branches on each
 * button's label, which Swing uses as the action command when none is set.
 */
package org.lanrimex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HelperHandler extends JPanel implements ActionListener {
  JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  JScrollPane scroller = null;

  public HelperHandler(JScrollPane scroller) {
    super();
    this.scroller = scroller;
    setLayout(new BorderLayout());

    JButton helperAdd = new JButton("Add");
    helperAdd.addActionListener(this);
    JButton helperChange = new JButton("Change");
    helperChange.addActionListener(this);
    JButton helperRemove = new JButton("Remove");
    helperRemove.addActionListener(this);

    controlPanel.add(helperAdd);
    controlPanel.add(helperChange);
    controlPanel.add(helperRemove);

    add(controlPanel, BorderLayout.NORTH);
    // In the south region the scroller keeps its preferred height while the button strip sits on
    // top.
    add(scroller, BorderLayout.SOUTH);
  }

  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();
    
    // Add helper: nothing to do yet
    if (cmd.equals("Add")) {
    }

    // Change helper
    else if (cmd.equals("Change")) {
      System.out.println("Change");
    }

    // Remove helper
    else if (cmd.equals("Remove")) {
      System.out.println("Remove");
    }
  }
}
