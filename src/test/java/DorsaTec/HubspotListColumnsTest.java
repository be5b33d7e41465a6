/*
 * Tests that HubspotListColumns turns a table name into one metadata row per column, using a local
 * HubSpotStub in place of the live service. Each test gets a fresh stub from start, and stop
 * closes it afterwards. The columns helper puts the table name into a Notification and runs the
 * action through ActionParams.executeAll. It passes a Database built from the given connection
 * settings. The names helper reduces the returned rows to their ColumnName values so that column
 * order can be compared as one list.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import hubspotstub.HubSpotStub;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HubspotListColumnsTest {
	private HubSpotStub stub;

	@BeforeEach
	void start() throws Exception {
		// The stub accepts "k1" as its credential; the tests pass the same value as either APIKey
		// or OAuthAccessToken.
		stub = HubSpotStub.start("k1");
	}

	@AfterEach
	void stop() {
		stub.close();
	}

	private Notification[] columns(String table, Map<String, String> settings) throws Exception {
		Notification in = new Notification();
		in.set("tablename", table);
		// Only the settings map differs between calls, so each test picks the authentication and
		// base URL through it.
		return new ActionParams(new Database(settings), null).executeAll(new HubspotListColumns(), in, null);
	}

	private static List<String> names(Notification[] rows) {
		List<String> names = new ArrayList<String>();
		for (Notification row : rows)
			names.add(row.getString("ColumnName"));
		return names;
	}

	@Test
	void contactsGiveFixedColumnsThenSortedPropertiesThenExtraUrlParameters() throws Exception {
		// ColumnSizes "email=100" overrides the size of the email column only; rows[11] is that
		// column.
		Notification[] rows = columns("Contacts", Map.of("APIKey", "k1", "BaseURL", stub.baseUrl(), "ColumnSizes", "email=100"));
		// Order is eleven fixed columns (indexes 0 to 10), then the stub's properties sorted by
		// name, then ExtraUrlParameters last, so email is at 11 and lastmodifieddate at 13.
		assertEquals(List.of("VID", "ListId", "SearchTerms", "CanonicalVid", "ProfileToken", "ProfileUrl", "IdentityProfilesAggregate",
				"FormSubmissionsAggregate", "MergeAuditsAggregate", "MergedVidsAggregate", "ListMembershipsAggregate",
				"email", "firstname", "lastmodifieddate", "lastname", "ExtraUrlParameters"), names(rows));
		assertEquals("true", rows[0].getValue("IsKey"));
		// Aggregate columns carry the relative path of the nested list they are read from and are
		// flagged other:isaggregate.
		assertEquals("/list-memberships", rows[10].getValue("other:relativexpath"));
		assertEquals("true", rows[10].getValue("other:isaggregate"));
		// A property's output name is built from its name, here "email" becoming
		// properties_email_value.
		assertEquals("properties_email_value", rows[11].getValue("other:outputname"));
		assertEquals("100", rows[11].getValue("ColumnSize"));
		assertEquals("false", rows[11].getValue("IsReadOnly"));
		assertEquals("datetime", rows[13].getValue("SystemDataType"));
		// With an APIKey setting, the key goes out as the hapikey query parameter on the first
		// request, which fetches the contact properties.
		assertEquals("GET /contacts/v1/properties?hapikey=k1", stub.received().get(0));
	}

	@Test
	void otherTablesHaveTheirOwnKeysAndTypes() throws Exception {
		Map<String, String> oauth = Map.of("OAuthAccessToken", "k1", "BaseURL", stub.baseUrl());
		Notification[] inList = columns("ContactsInList", oauth);
		// In ContactsInList the key column is at index 1, not 0, and the list-specific AddedAt
		// column follows the fixed columns at 11.
		assertEquals("true", inList[1].getValue("IsKey"));
		assertEquals("AddedAt", inList[11].getValue("ColumnName"));
		assertEquals("true", inList[12].getValue("IsReadOnly"));

		Notification[] companies = columns("Companies", oauth);
		assertEquals(List.of("CompanyId", "IsDeleted", "domain", "name", "numberofemployees", "ExtraUrlParameters"), names(companies));
		// Index 4 is numberofemployees, which maps to double.
		assertEquals("double", companies[4].getValue("SystemDataType"));

		Notification[] deals = columns("Deals", oauth);
		assertEquals(List.of("DealId", "IsDeleted", "AssociatedCompanyIds", "AssociatedDealIds", "AssociatedVids",
				"amount", "closedate", "dealname", "hs_is_closed", "ExtraUrlParameters"), names(deals));
		// Index 4 is AssociatedVids, read from the associations object of each deal.
		assertEquals("/associations/associatedVids", deals[4].getValue("other:relativexpath"));
		assertEquals("boolean", deals[8].getValue("SystemDataType"));

		// With neither APIKey nor OAuthAccessToken in the settings, the action fails before
		// returning any row.
		ProcessingException e = assertThrows(ProcessingException.class, () -> columns("Deals", Map.of("BaseURL", stub.baseUrl())));
		assertTrue(e.getMessage().startsWith("All queries against HubSpot must be authenticated."));
	}
}
