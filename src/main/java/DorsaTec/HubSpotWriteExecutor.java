package DorsaTec;

/**
 * Creates, updates or deletes one record of Contacts, Companies or Deals. The column values are the
 * op's inputs by column name; an update or a delete names the record by the input of the table's
 * key column. The body holds the writable columns given. One row is pushed: the record's id under
 * the key column and affectedrows.
 */
public class HubSpotWriteExecutor extends ResourceCommon implements Executable, ActionResultHandler {
	private Notification reply = new Notification();

	@Override
	public void execute(ActionParams params) throws ProcessingException {
		this.init(params);

		this.authenticate("Write");

		String tableName = params.getInput("tablename");
		boolean update = "UPDATE".equalsIgnoreCase(params.getInput("action"));
		boolean delete = "DELETE".equalsIgnoreCase(params.getInput("action"));
		HubSpotEndpoints.ApiOperation operation;
		// Contact properties are named by "property", company and deal properties by "name".
		String symbol = "name";
		if ("Contacts".equalsIgnoreCase(tableName)) {
			operation = delete ? HubSpotEndpoints.ApiOperation.DELETE_CONTACT : update ? HubSpotEndpoints.ApiOperation.UPDATE_CONTACT : HubSpotEndpoints.ApiOperation.CREATE_CONTACT;
			symbol = "property";
		} else if ("Companies".equalsIgnoreCase(tableName)) {
			operation = delete ? HubSpotEndpoints.ApiOperation.DELETE_COMPANY : update ? HubSpotEndpoints.ApiOperation.UPDATE_COMPANY : HubSpotEndpoints.ApiOperation.CREATE_COMPANY;
		} else if ("Deals".equalsIgnoreCase(tableName)) {
			operation = delete ? HubSpotEndpoints.ApiOperation.DELETE_DEAL : update ? HubSpotEndpoints.ApiOperation.UPDATE_DEAL : HubSpotEndpoints.ApiOperation.CREATE_DEAL;
		} else {
			throw ErrorFactory.create("Write", "The table {0} cannot be written.", new Object[] { tableName });
		}

		PropertyDefinition key = null;
		for (PropertyDefinition column : getColumns(params, tableName)) {
			if (column.isKey() && key == null)
				key = column;
		}
		String url = HubSpotEndpoints.getUrl(operation);
		String requestType = "POST";
		String id = null;
		if (update) {
			id = params.getValue(key.getName());
			// A contact is updated by POST to its profile; companies and deals by PUT to their id.
			if (operation == HubSpotEndpoints.ApiOperation.UPDATE_CONTACT) {
				url += "/" + id + "/profile";
			} else {
				url += "/" + id;
				requestType = "PUT";
			}
		}
		// A record is deleted by DELETE to its id.
		if (delete) {
			id = params.getValue(key.getName());
			url += "/" + id;
			requestType = "DELETE";
		}

		this.requestParams.add("url", url);
		this.requestParams.add("requesttype", requestType);
		this.requestParams.add("contenttype", "application/json");
		if (!delete)
			this.requestParams.add("postdata", buildJsonBody(tableName, symbol, "value"));
		this.requestParams.add("repeatelement", "/json");
		params.execute(new ApiRequest(), this.requestParams, this);

		// A create answers with the new record; a contact update and a deal delete answer with no body.
		String written = this.reply.getString(key.getAttribute("other:outputname"));
		params.setOutput(key.getName(), StringUtils.isNullOrEmpty(written) ? id : written);
		params.setOutput("affectedrows", "1");
		params.pushRow();
	}

	@Override
	public void processRow(Notification record) {
		this.reply = record;
	}

	@Override
	public String describe() {
		return "<rsb:info desc='Creates, updates or deletes a record of Contacts, Companies or Deals.'>"
				+ "<input name='tablename' desc='Contacts, Companies or Deals.' required='true' />"
				+ "<input name='action' desc='INSERT creates a record, UPDATE changes and DELETE deletes the record named by the key column.' values='INSERT,UPDATE,DELETE' default='INSERT' />"
				+ "<input name='*' desc='The values of the columns written, by column name.' />"
				+ "<output name='affectedrows' desc='The number of records written.' />"
				+ "</rsb:info>";
	}
}
