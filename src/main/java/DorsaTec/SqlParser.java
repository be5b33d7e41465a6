/*
 * Turns SQL text into Query objects by recursive descent over the tokens of a ParseReader. parse
 * handles one command: it strips a {…} escape, lets command() dispatch on the first word and fill
 * the shared Query, and stores any ProcessingException in the query instead of throwing it.
 * parseAll cuts text at semicolons and hands each piece to addCommands, which splits it further
 * wherever command() stopped before another verb. Conditions descend through condition, and, not,
 * comparison and term, and one ParseContext per command registers every parameter met on the way.
 */
package DorsaTec;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Parses SQL text into Query objects: SELECT (columns, functions, FROM, WHERE, GROUP BY, HAVING,
 * ORDER BY, TOP, LIMIT, OFFSET, UNION, INTO), INSERT, UPSERT, UPDATE, DELETE, EXEC, CALL, CACHE, CHECKCACHE,
 * transactions, SET and USE.
 */
final class SqlParser {
	/**
	 * Words that may start a command. command() ends the current command before such a word, and
	 * skipName never takes one as a transaction name.
	 */
	private static final Set<String> COMMAND_VERBS = Set.of("SELECT", "INSERT", "UPSERT", "UPDATE", "DELETE", "EXEC", "EXECUTE",
		"CALL", "CACHE", "CHECKCACHE", "BEGIN", "COMMIT", "ROLLBACK", "SET", "USE");
	/**
	 * Words that can never be a term or an alias, so in "SELECT a FROM t" the FROM is not read as
	 * the alias of a.
	 */
	private static final Set<String> RESERVED = Set.of("SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT",
		"OFFSET", "UNION", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "OUTER", "ON", "INTO", "VALUES", "SET",
		"AND", "OR", "NOT", "IN", "IS", "LIKE", "FETCH", "AS", "ASC", "DESC", "BY", "WITH");

	private final ParseReader reader;
	/**
	 * Registers each parameter of the command. Each SELECT and the Query take their parameter list
	 * from it.
	 */
	private final ParseContext context = new ParseContext();
	private final Query query;

	/**
	 * Private: each command gets a fresh parser through parse.
	 */
	private SqlParser(String text, Query query) {
		this.reader = new ParseReader(text);
		this.query = query;
		query.parameters = context.getParameters();
	}

	/** Parses one command; a command that does not parse carries its error. */
	static Query parse(String text) {
		Query query = new SqlQuery(text, null, QueryType.UNKNOWNORSP);
		String body = text == null ? "" : text.trim();
		// A JDBC-style escape such as "{call p(1)}" is parsed as "call p(1)" with escaped set.
		// "{}" leaves an empty body and so gets the empty-command error.
		if (body.length() > 1 && body.startsWith("{") && body.endsWith("}")) {
			query.escaped = true;
			body = body.substring(1, body.length() - 1);
		}
		try {
			new SqlParser(body, query).command();
		} catch (ProcessingException e) {
			query.error = e;
			// kind is cleared only when no verb was recognized. "SELECT FROM" keeps kind SELECT
			// along with its error, while "FOO 1" loses its kind.
			if (query.type == QueryType.UNKNOWNORSP) {
				query.kind = null;
			}
		}
		return query;
	}

	/** Splits text at the semicolons outside quotes and comments and parses each command. */
	static Query[] parseAll(String text) {
		List<Query> commands = new ArrayList<>();
		String all = text == null ? "" : text;
		ParseReader r = new ParseReader(all);
		int start = 0;
		boolean any = false;
		try {
			for (;;) {
				Token t = r.next();
				// Tokens are scanned rather than characters, so a semicolon inside a string does
				// not split. A piece with no tokens, as between ";;", is skipped.
				if (t.kind == Token.END || t.equals(";")) {
					if (any) {
						addCommands(commands, all.substring(start, t.start).trim());
					}
					if (t.kind == Token.END) {
						break;
					}
					// The next piece starts just after the one-character semicolon.
					start = t.start + 1;
					any = false;
				} else {
					any = true;
				}
			}
		} catch (ProcessingException e) {
			// When the tokenizer fails, as on an unclosed quote, all text from the current piece
			// on goes to parse as one command.
			commands.add(parse(all.substring(start).trim()));
		}
		return commands.toArray(new Query[0]);
	}

