// Part of the replacement for the platform's server: HTTP wiring, request and answer forms, files, start.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Path seed;
	final String clientId, clientSecret;
	volatile long tokenSeconds;
	private State state;

	public StubServer(int port, Path seed, String clientId, String clientSecret, long accessTokenSeconds) throws IOException {
		this.seed = seed;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		tokenSeconds = accessTokenSeconds;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		reset();
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized void reset() throws IOException {
		state = State.load(seed, baseUrl());
	}

	public void setAccessTokenSeconds(long s) {
		tokenSeconds = s;
	}

	/** The SMS gateway's side: the last code sent to the mobile by SMS, or null. */
	public synchronized String smsCode(String mobile) {
		return state.smsCodes.get(mobile);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(Integer.getInteger("stub.port", 8088), Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")),
				System.getProperty("stub.clientId", "YOUR_CLIENT_KEY"), System.getProperty("stub.clientSecret", "YOUR_CLIENT_SECRET"),
				Long.getLong("stub.tokenSeconds", 7200));
		System.out.println(s.baseUrl());
	}

	private void handle(HttpExchange x) throws IOException {
		Res r;
		try {
			Req q = new Req(x);
			synchronized (this) {
				r = route(q);
			}
		} catch (Res e) {
			r = e;
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = Res.fail(500, String.valueOf(e));
		}
		x.getResponseHeaders().set("Content-Type", r.type);
		x.sendResponseHeaders(r.status, r.body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(r.body);
		}
	}

	private Res route(Req q) throws IOException {
		Matcher m = q.match("GET", "/files/([\\w.-]+)");
		if (m != null) {
			byte[] b = state.uploads.get(m.group(1));
			Path f = seed.toAbsolutePath().getParent().resolve("files").resolve(m.group(1));
			if (b == null && !Files.isRegularFile(f))
				throw Res.fail(404, "文件不存在");
			String n = m.group(1);
			return new Res(200, n.endsWith(".png") ? "image/png" : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg",
					b != null ? b : Files.readAllBytes(f), null);
		}
		Res r = Catalogue.route(state, q);
		if (r == null)
			r = Accounts.route(this, state, q);
		if (r == null)
			throw Res.fail(404, "Not Found");
		return r;
	}

	/** One request: method, path, headers, query and form parameters, raw body. */
	static final class Req {
		final String method, path;
		final Headers headers;
		final byte[] body;
		final Map<String, String> params = new HashMap<>();

		Req(HttpExchange x) throws IOException {
			method = x.getRequestMethod();
			path = x.getRequestURI().getPath();
			headers = x.getRequestHeaders();
			body = x.getRequestBody().readAllBytes();
			form(x.getRequestURI().getRawQuery());
			if (header("Content-Type").startsWith("application/x-www-form-urlencoded"))
				form(new String(body, UTF_8));
		}

		private void form(String s) {
			if (s != null && !s.isEmpty())
				for (String kv : s.split("&")) {
					int i = kv.indexOf('=');
					params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
		}

		Matcher match(String m, String regex) {
			Matcher r = Pattern.compile(regex).matcher(path);
			return method.equals(m) && r.matches() ? r : null;
		}

		String header(String n) {
			String v = headers.getFirst(n);
			return v == null ? "" : v.trim();
		}

		String param(String n) {
			String v = params.get(n);
			return v == null ? "" : v.trim();
		}

		int intParam(String n, int def) {
			String v = param(n);
			try {
				return v.isEmpty() ? def : Integer.parseInt(v);
			} catch (NumberFormatException e) {
				throw Res.fail(400, n + " 格式错误");
			}
		}
	}

	/** An answer; thrown to end a request early with an error. */
	static final class Res extends RuntimeException {
		final int status;
		final String type;
		final byte[] body;

		Res(int status, String type, byte[] body, String message) {
			super(message, null, false, false);
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Res json(int status, Object body) {
			return json(status, body, null);
		}

		private static Res json(int status, Object body, String message) {
			return new Res(status, "application/json;charset=UTF-8", State.GSON.toJson(body).getBytes(UTF_8), message);
		}

		static Res ok(Object data) {
			return json(200, State.map("code", 200, "message", "成功", "data", data));
		}

		static Res code(int code, String message) {
			return json(200, State.map("code", code, "message", message));
		}

		static Res fail(int status, String message) {
			return json(status, State.map("code", status, "message", message), message);
		}

		static Res html(String title, String body) {
			return new Res(200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
					+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(UTF_8), title);
		}
	}
}
