package org.lanrimex.gui;

import java.awt.Component;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;
import javax.swing.filechooser.FileView;

/**
 * The entries of a zip file as a tree of folders, built from the '/' in
 * their names, for the column view of ZipInfo and ResourceInfo.
 */
public class FileSystemModel {
  JFileChooser chooser;
  FileView view;
  String path;
  Node root = new Node("", "", true);

  /**
   * @param entries   the zip entries
   * @param chooser   chooser over the zip, owner of the file view
   * @param path      path of the zip file
   * @param view      file view giving the icons
   */
  public FileSystemModel(EntryInfo[] entries, JFileChooser chooser, String path, FileView view) {
    this.chooser = chooser;
    this.path = path;
    this.view = view;
    for (int i = 0; i < entries.length; i++) {
      String[] parts = entries[i].getName().split("/");
      Node folder = root;
      for (int j = 0; j < parts.length; j++) {
        boolean isFolder = j < parts.length - 1 || entries[i].getName().endsWith("/");
        Node child = folder.child(parts[j]);
        if (child == null) {
          child = new Node(parts[j], folder.path + parts[j] + (isFolder ? "/" : ""), isFolder);
          folder.children.addElement(child);
        }
        if (!isFolder) child.info = entries[i];
        folder = child;
      }
    }
  }

  /** @return renderer of the column lists: name with the file view's icon */
  public ListCellRenderer<Object> getListCellRenderer() {
    return new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        Node node = (Node)value;
        super.getListCellRendererComponent(list, node.name, index, selected, focus);
        setIcon(view.getIcon(node.file()));
        return this;
      }
    };
  }

  /** @return renderer of the last column: the details of the selected file */
  public JColumnView.ColumnLeafRenderer getColumnLeafRenderer() {
    return new JColumnView.ColumnLeafRenderer() {
      public Component getLeafComponent(Node leaf) {
        EntryInfo info = leaf.info;
        JTextArea details = new JTextArea(new StringBuilder()
            .append(info.getName()).append('\n')
            .append("Modified: ").append(info.getModified()).append('\n')
            .append("Size: ").append(info.getUncompressed()).append('\n')
            .append("Compressed: ").append(info.getCompressed()).append('\n')
            .append("Method: ").append(info.getMethod()).append('\n')
            .append("CRC: 0x").append(Integer.toHexString(info.getCRC())).toString());
        details.setEditable(false);
        return details;
      }
    };
  }

  /**
   * A folder or a file of the zip
   */
  class Node {
    String name;
    String path;
    EntryInfo info;
    Vector<Node> children;

    Node(String name, String path, boolean folder) {
      this.name = name;
      this.path = path;
      if (folder) children = new Vector<Node>();
    }

    Node child(String name) {
      for (Node child : children) {
        if (child.name.equals(name)) return child;
      }
      return null;
    }

    /** the entry as a file under the zip path, for the file view */
    File file() {
      return new File(FileSystemModel.this.path + File.separator + path) {
        public boolean isDirectory() {
          return children != null;
        }
      };
    }

    public String toString() {
      return name;
    }
  }
}
