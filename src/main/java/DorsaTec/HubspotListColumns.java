package DorsaTec;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Emits one column row per column for the Contacts, ContactsInList, Companies and Deals tables
 * (names matched case-insensitively): the fixed columns first, then one column per property
 * HubSpot returns, sorted by ColumnComparator. Any other table name produces no rows.
 */
public class HubspotListColumns extends ResourceCommon implements Executable, ActionResultHandler
{
	//All the predefined contact table columns
	private static final String[] ColumnNames = new String[] {"VID", "ListId", "SearchTerms", "CanonicalVid", "ProfileToken", "ProfileUrl", "IdentityProfilesAggregate", "FormSubmissionsAggregate", "MergeAuditsAggregate", "MergedVidsAggregate", "ListMembershipsAggregate"};
	/**
	 * ColumnNames, ColumnTypes, ApiNames and ApiPaths are read with the same index, so all four
	 * must stay the same length and in the same order.
	 */
	private static final String[] ColumnTypes = new String[] {"integer", "long", "string", "long", "string", "string", "string", "string", "string", "string", "string"};
	private static final String[] ApiNames = new String[] {"vid", "", "searchterms", "canonical-vid", "profile-token", "profile-url", "identity-profiles", "form-submissions", "merge-audits", "merged-vids", "list-memberships"};
	/**
	 * A non-empty path marks the column as aggregate; only the last five contact columns have one.
	 */
	private static final String[] ApiPaths = new String[] {"", "", "", "", "", "", "/identity-profiles", "/form-submissions", "/merge-audits", "/merged-vids", "/list-memberships"};
	//All the predefined company table columns
	private static final String[] CompanyColumnNames = new String[] {"CompanyId", "IsDeleted"};
	private static final String[] CompanyColumnTypes = new String[] {"integer", "boolean"};
	private static final String[] CompanyApiNames = new String[] {"companyId", "isDeleted"};
	//All the predefined deal table columns
	private static final String[] DealColumnNames = new String[] {"DealId", "IsDeleted", "AssociatedCompanyIds", "AssociatedDealIds", "AssociatedVids"};
	private static final String[] DealColumnTypes = new String[] {"long", "boolean", "string", "string", "string"};
	/**
	 * DealColumnNames, DealColumnTypes, DealApiNames, DealApiPaths and DealAggregateFlags are
	 * indexed together and must all hold five entries in matching order.
	 */
	private static final String[] DealApiNames = new String[] {"dealId", "isDeleted", "associations_associatedCompanyIds", "associations_associatedDealIds", "associations_associatedVids"};
	private static final String[] DealApiPaths = new String[] {"", "", "/associations/associatedCompanyIds", "/associations/associatedDealIds", "/associations/associatedVids"};
	private static final String[] DealAggregateFlags = new String[] {"false", "false", "false", "false", "false"};
	//The columns fetched from HubSpot, and the column names which have already been used
	private Vector<ColumnInfo> pendingColumns = new Vector<ColumnInfo>();
	/**
	 * Maps a lowercased column name to how many times it has been used; uniqueColumnName reads the
	 * count to build a numeric suffix.
	 */
	private Hashtable<String, Integer> usedColumnNames = new Hashtable<String, Integer>();
	private boolean useDisplayNames = false;
	private boolean useSimpleNames = false;