	/** Adds the commands of one piece of text, which may follow each other without semicolons. */
	private static void addCommands(List<Query> commands, String text) {
		Query query = parse(text);
		// Example: "BEGIN TRAN SELECT 1" first parses with end at SELECT, so "BEGIN TRAN" is
		// parsed again on its own and the loop goes on with "SELECT 1". Escaped commands are never
		// split.
		while (query.end > 0 && !query.escaped) {
			commands.add(parse(text.substring(0, query.end).trim()));
			text = text.substring(query.end).trim();
			query = parse(text);
		}
		commands.add(query);
	}

	private void set(String kind, QueryType type) {
		query.kind = kind;
		query.type = type;
	}

	private void command() throws ProcessingException {
		Token t = reader.next();
		if (t.kind == Token.END) {
			throw Messages.error("SQLParser", "The command is empty.", null);
		}
		// An XML updategram: the text is read with readText instead of being parsed into clauses.
		if (t.equals("<")) {
			reader.readText();
			set("UPDATEGRAM", QueryType.XML);
			return;
		}
		// A first token that is not a word maps to "" and so to the unrecognized-keyword error.
		String verb = t.kind == Token.WORD ? t.text.toUpperCase() : "";
		switch (verb) {
		case "SELECT":
			selectCommand();
			break;
		case "INSERT":
		case "UPSERT":
			set(verb, verb.equals("INSERT") ? QueryType.INSERT : QueryType.UPSERT);
			insert();
			break;
		case "UPDATE":
			set(verb, QueryType.UPDATE);
			query.target = name();
			reader.accept("SET");
			// Each assigned column is the next token's value, whatever its kind, as in "SET a = 1,
			// b = ?".
			do {
				String column = reader.next().value;
				reader.accept("=");
				query.values.add(new Assignment(column, term()));
			} while (skipIf(","));
			if (skipIf("WHERE")) {
				query.where = condition();
			}
			break;
		case "DELETE":
			set(verb, QueryType.DELETE);
			// FROM is optional, so "DELETE t" and "DELETE FROM t" are the same.
			skipIf("FROM");
			query.target = name();
			if (skipIf("WHERE")) {
				query.where = condition();
			}
			break;
		case "EXEC":
		case "EXECUTE":
			set("EXEC", QueryType.EXEC);
			exec();
			break;
		case "CALL":
			set("EXEC", QueryType.CALL);
			query.target = name();
			if (skipIf("(") && !skipIf(")")) {
				arguments();
				reader.accept(")");
			}
			break;
		case "CACHE":
			set(verb, QueryType.CACHE);
			query.target = name();
			// Only a SELECT without INTO may follow the cache's name.
			reader.accept("SELECT");
			query.statement = select(false);
			break;
		case "CHECKCACHE":
			set(verb, QueryType.CHECKCACHE);
			query.target = name();
			checkCacheOptions();
			break;
		case "BEGIN":
			set(verb, QueryType.COMMIT);
			Token tran = reader.next();
			// BEGIN must be followed by TRAN or TRANSACTION. A name after that is optional.
			if (!tran.equals("TRAN") && !tran.equals("TRANSACTION")) {
				throw unexpected(tran);
			}
			skipName();
			break;
		case "IF":
			// Only IF @@TRANCOUNT > 0 COMMIT|ROLLBACK [TRAN].
			reader.accept("@@TRANCOUNT");
			reader.accept(">");
			Token zero = reader.next();
			// The token's text must be exactly 0, so "> 00" is rejected.
			if (!zero.text.equals("0")) {
				throw unexpected(zero);
			}
			Token end = reader.next();
			if (!end.equals("COMMIT") && !end.equals("ROLLBACK")) {
				throw unexpected(end);
			}
			// SqlBatch uses this flag to answer with a bare DONE when the session has no open
			// transaction.
			query.ifTransaction = true;
			verb = end.text.toUpperCase();
			// fall through: the command is the COMMIT or ROLLBACK.
		case "COMMIT":
		case "ROLLBACK":
			set(verb, QueryType.COMMIT);
			// A transaction name is skipped only after TRAN, TRANSACTION or WORK. In "COMMIT t1",
			// t1 is left as an unexpected token.
			if (skipIf("TRAN") || skipIf("TRANSACTION") || skipIf("WORK")) {
				skipName();
			}
			break;
		case "SET":
		case "USE":
			// SET and USE are not parsed: their text is consumed and they become NOQUERY commands.
			reader.readText();
			set("NOQUERY", QueryType.UNKNOWNORSP);
			break;
		default:
			throw Messages.error("SQLParser", "Unrecognized keyword: '{0}'.", new Object[] { t.text });
		}
		if (!reader.isAtEnd()) {
			// A batch may run commands together without semicolons: the next one starts at its verb.
			Token next = reader.peek();
			// Example: in "DELETE FROM t SELECT 1", parsing stops at SELECT and end records its
			// offset for addCommands. Any other leftover token is an error.
			if (next.kind == Token.WORD && COMMAND_VERBS.contains(next.text.toUpperCase())) {
				query.end = next.start;
				return;
			}
			throw unexpected(reader.next());
		}
	}

