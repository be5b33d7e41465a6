package DorsaTec;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A database's dialect: its column type names, how it quotes names, its JDBC driver, what it
 * supports, and the SQL text of a query.
 */
public abstract class BaseDialect {
	public abstract String getFloatType();

	public abstract String getDateType();

	public abstract String getDecimalType(int nScale, int nPrecision);

	public abstract String getDoubleType();

	public abstract String getIntType();

	public abstract String getShortType();

	public abstract String getBooleanType();

	public abstract String getTextType();

	public abstract String getStringType(int nSize);

	public abstract String getDateTimeType();

	public abstract String getDriverClass();

	/** A String.format pattern that quotes one name. */
	public abstract String getQuoteFormat();

	/** The highest precision of a decimal column. */
	protected abstract int getMaxPrecision();

	protected abstract BaseDialect createInstance();

	/** The value to store for a column of the java.sql.Types type. */
	public abstract Object convertValue(Object dataval, int columnType) throws SQLException;

	public abstract boolean supportsTransactions();

	/** Whether a row that has the key of one already stored replaces it on insert. */
	public abstract boolean supportsUpsert();

	public abstract boolean supportsSchemas();

	public abstract String getProcedureDefinition(String procedure, String schema) throws Exception;

	/** The SQL text of the command's query in this dialect. */
	public abstract String buildQuery(Query query) throws Exception;

	/** The dialect the query text is made with: this one. */
	public BaseDialect getOptions() {
		return this;
	}

	/** The name in quotes, with the quote character inside it doubled. */
	public String quote(String name) {
		String format = getQuoteFormat();
		String q = format.substring(0, format.indexOf("%s"));
		return String.format(format, q.isEmpty() ? name : name.replace(q, q + q));
	}

	/** The column type for a java.sql.Types type, size in characters, precision and scale. */
	public String getColumnType(int sqlType, int size, int precision, int scale) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return getBooleanType();
		case Types.TINYINT:
		case Types.SMALLINT:
			return getShortType();
		case Types.INTEGER:
		case Types.BIGINT:
			return getIntType();
		case Types.REAL:
			return getFloatType();
		case Types.FLOAT:
		case Types.DOUBLE:
			return getDoubleType();
		case Types.DECIMAL:
		case Types.NUMERIC:
			return getDecimalType(scale, precision > 0 ? Math.min(precision, getMaxPrecision()) : getMaxPrecision());
		case Types.DATE:
			return getDateType();
		case Types.TIME:
		case Types.TIMESTAMP:
			return getDateTimeType();
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
			return getTextType();
		default:
			return size > 0 && size <= 4000 ? getStringType(size) : getTextType();
		}
	}
}
