/*
 * Runs one HubSpot HTTP request described by action inputs and turns the JSON reply into output
 * records. execute builds the url from the parameter name and value lists, signs it, and calls
 * sendRequest, repeating on one error for two property endpoints. When a request fails,
 * sendRequest sets requestSucceeded to false, parses the error body through readErrorBody into
 * lastError and throws a matching exception. Both success output and error parsing go through a
 * ResultAggregator that calls back handleRecord. While requestSucceeded is true, handleRecord
 * pushes records; otherwise it only captures the error message, so the flag must be set before
 * each parse.
 */
package DorsaTec;

import java.util.ArrayList;
import java.util.Hashtable;

public class ApiRequest implements ExecutableAction, ActionResultHandler {
	/**
	 * Set by every sendRequest call; handleRecord reads it to choose between pushing records and
	 * capturing an error message.
	 */
	private boolean requestSucceeded = false;
	/**
	 * Message taken from the last error body, or "" when none was found; execute checks its prefix
	 * to decide whether to retry.
	 */
	private String lastError = "";
	private ResultAggregator aggregator = null;
	/**
	 * Static, so the attempt limit is shared by every instance.
	 */
	private static int maxAttempts = 10;

	@Override
	public void execute(ActionContext context) throws HubspotException {
		HttpClientSession session = new HttpClientSession(context.getConnectionInfo());

		String url = context.getInput("url");

		// Names and values are paired by index, so unequal counts are rejected before any url is
		// built.
		if(context.getInputCount("paramnames") != context.getInputCount("paramvalues"))
			throw ErrorFactory.create("ExecuteRequest", "The number of input parameter names must match the number of parameter values.", new Object[0]);

		for(int i = 0; i < context.getInputCount("paramnames"); i++) {
			if(url.indexOf("?") == -1 && i == 0)
				url += "?";
			else if(!url.endsWith("?") && !url.endsWith("&"))
				url += "&";

			// Both name and value are url-encoded, so reserved characters in them cannot split the
			// query.
			url += StringUtils.urlEncode(context.getIndexedInput("paramnames", i)) + "=" + StringUtils.urlEncode(context.getIndexedInput("paramvalues", i));
		}

		ClientContext clientContext = ClientContext.create(context.getConnectionInfo());
		clientContext.setVersion("2.0");
		// The authorization is computed once over the final url, including its query, and reused
		// on every attempt.
		session.setAuthorization(RequestBuilder.buildAuthorization(clientContext, "GET", url));

		String requestType = context.getInput("requesttype");
		// sendRequest returns this empty body for a requesttype other than GET, POST, PUT or
		// DELETE.
		String body = "";

		// retries only the property endpoints that reject external access tokens
		for (int i = 0; i < maxAttempts; i++) {
			try {
				body = sendRequest(session, url, requestType, context);
				// Retrying ends as soon as one attempt returns without an exception.
				break;
			} catch (ApiException e) {
				// Retries happen only when both the error text and the url prefix match. Any other
				// ApiException, and the retried error on the last of maxAttempts tries, is
				// rethrown.
				if(lastError.startsWith("This endpoint does not accept EXTERNAL access_tokens") && i + 1 < maxAttempts) {
					if(url.startsWith("https://api.hubapi.com/deals/v1/properties") || url.startsWith("https://api.hubapi.com/companies/v2/properties"))
						continue;
				}
				throw e;
			}
		}

		// Output is produced only after a request that returned normally; the same flag makes
		// handleRecord push records instead of reading errors.
		if(requestSucceeded) {
			// Maps JSON paths to output names for paging values read from the response; both
			// has-more spellings feed the same "has-more" name.
			Hashtable xpaths = new Hashtable();
			xpaths.put("/json/total_count", "total_count");
			xpaths.put("/json/offset", "offset");
			xpaths.put("/json/total", "total");
			xpaths.put("/json/has-more", "has-more");
			xpaths.put("/json/hasMore", "has-more");
			xpaths.put("/json/vid-offset", "vid-offset");
			xpaths.put("/json/time-offset", "time-offset");
			// User paths are added after the defaults, so a path equal to a default replaces its
			// name; staticnames is read at the same index as staticxpaths.
			for(int i = 0; i < context.getInputCount("staticxpaths"); i++) {
				xpaths.put(context.getIndexedInput("staticxpaths", i), context.getIndexedInput("staticnames", i));
			}

			// Aggregate paths become columns keyed by path, with their output names as values.
			Hashtable columns = new Hashtable();
			for(int i = 0; i < context.getInputCount("aggregatexpaths"); i++)
				columns.put(context.getIndexedInput("aggregatexpaths", i), context.getIndexedInput("aggregatenames", i));

			// A new aggregator for each run, with this object as handler so handleRecord receives
			// each repeated element.
			aggregator = new ResultAggregator(context);
			aggregator.setHandler(this);

			aggregator.setAggregates(columns);
			if(!StringUtils.isNullOrEmpty(context.getInput("aggregateformat")))
				aggregator.setAggregateFormat(context.getInput("aggregateformat"));
			aggregator.setOutputMode(ResultAggregator.DEFAULT_OUTPUT_MODE);
			if(!StringUtils.isNullOrEmpty(context.getInput("subrepeatpath")))
				aggregator.setSubRepeatPath(context.getInput("subrepeatpath"));

			// Records are located at repeatelement; each one reaches handleRecord, which pushes it
			// because requestSucceeded is true here.
			aggregator.process(body, xpaths, context.getInput("repeatelement"), true);
		}
	}

