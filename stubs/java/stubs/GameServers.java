/*
 * start binds port 80 once, and later calls return at once. Every answer goes through answer,
 * which prints and records path plus query before writing UTF-8 JSON. Order ids are the current
 * millis, a dash and a counter.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game's servers on 127.0.0.1:80 (the hosts file in stubs/ points their names
 * here): the pay server's /service/create, the channel config /config/...-android.json and the
 * stat server's /active. Each request is printed and kept in REQUESTS.
 */
public class GameServers {
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server = null;
	private static final AtomicLong orders = new AtomicLong();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/service/create", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, "{\"code\":0,\"order_id\":\"" + System.currentTimeMillis() + "-" + orders.incrementAndGet() + "\"}");
			}
		});
		server.createContext("/config/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().endsWith("-android.json")) {
					answer(exchange, 200, "{\"extra\":{\"bbs_url\":\"http://bbs.gamesdk.example/forum-loltd\"},"
							+ "\"channel_config\":{\"qq_group_key\":\"c2a9e4f0loltd\"}}");
				} else {
					answer(exchange, 404, "{}");
				}
			}
		});
		server.createContext("/active", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, "{\"code\":0}");
			}
		});
		server.start();
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		URI uri = exchange.getRequestURI();
		String request = uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
		System.out.println("server: " + request + " -> " + status + " " + body);
		REQUESTS.add(request);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
