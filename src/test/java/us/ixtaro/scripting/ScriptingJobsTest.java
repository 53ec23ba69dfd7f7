package us.ixtaro.scripting;

import static org.cmdline.ShellRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 52 (Engines through the app layout's child JVM) and 56 (JSS). */
class ScriptingJobsTest {

    @Test
    void enginesListsMozrhino(@TempDir Path app) throws Exception {
        Path java = app.resolve("Contents/Java");
        Files.createDirectories(java);
        Files.createDirectories(app.resolve("Contents/runtime/Contents"));
        Path runtime = Files.createSymbolicLink(app.resolve("Contents/runtime/Contents/Home"),
                Paths.get(System.getProperty("java.home")));
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", app.toString());
        System.setProperty("app.path", java.toString());
        try {
            String out = run("us.ixtaro.scripting.Engines");
            assertTrue(out.contains("[javascript, js, mozrhino]"), out);
            assertTrue(Files.isDirectory(app.resolve(".hp")));
        } finally {
            System.setProperty("user.home", oldHome);
            Files.delete(runtime);
        }
    }

    @Test
    void jssInlineAndFile(@TempDir Path dir) throws Exception {
        assertEquals("3", run("us.ixtaro.scripting.JSS print(1+2)"));
        Path js = dir.resolve("t.js");
        Files.writeString(js, "var r = hp('echo','x'); print('got ' + r[0] + ' ' + r.length);\n");
        assertEquals("got x 1", run("us.ixtaro.scripting.JSS " + js));
    }
}
