package DorsaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The records of a request read one at a time: the request runs when the cursor opens.
 */
public class ResultCursor {
	private final List<Notification> rows;
	private int position;
	private int stage;
	private int maxRows = -1;

	private ResultCursor(List<Notification> rows) {
		this.rows = rows;
	}

	/**
	 * Runs from: a ProcedureRequest, a kept handler to replay, or the path of a table script.
	 */
	public static ResultCursor open(HttpRequest request, Object from, Object parent, Hashtable hash, RecordListener listener, boolean close)
			throws HubspotException {
		ResultCollector collector = new ResultCollector();
		HttpClient client = request.getClient();
		client.setCollector(collector);
		if (from instanceof ProcedureRequest) {
			((ProcedureRequest) from).execute(request.getHttpSession(), collector);
		} else if (from instanceof ActionResultHandler) {
			client.replay((ActionResultHandler) from);
		} else {
			request.open((String) from);
		}
		return new ResultCursor(new ArrayList<Notification>(collector.getResults()));
	}

	/** 1 once the cursor is handed to its reader. */
	public void setStage(int stage) {
		this.stage = stage;
	}

	/** The most records to read, -1 for all. */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/** The next record, or null at the end. */
	public Notification next() {
		if (position >= rows.size() || (maxRows >= 0 && position >= maxRows)) {
			return null;
		}
		return rows.get(position++);
	}
}
