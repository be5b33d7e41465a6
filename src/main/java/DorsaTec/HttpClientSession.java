/*
 * Keeps authorization, content type and post data across calls, while each send clears and refills
 * the status and body. get, post and delete take their url per call; put uses the url given to
 * setUrl; post and put send the stored post data. Every send builds a new java.net.http client and
 * request.
 */
package DorsaTec;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Sends HubSpot requests. The connection setting BaseURL, when set, replaces the
 * https://api.hubapi.com prefix of every url. A reply outside 2xx throws; its status and body stay
 * readable through getStatusCode and getResponseBody.
 */
public class HttpClientSession {
	public static final String API_BASE_URL = "https://api.hubapi.com";
	public static final String BASE_URL_SETTING = "BaseURL";

	private final String baseUrl;
	private final int timeoutSeconds;
	private String authorization = "";
	private String contentType = "application/json";
	private String postData = "";
	private String url;
	private int statusCode;
	private String responseBody = "";

	public HttpClientSession(Notification connectionInfo) {
		String base = connectionInfo.getString(BASE_URL_SETTING);
		// A trailing slash is dropped so that joining with a path such as /crm/v3 keeps a single
		// slash.
		baseUrl = StringUtils.isNullOrEmpty(base) ? API_BASE_URL : (base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
		// The default is 60 seconds, and an unparsable timeout setting leaves it at 60; 0 or less
		// sets no timeout at all (see send).
		int timeout = 60;
		try {
			if (!StringUtils.isNullOrEmpty(connectionInfo.getString("timeout")))
				timeout = Integer.parseInt(connectionInfo.getString("timeout").trim());
		} catch (NumberFormatException e) {
		}
		timeoutSeconds = timeout;
	}

	/** The header value, for example "Bearer x"; empty sends no Authorization header. */
	public void setAuthorization(String authorization) {
		// Null is stored as empty so that send can test isEmpty without a null check.
		this.authorization = authorization == null ? "" : authorization;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setPostData(String postData) {
		this.postData = postData == null ? "" : postData;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String get(String url) throws IOException, InterruptedException {
		return send("GET", url, null);
	}

	public String post(String url) throws IOException, InterruptedException {
		return send("POST", url, postData);
	}

	public String put() throws IOException, InterruptedException {
		return send("PUT", url, postData);
	}

	public String delete(String url) throws IOException, InterruptedException {
		return send("DELETE", url, null);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseBody() {
		return responseBody;
	}

	/**
	 * Only urls that start with the API prefix are rewritten, and others pass unchanged; e.g.
	 * API_BASE_URL + "/crm/v3/objects" becomes baseUrl + "/crm/v3/objects".
	 */
	String resolve(String url) {
		return url.startsWith(API_BASE_URL) ? baseUrl + url.substring(API_BASE_URL.length()) : url;
	}

	private String send(String method, String url, String body) throws IOException, InterruptedException {
		// Cleared first so that a send failing before any reply leaves 0 and an empty body, not
		// the previous call's values.
		statusCode = 0;
		responseBody = "";
		HttpClient.Builder client = HttpClient.newBuilder();
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(resolve(url)));
		// The same limit bounds both connecting and waiting for the whole response.
		if (timeoutSeconds > 0) {
			client.connectTimeout(Duration.ofSeconds(timeoutSeconds));
			request.timeout(Duration.ofSeconds(timeoutSeconds));
		}
		if (!authorization.isEmpty())
			request.header("Authorization", authorization);
		// A null body (GET, DELETE) sends no body and no Content-Type; an empty post data string
		// from post or put still sends Content-Type.
		if (body != null) {
			if (!StringUtils.isNullOrEmpty(contentType))
				request.header("Content-Type", contentType);
			request.method(method, HttpRequest.BodyPublishers.ofString(body));
		} else
			request.method(method, HttpRequest.BodyPublishers.noBody());
		HttpResponse<String> response = client.build().send(request.build(), HttpResponse.BodyHandlers.ofString());
		statusCode = response.statusCode();
		responseBody = response.body() == null ? "" : response.body();
		// E.g. 204 passes and 404 throws; the message names the url as passed in, not the resolved
		// one.
		if (statusCode < 200 || statusCode > 299)
			throw new IOException("HTTP " + statusCode + " from " + method + " " + url);
		return responseBody;
	}
}
