package DorsaTec;

import java.util.ArrayList;

/**
 * Receives the records an op pushes. Implementers override one of processRow or handleResult (one
 * record) or handleRecord (the record is the context's current one).
 */
public interface ActionResultHandler {
	default void processRow(Notification record) throws ParseException2 {
		handleResult(record);
	}

	default void handleResult(Notification record) throws ParseException2 {
		processRow(record);
	}

	default void handleRecord(ActionContext context) throws HubspotException {
		processRow(context.getCurrentRecord());
	}

	default void handleNotifications(ArrayList<Notification> records) throws ParseException2 {
		for (Notification record : records)
			processRow(record);
	}
}
