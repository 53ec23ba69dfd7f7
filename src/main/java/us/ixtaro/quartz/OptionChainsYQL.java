/*
 * For each comma-separated ticker given on the command line, this program fetches an option chain
 * from a Yahoo finance options endpoint, prints assorted quote fields, then prints fixed-width
 * tables of calls and puts. Each contract row gets Black-Scholes price and Greeks twice: once with
 * the contract's implied volatility and once with a historical volatility. Before any symbol is
 * handled, main downloads a Federal Reserve H15 CSV into a temp file and stores its latest value
 * in the static r_TBill, which every BlackScholes construction reads. getHistoricalVolatility
 * caches one time series per symbol in a static map. As a StyledInterface, the class gives styled
 * text a monospaced font.
 */
package us.ixtaro.quartz;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.cmds.Location;
import org.cmdline.widgets.impl.StyledInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.ixtaro.finance.BlackScholes;
import us.ixtaro.net.Get;
import us.ixtaro.net.RestClient;

/**
 * Only main, the volatility helper and the two StyledInterface methods carry behaviour; all state
 * is static and shared across symbols.
 */
public class OptionChainsYQL implements StyledInterface {
    /**
     * The ticker is appended directly to this base, and the system property yahoo.options.url can
     * replace it.
     */
    private static final String yqlURL = "https://query1.finance.yahoo.com/v7/finance/options/";
    private static final StyleContext sc_ = new StyleContext();
    /**
     * Applied by style() so the space-padded columns below line up when shown in a styled
     * document.
     */
    private static final Style spacingLabel_ = sc_.addStyle("spacingLabel", null);
    /**
     * Expiration instants are rendered as calendar dates in this zone, so a contract date does not
     * shift with the local zone.
     */
    private static final ZoneId NYSE = ZoneId.of("America/New_York");
    /**
     * Built from the zone id string supplied by Location.getTimeZone(); ZoneId.of throws at class
     * initialisation if that id is not valid.
     */
    private static final ZoneId LOCAL = ZoneId.of(Location.getTimeZone());
    /**
     * Renders the market time with an offset, for example 14:30-0400.
     */
    private static final DateTimeFormatter ZONED_TIME = DateTimeFormatter.ofPattern("HH:mmZ");

    /**
     * Default-locale currency formatter; format(Object) accepts only Number values, so a
     * non-numeric quote field throws IllegalArgumentException, which falls to the Throwable catch
     * in main.
     */
    private static final NumberFormat currencyFmt = NumberFormat.getCurrencyInstance();

    static {
    	// Runs after sc_ and spacingLabel_ are initialised, because static initialisers run in
    	// textual order.
    	spacingLabel_.addAttribute(StyleConstants.FontFamily, "Monospaced");
    }
    /**
     * CSV download of the last five observations of one H15 series, one series per row; the system
     * property frb.tbill.url can replace it.
     */
    private static final String url_TBill = 
        "https://www.federalreserve.gov/datadownload/Output.aspx?" +
        "rel=H15&" +
        "series=2f52f45262139291206281687a845851&" +
        "lastobs=5&" +
        "from=&" +
        "to=&filetype=csv&label=omit&layout=seriesrow" ;

    /**
     * Holds -1 until main parses the CSV; afterwards it is a fraction, so a CSV value of 5.25 is
     * stored as 0.0525.
     */
    private static double r_TBill = -1;
    
