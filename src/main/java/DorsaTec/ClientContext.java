package DorsaTec;

/** The OAuth settings of a request: the access token, whether one is required, the version. */
public class ClientContext {
	private final String accessToken;
	private final boolean tokenRequired;
	private String version = "2.0";

	private ClientContext(String accessToken, boolean tokenRequired) {
		this.accessToken = accessToken;
		this.tokenRequired = tokenRequired;
	}

	/** Reads OAuthAccessToken and requireaccesstoken (anything but "false" requires a token). */
	public static ClientContext create(Notification connectionInfo) {
		return new ClientContext(connectionInfo.getString("OAuthAccessToken"), !"false".equalsIgnoreCase(connectionInfo.getString("requireaccesstoken")));
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isTokenRequired() {
		return tokenRequired;
	}
}
