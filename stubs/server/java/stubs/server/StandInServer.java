// Stand-in for the app's backend and the two OAuth providers: a plain HTTP server on 127.0.0.1 (see shared API.md).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private final Api api;
	private final OAuth oauth;
	private final String configuredBase;

	private StandInServer(int port) throws Exception {
		String dir = System.getProperty("stubs.data", "stubs/server/data");
		store = new Store(new File(dir));
		api = new Api(store);
		oauth = new OAuth(store);
		String base = System.getProperty("stubs.baseUrl");
		configuredBase = base == null || base.trim().isEmpty() ? null : base.trim().replaceAll("/+$", "");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server with fresh state from the data file (system property stubs.data); port 0 = any free port. */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start: " + e, e);
		}
	}

	/** e.g. http://127.0.0.1:8080 */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Makes a release available: upGrade offers it to any app whose version name is older. */
	public void setRelease(int versionCode, String versionName) {
		synchronized (store) {
			store.releaseCode = versionCode;
			store.releaseName = versionName;
		}
	}

	/** The statuses the OAuth providers stored, oldest first, each "provider|text|picture bytes". */
	public List<String> oauthStatuses() {
		synchronized (store) {
			return new ArrayList<>(oauth.statuses);
		}
	}

	/** A push right stored for a device by addDeviceToken, or null; the API never reads them back. */
	public String deviceRight(String deviceId, String key) {
		synchronized (store) {
			Store.Device device = store.devices.get(deviceId);
			return device == null ? null : device.rights.get(key);
		}
	}

	/** The push token stored for a device by addDeviceToken, or null. */
	public String deviceToken(String deviceId) {
		synchronized (store) {
			Store.Device device = store.devices.get(deviceId);
			return device == null ? null : device.token;
		}
	}

	/** The platform parameter stored with the latest wala; the API never shows it. */
	public String latestWalaPlatform() {
		synchronized (store) {
			return store.comments.get(store.comments.size() - 1).platform;
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + s.baseUrl());
		new CountDownLatch(1).await();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex, configuredBase);
			String path = r.path;
			if (path.startsWith("/images/")) {
				serveFile(ex, new File(new File(store.dataDir, "images"), path.substring(8)), path.substring(8));
			} else if (path.startsWith("/upload/")) {
				byte[] data = null;
				String name = path.substring(8);
				if (name.matches("[0-9]{1,9}\\.jpg")) {
					synchronized (store) {
						data = store.uploads.get(Integer.valueOf(name.substring(0, name.length() - 4)));
					}
				}
				if (data == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/jpeg", data);
				}
			} else if (path.startsWith("/download/")) {
				String name = path.substring(10);
				String apk;
				synchronized (store) {
					apk = store.releaseApk;
				}
				if (apk != null && name.endsWith(".apk") && name.equals(new File(apk).getName())) {
					serveFile(ex, new File(store.dataDir, apk), name);
				} else {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			} else if (OAuth.route(path) != null) {
				String[] route = OAuth.route(path);
				OAuth.Answer a;
				synchronized (store) {
					a = oauth.handle(r, route[0], route[1]);
				}
				send(ex, a.status, a.type, a.text.getBytes(StandardCharsets.UTF_8));
			} else if (api.routes.containsKey(path)) {
				Api.Route route = api.routes.get(path);
				String xml;
				synchronized (store) {
					try {
						xml = route.handler.run(r);
					} catch (ApiError e) {
						xml = Xml.error(e.code, e.getMessage(), route.wrappers);
					} catch (RuntimeException e) {
						e.printStackTrace();
						xml = Xml.error(5000, "服务器内部错误", route.wrappers);
					}
				}
				send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			throw e;
		} finally {
			ex.close();
		}
	}

	private static void serveFile(HttpExchange ex, File file, String name) throws IOException {
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
