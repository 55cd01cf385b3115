/*
 * Stand-in for Shorthand's backend server, which cannot be had here: the HTTP server that
 * BackEndLink talks to (the JAD's Shorthand-Server). It serves files from its data folder and
 * keeps what is posted to it in files; it computes no answers.
 *
 *   java -cp target/classes BackendServer PORT [DATA [KEPT]]   (DATA stubs/data, KEPT stubs/kept)
 *
 * GET /config/NAME       DATA/config/NAME (the background and icon images, the ad list)
 * GET /profiles          DATA/profiles/index (lines KEY|INFO)
 * GET /profiles/KEY      DATA/profiles/KEY (a service profile)
 * GET /version           DATA/version (the newest app version)
 * GET /balance?account=A DATA/balance/A
 * GET /register?id=&phone=&version=   kept in KEPT/register/TIME.txt; answers TIME, the id the
 *                        device is kept under
 * POST /registration (target, profile, data)   kept in KEPT/registrations/TARGET/TIME.txt when
 *                        TARGET is a service listed in DATA/profiles/index, else refused (404)
 * Anything else, or a missing file: 404.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer implements HttpHandler {

	private final File data;

	private final File kept;

	private HttpServer server;

	public BackendServer(File data, File kept) {
		this.data = data;
		this.kept = kept;
	}

	public static void main(String[] args) throws IOException {
		new BackendServer(new File(args.length > 1 ? args[1] : "stubs/data"), new File(args.length > 2 ? args[2] : "stubs/kept"))
				.start(Integer.parseInt(args[0]));
	}

	/** Serves on localhost:port until stop(). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		byte[] answer = null;
		if (exchange.getRequestMethod().equals("POST") && path.equals("/registration")) {
			Map<String, String> posted = form(new String(read(exchange.getRequestBody()), "UTF-8"));
			String target = posted.get("target");
			if (target != null && listed(target)) {
				answer = keep("registrations/" + target, "target=" + target + "\nprofile=" + posted.get("profile")
						+ "\ndata=" + posted.get("data") + "\n", "OK");
			}
		} else if (path.equals("/register")) {
			answer = keep("register", "id=" + query.get("id") + "\nphone=" + query.get("phone") + "\nversion="
					+ query.get("version") + "\n", null);
		} else if (path.equals("/profiles")) {
			answer = file("profiles/index");
		} else if (path.equals("/balance")) {
			answer = file("balance/" + query.get("account"));
		} else if (path.equals("/version") || path.startsWith("/profiles/") || path.startsWith("/config/")) {
			answer = file(URLDecoder.decode(path.substring(1), "UTF-8"));
		}
		log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (answer == null ? " 404" : " 200"));
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		if (answer != null) {
			exchange.getResponseBody().write(answer);
		}
		exchange.close();
	}

	/** The bytes of a file under the data folder, null when there is none. */
	private byte[] file(String name) throws IOException {
		File file = new File(data, name);
		return name.indexOf("..") < 0 && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** True when the key is one of the services in the profile list. */
	private boolean listed(String key) throws IOException {
		byte[] list = file("profiles/index");
		String[] lines = list == null ? new String[0] : new String(list, "UTF-8").split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].split("\\|")[0].trim().equals(key)) {
				return true;
			}
		}
		return false;
	}

	/** Writes text to a new file in the kept folder's sub-folder; answers the answer given, or with none the file's TIME. */
	private byte[] keep(String folder, String text, String answer) throws IOException {
		File dir = new File(kept, folder);
		dir.mkdirs();
		String time = String.valueOf(System.currentTimeMillis());
		OutputStream out = new FileOutputStream(new File(dir, time + ".txt"));
		out.write(text.getBytes("UTF-8"));
		out.close();
		return (answer != null ? answer : time).getBytes("UTF-8");
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String[] pairs = text == null || text.length() == 0 ? new String[0] : text.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			fields.put(URLDecoder.decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void log(String line) {
		System.out.println("BackendServer " + line);
	}
}