    /**
     * Arguments are an optional -d, which prints every expiration date, followed by one
     * comma-separated symbol list.
     */
    public static void main(String[] args) {
        boolean showDates = false;
        Instant now = Instant.now();
        String[] symbols = new String[0];
        // A lone -d counts as missing symbols, because it leaves nothing to split.
        if (args.length == 0 || (args[0].equals("-d") && args.length == 1)) {
        	System.out.println("missing symbol(s)");
        } else {
            StringBuilder out = new StringBuilder();

            int idx = 0;
            if (args[idx].equals("-d")) {
                showDates = true;
                idx++;
            }
            // Only this one argument is read; for "-d AAPL,MSFT" showDates is true and symbols is
            // [AAPL, MSFT], and any later arguments are ignored.
            symbols = args[idx].split(",");
            Path path = null;
 
            try {
                // The download is written to a temp file so it can be read back line by line.
                path = Files.createTempFile("TBills_", ".txt");
                Get.getURL(new URL(System.getProperty("frb.tbill.url", url_TBill)), path.toString());
                List<String[]> lines = Files.lines(path)
                    .map(l -> l.split(","))
                    .collect(Collectors.toList());
                // Only the last CSV line is used; each of its fields is echoed with a "> " prefix.
                String[] last = lines.get(lines.size()-1);
                for (String s : last) {
                    System.out.println("> " + s);
                }
                // An "ND" in the final field falls back to the field before it, so a line ending
                // "...,5.27,ND" yields 0.0527.
                if (last[last.length-1].equals("ND")) {
                	r_TBill = Double.valueOf(last[last.length-2])/100;
                } else {
                	r_TBill = Double.valueOf(last[last.length-1])/100;
                }
                System.out.println("r_TBill=" + r_TBill);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                return;
            }
            for (String symbol : symbols) {
                StringBuilder sb = new StringBuilder(System.getProperty("yahoo.options.url", yqlURL)).append(symbol);
                System.out.println(sb.toString());
                // A null result skips this symbol silently; nothing is added to out.
                JSONObject json = RestClient.jsonConnect(sb.toString(), false);
                if (json != null) {
	                try {
	                	// Re-requests up to five times, 20 ms apart, while the error description
	                	// is that exact table message; any other description stops the loop. A
	                	// response with no error object makes getJSONObject throw, which ends the
	                	// loop and keeps json unchanged.
	                	for (int retries = 0; retries < 5 && json != null; retries++) {
		                	JSONObject err = json.getJSONObject("error");
		                	String desc = err.getString("description");
		                	System.out.println("desc " + desc);
		                	if (desc.equals("No definition found for Table yahoo.finance.options")) {
		                		json = RestClient.jsonConnect(sb.toString(), false);
		                		Thread.sleep(20);
		                	} else {
		                		break;
		                	}
	                	}
	                } catch (JSONException | InterruptedException jex) {
	                	
	                }
                }
                // Checked again because a retry can return null.
                if (json != null) {
                    try {
                    	StringBuilder ostr = new StringBuilder();
                        // Expected shape: optionChain.result[0], holding expirationDates, quote
                        // and options.
                        json = json.getJSONObject("optionChain");
                        JSONArray result = json.getJSONArray("result");

                        JSONObject results = result.getJSONObject(0);
                        JSONArray expirationDates = results.getJSONArray("expirationDates");
                        if (showDates) {
                            for (int k = 0; k < expirationDates.length(); ++k) {
                                System.out.println(Instant.ofEpochSecond(expirationDates.getLong(k)));
                            }
                        }
                    	JSONObject quote = results.getJSONObject("quote");
                        System.out.println("QUOTE: "+quote.get("shortName"));
                        ostr.append("\n");
                        ostr.append("Market: Prev Close: ").append(currencyFmt.format(quote.get("regularMarketPreviousClose")));
                        ostr.append("  Open: ").append(currencyFmt.format(quote.get("regularMarketOpen")));
                        ostr.append("  Change: ").append(currencyFmt.format(quote.get("regularMarketChange")));
                        double spot = quote.getDouble("regularMarketPrice");
                        ostr.append("  Price: ").append(currencyFmt.format(quote.get("regularMarketPrice")));
                        // regularMarketTime is epoch seconds and is shown in the local zone.
                        Instant mktIns = Instant.ofEpochSecond(quote.getLong("regularMarketTime"));
                        ZonedDateTime localTime = ZonedDateTime.ofInstant(mktIns, LOCAL);
                        ostr.append("  Local time: ").append(ZONED_TIME.format(localTime));
                        ostr.append("  μΔ%: ").append(String.format("%.2f",quote.get("regularMarketChangePercent")));
                        System.out.println(ostr);
                        ostr.setLength(0);

                        // Post-market fields may be absent; quote.get throws JSONException for a
                        // missing key, and the partial line is discarded rather than printed.
                        try {
                            ostr.append("Post:");
                            ostr.append(" Δ%: ").append(String.format("%.2f", quote.get("postMarketChangePercent")));
                            ostr.append(" Δ: ").append(currencyFmt.format(quote.get("postMarketChange")));
                            System.out.println(ostr);
                            ostr.setLength(0);
                        } catch (JSONException nopost) {
                            ostr.setLength(0);
                        }
                        // PE fields get the same treatment, so a missing forwardPE or trailingPE
                        // suppresses the whole PE line.
                        try {
                        	ostr.append("PE: ");
                        	System.out.println("forward PE "+quote.get("forwardPE"));
                            ostr.append("\u2192PE: ").append(String.format("%.2f", quote.get("forwardPE")));
                            ostr.append("  \u2190PE: ").append(String.format("%.2f", quote.get("trailingPE")));
                            System.out.println(ostr);
                            ostr.setLength(0);
                        } catch (JSONException nopost) {
                            ostr.setLength(0);
                        }
                        // These fields are not guarded, so a missing key throws to the outer catch
                        // and the symbol is reported as N/A.
                        ostr.append("Averages:\n");
                        ostr.append("200μΔ%: ").append(String.format("%.2f", quote.get("twoHundredDayAverageChangePercent")));
                        ostr.append(" 200μΔ: ").append(currencyFmt.format(quote.get("twoHundredDayAverageChange")));
                        ostr.append(" 50μΔ%: ").append(String.format("%.2f",quote.get("fiftyDayAverageChangePercent")));
                        ostr.append(" 50μΔ: ").append(currencyFmt.format(quote.get("fiftyDayAverageChange")));
                        System.out.println(ostr);
                        ostr.setLength(0);
                        ostr.append("Ranges:\n");
                        ostr.append("52Δ: ").append(currencyFmt.format(quote.get("fiftyTwoWeekHigh")));
                        ostr.append(" 52↓Δ%: ").append(String.format("%.2f", quote.get("fiftyTwoWeekLowChangePercent")));
                        ostr.append("52↓: ").append(currencyFmt.format(quote.get("fiftyTwoWeekLow")));
                        ostr.append(" Day Range: ").append(quote.get("regularMarketDayRange"));
                        System.out.println(ostr);
                        ostr.setLength(0);

                        System.out.println("52 week range: "+quote.get("fiftyTwoWeekRange"));
                        System.out.println("Earnings: "+Instant.ofEpochSecond(quote.getLong("earningsTimestampEnd")));
                        System.out.println("EPS: "+quote.get("epsForward"));
                        System.out.println("↓EPS 3 Mo.: "+quote.get("epsTrailingTwelveMonths"));
                        
                        System.out.println("Day ↑:"+quote.get("regularMarketDayHigh"));
                        System.out.println("Day ↓: "+quote.get("regularMarketDayLow"));

                        System.out.println("Ask: "+quote.get("ask"));
                        System.out.println("Ask size: "+quote.get("askSize"));
                        System.out.println("Bid: "+quote.get("bid"));
                        System.out.println("Bid size: "+quote.get("bidSize"));
                        System.out.println("200μ: "+quote.get("twoHundredDayAverage"));
                    	System.out.println("Book value: "+quote.get("bookValue"));
                    	System.out.println("Price to Book: "+quote.get("priceToBook"));
                    	System.out.println("52↑Δ: "+quote.get("fiftyTwoWeekHighChange"));
                    	System.out.println("Market cap: "+quote.get("marketCap"));
                    	System.out.println("μ 3 Mo Vol: "+quote.get("averageDailyVolume3Month"));
                    	System.out.println("Volume: "+quote.get("regularMarketVolume"));
                    	System.out.println("Shares out: "+quote.get("sharesOutstanding"));
                        System.out.println("expiration dates: " + expirationDates.length());
                        results.getJSONArray("strikes");
                        JSONArray options = results.getJSONArray("options");
                        // Only the first entry of options is tabulated, so one expiration per
                        // symbol is shown.
                        JSONObject option = options.getJSONObject(0);
                        System.out.println(option.names());


                        JSONArray calls = option.getJSONArray("calls");
                        System.out.println("CALLS");
                        System.out.println("Strike  Contract Symbol    Last   Bid    Ask   Expiration   OI    Vol   IV/HV BS      Δ     Γ     V     Θ");

                        // Historical volatility is computed once per symbol, over the span to the
                        // first call's expiration, and reused for every call and put row. An empty
                        // calls array throws here and the symbol becomes N/A.
                        JSONObject o = calls.getJSONObject(0);
                        Instant expHist = Instant.ofEpochSecond(o.getLong("expiration"));
                        Duration dHist = Duration.between(now, expHist);
                        double histVol = getHistoricalVolatility(dHist, symbol);
                        // Each column is written by appending the value, then pad, then truncating
                        // to the next column start. For example, strike 150.0 gives "150.0" plus
                        // spaces cut back to 7 characters, so the contract symbol starts at index
                        // 7. A value wider than its column is cut off.
                        for (int ci = 0; ci < calls.length(); ++ci) {
                            JSONObject call = calls.getJSONObject(ci);
                            double strike = call.getDouble("strike");
                            ostr.append(call.getDouble("strike"));
                            ostr.append(pad);
                            ostr.setLength(7);
                            ostr.append(call.getString("contractSymbol"));
                            ostr.append(pad);
                            ostr.setLength(27);
                            ostr.append(call.getDouble("lastPrice"));
                            ostr.append(pad);
                            ostr.setLength(34);
                            ostr.append(call.getDouble("bid"));
                            ostr.append(pad);
                            ostr.setLength(41);
                            ostr.append(call.getDouble("ask"));
                            ostr.append(pad);
                            ostr.setLength(47);
                            Instant expiration = Instant.ofEpochSecond(call.getLong("expiration"));
                            Duration d = Duration.between(now, expiration);
                            // Time to expiry in years from whole days, since toDays truncates: 45
                            // days 10 hours gives 45/365 ≈ 0.1233. A contract expiring within a
                            // day gives t = 0.
                            double t = d.toDays()/365.;
                            // The expiration column is padded with two spaces only, which is
                            // enough because a medium date fits in the 13 characters up to index
                            // 60.
                            ostr.append(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(ZonedDateTime.ofInstant(expiration, NYSE)));
                            ostr.append("  ");
                            ostr.setLength(60);
                            ostr.append(call.getLong("openInterest"));
                            ostr.append(pad);
                            ostr.setLength(66);
                            ostr.append(call.getLong("volume"));
                            ostr.append(pad);
                            ostr.setLength(72);
                            double iv = call.getDouble("impliedVolatility");
                            ostr.append(String.format("%.2f",call.getDouble("impliedVolatility")));
                            ostr.append(pad);
                            ostr.setLength(78);
                            // Argument order is spot, strike, rate, volatility, time in years; a
                            // fresh instance is made for each volatility.
                            BlackScholes bs = new BlackScholes(spot, strike, r_TBill, iv, t);
                            ostr.append(String.format("%.2f",bs.BSCall()));
                            ostr.append(pad);
                            ostr.setLength(86);
                            ostr.append(String.format("%.2f",bs.BSCallDelta()));
                            ostr.append(pad);
                            ostr.setLength(92);
                            ostr.append(String.format("%.2f",bs.BSGamma()));
                            ostr.append(pad);
                            ostr.setLength(98);
                            ostr.append(String.format("%.2f",bs.BSVega()));
                            ostr.append(pad);
                            ostr.setLength(104);
                            ostr.append(String.format("%.2f",bs.BSCallTheta()));

                            System.out.println(ostr);
                            ostr.setLength(0);
                            // The second row starts with 72 spaces so the historical figures sit
                            // under the IV/HV column and its neighbours.
                            ostr.append(new String(new char[72]).replace("\0", " "));
                            ostr.append(String.format("%.2f",histVol));
                            ostr.append(pad);
                            ostr.setLength(78);
                            bs = new BlackScholes(spot, strike, r_TBill, histVol, t);
                            ostr.append(String.format("%.2f",bs.BSCall()));
                            ostr.append(pad);
                            ostr.setLength(86);
                            ostr.append(String.format("%.2f",bs.BSCallDelta()));
                            ostr.append(pad);
                            ostr.setLength(92);
                            ostr.append(String.format("%.2f",bs.BSGamma()));
                            ostr.append(pad);
                            ostr.setLength(98);
                            ostr.append(String.format("%.2f",bs.BSVega()));
                            ostr.append(pad);
                            ostr.setLength(104);
                            ostr.append(String.format("%.2f",bs.BSCallTheta()));
                            System.out.println(ostr);
                            ostr.setLength(0);
                        }
                        // Same column layout and two-row scheme as calls, using the put price,
                        // delta and theta.
                        JSONArray puts = option.getJSONArray("puts");
                        System.out.println("PUTS");
                        System.out.println("Strike  Contract Symbol    Last   Bid    Ask   Expiration   OI    Vol   IV/HV BS      Δ     Γ     V     Θ");
                        for (int pi = 0; pi < puts.length(); ++pi) {
                        	JSONObject put = puts.getJSONObject(pi);
                            double strike = put.getDouble("strike");
                            ostr.append(put.getDouble("strike"));
                            ostr.append(pad);
                            ostr.setLength(7);
                            ostr.append(put.getString("contractSymbol"));
                            ostr.append(pad);
                            ostr.setLength(27);
                            ostr.append(put.getDouble("lastPrice"));
                            ostr.append(pad);
                            ostr.setLength(34);
                            ostr.append(put.getDouble("bid"));
                            ostr.append(pad);
                            ostr.setLength(41);
                            ostr.append(put.getDouble("ask"));
                            ostr.append(pad);
                            ostr.setLength(47);
                            Instant expiration = Instant.ofEpochSecond(put.getLong("expiration"));
                            Duration d = Duration.between(now, expiration);
                            double t = d.toDays()/365.;
                            ostr.append(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(ZonedDateTime.ofInstant(expiration, NYSE)));
                            ostr.append("  ");
                            ostr.setLength(60);
                            ostr.append(put.getLong("openInterest"));
                            ostr.append(pad);
                            ostr.setLength(66);
                            ostr.append(put.getLong("volume"));
                            ostr.append(pad);
                            ostr.setLength(72);
                            double iv = put.getDouble("impliedVolatility");
                            ostr.append(String.format("%.2f",put.getDouble("impliedVolatility")));
                            ostr.append(pad);
                            ostr.setLength(78);
                            BlackScholes bs = new BlackScholes(spot, strike, r_TBill, iv, t);
                            ostr.append(String.format("%.2f",bs.BSPut()));
                            ostr.append(pad);
                            ostr.setLength(86);
                            ostr.append(String.format("%.2f",bs.BSPutDelta()));
                            ostr.append(pad);
                            ostr.setLength(92);
                            ostr.append(String.format("%.2f",bs.BSGamma()));
                            ostr.append(pad);
                            ostr.setLength(98);
                            ostr.append(String.format("%.2f",bs.BSVega()));
                            ostr.append(pad);
                            ostr.setLength(104);
                            ostr.append(String.format("%.2f",bs.BSPutTheta()));

                            System.out.println(ostr);                       	
                            ostr.setLength(0);
                            ostr.append(new String(new char[72]).replace("\0", " "));
                            ostr.append(String.format("%.2f",histVol));
                            ostr.append(pad);
                            ostr.setLength(78);
                            bs = new BlackScholes(spot, strike, r_TBill, histVol, t);
                            ostr.append(String.format("%.2f",bs.BSPut()));
                            ostr.append(pad);
                            ostr.setLength(86);
                            ostr.append(String.format("%.2f",bs.BSPutDelta()));
                            ostr.append(pad);
                            ostr.setLength(92);
                            ostr.append(String.format("%.2f",bs.BSGamma()));
                            ostr.append(pad);
                            ostr.setLength(98);
                            ostr.append(String.format("%.2f",bs.BSVega()));
                            ostr.append(pad);
                            ostr.setLength(104);
                            ostr.append(String.format("%.2f",bs.BSPutTheta()));
                            System.out.println(ostr);
                            ostr.setLength(0);
                        }
                    } catch (JSONException jex) {
                    	jex.printStackTrace();
                        out.append(symbol).append(" N/A\n");
                    } catch (Throwable tossed) {
                    	tossed.printStackTrace();
                    }
                }
            }
            // Holds only the N/A lines collected above.
            System.out.print(out);
        }
    }
    
