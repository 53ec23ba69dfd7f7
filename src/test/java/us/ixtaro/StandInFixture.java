package us.ixtaro;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.cmdline.psuedoGestalt.GestaltInvoker;
import org.junit.jupiter.api.AfterEach;

import com.sun.net.httpserver.HttpServer;

import stubs.web.WebServer;

/**
 * Support of the tests of the jobs that run on the stand-ins of stubs/: commands run through
 * the shell, the web stand-in over a folder the test fills, system properties and preferences
 * put back after each test.
 */
public abstract class StandInFixture {
    /** built by stubs/build.sh */
    protected static final Path R_LIBS = Paths.get("target/stubs/R").toAbsolutePath();
    /**
     * Holds the first value seen for each name, null where the property was unset, so restore can
     * clear it again.
     */
    private final Map<String, String> props = new HashMap<>();
    /**
     * Holds the first snapshot of each node; later keep calls on the same node do not overwrite
     * it.
     */
    private final Map<Preferences, Map<String, String>> prefs = new HashMap<>();
    private HttpServer web;

    /** the command's output and errors, lines joined by \n */
    public static String run(String line) throws Exception {
        return run(line, null, new ArrayCmdOut());
    }

    /** the same, the command reading in (null: the caller's stdin) */
    public static String run(String line, InputStream in, ArrayCmdOut out) {
        // The streams bound before the command are bound back in finally, even when the command
        // throws.
        InputStream was = GestaltInvoker.getIn();
        PrintStream o = GestaltInvoker.getOut(), e = GestaltInvoker.getErr();
        if (in != null) GestaltInvoker.bind(in, null, null);
        try {
            // One ArrayCmdOut takes both output and errors, so they come back interleaved in a
            // single string.
            new CommandShell().command(line, true, out, out);
        } finally {
            GestaltInvoker.bind(was, o, e);
        }
        return String.join("\n", out.getOutput());
    }

    /** java ARGS in a child JVM on the test's class path (a later -cp replaces it), fed input: its output and errors */
    public static String java(String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing the child's stdin after the input gives it end of input, so a child reading
        // stdin can finish.
        try (OutputStream os = p.getOutputStream()) {
            os.write(input.getBytes());
        }
        // All output is read before waitFor, so a child that fills the pipe cannot block both
        // sides. Errors are merged into it.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    /** sets a system property until the test ends */
    protected void property(String name, String value) {
        // Only the first original is kept, so several calls in one test still restore the value
        // from before the test.
        if (!props.containsKey(name)) props.put(name, System.getProperty(name));
        System.setProperty(name, value);
    }

    /** keeps the node's values to put back when the test ends */
    protected Preferences keep(String node) throws Exception {
        Preferences p = Preferences.userRoot().node(node);
        Map<String, String> values = new HashMap<>();
        for (String key : p.keys()) values.put(key, p.get(key, null));
        prefs.putIfAbsent(p, values);
        return p;
    }

    /**
     * Writes the files (path, content, ...) under dir and serves dir with the web stand-in.
     *
     * @return its base URL, ending in /
     */
    protected String web(Path dir, String... files) throws Exception {
        // The files come in (path, content) pairs. An odd count throws at files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            Path file = dir.resolve(files[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1]);
        }
        // Port 0 takes any free port, which is read back for the URL.
        web = WebServer.start(dir, 0);
        return "http://127.0.0.1:" + web.getAddress().getPort() + "/";
    }

    @AfterEach
    void restore() throws Exception {
        if (web != null) web.stop(0);
        props.forEach((k, v) -> {
            if (v == null) System.clearProperty(k); else System.setProperty(k, v);
        });
        for (Map.Entry<Preferences, Map<String, String>> node : prefs.entrySet()) {
            // The node is cleared before the snapshot is put back, so keys added during the test
            // are dropped. flush writes the result to the backing store.
            node.getKey().clear();
            node.getValue().forEach(node.getKey()::put);
            node.getKey().flush();
        }
    }
}
