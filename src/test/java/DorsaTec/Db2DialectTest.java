/*
 * Checks Db2Dialect's column type names and how buildQuery writes a parsed query: identifiers in
 * double quotes, each added WHERE condition wrapping what came before in parentheses, and LIMIT 10
 * OFFSET 20 turned into OFFSET 20 ROWS FETCH FIRST 10 ROWS ONLY.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class Db2DialectTest {
	@Test
	void typeNamesAreDb2Types() {
		Db2Dialect d = new Db2Dialect();
		assertEquals("TIMESTAMP", d.getDateTimeType());
		assertEquals("DATE", d.getDateType());
		assertEquals("SMALLINT", d.getBooleanType());
		assertEquals("DECIMAL(12,2)", d.getDecimalType(2, 12));
		assertEquals("VARCHAR(50)", d.getStringType(50));
		// Precision 40 comes out as 31, while scale 4 is kept.
		assertEquals("DECIMAL(31,4)", d.getColumnType(java.sql.Types.DECIMAL, 0, 40, 4));
	}

	@Test
	void buildQueryWritesSelectInDb2Syntax() throws Exception {
		Query q = Query.parse("SELECT DISTINCT Email, VID AS Id, COUNT(*) FROM Contacts WHERE (VID > 5 OR Name IS NULL) AND Email LIKE 'o''b%' AND VID IN (1, @p)"
				+ " GROUP BY Email ORDER BY VID DESC LIMIT 10 OFFSET 20");
		assertEquals("SELECT DISTINCT \"Email\", \"VID\" AS \"Id\", COUNT(*) FROM \"Contacts\" WHERE (((\"VID\" > 5 OR \"Name\" IS NULL) AND \"Email\" LIKE 'o''b%')"
				+ " AND \"VID\" IN (1, @p)) GROUP BY \"Email\" ORDER BY \"VID\" DESC OFFSET 20 ROWS FETCH FIRST 10 ROWS ONLY", new Db2Dialect().buildQuery(q));
		// CacheConnection.buildSql keeps LIMIT syntax instead and writes LIMIT -1 when a query has
		// only OFFSET.
		assertEquals("SELECT * FROM \"Contacts\" WHERE \"VID\" = ? LIMIT -1 OFFSET 5", new CacheConnection(null).buildSql(Query.parse("SELECT * FROM Contacts WHERE VID = ? OFFSET 5")));
	}
}
