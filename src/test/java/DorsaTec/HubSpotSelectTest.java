/*
 * Runs SQL against a Database connected to a HubSpot stub that is started fresh for each test, and
 * checks both the rows and the HTTP requests the stub received. rows executes a statement with
 * optional parameters and renders each value with String.valueOf; requests keeps only the received
 * request lines with a given prefix. The tests cover paging, logging, a table script under
 * Location, retries, conditions sent to the API or evaluated locally, system tables, aggregates
 * and the ContactStatistics procedure.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import hubspotstub.HubSpotStub;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HubSpotSelectTest {
	private HubSpotStub stub;
	private Database db;

	@BeforeEach
	void start() throws Exception {
		stub = HubSpotStub.start("k1");
		db = new Database(Map.of("APIKey", "k1", "BaseURL", stub.baseUrl()));
	}

	@AfterEach
	void stop() {
		stub.close();
	}

	/**
	 * The column count comes from the result as a RowSource; a null value is rendered as the text
	 * null.
	 */
	private List<List<String>> rows(String sql, ParamValue... params) throws Exception {
		CommandResult r = new StatementFactory().createStatement(db, 1, sql).execute(new ArrayList<>(Arrays.asList(params)));
		int n = ((RowSource) r).getColumns().length;
		List<List<String>> rows = new ArrayList<>();
		while (r.next()) {
			List<String> row = new ArrayList<>();
			for (int i = 0; i < n; i++)
				row.add(String.valueOf(r.getValue(i)));
			rows.add(row);
		}
		return rows;
	}

	private List<String> requests(String prefix) {
		List<String> found = new ArrayList<>();
		for (String r : stub.received())
			if (r.startsWith(prefix))
				found.add(r);
		return found;
	}

	@Test
	void contactsOverTwoPages() throws Exception {
		// With at most 2 contacts per page, the three contacts take two requests; the second
		// passes vidOffset=2, while count stays 100.
		stub.maxPageSize = 2;
		assertEquals(List.of(List.of("1", "ada@example.com"), List.of("2", "alan@example.com"), List.of("3", "grace@example.com")),
				rows("SELECT VID, email FROM Contacts"));
		assertEquals(List.of("GET /contacts/v1/lists/all/contacts/all?hapikey=k1&formSubmissionMode=newest&property=email&count=100",
				"GET /contacts/v1/lists/all/contacts/all?hapikey=k1&formSubmissionMode=newest&property=email&vidOffset=2&count=100"),
				requests("GET /contacts/v1/lists"));
		assertEquals(List.of(List.of("3"), List.of("2")), rows("SELECT VID FROM Contacts ORDER BY lastmodifieddate DESC LIMIT 2"));
		// Ordering by lastmodifieddate with LIMIT 2 still read both pages, two more requests.
		assertEquals(4, requests("GET /contacts/v1/lists").size());
		assertEquals(List.of(List.of("2"), List.of("3")), rows("SELECT VID FROM Contacts LIMIT 2 OFFSET 1"));
		// Only company 11 remains after skipping one.
		assertEquals(List.of(List.of("11")), rows("SELECT CompanyId FROM Companies LIMIT 5 OFFSET 1"));
	}

	@Test
	void queriesAndPagesAreLogged(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		java.nio.file.Path log = dir.resolve("query.log");
		// Verbosity 2 adds a log line for each page as well as the executed query.
		db = new Database(Map.of("APIKey", "k1", "BaseURL", stub.baseUrl(), "Logfile", log.toString(), "Verbosity", "2"));
		stub.maxPageSize = 2;
		rows("SELECT VID FROM Contacts");
		String text = "";
		// Polls the log for up to about 5 seconds, until the query line appears.
		for (int i = 0; i < 50 && !text.contains("Executed query"); i++) {
			Thread.sleep(100);
			text = java.nio.file.Files.exists(log) ? java.nio.file.Files.readString(log) : "";
		}
		assertTrue(text.contains("Page successful: 2 results ("), text);
		assertTrue(text.contains("NextPage: [2|2]."), text);
		assertTrue(text.contains("Executed query: [SELECT VID FROM Contacts]. Success: 1 results ("), text);
	}

	@Test
	void aTableScriptUnderLocationRunsTheOp(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		// The script defines Companies with two columns and has its GET call the
		// HubSpotSelectExecutor op; the request asks only for the name property, and the LIKE
		// filter is not in it.
		java.nio.file.Files.writeString(dir.resolve("Companies.rsd"), "<rsb:script>"
				+ "<rsb:info title=\"Companies\"><attr name=\"CompanyId\" xs:type=\"long\" key=\"true\" other:outputname=\"companyId\"/>"
				+ "<attr name=\"name\" xs:type=\"string\" other:selectname=\"name\" other:outputname=\"properties_name_value\"/></rsb:info>"
				+ "<rsb:script method=\"GET\"><rsb:call op=\"HubSpotSelectExecutor\"><rsb:push/></rsb:call></rsb:script></rsb:script>");
		db = new Database(Map.of("APIKey", "k1", "BaseURL", stub.baseUrl(), "Location", dir.toString()));
		assertEquals(List.of(List.of("11", "Bletchley Works")), rows("SELECT * FROM Companies WHERE name LIKE 'B%'"));
		assertEquals(List.of("GET /companies/v2/companies/paged?hapikey=k1&properties=name"), requests("GET /companies"));
	}

	@Test
	void anEmptyPageEndsThePaging() throws Exception {
		// The first page returns every contact with has-more true; the vidOffset page is empty yet
		// still says has-more, and paging stops there after two requests.
		stub.route("GET", "/contacts/v1/lists/all/contacts/all", r -> HubSpotStub.ok(com.google.gson.JsonParser.parseString(
				"{\"contacts\":" + (r.param("vidOffset") == null ? stub.data.get("contacts") : "[]") + ",\"has-more\":true,\"vid-offset\":3}")));
		assertEquals(3, rows("SELECT VID FROM Contacts").size());
		assertEquals(2, requests("GET /contacts/v1/lists").size());
	}

	@Test
	void serverErrorsAreTriedAgain() throws Exception {
		db = new Database(Map.of("APIKey", "k1", "BaseURL", stub.baseUrl(), "RetryWaitTime", "0", "MaximumRequestRetries", "2"));
		// One 503 is retried without waiting, so the query succeeds on the second request.
		stub.failNext("/contacts/v1/lists", 1, 503, "Busy");
		assertEquals(3, rows("SELECT VID FROM Contacts").size());
		assertEquals(2, requests("GET /contacts/v1/lists").size());
		// Two queued 429 answers make the query fail with RetryableException carrying the response
		// text.
		stub.failNext("/contacts/v1/lists", 2, 429, "Too many");
		RetryableException e = assertThrows(RetryableException.class, () -> rows("SELECT VID FROM Contacts"));
		assertEquals("Too many", e.getMessage());
	}

	@Test
	void whereSentToTheApiAndLimit() throws Exception {
		assertEquals(List.of(List.of("ada@example.com"), List.of("alan@example.com")), rows("SELECT email FROM Contacts WHERE VID IN (2, 1)"));
		// VID IN becomes one batch request with the VIDs in the order written.
		assertEquals(List.of("GET /contacts/v1/contact/vids/batch/?vid=2&vid=1&hapikey=k1&formSubmissionMode=newest&property=email"),
				requests("GET /contacts/v1/contact"));
		assertEquals(List.of(List.of("Grace")), rows("SELECT firstname FROM Contacts WHERE email = ?", new ParamValue(null, "grace@example.com")));
		db = new Database(Map.of("APIKey", "k1", "BaseURL", stub.baseUrl(), "MaximumRequestRetries", "0"));
		assertEquals(List.of(List.of("1"), List.of("2")), rows("SELECT VID FROM Contacts LIMIT 2"));
		// LIMIT 2 is sent to the API as count=2.
		assertTrue(stub.received().get(stub.received().size() - 1).endsWith("&count=2"), stub.received().toString());
		assertEquals(List.of(List.of("2", "Turing")), rows("SELECT VID, lastname FROM Contacts WHERE SearchTerms = 'ALAN'"));
		// ListId 5 is repeated in each returned row.
		assertEquals(List.of(List.of("1", "5"), List.of("3", "5")), rows("SELECT VID, ListId FROM ContactsInList WHERE ListId = 5"));
	}

	@Test
	void systemTablesAndConditionsTheApiCannotTake() throws Exception {
		assertEquals(List.of(List.of("Contacts"), List.of("ContactsInList"), List.of("Companies"), List.of("Deals")), rows("SELECT TableName FROM sys_tables"));
		assertEquals(List.of(List.of("CompanyId", "true"), List.of("name", "false")),
				rows("SELECT ColumnName, IsKey FROM sys_tablecolumns WHERE TableName = 'Companies' AND (IsKey = 1 OR ColumnName LIKE 'na%')"));
		// The lowercase 'grace' still matches VID 3, so the local comparison ignores case.
		assertEquals(List.of(List.of("3", "Hopper")), rows("SELECT VID, lastname FROM Contacts WHERE firstname = 'grace' OR VID = 0"));
		// numberofemployees comes back as a decimal number, 40.0.
		assertEquals(List.of(List.of("Bletchley Works", "40.0")), rows("SELECT name, numberofemployees FROM Companies WHERE numberofemployees > 20"));
	}

	@Test
	void minAndContactStatistics() throws Exception {
		stub.maxPageSize = 2;
		// With 2 contacts per page, MIN and COUNT still cover both pages: VIDs 2 and 3 match,
		// giving count 2.
		assertEquals(List.of(List.of("alan@example.com", "2")), rows("SELECT MIN(email), COUNT(*) FROM Contacts WHERE VID > 1"));
		// EXEC and CALL both run ContactStatistics and return the same single row.
		assertEquals(List.of(List.of("1590000200000", "3")), rows("EXEC ContactStatistics"));
		assertEquals(List.of(List.of("1590000200000", "3")), rows("CALL ContactStatistics()"));
		assertEquals("GET /contacts/v1/contacts/statistics?hapikey=k1", stub.received().get(stub.received().size() - 1));
	}
}
