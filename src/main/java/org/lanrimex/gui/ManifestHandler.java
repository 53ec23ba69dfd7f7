/*
 * Lays out an empty left-aligned control strip above a table scroller supplied by the caller, like
 * the other preference panels; its action handler has no body.
 */
package org.lanrimex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ManifestHandler extends JPanel implements ActionListener {
  static final long serialVersionUID = -1509978758799905551L;
  JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  JScrollPane scroller = null;

  public ManifestHandler(JScrollPane scroller) {
    super();
    this.scroller = scroller;
    setLayout(new BorderLayout());
    add(controlPanel, BorderLayout.NORTH);
    // The scroller keeps its preferred height in the south region.
    add(scroller, BorderLayout.SOUTH);
  }

  public void actionPerformed(ActionEvent evt) {
  }
}
