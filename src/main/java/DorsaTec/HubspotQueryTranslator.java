/*
 * Translates a parsed Query into an API request: a URL with query parameters, the ApiOperation
 * that chooses how it is sent, the property definitions that make up result columns, and a
 * separate VID offset. buildQuery runs three steps in a fixed order: collectProperties fills
 * resultProperties, appendFilter walks the WHERE tree, and appendQueryType supplies a default
 * operation and URL from the table name. The steps share the queryType, translatable and
 * listMembershipsFilter fields. Many filter branches act only while queryType is still NONE, so
 * the first matching comparison decides the endpoint. Callers read the results through the getters
 * afterwards.
 */
package DorsaTec;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import DorsaTec.HubSpotEndpoints.ApiOperation;

/**
 * Turns a parsed Query into an endpoint URL with query parameters and picks the ApiOperation. Fields
 * are never reset: translatable only goes from true to false, and queryType stays once set. One
 * instance therefore serves one query.
 */
public class HubspotQueryTranslator 
{
	/**
	 * Thirty days is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is more than an int can
	 * hold (2,147,483,647). The l suffixes keep the whole product in long arithmetic so it cannot
	 * wrap.
	 */
	private static long			THIRTY_DAYS_MILLIS	= 30l * 24l * 60l * 60l * 1000l;

	/**
	 * Only buildQuery assigns this. After scanQuery alone it stays empty.
	 */
	private String				queryString			= "";
	/**
	 * Set from a VID > comparison on Contacts or ContactListMemberships. It is never written into
	 * the URL, so callers must read it through getVidOffset.
	 */
	private String				vidOffset			= "";

	/**
	 * Cleared by a non-AND logical operator, by a comparison that is not a column against a value,
	 * by a comparison that adds nothing to the URL, and by an empty recent-date value.
	 */
	private boolean				translatable		= true;
	/**
	 * Raised on a select-all over Contacts or ContactsInList, or when listmembershipsaggregate is
	 * selected and no definition with a select name matches it.
	 */
	private boolean				listMembershipsFilter= false;
	
	/**
	 * Starts as NONE. appendFilter may set it, or buildRecentFilter may; appendQueryType fills it
	 * in only if it is still NONE when that step runs.
	 */
	private ApiOperation			queryType			= ApiOperation.NONE;

	/**
	 * Stays null until setPropertyMap gets a non-null map. collectProperties reads it without a
	 * guard on select-all for the four entity tables, so set it before building or scanning those
	 * queries.
	 */
	private PropertyMap			propertyMap			= null;

	/**
	 * Filled in select order. Names are checked in lower case, so each definition is added at most
	 * once per collection.
	 */
	private List<PropertyDefinition> resultProperties= new ArrayList<PropertyDefinition>();

	/**
	 * Properties are collected first. Filters run before appendQueryType so that an operation
	 * chosen by a filter makes appendQueryType return early without appending its default URL.
	 */
	public void buildQuery(Query query) throws ProcessingException 
	{
		// Receives the endpoint URL and the key=value& pairs. It is passed through every step and
		// becomes queryString at the end.
		StringBuilder 				stringBuilder 			= new StringBuilder();

		collectProperties(query);

		// The Hashtable is fresh on each call and is shared by every comparison in the tree.
		// EmailCampaignEvents branches use it to remember which parameters they have already
		// placed.
		if (query.getWhereClause() != null)
			appendFilter(query, stringBuilder, query.getWhereClause(), new Hashtable<String, String>());

		// This step must come last. Given a table name like Deals and no filter, it appends the
		// select-all URL followed by "?".
		appendQueryType(query.getTableName(), stringBuilder);
		queryString = stringBuilder.toString();
	}

	/**
	 * Fills resultProperties only; the URL, queryType and vidOffset are left as they are.
	 */
	public void scanQuery(Query query) throws ProcessingException 
	{
		collectProperties(query);
	}

	public String getQueryString() 
	{
		return queryString;
	}

	public String getVidOffset() 
	{
		return vidOffset;
	}

	public boolean isTranslatable() 
	{
		return translatable;
	}

	public boolean isListMembershipsFilter() {
		return listMembershipsFilter;
	}
	
	public ApiOperation getQueryType() 
	{
		return queryType;
	}

	public List<PropertyDefinition> getResultProperties() 
	{
		return resultProperties;
	}

	/**
	 * A null argument is ignored, so a map set earlier remains in use.
	 */
	public void setPropertyMap(PropertyMap propertyMap) 
	{
		if (propertyMap != null)
			this.propertyMap = propertyMap;
	}

	/**
	 * Acts only for Contacts, ContactsInList, Companies and Deals; other tables leave
	 * resultProperties untouched. Selected columns are matched to definitions that have an
	 * other:selectname. A * column or SELECT * instead takes every such definition.
	 */
	private void collectProperties(Query query) throws ProcessingException 
	{
		// Set by a * column or by SELECT *. It later replaces any matches made so far with every
		// selectable definition.
		boolean 					selectStar 				= false;
		// Lower-cased names of columns already matched, shared with the nested helpers so repeated
		// columns are skipped.
		List<String> 				propertyNames 			= new ArrayList<String>();

		// For other tables nothing is collected, and the result properties stay empty unless an
		// earlier call filled them.
		if (!StringUtils.equalsIgnoreCase(query.getTableName(), "Contacts") && !StringUtils.equalsIgnoreCase(query.getTableName(), "ContactsInList") &&
				!StringUtils.equalsIgnoreCase(query.getTableName(), "Companies") && !StringUtils.equalsIgnoreCase(query.getTableName(), "Deals"))
			return;

		if (!query.isSelectAll()) 
		{
			// Columns are visited in select order. Kinds other than *, Assignment and FunctionCall
			// add nothing.
			for (QueryNode queryNode : query.getColumns()) 
			{
				if (queryNode instanceof AllColumns) 
				{
					// A * among the columns is treated as select-all, and the loop stops, so later
					// columns are not examined.
					selectStar = true;
					break;
				} 
				else if (queryNode instanceof Assignment) 
				{
					// Plain column reference: it is looked up by name in the property map.
					addMatchedProperty(query, (Assignment)queryNode, propertyNames, resultProperties);
				} 
				else if (queryNode instanceof FunctionCall) 
				{
					// Function call: its argument columns, at any depth, are added as result
					// properties.
					addNestedProperties(query, (FunctionCall)queryNode, propertyNames, resultProperties);
				}
			}
		} 
		else 
		{
			selectStar = true;
		}

		// Only Contacts and ContactsInList raise the list-memberships flag here. Companies and
		// Deals take all properties without it.
		if (selectStar) {
			if (StringUtils.equalsIgnoreCase(query.getTableName(), "Contacts") || StringUtils.equalsIgnoreCase(query.getTableName(), "ContactsInList"))
				listMembershipsFilter = true;
			
			// Clearing drops columns matched before the *. In SELECT email, *, email is first
			// added, then removed, then added again with the other definitions in map order.
			resultProperties.clear();
			// Map order decides column order, and definitions without an other:selectname are
			// skipped. With three definitions, one of them lacking a select name, two are added.
			for (int i = 0; i < propertyMap.getCount(); i++) {
				PropertyDefinition pdef = propertyMap.getProperty(i);
				if (StringUtils.isEmpty(pdef.getAttribute("other:selectname")))
					continue;

				resultProperties.add(pdef);
			}
		}
	}


