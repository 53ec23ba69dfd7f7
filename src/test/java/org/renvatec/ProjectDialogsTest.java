/*
 * Shows the new-project, project and project-open dialogs over a stub frame and drives them on the
 * event thread. NewProjectDialog's OK is first rejected with an empty name and then accepted. In
 * ProjectDialog a selection moves a wrapper between the two vectors the test passed in.
 * ProjectOpenDialog is checked for the checkbox order it builds from the fixture resources. The
 * frame is disposed in finally.
 */
package org.renvatec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lanrimex.gui.GuiFixture.all;
import static org.lanrimex.gui.GuiFixture.edt;
import static org.lanrimex.gui.GuiFixture.find;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.cmdline.CommandServer;
import org.cmdline.widgets.ConsoleInterface;
import org.cmdline.widgets.FrameInterface;
import org.junit.jupiter.api.Test;
import org.lanrimex.gui.GuiFixture;

/** The project dialogs over a caller's Wrapper frame. */
class ProjectDialogsTest {

    /**
     * Dialogs need only a parent that is both Wrapper and FrameInterface, so every method is empty
     * or returns null, false or an empty string.
     */
    static class Frame extends JFrame implements Wrapper, FrameInterface {
        Frame() {
            super("Editor");
        }
        public void doCompile(String[] args, boolean causeError) { }
        public void set(String arg, boolean flag) { }
        public String getCClass() { return null; }
        public String getText() { return ""; }
        public void textSelect(int start, int end) { }
        public ConsoleInterface getConsole() { return null; }
        public CommandServer getServer() { return null; }
        public boolean is(String flag) { return false; }
        public void actionPerformed(ActionEvent e) { }
    }

    /**
     * Returns the first button in c whose text is exactly text.
     */
    static AbstractButton button(java.awt.Container c, String text) {
        return find(c, AbstractButton.class, b -> text.equals(b.getText()));
    }

    @Test
    void dialogs() throws Exception {
        GuiFixture.resources();
        Frame wrap = edt(Frame::new);
        try {
            // NewProjectDialog: OK with an empty name keeps the dialog and the focus on the name
            NewProjectDialog np = edt(() -> new NewProjectDialog(wrap, null));
            edt(() -> {
                np.setVisible(true);
                button(np, "OK").doClick();
                return null;
            });
            // Focus moves asynchronously, so the test waits for the name field to own it before
            // checking that the dialog stayed open.
            GuiFixture.waitFor(() -> np.name.isFocusOwner());
            assertTrue(np.isVisible());
            edt(() -> {
                np.name.setText("P1");
                button(np, "OK").doClick();
                return null;
            });
            assertFalse(np.isVisible());

            // ProjectDialog: selecting an available wrapper moves it to Included; OK builds the project
            Vector<Object> inc = new Vector<>(), avail = new Vector<>(List.of("Editor", "Shell"));
            ProjectDialog pd = edt(() -> new ProjectDialog("P1", wrap, null, inc, avail));
            edt(() -> {
                pd.setVisible(true);
                // Of the dialog's tables, this picks the one whose first column header is
                // "Available".
                JTable available = find(pd, JTable.class, t -> t.getColumnName(0).equals("Available"));
                available.changeSelection(0, 0, false, false);
                return null;
            });
            assertEquals(List.of("Editor"), inc);
            assertEquals(List.of("Shell"), avail);
            edt(() -> {
                button(pd, "OK").doClick();
                return null;
            });
            assertFalse(pd.isVisible());
            // getWrappers returns the included names as an array once OK has built the project.
            assertArrayEquals(new String[] {"Editor"}, pd.wrappers.getWrappers());

            // ProjectOpenDialog: each project of resources.jar, then its wraps
            ProjectOpenDialog po = edt(() -> new ProjectOpenDialog(wrap, null));
            // The checkboxes are read straight after construction, in the order the dialog laid
            // them out.
            assertEquals(List.of("Alpha", "Main", "Other", "Beta", "Tool"),
                    all(po, JCheckBox.class).stream().map(JCheckBox::getText).toList());
            edt(() -> {
                po.dispose();
                return null;
            });
        } finally {
            // Disposes the stub frame even when an assertion fails.
            edt(() -> {
                wrap.dispose();
                return null;
            });
        }
    }
}
