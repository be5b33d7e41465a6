/*
 * Builds JSON request bodies and authentication parameters for a table-backed resource. init must
 * run first, because it stores the context, table and connection that the other instance methods
 * read. buildJsonBody and buildPropertiesMap walk the column definitions and keep the columns that
 * have input values. For each one, mapType picks the JSON kind and formatValue picks the text.
 * Timestamps and dates become epoch milliseconds through one DateTime parser that all instances
 * share.
 */
package DorsaTec;

import java.sql.Types;
import java.util.Vector;

/*
Common helpers for building the JSON request bodies of resources...
*/
public class ResourceCommon
{
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";

	protected Vector<TableDefinition> columns = new Vector<TableDefinition>();
	protected ActionParams context = null;
	protected TableDefinition table = null;
	protected Database connection = null;
	/**
	 * Collects the extra request parameters that authenticate adds.
	 */
	protected Notification requestParams = new Notification();
	/**
	 * Created lazily by getLongValue and then reused, since the field is static.
	 */
	protected static DateTime sharedDateTime = null;

	protected void init(ActionParams context) throws ProcessingException
	{
		//Set the context, and get the table.
		this.context = context;
		this.table = context.getTable();
		// authenticate and getTable both depend on the context object named connection being a
		// Database.
		this.connection = (Database)context.getObject("connection");

		ConnectionSetup.setupTableContext(connection, table);
	}

	protected static PropertyDefinition[] getColumns(ActionParams context, String id) throws ProcessingException
	{
		return PropertyLookup.listColumns(context, id);
	}

	protected static PropertyMap getTableInfo(ActionParams context, String id) throws ProcessingException
	{
		return PropertyLookup.getColumnTable(context, id);
	}

	protected static TableMetadata getTable(ActionParams context, String id) throws ProcessingException
	{
		// Only the last filter argument is given; the table id is the sole search term.
		TableCatalog results = ((Database)context.getObject("connection")).listTables(null, null, id);

		// Exactly one match is required: zero or several matches both raise an error that names
		// id.
		if (results.count() == 0)
			throw ErrorFactory.create("ListTables", "A table could not be found that matches {0}.", new Object[] { id });
		
		if (results.count() > 1)
			throw ErrorFactory.create("ListTables", "Only one table was requested, yet information for multiple tables was returned when searching for {0}", new Object[] { id });

		return results.get(0);
	}

	/**
	 * An API key is sent as the hapikey parameter and the access token is not required; without
	 * one, an OAuth access token must be configured or the request fails, from source, before it
	 * is sent.
	 */
	protected void authenticate(String source) throws ProcessingException
	{
		String apiKey = this.connection.getProperty("APIKey");
		if (!StringUtils.isNullOrEmpty(apiKey)) {
			// The parameter name and its value are added to the two list entries in the same
			// order, so they stay paired.
			this.requestParams.add("paramnames#", "hapikey");
			this.requestParams.add("paramvalues#", apiKey);
			this.requestParams.add("requireaccesstoken", "false");
		} else if (StringUtils.isNullOrEmpty(this.connection.getProperty("oauthaccesstoken"))) {
			throw ErrorFactory.create(source, "All queries against HubSpot must be authenticated. Please consult the help for information on how to authenticate to HubSpot.", new Object[0]);
		}
	}

	public void validateRequired(String requiredColumnName) throws ProcessingException
	{
		// A null value fails the same way as an empty one.
		if (CommonUtils.isNullOrEmpty(context.getValue(requiredColumnName)))
			throw ErrorFactory.create("500", "Please specify a value for {0}.", new Object[] { requiredColumnName });
	}

	/**
	 * Returns null for empty, non-numeric or "0" input; otherwise it returns the value in
	 * milliseconds as text.
	 */
	protected String toEpochMillis(String timestamp)
	{
		String newTimestamp = null;
		
		if (!CommonUtils.isNullOrEmpty(timestamp) && CommonUtils.isNumeric(timestamp) && !timestamp.equals("0"))
		{
			long timestampValue = Long.parseLong(timestamp);
		
			// Values under 10000000000 are taken as seconds, so 1500000000 becomes 1500000000000,
			// while a 13-digit value passes through unchanged.
			if (timestampValue < 10000000000L)
				timestampValue = timestampValue * 1000;
			
			newTimestamp = "" + timestampValue;
		}
		
		return newTimestamp;
	}

