/*
 * Fetches a URL with HTTP GET and reads the body as UTF-8 text. jsonConnect parses that text into
 * a JSONObject, and xmlConnect returns it unchanged. I/O and JSON errors are printed to System.err
 * and become a null result, so callers must check for null.
 */
package us.ixtaro.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP GET of a web service's answer, as JSON or as XML text.
 * Each returns null after an error.
 */
public class RestClient {

    public static JSONObject jsonConnect(String url) {
        return jsonConnect(url, false);
    }

    public static JSONObject jsonConnect(String url, boolean verbose) {
        String body = get(url, verbose);
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException jex) {
            System.err.println("RestClient: " + jex.getMessage());
            return null;
        }
    }

    public static String xmlConnect(String url, boolean verbose) {
        return get(url, verbose);
    }

    private static String get(String url, boolean verbose) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            if (verbose) {
                // getResponseCode sends the request, so in verbose mode the status is known and
                // printed before the body is read.
                System.out.println("GET " + url + " -> " + conn.getResponseCode());
            }
            // For an error status getInputStream throws an IOException, so error response bodies
            // are never returned.
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException ioex) {
            System.err.println("RestClient: " + ioex);
            return null;
        } finally {
            // Runs after success and failure alike, releasing the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
