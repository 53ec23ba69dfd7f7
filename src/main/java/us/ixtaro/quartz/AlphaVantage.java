package us.ixtaro.quartz;

import org.json.JSONException;
import org.json.JSONObject;

import us.ixtaro.net.RestClient;

/**
 * Daily adjusted time series from AlphaVantage (TIME_SERIES_DAILY_ADJUSTED, outputsize full).
 * Base URL from system property alphavantage.url, key from alphavantage.apikey.
 */
public class AlphaVantage {
    private static final String baseURL = "https://www.alphavantage.co/query";

    /**
     * @return the "Time Series (Daily)" object for the symbol, keyed by date
     * @throws JSONException when the service gave no JSON (RestClient said why) or no such object
     */
    public static JSONObject adjCloseTSeries(String symbol) {
        // Both properties are read on every call; without a key set, "demo" is sent.
        String url = new StringBuilder(System.getProperty("alphavantage.url", baseURL))
                .append("?function=TIME_SERIES_DAILY_ADJUSTED&symbol=").append(symbol)
                .append("&outputsize=full&apikey=")
                .append(System.getProperty("alphavantage.apikey", "demo")).toString();
        JSONObject json = RestClient.jsonConnect(url, false);
        if (json == null) {
            throw new JSONException("AlphaVantage: no answer for " + symbol);
        }
        // Throws JSONException when the answer holds no such series, as when the service answers
        // with a message instead.
        return json.getJSONObject("Time Series (Daily)");
    }
}
