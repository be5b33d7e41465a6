/*
 * Tests HubspotQueryTranslator, which maps a parsed SQL query onto a HubSpot endpoint and query
 * string. It also reports whether every filter could be sent to the service. The translate helper
 * builds a PropertyMap of PropertyDefinitions from bare column names before calling buildQuery. A
 * column whose lower-cased name contains "date" is typed datetime and every other column string.
 * Other tests call PropertyLookup.evaluateComparison and HubSpotEndpoints.getUrl directly.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HubspotQueryTranslatorTest {
	private static HubspotQueryTranslator translate(String sql, String... columns) throws Exception {
		Property[] definitions = new Property[columns.length];
		for (int i = 0; i < columns.length; i++) {
			Notification record = new Notification();
			record.set("ColumnName", columns[i]);
			// Both "LastModifiedDate" and "Last Modified Date" contain "date" once lower-cased, so
			// both become datetime columns.
			record.set("SystemDataType", columns[i].toLowerCase().contains("date") ? "datetime" : "string");
			definitions[i] = new PropertyDefinition("T", record);
		}
		HubspotQueryTranslator translator = new HubspotQueryTranslator();
		translator.setPropertyMap(new PropertyMap(definitions));
		translator.buildQuery(Query.parse(sql));
		return translator;
	}

	@Test
	void recentDateFiltersNeedALowerBoundAndAFreeEndpoint() throws Exception {
		// Only an upper bound on the date is given, so no recent-items endpoint is chosen; the
		// query falls back to all contacts and is marked untranslatable.
		HubspotQueryTranslator older = translate("SELECT * FROM Contacts WHERE LastModifiedDate < '2020-01-01'", "VID", "LastModifiedDate");
		assertEquals(HubSpotEndpoints.ApiOperation.SELECT_ALL_CONTACTS, older.getQueryType());
		assertFalse(older.isTranslatable());

		// The DealId equality picks the single-deal URL with 7 in the path; the date filter cannot
		// go with it, so isTranslatable is false.
		HubspotQueryTranslator byId = translate("SELECT * FROM Deals WHERE DealId = 7 AND [Last Modified Date] > '2020-01-01'", "DealId", "Last Modified Date");
		assertEquals("https://api.hubapi.com/deals/v1/deal/7?", byId.getQueryString());
		assertFalse(byId.isTranslatable());

		// The message guid selects the by-id endpoint, and the Status filter is not added to its
		// query string.
		HubspotQueryTranslator message = translate("SELECT * FROM SocialMediaMessages WHERE MessageGuid = 'g' AND Status = 's'", "MessageGuid", "Status");
		assertEquals(HubSpotEndpoints.ApiOperation.SELECT_SOCIAL_MEDIA_MESSAGE_ID, message.getQueryType());
		assertFalse(message.getQueryString().contains("status="), message.getQueryString());
	}

	@Test
	void aParameterLeftOfTheColumnTurnsTheOperatorRound() throws Exception {
		// With the parameter on the left, "2 > VID" must be read as "VID < 2".
		ComparisonFilter filter = (ComparisonFilter) Query.parse("SELECT * FROM Contacts WHERE 2 > VID").getWhereClause();
		Operand column = new Operand();
		// evaluateComparison fills the column operand with the property name and returns the
		// mirrored operator, SMALLER instead of GREATER.
		assertEquals(ComparisonOperator.SMALLER, PropertyLookup.evaluateComparison(filter, column, new Operand(),
				new PropertyMap(new Property[] { new PropertyDefinition("Contacts", "VID", true) }), filter.getOperator(), null));
		assertEquals("VID", column.name);
	}

	@Test
	void recentContactsOfAListAndADealPropertyByNameHaveTheirEndpoints() {
		// %1$s is a positional format slot for the list id.
		assertEquals("https://api.hubapi.com/contacts/v1/lists/%1$s/contacts/recent", HubSpotEndpoints.getUrl(HubSpotEndpoints.ApiOperation.SELECT_RECENT_CONTACTS_IN_LIST));
		assertEquals("https://api.hubapi.com/deals/v1/properties/named", HubSpotEndpoints.getUrl(HubSpotEndpoints.ApiOperation.SELECT_DEAL_PROPERTY_NAME));
	}

	@Test
	void aColumnWithoutDefinitionIsFilteredByItsName() throws Exception {
		// No column definitions are given, yet DealId is still matched by name and yields the same
		// single-deal URL as above.
		HubspotQueryTranslator deal = translate("SELECT * FROM Deals WHERE DealId = 7");
		assertEquals("https://api.hubapi.com/deals/v1/deal/7?", deal.getQueryString());
	}
}
