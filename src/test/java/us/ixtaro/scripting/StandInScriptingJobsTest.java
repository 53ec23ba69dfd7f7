package us.ixtaro.scripting;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.ixtaro.StandInFixture;

/** Compilers and interpreters, on gobjc and the stand-ins of stubs/. */
class StandInScriptingJobsTest extends StandInFixture {

    /**
     * Wraps the text as a command's stdin, encoded with the platform's default charset.
     */
    static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    void objcencWithGobjc() throws Exception {
        assertEquals("i", run("objcenc int"));
    }

    @Test
    void fscriptHandsOverFileOrLinesAndPrintsTheAnswers(@TempDir Path dir) throws Exception {
        // the stand-in answers with the script it was handed
        Path f = Files.writeString(dir.resolve("a.fs"), "a\nb\n");
        assertEquals("a\nb\n", run("us.ixtaro.scripting.FScript " + f));
        // The expected text shows a prompt for each line read, another prompt once input runs out,
        // and then the exit message.
        assertEquals("fs> 1 + 2\nfs> \nFScript exited",
                run("us.ixtaro.scripting.InteractiveFScript", in("1 + 2\n"), new ArrayCmdOut()));
    }

    @Test
    void rWithRscript(@TempDir Path dir) throws Exception {
        // RS prints what R prints, then the value
        assertEquals("[1] 42\n42", run("us.ixtaro.scripting.RS \"print(6*7)\""));
        Path f = Files.writeString(dir.resolve("a.R"), "cat(commandArgs(TRUE), sep = '+')\n");
        // The words after the script path become commandArgs(TRUE), so cat with sep '+' prints
        // "a+b".
        assertEquals("a+b", run("us.ixtaro.scripting.RS " + f + " a b"));
        property("rscript.cmd", "/usr/bin/Rscript");
        // Joining with "|" shows that eval gives back a single line, "[1] 42", without the value
        // line that RS adds.
        assertEquals("[1] 42", String.join("|", RscriptEval.eval("print(6*7)")));
    }

    @Test
    void mainsRunByJavaItself() throws Exception {
        // java CLASS ARGS: main runs on the launcher's thread, without libfscript on the library path
        assertEquals("42", java("", "us.ixtaro.scripting.RxS", "say 6*7"));
        assertEquals("[1] 42\n42", java("", "us.ixtaro.scripting.RS", "print(6*7)"));
        assertEquals("FScript is not available", java("", "us.ixtaro.scripting.FScript", "1"));
    }

    @Test
    void rxsWithRegina(@TempDir Path dir) throws Exception {
        assertEquals("42", run("us.ixtaro.scripting.RxS \"say 6*7\""));
        Path f = Files.writeString(dir.resolve("a.rex"), "do i = 1 to 2\n  say i\nend\n");
        assertEquals("1\n2", run("us.ixtaro.scripting.RxS " + f));
    }

    /** rexx.jar in the app folder, holding the rexxtry.rex hp packs into it and the (empty) entries named */
    Path rexxJar(Path dir, String... entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("rexx.jar")));
                InputStream rexxtry = getClass().getResourceAsStream("/rexxtry.rex")) {
            zip.putNextEntry(new ZipEntry("rexxtry.rex"));
            rexxtry.transferTo(zip);
            for (String entry : entries) zip.putNextEntry(new ZipEntry(entry));
        }
        property("app.path", dir.toString());
        return Paths.get(System.getProperty("user.home"), ".hp", "rexx");
    }

    static void removeIfNew(Path rexxDir, boolean existed) throws IOException {
        // A folder that was already there before the test is left untouched.
        if (existed) return;
        try (Stream<Path> files = Files.walk(rexxDir)) {
            // In reverse order each child path sorts before its parent folder, so every folder is
            // already empty when its delete runs.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    void rexxtryDirInterpretsLinesUntilExit(@TempDir Path dir) throws Exception {
        Path rexxDir = rexxJar(dir, "lib/", "lib/a.rex");
        // This is read before the command runs, so that cleanup can tell whether the test created
        // the folder.
        boolean existed = Files.exists(rexxDir);
        try {
            assertEquals("42\n1 + 1",
                    run("us.ixtaro.scripting.RexxtryDir", in("x = 6*7\nsay x\nsay '1 + 1'\nexit\nsay 'no'\n"), new ArrayCmdOut()));
            assertTrue(Files.exists(rexxDir.resolve("rexxtry.rex")) && Files.exists(rexxDir.resolve("lib/a.rex")));
        } finally {
            removeIfNew(rexxDir, existed);
        }
    }

    @Test
    void rexxtryThroughItsChildJvm(@TempDir Path dir) throws Exception {
        Path rexxDir = rexxJar(dir, "pkg/b.rex");
        boolean existed = Files.exists(rexxDir);
        // The pipe lets the test type lines into the command's stdin while the command runs on its
        // own thread.
        PipedOutputStream keys = new PipedOutputStream();
        PipedInputStream stdin = new PipedInputStream(keys);
        ArrayCmdOut out = new ArrayCmdOut();
        Thread rexxtry = new Thread(() -> run("us.ixtaro.scripting.Rexxtry", stdin, out));
        try {
            rexxtry.start();
            keys.write("say 6*7\n".getBytes());
            keys.flush();
            // Waits at most 600 × 100 ms = 60 s for the answer, so that exit is not sent before
            // the child JVM has replied.
            for (int i = 0; i < 600 && !String.join("\n", out.getOutput()).contains("42"); i++) {
                Thread.sleep(100);
            }
            keys.write("exit\n".getBytes());
            keys.flush();
            // This waits at most 10 s for the command to end after exit, and the next line fails
            // the test if it is still running.
            rexxtry.join(10000);
            assertFalse(rexxtry.isAlive());
            // RexxtryProcess runs rexxtry.rex with the argument prompt
            assertEquals("rexx> 42", out.getOutput().get(0));
            assertTrue(Files.exists(rexxDir.resolve("pkg/b.rex")));
        } finally {
            removeIfNew(rexxDir, existed);
        }
    }
}
