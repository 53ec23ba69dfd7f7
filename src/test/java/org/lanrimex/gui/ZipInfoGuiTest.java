/*
 * Builds small jars in a temp folder and drives ZipInfo over them: the manifest table, column
 * sorting, cell editing, and the Delete, Add, Extract and Rename buttons, whose results are then
 * checked by reading the jar back from disk. Dialogs that Add and Extract would show are replaced
 * by stub FileUIInterface objects put on the handler. Rename's modal prompt is answered from the
 * test thread. Further tests use JTRZFileChooser to list and open entries inside a jar as if they
 * were files and folders.
 */
package org.lanrimex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lanrimex.gui.GuiFixture.all;
import static org.lanrimex.gui.GuiFixture.edt;
import static org.lanrimex.gui.GuiFixture.find;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicDirectoryModel;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.cmdline.common.FileUIInterface;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ZipInfo on a jar, and JTRZFileChooser browsing inside a jar. */
class ZipInfoGuiTest {

    /**
     * Always writes t.jar into dir, so a second call on the same dir overwrites the first. Each
     * entry holds the bytes of "data of " plus its name; for example, entry c.txt holds "data of
     * c.txt", which later assertions compare. Returns the jar's path.
     */
    static String jar(Path dir, String... entries) throws Exception {
        File jar = dir.resolve("t.jar").toFile();
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "demo.Main");
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar), mf)) {
            for (String e : entries) GuiFixture.put(jos, e, ("data of " + e).getBytes());
        }
        return jar.getPath();
    }

    /**
     * Collects column col in the table's current view order, so the result follows any sort.
     */
    static List<Object> column(JTable table, int col) {
        List<Object> values = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) values.add(table.getValueAt(r, col));
        return values;
    }

    /**
     * Sends a single MOUSE_CLICKED to the header, 5 pixels inside cell col's rectangle; for a
     * header cell at x=0 the click lands at (5, 5). Header listeners such as a sorter then react
     * as if a user had clicked.
     */
    static void clickHeader(JTable table, int col) {
        Rectangle r = table.getTableHeader().getHeaderRect(col);
        table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                0, 0, r.x + 5, r.y + 5, 1, false));
    }

    /** a file dialog that chooses file */
    static FileUIInterface choosing(File file) {
        // show does nothing and setStartDir is ignored, so no dialog opens. The caller receives
        // the file's name as the file and its parent as the directory; for dir/new.txt that is
        // "new.txt" in dir.
        return new FileUIInterface() {
            public void setStartDir(String dir) {}
            public void show() {}
            public String getFile() { return file.getName(); }
            public String getDirectory() { return file.getParent(); }
        };
    }

    /**
     * Clicks on the calling thread, so callers run it inside edt.
     */
    static void click(ZipInfoHandler handler, String button) {
        find(handler, AbstractButton.class, b -> b.getText().equals(button)).doClick();
    }

    @Test
    void manifestEntriesDeleteAndView(@TempDir Path dir) throws Exception {
        // Besides these four entries, JarOutputStream writes META-INF/MANIFEST.MF, so the table
        // lists five names.
        String path = jar(dir, "b.txt", "a/x.txt", "a/y/z.txt", "c.txt");
        ZipInfo info = edt(() -> new ZipInfo(path));
        try {
            JTable manifest = find(find(info, ManifestHandler.class, h -> true), JTable.class, t -> true);
            // Finds the row whose key column reads "Main-Class" and returns its value in column 1.
            assertEquals("demo.Main", edt(() -> manifest.getValueAt(column(manifest, 0).indexOf("Main-Class"), 1)));

            // a header click sorts by that column, a second click reverses
            ZipInfoHandler handler = find(info, ZipInfoHandler.class, h -> true);
            JTable entries = find(handler, JTable.class, t -> true);
            // the editable row takes a new size
            edt(() -> {
                // Edits column 2 of row 1, types 5 and commits with stopCellEditing; the returned
                // flag is the edt result.
                entries.editCellAt(1, 2);
                ((JTextField) entries.getEditorComponent()).setText("5");
                return entries.getCellEditor().stopCellEditing();
            });
            assertEquals("5", edt(() -> entries.getValueAt(1, 2)));
            // The first header click sorts by name, and the list must equal its own natural-order
            // copy.
            List<Object> names = edt(() -> {
                clickHeader(entries, 0);
                return column(entries, 0);
            });
            List<Object> sorted = new ArrayList<>(names);
            sorted.sort(null);
            assertEquals(sorted, names);
            assertTrue(names.containsAll(List.of("a/x.txt", "a/y/z.txt", "b.txt", "c.txt", "META-INF/MANIFEST.MF")));
            // A second click reverses the order. In String order uppercase comes first, so
            // META-INF/MANIFEST.MF < a/x.txt < a/y/z.txt < b.txt < c.txt, and reversed that puts
            // c.txt at row 0.
            edt(() -> {
                clickHeader(entries, 0);
                return null;
            });
            assertEquals("c.txt", edt(() -> entries.getValueAt(0, 0)));

            // Delete removes the selected entry from the jar itself, Add adds the chosen file
            // under its name, Extract writes the selected entry into the chosen folder
            File added = Files.writeString(dir.resolve("new.txt"), "added text").toFile();
            File out = Files.createDirectory(dir.resolve("out")).toFile();
            // These handler fields stand in for the dialogs, so Add takes new.txt and Extract
            // writes into out.
            handler.adder = choosing(added);
            handler.extracter = choosing(out);
            edt(() -> {
                // Rows are looked up by name before each step because Delete and Add change the
                // rows under the sort.
                int row = column(entries, 0).indexOf("b.txt");
                entries.setRowSelectionInterval(row, row);
                click(handler, "Delete");
                click(handler, "Add");
                row = column(entries, 0).indexOf("a/y/z.txt");
                entries.setRowSelectionInterval(row, row);
                click(handler, "Extract");
                row = column(entries, 0).indexOf("a/x.txt");
                entries.setRowSelectionInterval(row, row);
                return null;
            });
            // Rename asks for the selected entry's new name
            SwingUtilities.invokeLater(() -> click(handler, "Rename"));
            Window prompt = GuiFixture.window(w -> !GuiFixture.all(w, JOptionPane.class).isEmpty());
            edt(() -> {
                find(prompt, JTextField.class, t -> true).setText("a/w.txt");
                find(prompt, AbstractButton.class, b -> b.getText().equals("OK")).doClick();
                return null;
            });
            // Waiting for the prompt to close ensures Rename has taken its answer before the jar
            // is read.
            GuiFixture.waitFor(() -> !prompt.isShowing());
            // Reading the jar from disk shows that every change reached the file. b.txt is gone
            // and new.txt holds the added text. a/y/z.txt was extracted into out with its folder
            // path and still remains in the jar. a/x.txt now lives on as a/w.txt with its data.
            // The manifest's Main-Class survived the rewrites.
            try (ZipFile zf = new ZipFile(path)) {
                assertNull(zf.getEntry("b.txt"));
                assertEquals("added text", new String(zf.getInputStream(zf.getEntry("new.txt")).readAllBytes()));
                assertEquals("data of a/y/z.txt", Files.readString(out.toPath().resolve("a/y/z.txt")));
                assertNull(zf.getEntry("a/x.txt"));
                assertEquals("data of a/x.txt", new String(zf.getInputStream(zf.getEntry("a/w.txt")).readAllBytes()));
                assertEquals("data of a/y/z.txt", new String(zf.getInputStream(zf.getEntry("a/y/z.txt")).readAllBytes()));
                assertEquals("demo.Main", new java.util.jar.JarFile(path).getManifest().getMainAttributes().getValue("Main-Class"));
            }

            // View: selecting a folder opens the next column, a file shows its details
            JColumnView view = find(info, JColumnView.class, v -> true);
            // Each selection opens the next column, so column 1 exists only after "a" is chosen
            // and column 2 only after "y".
            edt(() -> {
                select(view, 0, "a");
                select(view, 1, "y");
                select(view, 2, "z.txt");
                return null;
            });
            // The view names an entry as the jar path, a separator, then the entry path.
            assertEquals(new File(path + File.separator + "a/y/z.txt"), view.getSelectedFile());
            // Three columns plus z.txt's details give four components. Choosing c.txt in the first
            // column drops the later columns, leaving that column and c.txt's details.
            assertEquals(4, view.getComponentCount());
            edt(() -> {
                select(view, 0, "c.txt");
                return null;
            });
            assertEquals(2, view.getComponentCount());
        } finally {
            // Disposes the window even when an assertion fails.
            edt(() -> {
                info.dispose();
                return null;
            });
        }
    }

    @Test
    void missingPathNotFound(@TempDir Path dir) {
        File missing = dir.resolve("nosuch.jar").toFile();
        // A missing path makes main throw FileNotFoundException, and the check after it shows that
        // no jar was created there.
        assertThrows(FileNotFoundException.class, () -> ZipInfo.main(new String[] {missing.getPath()}));
        assertFalse(missing.exists());
    }

    /** selects the entry named name in column col of the column view */
    @SuppressWarnings("unchecked")
    static void select(JColumnView view, int col, String name) {
        // Takes the col-th JList that GuiFixture.all returns and selects each item whose text
        // equals name. If none matches, nothing changes; if several match, the last one stays
        // selected.
        JList<Object> list = all(view, JList.class).get(col);
        for (int i = 0; i < list.getModel().getSize(); i++)
            if (list.getModel().getElementAt(i).toString().equals(name)) list.setSelectedIndex(i);
    }

    @Test
    void chooserBrowsesInsideJar(@TempDir Path dir) throws Exception {
        // jar always writes t.jar, so the first jar goes in its own subfolder. Because a chooser
        // is first built on this other jar, the listings checked below must come from the second
        // jar.
        String first = jar(Files.createDirectory(dir.resolve("first")), "x.txt");
        // Each jar path is given a zip.<path> property set to true before its chooser is built.
        System.setProperty("zip." + first, "true");
        new JTRZFileChooser(new File(first));
        String path = jar(dir, "docs/readme.txt", "docs/img.png", "top.txt");
        System.setProperty("zip." + path, "true");
        JTRZFileChooser chooser = new JTRZFileChooser(new File(path));
        FileSystemView fsv = chooser.getFileSystemView();
        // Passing false as the hiding flag lists the jar's top level: the META-INF and docs
        // folders, made from the entry paths, and top.txt.
        File[] top = fsv.getFiles(chooser.getCurrentDirectory(), false);
        assertEquals(List.of("META-INF", "docs", "top.txt"), Arrays.stream(top).map(File::getName).sorted().toList());
        File docs = Arrays.stream(top).filter(f -> f.getName().equals("docs")).findFirst().orElseThrow();
        assertTrue(docs.isDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("text", "txt"));
        chooser.setCurrentDirectory(docs);
        // getFiles ignores the chooser's file filter, so both of docs' entries, readme.txt and
        // img.png, come back.
        File[] inDocs = chooser.getFileSystemView().getFiles(chooser.getCurrentDirectory(), false);
        assertEquals(2, inDocs.length);
        assertEquals("readme.txt", inDocs[0].getName());
        assertTrue(inDocs[0].isFile());
        // The length is that of the entry's bytes: 8 characters of "data of " plus 15 of
        // "docs/readme.txt" make 23.
        assertEquals("data of docs/readme.txt".length(), inDocs[0].length());
        // the chooser's list shows the new folder through the filter; its parent is this jar
        BasicDirectoryModel model = ((BasicFileChooserUI) chooser.getUI()).getModel();
        // The chooser's directory model fills its list in the background, so the test polls until
        // the txt filter leaves readme.txt as the only item.
        GuiFixture.waitFor(() -> model.getSize() == 1 && ((File) model.getElementAt(0)).getName().equals("readme.txt"));
        assertEquals(path, chooser.getFileSystemView().getParentDirectory(docs).getPath());
    }

    @Test
    void chooserEntersFolderAndOpensNameInsideJar(@TempDir Path dir) throws Exception {
        String path = jar(dir, "docs/readme.txt", "top.txt");
        System.setProperty("zip." + path, "true");
        JTRZFileChooser chooser = new JTRZFileChooser(new File(path));
        // a double-clicked folder comes normalised to a plain File of its path
        assertTrue(chooser.isTraversable(new File(path, "docs")));
        assertFalse(chooser.isTraversable(new File(path, "top.txt")));
        // Open with a bare name in File Name resolves it in the current folder
        BasicFileChooserUI ui = (BasicFileChooserUI) chooser.getUI();
        // The name is typed and Approve is run on the event thread, as the chooser's UI expects.
        File chosen = edt(() -> {
            ui.setFileName("top.txt");
            ui.getApproveSelectionAction().actionPerformed(null);
            return chooser.getSelectedFile();
        });
        assertEquals(path + File.separator + "top.txt", chosen.getPath());
        assertTrue(chosen.isFile());
    }
}
