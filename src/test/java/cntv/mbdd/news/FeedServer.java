/*
 * Local HTTP server that the JVM's plain-HTTP proxy settings point at, so every request the app
 * makes under test lands in handle(). start() launches it once, and reset() empties the two shared
 * collections between tests. handle() logs each request into requests, then answers from bodies or
 * from the stubs/feeds folder. Tests call start() and reset() in their setup and fill bodies
 * before the step that makes the app fetch.
 */
package cntv.mbdd.news;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The content servers can't be had: this local HTTP server stands behind the JVM's
 * http.proxyHost/http.proxyPort, so every address the app names (hosts and fixed IPs alike) is
 * answered here. It serves stubs/feeds/&lt;host&gt;&lt;path&gt;, or a body a test puts for a full URL.
 */
public final class FeedServer {
	/** Bodies by full URL (with its query); they win over the feeds folder. */
	public static final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
	/** Every request seen: method, URL and, for a POST, " " and its form body. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	/** Starts once and sets the proxy properties, unless the user passed a proxy of their own. */
	public static synchronized void start() throws IOException {
		// A second call returns here, so the port set first stays in use. If a proxy host was set
		// beforehand, the server never starts and neither bodies nor stubs answer.
		if (server != null || System.getProperty("http.proxyHost") != null) {
			return;
		}
		// Port 0 lets the system pick a free port, which is read back below for http.proxyPort.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", FeedServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public static void reset() {
		bodies.clear();
		requests.clear();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String url = uri.toString();
		// The body is read before logging so that a POST's form appears in requests. An empty body
		// adds nothing to the logged line.
		String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + url + (posted.isEmpty() ? "" : " " + posted));
		byte[] body = null;
		// Requests made through a proxy carry the absolute URL, so the key is the full URL with
		// its query, and getHost below is filled.
		if (bodies.containsKey(url)) {
			body = bodies.get(url).getBytes(StandardCharsets.UTF_8);
		} else {
			// Only the path is used here and the query is dropped, so one stub file serves every
			// query on that path.
			File file = new File("stubs/feeds/" + uri.getHost() + uri.getPath());
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		// A length of -1 means no body: an empty stored body gives 200 with nothing, and a missing
		// one gives 404.
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
