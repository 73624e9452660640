// Stand-in for the app's three servers (announcements, search, track addresses): one small HTTP
// server that computes each reply from the request and stubs/data/services.json, and serves the
// promoted apps' icons from stubs/data/icons. The app reaches it as the JVM's HTTP proxy, so the
// addresses in the app's code stay as they are.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

	static final Path DATA = Paths.get("stubs", "data");

	/** The server's data; a test may change it as the service's owner would. */
	public final JSONObject data;

	private final HttpServer server;

	public Services() throws IOException, JSONException {
		data = new JSONObject(Files.readString(DATA.resolve("services.json")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		try {
			if (path.startsWith("/icons/")) {
				reply = Files.readAllBytes(DATA.resolve(path.substring(1)));
			} else {
				JSONObject request =
						new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (path.equals("/fmd_l23.php")) {
					reply = announcement(request).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/query_v23.php")) {
					reply = search(decode(request.getString("fmd"))).getBytes(StandardCharsets.UTF_8);
				} else if (path.equals("/app_m23.php")) {
					reply = trackAddress(decode(request.getString("fmd"))).getBytes(StandardCharsets.UTF_8);
				} else {
					reply = null;
				}
			}
		} catch (IOException | JSONException e) {
			reply = null;
		}
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (reply != null) {
				out.write(reply);
			}
		}
	}

	/** The app sends Base64 without padding, ending in a newline. */
	private static String decode(String fmd) {
		return new String(Base64.getMimeDecoder().decode(fmd), StandardCharsets.UTF_8);
	}

	/** Fields joined by ":fmd:"; the text is left empty when the client has already seen it. */
	private String announcement(JSONObject request) throws JSONException {
		JSONObject a = data.getJSONObject("announcement");
		String number = a.getString("number");
		String text = number.equals(request.optString("duyuru")) ? "" : a.getString("text");
		List<JSONObject> apps = rows(data.getJSONArray("apps"));
		String promoted =
				String.join(
						":y:", column(apps, "id", ":x:"), column(apps, "name", ":x:"), column(apps, "icon", ":x:"));
		return String.join(
				":fmd:", "duyuru", number, text, a.getString("goster"), promoted, a.getString("needed"));
	}

	/** The header, then a ":x:" section for each field of the tracks whose title holds the query. */
	private String search(String query) throws JSONException {
		JSONObject s = data.getJSONObject("search");
		List<String> sections = new ArrayList<>();
		sections.add(String.join(":fmd:", "arama", s.getString("version"), s.getString("message")));
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject t : rows(data.getJSONArray("tracks"))) {
			if (t.getString("title").toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
				found.add(t);
			}
		}
		if (!found.isEmpty()) {
			for (String key : new String[] {"title", "id", "mmss", "pid", "artist", "seconds", "address"}) {
				sections.add(column(found, key, ":fmd:"));
			}
		}
		return String.join(":x:", sections);
	}

	/** The file's address for the id, or "0" when the id has no file. */
	private String trackAddress(String id) throws JSONException {
		return "dosya:x:" + data.getJSONObject("files").optString(id, "0");
	}

	private static List<JSONObject> rows(JSONArray array) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	/** One field of each row, joined; "mmss" is the row's seconds as mm:ss. */
	private static String column(List<JSONObject> rows, String key, String separator)
			throws JSONException {
		List<String> values = new ArrayList<>();
		for (JSONObject row : rows) {
			int seconds = row.optInt("seconds");
			values.add(
					key.equals("mmss")
							? String.format("%02d:%02d", seconds / 60, seconds % 60)
							: row.getString(key));
		}
		return String.join(separator, values);
	}
}
