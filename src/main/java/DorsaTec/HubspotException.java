/*
 * A checked error that carries a source name, such as "file.service", beside its message.
 */
package DorsaTec;

public class HubspotException extends Exception {
	private final String source;

	public HubspotException(String source, String message) {
		super(message);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