	@Override
	public void run(ActionParams params) throws ProcessingException
	{
		super.init(params);

		useSimpleNames = connection.getBoolean("UseSimpleNames", false);
		useDisplayNames = connection.getBoolean("UseDisplayNames", false);

		Hashtable<String, String> columnSizes = new Hashtable<String, String>();

		//Get a list of column sizes
		if (!StringUtils.isEmpty(connection.get("ColumnSizes")))
		{
			// Each entry is name=size, for example "Email=100" stores "email" -> "100". Entries
			// that don't split into exactly two pieces are skipped, and keys are lowercased so the
			// lookup in addColumnDescriptor ignores case.
			String[] sizes = StringUtils.splitValues(connection.get("ColumnSizes"), true);
			for (String size : sizes)
			{
				String[] pieces = StringUtils.split(size, true, "=");
				if (pieces.length == 2)
					columnSizes.put(pieces[0].toLowerCase(), pieces[1]);
			}
		}

		//Get the required API key
		String apiKey = connection.get("APIKey");
		// An API key takes precedence over OAuth. Without a key, an OAuth access token must be set
		// or the run fails before any rows are emitted.
		if (!StringUtils.isEmpty(apiKey))
		{
			//Set up the params required to execute the queries
			requestParams.set("paramnames#", "hapikey");
			requestParams.set("paramvalues#", apiKey);
			requestParams.set("requireaccesstoken", "false");
		}
		else if (StringUtils.isEmpty(connection.get("oauthaccesstoken")))
			throw ErrorFactory.create("ListColumns", "All queries against HubSpot must be authenticated. Please consult the help for information on how to authenticate to HubSpot.", new Object[0]);

		String tableName = params.getInput("tablename");
		// tablename must be present. A name matching none of the branches ends the run with no
		// rows.
		if (tableName.equalsIgnoreCase("Contacts") || tableName.equalsIgnoreCase("ContactsInList"))
		{
			//Add all the predefined columns
			for(int i = 0; i < ColumnNames.length; i++)
			{
				boolean isKey = false;
				// VID is always a key. ListId is also a key only for ContactsInList, giving that
				// table a two-column key.
				if (ColumnNames[i].equals("VID"))
					isKey = true;
				else if (tableName.equalsIgnoreCase("ContactsInList") && ColumnNames[i].equals("ListId"))
					isKey = true;

				//Make sure we don't consider aggregate fields as plain tags
				if (!StringUtils.isEmpty(ApiPaths[i]))
					params.setOutput("other:isaggregate", "true");
				else
					params.setOutput("other:isaggregate", "false");

				//Mark the column name as being used
				usedColumnNames.put(ColumnNames[i].toLowerCase(), 1);

				// Every fixed contact column is read-only, and its aggregate flag is true exactly
				// when it has an API path.
				addColumnDescriptor(params, ColumnNames[i], ColumnTypes[i], "true", "" + isKey, "", ApiNames[i], (!StringUtils.isEmpty(ApiPaths[i])) + "", ApiPaths[i], "", columnSizes);
			}

			//If we are accessing the ContactsInList table, add in the additional AddedAt column
			if (tableName.equalsIgnoreCase("ContactsInList"))
				addColumnDescriptor(params, "AddedAt", "datetime", "true", "false", "", "addedat", "false", "", "", columnSizes);

			//Go get all the predefined contact properties and build table columns for each one
			String url = HubSpotEndpoints.getUrl(HubSpotEndpoints.ApiOperation.SELECT_ALL_CONTACT_PROPERTIES);
			String repeatElement = HubSpotEndpoints.getPathSuffix(HubSpotEndpoints.ApiOperation.SELECT_ALL_CONTACT_PROPERTIES);

			//Get the data
			requestParams.set("url", url);
			requestParams.set("repeatelement", repeatElement);
			// Each property returned arrives through handleResult, which appends it to
			// pendingColumns for the sort and emission below.
			params.execute(new ApiRequest(), requestParams, this);

			//Sort all the columns alphabetically
			Collections.sort(pendingColumns, new ColumnComparator());

			for(int i = 0; i < pendingColumns.size(); i++)
			{
				ColumnInfo col = pendingColumns.elementAt(i);
				// Property columns can be written only on Contacts; on ContactsInList they are
				// read-only.
				String readOnly = tableName.equalsIgnoreCase("Contacts") ? "false" : "true";
				//Add the additional column
				addColumnDescriptor(params, col.name, col.type, readOnly, "false", col.selectName, col.outputName, "false", "", col.description, columnSizes);
			}

			//Add the input only column for specifying extra url params
			addExtraParamsColumn(context);
		}
		else if (tableName.equalsIgnoreCase("Companies"))
		{
			//Add all the predefined columns
			for(int i = 0; i < CompanyColumnNames.length; i++)
			{
				boolean isKey = false;
				// The first company column, CompanyId, is the only key.
				if (i == 0)
					isKey = true;

				//Mark the column name as being used
				usedColumnNames.put(CompanyColumnNames[i].toLowerCase(), 1);
				addColumnDescriptor(params, CompanyColumnNames[i], CompanyColumnTypes[i], "true", "" + isKey, "", CompanyApiNames[i], "false", "", "", columnSizes);
			}

			//Go get all the predefined company properties and build table columns for each one
			String url = HubSpotEndpoints.getUrl(HubSpotEndpoints.ApiOperation.SELECT_ALL_COMPANY_PROPERTIES);
			String repeatElement = HubSpotEndpoints.getPathSuffix(HubSpotEndpoints.ApiOperation.SELECT_ALL_COMPANY_PROPERTIES);

			//Get the data
			requestParams.set("url", url);
			requestParams.set("repeatelement", repeatElement);
			params.execute(new ApiRequest(), requestParams, this);

			//Sort all the columns alphabetically
			Collections.sort(pendingColumns, new ColumnComparator());

			for(int i = 0; i < pendingColumns.size(); i++)
			{
				ColumnInfo col = pendingColumns.elementAt(i);
				//Add the additional column
				addColumnDescriptor(params, col.name, col.type, "false", "false", col.selectName, col.outputName, "false", "", col.description, columnSizes);
			}

			//Add the input only column for specifying extra url params
			addExtraParamsColumn(context);
		}
		else if (tableName.equalsIgnoreCase("Deals"))
		{
			//Add all the predefined columns
			for(int i = 0; i < DealColumnNames.length; i++)
			{
				boolean isKey = false;
				if (i == 0)
					isKey = true;

				//Mark the column name as being used
				usedColumnNames.put(DealColumnNames[i].toLowerCase(), 1);
				// For deals only the key column is read-only. DealAggregateFlags fills the
				// isAggregate argument, and DealApiPaths supplies the relative XPath.
				addColumnDescriptor(params, DealColumnNames[i], DealColumnTypes[i], isKey ? "true" : "false", "" + isKey, "", DealApiNames[i], DealAggregateFlags[i], DealApiPaths[i], "", columnSizes);
			}

			//Go and get all the predefined deal properties and build table columns for each one
			String url = HubSpotEndpoints.getUrl(HubSpotEndpoints.ApiOperation.SELECT_ALL_DEAL_PROPERTIES);
			String repeatElement = HubSpotEndpoints.getPathSuffix(HubSpotEndpoints.ApiOperation.SELECT_ALL_DEAL_PROPERTIES);

			//Get the data
			requestParams.set("url", url);
			requestParams.set("repeatelement", repeatElement);
			params.execute(new ApiRequest(), requestParams, this);

			//Sort all the columns alphabetically
			Collections.sort(pendingColumns, new ColumnComparator());

			for(int i = 0; i < pendingColumns.size(); i++)
			{
				ColumnInfo col = pendingColumns.elementAt(i);
				//Add the additional column
				addColumnDescriptor(params, col.name, col.type, "false", "false", col.selectName, col.outputName, "false", "", col.description, columnSizes);
			}

			//Add the input only column for specifying extra url params
			addExtraParamsColumn(context);
		}
	}

