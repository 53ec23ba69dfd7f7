/*
 * Runs market and feed commands against local data from StandInFixture: web serves the given path
 * and body pairs under a base URL it returns, property sets the configuration the commands read,
 * and keep returns a preferences node. Each test writes its data, points the command at it, and
 * matches the printed report, often with regular expressions. Kaggle and quantmod data reach their
 * programs through env, which passes a data folder in an environment variable.
 */
package us.ixtaro.quartz;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.util.prefs.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import us.ixtaro.StandInFixture;

/**
 * Commands on the stand-ins of stubs/: kaggle, quantmod, the web services. KaggleAPI and
 * YahooQuotes run only where this host's name is not 127.0.0.1 (the tests' hosts file, see stubs/build.sh).
 */
class StandInQuartzJobsTest extends StandInFixture {

    @Test
    void kaggleListsEnteredCompetitionsNotEnded(@TempDir Path dir) throws Exception {
        // Deadlines sit nine days after and before today, so each row stays open or ended whenever
        // the test runs.
        String soon = LocalDate.now().plusDays(9).toString(), past = LocalDate.now().minusDays(9).toString();
        // One competition is entered and open, one entered but ended, and one open but not
        // entered, so only mine should be listed; the quoted reward holds a comma inside a CSV
        // field.
        Files.writeString(dir.resolve("competitions.csv"), "ref,deadline,category,reward,teamCount,userHasEntered\n"
                + "mine," + soon + " 23:59:00,Getting Started,Knowledge,120,True\n"
                + "ended," + past + " 23:59:00,Featured,\"$1,000\",9,True\n"
                + "others," + soon + " 23:59:00,Featured,Kudos,7,False\n");
        String kaggle = Paths.get("stubs/kaggle/kaggle").toAbsolutePath().toString();
        // The alias runs the kaggle script through env so that it finds competitions.csv in dir
        // through KAGGLE_CONFIG_DIR.
        property("alias.kaggle", "exec /usr/bin/env KAGGLE_CONFIG_DIR=" + dir + " " + kaggle);
        property("alias.kaggle.cmd", kaggle);
        String line = "*------------------------------------------------------------------------*\n";
        // The star line frames the report; the last one has no newline, as run's returned text
        // never ends with one here.
        assertEquals(line + "Kaggle Competitions\n" + line + "mine " + soon + "\n" + line.trim(),
                run("us.ixtaro.quartz.KaggleAPI -c"));
    }

    @Test
    void optionChainsThroughRscriptAndQuantmod(@TempDir Path dir) throws Exception {
        // The quote and option files sit in dir, which QUANTMOD_DATA passes to the R script.
        Files.writeString(dir.resolve("quotes.csv"), "Symbol,Trade Time,Last\nAAPL,2024-01-05 16:00:00,150.25\n");
        Files.writeString(dir.resolve("AAPL.options.csv"), "Contract,Strike,Last,Chg,Bid,Ask,Vol,OI\n"
                + "AAPL240119C00145000,145,6.1,0.2,6,6.2,10,100\nAAPL240119P00155000,155,5.2,-0.1,5.1,5.3,5,50\n");
        property("rscript.cmd", "/usr/bin/env R_LIBS=" + R_LIBS + " QUANTMOD_DATA=" + dir + " /usr/bin/Rscript");
        String out = run("us.ixtaro.quartz.OptionChainsR AAPL");
        assertTrue(out.startsWith("Last: 150.25\n"), out);
        // Each contract row shows symbol, strike and last price, separated by runs of spaces.
        assertTrue(out.matches("(?s).*\nAAPL240119C00145000 +145 +6\\.1 .*\nAAPL240119P00155000 +155 +5\\.2 .*"), out);
        // Calls and puts come out as plain rows, without R's list labels.
        assertFalse(out.contains("$calls") || out.contains("$puts"), out);
    }

    /**
     * Builds one option contract in the chain's JSON form; only symbol, strike and expiration
     * vary, and impliedVolatility 0.3 is the 0.30 column in the report.
     */
    static JSONObject contract(String symbol, double strike, long expiration) {
        return new JSONObject().put("contractSymbol", symbol).put("strike", strike).put("lastPrice", 1.5)
                .put("bid", 1.25).put("ask", 1.75).put("expiration", expiration).put("openInterest", 10)
                .put("volume", 5).put("impliedVolatility", 0.3);
    }

