/*
 * Checks which BaseStatement subclass StatementFactory builds for a given Database settings map,
 * command type and SQL text. It also checks which parse and type errors come out of creation and
 * which come out of execution. The create helper builds a new factory and Database for each call,
 * so no state carries between cases.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StatementFactoryTest {
	private static BaseStatement create(Map<String, String> settings, int type, String sql) throws Exception {
		return new StatementFactory().createStatement(new Database(settings), type, sql);
	}

	@Test
	void plainSelectGivesSelectStatementAndAnUnknownTableIsNamed() throws Exception {
		BaseStatement s = create(Map.of(), 1, "SELECT Email FROM Contacts");
		assertEquals(SelectStatement.class, s.getClass());
		// The table name is parsed even for a table that doesn't exist, and an unknown table only
		// fails when execute runs.
		assertEquals("Contacts", s.command.getTableName());
		BaseStatement unknown = create(Map.of(), 1, "SELECT Email FROM Nowhere");
		ProcessingException e = assertThrows(ProcessingException.class, () -> unknown.execute(new ArrayList<>()));
		assertEquals("Invalid object name 'Nowhere'.", e.getMessage());
	}

	@Test
	void eachKindGetsItsStatement() throws Exception {
		// The CACHE prefix wins even though a SELECT with two ? placeholders follows.
		assertEquals(CacheStatement.class, create(Map.of(), 1, "CACHE T SELECT * FROM S WHERE A=? AND B=?").getClass());
		assertEquals(ScopeIdentityStatement.class, create(Map.of(), 1, "SELECT SCOPE_IDENTITY()").getClass());
		assertEquals(AggregateSelectStatement.class, create(Map.of(), 1, "SELECT COUNT(*) FROM Deals").getClass());
		assertEquals(InsertStatement.class, create(Map.of(), 1, "INSERT INTO Deals (Name) VALUES (@n)").getClass());
		assertEquals(UpdateStatement.class, create(Map.of(), 1, "UPDATE Deals SET Name = 'x' WHERE Id = 1").getClass());
		assertEquals(ExecStatement.class, create(Map.of(), 1, "EXEC ContactStatistics @Id = 5").getClass());
		assertEquals(CommitStatement.class, create(Map.of(), 1, "BEGIN TRAN").getClass());
		// DUAL gives DualTableStatement only with IncludeDualTable set to "true".
		assertEquals(DualTableStatement.class, create(Map.of("IncludeDualTable", "true"), 1, "SELECT 1 FROM DUAL").getClass());
	}

	@Test
	void twoCommandsGiveBatch() throws Exception {
		// Two commands give a BatchStatement. The trailing semicolon adds no third, empty part, so
		// the length is 2.
		BaseStatement s = create(Map.of(), 1, "SELECT * FROM Contacts; DELETE FROM Deals WHERE Id = 3;");
		BaseStatement[] parts = ((BatchStatement) s).getStatements();
		assertEquals(2, parts.length);
		assertInstanceOf(DeleteStatement.class, parts[1]);
	}

	@Test
	void bracedTextOfTypeFourIsParsedWithoutBraces() throws Exception {
		// For type 4, the surrounding spaces and braces are removed before parsing, and the inner
		// text is classified as SELECT.
		BaseStatement s = create(Map.of(), 4, "  { SELECT 1 } ");
		assertEquals(PassthroughStatement.class, s.getClass());
		assertEquals(QueryType.SELECT, s.command.getQueryType());
		// Text that isn't a recognized query, such as "sp_who", is classified as UNKNOWNORSP
		// rather than rejected.
		assertEquals(QueryType.UNKNOWNORSP, create(Map.of(), 4, "sp_who").command.getQueryType());
	}

	@Test
	void unknownCommandTypeIsInvalid() {
		// Type 2 is refused at creation, and the message ends with the SQL text.
		Exception e = assertThrows(DriverException.class, () -> create(Map.of(), 2, "SELECT 1"));
		assertEquals("Invalid statement for the command type specified. SELECT 1", e.getMessage());
	}

	@Test
	void offlineTakesAllButSystemTables() throws Exception {
		Map<String, String> offline = Map.of("Offline", "true", "CacheLocation", "cache.db");
		// With Offline set and a CacheLocation given, ordinary tables go to OfflineStatement,
		// while SYS_TABLES stays a SystemTableStatement.
		assertEquals(OfflineStatement.class, create(offline, 1, "SELECT * FROM Contacts").getClass());
		assertEquals(SystemTableStatement.class, create(offline, 1, "SELECT * FROM SYS_TABLES").getClass());
	}

	@Test
	void parseErrorThrowsOnlineAndPassesWhenLenient() throws Exception {
		assertThrows(ProcessingException.class, () -> create(Map.of(), 1, "SELECT Name FROM"));
		// The same incomplete SELECT that throws with default settings becomes a
		// QueryPassthroughStatement when Lenient and QueryPassthrough are both "true".
		BaseStatement s = create(Map.of("Lenient", "true", "QueryPassthrough", "true"), 1, "SELECT Name FROM");
		assertEquals(QueryPassthroughStatement.class, s.getClass());
		Exception e = assertThrows(ProcessingException.class, () -> create(Map.of(), 1, "FETCH ALL"));
		// An unknown leading keyword is named in the error.
		assertEquals("Unrecognized keyword: 'FETCH'.", e.getMessage());
	}
}
