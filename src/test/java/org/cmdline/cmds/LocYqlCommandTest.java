package org.cmdline.cmds;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LocYqlCommandTest {
    static final Preferences LOC = Preferences.userRoot().node(Location.class.getName());
    static final Preferences YQL_NODE = Preferences.userRoot().node(YQL.class.getName());
    String zip, format, url;

    @BeforeAll
    static void aliases() throws Exception {
        // loc and yql are aliases from command.properties, loaded as CommandLine loads them
        Properties props = new Properties();
        try (InputStream in = LocYqlCommandTest.class.getResourceAsStream("/command.properties")) {
            props.load(in);
        }
        props.forEach((k, v) -> System.getProperties().putIfAbsent(k, v));
    }

    // the user's stored values are kept aside and put back
    @BeforeEach
    void keep() {
        zip = LOC.get("zip", null);
        format = YQL_NODE.get("format", null);
        url = YQL_NODE.get("url", null);
        LOC.remove("zip");
    }

    @AfterEach
    void restore() {
        put(LOC, "zip", zip);
        put(YQL_NODE, "format", format);
        put(YQL_NODE, "url", url);
    }

    static void put(Preferences node, String key, String value) {
        if (value == null) node.remove(key); else node.put(key, value);
    }

    static List<String> run(String line) throws Exception {
        ArrayCmdOut out = new ArrayCmdOut();
        new CommandShell().command(line, true, out, out);
        return out.getOutput();
    }

    @Test
    void locShowsAndStoresZip() throws Exception {
        List<String> loc = run("loc");
        assertTrue(loc.contains("Zip code: N/A"), loc.toString());
        assertTrue(loc.contains("Time zone: " + TimeZone.getDefault().getID()));
        assertTrue(run("us.ixtaro.cmdline.cmds.LocalSearch pizza").get(0)
                .endsWith("entered with loc -s -z #####"));
        run("loc -s -z 12345");
        assertEquals("12345", LOC.get("zip", null));
        assertEquals("Zip code: 12345", run("loc").get(0));
    }

    @Test
    void yqlStoresFormatAndUrl() throws Exception {
        run("yql -format json");
        run("yql -url http://localhost:9/yql?q=");
        assertEquals("json", YQL_NODE.get("format", null));
        assertEquals("http://localhost:9/yql?q=", YQL_NODE.get("url", null));
    }
}
