/*
 * Runs ApiRequest against a local stub server that accepts the key "k1". Each test builds a
 * request Notification from a url plus name/value inputs, runs it through ActionParams.executeAll,
 * and checks the records returned and the request lines the stub recorded. Covers turning a nested
 * JSON reply into records, a rejected API key, and retries after the external-token error on
 * property endpoints.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import hubspotstub.HubSpotStub;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApiRequestTest {
	private HubSpotStub stub;
	private ActionParams params;

	@BeforeEach
	void start() throws Exception {
		stub = HubSpotStub.start("k1");
		// The reply wraps the stub's deal data with hasMore and offset, which the test expects on
		// each record as has-more and offset.
		stub.route("GET", "/deals/v1/deal/paged", r -> HubSpotStub.ok(
				com.google.gson.JsonParser.parseString("{\"deals\":" + stub.data.get("deals") + ",\"hasMore\":true,\"offset\":101}")));
		// BaseURL sends the api.hubapi.com urls of the requests to the stub, and the token matches
		// the stub's key.
		params = new ActionParams(new Database(Map.of("OAuthAccessToken", "k1", "BaseURL", stub.baseUrl())), null);
	}

	@AfterEach
	void stop() {
		stub.close();
	}

	/**
	 * The extra arguments come in pairs: an even index holds a name and the next index holds its
	 * value.
	 */
	private static Notification request(String url, String... more) {
		Notification in = new Notification();
		in.set("url", url);
		for (int i = 0; i < more.length; i += 2)
			in.add(more[i], more[i + 1]);
		return in;
	}

	@Test
	void nestedReplyGivesOneRecordPerRepeatElement() throws Exception {
		Notification[] deals = params.executeAll(new ApiRequest(), request("https://api.hubapi.com/deals/v1/deal/paged",
				"repeatelement", "/json/deals", "aggregatexpaths#", "/json/deals/associations", "aggregatenames#", "assoc"), null);
		assertEquals(2, deals.length);
		assertEquals("100", deals[0].getValue("dealid"));
		assertEquals("Difference engine", deals[0].getValue("properties_dealname_value"));
		// A nested array is flattened to names joined with underscores, with its values
		// comma-joined: [1,2] gives "1,2".
		assertEquals("1,2", deals[0].getValueAt("associations_associatedVids", 0));
		assertEquals("true", deals[0].getValue("has-more"));
		assertEquals("101", deals[1].getValue("offset"));
		assertEquals("{\"associatedVids\":[3],\"associatedCompanyIds\":[11],\"associatedDealIds\":[]}", deals[1].getValue("assoc"));

		// a static xpath inside the repeat path is read from the record's own ancestor
		Notification[] vids = params.executeAll(new ApiRequest(), request("https://api.hubapi.com/deals/v1/deal/paged?limit=2",
				"repeatelement", "/json/deals/associations/associatedVids", "staticxpaths#", "/json/deals/dealId", "staticnames#", "dealid",
				"paramnames#", "offset", "paramvalues#", "0"), null);
		// Three vids across two deals: deal 100 has vids 1 and 2, and deal 101 has vid 3.
		assertEquals(3, vids.length);
		assertEquals("2", vids[1].getValue("associatedVids"));
		assertEquals("100", vids[1].getValue("dealid"));
		assertEquals("101", vids[2].getValue("dealid"));
		assertTrue(stub.received().get(0).startsWith("GET /deals/v1/deal/paged"));
		// paramnames and paramvalues are added to the query after the url's own query, joined with
		// &.
		assertTrue(stub.received().get(1).startsWith("GET /deals/v1/deal/paged?limit=2&offset=0"), stub.received().get(1));
	}

	@Test
	void wrongKeyGivesAuthError() {
		Notification in = request("https://api.hubapi.com/contacts/v1/properties", "repeatelement", "/json",
				"paramnames#", "hapikey", "paramvalues#", "wrong", "requireaccesstoken", "false");
		// With no token at all, requireaccesstoken false lets the request go out with only the
		// hapikey parameter.
		ActionParams keyOnly = new ActionParams(new Database(Map.of("BaseURL", stub.baseUrl())), null);
		AuthException e = assertThrows(AuthException.class, () -> keyOnly.executeAll(new ApiRequest(), in, null));
		// The stub's 401 answer surfaces as an AuthException with code "401".
		assertEquals("401", e.getCode());
		assertTrue(e.getMessage().startsWith("The API key provided is invalid."), e.getMessage());
	}

	@Test
	void propertyEndpointsRetryTheExternalTokenError() throws Exception {
		String refused = "This endpoint does not accept EXTERNAL access_tokens. Use an API key instead.";
		stub.failNext("/deals/v1/properties", 2, 400, refused);
		// Two failures are queued, so the third try succeeds, making three requests.
		Notification[] props = params.executeAll(new ApiRequest(), request("https://api.hubapi.com/deals/v1/properties", "repeatelement", "/json"), null);
		assertEquals(4, props.length);
		assertEquals(3, stub.received().size());

		// the error stays when every try gets it, and other endpoints fail at once
		stub.failNext("/deals/v1/properties", 10, 400, refused);
		// Ten failures are queued and the count rises by exactly ten, so the request stops after
		// ten tries.
		ApiException e = assertThrows(ApiException.class, () -> params.executeAll(new ApiRequest(), request("https://api.hubapi.com/deals/v1/properties", "repeatelement", "/json"), null));
		assertEquals(refused, e.getMessage());
		assertEquals(13, stub.received().size());
		stub.failNext("/contacts/v1/properties", 1, 400, refused);
		assertThrows(ApiException.class, () -> params.executeAll(new ApiRequest(), request("https://api.hubapi.com/contacts/v1/properties", "repeatelement", "/json"), null));
		// The contacts endpoint sends one request and does not retry.
		assertEquals(14, stub.received().size());
	}
}
