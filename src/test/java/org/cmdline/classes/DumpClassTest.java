package org.cmdline.classes;

import static org.cmdline.ShellRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DumpClassTest {
    /**
     * Never read; it is here so the dump has a static int field to show.
     */
    static int marker;

    @Test
    void dumpclassShowsClassOrRefusesText(@TempDir Path dir) throws Exception {
        Path cls = dir.resolve("DumpClassTest.class");
        // This test's own class file is dumped, so the names expected below are the ones compiled
        // here.
        try (InputStream in = DumpClassTest.class.getResourceAsStream("DumpClassTest.class")) {
            Files.copy(in, cls);
        }
        String dump = run("dumpclass " + cls);
        assertTrue(dump.contains("class org/cmdline/classes/DumpClassTest"), dump);
        assertTrue(dump.contains("static I marker"), dump);
        assertTrue(dump.contains("dumpclassShowsClassOrRefusesText(Ljava/nio/file/Path;)V"), dump);

        // the message, and the shell goes on
        Path txt = Files.writeString(dir.resolve("a.txt"), "not a class\n");
        // The message comes on out, the stream run returns.
        assertEquals("Unable to read class file.\nafter", run("dumpclass " + txt + " ; echo after"));
    }
}
