/*
 * Runs the script engine commands: Engines from a mock application layout, JSS on inline code and
 * on files, the mozrhino engine through javax.script, and JSS attaching to another running shell
 * by process id.
 */
package us.ixtaro.scripting;

import static org.cmdline.ShellRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Engines (through the app layout's child JVM) and JSS. */
class ScriptingJobsTest {

    @Test
    void enginesListsMozrhino(@TempDir Path app) throws Exception {
        // Contents/Java becomes app.path and Contents/runtime/Contents/Home links to this JDK, so
        // a JVM started from the layout runs on the current java.home.
        Path java = app.resolve("Contents/Java");
        Files.createDirectories(java);
        Files.createDirectories(app.resolve("Contents/runtime/Contents"));
        Path runtime = Files.createSymbolicLink(app.resolve("Contents/runtime/Contents/Home"),
                Paths.get(System.getProperty("java.home")));
        String oldHome = System.getProperty("user.home");
        // user.home moves into the layout so that the .hp folder Engines creates lands in the temp
        // folder.
        System.setProperty("user.home", app.toString());
        System.setProperty("app.path", java.toString());
        try {
            String out = run("us.ixtaro.scripting.Engines");
            assertTrue(out.contains("[javascript, js, mozrhino]"), out);
            assertTrue(Files.isDirectory(app.resolve(".hp")));
        } finally {
            System.setProperty("user.home", oldHome);
            // The link is deleted explicitly before the temp folder is removed.
            Files.delete(runtime);
        }
    }

    @Test
    void jssInlineAndFile(@TempDir Path dir) throws Exception {
        assertEquals("3", run("us.ixtaro.scripting.JSS print(1+2)"));
        Path js = dir.resolve("t.js");
        // hp runs a shell command and returns its output lines as an array, here the single line
        // x.
        Files.writeString(js, "var r = hp('echo','x'); print('got ' + r[0] + ' ' + r.length);\n");
        assertEquals("got x 1", run("us.ixtaro.scripting.JSS " + js));
        // With System.out as the first argument the remaining words still reach echo, whose single
        // line is a b.
        assertEquals("a b", run("us.ixtaro.scripting.JSS \"print(hp(java.lang.System.out, 'echo', 'a', 'b')[0])\""));
        // the engine as JSR-223 callers use it: variables put in, then a script
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("mozrhino");
        engine.put("x", 6);
        assertEquals("got 6", engine.eval("'got ' + x").toString());
    }

    @Test
    void jssPidConnectsToAComputedPid() throws Exception {
        // the JVM to connect to: a shell at its prompt
        Process shell = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "org.cmdline.CommandLine").start();
        try {
            // Reading one byte waits until the shell has printed something, so it is running
            // before JSS connects.
            shell.getInputStream().read();
            assertEquals("true", run("us.ixtaro.scripting.JSS \"print(pidConnect(Number('" + shell.pid() + "')) != null)\""));
        } finally {
            shell.destroy();
        }
    }
}