	/** [STAGING table] [FROM 'time'] [TO 'time'] [UPDATE] [SKIPDELETE], in any order. */
	private void checkCacheOptions() throws ProcessingException {
		// Options are kept in order, each as an Assignment named by its upper-cased keyword.
		// UPDATE and SKIPDELETE are flags with no value, and a repeated option is added again.
		while (!reader.isAtEnd()) {
			Token t = reader.next();
			String option = t.kind == Token.WORD ? t.text.toUpperCase() : "";
			if (option.equals("STAGING")) {
				query.values.add(new Assignment(option, new PropertyReference(name().getFullName())));
			} else if (option.equals("FROM") || option.equals("TO")) {
				query.values.add(new Assignment(option, term()));
			} else if (option.equals("UPDATE") || option.equals("SKIPDELETE")) {
				query.values.add(new Assignment(option, null));
			} else {
				throw unexpected(t);
			}
		}
	}

	private void selectCommand() throws ProcessingException {
		set("SELECT", QueryType.SELECT);
		// Only the first SELECT may have INTO, and only it is kept in statement. Each UNION part
		// is parsed with select(false) and turns the kind to UNION.
		query.statement = select(true);
		while (skipIf("UNION")) {
			skipIf("ALL");
			reader.accept("SELECT");
			select(false);
			set("UNION", QueryType.SELECT);
		}
		// A plain SELECT whose table ends in #CACHE, in any case, becomes CACHEDQUERY. SELECTINTO
		// and UNION keep their kind.
		if ("SELECT".equals(query.kind) && query.statement.getTableName().toUpperCase().endsWith("#CACHE")) {
			query.kind = "CACHEDQUERY";
		}
	}