	/**
	 * The name check comes before the lookup, so a second reference to the same column, in any
	 * letter case, does nothing.
	 */
	private void addMatchedProperty(Query query, Assignment assignment, List<String> propertyNames,
			List<PropertyDefinition> propertyDefinitions) throws ProcessingException {

		// A registered function called without parentheses, CURRENT_DATE, is evaluated for each row and reads no property.
		if (!propertyNames.contains(assignment.getName().toLowerCase()) && (propertyMap == null || !ResultProcessor.isCall(assignment, propertyMap))) {
			// Lookup is by the raw column name. The lower-cased form is used only for duplicate
			// tracking.
			PropertyDefinition propertyDefinition = PropertyLookup.findColumnByName(assignment.getName(), propertyMap);

			// A definition with no select name is not a result column, so it is neither added nor
			// recorded as seen.
			if (propertyDefinition != null && !StringUtils.isEmpty(propertyDefinition.getAttribute("other:selectname"))) {
				propertyDefinitions.add(propertyDefinition);
				// Recorded only after a successful add, so an unmatched name is looked up again if
				// it appears once more.
				propertyNames.add(assignment.getName().toLowerCase());
			}
			else if (StringUtils.equalsIgnoreCase(assignment.getName(),"listmembershipsaggregate") == true)
				listMembershipsFilter = true;
		}
	}

	/**
	 * Walks nested function calls recursively with the same name list, so duplicates are dropped
	 * across nesting levels. Among the arguments a * is ignored rather than forcing
	 * select-all.
	 */
	private void addNestedProperties(Query query, FunctionCall call, List<String> propertyNames,
			List<PropertyDefinition> propertyDefinitions) throws ProcessingException {

		// The same names list passes through every level, so email inside two nested calls is
		// added once.
		for (QueryElement queryElement : call.getElements()) {
			if (queryElement instanceof FunctionCall) {
				addNestedProperties(query, (FunctionCall)queryElement, propertyNames, propertyDefinitions);
			} else if (queryElement instanceof AllColumns) {
				// skipped
			} else if (queryElement instanceof Assignment) {
				// Arguments go through the same matching as top-level columns, including the
				// listmembershipsaggregate flag.
				addMatchedProperty(query, (Assignment)queryElement, propertyNames, propertyDefinitions);
			}
		}
	}

