package DorsaTec;

/** Builds the Authorization header of a request. */
public final class RequestBuilder {
	private RequestBuilder() {
	}

	/**
	 * "Bearer token" for OAuth 2.0; "" when there is no token and none is required. A required,
	 * missing token or another OAuth version fails.
	 */
	public static String buildAuthorization(ClientContext cc, String method, String url) throws HubspotException {
		if (StringUtils.isNullOrEmpty(cc.getAccessToken())) {
			if (cc.isTokenRequired())
				throw ErrorFactory.create("OAuth", "An OAuth access token is required for {0} {1}.", new Object[] { method, url });
			return "";
		}
		if (!"2.0".equals(cc.getVersion()))
			throw ErrorFactory.create("OAuth", "OAuth version {0} is not supported.", new Object[] { cc.getVersion() });
		return "Bearer " + cc.getAccessToken();
	}
}