	/**
	 * Writes the object by hand with CRLF breaks and two-space indents. An associations block for
	 * Deals comes first, then the properties array.
	 */
	protected String buildJsonBody(String id, String jsSymbolName, String jsSymbolValue) throws ProcessingException
	{
		StringBuilder json = new StringBuilder();

		json.append("{\r\n");
		json.append("  ");

		if (id.equalsIgnoreCase("Deals"))
		{
			String associatedVids = context.getValue("AssociatedVids");
			String associatedCompanyIds = context.getValue("AssociatedCompanyIds");
			String associatedDealIds = context.getValue("AssociatedDealIds");

			// The block is written only when at least one list is non-empty. Each value goes
			// between brackets as given, so it must already be comma-separated JSON values.
			if (!CommonUtils.isNullOrEmpty(associatedVids) || !CommonUtils.isNullOrEmpty(associatedCompanyIds) || !CommonUtils.isNullOrEmpty(associatedDealIds))
			{
				json.append("\"associations\": {");
			
				if (!CommonUtils.isNullOrEmpty(associatedVids))
				{
					json.append("\r\n");
					json.append("    \"associatedVids\": [" + associatedVids + "]");
				}
			
				if (!CommonUtils.isNullOrEmpty(associatedCompanyIds))
				{
					// separate from a previous association entry
					if (json.charAt(json.length() - 1) == ']')
						json.append(",");
					json.append("\r\n");
					json.append("    \"associatedCompanyIds\": [" + associatedCompanyIds + "]");
				}
			
				if (!CommonUtils.isNullOrEmpty(associatedDealIds))
				{
					if (json.charAt(json.length() - 1) == ']')
						json.append(",");
					json.append("\r\n");
					json.append("    \"associatedDealIds\": [" + associatedDealIds + "]");
				}
			
				// The trailing comma separates the associations object from the properties entry,
				// which always follows.
				json.append("\r\n  },\r\n");
			}
		}

		// Appended for every id, even when no column qualifies, which yields an empty array.
		json.append(buildPropertiesArray(id, jsSymbolName, jsSymbolValue));
		json.append("\r\n");

		json.append("}");

		return json.toString();
	}

	/**
	 * Each qualifying column becomes an object with two keys. The key names come from jsSymbolName
	 * and jsSymbolValue; the column's select name and formatted value fill them.
	 */
	private String buildPropertiesArray(String id, String jsSymbolName, String jsSymbolValue) throws ProcessingException
	{
		StringBuffer json = new StringBuffer();

		json.append("  \"properties\": [\r\n");

		PropertyDefinition[] columns = getColumns(context, id);

		for (int i = 0; i < columns.length; i++)
		{
			// internalname overrides the column name when present, and the context parameter is
			// derived from that by toParameterName.
			String columnName = columns[i].getAttribute("internalname");

			if (columnName == null)
				columnName = columns[i].getName();

			String jsDisplayName = columns[i].getAttribute("other:selectname");
			int dataType = columns[i].getDataType();

			// Skips a column when its parameter is absent, when it is read-only or when it has no
			// select name; an empty string still gets through.
			if (context.getValue(CommonUtils.toParameterName(columnName)) == null || columns[i].isReadOnly() || CommonUtils.isNullOrEmpty(jsDisplayName)) continue;

			String columnValue = context.getValue(CommonUtils.toParameterName(columnName));

			boolean isAggregate = CommonUtils.parseBoolean(columns[i].getAttribute("other:isaggregate"), false);
			boolean isCsv = CommonUtils.parseBoolean(columns[i].getAttribute("other:iscsv"), false);

			int jsDataType = mapType(dataType, isAggregate || isCsv);
			String jsValue = formatValue(columnValue, dataType, isAggregate, isCsv);

			// Aggregate and CSV columns map to RAW, so they are never quoted and the bracketed
			// list from formatValue stays a JSON array.
			if (jsDataType == JsonType.STRING && !isAggregate)
				jsValue = CommonUtils.quoteJson(jsValue);

			// add , if json contains } as last character (from previous iteration)
			if (json.lastIndexOf("}") == json.length() - 1)
				json.append(",\r\n");

			json.append("    {\r\n");
			json.append("      \"" + jsSymbolName + "\": " + CommonUtils.quoteJson(jsDisplayName) + ",\r\n");
			// An empty value becomes "" so the output stays valid JSON even for a blank number or
			// boolean.
			json.append("      \"" + jsSymbolValue + "\": " + (jsValue.equals("") ? "\"\"" : jsValue) + "\r\n");
			json.append("    }");
		}

		// Closes the array; with no entries the result is just the opening and closing lines.
		json.append("\r\n  ]");

		return json.toString();
	}

	/**
	 * Puts the vid input into a one-element vids array as given; a null vid is written as the text
	 * null.
	 */
	protected String buildVidsBody() throws ProcessingException
	{
		StringBuffer json = new StringBuffer();

		json.append("{\r\n");
		json.append("  \"vids\": [\r\n");
		json.append("    " + context.getValue("vid"));
		json.append("\r\n  ]\r\n");

		json.append("}");
		
		return json.toString();
	}	