	/**
	 * Returns at once if a filter has already chosen the operation, because that filter has
	 * already written its URL into the builder.
	 */
	private void appendQueryType(String tableName, StringBuilder stringBuilder) {
		if (queryType != ApiOperation.NONE)
			return;

		// Names match ignoring case. ContactsInList, EmailCampaignEvents, EmailSubscriptions and
		// any unlisted table leave queryType as NONE here.
		if (tableName.equalsIgnoreCase("Blogs")) {
			queryType = ApiOperation.SEARCH_BLOGS;
		} 
		else if (tableName.equalsIgnoreCase("BlogAuthors")) {
			queryType = ApiOperation.SEARCH_BLOG_AUTHORS;
		} 
		else if (tableName.equalsIgnoreCase("BlogPosts")) {
			queryType = ApiOperation.SEARCH_BLOG_POSTS;
		} 
		else if (tableName.equalsIgnoreCase("BlogTopics")) {
			queryType = ApiOperation.SEARCH_BLOG_TOPICS;
		} 
		else if (tableName.equalsIgnoreCase("Comments")) {
			queryType = ApiOperation.SEARCH_COMMENTS;
		} 
		else if (tableName.equalsIgnoreCase("Contacts")) {
			queryType = ApiOperation.SELECT_ALL_CONTACTS;
		} 
		else if (tableName.equalsIgnoreCase("Companies")) {
			queryType = ApiOperation.SELECT_ALL_COMPANIES;
		} 
		else if (tableName.equalsIgnoreCase("ContactListMemberships")) {
			queryType = ApiOperation.SELECT_ALL_CONTACT_LIST_MEMBERSHIPS;
		} 
		else if (tableName.equalsIgnoreCase("ContactLists")) {
			queryType = ApiOperation.SELECT_ALL_CONTACT_LISTS;
		} 
		else if (tableName.equalsIgnoreCase("CompanyProperties")) {
			queryType = ApiOperation.SELECT_ALL_COMPANY_PROPERTIES;
		} 
		else if (tableName.equalsIgnoreCase("CompanyPropertyGroups")) {
			queryType = ApiOperation.SELECT_ALL_COMPANY_PROPERTY_GROUPS;
		} 
		else if (tableName.equalsIgnoreCase("ContactProperties"))  {
			queryType = ApiOperation.SELECT_ALL_CONTACT_PROPERTIES;
		} 
		else if (tableName.equalsIgnoreCase("ContactPropertyGroups")) {
			queryType = ApiOperation.SELECT_ALL_CONTACT_PROPERTY_GROUPS;
		} 
		else if (tableName.equalsIgnoreCase("DealAssociations")) {
			// DealAssociations shares the Deals select-all operation. DealPipelineStages below
			// likewise shares the pipelines operation.
			queryType = ApiOperation.SELECT_ALL_DEALS;
		} 
		else if (tableName.equalsIgnoreCase("Deals")) {
			queryType = ApiOperation.SELECT_ALL_DEALS;
		} 
		else if (tableName.equalsIgnoreCase("DealPipelines")) {
			queryType = ApiOperation.SELECT_ALL_DEAL_PIPELINES;
		} 
		else if (tableName.equalsIgnoreCase("DealPipelineStages")) {
			queryType = ApiOperation.SELECT_ALL_DEAL_PIPELINES;
		} 
		else if (tableName.equalsIgnoreCase("DealProperties")) {
			queryType = ApiOperation.SELECT_ALL_DEAL_PROPERTIES;
		} 
		else if (tableName.equalsIgnoreCase("DealPropertyGroups")) {
			queryType = ApiOperation.SELECT_ALL_DEAL_PROPERTY_GROUPS;
		} 
		else if (tableName.equalsIgnoreCase("ContactsInList")) {
		} 
		else if (tableName.equalsIgnoreCase("Domains")) {
			queryType = ApiOperation.SEARCH_DOMAINS;
		} 
		else if (tableName.equalsIgnoreCase("EmailCampaigns")) {
			queryType = ApiOperation.SELECT_ALL_EMAILCAMPAIGNS;
		} 
		else if (tableName.equalsIgnoreCase("EmailCampaignEvents")) {
		} 
		else if (tableName.equalsIgnoreCase("EmailSubscriptions")) {
		} 
		else if (tableName.equalsIgnoreCase("EmailSubscriptionTypes")) {
			queryType = ApiOperation.SELECT_EMAIL_SUBSCRIPTION_TYPE;
		} 
		else if (tableName.equalsIgnoreCase("Engagements")) {
			queryType = ApiOperation.SELECT_ALL_ENGAGEMENTS;
		} 
		else if (tableName.equalsIgnoreCase("Files")) {
			queryType = ApiOperation.SEARCH_FILES;
		} 
		else if (tableName.equalsIgnoreCase("Folders")) {
			queryType = ApiOperation.SEARCH_FOLDERS;
		} 
		else if (tableName.equalsIgnoreCase("Forms")) {
			queryType = ApiOperation.SELECT_ALL_FORMS;
		} 
		else if (tableName.equalsIgnoreCase("Owners")) {
			queryType = ApiOperation.SELECT_ALL_OWNERS;
		} 
		else if (tableName.equalsIgnoreCase("Pages")) {
			queryType = ApiOperation.SEARCH_PAGES;
		} 
		else if (tableName.equalsIgnoreCase("Settings")) {
			queryType = ApiOperation.SELECT_ALL_SETTINGS;
		} 
		else if (tableName.equalsIgnoreCase("SocialMediaChannels")) {
			queryType = ApiOperation.SELECT_ALL_SOCIAL_MEDIA_CHANNELS;
		} 
		else if (tableName.equalsIgnoreCase("SocialMediaMessages")) {
			queryType = ApiOperation.SELECT_ALL_SOCIAL_MEDIA_MESSAGES;
		} 
		else if (tableName.equalsIgnoreCase("Templates")) {
			queryType = ApiOperation.SEARCH_TEMPLATES;
		} 
		else if (tableName.equalsIgnoreCase("UrlMappings")) {
			queryType = ApiOperation.SEARCH_URL_MAPPINGS;
		} 
		else if (tableName.equalsIgnoreCase("Workflows")) {
			queryType = ApiOperation.SELECT_ALL_WORKFLOWS;
		} 

		// Reached only when queryType was NONE on entry, so the builder is still empty at this
		// point.
		stringBuilder.append(HubSpotEndpoints.getUrl(queryType));

		// The "?" is added only if the URL text was non-empty. An empty URL leaves the query
		// string empty.
		if (stringBuilder.length() > 0)
			stringBuilder.append("?");
	}

