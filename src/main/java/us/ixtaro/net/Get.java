/*
 * Streams a URL's content into a file, replacing any existing one.
 */
package us.ixtaro.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Download a URL to a file.
 */
public class Get {

    public static void getURL(URL url, String file) throws IOException {
        // The stream closes even if copying fails.
        try (InputStream in = url.openStream()) {
            Files.copy(in, Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
