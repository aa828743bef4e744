// Stand-in for the remote inventory visibility service, which can't be had here: a small working
// replacement on loopback that issues client-credentials tokens and answers availability from a data file.
package ivstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST .../oauth2/token: a client-credentials grant (form parameters or a Basic header) gets a new
 * bearer token. POST .../availability with such a token: the availability of each requested line,
 * per ship node or for the request's distribution group.
 *
 * The data file holds lines "supply,node,itemId,unitOfMeasure,productClass,quantity,availableDate"
 * (the date empty for on-hand stock) and "group,distributionGroupId,node"; '#' starts a comment.
 */
public class InventoryVisibilityServiceStub {
	static final long TOKEN_SECONDS = 3600;

	private final String clientId;
	private final String clientSecret;
	private final List<String[]> supply = new ArrayList<String[]>();
	private final Map<String, List<String>> groups = new HashMap<String, List<String>>();
	private final Map<String, Instant> tokens = new ConcurrentHashMap<String, Instant>();
	private final SecureRandom random = new SecureRandom();

	public InventoryVisibilityServiceStub(String clientId, String clientSecret, Path dataFile) throws IOException {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split(",", -1);
			if (fields[0].equals("supply") && fields.length == 7) {
				supply.add(fields);
			} else if (fields[0].equals("group") && fields.length == 3) {
				if (!groups.containsKey(fields[1])) {
					groups.put(fields[1], new ArrayList<String>());
				}
				groups.get(fields[1]).add(fields[2]);
			} else if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				throw new IOException("Unreadable data line: " + line);
			}
		}
	}

	/** Serves on the loopback address; port 0 takes a free port. */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("usage: InventoryVisibilityServiceStub <port> <clientId> <clientSecret> <dataFile>");
			System.exit(2);
		}
		HttpServer server = new InventoryVisibilityServiceStub(args[1], args[2], Paths.get(args[3])).start(Integer.parseInt(args[0]));
		System.out.println("Inventory visibility stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = read(exchange.getRequestBody());
			if (!exchange.getRequestMethod().equals("POST")) {
				answer(exchange, 405, error("method not allowed"));
			} else if (path.endsWith("oauth2/token")) {
				token(exchange, body);
			} else if (path.endsWith("/availability")) {
				availability(exchange, body);
			} else {
				answer(exchange, 404, error("no such path"));
			}
		} catch (RuntimeException ex) {
			answer(exchange, 400, error(String.valueOf(ex.getMessage())));
		}
	}

	private void token(HttpExchange exchange, String body) throws IOException {
		Map<String, String> form = parseForm(body);
		String id = form.get("client_id");
		String secret = form.get("client_secret");
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			id = credentials[0];
			secret = credentials.length > 1 ? credentials[1] : null;
		}
		if (!"client_credentials".equals(form.get("grant_type"))) {
			answer(exchange, 400, error("unsupported_grant_type"));
		} else if (!clientId.equals(id) || !clientSecret.equals(secret)) {
			answer(exchange, 401, error("invalid_client"));
		} else {
			byte[] bytes = new byte[24];
			random.nextBytes(bytes);
			String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
			tokens.put(token, Instant.now().plusSeconds(TOKEN_SECONDS));
			answer(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "Bearer")
					.put("expires_in", TOKEN_SECONDS).toString());
		}
	}

	private void availability(HttpExchange exchange, String body) throws IOException {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Instant expiry = authorization == null || !authorization.startsWith("Bearer ") ? null
				: tokens.get(authorization.substring(7).trim());
		if (expiry == null || expiry.isBefore(Instant.now())) {
			answer(exchange, 401, error("invalid_token"));
			return;
		}
		JSONObject request = new JSONObject(body);
		String group = request.optString("distributionGroupId", null);
		if (group != null && !groups.containsKey(group)) {
			answer(exchange, 404, error("unknown distribution group " + group));
			return;
		}
		JSONArray lines = new JSONArray();
		for (Object item : request.getJSONArray("lines")) {
			JSONObject line = (JSONObject) item;
			JSONArray records = new JSONArray();
			if (group != null) {
				records.put(record(line, groups.get(group)).put("distributionGroupId", group));
				lines.put(new JSONObject().put("lineId", line.get("lineId")).put("networkAvailability", records));
			} else {
				for (Object node : line.getJSONArray("shipNodes")) {
					records.put(record(line, Collections.singletonList(node.toString())).put("shipNode", node));
				}
				lines.put(new JSONObject().put("lineId", line.get("lineId")).put("shipNodeAvailability", records));
			}
		}
		answer(exchange, 200, new JSONObject().put("lines", lines).toString());
	}

	/** The matching supply at the nodes: its quantity, and now when any is on hand, else its earliest date. */
	private JSONObject record(JSONObject line, List<String> nodes) {
		double quantity = 0;
		Instant earliest = null;
		for (String[] row : supply) {
			if (nodes.contains(row[1]) && row[2].equals(line.optString("itemId")) && row[3].equals(line.optString("unitOfMeasure"))
					&& row[4].equals(line.optString("productClass"))) {
				quantity += Double.parseDouble(row[5]);
				Instant available = row[6].isEmpty() ? Instant.now() : Instant.parse(row[6]);
				earliest = earliest == null || available.isBefore(earliest) ? available : earliest;
			}
		}
		return new JSONObject().put("totalAvailableQuantity", quantity)
				.put("earliestShipTs", (earliest == null ? Instant.now() : earliest).toString());
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) {
				form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
			}
		}
		return form;
	}

	private static String error(String message) {
		return new JSONObject().put("error", message).toString();
	}

	private static String read(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		for (int length; (length = stream.read(buffer)) != -1;) {
			bytes.write(buffer, 0, length);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
