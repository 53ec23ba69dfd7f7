/*
 * Builds a YQL query URL from the joined arguments and prints it. It then fetches the URL through
 * RestClient as JSON or XML and prints the response. The endpoint and the format each come from a
 * stored preference first, then from the system properties yql.url and yql.format, then from the
 * built-in defaults.
 */
package us.ixtaro.repl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.prefs.Preferences;

import org.cmdline.cmds.YQL;

import us.ixtaro.net.RestClient;

public class YQLReplImpl  {
	private static final Preferences prefs = Preferences.userRoot().node(YQL.class.getName());
	private static final String baseURL = "http://query.yahooapis.com/v1/public/yql?q=";
	private static final String defaultFormat = "xml";
	private static final String communityTables = "&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
	public static void main(String[] args) {
		if (args.length==0) {
			return;
		}
		String url = System.getProperty("yql.url", baseURL);
		// A stored "url" preference overrides the system property, which in turn overrides
		// baseURL. The format lookup below follows the same order.
		url = prefs.get("url", url);
		String format = System.getProperty("yql.format", defaultFormat);
		format = prefs.get("format", format);
		StringBuilder stmtBldr = new StringBuilder();
		String stmt = null;
		for (String arg : args) {
			stmtBldr.append(arg).append(" ");
		}

		// we have our query; now make it clean
		try {
			// Example: the arguments select, *, from and t are joined as "select * from t " and
			// trimmed, then encoded as "select+*+from+t".
			stmt = URLEncoder.encode(stmtBldr.toString().trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// never happen
		}
		// The builder is emptied and reused to assemble the full URL.
		stmtBldr.setLength(0);
		stmtBldr.append(url).append(stmt);

		// make sure the format of the result is correct
		if (format.equals("json")) {
			stmtBldr.append("&format=json");
		}
		// The community tables environment is appended for both formats.
		stmtBldr.append(communityTables);
		System.out.println(stmtBldr.toString());

		if (format.equals("json")) {
			System.out.println(RestClient.jsonConnect(stmtBldr.toString(), false));
		} 
		else {
			System.out.println(RestClient.xmlConnect(stmtBldr.toString(), false));
		}				
	}
}