	/**
	 * Clauses are accepted only in this order: DISTINCT, TOP, columns, INTO, FROM, WHERE, GROUP
	 * BY, HAVING, ORDER BY, LIMIT, OFFSET with FETCH, then LIMIT again.
	 */
	private SelectStatement select(boolean intoAllowed) throws ProcessingException {
		SelectStatement s = new SelectStatement();
		s.setParameters(context.getParameters());
		if (skipIf("DISTINCT")) {
			s.setDistinct(true);
		}
		if (skipIf("TOP")) {
			// TOP 5 and TOP (5) both set the limit.
			boolean paren = skipIf("(");
			s.setLimit(count());
			if (paren) {
				reader.accept(")");
			}
		}
		do {
			QueryNode column = term();
			// A column alias follows AS, or stands bare when it is a name, a string or a
			// non-reserved word.
			if (skipIf("AS")) {
				column.setAlias(reader.next().value);
			} else if (isAlias(reader.peek())) {
				column.setAlias(reader.next().value);
			}
			s.getColumns().add(column);
		} while (skipIf(","));
		if (intoAllowed && skipIf("INTO")) {
			query.target = name();
			set("SELECTINTO", QueryType.SELECTINTO);
		}
		if (skipIf("FROM")) {
			s.setTable(name());
			// The table alias follows the same rule as a column alias.
			if (skipIf("AS") || isAlias(reader.peek())) {
				s.setTableAlias(reader.next().value);
			}
		}
		if (skipIf("WHERE")) {
			s.setWhere(condition());
		}
		if (skipIf("GROUP")) {
			reader.accept("BY");
			do {
				s.getGroupBy().add(term());
			} while (skipIf(","));
		}
		if (skipIf("HAVING")) {
			s.setHaving(condition());
		}
		if (skipIf("ORDER")) {
			reader.accept("BY");
			do {
				QueryNode column = term();
				// ASC is only skipped, because ascending is the default.
				boolean descending = skipIf("DESC");
				if (!descending) {
					skipIf("ASC");
				}
				s.getOrderBy().add(new OrderByItem(column, descending));
			} while (skipIf(","));
		}
		if (skipIf("LIMIT")) {
			s.setLimit(count());
			// LIMIT 10, 5 gives offset 10 and limit 5.
			if (skipIf(",")) {
				s.setOffset(s.getLimit());
				s.setLimit(count());
			}
		}
		if (skipIf("OFFSET")) {
			s.setOffset(count());
			// FETCH is read only after ROWS or ROW. OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY gives
			// offset 20 and limit 10.
			if (skipIf("ROWS") || skipIf("ROW")) {
				if (skipIf("FETCH")) {
					if (!skipIf("NEXT")) {
						reader.accept("FIRST");
					}
					s.setLimit(count());
					if (!skipIf("ROWS")) {
						reader.accept("ROW");
					}
					reader.accept("ONLY");
				}
			}
		}
		// A LIMIT after OFFSET, as in OFFSET 20 LIMIT 10, replaces any limit set before.
		if (skipIf("LIMIT")) {
			s.setLimit(count());
		}
		return s;
	}

	private void insert() throws ProcessingException {
		skipIf("INTO");
		query.target = name();
		List<String> columns = new ArrayList<>();
		// The column list is required, and only one VALUES row is read.
		reader.accept("(");
		do {
			Token c = reader.next();
			if (c.kind != Token.WORD && c.kind != Token.NAME) {
				throw unexpected(c);
			}
			columns.add(c.value);
		} while (skipIf(","));
		reader.accept(")");
		reader.accept("VALUES");
		reader.accept("(");
		int i = 0;
		do {
			QueryNode value = term();
			// Values pair with columns by position. (a, b) VALUES (1, 2, 3) fails at the third
			// value, and (a, b) VALUES (1) fails after the list.
			if (i >= columns.size()) {
				throw Messages.error("SQLParser", "There are more values than columns.", null);
			}
			query.values.add(new Assignment(columns.get(i++), value));
		} while (skipIf(","));
		reader.accept(")");
		if (i < columns.size()) {
			throw Messages.error("SQLParser", "There are more columns than values.", null);
		}
	}

	private void exec() throws ProcessingException {
		query.target = name();
		// Arguments follow without parentheses and are read only when tokens remain.
		if (!reader.isAtEnd()) {
			arguments();
		}
	}

	/** Procedure arguments: values, or @name = value. */
	private void arguments() throws ProcessingException {
		do {
			Token p = reader.peek();
			// A named parameter followed by = names an argument, as in @p = 5. Alone, it is a
			// positional value registered in the context. A ? placeholder goes through term, which
			// registers it as well.
			if (p.kind == Token.PARAMETER && !p.value.equals("?")) {
				reader.next();
				if (skipIf("=")) {
					query.values.add(new Assignment(p.text, term()));
				} else {
					query.values.add(new Assignment(null, context.addParameter(p)));
				}
			} else {
				query.values.add(new Assignment(null, term()));
			}
		} while (skipIf(","));
	}

	private QueryElement condition() throws ProcessingException {
		// OR binds loosest, then AND, then NOT. "a=1 OR b=2 AND c=3" gives Or(a=1, And(b=2, c=3)),
		// and each level groups left to right.
		QueryElement left = and();
		while (skipIf("OR")) {
			left = new LogicalFilter(left, LogicalOperator.Or, and());
		}
		return left;
	}

	private QueryElement and() throws ProcessingException {
		QueryElement left = not();
		while (skipIf("AND")) {
			left = new LogicalFilter(left, LogicalOperator.And, not());
		}
		return left;
	}

