package DorsaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the records a request returns, in order; kept collectors replay them.
 */
public class ResultCollector implements ActionResultHandler {
	private final List<Notification> results = new ArrayList<Notification>();

	@Override
	public void processRow(Notification record) {
		results.add(record);
	}

	public List<Notification> getResults() {
		return results;
	}
}