	/**
	 * Written last, with an empty size table, so ColumnSizes never applies to this column.
	 */
	private void addExtraParamsColumn(ActionParams params) throws ProcessingException
	{
		addColumnDescriptor(params, "ExtraUrlParameters", "string", "true", "false", "", "", "false", "", 
				"An input only property for specifying additional parameters when selecting data from HubSpot. "
				+ "Specify the parameters as name=value pairs in a comma separated list. "
				+ "For instance, 'param1=value1,param2=value2,param3=value3'.",
			new Hashtable<String, String>());
	}

	/**
	 * Writes exactly one column row per call; every flag is passed and written as the text "true"
	 * or "false".
	 */
	private static void addColumnDescriptor(ActionParams params, String name, String type, String isReadOnly, String isKey, String inputName, String outputName, String isAggregate, String relativeXPath, String description, Hashtable<String, String> columnSizes) throws ProcessingException 
	{
		//Add the column to the output
		params.setOutput("ColumnName", name);
		params.setOutput("SystemDataType", type);
		params.setOutput("IsReadOnly", isReadOnly);
		params.setOutput("IsKey", isKey);

		// ColumnSize is written only when the settings named this column, matched on the
		// lowercased name.
		if (columnSizes.containsKey(name.toLowerCase()))
			params.setOutput("ColumnSize", columnSizes.get(name.toLowerCase()));

		//Add the custom property values
		params.setOutput("other:selectname", inputName);
		params.setOutput("other:outputname", outputName);
		params.setOutput("other:isaggregate", isAggregate);
		params.setOutput("other:relativexpath", relativeXPath);

		//Add the description
		params.setOutput("Description", description);

		//Save the column
		params.commitRow();
	}

