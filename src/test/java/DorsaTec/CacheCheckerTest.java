package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheCheckerTest {
	@TempDir
	Path dir;

	/** A connection whose tables are those of a SQLite source, answered through the engine's statements. */
	private static class SourceDatabase extends Database {
		final List<String> log = new ArrayList<>();
		final Connection source;
		final Set<String> keys;

		SourceDatabase(Path dir, Connection source, Set<String> keys) {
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
					BaseStatement s = request.getQuery().getText() != null ? super.createStatement(request) : new BaseStatement() {
						@Override
						public CommandResult execute(List<ParamValue> parameters) throws Exception {
							PreparedStatement ps = source.prepareStatement(DialectFactory.getDefault().useMarkers().generateSelect(command.getSelect()));
							for (int i = 0; i < parameters.size(); i++) {
								ps.setObject(i + 1, new SqliteDialect().convertValue(parameters.get(i).getValue(), 0));
							}
							ResultSet rs = ps.executeQuery();
							ResultSetMetaData md = rs.getMetaData();
							Vector<Object> columns = new Vector<>();
							for (int i = 1; i <= md.getColumnCount(); i++) {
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
							return new VectorRowSource(columns, rows);
						}
					};
					s.initialize(SourceDatabase.this, request.getQuery(), 1);
					return s;
				}
			};
		}

		void run(String sql) throws Exception {
			new StatementFactory().createStatement(this, 1, sql).execute(new ArrayList<>());
		}

		String cached(String sql) throws Exception {
			StringBuilder sb = new StringBuilder();
			try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + getSetting("CacheLocation")); ResultSet rs = c.createStatement().executeQuery(sql)) {
				while (rs.next()) {
					sb.append(sb.length() > 0 ? ";" : "").append(rs.getString(1)).append(',').append(rs.getString(2));
				}
			}
			return sb.toString();
		}
	}

	@Test
	void checkCacheLogsChangedMissingAndOrphanRowsAndRepairsWithUpdate() throws Exception {
		Connection src = DriverManager.getConnection("jdbc:sqlite::memory:");
		src.createStatement().executeUpdate("CREATE TABLE Members (VID INTEGER, Email TEXT, Modified TEXT)");
		src.createStatement().executeUpdate("INSERT INTO Members VALUES (1,'a@x','2024-01-01 10:00:00.000'),(2,'b@x','2024-01-02 10:00:00.000'),(3,'c@x','2024-01-03 10:00:00.000')");
		SourceDatabase db = new SourceDatabase(dir, src, Set.of("VID"));
		db.run("CACHE Members SELECT * FROM Members");
		assertEquals("1,a@x;2,b@x;3,c@x", db.cached("SELECT VID, Email FROM Members ORDER BY VID"));

		src.createStatement().executeUpdate("UPDATE Members SET Email='b2@x', Modified='2024-02-01 09:00:00.000' WHERE VID=2");
		src.createStatement().executeUpdate("DELETE FROM Members WHERE VID=3");
		src.createStatement().executeUpdate("INSERT INTO Members VALUES (4,'d@x','2024-01-04 10:00:00.000')");
		db.run("CHECKCACHE Members");
		assertTrue(db.log.contains("Record from source with VID '2' is out of date in the cache."), db.log.toString());
		assertTrue(db.log.contains("Record from source with VID '4' does not exist in the cache."));
		assertTrue(db.log.contains("Record from cache with VID '3' does not exist in the data source."));
		assertEquals("1,a@x;2,b@x;3,c@x", db.cached("SELECT VID, Email FROM Members ORDER BY VID"));

		db.run("CHECKCACHE Members UPDATE");
		assertEquals("1,a@x;2,b2@x;4,d@x", db.cached("SELECT VID, Email FROM Members ORDER BY VID"));
		db.log.clear();
		db.run("CHECKCACHE Members");
		assertEquals(List.of("Executing CheckCache query", "No inconsistencies found.  Database is in-sync.", "CheckCache complete."), db.log);
	}

	@Test
	void compositeKeysAreComparedWholeAndKeptApart() throws Exception {
		Connection src = DriverManager.getConnection("jdbc:sqlite::memory:");
		src.createStatement().executeUpdate("CREATE TABLE Pairs (A TEXT, B TEXT, Modified TEXT)");
		src.createStatement().executeUpdate("INSERT INTO Pairs VALUES ('1','23','2024-01-01 00:00:00.000'),('12','3','2024-01-02 00:00:00.000')");
		SourceDatabase db = new SourceDatabase(dir, src, Set.of("A", "B"));
		db.run("CACHE Pairs SELECT * FROM Pairs");
		db.run("CHECKCACHE Pairs");
		assertTrue(db.log.contains("No inconsistencies found.  Database is in-sync."), db.log.toString());

		src.createStatement().executeUpdate("DELETE FROM Pairs WHERE A='12'");
		db.run("CHECKCACHE Pairs UPDATE");
		assertTrue(db.log.contains("Record from cache with A,B '12,3' does not exist in the data source."), db.log.toString());
		assertEquals("1,23", db.cached("SELECT A, B FROM Pairs"));
	}

	@Test
	void dateRangeNeedsModifiedTimeColumn() throws Exception {
		Connection src = DriverManager.getConnection("jdbc:sqlite::memory:");
		src.createStatement().executeUpdate("CREATE TABLE Owners (Id INTEGER, Name TEXT)");
		SourceDatabase db = new SourceDatabase(dir, src, Set.of("Id"));
		Exception e = assertThrows(Exception.class, () -> db.run("CHECKCACHE Owners FROM '2024-01-01' TO '2024-02-01'"));
		assertEquals("This table does not support a date range for the CHECKCACHE statement.", e.getMessage());
	}
}
