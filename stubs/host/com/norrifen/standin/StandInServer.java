// Part of the backend stand-in (the app's server cannot be had): the HTTP server on 127.0.0.1 and its routes.
package com.norrifen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend on 127.0.0.1, all state in memory. Paths under /frontend/ (the
 * app's basePath) are registered without that prefix ("user/login"); other paths without the
 * leading slash ("api/Order/BindProductService"). GETs under /tang/ (the H5 base) get the H5 page.
 * Point the app at it with -Dnorrifen.server=base().
 */
public class StandInServer {

	/** One path's answer, computed from the request's parameters and the stored state. */
	public interface Handler {
		String handle(Map<String, String> params, State state) throws Exception;
	}

	/** Thrown by a handler to answer {"success":false,"error":code}. */
	public static class Fail extends RuntimeException {
		public final int code;

		public Fail(int code) {
			super("error " + code);
			this.code = code;
		}
	}

	private static StandInServer shared;

	private final HttpServer http;
	private final State state = new State();
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		UserPaths.register(this);
		MainPaths.register(this);
		RecordsPaths.register(this);
		DevicePaths.register(this);
		ProfilePaths.register(this);
		TestPaths.register(this);
		MedicinePaths.register(this);
		ReminderPaths.register(this);
	}

	/** Starts a server on the port (0 = a free one). */
	public static StandInServer start(int port) {
		try {
			StandInServer s = new StandInServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * One server per class loader on a free port, with norrifen.server pointed at it. Call it
	 * before the app's Constants class loads, since the app reads the setting once.
	 */
	public static synchronized StandInServer shared() {
		if (shared == null) {
			shared = start(0);
			System.setProperty("norrifen.server", shared.base());
		}
		return shared;
	}

	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** Serves every path under the prefix with the handler itself (e.g. pictures). */
	public void context(String prefix, com.sun.net.httpserver.HttpHandler handler) {
		http.createContext(prefix, handler);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public State state() {
		return state;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json;charset=utf-8";
		String reply;
		int status = 200;
		try {
			if (path.startsWith("/tang/")) {
				type = "text/html;charset=utf-8";
				reply = H5Page.HTML;
			} else {
				String key = path.startsWith("/frontend/") ? path.substring(10) : path.substring(1);
				Handler h = routes.get(key);
				Map<String, String> params = params(ex);
				synchronized (state) {
					state.calls.add(key);
					if (h == null) {
						status = 404;
						System.err.println("stand-in: no path " + key);
						reply = Json.obj("success", false, "error", 404, "msg", "no path " + key);
					} else {
						try {
							reply = h.handle(params, state);
						} catch (Fail f) {
							reply = Json.obj("success", false, "error", f.code);
						}
					}
				}
			}
		} catch (Exception e) {
			status = 500;
			reply = Json.obj("success", false, "error", 500, "msg", String.valueOf(e));
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The URL query and, for a POST, the url-encoded form body; both sessionid spellings kept. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && (ct == null || ct.contains("urlencoded"))) {
			decode(read(ex.getRequestBody()), p);
		}
		if (p.containsKey("sessionId") && !p.containsKey("sessionid")) {
			p.put("sessionid", p.get("sessionId"));
		}
		return p;
	}

	private static void decode(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Starts the server alone on the port in args[0] (default 8123) and serves until killed. */
	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
		System.out.println(s.base());
		Thread.currentThread().join();
	}
}
