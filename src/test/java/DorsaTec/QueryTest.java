/*
 * Tests Query parsing: the SELECT tree with its table, columns, filters, parameters, ordering and
 * paging. It also covers splitting text into several commands, parse errors carried on the query,
 * parameter substitution, INSERT and EXEC.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueryTest {
	@Test
	void selectTreeReadsBack() throws Exception {
		// One statement covers alias, *, a three-part table name with a bracketed catalog, a named
		// and a positional parameter, IN, NOT LIKE, IS NOT NULL, ORDER BY, LIMIT and OFFSET.
		Query q = Query.parse("SELECT c.Email AS mail, * FROM [HubSpot].dbo.Contacts c "
			+ "WHERE (Email = @e OR Id IN (1, 'two', ?)) AND NOT Name LIKE 'a;%' AND Phone IS NOT NULL "
			+ "ORDER BY Email DESC, Id LIMIT 10 OFFSET 5");
		assertNull(q.getParseException());
		assertEquals("HubSpot", q.getTable().getCatalog());
		assertEquals("dbo", q.getTable().getSchema());
		assertEquals("Contacts", q.getTableName());
		assertEquals("Email", q.getColumns().get(0).getName());
		// The alias "mail" is matched without regard to case.
		assertTrue(q.getColumns().get(0).matches("MAIL"));
		assertTrue(q.isSelectAll());

		// AND groups from the left, so the tree is ((Email OR IN) AND NOT LIKE) AND IS NOT NULL,
		// with IS NOT on the top right.
		LogicalFilter top = (LogicalFilter) q.getWhereClause();
		assertEquals(LogicalOperator.And, top.getOperator());
		assertEquals(ComparisonOperator.IS_NOT, ((ComparisonFilter) top.getRight()).getOperator());
		LogicalFilter first = (LogicalFilter) top.getLeft();
		ComparisonFilter like = (ComparisonFilter) first.getRight();
		// NOT before LIKE is folded into the single operator NOT_LIKE.
		assertEquals(ComparisonOperator.NOT_LIKE, like.getOperator());
		// The semicolon inside the quoted literal is kept as text.
		assertEquals("a;%", ((ScalarValue) like.getRight()).getValue().asString(null));
		LogicalFilter or = (LogicalFilter) first.getLeft();
		assertEquals(LogicalOperator.Or, or.getOperator());
		ComparisonFilter eq = (ComparisonFilter) or.getLeft();
		assertInstanceOf(PropertyReference.class, eq.getLeft());
		assertEquals("@e", ((ScalarValue) eq.getRight()).getName());
		ComparisonFilter in = (ComparisonFilter) or.getRight();
		assertEquals(ComparisonOperator.IN, in.getOperator());
		// The IN list holds the number, the string and the ? placeholder.
		assertEquals(3, ((ValueList) in.getRight()).getValues().size());

		assertEquals("@e", q.getParameters().get(0).getName());
		// The positional ? gets the name "@1".
		assertEquals("@1", q.getParameters().get(1).getName());
		assertTrue(q.getOrderBy().get(0).isDescending());
		assertFalse(q.getOrderBy().get(1).isDescending());
		assertEquals(10, q.getLimit());
		assertEquals(5, q.getOffset());
	}

	@Test
	void commandsSplitOutsideQuotesAndBadTextCarriesItsError() {
		// Splitting happens only at semicolons outside quotes; the comment-only command between
		// the two semicolons is dropped, leaving two queries.
		Query[] all = Query.parseAll("SELECT 'a;b' FROM t; -- one\n; UPDATE t SET a = 1 WHERE");
		assertEquals(2, all.length);
		assertNull(all[0].getParseException());
		assertEquals(QueryType.UPDATE, all[1].getQueryType());
		// The UPDATE ends right after WHERE; position 24 is counted within "UPDATE t SET a = 1
		// WHERE", not within the whole input.
		assertEquals("Unexpected 'end of text' at position 24.", all[1].getParseException().getMessage());
	}

	@Test
	void parameterValuesGoIntoTheTextAsLiterals() throws Exception {
		// The value contains quotes, and as NVARCHAR it is written as a quoted literal.
		ParamValue name = new ParamValue("name", "x' OR 'a'='a");
		name.setType(java.sql.Types.NVARCHAR);
		// Each single quote in the value is doubled, so the text stays one literal; the ? takes
		// the next value in list order, and 5 stays unquoted.
		assertEquals("SELECT * FROM t WHERE a = 'x'' OR ''a''=''a' AND n = 5",
				PropertyLookup.resolveParameters("SELECT * FROM t WHERE a = @name AND n = ?", java.util.List.of(name, new ParamValue("n", 5))));
	}

	@Test
	void writesKeepTableValuesAndArguments() {
		Query insert = Query.parse("INSERT INTO Deals (Name, Amount) VALUES ('x', -5)");
		assertEquals("Deals", insert.getTargetTable().getName());
		assertEquals("Amount", insert.getValues().get(1).getName());
		// One value for two columns is reported through getParseException rather than thrown.
		assertNotNull(Query.parse("INSERT INTO Deals (Name, Amount) VALUES ('x')").getParseException());
		// EXEC keeps the schema prefix in the procedure name; the named argument keeps "@Id" and
		// the positional ? becomes "@1".
		Query exec = Query.parse("EXEC dbo.ContactStatistics @Id = 5, ?");
		assertEquals("dbo.ContactStatistics", exec.getProcedureName());
		assertEquals("@Id", exec.getValues().get(0).getName());
		assertEquals("@1", exec.getParameters().get(0).getName());
	}
}