	private QueryElement not() throws ProcessingException {
		if (skipIf("NOT")) {
			// No NOT node is built: the parsed condition is rewritten by negate, so NOT (a=1 AND
			// b<2) becomes a<>1 OR b>=2.
			return negate(not());
		}
		if (skipIf("(")) {
			QueryElement e = condition();
			reader.accept(")");
			return e;
		}
		return comparison();
	}

	private QueryElement comparison() throws ProcessingException {
		QueryNode left = term();
		Token t = reader.next();
		// NOT is allowed only before IN or LIKE. "a NOT = 1" and "a NOT IS NULL" reach a null
		// operator and fail.
		boolean not = t.equals("NOT");
		if (not) {
			t = reader.next();
		}
		if (t.equals("IN")) {
			reader.accept("(");
			ExpressionList<QueryElement> values = new ExpressionList<>();
			do {
				values.add(term());
			} while (skipIf(","));
			reader.accept(")");
			return new ComparisonFilter(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, new ValueList(values));
		}
		if (t.equals("LIKE")) {
			return new ComparisonFilter(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, term());
		}
		if (!not && t.equals("IS")) {
			boolean isNot = skipIf("NOT");
			reader.accept("NULL");
			return new ComparisonFilter(left, isNot ? ComparisonOperator.IS_NOT : ComparisonOperator.IS,
				new ScalarValue(new Literal(LiteralKind.NULL, null)));
		}
		// Only a symbol token can be an operator.
		ComparisonOperator op = not || t.kind != Token.SYMBOL ? null : operator(t.text);
		if (op == null) {
			throw unexpected(t);
		}
		return new ComparisonFilter(left, op, term());
	}

	private static ComparisonOperator operator(String s) {
		switch (s) {
		case "=":
			return ComparisonOperator.EQUAL;
		case "<>":
		case "!=":
			return ComparisonOperator.NOT_EQUAL;
		case ">":
			return ComparisonOperator.BIGGER;
		case ">=":
			return ComparisonOperator.BIGGER_EQUAL;
		case "<":
			return ComparisonOperator.SMALLER;
		case "<=":
			return ComparisonOperator.SMALLER_EQUAL;
		default:
			return null;
		}
	}

	/** The condition that holds exactly when e does not (for rows where e is not unknown). */
	private static QueryElement negate(QueryElement e) throws ProcessingException {
		if (e instanceof LogicalFilter) {
			LogicalFilter a = (LogicalFilter) e;
			// De Morgan: And becomes Or and the reverse, with each side negated in turn.
			LogicalOperator op = a.getOperator() == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And;
			return new LogicalFilter(negate(a.getLeft()), op, negate(a.getRight()));
		}
		// The cast holds because the conditions this parser builds are only LogicalFilter or
		// ComparisonFilter.
		ComparisonFilter c = (ComparisonFilter) e;
		ComparisonOperator op;
		switch (c.getOperator()) {
		case EQUAL: op = ComparisonOperator.NOT_EQUAL; break;
		case NOT_EQUAL: op = ComparisonOperator.EQUAL; break;
		// Example: a > 1 turns into a <= 1.
		case BIGGER: op = ComparisonOperator.SMALLER_EQUAL; break;
		case BIGGER_EQUAL: op = ComparisonOperator.SMALLER; break;
		case SMALLER: op = ComparisonOperator.BIGGER_EQUAL; break;
		case SMALLER_EQUAL: op = ComparisonOperator.BIGGER; break;
		case LIKE: op = ComparisonOperator.NOT_LIKE; break;
		case NOT_LIKE: op = ComparisonOperator.LIKE; break;
		case IN: op = ComparisonOperator.NOT_IN; break;
		case NOT_IN: op = ComparisonOperator.IN; break;
		case IS: op = ComparisonOperator.IS_NOT; break;
		case IS_NOT: op = ComparisonOperator.IS; break;
		default:
			throw Messages.error("SQLParser", "NOT cannot be applied to {0}.", new Object[] { c });
		}
		return new ComparisonFilter(c.getLeft(), op, c.getRight());
	}

