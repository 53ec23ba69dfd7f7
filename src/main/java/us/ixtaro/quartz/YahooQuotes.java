/*
 * Fetches one quote per ticker symbol from a remote JSON query endpoint, prints one line per
 * symbol, and colours such lines in a styled text document. main takes symbols from its arguments
 * or from a portfolio saved in user Preferences, builds one query URL per symbol, and retries
 * while the response says the quotes table is undefined. It then reads name, date, price, percent
 * change and volume into a space-separated line. style() colours those lines field by field, and
 * skips styling whenever the static erred flag was set by the last main run.
 */
package us.ixtaro.quartz;

import java.awt.Color;
import java.net.InetAddress;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.cmdline.widgets.impl.StyledInterface;
import org.json.JSONException;
import org.json.JSONObject;

import us.ixtaro.net.RestClient;

/**
 * <pre>YahooQuotes
 * 
 * $> [-p [symbols] | -s | -c | symbols]
 *
 * Display stock information from Yahoo! Finance.</pre>
 *
 */
public class YahooQuotes implements StyledInterface {

	/**
	 * Suffix added after the query expression; it asks for JSON output without diagnostics.
	 */
	private static final String dataFormat = 
		"&format=json" + 
		"&diagnostics=false" +
		"&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys" +
		"&callback=";	

	/**
	 * Base endpoint; main uses the system property yql.url instead when it is set.
	 */
	private static final String yqlURL =
		"https://query.yahooapis.com/v1/public/yql?q=";

	/**
	 * Styles are created once at class load, set up in the static block below, and shared by all
	 * instances.
	 */
	private static final StyleContext sc = new StyleContext();
	private static final Style headerLabel = sc.addStyle("headerLabel", null);
	private static final Style indexLabel = sc.addStyle("indexLabel", null);
	private static final Style grayLabel = sc.addStyle("grayLabel", null);
	private static final Style amountLabel = sc.addStyle("amountLabel", null);
	private static final Style upLabel = sc.addStyle("upLabel", null);
	private static final Style downLabel = sc.addStyle("downLabel", null);

	static {
		headerLabel.addAttribute(StyleConstants.Foreground, Color.blue);
		headerLabel.addAttribute(StyleConstants.Background, Color.yellow);
		StyleConstants.setBold(headerLabel, true);
		StyleConstants.setFontSize(headerLabel, 14);

		indexLabel.addAttribute(StyleConstants.Foreground, Color.blue);
		grayLabel.addAttribute(StyleConstants.Foreground, Color.gray);
		amountLabel.addAttribute(StyleConstants.Foreground, Color.blue);
		upLabel.addAttribute(StyleConstants.Foreground, Color.green);
		upLabel.addAttribute(StyleConstants.Background, Color.yellow);
		StyleConstants.setBold(upLabel, true);
		downLabel.addAttribute(StyleConstants.Foreground, Color.red);
		downLabel.addAttribute(StyleConstants.Background, Color.yellow);
		StyleConstants.setBold(downLabel, true);
	}

	/**
	 * Preference node for this class, opened on each main run after the network check; it holds
	 * the "portfolio" key.
	 */
	private static Preferences prefs = null;

	/**
	 * Set by main when a quote's fields cannot be read; style then returns at once without
	 * applying attributes.
	 */
	private static boolean erred = false;