    @Test
    void optionChainsWithBlackScholesAndHistoricalVolatility(@TempDir Path dir) throws Exception {
        JSONObject quote = new JSONObject().put("shortName", "Apple Inc.").put("regularMarketPrice", 100.0)
                .put("regularMarketDayRange", "99 - 101").put("fiftyTwoWeekRange", "80 - 120");
        // Each of these quote keys gets a number; the expected option prices are worked from
        // regularMarketPrice 100.0.
        for (String k : ("regularMarketPreviousClose regularMarketOpen regularMarketChange regularMarketChangePercent "
                + "postMarketChangePercent postMarketChange forwardPE trailingPE "
                + "twoHundredDayAverageChangePercent twoHundredDayAverageChange fiftyDayAverageChangePercent "
                + "fiftyDayAverageChange fiftyTwoWeekHigh fiftyTwoWeekLowChangePercent fiftyTwoWeekLow epsForward "
                + "epsTrailingTwelveMonths regularMarketDayHigh regularMarketDayLow ask bid twoHundredDayAverage "
                + "bookValue priceToBook fiftyTwoWeekHighChange").split(" ")) {
            quote.put(k, 1.5);
        }
        // Times, sizes and volumes get a long value.
        for (String k : ("regularMarketTime earningsTimestampEnd askSize bidSize marketCap averageDailyVolume3Month "
                + "regularMarketVolume sharesOutstanding").split(" ")) {
            quote.put(k, 1700000000L);
        }
        // The expected prices below match T = 20/365 of a year; the extra 43200 s is half a day.
        long expiration = Instant.now().getEpochSecond() + 20 * 86400 + 43200; // 20 days to go
        JSONObject option = new JSONObject()
                .put("calls", new JSONArray().put(contract("AAPL240119C00050000", 50, expiration)))
                .put("puts", new JSONArray().put(contract("AAPL240119P00150000", 150, expiration)));
        // One expiration, one quote and one option set with a call and a put, both far from the
        // price of 100, so their deltas are about ±1.
        JSONObject chain = new JSONObject().put("optionChain", new JSONObject().put("result", new JSONArray().put(
                new JSONObject().put("expirationDates", new JSONArray().put(expiration)).put("quote", quote)
                        .put("strikes", new JSONArray()).put("options", new JSONArray().put(option)))));
        // closes 100, 101, 100, ...: daily log returns of +-ln(1.01), no drift
        JSONObject days = new JSONObject();
        // d % 2 makes odd days 101 and even days 100, so each log return has size ln(1.01), about
        // 0.00995; for this series the report shows 0.16.
        for (int d = 1; d <= 30; d++) {
            days.put(String.format("2024-01-%02d", d), new JSONObject().put("5. adjusted close", 100 + d % 2));
        }
        // In the H15 row the last column is ND, and r_TBill 0.0525 is the column before it, 5.25,
        // as a fraction.
        String base = web(dir, "frb/H15.csv", "Series Description,2024-01-03,2024-01-04,2024-01-05\n"
                        + "RIFLGFCM01_N.B,5.30,5.25,ND\n",
                "options/AAPL", chain.toString(), "options/MSFT", chain.toString(),
                "av/AAPL.json", new JSONObject().put("Time Series (Daily)", days).toString());
        property("frb.tbill.url", base + "frb/H15.csv");
        property("yahoo.options.url", base + "options/");
        property("alphavantage.url", base + "av");
        String out = run("us.ixtaro.quartz.OptionChainsYQL AAPL");
        assertTrue(out.contains("\nr_TBill=0.0525\n") && out.contains("\nQUOTE: Apple Inc.\n"), out);
        String hv = " ".repeat(72) + "0.16  ";
        // price and delta at the implied (0.3), then at the historical volatility (0.16)
        assertTrue(out.contains("\nCALLS\n"), out);
        // Deep in the money the call is worth about S − K·e^(−rT) = 100 − 50·e^(−0.0525·20/365) ≈
        // 50.14, with delta 1.00. The row repeated at the historical volatility gives the same
        // figures, since volatility barely moves a price this far from the strike.
        assertTrue(out.matches("(?s).*\n50\\.0   AAPL240119C00050000 1\\.5    1\\.25   1\\.75  \\w{3} \\d{1,2}, \\d{4} +10    5     "
                + "0\\.30  50\\.14   1\\.00  0\\.00  0\\.00  -0\\.01\n" + hv + "50\\.14   1\\.00  0\\.00  0\\.00  -0\\.01\n.*"), out);
        // The put at 150 is worth about 150·e^(−0.0525·20/365) − 100 ≈ 49.57, with delta −1.00.
        assertTrue(out.matches("(?s).*\n150\\.0  AAPL240119P00150000 [^\n]* 0\\.30  49\\.57   -1\\.00[^\n]*\n"
                + hv + "49\\.57   -1\\.00.*"), out);
        // no time series from AlphaVantage: RestClient says why, the historical volatility is 0
        property("alphavantage.url", base + "none");
        out = run("us.ixtaro.quartz.OptionChainsYQL MSFT");
        // Without a daily series the historical volatility column shows 0.00, and RestClient's
        // FileNotFoundException text appears in the report rather than a NullPointerException.
        assertTrue(out.contains("\nRestClient: java.io.FileNotFoundException: " + base + "none?")
                && out.contains("\n" + " ".repeat(72) + "0.00  ") && !out.contains("NullPointerException"), out);
    }

