/*
 * Runs INSERT, UPDATE, UPSERT and DELETE against a HubSpotStub server seeded with contacts, deals
 * and companies. Statements run either directly through StatementFactory or over TDS through
 * TdsServer, including cursor RPCs. Each test checks the records in stub.data and the request log
 * in stub.received(). A new stub and Database are made before each test and closed after it, so
 * the seeded ids (contact VIDs 1 to 3, deal 101, company 10) start fresh every time.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hubspotstub.HubSpotStub;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE and DELETE of HubSpot tables create, change and delete records at the API. */
class WriteStatementTest {
	private HubSpotStub stub;
	private Database db;

	@BeforeEach
	void start() throws Exception {
		// The Database must be given the same API key, "k1", that the stub is started with, and it
		// points at the stub's base URL.
		stub = HubSpotStub.start("k1");
		db = new Database(Map.of("APIKey", "k1", "BaseURL", stub.baseUrl()));
	}

	@AfterEach
	void stop() {
		stub.close();
	}

	private int run(String sql, ParamValue... params) throws Exception {
		// Command type 1 is the plain SQL path, and the test checks only the update count.
		return new StatementFactory().createStatement(db, 1, sql).execute(List.of(params)).getUpdateCount();
	}

	/** The stand-in's record of kind whose id field is id, or null. */
	private JsonObject record(String kind, String idName, long id) {
		// A linear search of the kind's JSON array, comparing the id field as a long.
		for (JsonElement e : stub.data.getAsJsonArray(kind))
			if (e.getAsJsonObject().get(idName).getAsLong() == id)
				return e.getAsJsonObject();
		return null;
	}

	private static String property(JsonObject record, String name) {
		// Reads properties.name.value as a string, so the number 250 comes back as "250".
		return record.getAsJsonObject("properties").getAsJsonObject(name).get("value").getAsString();
	}

	@Test
	void insertCreatesAContactAndUpdateByKeyChangesIt() throws Exception {
		// Quotes, a closing brace and bracket, and a backslash must survive the JSON body sent to
		// the API unchanged.
		String name = "Ada \"}], \\ x";
		assertEquals(1, run("INSERT INTO Contacts (email, firstname) VALUES (@p_0, @p_1)", new ParamValue("p_0", "new@example.com"), new ParamValue("p_1", name)));
		// The seed has contacts 1 to 3, so the inserted contact gets VID 4.
		JsonObject contact = record("contacts", "vid", 4);
		assertEquals("new@example.com", property(contact, "email"));
		assertEquals(name, property(contact, "firstname"));

		assertEquals(1, run("UPDATE Contacts SET firstname=@firstname WHERE VID=@key_VID", new ParamValue("key_VID", 4), new ParamValue("firstname", "Augusta")));
		assertEquals("Augusta", property(record("contacts", "vid", 4), "firstname"));
		// A contact update is sent as a POST to the profile path of its VID, with the API key as a
		// query parameter.
		assertEquals("POST /contacts/v1/contact/vid/4/profile?hapikey=k1", stub.received().get(stub.received().size() - 1));
	}

	@Test
	void dealsTakeNumbersAndAssociationsAndCompaniesUpdateByPut() throws Exception {
		// Positional ? parameters carry null names. The text "1, 3" in AssociatedVids turns into a
		// JSON array of numbers.
		assertEquals(1, run("INSERT INTO Deals (dealname, amount, AssociatedVids) VALUES (?, ?, ?)", new ParamValue(null, "Analyser"), new ParamValue(null, 250), new ParamValue(null, "1, 3")));
		JsonObject deal = record("deals", "dealId", 102);
		assertEquals("250", property(deal, "amount"));
		assertEquals("[1,3]", deal.getAsJsonObject("associations").get("associatedVids").toString());

		// The key condition is also accepted with its operands reversed, as "10 = CompanyId".
		assertEquals(1, run("UPDATE Companies SET numberofemployees = 13 WHERE 10 = CompanyId"));
		assertEquals("13", property(record("companies", "companyId", 10), "numberofemployees"));
		assertTrue(stub.received().contains("PUT /companies/v2/companies/10?hapikey=k1"));
	}

	private long writes() {
		// Counts every request that isn't a GET, meaning the write requests.
		return stub.received().stream().filter(r -> !r.startsWith("GET ")).count();
	}

	@Test
	void badWritesFailBeforeOrAtTheApi() throws Exception {
		Exception e = assertThrows(Exception.class, () -> run("UPDATE Companies SET name = 'x' WHERE CompanyId = 999"));
		// The API's error text comes through as the exception message.
		assertEquals("company does not exist", e.getMessage());
		e = assertThrows(Exception.class, () -> run("INSERT INTO Contacts (email) VALUES ('ada@example.com')"));
		assertEquals("Contact already exists", e.getMessage());
		long sent = writes();
		// A WHERE clause without the DealId key is refused before any request is made, which the
		// unchanged write count confirms.
		e = assertThrows(Exception.class, () -> run("UPDATE Deals SET dealname = 'x' WHERE amount = 1"));
		assertEquals("An UPDATE needs the condition WHERE DealId = value.", e.getMessage());
		assertEquals(sent, writes());
	}

	/** A string parameter named name, as an RPC carries it. */
	private static byte[] named(String name, String value) {
		// Builds the unnamed form and drops its first 7 bytes. It then adds the name's length in
		// characters and the UTF-16LE name in front.
		byte[] unnamed = CursorRpcTest.rpc(0, value);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(name.length());
		out.writeBytes(name.getBytes(StandardCharsets.UTF_16LE));
		out.write(unnamed, 7, unnamed.length - 7);
		return out.toByteArray();
	}

