package DorsaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The records of one request read in iterator mode: they come from a cursor, read on first use.
 */
public class ResultBatch {
	/** The link to the next page of a batch. */
	public static class Page {
		private final String link;

		Page(String link) {
			this.link = link;
		}

		public String getLink() {
			return link;
		}
	}

	private List<Notification> rows;
	private ResultCursor cursor;
	private long startTime;
	private boolean passthrough;
	private RecordListener listener;

	public ResultBatch(List<Notification> rows) {
		this.rows = rows;
	}

	public ResultBatch(AbstractStatement statement, CommandRequest request, List<ParamValue> values, Object table, Hashtable hash, int operation) {
		this.rows = null;
	}

	/** Adds the connection's request settings that every request of a batch carries. */
	@SuppressWarnings("unchecked")
	public static void prepareHeaders(Database database, Hashtable hash) {
		String timeout = database.getProperty("Timeout");
		if (!StringUtils.isNullOrEmpty(timeout) && !hash.containsKey("timeout")) {
			hash.put("timeout", timeout);
		}
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setCursor(ResultCursor cursor) {
		this.cursor = cursor;
	}

	/** Whether the query text goes to the source as it is. */
	public void setPassthrough(boolean passthrough) {
		this.passthrough = passthrough;
	}

	/** The listener the records of a script pass through; none for the built-in tables. */
	public RecordListener getRecordListener() {
		return listener;
	}

	public List<Notification> getRows() {
		if (rows == null) {
			rows = new ArrayList<Notification>();
			for (Notification n = cursor == null ? null : cursor.next(); n != null; n = cursor.next()) {
				rows.add(n);
			}
		}
		return rows;
	}

	public int size() {
		return getRows().size();
	}

	/** The next page named by the last record's rows@next, or null. */
	public Page getNextPage() {
		List<Notification> all = getRows();
		if (all.isEmpty()) {
			return null;
		}
		String link = all.get(all.size() - 1).getString(AbstractStatement.ROWS_NEXT_KEY);
		return StringUtils.isNullOrEmpty(link) ? null : new Page(link);
	}

	/** The column records among the rows (marked @isschema), by column name. */
	public Hashtable<String, Notification> getSchemaMap() {
		Hashtable<String, Notification> schema = new Hashtable<String, Notification>();
		for (Notification row : getRows()) {
			if (row.getString("@isschema") != null && row.getString("ColumnName") != null) {
				schema.put(row.getString("ColumnName"), row);
			}
		}
		return schema;
	}
}
