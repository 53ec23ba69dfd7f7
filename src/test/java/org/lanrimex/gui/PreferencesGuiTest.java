/*
 * Opens the Preferences window on the event thread, checks its four tab titles, and then works the
 * Properties tab's table through its Import and Export buttons. A click that opens a modal file
 * chooser is posted with invokeLater, which leaves the test thread free to find that chooser and
 * answer it through edt. Steps that finish after the chooser closes are awaited with waitFor. The
 * finally block removes the file exported into the working directory and disposes the window.
 */
package org.lanrimex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.lanrimex.gui.GuiFixture.edt;
import static org.lanrimex.gui.GuiFixture.find;
import static org.lanrimex.gui.GuiFixture.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Preferences window, its Properties tab with Import and Export. */
class PreferencesGuiTest {

    /**
     * Scans every row for one whose column 0 equals type and whose column 1 equals prop, and
     * returns -1 if there is none. That -1 lets waitFor poll for a row that has not appeared yet,
     * but getValueAt would reject it.
     */
    static int row(JTable table, String type, String prop) {
        for (int r = 0; r < table.getRowCount(); r++)
            if (type.equals(table.getValueAt(r, 0)) && prop.equals(table.getValueAt(r, 1))) return r;
        return -1;
    }

    @Test
    void propertiesImportAndExport(@TempDir Path dir) throws Exception {
        // The window reads its data from the fixture's resources jar, so that jar is set up before
        // the window is built.
        GuiFixture.resources();
        // main builds the window on the event thread, and getInstance then hands back that same
        // window.
        Preferences prefs = edt(() -> {
            Preferences.main(new String[0]);
            return Preferences.getInstance();
        });
        JTabbedPane tabs = find(prefs, JTabbedPane.class, t -> true);
        assertEquals(List.of("Editors", "Properties", "ClassLoader Contexts", "File Helpers"),
                edt(() -> List.of(tabs.getTitleAt(0), tabs.getTitleAt(1), tabs.getTitleAt(2), tabs.getTitleAt(3))));
        PropertiesHandler handler = find(prefs, PropertiesHandler.class, h -> true);
        JTable table = find(handler, JTable.class, t -> true);
        // The row for type "editors" and key "vi" comes from the fixture data; its value column 2
        // holds "vim".
        assertEquals("vim", edt(() -> table.getValueAt(row(table, "editors", "vi"), 2)));

        // Import: the chosen file joins resources.jar under its name and its properties are listed
        File extra = Files.writeString(dir.resolve("extra.properties"), "colour=blue\n").toFile();
        // The click opens a modal chooser. Inside edt the test thread would wait on a dialog that
        // only it can answer, so the click is only posted.
        SwingUtilities.invokeLater(() -> find(handler, AbstractButton.class, b -> b.getText().equals("Import")).doClick());
        JFileChooser chooser = find(GuiFixture.window(w -> !GuiFixture.all(w, JFileChooser.class).isEmpty()),
                JFileChooser.class, c -> true);
        edt(() -> {
            chooser.setSelectedFile(extra);
            chooser.approveSelection();
            return null;
        });
        // The import runs after the chooser closes, so the test polls until the new row is listed.
        waitFor(() -> row(table, "extra", "colour") >= 0);
        assertEquals("blue", edt(() -> table.getValueAt(row(table, "extra", "colour"), 2)));

        // Export with a Type cell selected extracts <type>.properties into the working directory
        File exported = new File("editors.properties");
        try {
            // With column 0 (Type) selected, Export writes without a dialog, so the whole step can
            // run synchronously and the file can be read straight after.
            edt(() -> {
                table.changeSelection(row(table, "editors", "vi"), 0, false, false);
                find(handler, AbstractButton.class, b -> b.getText().equals("Export")).doClick();
                return null;
            });
            assertEquals("vi=vim\n", Files.readString(exported.toPath()));

            // Export with a Key cell selected and the dialog cancelled writes nothing
            exported.delete();
            // Column 1 (Key) is selected this time, so Export opens a save chooser, and the click
            // is posted rather than waited on.
            SwingUtilities.invokeLater(() -> {
                table.changeSelection(row(table, "editors", "vi"), 1, false, false);
                find(handler, AbstractButton.class, b -> b.getText().equals("Export")).doClick();
            });
            JFileChooser cancelled = find(GuiFixture.window(w -> !GuiFixture.all(w, JFileChooser.class).isEmpty()),
                    JFileChooser.class, c -> true);
            edt(() -> {
                cancelled.cancelSelection();
                return null;
            });
            assertFalse(edt(exported::exists));

            // Export with a Key cell selected writes <type>.properties to the file chosen in the dialog
            File chosen = dir.resolve("x.properties").toFile();
            SwingUtilities.invokeLater(() -> {
                table.changeSelection(row(table, "editors", "vi"), 1, false, false);
                find(handler, AbstractButton.class, b -> b.getText().equals("Export")).doClick();
            });
            JFileChooser saver = find(GuiFixture.window(w -> !GuiFixture.all(w, JFileChooser.class).isEmpty()),
                    JFileChooser.class, c -> true);
            edt(() -> {
                saver.setSelectedFile(chosen);
                saver.approveSelection();
                return null;
            });
            // The write can land after the chooser closes, so the test waits for the file before
            // reading it.
            waitFor(chosen::exists);
            assertEquals("vi=vim\n", Files.readString(chosen.toPath()));
        } finally {
            // The exported file sits outside the temp folder, so it is removed here even when an
            // assertion fails.
            exported.delete();
            edt(() -> {
                prefs.dispose();
                return null;
            });
        }
    }
}
