/*
 * Queries the started program over JDBC while it reads from a HubSpot stub. One stub and one
 * server, sharing a temporary directory for the query log and table scripts, serve every test in
 * the class, so data changed by one test stays changed for the others. column runs a query on a
 * new connection and collects the first column as strings.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import hubspotstub.HubSpotStub;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HubSpot tables read by SQL Server clients of the started program, with the query log. */
class HubSpotOverTdsTest {
	static HubSpotStub stub;
	static int port;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		stub = HubSpotStub.start("k1");
		port = TdsServerTest.startServer("APIKey=k1;BaseURL=" + stub.baseUrl() + ";Logfile=" + dir.resolve("query.log") + ";Location=" + dir);
	}

	@AfterAll
	static void stop() {
		stub.close();
	}

	static List<String> column(String sql) throws Exception {
		List<String> values = new ArrayList<>();
		try (Connection c = TdsServerTest.connect(port, "HubSpot"); Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
			while (r.next()) {
				values.add(r.getString(1));
			}
		}
		return values;
	}

	@Test
	void selectIsAnsweredAndLogged() throws Exception {
		assertEquals(List.of("2"), column("SELECT VID FROM Contacts WHERE email = 'alan@example.com'"));
		Path log = dir.resolve("query.log");
		String line = "Executed query: [SELECT VID FROM Contacts WHERE email = 'alan@example.com']. Success: 1 results";
		// The log is polled up to 50 times at 100 ms intervals, since the line may appear only
		// after the query has returned.
		for (int i = 0; i < 50 && !(Files.exists(log) && Files.readString(log).contains(line)); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.readString(log).contains(line));
	}

	/** A JDBC client's parameters, row counts, commit and rollback, and a batch that begins a transaction. */
	@Test
	void jdbcParametersCountsTransactionsAndBatches() throws Exception {
		try (Connection c = TdsServerTest.connect(port, "HubSpot"); Statement s = c.createStatement()) {
			PreparedStatement select = c.prepareStatement("SELECT VID FROM Contacts WHERE email = ?");
			for (String[] emailAndVid : new String[][] { { "alan@example.com", "2" }, { "grace@example.com", "3" } }) {
				select.setString(1, emailAndVid[0]);
				ResultSet r = select.executeQuery();
				assertTrue(r.next());
				assertEquals(emailAndVid[1], r.getString(1));
			}
			PreparedStatement update = c.prepareStatement("UPDATE Companies SET domain = ? WHERE CompanyId = ?");
			update.setString(1, "prepared.example.com");
			update.setInt(2, 10);
			assertEquals(1, update.executeUpdate());
			assertEquals(1, s.executeUpdate("UPDATE Companies SET domain = 'plain.example.com' WHERE CompanyId = 11"));
			// With autocommit off, BEGIN TRAN, commit and rollback only need to succeed; the two
			// updates ran earlier, so rollback does not undo them, as the final domain check
			// shows.
			c.setAutoCommit(false);
			s.execute("BEGIN TRAN");
			c.commit();
			c.rollback();
			c.setAutoCommit(true);
			// A batch starting with BEGIN TRANSACTION still returns the SELECT's result set.
			ResultSet r = s.executeQuery("BEGIN TRANSACTION; SELECT 1 AS a");
			assertTrue(r.next());
			assertEquals(1, r.getInt("a"));
		}
		assertEquals(List.of("prepared.example.com", "plain.example.com"), column("SELECT domain FROM Companies ORDER BY CompanyId"));
		assertEquals(List.of("5"), column("SELECT 5 AS z"));
	}

	@Test
	void functionsOverRowsAndATableScriptInTheMetadata() throws Exception {
		// ENDSWITH yields 0 or 1 per contact, and CURRENT_DATE only has to evaluate.
		assertEquals(List.of("0", "1", "0"), column("SELECT ENDSWITH(email, 'n@example.com') AS e, CURRENT_DATE AS d FROM Contacts"));
		// A script written after the server started still shows in sys_tables and sys_tablecolumns
		// and can be queried.
		Files.writeString(dir.resolve("Calc.rsd"), "<rsb:script><rsb:info title=\"Calc\"><attr name=\"Amount\" xs:type=\"decimal\" precision=\"10\" scale=\"2\"/>"
				+ "</rsb:info><rsb:script method=\"GET\"><rsb:set attr=\"Amount\" value=\"12.345\"/><rsb:push/></rsb:script></rsb:script>");
		assertTrue(column("SELECT TableName FROM sys_tables").contains("Calc"));
		assertEquals(List.of("Amount"), column("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Calc'"));
		// Amount has scale 2, so the pushed 12.345 comes back as 12.35.
		assertEquals(List.of("12.35"), column("SELECT Amount FROM Calc"));
	}
}