    /**
     * Thirty spaces is more than the widest column (20, from index 7 to 27), so each setLength
     * truncates real spaces instead of padding with null characters.
     */
    private static final String pad = "                              ";
    /**
     * Per-symbol cache of fetched time series, shared by all calls; the method is synchronized, so
     * concurrent callers cannot interleave get and put.
     */
    private static final HashMap<String, JSONObject> timeSeries = new HashMap<>();
    /**
     * Takes the last span+1 entries of the time series, with keys sorted as strings, and forms
     * span daily log returns of the adjusted close. Their standard deviation, about a drift that
     * is zero at the minimum span, is scaled by sqrt(252). Any failure, including a series shorter
     * than span+1 entries (negative index) or a null series, returns 0, and that 0 is then used as
     * the volatility in the Black-Scholes rows.
     */
    private static synchronized double getHistoricalVolatility(Duration d, String symbol) {
        JSONObject tseries = timeSeries.get(symbol);
        try {
        	if (tseries == null) {
        		tseries = AlphaVantage.adjCloseTSeries(symbol);
        		timeSeries.put(symbol, tseries);
        	}
            // Even number of days to expiry, at least 10: 45 days gives 44 returns, and 7 days
            // gives 10.
            int span = Math.max(10, ((int)d.toDays())/2 * 2);
            String[] names = JSONObject.getNames(tseries);
            java.util.Arrays.sort(names);
            double[] log_diffs = new double[span];
            double sum = 0;
            double drift = 0;
            // i runs from names.length-1-span to names.length-2, so j fills log_diffs exactly span
            // times, each pairing entry i with entry i+1.
            for (int i = names.length-1-span, j = 0; i < names.length-1; i++, j++) {
                JSONObject prev = tseries.getJSONObject(names[i]);
                JSONObject next = tseries.getJSONObject(names[i+1]);
                log_diffs[j] = Math.log(next.getDouble("5. adjusted close") / prev.getDouble("5. adjusted close"));
                sum += log_diffs[j];
            }
            // The mean return is removed only above the minimum span; at span 10 the returns are
            // measured from zero.
            if (span > 10) {
            	drift = sum / log_diffs.length;
            }
            double log_sum = 0;
            for (int k = 0; k < log_diffs.length; ++k) {
            	double x = log_diffs[k] - drift;
            	log_sum += x * x;
            }
            // annualized standard deviation of daily log returns
            return Math.sqrt(252.) * Math.sqrt(log_sum/log_diffs.length);
        } catch (JSONException whoops) {

        } catch (Exception ex) {
        	// The failing series is printed to help trace which response lacked the expected
        	// fields.
        	System.out.println("Exception on tseries " + tseries);
        	ex.printStackTrace();
        }
        return 0;
    }

	/**
	 * Returns no style name; styling here is done entirely by style().
	 */
	@Override
	public String getStyleName() {
		
		return null;
	}

	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		// Applies the monospaced font across the whole inserted range; false merges it with
		// existing attributes instead of replacing them.
		doc.setCharacterAttributes(start, text.length(), spacingLabel_, false);
		return true;
	}
}
