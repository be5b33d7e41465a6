/*
 * The kinds of a SQL literal; Literal maps java.sql.Types codes onto the first five.
 */
package DorsaTec;

public enum LiteralKind {
	STRING, NUMBER, DATETIME, BOOLEAN, NULL, UNKNOWN
}
