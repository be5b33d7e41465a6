package DorsaTec;

/**
 * A table a query reads from, with its alias.
 */
public class TableReference extends QueryElement {
	private final QualifiedName table;
	private final String alias;

	public TableReference(QualifiedName table, String alias) {
		this.table = table;
		this.alias = alias;
	}

	public QualifiedName getTable() {
		return table;
	}

	public String getAlias() {
		return alias;
	}
}
