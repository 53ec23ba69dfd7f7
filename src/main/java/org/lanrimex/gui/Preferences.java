/*
 * Builds a singleton preferences window whose tabs each hold a sortable table. getScroller wraps
 * every model in a TableSorter, hands that sorter to a PropertiesTableModel so later additions can
 * refresh the view, and adds header-click sorting. getInstance creates the window lazily, and
 * addProperties relies on it having done so. Releasing Enter forwards to the selected tab when
 * that tab implements PrefsHandler.
 */
package org.lanrimex.gui;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableModel;

/**
 * Configuration preferences window
 *
 */
public class Preferences extends JFrame implements KeyListener, WindowListener, Serializable {
  //#region Instance
  static Preferences instance;
  PropertiesTableModel propsmodel = null;
  HelperTableModel helpermodel = null;

  public static final String TITLE = "Preferences";
  public static final int WIDTH = 300;
  public static final int HEIGHT = 300;
  JTabbedPane tabs = new JTabbedPane();
  JScrollPane hscroll;

  TableSorter helpers;
  //#endregion

  //#region Ctor
  public Preferences() {
    super(TITLE);
    setSize(WIDTH, HEIGHT);
    getContentPane().add(tabs);
    // Each tab gets its own model and sorter; only the properties and file helper tabs get a
    // button panel.
    tabs.add("Editors",getScroller(new HelperTableModel()));
    propsmodel = new PropertiesTableModel();
    tabs.add("Properties", new PropertiesHandler(getScroller(propsmodel)));
    tabs.add("ClassLoader Contexts", getScroller(new HelperTableModel()));
    helpermodel = new HelperTableModel();
    tabs.add("File Helpers", new HelperHandler(getScroller(helpermodel)));

    addKeyListener(this);
    addWindowListener(this);
    getContentPane().add(tabs);
    // Packing sizes the frame to its tabs, replacing the earlier fixed size, and must come before
    // centering, which reads the final size.
    pack();
    centerWindow();
  }
  //#endregion

  //#region Statics
  public static void main(String[] args) {
    getInstance();
    instance.setVisible(true);
  }

  public static void mainxargs() {
    getInstance();
    instance.setVisible(true);
  }

  public static Preferences getInstance() {
    if (instance == null) {
      try {
        // A failure during construction is printed and leaves instance null, so the next call
        // tries again.
        instance = new Preferences();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return instance;
  }

  public static void addProperties(String name) {
    // Appends the rows of the named properties file to the properties tab and refreshes its table.
    instance.propsmodel.property(name);
  }
  //#endregion

  //#region Methods
  public JScrollPane getScroller(TableModel model) {
    return getScroller(model, null);
  }

  public JScrollPane getScroller(TableModel model,JTable useTable) {
    TableSorter sorter = new TableSorter();
    sorter.setModel(model);
    // The sorter must reach the properties model before property(name) is called with notification
    // on, since that call refreshes through it.
    if (model instanceof PropertiesTableModel) {
      ((PropertiesTableModel)model).setSorter(sorter);
    }
    JTable table = null;
    if (useTable == null) {
      table = new JTable(sorter);
    }
    else {
      // A supplied table keeps its own model; the sorter is only hooked to its header.
      table = useTable;
    }
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    sorter.addMouseListenerToHeaderInTable(table);
    JScrollPane scroller = new JScrollPane(table);
    scroller.setBorder(new BevelBorder(BevelBorder.LOWERED));

    return scroller;
  }

  public void centerWindow() {
    Dimension sSize = getToolkit().getScreenSize();
    int sHeight = sSize.height;
    int sWidth = sSize.width;
    Dimension aSize = getSize();
    int aHeight = aSize.height;
    int aWidth = aSize.width;
    // For a 1280x800 screen and a 400x300 window the origin is (440, 250).
    setLocation((sWidth - aWidth) / 2, (sHeight - aHeight) / 2);
  }
  //#endregion

  //#region Event Handlers
  public void keyPressed(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER && tabs.getSelectedComponent() instanceof PrefsHandler) {
      ((PrefsHandler)tabs.getSelectedComponent()).enter();
    }
  }

  public void keyTyped(KeyEvent e) {
  }

  public boolean isFocusTraversable() {
    return true;
  }

  public void windowClosing(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }
  //#endregion
}