	/** A value, parameter, column, t.*, * or function call. */
	private QueryNode term() throws ProcessingException {
		Token t = reader.next();
		switch (t.kind) {
		case Token.STRING:
			return new ScalarValue(new Literal(LiteralKind.STRING, t.value));
		case Token.NUMBER:
			return new ScalarValue(new Literal(LiteralKind.NUMBER, t.text));
		case Token.PARAMETER:
			return context.addParameter(t);
		case Token.SYMBOL:
			if (t.equals("*")) {
				return new AllColumns(null);
			}
			// A minus directly before a number makes one negative literal, so "- 5" gives -5.
			// There is no other arithmetic.
			if (t.equals("-") && reader.peek().kind == Token.NUMBER) {
				return new ScalarValue(new Literal(LiteralKind.NUMBER, "-" + reader.next().text));
			}
			throw unexpected(t);
		case Token.WORD:
			String word = t.text.toUpperCase();
			if (word.equals("NULL")) {
				return new ScalarValue(new Literal(LiteralKind.NULL, null));
			}
			if (word.equals("TRUE") || word.equals("FALSE")) {
				return new ScalarValue(new Literal(LiteralKind.BOOLEAN, word.toLowerCase()));
			}
			// A reserved word cannot start a term, so "SELECT FROM t" fails here.
			if (RESERVED.contains(word)) {
				throw unexpected(t);
			}
			// A word followed by ( is a function call, with its name kept as written. COUNT(*)
			// gets one AllColumns argument and NOW() gets none.
			if (skipIf("(")) {
				ExpressionList<QueryElement> args = new ExpressionList<>();
				if (!skipIf(")")) {
					do {
						args.add(term());
					} while (skipIf(","));
					reader.accept(")");
				}
				return new FunctionCall(t.text, args);
			}
			// fall through: a column name
		case Token.NAME:
			StringBuilder prefix = new StringBuilder();
			String part = t.value;
			// Only the last part names the column: t.col and dbo.t.col both give PropertyReference
			// col. The prefix is kept only for t.*, which gives AllColumns("t").
			while (skipIf(".")) {
				prefix.append(prefix.length() > 0 ? "." : "").append(part);
				Token p = reader.next();
				if (p.equals("*")) {
					return new AllColumns(prefix.toString());
				}
				if (p.kind != Token.WORD && p.kind != Token.NAME) {
					throw unexpected(p);
				}
				part = p.value;
			}
			return new PropertyReference(part);
		default:
			throw unexpected(t);
		}
	}

	private QualifiedName name() throws ProcessingException {
		String[] parts = ParserUtil.splitName(reader);
		return new QualifiedName(parts[0], parts[1], parts[2]);
	}

	/**
	 * The row count must be a number token that fits an int. 1.5 or 99999999999 gives the same
	 * error.
	 */
	private int count() throws ProcessingException {
		Token t = reader.next();
		if (t.kind != Token.NUMBER) {
			throw Messages.error("SQLParser", "Expected a row count but found '{0}'.", new Object[] { t });
		}
		try {
			return Integer.parseInt(t.text);
		} catch (NumberFormatException e) {
			throw Messages.error("SQLParser", "Expected a row count but found '{0}'.", new Object[] { t });
		}
	}

	private boolean isAlias(Token t) {
		return t.kind == Token.NAME || t.kind == Token.STRING || (t.kind == Token.WORD && !RESERVED.contains(t.text.toUpperCase()));
	}

	/** Skips a transaction's name, if one follows; the verb of a next command is none. */
	private void skipName() throws ProcessingException {
		Token t = reader.peek();
		// Example: in "BEGIN TRAN t1" the word t1 is skipped, while in "BEGIN TRAN SELECT 1"
		// SELECT stays for the next command.
		if (t.kind == Token.WORD && !COMMAND_VERBS.contains(t.text.toUpperCase()) || t.kind == Token.NAME) {
			reader.next();
		}
	}

	private boolean skipIf(String s) throws ProcessingException {
		// Consumes the next token only on a match, so optional keywords and separators can be
		// tested freely.
		if (reader.peek().equals(s)) {
			reader.next();
			return true;
		}
		return false;
	}

	/**
	 * Built rather than thrown, so callers write throw unexpected(t). The message gives the token
	 * and its start offset.
	 */
	private static ProcessingException unexpected(Token t) {
		return Messages.error("SQLParser", "Unexpected '{0}' at position {1}.", new Object[] { t, String.valueOf(t.start) });
	}
}
