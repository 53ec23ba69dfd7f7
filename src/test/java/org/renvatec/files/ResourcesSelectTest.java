/*
 * Runs selectResource on its own thread, because it waits on the ResourceInfo dialog, then picks
 * objs/thing.ser in that dialog and hides it. The caller's result is then compared to the stored
 * list.
 */
package org.renvatec.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.lanrimex.gui.GuiFixture.all;
import static org.lanrimex.gui.GuiFixture.edt;

import java.awt.Window;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.lanrimex.gui.GuiFixture;
import org.lanrimex.gui.ResourceInfo;

/** selectResource shows the ResourceInfo dialog and opens the serialized object chosen in it. */
class ResourcesSelectTest {

    @Test
    @SuppressWarnings("unchecked")
    void opensTheChosenObject() throws Exception {
        GuiFixture.resources();
        Object[] opened = new Object[1];
        // The call waits until the dialog closes, so it runs on another thread; its result, or the
        // exception it threw, goes into the one-slot array.
        Thread caller = new Thread(() -> {
            try {
                opened[0] = Resources.getInstance().selectResource(".ser");
            } catch (Exception e) {
                opened[0] = e;
            }
        });
        caller.start();
        Window info = GuiFixture.window(w -> w instanceof ResourceInfo);
        edt(() -> {
            // Choosing objs opens another list, so the lists are fetched again and the last one is
            // searched for thing.ser.
            for (String name : new String[] {"objs", "thing.ser"}) {
                List<JList> lists = all(info, JList.class);
                JList<Object> list = lists.get(lists.size() - 1);
                for (int i = 0; i < list.getModel().getSize(); i++)
                    if (list.getModel().getElementAt(i).toString().equals(name)) list.setSelectedIndex(i);
            }
            // Hiding the dialog lets selectResource return.
            info.setVisible(false);
            return null;
        });
        // If the caller is still running after 10 seconds, opened[0] stays null and the assertion
        // fails.
        caller.join(10000);
        assertEquals(List.of("hello"), opened[0]);
    }
}