	@Test
	void cursorUpdateAndInsertByRpcShowInALaterSelect() throws Exception {
		int port = TdsServerTest.startServer("APIKey=k1;BaseURL=" + stub.baseUrl());
		try (Socket socket = new Socket("127.0.0.1", port)) {
			SqlOverTdsTest.exchange(socket, 0x10, new byte[94]);
			// Packet type 0x03 is an RPC. The first return value of the reply is taken as the
			// cursor handle used by every later call.
			byte[] open = SqlOverTdsTest.exchange(socket, 0x03, CursorRpcTest.rpc(2, null, "SELECT VID, firstname FROM Contacts", 0x10000, 1, null));
			int cursor = CursorRpcTest.returnValue(open, 0);
			// Row 1 is not fetched yet, so it is read on its own; rownum then counts from the first row of the last fetch.
			ByteArrayOutputStream update = new ByteArrayOutputStream();
			update.writeBytes(CursorRpcTest.rpc(1, cursor, 0x21, 1, "Contacts"));
			update.writeBytes(named("@firstname", "Augusta"));
			byte[] reply = SqlOverTdsTest.exchange(socket, 0x03, update.toByteArray());
			// The reply begins with a DONEINPROC token (0xFF), whose row count starts at byte 5. A
			// count of 1 means one row changed.
			assertEquals(0xFF, reply[0] & 0xff);
			assertEquals(1, reply[5]);
			// This fetch moves the cursor's window, so rownum 1 in the next update means VID 2,
			// which the final list shows as "2 Turing".
			SqlOverTdsTest.exchange(socket, 0x03, CursorRpcTest.rpc(7, cursor, 0x10, 2, 2));
			update.reset();
			update.writeBytes(CursorRpcTest.rpc(1, cursor, 0x21, 1, "Contacts"));
			update.writeBytes(named("@firstname", "Turing"));
			SqlOverTdsTest.exchange(socket, 0x03, update.toByteArray());
			byte[] first = SqlOverTdsTest.exchange(socket, 0x03, CursorRpcTest.rpc(7, cursor, 1, 0, 2));
			// Finds the done token by its exact bytes, then reads the row count 5 bytes later,
			// which is the 2 rows fetched.
			int done = CursorRpcTest.indexOf(first, new byte[] { (byte) 0xFF, 0x11, 0, (byte) 0xC1, 0 });
			assertEquals(2, first[done + 5]);
			ByteArrayOutputStream insert = new ByteArrayOutputStream();
			// Option 4 with rownum 0 inserts a new record from the named parameters that follow.
			// It becomes VID 4.
			insert.writeBytes(CursorRpcTest.rpc(1, cursor, 4, 0, "Contacts"));
			insert.writeBytes(named("@email", "rpc@example.com"));
			insert.writeBytes(named("@firstname", "Rosalind"));
			reply = SqlOverTdsTest.exchange(socket, 0x03, insert.toByteArray());
			assertEquals(1, reply[5]);
		}
		// Reading back through a new statement shows that the RPC writes reached the API and
		// aren't only held in the cursor.
		CommandResult rows = new StatementFactory().createStatement(db, 1, "SELECT VID, firstname FROM Contacts").execute(List.of());
		List<String> seen = new java.util.ArrayList<>();
		while (rows.next())
			seen.add(rows.getValue(0) + " " + rows.getValue(1));
		assertEquals(List.of("1 Augusta", "2 Turing", "3 Grace", "4 Rosalind"), seen);
	}

	private static ResultSet query(java.sql.Statement s, String sql) throws SQLException {
		ResultSet r = s.executeQuery(sql);
		assertTrue(r.next());
		return r;
	}

	@Test
	void scopeIdentityGivesTheInsertedKeyAndDeleteByItRemovesTheRecord() throws Exception {
		int port = TdsServerTest.startServer("APIKey=k1;BaseURL=" + stub.baseUrl());
		try (Connection c = TdsServerTest.connect(port, "HubSpot"); java.sql.Statement s = c.createStatement()) {
			// Before any insert in the session, SCOPE_IDENTITY is NULL.
			assertNull(query(s, "SELECT SCOPE_IDENTITY()").getObject(1));
			s.executeUpdate("INSERT INTO Contacts (email, firstname) VALUES ('kat@example.com', 'Katherine')");
			long vid = query(s, "SELECT SCOPE_IDENTITY() AS id").getLong("id");
			assertEquals("kat@example.com", query(s, "SELECT email FROM Contacts WHERE VID = " + vid).getString(1));
			s.executeUpdate("UPSERT INTO Contacts (email) VALUES ('up@example.com')");
			// An UPSERT that creates a record also sets SCOPE_IDENTITY, here to the next VID.
			assertEquals(vid + 1, query(s, "SELECT SCOPE_IDENTITY()").getLong(1));
			s.executeUpdate("DELETE FROM Contacts WHERE VID = " + vid);
			assertFalse(s.executeQuery("SELECT VID FROM Contacts WHERE VID = " + vid).next());
			assertNull(record("contacts", "vid", vid));
			// A DELETE from Contacts must be keyed by VID, and any other condition is refused.
			SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM Contacts WHERE email = 'ada@example.com'"));
			assertEquals("A DELETE needs the condition WHERE VID = value.", e.getMessage());
			e = assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM Contacts WHERE VID = " + vid));
			// A second delete of the same VID reaches the API and fails with its message.
			assertEquals("contact does not exist", e.getMessage());
		}
		// Deals are deleted by DealId, here through a positional parameter.
		assertEquals(1, run("DELETE FROM Deals WHERE DealId = ?", new ParamValue(null, 101)));
		assertNull(record("deals", "dealId", 101));
	}
}
