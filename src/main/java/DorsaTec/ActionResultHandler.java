package DorsaTec;

import java.util.ArrayList;

/**
 * Receives the records an op pushes. Implementers override one of processRow or handleResult (one
 * record) or handleRecord (the record is the context's current one).
 */
public interface ActionResultHandler {
	default void processRow(Notification record) throws ProcessingException {
		handleResult(record);
	}

	default void handleResult(Notification record) throws ProcessingException {
		processRow(record);
	}

	default void handleRecord(ActionContext context) throws HubspotException {
		processRow(context.getCurrentRecord());
	}

	default void handleNotifications(ArrayList<Notification> records) throws ProcessingException {
		for (Notification record : records)
			processRow(record);
	}
}
