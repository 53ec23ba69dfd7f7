package stubs.web;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web services the commands query (Yahoo YQL and options, the Federal
 * Reserve's T-bill CSV, AlphaVantage, RSS feeds): a small HTTP server on 127.0.0.1 serving
 * files from a folder. For GET /a/b?q it answers with the file a/b under the folder, or, where
 * a/b is a folder, with the file in it whose name without extension occurs in the decoded
 * query (the longest such name wins); 404 otherwise. The commands' URL settings (yql.url,
 * yahoo.options.url, frb.tbill.url, alphavantage.url, rss.feeds) point at it.
 *
 * java stubs.web.WebServer FOLDER [PORT]   (PORT 0 or none: a free port; prints the base URL)
 */
public class WebServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Starts serving the folder on 127.0.0.1 (port 0: a free port).
	 */
	public static HttpServer start(Path folder, int port) throws IOException {
		Path root = folder.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, root));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path root) throws IOException {
		Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (file.startsWith(root) && Files.isDirectory(file)) {
			String raw = exchange.getRequestURI().getRawQuery();
			file = choose(file, raw == null ? "" : URLDecoder.decode(raw, StandardCharsets.UTF_8));
		}
		if (file == null || !file.startsWith(root) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file);
		String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/*
	 * The file of the folder whose name without extension occurs in the query, longest name first.
	 */
	private static Path choose(Path folder, String query) throws IOException {
		Path found = null;
		int longest = -1;
		try (Stream<Path> files = Files.list(folder)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = file.getFileName().toString();
				int dot = name.lastIndexOf('.');
				String stem = dot > 0 ? name.substring(0, dot) : name;
				if (Files.isRegularFile(file) && query.contains(stem) && stem.length() > longest) {
					found = file;
					longest = stem.length();
				}
			}
		}
		return found;
	}
}