	/**
	 * <pre>main
	 * 
	 * @param String[] args
	 * 
	 * The main() method for this utility.</pre>
	 * 
	 */
	public static void main(String[] args) {
	
		// Cleared so that a failure in an earlier run does not stop styling for this one.
		erred = false;

		StringBuilder result = new StringBuilder();
		String[] symbols = new String[] {
			"%5EGSPC",
			"%5EIXIC",
			"%5EVIX"
		};

		// Returns before opening preferences when the local host resolves to loopback; the message
		// is printed later on the Swing event thread.
		if (!isNetwork()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					System.out.println("YahooQuotes: query.yahooapis.com is unreachable");
				}
			});
			return;
		}
	
		// "-p list" uses and saves the list; "-p" alone reads the saved portfolio, with a
		// two-symbol default; "-s" uses the saved portfolio or returns if none is saved; "-c"
		// clears all preferences and returns; any other first argument is read as a comma list.
		// For example, {"-p", "A,B"} gives symbols {"A", "B"} and stores "A,B".
		prefs = Preferences.userRoot().node(YahooQuotes.class.getName());	
		try {
			if (args.length > 0) {
				if (args[0].equals("-p")) {
					if (args.length > 1) {
						symbols = args[1].split(",");
						prefs.put("portfolio", args[1]);
						// Flushing writes the portfolio to the backing store right away.
						prefs.flush();
					} else {
						symbols = prefs.get("portfolio", "%5EGSPC,%5EIXIC").split(",");
					}
				} else if (args[0].equals("-s")) {
					String stocks = prefs.get("portfolio", "N/A");
					if (stocks.equals("N/A")) {
						return;
					} else {
						symbols = stocks.split(",");
					}
				} else {
					if (args[0].equals("-c")) {
						try {
							prefs.clear();
							prefs.flush();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return;
					}
					symbols = args[0].split(",");
				}
			}
		} catch (Exception ex) {
			// A failure here is printed, and the quote loop still runs with whatever symbols were
			// already set.
			ex.printStackTrace();
		}
	
		// '\r' separates lines in the buffer; the final loop splits on it.
		result.append("YahooQuotes: Stock quotes...\r");

		for (String symbol : symbols) {

			StringBuilder sb = new StringBuilder(System.getProperty("yql.url", yqlURL));
			sb.append("select%20*%20from%20yahoo.finance.quotes%20where%20symbol%20in%20(%22");
			// The symbol goes into the URL unescaped, so it must already be URL-encoded.
			sb.append(symbol);
			sb.append("%22)");
			sb.append(dataFormat);
			System.out.println(sb.toString());

			JSONObject json = RestClient.jsonConnect(sb.toString(), false);
			if (json != null) {
				try {
					// Retries up to five times, 20 ms apart, while the error description says the
					// table is undefined. A response with no "error" object throws JSONException,
					// which is caught silently and ends the loop; this is the normal path for a
					// good response.
					for (int rc = 0; rc < 5; rc++) {
						JSONObject err = json.getJSONObject("error");
						String desc = err.getString("description");
						System.out.println("desc " + desc);
						if (desc.equals("No definition found for Table yahoo.finance.quotes")) {
							json = RestClient.jsonConnect(sb.toString(), false);
							Thread.sleep(20L);
						} else {
							break;
						}
					}
				} catch (JSONException joex) { 
				
				} catch (InterruptedException tex) {

				}
			}

			// Stays null if "results" or "quote" is missing, so the error line reads "quote=null".
			JSONObject quote = null;
			System.out.println("json -> " + json);
			if (json != null) {
				try {
					json = json.getJSONObject("query");
					System.out.println("query -> " + json);
				} catch (JSONException jex) {
					// A response without "query" becomes "symbol N/A", and the loop moves on to
					// the next symbol.
					result.append(symbol + " N/A\r");
					continue;
				}
				System.out.println("json 2 -> " + json);
				try {
					// All five fields must be present as strings; any missing one raises
					// JSONException and sets erred.
					json = json.getJSONObject("results");

					quote = json.getJSONObject("quote");
					String name = quote.getString("Name");
					String date = quote.getString("LastTradeDate");
					String price = quote.getString("LastTradePriceOnly");
					String change = quote.getString("PercentChange");
					String volume = quote.getString("Volume");
					// Field order (name, date, $price, change, volume), each followed by one
					// space, is the layout style() walks.
					StringBuilder quoteLine = new StringBuilder(name).
						append(" ").
						append(date).
						append(" ").
						append("$").append(price).
						append(" ").
						append(change).
						append(" ").
						append(volume).
						append(" ");
					result.append(quoteLine).append('\r');
		
				} catch (JSONException jex) {
					erred = true;
					jex.printStackTrace(System.err);
					System.out.println(json);
					result.append("quote=" + quote + '\r');
				}
			}
		}
		for (String line : result.toString().split("\r")) {
			System.out.println(line);
		}
	}

	private static boolean isNetwork() {
		try {
			return !"127.0.0.1".equals(InetAddress.getLocalHost().
					getHostAddress().toString());
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public String getStyleName() {
		return null;
	}

	@Override
	public boolean style(String text, DefaultStyledDocument doc, int start) {
		if (erred) return true;
		if (text.startsWith("N/A")) {
			doc.setCharacterAttributes(start, 3, downLabel, false);
			return true;
		}
		if (text.startsWith("YahooQuotes:")) {
			doc.setCharacterAttributes(start, text.length(), headerLabel, false);
			return true;
		}
		// The label is 7 characters and the date begins at 8, past the space. For "S&P 500 x $2
		// +1% 9 ", amt = 10 makes 8..9 gray, percent = 13 makes "$2 " blue, '+' at 13 makes 13..16
		// green, and 17 onward is gray.
		if (text.startsWith("S&P 500")) {
			int amt, percent;
			doc.setCharacterAttributes(start, 7, indexLabel, false);
			amt = text.indexOf(" ", 8) + 1;
			doc.setCharacterAttributes(start + 8, amt - 8, grayLabel, false);
			percent = text.indexOf(" ", amt) + 1;
			doc.setCharacterAttributes(start + amt, percent - amt, amountLabel, false);
			amt = text.indexOf(" ", percent) + 1;
			if (text.charAt(percent) == '+') {
				doc.setCharacterAttributes(start + percent, amt - percent, upLabel, false);
			} else {
				doc.setCharacterAttributes(start + percent, amt - percent, downLabel, false);
			}
			doc.setCharacterAttributes(start + amt, text.length() - amt, grayLabel, false);
		} else if (text.startsWith("NASDAQ Composite")) {
			int amt, percent;
			doc.setCharacterAttributes(start, 16, indexLabel, false);
			amt = text.indexOf(" ", 17) + 1;
			doc.setCharacterAttributes(start + 17, amt - 17, grayLabel, false);
			percent = text.indexOf(" ", amt) + 1;
			doc.setCharacterAttributes(start + amt, percent - amt, amountLabel, false);
			amt = text.indexOf(" ", percent) + 1;
			if (text.charAt(percent) == '+') {
				doc.setCharacterAttributes(start + percent, amt - percent, upLabel, false);
			} else {
				doc.setCharacterAttributes(start + percent, amt - percent, downLabel, false);
			}
			doc.setCharacterAttributes(start + amt, text.length() - amt, grayLabel, false);
		} else {
			try {
				// The name ends at the last space before the date's first '/'
				int idx = text.indexOf('/');
				int dateStart = text.lastIndexOf(' ', idx) + 1;
				int amt, percent;
				doc.setCharacterAttributes(start, dateStart, indexLabel, false);
				amt = text.indexOf(" ", dateStart) + 1;
				doc.setCharacterAttributes(start + dateStart, amt - dateStart, grayLabel, false);
				percent = text.indexOf(" ", amt) + 1;
				doc.setCharacterAttributes(start + amt, percent - amt, amountLabel, false);
				amt = text.indexOf(" ", percent) + 1;
				if (text.charAt(percent) == '+') {
					doc.setCharacterAttributes(start + percent, amt - percent, upLabel, false);
				} else {
					doc.setCharacterAttributes(start + percent, amt - percent, downLabel, false);
				}
				doc.setCharacterAttributes(start + amt, text.length() - amt, grayLabel, false);
			} catch (Exception ex) { ex.printStackTrace(); }
		}
		return true;
	}
}
