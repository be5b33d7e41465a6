/*
 * Runs a translated SQL SELECT against HubSpot. execute turns the query into a request URL plus
 * paramnames#/paramvalues# pairs, offset and page-size parameters, then issues the request with
 * this object as the result handler. processRow maps each returned record to an output row through
 * columnMap, adds the echoed extraParams values, counts rows in offsetCount against rowLimit and
 * writes a rows@next token so a later call can resume at the next page. A separate
 * stored-procedure path serves only the ContactStatistics table.
 */
package DorsaTec;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class HubSpotSelectExecutor extends ResourceCommon implements Executable, ActionResultHandler {
	/**
	 * Record path (the outputname attribute) to column definition, filled in execute and read by
	 * processRow for every record.
	 */
	private Hashtable<String, PropertyDefinition> columnMap = new Hashtable<>();
	/**
	 * Input values copied into the output of every row, keyed by output name.
	 */
	private Hashtable<String, String> extraParams = new Hashtable<>();
	/**
	 * Zero or less means unlimited; compared with offsetCount when deciding whether to push a row
	 * or page further.
	 */
	private int rowLimit = 0;
	/**
	 * Rows counted so far across all pages; it is restored from, and written as, the count half of
	 * rows@next.
	 */
	private int offsetCount = 0;
	private int pageSize = 0;
	private String listId = "";
	private String objectType = "";
	private HubSpotEndpoints.ApiOperation selectType = HubSpotEndpoints.ApiOperation.NONE;

	@Override
	public void execute(ActionParams params) throws ProcessingException {
		this.init(params);

		this.authenticate("Delete");

		this.requestParams.add("subrepeatpath", params.getInput("subrepeatpath"));

		Query query = (Query)params.getObject("query");
		if (query.getType() == QueryType.SELECT) {
			HubspotQueryTranslator translator = new HubspotQueryTranslator();
			translator.setPropertyMap(super.getTableInfo(params, query.getTable().getName()));
			translator.buildQuery(query.getQueryInfo());
			this.objectType = query.getTable().getName();
			String url = translator.getQueryString();
			this.selectType = translator.getQueryType();
			String contactPropertiesFile = this.connection.getProperty("ContactPropertiesFile");
			String dealPropertiesFile = this.connection.getProperty("DealPropertiesFile");
			// When the translator yields NONE, nothing is requested and no rows are produced.
			if (!this.selectType.equals(HubSpotEndpoints.ApiOperation.NONE)) {
				// Contacts and ContactsInList send formSubmissionMode, defaulting to newest when
				// the connection leaves it blank.
				if ((this.objectType.equalsIgnoreCase("Contacts")) || (this.objectType.equalsIgnoreCase("ContactsInList"))) {
					String fsMode = this.connection.getProperty("FormSubmissionMode");
					if (StringUtils.isNullOrEmpty(fsMode)) {
						fsMode = "newest";
					}
					this.requestParams.add("paramnames#", "formSubmissionMode");
					this.requestParams.add("paramvalues#", fsMode);
				}
				String pathSuffix = HubSpotEndpoints.getPathSuffix(this.selectType);
				PropertyDefinition[] pds = getColumns(params, this.objectType);
				// Columns with an output name become record lookups for processRow; aggregate
				// columns also send their full path, the page path suffix plus relativexpath,
				// under that output name.
				for (int i = 0; i < pds.length; i++) {
					String outputName = pds[i].getAttribute("other:outputname");
					if (!StringUtils.isNullOrEmpty(outputName)) {
						this.columnMap.put(outputName, pds[i]);
					}
					if (StringUtils.toBoolean(pds[i].getAttribute("other:isaggregate"), false)) {
						this.requestParams.add("aggregatexpaths#", pathSuffix + pds[i].getAttribute("other:relativexpath"));
						this.requestParams.add("aggregatenames#", pds[i].getAttribute("other:outputname"));
					}
				}
				if ((this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_CONTACTS) ||
						(this.selectType == HubSpotEndpoints.ApiOperation.RECENT_CONTACTS) ||
						(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_IDS) ||
						(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_EMAILS) ||
						(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_USERTOKENS) ||
						(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACTS_IN_LIST) ||
						(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_DEALS) ||
						(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_COMPANIES)) {
					// Deals also ask for associations; deals and companies name each requested
					// field properties, the other operations property.
					if (this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_DEALS) {
						this.requestParams.add("paramnames#", "includeAssociations");
						this.requestParams.add("paramvalues#", "true");
					}
					String paramName = "property";
					if ((this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_DEALS) || (this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_COMPANIES)) {
						paramName = "properties";
					}
					// The requested fields come from a connection-configured file when one applies
					// to the operation, otherwise from the query's result columns.
					if ((!StringUtils.isNullOrEmpty(contactPropertiesFile)) &&
							((this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_CONTACTS) ||
									(this.selectType == HubSpotEndpoints.ApiOperation.RECENT_CONTACTS) ||
									(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_IDS) ||
									(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_EMAILS) ||
									(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_USERTOKENS) ||
									(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACTS_IN_LIST))) {
						addPropertyParams(contactPropertiesFile, paramName);
					} else if ((!StringUtils.isNullOrEmpty(dealPropertiesFile)) && (this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_DEALS)) {
						addPropertyParams(dealPropertiesFile, paramName);
					} else {
						List list = translator.getResultProperties();
						// The joined string is built only to measure how long this part of the URL
						// would get.
						StringBuilder sb = new StringBuilder();
						for (Iterator<PropertyDefinition> iter = list.iterator(); iter.hasNext();) {
							PropertyDefinition pd = iter.next();
							sb.append("&" + paramName + "=" + pd.getAttribute("other:selectname"));
						}
						// SELECT * sends its column list only while the joined text stays under
						// 7500 characters and at most 250 names, otherwise none; for example 300
						// columns send nothing. An explicit column list is always sent.
						if (((sb.length() < 7500) && (list.size() <= 250) && (query.getQueryInfo().isSelectAll())) || (!query.getQueryInfo().isSelectAll())) {
							for (Iterator<PropertyDefinition> iter = list.iterator(); iter.hasNext();) {
								PropertyDefinition pd = iter.next();
								this.requestParams.add("paramnames#", paramName);
								this.requestParams.add("paramvalues#", pd.getAttribute("other:selectname"));
							}
						}
					}				
					if (translator.isListMembershipsFilter()) {
						this.requestParams.add("paramnames#", "showListMemberships");
						this.requestParams.add("paramvalues#", "true");
					}
				} else if ((this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_CONTACT_LIST_MEMBERSHIPS) ||
							(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST) ||
							(this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS)) {
					// Membership operations read fixed-path columns: each sends its name and
					// staticxpath, and a path under /properties also requests that property.
					this.requestParams.add("paramnames#", "showListMemberships");
					this.requestParams.add("paramvalues#", "true");
					for (PropertyDefinition pd : pds) {
						if (!StringUtils.isNullOrEmpty(pd.getAttribute("other:staticxpath"))) {
							String staticxpath = pd.getAttribute("other:staticxpath");
							// For the VIDS operation the /contacts step is dropped, so
							// /json/contacts/properties/email/value becomes
							// /json/properties/email/value.
							if ((this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS) &&
									(staticxpath.startsWith("/json/contacts"))) {
								staticxpath = "/json" + staticxpath.substring("/json/contacts".length());
							}
							this.requestParams.add("staticnames#", pd.getName());
							this.requestParams.add("staticxpaths#", staticxpath);
							if (staticxpath.contains("/properties")) {
								this.requestParams.add("paramnames#", "property");
								// The property name is the text between /properties/ and the last
								// slash: /json/properties/email/value yields email.
								this.requestParams.add("paramvalues#", staticxpath.substring(staticxpath.indexOf("/properties") + "/properties".length() + 1, staticxpath.lastIndexOf('/')));
							}
						}
					}
					if (this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST) {
						// Only rows whose listid output equals this input are kept by processRow.
						this.listId = this.context.getInput("listid");
					}
				} else if (this.selectType == HubSpotEndpoints.ApiOperation.SELECT_DEAL_PROPERTY_GROUPNAME) {
					this.requestParams.add("paramnames#", "includeProperties");
					this.requestParams.add("paramvalues#", "true");
				}
				// ExtraUrlParameters is a comma-separated list of name=value pairs, also echoed
				// into each row; a = 1,b=2 sends names a and b with values 1 and 2 after trimming.
				if (!StringUtils.isNullOrEmpty(this.context.getInput("ExtraUrlParameters"))) {
					this.extraParams.put("ExtraUrlParameters", this.context.getInput("ExtraUrlParameters"));
					String[] extraUrlParams = StringUtils.split(this.context.getInput("ExtraUrlParameters"), ',');
					for (int i = 0; i < extraUrlParams.length; i++) {
						String extraUrlParam = extraUrlParams[i];
						int idx = extraUrlParam.indexOf('=');
						// The split is at the first '=', which must be neither first nor last, so
						// a value may itself contain '='.
						if ((idx == -1) || (idx == (extraUrlParam.length() - 1)) || (idx == 0)) {
							throw ErrorFactory.create("HubSpotSelect", "The input for ExtraUrlParameters is incorrect. The input '{0}' is not a valid name=value pair.", new Object[] { extraUrlParam });
						}
						String name = extraUrlParam.substring(0, idx);
						String value = extraUrlParam.substring(idx + 1, extraUrlParam.length());
						this.requestParams.add("paramnames#", StringUtils.trim(name));
						this.requestParams.add("paramvalues#", StringUtils.trim(value));
					}
				}
				String offsetName = HubSpotEndpoints.getOffsetParam(this.selectType);
				String offsetValue = translator.getVidOffset();
				// An OFFSET of the query skips rows of the result; HubSpot's offsets are where the
				// last page ended, not row counts.
				// A rows@next token "count|offset" from the previous page overrides the translator's
				// offset and restores the running count, so the row limit spans pages.
				if (!StringUtils.isNullOrEmpty(params.getInput("rows@next"))) {
					String[] values = StringUtils.tokenize(params.getInput("rows@next"), "|");
					this.offsetCount = StringUtils.parseInt(values[0]);
					offsetValue = values[1];
				}
				// No offset is sent when either the value or the operation's offset parameter name
				// is empty.
				if ((!StringUtils.isNullOrEmpty(offsetValue)) && (!StringUtils.isNullOrEmpty(offsetName))) {
					this.requestParams.add("paramnames#", offsetName);
					this.requestParams.add("paramvalues#", offsetValue + "");
				}
				// The limit is sent only when the API gives the rows wanted in the order wanted: every
				// condition translated, no ORDER BY (rows are sorted after all pages are read) and no
				// OFFSET (skipped in the result).
				if (translator.isTranslatable() && query.getQueryInfo().getOrderBy().isEmpty() && query.getQueryInfo().getOffset() == 0 && (query.getQueryInfo().getLimit() > 0)) {
					this.rowLimit = query.getQueryInfo().getLimit();
				}
				this.pageSize = HubSpotEndpoints.getPageSize(this.selectType);
				// For social media messages the page size becomes the row limit itself.
				if ((this.selectType == HubSpotEndpoints.ApiOperation.SELECT_ALL_SOCIAL_MEDIA_MESSAGES) && (this.rowLimit > 0)) {
					this.pageSize = this.rowLimit;
				}
				// A negative page size sends no limit parameter. Otherwise the value is the row
				// limit when it is positive and below the page size, else the page size, or 100
				// when that is 0: page 250 with limit 40 sends 40, page 0 with limit 40 sends 100.
				if (this.pageSize >= 0) {
					this.requestParams.add("paramnames#", HubSpotEndpoints.getLimitParam(this.selectType));
					this.requestParams.add("paramvalues#", "" + ((this.rowLimit > 0) && (this.rowLimit < this.pageSize) ? this.rowLimit : this.pageSize == 0 ? 100 : this.pageSize));
				}

				// These inputs are echoed into every row's output.
				if (this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACTS_IN_LIST) {
					this.extraParams.put("listid", params.getInput("listid"));
				} else if (this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACTS_IN_COMPANY) {
					this.extraParams.put("associatedcompanyid", params.getInput("associatedcompanyid"));
				} else if (this.selectType == HubSpotEndpoints.ApiOperation.SELECT_EMAIL_SUBSCRIPTIONS) {
					this.extraParams.put("email", params.getInput("email"));
				} else if (this.selectType == HubSpotEndpoints.ApiOperation.SEARCH_CONTACTS) {
					this.extraParams.put("searchterms", params.getInput("searchterms"));
				}

				this.requestParams.add("url", url);
				this.requestParams.add("repeatelement", pathSuffix);
				// The request runs with this executor as result handler, so all parameters above
				// must be added before this call.
				params.execute(new ApiRequest(), this.requestParams, this, params.getOutput());
			}
		} else if ((query.getType() == QueryType.UNKNOWNORSP) || (query.getType() == QueryType.EXEC) || (query.getType() == QueryType.CALL)) {
			// The stored-procedure path needs a tablename input, and only ContactStatistics is
			// accepted; anything else ends in an error.
			String tableName = params.getInput("tablename");
			if (StringUtils.isNullOrEmpty(tableName)) {
				throw ErrorFactory.create("Select", "There is a problem with the stored procedure. Expected a table name to be specified but instead found none for stored procedure [{0}].", new Object[] { query.getProcedureName() });
			}
			String url = "";
			String pathSuffix = "";
			HubSpotEndpoints.ApiOperation selectType = HubSpotEndpoints.ApiOperation.NONE;
			if (tableName.equalsIgnoreCase("ContactStatistics")) {
				selectType = HubSpotEndpoints.ApiOperation.SELECT_CONTACT_STATISTICS;
				url = HubSpotEndpoints.getUrl(selectType);
			}
			if (selectType == HubSpotEndpoints.ApiOperation.NONE) {
				throw ErrorFactory.create("Select", "Unable to execute the stored procedure {0}. There is a problem with the defined table name.", new Object[] { query.getProcedureName() });
			}
			pathSuffix = HubSpotEndpoints.getPathSuffix(selectType);
			this.requestParams.add("url", url);
			this.requestParams.add("repeatelement", pathSuffix);
			// All records are collected at once; only the first becomes a single output row, with
			// lastnewcontactat converted by toEpochMillis.
			Notification[] recs = params.executeAll(new ApiRequest(), this.requestParams, params.getOutput());
			if ((selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_STATISTICS) && (recs.length > 0)) {
				Notification rec = recs[0];
				this.context.setOutput("lastnewcontactat", toEpochMillis(rec.getValue("lastnewcontactat")));
				this.context.setOutput("contacts", rec.getValue("contacts"));
				this.context.pushRow();
			}
		}
	}

	@Override
	public String describe() {
		// Fixed description of the action's inputs and outputs, independent of any state.
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                     desc='Executes a request against Hubspot.'>");
		sb.append("<input name='*'               desc='Inputs may vary depending on the request being executed.' />");
		sb.append("<output name='*'              desc='Outputs may vary depending on the request being executed.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}
	
	/**
	 * Expands one deal record into a row per associated company id, then per associated contact
	 * id, each with dealid and its AssociationType. Every row counts toward the limit but only
	 * those within it are pushed: with limit 3, two companies and two contacts push three rows and
	 * leave offsetCount at 4.
	 */
	private void addAssociations(Notification rec) throws ProcessingException {
		String companyIds = rec.getValue("associations_AssociatedCompanyIds");
		String vids = rec.getValue("associations_AssociatedVids");
		String dealId = rec.getValue("dealid");
		if (!StringUtils.isNullOrEmpty(companyIds)) {
			String[] values = StringUtils.splitValues(companyIds, true);
			for (int i = 0; i < values.length; i++) {
				this.context.setOutput("dealid", dealId);
				this.context.setOutput("AssociatedId", values[i]);
				this.context.setOutput("AssociationType", "COMPANY");
				this.offsetCount += 1;
				if ((this.offsetCount <= this.rowLimit) || (this.rowLimit <= 0)) {
					this.context.pushRow();						
				}
			}
		}
		if (!StringUtils.isNullOrEmpty(vids)) {
			String[] values = StringUtils.splitValues(vids, true);
			for (int i = 0; i < values.length; i++) {
				this.context.setOutput("dealid", dealId);
				this.context.setOutput("AssociatedId", values[i]);
				this.context.setOutput("AssociationType", "CONTACT");
				this.offsetCount += 1;
				if ((this.offsetCount <= this.rowLimit) || (this.rowLimit <= 0)) {
					this.context.pushRow();						
				}
			}
		}
	}

	@Override
	public void processRow(Notification rec) throws ProcessingException {
		// DealAssociations records are expanded separately; every other table maps one record to
		// at most one row.
		if (this.objectType.equalsIgnoreCase("DealAssociations")) {
			addAssociations(rec);
		} else {
			for (Enumeration<String> en = this.columnMap.keys(); en.hasMoreElements();) {
				String key = en.nextElement();
				PropertyDefinition pd = this.columnMap.get(key);
				// The output column is the internalname attribute, else the definition's name; the
				// value is the first match at the record path.
				String outputName = pd.getAttribute("internalname");
				if (outputName == null) {
					outputName = pd.getName();
				}
				String value = rec.getValueAt(key, 0);
				if (!StringUtils.isNullOrEmpty(value)) {
					int type = pd.getDataType();
					// Dates and timestamps are converted by toEpochMillis; an empty value of
					// those types becomes null.
					if ((type == Types.DATE) || (type == Types.TIMESTAMP)) {
						value = toEpochMillis(value);
					}
				} else if ("".equals(value)) {
					int type = pd.getDataType();
					if ((type == Types.DATE) || (type == Types.TIMESTAMP)) {
						value = null;
					}
				}
				this.context.setOutput(StringUtils.toColumnName(outputName), value);
			}
			// Rows from other lists are dropped before being counted, so they don't use up the row
			// limit.
			if (this.selectType == HubSpotEndpoints.ApiOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST) {
				String value = this.context.getCurrentRow().getValue("listid");
				if (!this.listId.equals(value)) {
					return;
				}
			}
			for (Enumeration<String> en = this.extraParams.keys(); en.hasMoreElements();) {
				String key = en.nextElement();
				this.context.setOutput(key, this.extraParams.get(key));
			}
			this.offsetCount += 1;
			boolean hasMore = false;
			// Either has-more or hasMore set to true marks more pages.
			if ((!StringUtils.isNullOrEmpty(rec.getValue("has-more"))) && (StringUtils.toBoolean(rec.getValue("has-more"), false))) {
				hasMore = true;
			}
			if (!hasMore && (!StringUtils.isNullOrEmpty(rec.getValue("hasMore"))) && (StringUtils.toBoolean(rec.getValue("hasMore"), false))) {
				hasMore = true;
			}
			// A next-page token is written only while the count is below the limit, so the row
			// that reaches the limit ends paging: with limit 50, row 50 writes none but is still
			// pushed. The offset comes from vid-offset, offset or time-offset, in that order.
			if (hasMore && ((this.offsetCount < this.rowLimit) || (this.rowLimit <= 0))) {
				if (!StringUtils.isNullOrEmpty(rec.getValue("vid-offset"))) {
					this.context.setOutput("rows@next", this.offsetCount + "|" + rec.getValue("vid-offset"));
				} else if (!StringUtils.isNullOrEmpty(rec.getValue("offset"))) {
					this.context.setOutput("rows@next", this.offsetCount + "|" + rec.getValue("offset"));
				} else if (!StringUtils.isNullOrEmpty(rec.getValue("time-offset"))) {
					this.context.setOutput("rows@next", this.offsetCount + "|" + rec.getValue("time-offset"));
				}
			} else if ((!StringUtils.isNullOrEmpty(rec.getValue("total_count"))) &&
					(StringUtils.toInt(rec.getValue("total_count"), 0) > this.offsetCount) &&
					((this.rowLimit <= 0) || (this.rowLimit > this.offsetCount))) {
				// Without a more-pages flag, paging goes by position: offset 100, page size 100,
				// total_count 350 and 200 rows counted give 200|200.
				this.context.setOutput("rows@next", this.offsetCount + "|" + (StringUtils.toInt(rec.getValue("offset"), 0) + this.pageSize));
			}

			for (Enumeration<String> en = this.extraParams.keys(); en.hasMoreElements();) {
				String key = en.nextElement();
				this.context.setOutput(key, this.extraParams.get(key));
			}

			// Rows past the limit are counted but never pushed.
			if ((this.offsetCount <= this.rowLimit) || (this.rowLimit <= 0)) {
				this.context.pushRow();
			}
		}
	}

	/**
	 * Reads a comma-separated list of property names from the given file and requests each one,
	 * trimmed, under paramName; used for both the contact and the deal property files.
	 */
	private void addPropertyParams(String contactPropertiesFile, String paramName) throws ProcessingException {
		String[] props;
		props = StringUtils.split(StringUtils.readFileText(contactPropertiesFile), ',');
		for (int i = 0; i < props.length; i++) {
			this.requestParams.add("paramnames#", paramName);
			this.requestParams.add("paramvalues#", StringUtils.trim(props[i]));
		}
	}
}
