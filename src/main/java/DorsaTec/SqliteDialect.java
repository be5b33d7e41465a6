/*
 * Gives SQLite's column type names, JDBC driver class, identifier quoting and feature flags to the
 * shared dialect base. It also turns date and time values into text before they are written. Each
 * of the four date and time kinds is reduced to a LocalDateTime first.
 */
package DorsaTec;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * SQLite, the cache database: type names by SQLite's column affinities; dates and times are
 * stored as text "yyyy-MM-dd HH:mm:ss.SSS", which sorts and compares as the times do.
 */
public class SqliteDialect extends BaseDialect {
	public static final String DRIVER_CLASS = "org.sqlite.JDBC";

	@Override
	public String getFloatType() {
		return "REAL";
	}

	@Override
	public String getDateType() {
		return "TEXT";
	}

	@Override
	public String getDecimalType(int nScale, int nPrecision) {
		// Every decimal maps to NUMERIC; scale and precision are ignored.
		return "NUMERIC";
	}

	@Override
	protected int getMaxPrecision() {
		return 38;
	}

	@Override
	public String getDoubleType() {
		return "REAL";
	}

	@Override
	public String getIntType() {
		return "INTEGER";
	}

	@Override
	public String getShortType() {
		return "INTEGER";
	}

	@Override
	public String getBooleanType() {
		return "INTEGER";
	}

	@Override
	public String getTextType() {
		return "TEXT";
	}

	@Override
	public String getStringType(int nSize) {
		return "TEXT";
	}

	@Override
	public String getDateTimeType() {
		return "TEXT";
	}

	@Override
	public String getDriverClass() {
		return DRIVER_CLASS;
	}

	@Override
	public String getQuoteFormat() {
		// A %s format: the name order becomes "order" in double quotes.
		return "\"%s\"";
	}

	@Override
	protected BaseDialect createInstance() {
		return new SqliteDialect();
	}

	/** Dates and times become their text; other values are stored as they are. */
	@Override
	public Object convertValue(Object dataval, int columnType) throws SQLException {
		// Stays null for a value of none of the four date and time kinds, so that value is
		// returned unchanged.
		LocalDateTime time = null;
		if (dataval instanceof DateTimeValue) {
			time = ((DateTimeValue) dataval).getValue();
			// A DateTimeValue without a time is stored as SQL NULL, not as text.
			if (time == null) {
				return null;
			}
		} else if (dataval instanceof java.util.Date) {
			// The instant is read as wall-clock time in the JVM's default zone, so the stored text
			// depends on that zone.
			time = LocalDateTime.ofInstant(((java.util.Date) dataval).toInstant(), ZoneId.systemDefault());
		} else if (dataval instanceof DateTime) {
			time = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(((DateTime) dataval).getTime()), ZoneId.systemDefault());
		} else if (dataval instanceof LocalDateTime) {
			time = (LocalDateTime) dataval;
		}
		return time == null ? dataval : new DateTimeValue(time).toString();
	}

	@Override
	public boolean supportsTransactions() {
		return true;
	}

	@Override
	public boolean supportsUpsert() {
		return true;
	}

	@Override
	public boolean supportsSchemas() {
		return false;
	}

	@Override
	public String getProcedureDefinition(String procedure, String schema) throws Exception {
		// No procedure definitions are offered; the call fails with ErrorCodes' 404 error.
		throw ErrorCodes.create(404);
	}

	@Override
	public String buildQuery(Query query) throws Exception {
		// The SQL text comes from the factory's "Sqlite" dialect, given this dialect's options,
		// and is built from the parsed statement tree.
		DialectFactory d = DialectFactory.forName("Sqlite");
		d.setOptions(getOptions());
		return d.translate(query.getStatement());
	}
}
