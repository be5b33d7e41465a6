/*
 * Builds in-memory rows from the HubSpotStatement provider, keeping only entries whose type is
 * TABLE, then describes the result's columns from fixed name:type lists so the query layer can
 * resolve selected columns against that schema. Any table name other than sys_tables gets the
 * column listing.
 */
package DorsaTec;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A SELECT from a sys_ system table: sys_tables lists the provider's tables, sys_tablecolumns
 * their columns; the query's columns, WHERE and LIMIT apply as to any table.
 */
public class SystemTableStatement extends BaseStatement {
	private static final String[] TABLE_COLUMNS = { "CatalogName", "SchemaName", "TableName", "TableType", "Description" };
	/**
	 * Each entry is a name or name:type; row and the schema loop both keep only the part before
	 * ':', so DataType:int becomes column DataType.
	 */
	private static final String[] COLUMN_COLUMNS = { "CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName",
			"DataType:int", "Length:int", "IsKey:boolean", "IsReadOnly:boolean", "Description" };

	@Override
	public CommandResult execute(List<ParamValue> parameters) throws Exception {
		// Lowercased so the sys_tables test matches in any case; the same name keys the schema
		// table below.
		String name = command.getTableName().toLowerCase();
		if (command instanceof SqlQuery) {
			PropertyLookup.bindParameters((SqlQuery) command, parameters, null);
		}
		HubSpotStatement provider = new HubSpotStatement(database);
		List<Notification> rows = new ArrayList<Notification>();
		for (TableInfo t : provider.getTables(null)) {
			// Any other type, such as PROCEDURE, is skipped for both listings.
			if (!"TABLE".equals(t.type)) {
				continue;
			}
			if (name.equals("sys_tables")) {
				rows.add(row(TABLE_COLUMNS, t.catalog, t.schema, t.name, t.type, ""));
				continue;
			}
			for (Property p : provider.getColumns(t.catalog, t.schema, t.name)) {
				PropertyDefinition d = (PropertyDefinition) p;
				// Values must follow the COLUMN_COLUMNS order, since row pairs them by position.
				rows.add(row(COLUMN_COLUMNS, t.catalog, t.schema, t.name, d.getName(), XsTypeMapper.toXsType(d.getDataType()),
						String.valueOf(d.getDataType()), String.valueOf(d.getColumnSize()), String.valueOf(d.isKey()),
						String.valueOf(d.isReadOnly()), d.getDescription()));
			}
		}
		String[] columns = name.equals("sys_tables") ? TABLE_COLUMNS : COLUMN_COLUMNS;
		List<Property> definitions = new ArrayList<Property>();
		for (String column : columns) {
			Notification record = new Notification();
			record.set("ColumnName", column.split(":")[0]);
			// Entries without a suffix default to string; for example, Length:int gives Length
			// typed int, and Description gives string.
			record.set("SystemDataType", column.contains(":") ? column.split(":")[1] : "string");
			record.set("ColumnSize", "255");
			definitions.add(new PropertyDefinition(command.getTableName(), record));
		}
		Hashtable<String, PropertyMap> schemas = new Hashtable<String, PropertyMap>();
		schemas.put(name, new PropertyMap(definitions.toArray(new Property[0])));
		Context context = new Context(database);
		context.load(command, null);
		ResultProcessor processor = new ResultProcessor(database, context, null, null, name, schemas);
		command.getSelect().setResolver(processor);
		return new QueryResult(rows, command.getTable(), database, null, -1, 0, false, true);
	}

	private static Notification row(String[] columns, String... values) {
		Notification row = new Notification();
		for (int i = 0; i < columns.length; i++) {
			// Values are matched by index, so fewer values than columns throws
			// ArrayIndexOutOfBoundsException; extra values are ignored.
			row.set(columns[i].split(":")[0], values[i]);
		}
		return row;
	}
}
