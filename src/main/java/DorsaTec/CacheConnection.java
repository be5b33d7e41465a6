package DorsaTec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The connection to the cache database, a SQLite file. open and close nest: the file is opened by
 * the first open and closed by the matching close. Statement values are always bound as parameters.
 */
public class CacheConnection {
	private final String path;
	private final BaseDialect dialect = new SqliteDialect();
	private Connection connection;
	private int opened;

	/** path: the SQLite file; it is made when missing. */
	public CacheConnection(String path) {
		this.path = path;
	}

	public BaseDialect getDialect() {
		return dialect;
	}

	public synchronized void open() throws Exception {
		if (opened == 0) {
			if (StringUtils.isNullOrEmpty(path)) {
				throw DriverException.create("Cache", "No cache database is set: give its file in the CacheLocation setting.", null);
			}
			connection = DriverManager.getConnection("jdbc:sqlite:" + path);
		}
		opened++;
	}

	public synchronized void close() throws SQLException {
		if (opened > 0 && --opened == 0) {
			connection.close();
			connection = null;
		}
	}

	/** The SQL text of the command's query for the cache database, parameters as ? markers. */
	public String buildSql(Query command) throws DriverException {
		DialectFactory factory = DialectFactory.forDialect(dialect).useMarkers();
		return factory.generateSelect(command.getStatement());
	}

	/** The rows of the query, at most maxRows of them (0: all); the statement closes with them. */
	public synchronized ResultSet executeQuery(String sql, int maxRows, List params) throws Exception {
		PreparedStatement statement = prepare(sql, params);
		statement.setMaxRows(Math.max(maxRows, 0));
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	/** The number of rows changed. */
	public synchronized int executeUpdate(String sql, List params) throws Exception {
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, List params) throws Exception {
		if (connection == null) {
			throw DriverException.create("Cache", "The cache database is not open.", null);
		}
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; params != null && i < params.size(); i++) {
			Object p = params.get(i);
			Object value = p instanceof ParamValue ? ((ParamValue) p).getValue() : p;
			int type = p instanceof ParamValue ? ((ParamValue) p).getType() : new ParamValue("", p).getType();
			statement.setObject(i + 1, dialect.convertValue(value, type));
		}
		return statement;
	}
}
