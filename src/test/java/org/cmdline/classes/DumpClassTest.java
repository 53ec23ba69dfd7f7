package org.cmdline.classes;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DumpClassTest {
    static int marker;

    static List<String> run(String line) throws Exception {
        ArrayCmdOut out = new ArrayCmdOut();
        new CommandShell().command(line, true, out, new ArrayCmdOut());
        return out.getOutput();
    }

    @Test
    void dumpclassShowsClassOrRefusesText(@TempDir Path dir) throws Exception {
        Path cls = dir.resolve("DumpClassTest.class");
        try (InputStream in = DumpClassTest.class.getResourceAsStream("DumpClassTest.class")) {
            Files.copy(in, cls);
        }
        String dump = String.join("\n", run("dumpclass " + cls));
        assertTrue(dump.contains("class org/cmdline/classes/DumpClassTest"), dump);
        assertTrue(dump.contains("static I marker"), dump);
        assertTrue(dump.contains("dumpclassShowsClassOrRefusesText(Ljava/nio/file/Path;)V"), dump);

        // the message, and the shell goes on
        Path txt = Files.writeString(dir.resolve("a.txt"), "not a class\n");
        assertEquals(List.of("Unable to read class file.", "after"), run("dumpclass " + txt + " ; echo after"));
    }
}
