/*
 * Serves one set of YQL responses from a local web server and runs yql, loc and LocalSearch
 * against it. The tests check query encoding, the format switch, the stored URL and zip
 * preferences, and how zero, one or many search results are printed. A Rexx statement runs through
 * its REPL wrapper.
 */
package us.ixtaro.repl;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.ixtaro.StandInFixture;

/** loc, YQL queries on the web stand-in, Rexx on the regina stand-in. */
class StandInReplJobsTest extends StandInFixture {

    /**
     * One local-search result; the last argument fills Categories with either an array of objects
     * or a single object, so both shapes get printed.
     */
    static final String RESULT = "{'Title':'%s','Phone':'555-01%s','Address':'%s Main St','City':'%s',"
            + "'Categories':{'Category':%s}}";

    /**
     * Serves the responses and sets yql.url to the served endpoint. It removes any stored url and
     * format, so the property and the XML output of a plain query apply, and returns the base URL.
     */
    String yql(Path dir) throws Exception {
        // pizza has two results, tacos a null result set, and pasta one result as an object rather
        // than an array.
        String base = web(dir,
                "yql/AAPL.json", "{'query':{'results':{'quote':{'Name':'Apple Inc.'}}}}",
                "yql/weather.forecast.xml", "<query><title>Weather</title></query>",
                "yql/pizza.json", "{'query':{'results':{'Result':["
                        + String.format(RESULT, "Pizza Palace", "00", "1", "Springfield",
                                "[{'content':'Pizza'},{'content':'Italian'}]") + ","
                        + String.format(RESULT, "Slice Bar", "01", "2", "Shelbyville", "{'content':'Bar'}")
                        + "]}}}",
                "yql/tacos.json", "{'query':{'results':null}}",
                "yql/pasta.json", "{'query':{'results':{'Result':"
                        + String.format(RESULT, "Pasta Place", "02", "3", "Springfield", "{'content':'Pasta'}") + "}}}");
        property("yql.url", base + "yql?q=");
        Preferences yql = keep("org.cmdline.cmds.YQL");
        yql.remove("url");
        yql.remove("format");
        return base;
    }

    @Test
    void yqlQueriesAsXmlOrJson(@TempDir Path dir) throws Exception {
        yql(dir);
        String xml = run("us.ixtaro.repl.YQLReplImpl select * from weather.forecast where woeid=1");
        assertTrue(xml.endsWith("\n<query><title>Weather</title></query>"), xml);
        // The query is carried in the URL with spaces as + and = as %3D.
        assertTrue(xml.contains("yql?q=select+*+from+weather.forecast+where+woeid%3D1&env="), xml);
        // The format set here carries over to the next command, whose URL asks for format=json.
        run("yql -format json");
        String json = run("yql select * from yahoo.finance.quotes where symbol=\"AAPL\"");
        assertTrue(json.endsWith("\n{\"query\":{\"results\":{\"quote\":{\"Name\":\"Apple Inc.\"}}}}"), json);
        assertTrue(json.contains("&format=json&env="), json);
        run("yql -url http://localhost:9/yql?q=");
        // -url is stored in the YQL preferences node.
        assertEquals("http://localhost:9/yql?q=", Preferences.userRoot().node("org.cmdline.cmds.YQL").get("url", null));
    }

    @Test
    void locStoresTheZipLocalSearchUses(@TempDir Path dir) throws Exception {
        yql(dir);
        Preferences loc = keep("org.cmdline.cmds.Location");
        // With no zip stored, loc shows N/A and LocalSearch asks for one.
        loc.remove("zip");
        String none = run("loc");
        assertTrue(none.contains("Zip code: N/A\n") && none.contains("Time zone: " + TimeZone.getDefault().getID()), none);
        assertTrue(run("us.ixtaro.cmdline.cmds.LocalSearch pizza").contains("entered with loc -s -z #####"));
        run("loc -s -z 12345");
        assertEquals("12345", loc.get("zip", null));
        assertTrue(run("loc").startsWith("Zip code: 12345\n"));
        // -c keeps only results in that city, and the categories array is joined with a comma.
        assertEquals("Pizza Palace\t\t\t555-0100\n1 Main St, Springfield\nPizza, Italian\n*----------*\n\nDone.",
                run("us.ixtaro.cmdline.cmds.LocalSearch -c Springfield pizza"));
        String all = run("us.ixtaro.cmdline.cmds.LocalSearch pizza");
        assertTrue(all.contains("Pizza, Italian") && all.contains("2 Main St, Shelbyville\nBar\n"), all);
        // A null result set is reported as no matches.
        assertEquals("LocalSearch: no matches on search", run("us.ixtaro.cmdline.cmds.LocalSearch tacos"));
        // a single match comes as an object
        assertTrue(run("us.ixtaro.cmdline.cmds.LocalSearch pasta").startsWith("Pasta Place\t\t\t555-0102\n"));
    }

    @Test
    void rexxReplWithRegina() throws Exception {
        assertEquals("42", run("us.ixtaro.repl.RexxReplImpl say 6*7"));
    }
}