	/**
	 * Builds a nested object rather than an array. Each column's other:outputname, with
	 * underscores turned into path separators, places its value, so an output name a_b sets
	 * /json/a/b.
	 */
	protected String buildPropertiesMap(String id) throws ProcessingException
	{
		JsonDocument map = new JsonDocument();

		PropertyDefinition[] columns = getColumns(context, id);

		for (int i = 0; i < columns.length; i++)
		{
			String columnName = columns[i].getAttribute("internalname");

			if (columnName == null)
				columnName = columns[i].getName();

			// Unlike buildPropertiesArray, this one skips empty values.
			if (columns[i].isReadOnly() || CommonUtils.isNullOrEmpty(context.getValue(CommonUtils.toParameterName(columnName)))) continue;

			String outputName = columns[i].getAttribute("other:outputname");
			int dataType = columns[i].getDataType();

			boolean isAggregate = CommonUtils.parseBoolean(columns[i].getAttribute("other:isaggregate"), false);
			boolean isCsv = CommonUtils.parseBoolean(columns[i].getAttribute("other:iscsv"), false);

			String columnValue = context.getValue(CommonUtils.toParameterName(columnName));

			// Every included column needs other:outputname, because replace is called on it with
			// no null check.
			String jsSymbol = outputName.replace('_', '/');

			int jsDataType = mapType(dataType, isAggregate || isCsv);
			String jsValue = formatValue(columnValue, dataType, isAggregate, isCsv);

			// Passes the kind chosen by mapType along with the text, so setValue can write
			// numbers, booleans and raw values by type.
			map.setValue("/json/" + jsSymbol, jsValue, jsDataType);
		}

		return map.toString();
	}

	/**
	 * Aggregate values are returned unchanged. For the rest, numeric types pass through, and
	 * non-empty TIMESTAMP and DATE values become epoch milliseconds, with dateOnly set only for
	 * DATE.
	 */
	protected String formatValue(String columnValue, int dataType, boolean isAggregate, boolean isCsv) throws ProcessingException
	{
		if (!isAggregate)
		{
			// CSV takes precedence over the SQL type, so 1,2 becomes [1,2]. Booleans that cannot
			// be parsed default to false.
			if (isCsv && !CommonUtils.isNullOrEmpty(columnValue))
				columnValue = "[" + columnValue + "]";
			else if (dataType == Types.BOOLEAN)
				columnValue = CommonUtils.parseBoolean(columnValue, false) ? "true" : "false";
			else if (dataType == Types.DECIMAL ||
					dataType == Types.BIGINT ||
					dataType == Types.INTEGER ||
					dataType == Types.TINYINT ||
					dataType == Types.DOUBLE ||
					dataType == Types.FLOAT ||
					dataType == Types.SMALLINT)
				;
			else if (dataType == Types.TIMESTAMP && !CommonUtils.isNullOrEmpty(columnValue))
				columnValue = "" + getLongValue(columnValue, false);
			else if (dataType == Types.DATE && !CommonUtils.isNullOrEmpty(columnValue))
				columnValue = "" + getLongValue(columnValue, true);
		}

		return columnValue;
	}

	/**
	 * The flag wins over the SQL type, giving RAW. DATE and TIMESTAMP map to NUMBER because
	 * formatValue turns them into millisecond counts; unlisted types stay STRING.
	 */
	protected int mapType(int dataType, boolean isAggregate)
 	{
 		int jsDataType = JsonType.STRING;
 
 		if (isAggregate)
 			jsDataType = JsonType.RAW;
 		else if (dataType == Types.BOOLEAN)
 			jsDataType = JsonType.BOOLEAN;
 		else if (dataType == Types.DECIMAL ||
 				dataType == Types.BIGINT ||
 				dataType == Types.INTEGER ||
 				dataType == Types.TINYINT ||
 				dataType == Types.DOUBLE ||
 				dataType == Types.FLOAT ||
 				dataType == Types.SMALLINT)
 			jsDataType = JsonType.NUMBER;
 		else if (dataType == Types.DATE || dataType == Types.TIMESTAMP)
 			jsDataType = JsonType.NUMBER;
 
 		return jsDataType;
 	}

	/**
	 * Colons and hyphens become underscores first. If the first underscore is past index 0, the
	 * text is split and each non-empty part is capitalized and joined, so first-name becomes
	 * FirstName. If there is no underscore, or it starts the text, only the replacements apply.
	 */
	protected String toCamelCase(String text) throws ProcessingException
	{
		String result = text.replace(":", "_").replace("-", "_");

		if (result.indexOf("_") > 0)
		{
			String[] parts = CommonUtils.split(result, "_");
			result = "";
			for (int i = 0; i < parts.length; i++)
			{
				if (!CommonUtils.isNullOrEmpty(parts[i]))
				{
					result += parts[i].substring(0, 1).toUpperCase() + parts[i].substring(1);
				}
			}
		}
		return result;
		
	}

	/**
	 * Creates the shared parser on first use, parses with the third argument fixed to true, and
	 * returns getTime of the result.
	 */
	public static long getLongValue(String date, boolean dateOnly) throws ProcessingException
	{
		if (sharedDateTime == null)
		{
			sharedDateTime = new DateTime();
		}
		return sharedDateTime.parse(date, dateOnly, true).getTime();
	}
}
