package DorsaTec;

/**
 * The columns a ValueResolver builds an item for: one item per column (name, xs:type, ...), as
 * an rsb:info lists them.
 */
public class Schema {
	private final java.util.Vector<Item> columns;

	public Schema(java.util.Vector<Item> columns) {
		this.columns = columns;
	}

	public java.util.Vector<Item> getColumns() {
		return columns;
	}
}
