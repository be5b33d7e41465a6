/*
 * Exercises CACHE and CHECKCACHE against two sources: the stub HTTP server through an ordinary
 * Database, and an in-memory SQLite database wrapped by SourceDatabase. The tests fill a SQLite
 * cache file, change the source, then check the logged inconsistency messages and the cache
 * contents after CHECKCACHE ... UPDATE. The last test reads cached rows through a TDS server, once
 * with the #CACHE suffix and once in offline mode.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import hubspotstub.HubSpotStub;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheCheckerTest {
	@TempDir
	Path dir;

	/** A connection whose tables are those of a SQLite source, answered through the engine's statements. */
	private static class SourceDatabase extends Database {
		/**
		 * Log messages are captured here so that tests can assert on them.
		 */
		final List<String> log = new ArrayList<>();
		final Connection source;
		/**
		 * The column names reported as keys in the column records.
		 */
		final Set<String> keys;
		/** Results given and not yet closed. */
		int open;

		SourceDatabase(Path dir, Connection source, Set<String> keys) {
			// Modified is the column the cache check compares.
			super(Map.of("CacheLocation", dir.resolve("cache.db").toString(), "ReplicationTimeCheckColumn", "Modified"));
			this.source = source;
			this.keys = keys;
		}

		@Override
		public void log(String message, int level) {
			log.add(message);
		}

		@Override
		public CommandExecutor getExecutor() {
			return new CommandExecutor(this) {
				@Override
				protected BaseStatement createStatement(CommandRequest request) throws Exception {
					// A query with text goes down the normal path; one without text runs its
					// parsed select against SQLite.
					BaseStatement s = request.getQuery().getText() != null ? super.createStatement(request) : new BaseStatement() {
						@Override
						public CommandResult execute(List<ParamValue> parameters) throws Exception {
							// The select is regenerated as SQL with markers, so the values are
							// bound with setObject.
							PreparedStatement ps = source.prepareStatement(DialectFactory.getDefault().useMarkers().generateSelect(command.getSelect()));
							for (int i = 0; i < parameters.size(); i++) {
								// JDBC parameters start at 1; SqliteDialect converts each value
								// before it is bound.
								ps.setObject(i + 1, new SqliteDialect().convertValue(parameters.get(i).getValue(), 0));
							}
							ResultSet rs = ps.executeQuery();
							ResultSetMetaData md = rs.getMetaData();
							Vector<Object> columns = new Vector<>();
							for (int i = 1; i <= md.getColumnCount(); i++) {
								// Size 100 keeps text columns under the NTEXT cutoff in
								// VectorRowSource.
								columns.add(VectorRowSource.column(md.getColumnName(i), md.getColumnType(i), 100, keys.contains(md.getColumnName(i))));
							}
							Vector<Object> rows = new Vector<>();
							while (rs.next()) {
								Vector<Object> row = new Vector<>();
								for (int i = 1; i <= md.getColumnCount(); i++) {
									row.add(rs.getObject(i));
								}
								rows.add(row);
							}
							// The close override undoes this increment, so a count of 0 later
							// shows every result was closed.
							open++;
							return new VectorRowSource(columns, rows) {
								@Override
								public void close() {
									open--;
								}
							};
						}
					};
					s.initialize(SourceDatabase.this, request.getQuery(), 1);
					return s;
				}
			};
		}

		void run(String sql) throws Exception {
			// Runs with an empty parameter list.
			new StatementFactory().createStatement(this, 1, sql).execute(new ArrayList<>());
		}
	}

	private static String cached(Path file, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				// Rows come out as "col1,col2", joined by ";".
				sb.append(sb.length() > 0 ? ";" : "").append(rs.getString(1)).append(',').append(rs.getString(2));
			}
		}
		return sb.toString();
	}

	@Test
	void checkCacheFindsChangedAndOrphanContactsAtTheStandInAndRepairsWithUpdate() throws Exception {
		// setDefault changes the zone for the whole JVM, so the old zone is kept to restore in
		// finally.
		TimeZone zone = TimeZone.getDefault();
		// Away from GMT, a time turned to GMT differs from the time as read.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
		try (HubSpotStub stub = HubSpotStub.start("k1")) {
			List<String> log = new ArrayList<>();
			// lastmodifieddate is the column the cache check compares, and times are turned to
			// GMT.
			Database db = new Database(Map.of("APIKey", "k1", "BaseURL", stub.baseUrl(), "CacheLocation", dir.resolve("hs.db").toString(),
					"ReplicationTimeCheckColumn", "lastmodifieddate", "convertdatetimetogmt", "true")) {
				@Override
				public void log(String message, int level) {
					log.add(message);
				}
			};
			// The first CACHE stores all three stub contacts.
			new StatementFactory().createStatement(db, 1, "CACHE Contacts SELECT * FROM Contacts").execute(new ArrayList<>());
			assertEquals("1,ada@example.com;2,alan@example.com;3,grace@example.com", cached(dir.resolve("hs.db"), "SELECT VID, email FROM Contacts ORDER BY VID"));

			JsonArray contacts = stub.data.getAsJsonArray("contacts");
			JsonObject alan = contacts.get(1).getAsJsonObject().getAsJsonObject("properties");
			alan.getAsJsonObject("email").addProperty("value", "alan.t@example.com");
			// A new email and modified time put VID 2 out of date; removing index 2 deletes VID 3
			// from the source.
			alan.getAsJsonObject("lastmodifieddate").addProperty("value", "1700000000000");
			contacts.remove(2);
			new StatementFactory().createStatement(db, 1, "CHECKCACHE Contacts").execute(new ArrayList<>());
			// Plain CHECKCACHE only logs; the filter keeps just the per-record messages.
			assertEquals(List.of("Record from source with VID '2' is out of date in the cache.", "Record from cache with VID '3' does not exist in the data source."),
					log.stream().filter(l -> l.startsWith("Record")).toList());

			new StatementFactory().createStatement(db, 1, "CHECKCACHE Contacts UPDATE").execute(new ArrayList<>());
			// UPDATE rewrites VID 2 and removes VID 3 from the cache.
			assertEquals("1,ada@example.com;2,alan.t@example.com", cached(dir.resolve("hs.db"), "SELECT VID, email FROM Contacts ORDER BY VID"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void compositeKeysAreKeptApartAndMissingTimesCompare() throws Exception {
		Connection src = DriverManager.getConnection("jdbc:sqlite::memory:");
		src.createStatement().executeUpdate("CREATE TABLE Pairs (A TEXT, B TEXT, Modified TEXT)");
		// The keys 1/23 and 12/3 would match if joined with no separator; the third row has no
		// Modified time.
		src.createStatement().executeUpdate("INSERT INTO Pairs VALUES ('1','23','2024-01-01 00:00:00.000'),('12','3','2024-01-02 00:00:00.000'),('5','6',NULL)");
		SourceDatabase db = new SourceDatabase(dir, src, Set.of("A", "B"));
		db.run("CACHE Pairs SELECT * FROM Pairs");
		db.run("CHECKCACHE Pairs");
		// The second check runs with the source unchanged, so no mismatch is expected, and 0 open
		// results shows each one was closed.
		assertTrue(db.log.contains("No inconsistencies found.  Database is in-sync."), db.log.toString());
		assertEquals(0, db.open);

		src.createStatement().executeUpdate("DELETE FROM Pairs WHERE A='12'");
		db.run("CHECKCACHE Pairs UPDATE");
		// A composite key is reported as its column names and its values, each comma-joined.
		assertTrue(db.log.contains("Record from cache with A,B '12,3' does not exist in the data source."), db.log.toString());
		// The deleted pair 12/3 is gone from the cache, and the other two pairs remain.
		assertEquals("1,23;5,6", cached(dir.resolve("cache.db"), "SELECT A, B FROM Pairs ORDER BY A"));
	}

	@Test
	void dateRangeNeedsModifiedTimeColumn() throws Exception {
		Connection src = DriverManager.getConnection("jdbc:sqlite::memory:");
		src.createStatement().executeUpdate("CREATE TABLE Owners (Id INTEGER, Name TEXT)");
		SourceDatabase db = new SourceDatabase(dir, src, Set.of("Id"));
		// Owners has no Modified column, so a FROM ... TO range is refused.
		Exception e = assertThrows(Exception.class, () -> db.run("CHECKCACHE Owners FROM '2024-01-01' TO '2024-02-01'"));
		assertEquals("This table does not support a date range for the CHECKCACHE statement.", e.getMessage());
	}

	@Test
	void cachedContactsAreReadBackWithCacheSuffixAndOffline() throws Exception {
		try (HubSpotStub stub = HubSpotStub.start("k1")) {
			Path log = dir.resolve("query.log");
			// Logfile with Verbosity 2 makes the server log the queries it runs.
			String settings = "APIKey=k1;BaseURL=" + stub.baseUrl() + ";CacheLocation=" + dir.resolve("hs.db") + ";Logfile=" + log + ";Verbosity=2;SupportSQLSelectInto=true";
			String sql = "SELECT VID, email FROM Contacts#CACHE WHERE VID >= 2 ORDER BY VID DESC";
			int requests;
			try (Connection c = TdsServerTest.connect(TdsServerTest.startServer(settings), "HubSpot"); Statement s = c.createStatement()) {
				assertTrue(Settings.current.getBoolean(SettingKey.SupportSQLSelectInto));
				s.execute("CACHE Contacts SELECT * FROM Contacts");
				// The request count after caching; later reads must not reach the stub.
				requests = stub.received().size();
				// With #CACHE, the rows come from the cache: VID 2 and up, in descending order.
				assertEquals("3,grace@example.com;2,alan@example.com", rows(s, sql));
				// Deals was never cached, so its #CACHE name is unknown.
				assertEquals("Invalid object name 'Deals#CACHE'.", assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Deals#CACHE")).getMessage());
			}
			try (Connection c = TdsServerTest.connect(TdsServerTest.startServer(settings + ";Offline=true"), "HubSpot"); Statement s = c.createStatement()) {
				// Offline=true makes the plain table name read from the cache, and the unchanged
				// request count below confirms it.
				assertEquals("3,grace@example.com;2,alan@example.com", rows(s, sql.replace("#CACHE", "")));
			}
			assertEquals(requests, stub.received().size());
			// Polls for up to 5 seconds (50 tries of 100 ms), since the log may lag behind the
			// queries.
			for (int i = 0; i < 50 && !(Files.exists(log) && Files.readString(log).contains("Cached 3 rows")); i++) {
				Thread.sleep(100);
			}
			assertTrue(Files.readString(log).contains("Executed query: [SELECT * FROM \"Contacts\"]."));
		}
	}

	private static String rows(Statement s, String sql) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				sb.append(sb.length() > 0 ? ";" : "").append(rs.getString(1)).append(',').append(rs.getString(2));
			}
		}
		return sb.toString();
	}
}
