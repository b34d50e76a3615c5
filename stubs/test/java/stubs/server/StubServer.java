/*
 * Stands in for the three servers the app talks HTTP to: the config service (the settings document
 * that SGConfigController fetches), the sign-in service (the login and logout POSTs of
 * BellLoginController) and the data server's image endpoint (SGImageController's getimage.php).
 * It runs on the loopback address and port of the app's config_services_url and answers from the
 * files in stubs/data: config.json (with ${base} replaced by this server's http://host:port),
 * accounts.tsv (the account table) and images/NAME.png (the logos).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	private static final File DATA = new File("stubs/data");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The encrypted pairs handed out, kept for the whole run so that they outlive a restart. */
	private static final Map<String, String[]> PAIR_BY_USER = new HashMap<String, String[]>();
	private static final Map<String, String> USER_BY_PAIR = new HashMap<String, String>();

	private final HttpServer _server;
	private final ExecutorService _executor;
	private final Pattern _configPath;
	private final byte[] _config;
	private final String _apiKey;
	private final Map<String, String[]> _accounts = new HashMap<String, String[]>();
	private final Map<String, byte[]> _images = new HashMap<String, byte[]>();
	private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());

	private StubServer(URI uri) throws IOException {
		String base = "http://" + uri.getHost() + ":" + uri.getPort();
		_configPath = Pattern.compile(Pattern.quote(uri.getPath()) + "product/[^/]+/version/[^/]+(/device/[^/]+)?\\.json");
		String config = new String(Files.readAllBytes(new File(DATA, "config.json").toPath()), StandardCharsets.UTF_8);
		_config = config.replace("${base}", base).getBytes(StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("\"name\"\\s*:\\s*\"api-key\"\\s*,\\s*\"content\"\\s*:\\s*\"([^\"]*)\"").matcher(config);
		_apiKey = m.find() ? m.group(1) : null;

		// user, password, first name, last name, email, account numbers, error code
		for (String line : Files.readAllLines(new File(DATA, "accounts.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] row = Arrays.copyOf(line.split("\t", -1), 7);
			_accounts.put(row[0], row);
		}
		for (File f : new File(DATA, "images").listFiles()) {
			_images.put(f.getName().replaceFirst("\\.png$", ""), Files.readAllBytes(f.toPath()));
		}

		_server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		_server.createContext("/", this::handle);
		_executor = Executors.newCachedThreadPool();
		_server.setExecutor(_executor);
	}

	/** Starts serving on the host and port of the config service URL, under its path. */
	public static StubServer start(String configServicesUrl) throws IOException {
		StubServer s = new StubServer(URI.create(configServicesUrl));
		s._server.start();
		return s;
	}

	public void stop() {
		_server.stop(0);
		_executor.shutdownNow();
	}

	/** Every request seen so far, as "METHOD /path". */
	public List<String> requests() {
		synchronized (_requests) {
			return new ArrayList<String>(_requests);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		_requests.add(method + " " + path);
		try {
			if (method.equals("GET") && _configPath.matcher(path).matches()) {
				send(ex, 200, "application/json", _config);
			} else if (method.equals("POST") && path.equals("/member/login")) {
				send(ex, 200, "text/xml; charset=UTF-8", login(readForm(ex)).getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("POST") && path.equals("/member/logout")) {
				send(ex, 200, "text/plain", new byte[0]);
			} else if (method.equals("GET") && path.equals("/getimage.php")) {
				byte[] img = _images.get(query(ex).get("i"));
				if (img != null) {
					send(ex, 200, "image/png", img);
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
			} else if (method.equals("GET") && path.startsWith("/pages/")) {
				send(ex, 200, "text/plain", ("Stand-in page " + path.substring(7)).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	/** The reply that BellLoginController.parseData reads, one element a line. */
	private String login(Map<String, String> form) {
		if (_apiKey == null || !_apiKey.equals(form.get("apikey"))) {
			return error(9, "Invalid API key");
		}
		String[] row;
		if ("true".equals(form.get("autoLogin"))) {
			String user;
			synchronized (PAIR_BY_USER) {
				user = USER_BY_PAIR.get(form.get("encryptedUsername") + "\n" + form.get("encryptedPassword"));
			}
			row = (user != null) ? _accounts.get(user) : null;
		} else {
			row = _accounts.get(form.get("username"));
			if (row != null && !row[1].equals(form.get("password"))) {
				row = null;
			}
		}
		if (row == null) {
			return error(3, "Invalid user name or password");
		}
		if (row[6] != null && !row[6].isEmpty()) {
			return error(Integer.parseInt(row[6]), "Account error " + row[6]);
		}

		String[] pair = pairFor(row[0]);
		List<String> accounts = Arrays.asList(row[5].split(","));
		String account = form.get("accountNumber");
		StringBuilder xml = new StringBuilder("<LoginResponse>");
		if (!accounts.contains(account)) {
			if (accounts.size() > 1) {
				element(xml, "FirstName", row[2]);
				element(xml, "LastName", row[3]);
				element(xml, "EncryptedUsername", pair[0]);
				element(xml, "EncryptedPassword", pair[1]);
				xml.append("\n\t<AccountNumberList>");
				for (String a : accounts) {
					element(xml, "AccountNumber", a);
				}
				return xml.append("\n</AccountNumberList>\n</LoginResponse>").toString();
			}
			account = accounts.get(0);
		}
		element(xml, "AccountNumber", account);
		element(xml, "FirstName", row[2]);
		element(xml, "LastName", row[3]);
		element(xml, "Email", row[4]);
		element(xml, "SlingToken", token());
		element(xml, "EncryptedUsername", pair[0]);
		element(xml, "EncryptedPassword", pair[1]);
		return xml.append("\n</LoginResponse>").toString();
	}

	private static String[] pairFor(String user) {
		synchronized (PAIR_BY_USER) {
			String[] pair = PAIR_BY_USER.get(user);
			if (pair == null) {
				pair = new String[] { token(), token() };
				PAIR_BY_USER.put(user, pair);
				USER_BY_PAIR.put(pair[0] + "\n" + pair[1], user);
			}
			return pair;
		}
	}

	private static String token() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private static String error(int code, String message) {
		return "<LoginResponse>\n\t<errorCode>" + code + "</errorCode>\n\t<errorMessage>" + message + "</errorMessage>\n</LoginResponse>";
	}

	private static void element(StringBuilder xml, String name, String value) {
		xml.append("\n\t<").append(name).append('>').append(value).append("</").append(name).append('>');
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		return decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(HttpExchange ex) {
		String q = ex.getRequestURI().getRawQuery();
		return decode(q != null ? q : "");
	}

	private static Map<String, String> decode(String s) {
		Map<String, String> map = new HashMap<String, String>();
		for (String part : s.split("&")) {
			int i = part.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
