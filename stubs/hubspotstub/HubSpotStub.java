package hubspotstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the HubSpot API, for tests and local runs: an HTTP server on 127.0.0.1 holding
 * contacts, companies, deals and their property definitions in memory, seeded from
 * stubs/hubspot-data.json. It serves only the routes registered in {@link #registerRoutes()},
 * accepts a request when its {@code hapikey} parameter or its bearer token equals the key it was
 * started with, and answers 401 with HubSpot's error JSON otherwise.
 *
 * Run: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=hubspotstub.HubSpotStub -Dexec.args="8099 mykey"}
 */
public class HubSpotStub implements AutoCloseable {
	/** One request as a route sees it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, List<String>> params;
		public final String body;
		public final Matcher match;

		Request(String method, String path, Map<String, List<String>> params, String body, Matcher match) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.body = body;
			this.match = match;
		}

		public String param(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}
	}

	/** A reply: status and JSON body. */
	public static final class Reply {
		public final int status;
		public final String body;

		public Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	public interface Route {
		Reply handle(Request request);
	}

	private static final class Entry {
		final String method;
		final Pattern path;
		final Route route;

		Entry(String method, Pattern path, Route route) {
			this.method = method;
			this.path = path;
			this.route = route;
		}
	}

	/** The records, as read from the data file: contacts, companies, deals, properties. */
	public final JsonObject data;
	private final String apiKey;
	private final HttpServer server;
	private final List<Entry> routes = new ArrayList<Entry>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Deque<Reply>> failures = new LinkedHashMap<String, Deque<Reply>>();

	public HubSpotStub(int port, String apiKey, Path dataFile) throws IOException {
		this.apiKey = apiKey;
		this.data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
		registerRoutes();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Starts on a free port with the data file in stubs/. */
	public static HubSpotStub start(String apiKey) throws IOException {
		return new HubSpotStub(0, apiKey, Paths.get("stubs", "hubspot-data.json"));
	}

	/** The base URL that stands for https://api.hubapi.com. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The routes served; add one line per endpoint. */
	private void registerRoutes() {
		route("GET", "/contacts/v1/properties/?", r -> ok(data.getAsJsonObject("properties").get("contacts")));
		route("GET", "/companies/v2/properties/?", r -> ok(data.getAsJsonObject("properties").get("companies")));
		route("GET", "/deals/v1/properties/?", r -> ok(data.getAsJsonObject("properties").get("deals")));
	}

	public void route(String method, String pathRegex, Route route) {
		routes.add(new Entry(method, Pattern.compile(pathRegex), route));
	}

	/** The next times requests whose path starts with pathPrefix get status and HubSpot's error JSON. */
	public synchronized void failNext(String pathPrefix, int times, int status, String message) {
		Deque<Reply> queue = failures.computeIfAbsent(pathPrefix, k -> new ArrayDeque<Reply>());
		for (int i = 0; i < times; i++)
			queue.add(error(status, message, "VALIDATION_ERROR"));
	}

	/** Method, path and query of each request received, in order. */
	public List<String> received() {
		return new ArrayList<String>(received);
	}

	public static Reply ok(JsonElement body) {
		return new Reply(200, body.toString());
	}

	public static Reply error(int status, String message, String category) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "error");
		o.addProperty("message", message);
		o.addProperty("correlationId", "00000000-0000-0000-0000-000000000000");
		o.addProperty("category", category);
		return new Reply(status, o.toString());
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			received.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
			Map<String, List<String>> params = parseQuery(query);
			String body;
			try (InputStream in = ex.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			reply = dispatch(ex.getRequestMethod(), path, params, body, ex.getRequestHeaders().getFirst("Authorization"));
		} catch (RuntimeException e) {
			reply = error(500, "Internal error: " + e, "INTERNAL_ERROR");
		}
		byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Reply dispatch(String method, String path, Map<String, List<String>> params, String body, String authorization) {
		List<String> key = params.get("hapikey");
		boolean keyOk = key != null && key.contains(apiKey);
		boolean tokenOk = authorization != null && authorization.equals("Bearer " + apiKey);
		if (!keyOk && !tokenOk)
			return error(401, key != null
					? "The API key provided is invalid. View or manage your API key here: https://app.hubspot.com/l/api-key/"
					: "Authentication credentials not found.", "INVALID_AUTHENTICATION");
		synchronized (this) {
			for (Map.Entry<String, Deque<Reply>> f : failures.entrySet())
				if (path.startsWith(f.getKey()) && !f.getValue().isEmpty())
					return f.getValue().poll();
		}
		for (Entry e : routes) {
			Matcher m = e.path.matcher(path);
			if (e.method.equals(method) && m.matches())
				return e.route.handle(new Request(method, path, params, body, m));
		}
		return error(404, "resource not found", "OBJECT_NOT_FOUND");
	}

	private static Map<String, List<String>> parseQuery(String query) {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		if (query == null)
			return params;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
		}
		return params;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Arguments: port, API key, and optionally the data file. */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: HubSpotStub <port> <apikey> [data.json]");
			System.exit(2);
		}
		Path dataFile = Paths.get(args.length > 2 ? args[2] : "stubs/hubspot-data.json");
		HubSpotStub stub = new HubSpotStub(Integer.parseInt(args[0]), args[1], dataFile);
		System.out.println("HubSpot stand-in at " + stub.baseUrl());
	}
}