	/**
	 * Only an AND tree of comparisons is translated. Any other logical operator, or a comparison
	 * whose sides are not a column against a ScalarValue or ValueList, clears translatable instead
	 * of throwing.
	 */
	private void appendFilter(Query query, StringBuilder stringBuilder, QueryElement queryElement,
			Hashtable<String, String> filters) throws ProcessingException {

		// AND nodes recurse left then right, so parameters appear in source order, and the
		// leftmost comparison wins the branches that need NONE.
		if (queryElement instanceof LogicalFilter) {
			LogicalFilter logicalFilter = (LogicalFilter)queryElement;
			if (logicalFilter.getOperator() == LogicalOperator.And) {
				appendFilter(query, stringBuilder, logicalFilter.getLeft(), filters);
				appendFilter(query, stringBuilder, logicalFilter.getRight(), filters);
			} else
				translatable = false;
		} else if (queryElement instanceof ComparisonFilter) {
			ComparisonFilter comparisonFilter = (ComparisonFilter)queryElement;
			// Snapshot for the check after the table branches: if the builder has not grown, the
			// comparison was not translated.
			int previousLength = stringBuilder.length();

			if ((comparisonFilter.getLeft() instanceof Assignment) && 
					((comparisonFilter.getRight() instanceof ScalarValue) || (comparisonFilter.getRight() instanceof ValueList))) {
				// Maps the column to the name the API filters on, so propertyName below is that
				// API name rather than the SQL column text.
				FilterInfo filterInfo = resolveFilterInfo((Assignment) comparisonFilter.getLeft());
				
				FilterInfo operandFilterInfo;
				// A scalar operand supplies its value in name. A list operand supplies values,
				// which the IN branches iterate.
				if (comparisonFilter.getRight() instanceof ScalarValue)
					operandFilterInfo = (FilterInfo) PropertyLookup.populateParameterOperand(
							(ScalarValue) comparisonFilter.getRight(), new FilterInfo());
				else
					operandFilterInfo = (FilterInfo) PropertyLookup.populateListOperand(
							(ValueList) comparisonFilter.getRight(), new FilterInfo());

				// Returns before the length check, so this pseudo-column never clears
				// translatable.
				if (StringUtils.equalsIgnoreCase(filterInfo.name, "ExtraUrlParameters"))
					return;

				String tableName = query.getTableName();
				String propertyName = filterInfo.name;
				String propertyValue = operandFilterInfo.name;
				// The data type comes from a ScalarValue. A ValueList gets the fixed VARCHAR,
				// which never equals the TIMESTAMP tested in buildRecentFilter.
				int propertyType = (comparisonFilter.getRight() instanceof ScalarValue) ? 
						((ScalarValue)comparisonFilter.getRight()).getDataType() : Types.VARCHAR;
						// Equality, comparison, LIKE and IN operators pick different branches
						// below. Operators that match no branch fall through to the length check.
						ComparisonOperator comparisonOperator = comparisonFilter.getOperator();

						// Search-type tables share one pattern. Id = clears the builder and writes
						// a by-id path, replacing any search URL and parameters already written.
						// Any other comparison, on first use, writes the search URL, and the
						// generic search block below then adds its parameter.
						if (tableName.equalsIgnoreCase("Blogs")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_BLOG_BY_ID;
								// Clearing comes before the append. For WHERE Name = 'a' AND Id =
								// 5, the search URL from the first comparison is discarded and the
								// result is the by-id URL + "/5?".
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_BLOGS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("BlogAuthors")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_BLOG_AUTHOR_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_BLOG_AUTHORS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("BlogPosts")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_BLOG_POST_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_BLOG_POSTS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("BlogTopics")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_BLOG_TOPIC_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_BLOG_TOPICS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("Comments")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_COMMENT_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_COMMENTS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("Domains")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_DOMAIN_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_DOMAINS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("EmailCampaigns")) 
						{
							// Unlike the search tables, the builder is not cleared, so this branch
							// applies only to the first comparison that sets an operation.
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_EMAILCAMPAIGN_BY_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("EmailCampaignEvents")) {
							// Id and CreatedAt equality together address one event. Each is stored
							// in filters, and the path is written only once both are present and
							// the builder is still empty.
							if ((propertyName.equalsIgnoreCase("Id") || propertyName.equalsIgnoreCase("CreatedAt")) && comparisonOperator == ComparisonOperator.EQUAL) {
								if (queryType == ApiOperation.NONE || 
										(queryType == ApiOperation.SELECT_EMAILCAMPAIGN_EVENT_ID && 
										!filters.containsKey(propertyName))) {

									queryType = ApiOperation.SELECT_EMAILCAMPAIGN_EVENT_ID;

									if (filters.containsKey(propertyName))
										throw new ApiException("Unable to understand the query. Please consult the help to see what queries are valid.");

									// Stored under the SQL name, Id or CreatedAt, which are the
									// keys read back just below.
									filters.put(propertyName, propertyValue);

									if (filters.containsKey("Id") &&
											filters.containsKey("CreatedAt") && stringBuilder.length() == 0) {

										String id = filters.get("Id");
										String createdAt = filters.get("CreatedAt");
										// The path puts the created time first, as a long from
										// getLongValue, and the URL-encoded id second.
										stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + ResourceCommon.getLongValue(createdAt, false) + "/" + StringUtils.urlEncode(id) + "?");
									}
								}
							}
							else if (((propertyName.equalsIgnoreCase("RecipientEmail") || propertyName.equalsIgnoreCase("AppId") || 
									propertyName.equalsIgnoreCase("CampaignId") || propertyName.equalsIgnoreCase("Type")) && 
									comparisonOperator == ComparisonOperator.EQUAL) ||
									(propertyName.equalsIgnoreCase("CreatedAt"))) {

								// These list parameters are accepted only while the single-event
								// form has not been chosen. Once it has, they are ignored.
								if (queryType == ApiOperation.NONE || queryType == ApiOperation.SELECT_EMAILCAMPAIGN_EVENTS) 
								{
									queryType = ApiOperation.SELECT_EMAILCAMPAIGN_EVENTS;

									// name and value start as the SQL column and text, and are
									// replaced by API parameter names below.
									String name = propertyName;
									String value = propertyValue;

									// CreatedAt = is caught by the single-event branch above, so
									// only ranges arrive here. < and <= give endTimeStamp, and >
									// and >= give startTimestamp, both as longs. Other operators
									// keep the column name and raw text.
									if (propertyName.equalsIgnoreCase("CreatedAt")) {
										if (comparisonOperator == ComparisonOperator.SMALLER || 
												comparisonOperator == ComparisonOperator.SMALLER_EQUAL) {
											name = "endTimeStamp";
											value = "" + ResourceCommon.getLongValue(propertyValue, false);
										} else if (comparisonOperator == ComparisonOperator.BIGGER || 
												comparisonOperator == ComparisonOperator.BIGGER_EQUAL) {
											name = "startTimestamp";
											value = "" + ResourceCommon.getLongValue(propertyValue, false);
										}
									} else if (propertyName.equalsIgnoreCase("RecipientEmail")) {
										name = "recipient";
									} else if (propertyName.equalsIgnoreCase("AppId")) {
										name = "appId";
									} else if (propertyName.equalsIgnoreCase("CampaignId")) {
										name = "campaignId";
									} else if (propertyName.equalsIgnoreCase("Type")) {
										name = "eventType";
									}

									// Keyed by API parameter name, so the first condition wins. In
									// CreatedAt > a AND CreatedAt >= b only startTimestamp=a is
									// sent.
									if (!filters.containsKey(name)) {
										filters.put(name, value);

										// The list URL is written once, before the first
										// parameter.
										if (stringBuilder.length() == 0)
											stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");

										stringBuilder.append(name + "=" + StringUtils.urlEncode(value) + "&");
									} 
								}
							} 
						} 
						else if (tableName.equalsIgnoreCase("Companies")) 
						{
							// The remaining Companies branches also need queryType NONE, so only
							// the first recognised comparison counts.
							if (propertyName.equalsIgnoreCase("CompanyId") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_COMPANY_BY_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if ((propertyName.equalsIgnoreCase("Last Modified Date") || 
									propertyName.equalsIgnoreCase("hs_lastmodifieddate")) && 
											(comparisonOperator == ComparisonOperator.BIGGER || comparisonOperator == ComparisonOperator.BIGGER_EQUAL) &&
											queryType == ApiOperation.NONE) 
							{
								// Either name needs > or >= and a queryType still NONE.
								stringBuilder.append(buildRecentFilter(propertyValue, ApiOperation.RECENTLY_MODIFIED_COMPANIES, false, propertyType));
							}
							else if ((propertyName.equalsIgnoreCase("Create Date") || 
									propertyName.equalsIgnoreCase("createdate")) && 
											(comparisonOperator == ComparisonOperator.BIGGER || comparisonOperator == ComparisonOperator.BIGGER_EQUAL) &&
											queryType == ApiOperation.NONE) 
							{
								// As above: > or >= while queryType is NONE.
								stringBuilder.append(buildRecentFilter(propertyValue, ApiOperation.RECENTLY_CREATED_COMPANIES, false, propertyType));
							}
						} else if (tableName.equalsIgnoreCase("Contacts")) {
							// Recorded only as vidOffset. The builder does not grow, so the length
							// check clears translatable for this comparison too.
							if (propertyName.equalsIgnoreCase("VID") && comparisonOperator == ComparisonOperator.BIGGER) {
								if (queryType == ApiOperation.NONE ||
										queryType == ApiOperation.SELECT_ALL_CONTACTS ||
										queryType == ApiOperation.RECENT_CONTACTS ||
										queryType == ApiOperation.SEARCH_CONTACTS ||
										queryType == ApiOperation.SELECT_CONTACTS_IN_LIST ||
										queryType == ApiOperation.SELECT_RECENT_CONTACTS_IN_LIST) {

									vidOffset = propertyValue;
								}
							} else if (propertyName.equalsIgnoreCase("VID") && (comparisonOperator == ComparisonOperator.EQUAL || comparisonOperator == ComparisonOperator.IN)) {
								if (queryType == ApiOperation.NONE) 
								{
									queryType = ApiOperation.SELECT_CONTACT_IDS;
									stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/?");
								}

								// Tested apart from the NONE branch, so later VID conditions keep
								// adding vid= pairs to the same URL.
								if (queryType == ApiOperation.SELECT_CONTACT_IDS) {
									if (comparisonOperator == ComparisonOperator.EQUAL) {
										stringBuilder.append("vid=" + StringUtils.urlEncode(propertyValue) + "&");
									} else {
										for (String item : operandFilterInfo.values)
											stringBuilder.append("vid=" + StringUtils.urlEncode(item) + "&");
									}
								}
							} else if (propertyName.equalsIgnoreCase("Email") && (comparisonOperator == ComparisonOperator.EQUAL || comparisonOperator == ComparisonOperator.IN)) {
								// Same shape as VID: repeated email= parameters for = or IN, added
								// only while the email operation is active.
								if (queryType == ApiOperation.NONE) 
								{
									queryType = ApiOperation.SELECT_CONTACT_EMAILS;
									stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
								}

								if (queryType == ApiOperation.SELECT_CONTACT_EMAILS) {
									if (comparisonOperator == ComparisonOperator.EQUAL) {
										stringBuilder.append("email=" + StringUtils.urlEncode(propertyValue) + "&");
									} else {
										for (String item : operandFilterInfo.values)
											stringBuilder.append("email=" + StringUtils.urlEncode(item) + "&");
									}
								}
							} else if (propertyName.equalsIgnoreCase("UserToken") && (comparisonOperator == ComparisonOperator.EQUAL)) {
								if (queryType == ApiOperation.NONE) 
								{
									queryType = ApiOperation.SELECT_CONTACT_USERTOKENS;
									stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
								}

								if (queryType == ApiOperation.SELECT_CONTACT_USERTOKENS) {
									stringBuilder.append("utk=" + StringUtils.urlEncode(propertyValue) + "&");
								}
							} else if (propertyName.toLowerCase().equals("searchterms") && 
									(comparisonOperator == ComparisonOperator.LIKE || comparisonOperator == ComparisonOperator.EQUAL)) {
								if (queryType == ApiOperation.NONE) 
								{
									queryType = ApiOperation.SEARCH_CONTACTS;
									stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
								}

								if (queryType == ApiOperation.SEARCH_CONTACTS) {
									// Every % is removed, not only the outer ones, so LIKE
									// '%smi%th%' sends q=smith.
									if (comparisonOperator == ComparisonOperator.LIKE)
										propertyValue = propertyValue.replace("%", "");

									stringBuilder.append("q=" + StringUtils.urlEncode(propertyValue) + "&");
								} 
							} else if (propertyName.equalsIgnoreCase("ListId") && queryType == ApiOperation.NONE) {
								queryType = ApiOperation.SELECT_CONTACTS_IN_LIST;
								stringBuilder.append(String.format(HubSpotEndpoints.getUrl(queryType), StringUtils.urlEncode(propertyValue)) + "?");
							} else if (propertyName.equalsIgnoreCase("AssociatedCompanyId") && queryType == ApiOperation.NONE) {
								queryType = ApiOperation.SELECT_CONTACTS_IN_COMPANY;
								stringBuilder.append(String.format(HubSpotEndpoints.getUrl(queryType), StringUtils.urlEncode(propertyValue)) + "?");
							} else if ((propertyName.equalsIgnoreCase("LastModifiedDate") || propertyName.equalsIgnoreCase("Last Modified Date")) &&
									(comparisonOperator == ComparisonOperator.BIGGER || comparisonOperator == ComparisonOperator.BIGGER_EQUAL) &&
									(queryType == ApiOperation.NONE ||
										queryType == ApiOperation.SELECT_ALL_CONTACTS ||
										queryType == ApiOperation.RECENT_CONTACTS)) {
								// Either name needs > or >= and a queryType of NONE,
								// SELECT_ALL_CONTACTS or RECENT_CONTACTS.
								stringBuilder.append(buildRecentFilter(propertyValue, ApiOperation.RECENT_CONTACTS, false, propertyType));
							}
						} 
						else if (tableName.equalsIgnoreCase("ContactListMemberships")) 
						{
							// Same offset handling as Contacts: the value is kept for the caller
							// and not written into the URL.
							if (propertyName.equalsIgnoreCase("VID") && comparisonOperator == ComparisonOperator.BIGGER) 
							{
								if (queryType == ApiOperation.NONE|| queryType == ApiOperation.SELECT_ALL_CONTACT_LIST_MEMBERSHIPS)
									vidOffset = propertyValue;
							} 
							else if (propertyName.equalsIgnoreCase("VID") && 
									comparisonOperator == ComparisonOperator.EQUAL) 
							{
								if (queryType == ApiOperation.NONE) 
								{
									// The endpoint URL is a format pattern here as well, filled
									// with the encoded VID.
									queryType = ApiOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS;
									stringBuilder.append(String.format(HubSpotEndpoints.getUrl(queryType), StringUtils.urlEncode(propertyValue)) + "?");
								}
							} 
							else if (propertyName.equalsIgnoreCase("ListId") && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST;
								stringBuilder.append(String.format(HubSpotEndpoints.getUrl(queryType), StringUtils.urlEncode(propertyValue)) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("CompanyProperties")) 
						{
							if (propertyName.equalsIgnoreCase("Name") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_COMPANY_PROPERTY_BY_NAME;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("CompanyPropertyGroups")) 
						{
							if (propertyName.equalsIgnoreCase("Name") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_COMPANY_PROPERTY_GROUP_BY_NAME;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("ContactProperties")) 
						{
							if (propertyName.equalsIgnoreCase("GroupName") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_CONTACT_PROPERTY_GROUPNAME;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (propertyName.equalsIgnoreCase("Name") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_CONTACT_PROPERTY_NAME;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("ContactPropertyGroups")) 
						{
							if (propertyName.equalsIgnoreCase("Name") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_CONTACT_PROPERTY_GROUP_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("ContactsInList")) 
						{
							if (propertyName.equalsIgnoreCase("ListId") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_CONTACTS_IN_LIST;
								stringBuilder.append(String.format(HubSpotEndpoints.getUrl(queryType), StringUtils.urlEncode(propertyValue)) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("ContactLists")) 
						{
							// ListId = or IN builds repeated listId= parameters in the same way as
							// the contact VID list.
							if (propertyName.equalsIgnoreCase("ListId") && (comparisonOperator == ComparisonOperator.EQUAL || comparisonOperator == ComparisonOperator.IN)) 
							{
								if (queryType == ApiOperation.NONE) 
								{
									queryType = ApiOperation.SELECT_CONTACT_LIST_IDS;
									stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
								}

								if (queryType == ApiOperation.SELECT_CONTACT_LIST_IDS) {
									if (comparisonOperator == ComparisonOperator.EQUAL) {
										stringBuilder.append("listId=" + StringUtils.urlEncode(propertyValue) + "&");
									} else {
										for (String item : operandFilterInfo.values)
											stringBuilder.append("listId=" + StringUtils.urlEncode(item) + "&");
									}
								}
							} 
							else if (propertyName.equalsIgnoreCase("IsDynamic") && 
									comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								// A true value selects dynamic lists. When toBoolean, given false
								// as its fallback, yields false, static lists are chosen.
								if (StringUtils.toBoolean(propertyValue, false)) 
								{
									queryType = ApiOperation.SELECT_DYNAMIC_CONTACT_LISTS;
									stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
								} 
								else 
								{
									queryType = ApiOperation.SELECT_STATIC_CONTACT_LISTS;
									stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
								}
							}
						} 
						else if (tableName.equalsIgnoreCase("DealAssociations")) 
						{
							if (propertyName.equalsIgnoreCase("DealId") && 
									comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE)  
							{
								queryType = ApiOperation.SELECT_DEAL_BY_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("DealPipelines") ||
								tableName.equalsIgnoreCase("DealPipelineStages")) 
						{
							// Both pipeline tables look up one pipeline by the DealId column.
							if (propertyName.equalsIgnoreCase("DealId") && 
									comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_DEAL_PIPELINE_BY_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("Deals")) 
						{
							if (propertyName.equalsIgnoreCase("DealId") && 
									comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_DEAL_BY_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if ((propertyName.equalsIgnoreCase("Last Modified Date") || 
									propertyName.equalsIgnoreCase("hs_lastmodifieddate")) && 
											(comparisonOperator == ComparisonOperator.BIGGER || comparisonOperator == ComparisonOperator.BIGGER_EQUAL) &&
											queryType == ApiOperation.NONE) 
							{
								// As for companies: > or >= while queryType is NONE. Deals pass
								// true, so a since= parameter is added.
								stringBuilder.append(buildRecentFilter(propertyValue, ApiOperation.RECENTLY_MODIFIED_DEALS, true, propertyType));
							}
							else if ((propertyName.equalsIgnoreCase("Create Date") || 
									propertyName.equalsIgnoreCase("createdate")) && 
											(comparisonOperator == ComparisonOperator.BIGGER || comparisonOperator == ComparisonOperator.BIGGER_EQUAL) &&
											queryType == ApiOperation.NONE) 
							{
								// > or >= while queryType is NONE.
								stringBuilder.append(buildRecentFilter(propertyValue, ApiOperation.RECENTLY_CREATED_DEALS, true, propertyType));
							}
						} 
						else if (tableName.equalsIgnoreCase("DealProperties")) 
						{
							if (propertyName.equalsIgnoreCase("GroupName") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_DEAL_PROPERTY_GROUPNAME;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (propertyName.equalsIgnoreCase("Name") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_DEAL_PROPERTY_NAME;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("DealPropertyGroups")) 
						{
							if (propertyName.equalsIgnoreCase("Name") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_DEAL_PROPERTY_GROUP_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("EmailSubscriptions")) 
						{
							if (propertyName.equalsIgnoreCase("Email") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_EMAIL_SUBSCRIPTIONS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("Engagements")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_ENGAGEMENT_BY_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("Files")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_FILE_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_FILES;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("Folders")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_FOLDER_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_FOLDERS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("Forms")) 
						{
							if (propertyName.equalsIgnoreCase("GUID") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_FORMS_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						}  
						else if (tableName.equalsIgnoreCase("Owners")) 
						{
							// Always clears the builder and switches to the owners list with an
							// email parameter, whatever operation was chosen before.
							if (propertyName.equalsIgnoreCase("Email") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								stringBuilder.setLength(0);

								queryType = ApiOperation.SELECT_ALL_OWNERS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?email=" + StringUtils.urlEncode(propertyValue) + "&");
							}
						} 
						else if (tableName.equalsIgnoreCase("Pages")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_PAGE_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_PAGES;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("SocialMediaChannels")) 
						{
							if (propertyName.equalsIgnoreCase("ChannelGuid") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_SOCIAL_MEDIA_CHANNEL_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("SocialMediaMessages")) 
						{
							if (propertyName.equalsIgnoreCase("MessageGuid") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_SOCIAL_MEDIA_MESSAGE_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} else if ((((propertyName.equalsIgnoreCase("Status") || propertyName.equalsIgnoreCase("ChannelGuid")) && 
									comparisonOperator == ComparisonOperator.EQUAL) ||
									(propertyName.equalsIgnoreCase("TriggerAt") &&
											(comparisonOperator == ComparisonOperator.BIGGER || comparisonOperator == ComparisonOperator.BIGGER_EQUAL))) &&
											(queryType == ApiOperation.NONE || queryType == ApiOperation.SELECT_ALL_SOCIAL_MEDIA_MESSAGES)) {

								// Status or ChannelGuid equality, or TriggerAt with > or >=, while
								// queryType is NONE or SELECT_ALL_SOCIAL_MEDIA_MESSAGES. The prefix is written
								// only if the builder is empty, so parameters are appended to
								// whatever URL is already there.
								queryType = ApiOperation.SELECT_ALL_SOCIAL_MEDIA_MESSAGES;

								if (stringBuilder.length() == 0)
									stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");

								if (propertyName.equalsIgnoreCase("Status")) {
									stringBuilder.append("status=" + StringUtils.urlEncode(propertyValue) + "&");
								} else if (propertyName.equalsIgnoreCase("ChannelGuid")) {
									stringBuilder.append("channelGuid=" + StringUtils.urlEncode(propertyValue) + "&");
								} else if (propertyName.equalsIgnoreCase("TriggerAt")) {
									// TriggerAt becomes a since value in milliseconds from
									// getLongValue.
									stringBuilder.append("since=" + ResourceCommon.getLongValue(propertyValue, false) + "&");
								}
							}
						} 
						else if (tableName.equalsIgnoreCase("Templates")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_TEMPLATE_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_TEMPLATES;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("UrlMappings")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL) 
							{
								queryType = ApiOperation.SELECT_URL_MAPPING_BY_ID;
								stringBuilder.setLength(0);
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							} 
							else if (queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SEARCH_URL_MAPPINGS;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "?");
							}
						} 
						else if (tableName.equalsIgnoreCase("Workflows")) 
						{
							if (propertyName.equalsIgnoreCase("Id") && comparisonOperator == ComparisonOperator.EQUAL && queryType == ApiOperation.NONE) 
							{
								queryType = ApiOperation.SELECT_WORKFLOW_ID;
								stringBuilder.append(HubSpotEndpoints.getUrl(queryType) + "/" + StringUtils.urlEncode(propertyValue) + "?");
							}
						} 

						// Runs after the table branch for every comparison while a search
						// operation is active, including the comparison that just chose it. Any
						// other operation skips it.
						if (queryType == ApiOperation.SEARCH_BLOG_AUTHORS ||
								queryType == ApiOperation.SEARCH_BLOG_POSTS ||
								queryType == ApiOperation.SEARCH_BLOG_TOPICS ||
								queryType == ApiOperation.SEARCH_BLOGS ||
								queryType == ApiOperation.SEARCH_COMMENTS ||
								queryType == ApiOperation.SEARCH_DOMAINS ||
								queryType == ApiOperation.SEARCH_FILES ||
								queryType == ApiOperation.SEARCH_FOLDERS ||
								queryType == ApiOperation.SEARCH_PAGES ||
								queryType == ApiOperation.SEARCH_TEMPLATES ||
								queryType == ApiOperation.SEARCH_URL_MAPPINGS) {

							// With no matching definition, allowedOperators stays empty and
							// nothing is appended for this comparison.
							String allowedOperators = ""; String outputName = ""; int elementType = -1;
							PropertyDefinition propertyDefinition = PropertyLookup.findColumnByName(propertyName, propertyMap);

							if (propertyDefinition != null) {
								elementType = propertyDefinition.getDataType();
								allowedOperators = propertyDefinition.getAttribute("other:filters");
								outputName = propertyDefinition.getAttribute("other:outputname");
							}

							if (!StringUtils.isEmpty(allowedOperators)) {
								// other:filters is a comma-separated list of accepted operators.
								// The comparison is sent only if its operator matches one entry.
								String[] splitFilters = StringUtils.split(allowedOperators, ",");
								boolean goAhead = false;

								for (int i = 0; i < splitFilters.length; i++) {
									goAhead = operatorMatches(comparisonOperator, splitFilters[i]);
									if (goAhead == true)
										break;
								}

								if (goAhead == true) {
									// Equality keeps the plain output name. Other operators add a
									// suffix, so a column with outputname created and >= sends
									// created__gte=.... Operators not listed here, such as IN,
									// keep the plain name if allowed.
									if (comparisonOperator != ComparisonOperator.EQUAL) {
										if (comparisonOperator == ComparisonOperator.BIGGER) {
											outputName += "__gt";
										} else if (comparisonOperator == ComparisonOperator.BIGGER_EQUAL) {
											outputName += "__gte";
										} else if (comparisonOperator == ComparisonOperator.SMALLER) {
											outputName += "__lt";
										} else if (comparisonOperator == ComparisonOperator.SMALLER_EQUAL) {
											outputName += "__lte";
										} else if (comparisonOperator == ComparisonOperator.NOT_EQUAL) {
											outputName += "__ne";
										} else if (comparisonOperator == ComparisonOperator.LIKE) {
											propertyValue = propertyValue.replace("%", "");
											// On the comments search, LIKE on the comment output
											// becomes the query parameter rather than
											// comment__contains.
											if (queryType == ApiOperation.SEARCH_COMMENTS && outputName.equals("comment")) {
												outputName = "query";
											} else {
												outputName += "__contains";
											}
										}
									} 

									// Values of columns of type TIMESTAMP are sent converted to a
									// long.
									if (elementType == Types.TIMESTAMP)
										propertyValue = "" + ResourceCommon.getLongValue(propertyValue, false);

									// Each pair ends with &, so the finished string carries a
									// trailing separator.
									stringBuilder.append(outputName + "=" + StringUtils.urlEncode(propertyValue) + "&");
								}
							}
						}
			}

			// The rule for every translated comparison is that it must lengthen the builder; a
			// branch that only records state, or matches nothing, marks the query untranslatable.
			if (previousLength == stringBuilder.length()) {
				translatable = false;
			}
		} else
			translatable = false;
	}

	/**
	 * Returns the URL prefix for a recent-changes operation and sets queryType as a side effect,
	 * but only if the date is within thirty days. Otherwise it returns an empty string and leaves
	 * queryType alone.
	 */
	private String buildRecentFilter(String propertyValue, ApiOperation type, boolean parameters, int propertyType) throws ProcessingException {
		boolean goahead = true;
		String url = "";

		// An empty value cannot be dated, so the query is marked untranslatable and an empty URL
		// is returned.
		if (!StringUtils.isEmpty(propertyValue)) {
			long d = 0;

			// With type TIMESTAMP, a numeric string is taken as milliseconds directly and that
			// number is used for since. Other values are parsed as dates, and since is taken from
			// getLongValue of the original text.
			if (propertyType == Types.TIMESTAMP && StringUtils.isNumber(propertyValue)) {
				// The fallback passed in is the current d, 0. goahead false makes since use this
				// number rather than reconverting the text.
				d = StringUtils.toLong(propertyValue, d);
				goahead = false;
			} else {
				d = DateTime.parse(propertyValue, false, true).getTimeInMillis();
			}

			// Recent means no older than now minus thirty days. With now at 10,000,000,000 ms the
			// cutoff is 7,408,000,000, so 8,000,000,000 qualifies and 7,000,000,000 does not.
			if (d >= DateTime.now().getTimeInMillis() - THIRTY_DAYS_MILLIS) {
				queryType = type;
				// With parameters false the result is just URL + "?". With true it adds
				// since=<ms>&, where <ms> is d for a numeric timestamp and getLongValue of the
				// text otherwise.
				url = HubSpotEndpoints.getUrl(queryType) + "?" + (parameters ? "since=" + (goahead ? 
						ResourceCommon.getLongValue(propertyValue, false) : d) + "&" : "");
			}
		} else
			translatable = false;

		return url;
	}

	/**
	 * Symbol operators must match exactly, while word operators such as LIKE or NOT IN ignore
	 * case. NOT_EQUAL accepts either <> or !=, and any other pairing returns false.
	 */
	private boolean operatorMatches(ComparisonOperator comparisonOperator, String operator) {

		boolean result = false;

		if (comparisonOperator == ComparisonOperator.BIGGER && operator.equals(">")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.BIGGER_EQUAL && operator.equals(">=")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.CONTAINS && operator.equalsIgnoreCase("CONTAINS")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.EQUAL && operator.equals("=")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.IN && operator.equalsIgnoreCase("IN")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.IS && operator.equalsIgnoreCase("IS")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.IS_NOT && operator.equalsIgnoreCase("IS NOT")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.LIKE && operator.equalsIgnoreCase("LIKE")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.NOT_EQUAL && (operator.equalsIgnoreCase("<>") || operator.equalsIgnoreCase("!="))) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.NOT_IN && operator.equalsIgnoreCase("NOT IN")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.SMALLER && operator.equals("<")) {
			result = true;
		} else if (comparisonOperator == ComparisonOperator.SMALLER_EQUAL && operator.equals("<=")) {
			result = true;
		}

		return result;
	}

	// META-DATA -------------------------------------------------------------------------------------------------------

	class FilterInfo extends FilterBase {
		/**
		 * Set from the definition's other:whereclause attribute in resolveFilterInfo, false when
		 * absent.
		 */
		public	boolean 		whereClause						= false;
	}

	// HELPERS ---------------------------------------------------------------------------------------------------------

	private FilterInfo resolveFilterInfo(Assignment assignment) throws ProcessingException {
		// Starts with no name. The steps below pick one, falling back in order.
		FilterInfo filterInfo			= new FilterInfo();

		PropertyDefinition propertyDefinition	= PropertyLookup.findColumnByName(assignment.getName(), propertyMap);
		// Stored even when the lookup finds nothing, so callers may get a null property.
		filterInfo.property 					= propertyDefinition;

		if (propertyDefinition != null) 
		{
			filterInfo.whereClause = StringUtils.toBoolean(propertyDefinition.getAttribute("other:whereclause"), false);
			// isFilterBySelectName chooses between the select name and the filter name. An empty
			// filter name then falls back to the select name.
			filterInfo.name = (propertyDefinition.isFilterBySelectName() == true) ? 
					propertyDefinition.getAttribute("other:selectname") : propertyDefinition.getAttribute("other:filtername");

					if ((filterInfo.name == null) || (filterInfo.name.equals("")))
						filterInfo.name = propertyDefinition.getAttribute("other:selectname");

		}
		// Without a usable name, the column's own name is used with each underscore turned into a
		// dot. An unmapped column prop_a filters as prop.a.
		if ((filterInfo.name == null) || (filterInfo.name.equals("")) || (filterInfo.name.equals("*")))
			filterInfo.name = assignment.getName().replace('_', '.');

		return filterInfo;
	}
}
