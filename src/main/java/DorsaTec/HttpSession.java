package DorsaTec;

/**
 * The session a request runs in: its options and where its files are found.
 */
public class HttpSession {
	/** Whether responses may be taken from and kept in the cache. */
	public static class Options {
		public boolean cacheEnabled;
		public boolean recordEnabled;
	}

	/** Where relative names are resolved. */
	public static class Environment {
		public boolean useBasePath;
		public String basePath;
	}

	public final Options options = new Options();
	private final Environment environment = new Environment();
	private final HttpRequest request;

	public HttpSession(HttpRequest request) {
		this.request = request;
	}

	public Environment getEnvironment() {
		return environment;
	}

	/** The request this session serves. */
	public HttpRequest getRequest() {
		return request;
	}
}
