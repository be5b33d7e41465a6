/*
 * Answers HTTP requests in HubSpot's JSON shapes from the one JsonObject read at construction.
 * Each request is logged, its query parsed and its key checked; then a queued failure whose path
 * prefix matches is returned, and otherwise the route whose method and whole-path regex match
 * handles it, with newer routes tried first and a miss giving 404. The read routes page, batch or
 * look up records in that object, and the write routes change it in place under the stub's lock,
 * so a later read sees earlier writes.
 */
package hubspotstub;

import com.google.gson.JsonArray;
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
		registerWriteRoutes();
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
		route("GET", "/contacts/v1/lists/all/contacts/all/?", r -> page(r, "contacts", "vid", "count", "vidOffset", "vid-offset", "has-more"));
		route("GET", "/contacts/v1/search/query/?", r -> page(r, "contacts", "vid", "count", "vidOffset", "vid-offset", "has-more"));
		route("GET", "/contacts/v1/lists/(\\d+)/contacts/all/?", r -> page(r, "contacts", "vid", "count", "vidOffset", "vid-offset", "has-more"));
		route("GET", "/companies/v2/companies/paged/?", r -> page(r, "companies", "companyId", "limit", "offset", "offset", "has-more"));
		route("GET", "/deals/v1/deal/paged/?", r -> page(r, "deals", "dealId", "limit", "offset", "offset", "hasMore"));
		route("GET", "/contacts/v1/contact/vids/batch/?", r -> batch("contacts", "vid", r.params.get("vid")));
		route("GET", "/contacts/v1/contact/emails/batch/?", r -> batch("contacts", "email", r.params.get("email")));
		route("GET", "/companies/v2/companies/(\\d+)", r -> byId("companies", "companyId", r.match.group(1)));
		route("GET", "/deals/v1/deal/(\\d+)", r -> byId("deals", "dealId", r.match.group(1)));
		route("GET", "/contacts/v1/contacts/statistics/?", r -> {
			JsonObject o = new JsonObject();
			JsonArray contacts = data.getAsJsonArray("contacts");
			long last = 0;
			for (JsonElement c : contacts)
				last = Math.max(last, Long.parseLong(value(c.getAsJsonObject(), "createdate", "0")));
			o.addProperty("contacts", contacts.size());
			o.addProperty("lastNewContactAt", last);
			return ok(o);
		});
	}

	/** The most records a list endpoint gives per page, whatever count or limit asks (HubSpot's cap is 100). */
	public volatile int maxPageSize = 100;

	/**
	 * Records of kind after the id in offsetParam, at most sizeParam (and maxPageSize) of them, with the paging fields HubSpot
	 * gives; a q parameter keeps the contacts whose email or name holds it, a list path the members of the list.
	 */
	private Reply page(Request r, String kind, String idName, String sizeParam, String offsetParam, String offsetField, String moreField) {
		int size = Math.min(maxPageSize, r.param(sizeParam) == null ? 100 : Integer.parseInt(r.param(sizeParam)));
		long after = r.param(offsetParam) == null ? Long.MIN_VALUE : Long.parseLong(r.param(offsetParam));
		JsonArray all = data.getAsJsonArray(kind);
		JsonArray out = new JsonArray();
		long lastId = 0;
		boolean more = false;
		String q = r.param("q") == null ? null : r.param("q").toLowerCase();
		for (JsonElement e : all) {
			long id = e.getAsJsonObject().get(idName).getAsLong();
			if (id <= after)
				continue;
			if (r.path.contains("/lists/") && !r.path.contains("/lists/all/") && !inList(e.getAsJsonObject(), r.match.group(1)))
				continue;
			if (q != null && !(value(e.getAsJsonObject(), "email", "") + " " + value(e.getAsJsonObject(), "firstname", "") + " "
					+ value(e.getAsJsonObject(), "lastname", "")).toLowerCase().contains(q))
				continue;
			if (out.size() == size) {
				more = true;
				break;
			}
			out.add(e);
			lastId = id;
		}
		JsonObject o = new JsonObject();
		o.add(kind, out);
		o.addProperty(moreField, more);
		o.addProperty(offsetField, lastId);
		return ok(o);
	}

	/** The records whose field (an id, or a property such as email) is among values, keyed by id. */
	private static boolean inList(JsonObject contact, String listId) {
		if (contact.has("list-memberships"))
			for (JsonElement m : contact.getAsJsonArray("list-memberships"))
				if (m.getAsJsonObject().get("static-list-id").getAsString().equals(listId))
					return true;
		return false;
	}

	private Reply batch(String kind, String field, List<String> values) {
		JsonObject o = new JsonObject();
		for (JsonElement e : data.getAsJsonArray(kind)) {
			JsonObject c = e.getAsJsonObject();
			String v = c.has(field) ? c.get(field).getAsString() : value(c, field, null);
			if (values != null && v != null && values.contains(v))
				o.add(c.get("vid").getAsString(), c);
		}
		return ok(o);
	}

	private Reply byId(String kind, String idName, String id) {
		for (JsonElement e : data.getAsJsonArray(kind))
			if (e.getAsJsonObject().get(idName).getAsString().equals(id))
				return ok(e);
		return error(404, "resource not found", "OBJECT_NOT_FOUND");
	}

	private static String value(JsonObject record, String property, String def) {
		JsonObject props = record.getAsJsonObject("properties");
		if (props == null || !props.has(property))
			return def;
		return props.getAsJsonObject(property).get("value").getAsString();
	}

	/** Serves the route before those added earlier. */
	public void route(String method, String pathRegex, Route route) {
		routes.add(0, new Entry(method, Pattern.compile(pathRegex), route));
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
		// Every error here carries the same fixed correlationId, unlike HubSpot, which gives each
		// response its own.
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
		// Only Content-Type is set, unlike HubSpot, whose replies also carry rate-limit headers
		// such as X-HubSpot-RateLimit-Daily.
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

	/** Creates, updates and deletes of contacts, companies and deals; the records are kept in data. */
	private void registerWriteRoutes() {
		route("POST", "/contacts/v1/contact/?", r -> create(r, "contacts", "vid", "property"));
		route("POST", "/contacts/v1/contact/vid/(\\d+)/profile/?", r -> update(r, "contacts", "vid", "property", "contact"));
		route("POST", "/companies/v2/companies/?", r -> create(r, "companies", "companyId", "name"));
		route("PUT", "/companies/v2/companies/(\\d+)/?", r -> update(r, "companies", "companyId", "name", "company"));
		route("POST", "/deals/v1/deal/?", r -> create(r, "deals", "dealId", "name"));
		route("PUT", "/deals/v1/deal/(\\d+)/?", r -> update(r, "deals", "dealId", "name", "deal"));
		route("DELETE", "/contacts/v1/contact/vid/(\\d+)/?", r -> delete(r, "contacts", "vid", "contact"));
		route("DELETE", "/companies/v2/companies/(\\d+)/?", r -> delete(r, "companies", "companyId", "company"));
		route("DELETE", "/deals/v1/deal/(\\d+)/?", r -> delete(r, "deals", "dealId", "deal"));
	}

	/** Removes the record: a deal answers 204 with no body, others their id and deleted; an unknown id 404. */
	private synchronized Reply delete(Request r, String kind, String idName, String noun) {
		JsonArray records = data.getAsJsonArray(kind);
		for (int i = 0; i < records.size(); i++) {
			if (!records.get(i).getAsJsonObject().get(idName).getAsString().equals(r.match.group(1)))
				continue;
			records.remove(i);
			if (kind.equals("deals"))
				return new Reply(204, "");
			JsonObject o = new JsonObject();
			o.addProperty(idName, Long.parseLong(r.match.group(1)));
			o.addProperty("deleted", true);
			if (kind.equals("contacts"))
				o.addProperty("reason", "OK");
			return ok(o);
		}
		return error(404, noun + " does not exist", "OBJECT_NOT_FOUND");
	}

	/** A new record with the next id; a contact's email must be new. */
	private synchronized Reply create(Request r, String kind, String idName, String symbol) {
		JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
		JsonObject props = new JsonObject();
		Reply invalid = readProperties(kind, symbol, body, props);
		if (invalid != null)
			return invalid;
		JsonArray records = data.getAsJsonArray(kind);
		long id = 0;
		for (JsonElement e : records) {
			JsonObject o = e.getAsJsonObject();
			id = Math.max(id, o.get(idName).getAsLong());
			if (kind.equals("contacts") && props.has("email") && o.getAsJsonObject("properties").has("email")
					&& o.getAsJsonObject("properties").getAsJsonObject("email").get("value").getAsString().equalsIgnoreCase(props.getAsJsonObject("email").get("value").getAsString()))
				return error(409, "Contact already exists", "CONFLICT");
		}
		JsonObject record = new JsonObject();
		record.addProperty(idName, id + 1);
		if (kind.equals("contacts")) {
			record.addProperty("canonical-vid", id + 1);
			String now = String.valueOf(System.currentTimeMillis());
			props.add("createdate", valueOf(now));
			props.add("lastmodifieddate", valueOf(now));
			record.add("identity-profiles", new JsonArray());
			record.add("list-memberships", new JsonArray());
		} else
			record.addProperty("isDeleted", false);
		if (kind.equals("deals")) {
			JsonObject associations = body.has("associations") ? body.getAsJsonObject("associations") : new JsonObject();
			for (String list : new String[] { "associatedVids", "associatedCompanyIds", "associatedDealIds" })
				if (!associations.has(list))
					associations.add(list, new JsonArray());
			record.add("associations", associations);
		}
		record.add("properties", props);
		records.add(record);
		return ok(record);
	}

	/** The record's properties set from the body: a contact answers 204 with no body, others the record; an unknown id 404. */
	private synchronized Reply update(Request r, String kind, String idName, String symbol, String noun) {
		for (JsonElement e : data.getAsJsonArray(kind)) {
			JsonObject record = e.getAsJsonObject();
			if (!record.get(idName).getAsString().equals(r.match.group(1)))
				continue;
			JsonObject props = record.getAsJsonObject("properties");
			Reply invalid = readProperties(kind, symbol, JsonParser.parseString(r.body).getAsJsonObject(), props);
			if (invalid != null)
				return invalid;
			if (kind.equals("contacts")) {
				props.add("lastmodifieddate", valueOf(String.valueOf(System.currentTimeMillis())));
				return new Reply(204, "");
			}
			return ok(record);
		}
		return error(404, noun + " does not exist", "OBJECT_NOT_FOUND");
	}

	/** Copies the body's properties array into props; a property the kind does not define gives 400. */
	private Reply readProperties(String kind, String symbol, JsonObject body, JsonObject props) {
		List<String> known = new ArrayList<String>();
		for (JsonElement p : data.getAsJsonObject("properties").getAsJsonArray(kind))
			known.add(p.getAsJsonObject().get("name").getAsString());
		JsonObject values = new JsonObject();
		for (JsonElement e : body.getAsJsonArray("properties")) {
			JsonObject p = e.getAsJsonObject();
			String name = p.has(symbol) ? p.get(symbol).getAsString() : null;
			if (name == null || !known.contains(name))
				return error(400, "Property values were not valid: property " + name + " does not exist", "VALIDATION_ERROR");
			values.add(name, valueOf(p.get("value").isJsonNull() ? "" : p.get("value").getAsString()));
		}
		for (Map.Entry<String, JsonElement> v : values.entrySet())
			props.add(v.getKey(), v.getValue());
		return null;
	}

	private static JsonObject valueOf(String value) {
		JsonObject o = new JsonObject();
		o.addProperty("value", value);
		return o;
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