    @Test
    void rssListsFeedsOneFeedAndAHeadline(@TempDir Path dir) throws Exception {
        // Each feed has a channel title and two item titles; A&apos;s must come out as A's.
        String rss = "<rss version='2.0'><channel><title>%s</title><link>http://x/</link><description>d</description>"
                + "<item><title>%s</title></item><item><title>%s</title></item></channel></rss>";
        String base = web(dir, "feeds/a.xml", String.format(rss, "Alpha", "A one", "A&apos;s two"),
                "feeds/b.xml", String.format(rss, "Beta", "B one", "B two"));
        // rss.feeds lists feed URLs separated by commas; with no argument RSS prints each feed's
        // title and URL and then its headlines.
        property("rss.feeds", base + "feeds/a.xml," + base + "feeds/b.xml");
        String all = run("us.ixtaro.quartz.RSS");
        assertTrue(all.contains("\nTitle: Alpha " + base + "feeds/a.xml\n") && all.contains("\nA one\nA's two\n")
                && all.contains("\nTitle: Beta " + base + "feeds/b.xml\n") && all.contains("\nB one\nB two\n"), all);
        // A URL argument limits the output to that feed.
        String one = run("us.ixtaro.quartz.RSS " + base + "feeds/b.xml");
        assertTrue(one.contains("\nB one\n") && !one.contains("A one"), one);
        // -s shows one headline at random, on every run
        for (int i = 0; i < 10; i++) {
            // The pick is random, so ten runs check that either feed's pick keeps the starred
            // title and headline form.
            String some = run("us.ixtaro.quartz.RSS -s");
            assertTrue(some.matches("(?s).*\n\\* Title: (Alpha|Beta) " + base + "feeds/[ab]\\.xml\n\\* [AB].*"), some);
        }
    }

    @Test
    void yahooQuotesPortfolio(@TempDir Path dir) throws Exception {
        // One YQL quote result per symbol, written as single-quoted JSON.
        String quote = "{'query':{'results':{'quote':{'Name':'%s','LastTradeDate':'1/5/2024',"
                + "'LastTradePriceOnly':'%s','PercentChange':'%s','Volume':'%s'}}}}";
        property("yql.url", web(dir, "yql/AAPL.json", String.format(quote, "Apple Inc.", "181.18", "-0.40%", "623"),
                "yql/MSFT.json", String.format(quote, "Microsoft", "367.75", "+1.20%", "200")) + "yql?q=");
        Preferences prefs = keep(YahooQuotes.class.getName());
        String apple = "\nApple Inc. 1/5/2024 $181.18 -0.40% 623 ", microsoft = "\nMicrosoft 1/5/2024 $367.75 +1.20% 200 ";
        // -p fetches the listed symbols and saves them as the portfolio preference.
        String p = run("us.ixtaro.quartz.YahooQuotes -p AAPL,MSFT");
        assertTrue(p.endsWith("\nYahooQuotes: Stock quotes..." + apple + microsoft), p);
        assertEquals("AAPL,MSFT", prefs.get("portfolio", null));
        // -s shows the saved portfolio again.
        assertTrue(run("us.ixtaro.quartz.YahooQuotes -s").endsWith(apple + microsoft));
        String m = run("us.ixtaro.quartz.YahooQuotes MSFT");
        assertTrue(m.endsWith("Stock quotes..." + microsoft) && !m.contains("Apple"), m);
        // -c clears the portfolio and prints nothing; afterwards -s has nothing to show.
        assertEquals("", run("us.ixtaro.quartz.YahooQuotes -c"));
        assertNull(prefs.get("portfolio", null));
        assertEquals("", run("us.ixtaro.quartz.YahooQuotes -s"));
    }
}