	@Override
	public String getInfo()
	{
		StringBuffer info = new StringBuffer();

		info.append("<rsb:info                     desc='Lists columns for sys tables.'>");
		info.append("<input name='*'               desc='Inputs may vary depending on the request being executed.' />");
		info.append("<output name='*'              desc='Outputs may vary depending on the request being executed.' />");
		info.append("</rsb:info>");

		return info.toString();
	}

	/**
	 * Returns the name unchanged on first use. On a repeat it bumps the stored count and appends
	 * it: with "email" at 1, "Email" becomes "Email2" and the count becomes 2, and the next one
	 * becomes "Email3". A suffixed name already in use is skipped.
	 */
	private String uniqueColumnName(String name, Hashtable<String, Integer> usedColumnNames)
	{
		String newName = name;

		//Look for the name in the hashtable
		String col = name.toLowerCase();
		if (usedColumnNames.containsKey(col))
		{
			//Name has already been used by someone else, so fetch the number of times the name has been used
			int nameCount = usedColumnNames.get(col) + 1;
			usedColumnNames.remove(col);
			usedColumnNames.put(col, nameCount);

			//Make the name unique by making it a combination of itself and the number of times it has been used
			newName = newName + nameCount;
			while (usedColumnNames.containsKey(newName.toLowerCase()))
				newName = name + (++nameCount);
			usedColumnNames.put(col, nameCount);
		}

		return newName;
	}

	@Override
	public void handleResult(Notification property) throws ProcessingException 
	{
		String name = "";
		// The internal name is used unless display names are requested. The label falls back to
		// the name when it is empty and is then camel-cased.
		if (!useDisplayNames)
			name = property.getValue("name");//The unique name
		else
		{
			//Fetch the display name
			name = property.getValue("label");

			//If no display name exists, fetch the default unique name
			if (StringUtils.isEmpty(name))
				name = property.getValue("name");

			//Convert the name to camel case
			name = toCamelCase(name);
		}

		//Make sure the name is valid
		if (useSimpleNames)
			name = StringUtils.toSimpleName(name);

		// Made unique only after the simple-name conversion, so collisions are detected on the
		// final form of the name.
		String fieldName = uniqueColumnName(name, usedColumnNames);

		ColumnInfo col = new ColumnInfo();
		col.name = fieldName;

		String type = property.getValue("type");
		// number maps to double, bool to boolean, and string, datetime and date are kept. Any
		// other type becomes string.
		if (type.equalsIgnoreCase("number"))
			type = "double";
		else if (type.equalsIgnoreCase("bool"))
			type = "boolean";
		else if (!type.equalsIgnoreCase("string") && !type.equalsIgnoreCase("datetime") && !type.equalsIgnoreCase("date"))
			type = "string";

		col.type = type;
		// Selection and output use the raw API name even when the column shows a display name, for
		// example "email" gives "properties_email_value".
		col.selectName = property.getValue("name");
		col.outputName = "properties_" + property.getValue("name") + "_value";
		col.description = property.getValue("description");

		//Keep a record of the used name
		usedColumnNames.put(fieldName.toLowerCase(), 1);
		// The final name is recorded with a count of 1 so a later duplicate receives the suffix 2.
		pendingColumns.add(col);
	}
}
