/*
 * Sets up what the window tests need: a resources.jar under a temporary app folder, holding
 * properties, a serialized list and project entries. Resources is pointed at it by forcing its
 * class initialisation. The other helpers search components recursively, and run code or poll
 * conditions on the event dispatch thread, rethrowing failures on the calling thread.
 */
package org.lanrimex.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

/** Test support for the windows: the resources.jar Resources opens, component search, EDT calls. */
public class GuiFixture {
    /**
     * Cached after the first call, so every later caller gets the same jar.
     */
    static File resjar;

    /** Makes <app>/Contents/Resources/Java/resources.jar once per JVM and points Resources at it. */
    public static synchronized File resources() throws Exception {
        if (resjar != null) return resjar;
        Path app = Files.createTempDirectory("hpapp");
        resjar = Files.createDirectories(app.resolve("Contents/Resources/Java")).resolve("resources.jar").toFile();
        ByteArrayOutputStream ser = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(ser)) {
            // The serialized object is an ArrayList holding "hello", stored as objs/thing.ser.
            oos.writeObject(new ArrayList<>(List.of("hello")));
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(resjar))) {
            put(zos, "editors.properties", "vi=vim\n".getBytes());
            put(zos, "objs/thing.ser", ser.toByteArray());
            for (String p : new String[] {"project/Alpha/Main", "project/Alpha/Other", "project/Beta/Tool"})
                put(zos, p, p.getBytes());
        }
        // Resources builds its path from user.dir and app when it loads
        String userdir = System.getProperty("user.dir");
        System.setProperty("user.dir", "/");
        // substring(1) drops the leading separator of the absolute temp path. user.dir is "/" only
        // while Resources loads and is restored in finally; app stays set.
        System.setProperty("app", app.toString().substring(1));
        try {
            // Class.forName initialises the class, so its static code runs with the properties
            // above.
            Class.forName("org.renvatec.files.Resources");
        } finally {
            System.setProperty("user.dir", userdir);
        }
        return resjar;
    }

    public static void put(ZipOutputStream zos, String name, byte[] data) throws Exception {
        zos.putNextEntry(new ZipEntry(name));
        zos.write(data);
        zos.closeEntry();
    }

    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only descendants are tested, not c itself; nested matches follow their container in
        // depth-first order.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        // orElseThrow throws NoSuchElementException when no component passes p.
        return all(c, type).stream().filter(p).findFirst().orElseThrow();
    }

    /** the showing window that p accepts, waiting for it to appear */
    public static Window window(Predicate<Window> p) throws Exception {
        Window[] found = new Window[1];
        waitFor(() -> {
            // The loop does not stop at a match, so when several showing windows pass p, the last
            // one in getWindows order is returned.
            for (Window w : Window.getWindows()) if (w.isShowing() && p.test(w)) found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }

    public static void waitFor(BooleanSupplier cond) throws Exception {
        // 200 checks 50 ms apart make the 10 s in the failure message; each check runs on the
        // event thread.
        for (int i = 0; i < 200; i++) {
            if (edt(cond::getAsBoolean)) return;
            Thread.sleep(50);
        }
        fail("condition not met in 10 s");
    }

    public static <T> T edt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        // invokeAndWait blocks until call finishes. It throws Error when called on the event
        // thread itself, so edt must be called from another thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        // Any exception from call is rethrown here on the calling thread, unwrapped.
        if (error[0] != null) throw error[0];
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }
}
