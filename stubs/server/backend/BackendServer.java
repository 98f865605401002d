// Replacement of the app's backend, which can't be had here: a small HTTP server (JDK com.sun.net.httpserver)
// answering /weishi/action/<group>/<name> and /app/action/<group>/<name> with {"code","msg","data"}; its state
// lives in memory (Api), loaded at start from seed.json beside this file, and uploads are served under /weishi/.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	private static final Pattern ACTION = Pattern.compile("/(weishi|app)/action/(.+)");
	private final HttpServer http;
	private final Path seed;
	private volatile Api api;
	private volatile boolean failing;

	private BackendServer(HttpServer http, Path seed) {
		this.http = http;
		this.seed = seed;
		reset();
	}

	/** Loads the seed (stubs/server/backend/seed.json) and serves on 127.0.0.1:port (0 = any free port). */
	public static BackendServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			BackendServer server = new BackendServer(http, Path.of("stubs/server/backend/seed.json"));
			http.createContext("/", server::handle);
			http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Back to the seed: state, sessions, codes and uploads as at start. */
	public void reset() {
		try {
			Api fresh = new Api(new JSONObject(Files.readString(seed)));
			Path img = seed.resolveSibling("img");
			if (Files.isDirectory(img)) {
				try (Stream<Path> list = Files.list(img)) {
					for (Path f : list.toList()) {
						fresh.files.put("/upload/" + f.getFileName(), Files.readAllBytes(f));
					}
				}
			}
			api = fresh;
			failing = false;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (org.json.JSONException e) {
			throw new IllegalStateException("bad seed " + seed, e);
		}
	}

	/** While on, every action answers HTTP 500, as a failing network or server would (for tests). */
	public void fail(boolean on) {
		failing = on;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code made for that phone (the SMS gateway's message, for tests). */
	public String lastCode(String tel) {
		Api a = api;
		synchronized (a) {
			return a.sent.get(tel);
		}
	}

	public static void main(String[] args) {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("backend: http://127.0.0.1:" + server.port() + "/weishi/action/ (Ctrl-C stops it)");
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] body = x.getRequestBody().readAllBytes();
			Api a = api;
			byte[] image;
			synchronized (a) {
				image = a.files.get(path.replaceFirst("^/(weishi|app)(/action)?", ""));
			}
			Matcher m = ACTION.matcher(path);
			if (image != null) {
				send(x, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
				return;
			}
			if (!m.matches()) {
				send(x, 404, "text/plain", "not found".getBytes(UTF_8));
				return;
			}
			if (failing) {
				send(x, 500, "text/plain", "failed".getBytes(UTF_8));
				return;
			}
			Map<String, String> params = new HashMap<>();
			Map<String, byte[]> uploads = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), params);
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
			if (b.find()) {
				multipart(new String(body, ISO_8859_1), b.group(1), params, uploads);
			} else {
				form(new String(body, UTF_8), params);
			}
			List<String> cookies = x.getRequestHeaders().get("Cookie");
			Matcher s = Pattern.compile("JSESSIONID=(\\w+)").matcher(cookies == null ? "" : String.join(";", cookies));
			JSONObject reply;
			String newSession;
			synchronized (a) {
				reply = a.call(m.group(2), params, uploads, s.find() ? s.group(1) : null);
				newSession = a.cookie;
			}
			if (newSession != null) {
				x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + newSession + "; Path=/");
			}
			send(x, 200, "application/json;charset=UTF-8", reply.toString().getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 200, "application/json;charset=UTF-8", "{\"code\":\"1\",\"msg\":\"服务器内部错误\"}".getBytes(UTF_8));
		}
	}

	private static void form(String s, Map<String, String> params) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
	}

	/** Parts start with "--" + boundary; a part with a filename is a file, the others are text fields. */
	private static void multipart(String body, String boundary, Map<String, String> params, Map<String, byte[]> uploads) {
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
			if (!name.find()) {
				continue;
			}
			String v = part.substring(i + 4);
			byte[] data = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
			if (part.substring(0, i).contains("filename=")) {
				uploads.put(name.group(1), data);
			} else {
				params.put(name.group(1), new String(data, UTF_8));
			}
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] bytes) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}
}
