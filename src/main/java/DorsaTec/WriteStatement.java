package DorsaTec;

import java.util.List;

/**
 * A command that writes or deletes one record of a HubSpot table: its values, with the parameters
 * bound, are handed to HubSpotWriteExecutor by column name.
 */
public abstract class WriteStatement extends BaseStatement {
	/**
	 * Writes the record: action is INSERT, UPDATE or DELETE; an update or a delete names the record
	 * by the WHERE condition on the key column. The result's update count is the number of records
	 * written. The key of a record an INSERT creates is the session's SCOPE_IDENTITY().
	 */
	protected CommandResult write(List<ParamValue> parameters, String action) throws Exception {
		bind(parameters);
		String name = command.getTargetTable().getName();
		String table = TableCatalog.forSchema(database.getSchema()).resolveTable(name);
		if (table == null) {
			throw DriverException.create("Statement", "Invalid object name '{0}'.", new Object[] { name });
		}
		PropertyDefinition[] columns = database.getColumns(null, null, table);
		Notification inputs = new Notification();
		inputs.set("tablename", table);
		inputs.set("action", action);
		for (Assignment value : command.getValues()) {
			PropertyDefinition column = find(columns, value.getName());
			inputs.set(CommonUtils.toParameterName(column.getName()), valueOf(value.getExpression()));
		}
		PropertyDefinition key = null;
		for (PropertyDefinition column : columns) {
			if (column.isKey() && key == null) {
				key = column;
			}
		}
		if (!"INSERT".equals(action)) {
			inputs.set(key.getName(), keyValue(command.getWhereClause(), key.getName(), action));
		}
		ActionParams context = new ActionParams(database, null);
		context.setAttribute("table", new TableDefinition(table));
		Notification[] rows = context.executeAll(new HubSpotWriteExecutor(), inputs, null);
		if ("INSERT".equals(action) && rows.length > 0) {
			ScopeIdentityStatement.LAST_INSERT.set(rows[0].getString(key.getName()));
		}
		return new EmptyResult(rows.length == 0 ? 0 : StringUtils.toInt(rows[0].getString("affectedrows"), 1));
	}

	/** Gives each parameter of the command its value: by name, else by position. */
	private void bind(List<ParamValue> parameters) throws Exception {
		int position = 0;
		for (ValueNode parameter : command.getParameters()) {
			ParamValue value = parameters == null ? null : PropertyLookup.findParameterByName(parameters, parameter.getName());
			if (value == null) {
				value = PropertyLookup.findParameterByIndex(parameters, position);
			}
			if (value == null) {
				throw DriverException.create("Statement", "Unable to bind the parameter: {0}.", new Object[] { parameter.getName() });
			}
			parameter.setLiteral(new Literal(value.getType(), value.getValue(), null));
			position++;
		}
	}

	private static PropertyDefinition find(PropertyDefinition[] columns, String name) throws DbException {
		for (PropertyDefinition column : columns) {
			if (column.getName().equalsIgnoreCase(name)) {
				return column;
			}
		}
		throw DriverException.create("Statement", "Invalid column name '{0}'.", new Object[] { name });
	}

	/** A value's text; NULL is the empty text, which clears a property. */
	private static String valueOf(QueryElement expression) throws ProcessingException {
		return expression.getValue().getValue("");
	}

	/** The value the WHERE condition gives the key column: key = value, in either order. */
	private static String keyValue(QueryElement where, String key, String action) throws Exception {
		if (where instanceof ComparisonFilter && ((ComparisonFilter) where).getOperator() == ComparisonOperator.EQUAL) {
			ComparisonFilter filter = (ComparisonFilter) where;
			if (isColumn(filter.getLeft(), key) && !(filter.getRight() instanceof PropertyReference)) {
				return valueOf(filter.getRight());
			}
			if (isColumn(filter.getRight(), key) && !(filter.getLeft() instanceof PropertyReference)) {
				return valueOf(filter.getLeft());
			}
		}
		throw DriverException.create("Statement", "{1} needs the condition WHERE {0} = value.", new Object[] { key, "UPDATE".equals(action) ? "An UPDATE" : "A DELETE" });
	}

	private static boolean isColumn(QueryElement element, String name) {
		return element instanceof PropertyReference && name.equalsIgnoreCase(((PropertyReference) element).getName());
	}
}
