package com.valrara.thin.server;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for the app's servers (the backend behind every "/api/v1/" URL, and the scale vendor's
 * "operation.d"), on a loopback port. The app reaches it through the system property
 * "thin.server" = {@link #baseUrl()}. Routes are the path after "/api/v1/" with ".json" dropped,
 * whatever the host and prefix; parameters come from the query, a form body or a multipart body.
 * Replies are {"result":{"code":0,"message":"ok"},"data":...}; a refused request gets a non-zero code.
 * Start: java -cp target/test-classes:gson.jar com.valrara.thin.server.ThinServer [port] (from the project root).
 */
public final class ThinServer {

	/** Answers a request's "data", a {@link Raw} body or a {@link Page}. */
	interface Api {
		Object handle(Req q) throws Exception;
	}

	/** A refused request: its code and message go into the reply's result. */
	static final class Refused extends RuntimeException {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A reply that is sent as it is, without the envelope. */
	record Raw(Object body) {}

	/** A non-JSON reply. */
	record Page(String type, byte[] body) {}

	record Upload(String name, byte[] bytes) {}

	/** One request: its parameters, uploads and the server's data. */
	static final class Req {
		final Store db;
		final String base;
		final Map<String, String> p;
		final Map<String, Upload> files;

		Req(Store db, String base, Map<String, String> p, Map<String, Upload> files) {
			this.db = db;
			this.base = base;
			this.p = p;
			this.files = files;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return !s(k).isEmpty();
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		long l(String k) {
			return (long) d(k);
		}

		int i(String k, int def) {
			return has(k) ? (int) d(k) : def;
		}

		/** The account of the token, or a refusal. */
		Row user() {
			Row u = userOrNull();
			if (u == null) throw new Refused(4001, has("token") ? "登录已失效，请重新登录" : "请先登录");
			return u;
		}

		Row userOrNull() {
			return db.user(has("token") ? s("token") : s("thinToken"));
		}

		/** The 1-based page "page" of "size" (or "rows") items, 10 by default. */
		<T> List<T> page(List<T> all) {
			int size = Math.max(1, i("size", i("rows", 10))), from = (Math.max(1, i("page", 1)) - 1) * size;
			return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
		}

		Row rows(List<Row> all) {
			return Row.of("rows", page(all));
		}

		/** A JSON text parameter as a record (empty when absent). */
		Row json(String k) {
			return has(k) ? parse(k, Row.class) : new Row();
		}

		List<Row> jsonList(String k) {
			List<Row> out = new ArrayList<>();
			if (has(k)) for (Object o : parse(k, List.class)) out.add(Store.row(o));
			return out;
		}

		private <T> T parse(String k, Class<T> type) {
			try {
				return Store.GSON.fromJson(s(k), type);
			} catch (JsonParseException e) {
				throw new Refused(4000, "参数格式错误: " + k);
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
	private static volatile ThinServer last;

	private final HttpServer http;
	private final Map<String, Api> routes = new HashMap<>();
	final Store db;

	private ThinServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		db = new Store(Files.readString(Path.of(System.getProperty("thin.seed", "stubs/server/seed.json")), UTF_8).replace("{base}", baseUrl()));
		http.createContext("/", this::serve);
		AccountApi.routes(routes);
		BodyApi.routes(routes);
		SocialApi.routes(routes);
		RewardApi.routes(routes);
		CareApi.routes(routes);
	}

	public static ThinServer start(int port) {
		try {
			ThinServer s = new ThinServer(port);
			s.http.start();
			return last = s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last verification code sent to the phone, as the user reads it in the SMS. */
	public static String lastCode(String phone) {
		return last == null ? null : last.db.codes.get(phone);
	}

	public static void main(String[] args) {
		ThinServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl());
	}

	private void serve(HttpExchange x) throws IOException {
		Object out;
		int status = 200;
		String path = x.getRequestURI().getPath();
		try {
			Map<String, String> p = new HashMap<>();
			Map<String, Upload> files = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
			else form(new String(body, UTF_8), p);
			if (path.startsWith("/files/") && db.files.containsKey(path.substring(7))) {
				out = new Page(URLConnection.guessContentTypeFromName(path), db.files.get(path.substring(7)));
			} else if (path.startsWith("/static/") && path.matches(".*\\.(png|jpg)$")) {
				out = new Page("image/png", picture(path));
			} else {
				int i = path.indexOf("/api/v1/");
				String route = (i < 0 ? path.substring(path.lastIndexOf('/') + 1) : path.substring(i + 8)).replaceAll("\\.json$|/$", "");
				Api api = routes.get(route);
				if (api == null) throw new Refused(4040, "接口不存在: " + route);
				Object data;
				synchronized (db) {
					data = api.handle(new Req(db, baseUrl(), p, files));
				}
				out = data instanceof Raw || data instanceof Page ? data : envelope(0, "ok", data);
			}
		} catch (Refused r) {
			out = envelope(r.code, r.getMessage(), null);
			// Refused credentials (no or unknown token, wrong password or code) fail at the HTTP level.
			if (r.code == 4001 || r.code == 4002) status = 401;
		} catch (Exception e) {
			e.printStackTrace();
			out = envelope(5000, String.valueOf(e), null);
		}
		Page page = out instanceof Page ? (Page) out
				: new Page("application/json; charset=utf-8", Store.GSON.toJson(out instanceof Raw ? ((Raw) out).body() : out).getBytes(UTF_8));
		x.getResponseHeaders().set("Content-Type", page.type() == null ? "application/octet-stream" : page.type());
		x.sendResponseHeaders(status, page.body().length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(page.body());
		}
	}

	/** The seed's pictures: a plain image coloured after its name. */
	private static byte[] picture(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, name.hashCode() & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static Row envelope(int code, String message, Object data) {
		return Row.of("result", Row.of("code", code, "message", message), "data", data);
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> files) {
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.replace("\"", "")))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) continue;
			String value = part.substring(h + 4).replaceAll("\r\n$", "");
			Matcher f = FILE.matcher(part.substring(0, h));
			if (f.find()) files.put(n.group(1), new Upload(f.group(1), value.getBytes(ISO_8859_1)));
			else p.put(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
		}
	}
}
