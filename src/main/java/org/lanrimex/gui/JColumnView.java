package org.lanrimex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Column browser over a FileSystemModel: one list per folder level side by
 * side; selecting a folder opens its content in the next column, selecting
 * a file shows its details there.
 */
public class JColumnView extends JPanel {
  public static final int COLUMN_WIDTH = 160;

  /**
   * Gives the component the last column shows for a selected file
   */
  public interface ColumnLeafRenderer {
    Component getLeafComponent(FileSystemModel.Node leaf);
  }

  FileSystemModel model;
  ColumnLeafRenderer leafRenderer;
  ListCellRenderer<Object> cellRenderer;
  File selected;

  public JColumnView(FileSystemModel model) {
    this.model = model;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    addColumn(model.root);
  }

  public void setColumnLeafRenderer(ColumnLeafRenderer renderer) {
    leafRenderer = renderer;
  }

  public void setListCellRenderer(ListCellRenderer<Object> renderer) {
    cellRenderer = renderer;
    for (Component column : getComponents()) {
      Component view = ((JScrollPane)column).getViewport().getView();
      if (view instanceof JList) ((JList<?>)view).setCellRenderer(renderer);
    }
  }

  /** horizontal scrolling moves by one column */
  public static void configureScrollPane(JScrollPane scroller) {
    scroller.getHorizontalScrollBar().setUnitIncrement(COLUMN_WIDTH);
    scroller.getHorizontalScrollBar().setBlockIncrement(COLUMN_WIDTH);
  }

  /** @return the selected file as zip path + separator + entry name, null if none */
  public File getSelectedFile() {
    return selected;
  }

  void addColumn(FileSystemModel.Node folder) {
    final JList<Object> list = new JList<Object>(folder.children.toArray());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    if (cellRenderer != null) list.setCellRenderer(cellRenderer);
    final int level = getComponentCount();
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) select(level, (FileSystemModel.Node)list.getSelectedValue());
      }
    });
    addScroller(list);
  }

  void addScroller(Component view) {
    JScrollPane column = new JScrollPane(view);
    column.setPreferredSize(new Dimension(COLUMN_WIDTH, 200));
    column.setMaximumSize(new Dimension(COLUMN_WIDTH, Integer.MAX_VALUE));
    add(column);
  }

  /** drops the columns right of level, then opens the node in a new column */
  void select(int level, FileSystemModel.Node node) {
    while (getComponentCount() > level + 1) remove(level + 1);
    selected = null;
    if (node != null) {
      if (node.children != null) {
        addColumn(node);
      }
      else {
        selected = new File(model.path + File.separator + node.path);
        if (leafRenderer != null) addScroller(leafRenderer.getLeafComponent(node));
      }
    }
    revalidate();
    repaint();
    // once laid out, bring the new last column into view
    final Component last = getComponent(getComponentCount() - 1);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        scrollRectToVisible(last.getBounds());
      }
    });
  }
}
