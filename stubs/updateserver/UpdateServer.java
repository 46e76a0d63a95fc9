package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the clinic's update server, which can't be had here: a small HTTP server on this
 * machine, at the host and port of the app's url_app. It answers the version request with the
 * version name, notes and APK file it was started with, serves that APK at the downloadURL it
 * gives, and hands out a session cookie to a client that sends none of the sessions it issued, so
 * a restarted server gives a known client a new one.
 */
public class UpdateServer {

	public static final String VERSION_PATH = "app/getApkVersionInfo";
	public static final String DOWNLOAD_PATH = "app/download/updated.apk";

	private final HttpServer server;
	private final String versionName;
	private final String notes;
	private final File apk;
	private final List<String> receivedCookies = new CopyOnWriteArrayList<String>();
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public UpdateServer(String appUrl, String versionName, String notes, File apk) throws IOException {
		this.versionName = versionName;
		this.notes = notes;
		this.apk = apk;
		URI uri = URI.create(appUrl);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath() + VERSION_PATH, this::versionInfo);
		server.createContext(uri.getPath() + DOWNLOAD_PATH, this::download);
		server.start();
	}

	/** The Cookie headers of the requests so far, "" for a request that sent none. */
	public List<String> receivedCookies() {
		return receivedCookies;
	}

	public void stop() {
		server.stop(0);
	}

	private void versionInfo(HttpExchange exchange) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		receivedCookies.add(cookie == null ? "" : cookie);
		if (cookie == null || sessions.stream().noneMatch(session -> cookie.contains("JSESSIONID=" + session))) {
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		}
		try {
			JSONObject content = new JSONObject()
					.put("version", new JSONObject().put("versionName", versionName))
					.put("versionInfo", new JSONObject().put("update_content", notes))
					.put("downloadURL", DOWNLOAD_PATH);
			String body = new JSONObject().put("stat", 0).put("content", content.toString()).toString();
			send(exchange, body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void download(HttpExchange exchange) throws IOException {
		send(exchange, Files.readAllBytes(apk.toPath()));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
