package DorsaTec;

/**
 * A failure that may pass when the request is sent again; the server may say how many times to
 * try and how long to wait (-1 when it does not).
 */
public class RetryableException extends HubspotException {
	private static final long serialVersionUID = 1L;
	private final int retryCount;
	private final int retryDelay;

	public RetryableException(String source, String message, int retryCount, int retryDelay) {
		super(source, message);
		this.retryCount = retryCount;
		this.retryDelay = retryDelay;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/** The wait before the next try, in milliseconds. */
	public int getRetryDelay() {
		return retryDelay;
	}
}
