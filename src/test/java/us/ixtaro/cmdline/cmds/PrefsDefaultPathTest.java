/*
 * Points user.home at a temp folder, runs prefs export with no path, and checks that it writes a
 * non-empty userprefs.xml under Documents and names that path in its output.
 */
package us.ixtaro.cmdline.cmds;

import static org.cmdline.ShellRun.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** prefs export without a path writes ~/Documents/userprefs.xml. */
class PrefsDefaultPathTest {

    @Test
    void exportToDefaultPath(@TempDir Path home) throws Exception {
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            // The Documents folder is created up front; the test does not leave making it to
            // export.
            Files.createDirectories(home.resolve("Documents"));
            String out = run("prefs export");
            Path xml = home.resolve("Documents/userprefs.xml");
            assertTrue(Files.size(xml) > 0, out);
            assertTrue(out.contains("export to " + xml + " complete"), out);
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }
}
