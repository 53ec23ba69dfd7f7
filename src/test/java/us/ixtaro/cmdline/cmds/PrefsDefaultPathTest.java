package us.ixtaro.cmdline.cmds;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

/** Job 38: prefs export without a path writes ~/Documents/userprefs.xml. */
class PrefsDefaultPathTest {

    @Test
    void exportToDefaultPath(@TempDir Path home) throws Exception {
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        System.setProperty("alias.prefs", "us.ixtaro.cmdline.cmds.PrefsCmd");
        try {
            Files.createDirectories(home.resolve("Documents"));
            ArrayCmdOut out = new ArrayCmdOut();
            new CommandShell().command("prefs export", true, out, out);
            Path xml = home.resolve("Documents/userprefs.xml");
            assertTrue(Files.size(xml) > 0, out.getOutput().toString());
            assertTrue(out.getOutput().toString().contains("export to " + xml + " complete"));
            // the USER folder is ${user.home}/.hp, made on request
            Path user = Application.getApplication(true).getFolder(DataTypes.USER);
            assertTrue(user.equals(home.resolve(".hp")) && Files.isDirectory(user));
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }
}