	@Override
	public String getInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                            " + "desc='Executes a request against a given HubSpot url and returns the results.'>");
		sb.append("<input name='requiresauthentication' desc='A boolean stating if the request requires authentication.' default='true' />");
		sb.append("<input name='url'                    desc='The url to execute against.' />");
		sb.append("<input name='requesttype'            desc='The type of request to perform.' values='GET,PUT,POST,DELETE' default='GET' />");
		sb.append("<input name='postdata'               desc='Any postdata to submit to HubSpot. This should be JSON formatted.' />");
		sb.append("<input name='contenttype'            desc='The content type of the post data.' default='application/json' />");
		sb.append("<input name='repeatelement'          desc='An xpath at which the elements to be pushed are located.' required='true' />");
		sb.append("<input name='paramnames#'            desc='Input parameter names to include in the request url.' />");
		sb.append("<input name='paramvalues#'           desc='Input parameter values to include in the request url.' />");
		sb.append("<input name='aggregatexpaths#'       desc='A list of xpaths to aggregates that should be pushed.' />");
		sb.append("<input name='aggregatenames#'        desc='A list of names for aggregates to push.' />");
		sb.append("<input name='aggregateformat'        desc='The format for aggregate columns.' default='json' />");

		sb.append("<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		sb.append("<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />"
				+ "<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"
				+ "<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />"
				+ "<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />"
				+ "<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />"
				+ "<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />"
				+ "<input name='proxy_authtoken'   desc='The proxy authentication token.' />"
				+ "<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" );
		sb.append("<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />"
				+ "<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />"
				+ "<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />"
				+ "<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />"
				+ "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
		sb.append("<input name='logfile'           desc='The file where exchanged/transferred data is logged.'/>");
		sb.append(
				"<input name='internalconfig#'   desc='Sets an internal configuration setting.'/>"
		);
		sb.append("<output name='hubspot:*'            desc='Output will be dependent upon the request.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}


	/**
	 * Sends one request of the given type and returns the response body. On failure it maps the
	 * status and message to an exception: RetryableException for status 429 or any status of 500
	 * or more, AuthException for authorization failures outside the token url, and ApiException
	 * otherwise, using the exception's own message when the error body gave none.
	 */
	public String sendRequest(HttpClientSession session, String url, String requestType, ActionContext context) throws HubspotException {
		String body = "";

		try {
			if (requestType.equals("GET")) {
				body = session.get(url);
			} else if (requestType.equals("POST")) {
				// POST and PUT both send postdata with contenttype; PUT sets the url on the
				// session before put() instead of passing it in the call.
				session.setContentType(context.getInput("contenttype"));
				session.setPostData(context.getInput("postdata"));
				body = session.post(url);
			} else if (requestType.equals("PUT")) {
				session.setContentType(context.getInput("contenttype"));
				session.setPostData(context.getInput("postdata"));
				session.setUrl(url);
				body = session.put();
			} else if (requestType.equals("DELETE")) {
				body = session.delete(url);
			}

			requestSucceeded = true;
		} catch (Exception e) {
			// Must be false before readErrorBody runs, or handleRecord would push the error body
			// as output records.
			requestSucceeded = false;
			lastError = readErrorBody(context, session.getResponseBody());
			// Too many requests and server errors may pass when the request is sent again.
			if (session.getStatusCode() == 429 || session.getStatusCode() >= 500)
				throw new RetryableException("ExecuteRequest", StringUtils.isNullOrEmpty(lastError) ? StringUtils.exceptionMessage(e) : lastError, -1, -1);
			if(!StringUtils.isNullOrEmpty(lastError)) {
				// Treated as an authorization failure when the status is 401, the message contains
				// "401" after its first character, or it starts with "access_token" and says the
				// token was deleted or doesn't exist; the token url is excluded, so its failures
				// stay ApiException.
				if(url.indexOf("/oauth/v1/token") == -1 && (session.getStatusCode() == 401 || lastError.indexOf("401") > 0 || (lastError.indexOf("access_token") == 0 && lastError.indexOf("was deleted") > -1) || (lastError.indexOf("access_token") == 0 && lastError.indexOf("doesn't exist") > -1)))
					throw new AuthException("401", lastError);

				throw new ApiException(lastError);
			} else
				throw new ApiException(StringUtils.exceptionMessage(e));
		}

		return body;
	}

	/**
	 * Parses the error body as one "/json" record so handleRecord can pick out its message. Parse
	 * errors are ignored. If no message is found, "" is returned.
	 */
	public String readErrorBody(ActionContext context, String responseBody) {
		// Reset first so a message from an earlier failure cannot be returned for this one.
		lastError = "";
		try {
			aggregator = new ResultAggregator(context);
			aggregator.setHandler(this);
			aggregator.process(responseBody, new Hashtable(), "/json", true);
		} catch (Exception e) {
		}

		return lastError;
	}

	@Override
	public void handleRecord(ActionContext results) throws HubspotException {
		// Successful responses push each record as output; error responses push nothing and only
		// keep the message.
		if(requestSucceeded) {
			results.pushRecord();
		} else {
			// "message" is preferred over "error_description"; when neither is present lastError
			// keeps the "" that readErrorBody set.
			if(!StringUtils.isNullOrEmpty(results.getCurrentRecord().getAttribute("message")))
				lastError = results.getCurrentRecord().getAttribute("message");
			else if(!StringUtils.isNullOrEmpty(results.getCurrentRecord().getAttribute("error_description")))
				lastError = results.getCurrentRecord().getAttribute("error_description");
		}
	}

	/**
	 * Notifications from the aggregator are ignored.
	 */
	@Override
	public void handleNotifications(ArrayList<Notification> arrayList) {
	}
}
