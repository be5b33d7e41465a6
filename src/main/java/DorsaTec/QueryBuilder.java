package DorsaTec;

/**
 * An INSERT to be written as SQL text: the table and the columns with their values.
 */
public class QueryBuilder {
	private QualifiedName table;
	private ExpressionList<Assignment> values = new ExpressionList<>();

	public QueryBuilder(QualifiedName table) {
		this.table = table;
	}

	public QualifiedName getTable() {
		return table;
	}

	public void setTable(QualifiedName table) {
		this.table = table;
	}

	public ExpressionList<Assignment> getValues() {
		return values;
	}

	public void setValues(ExpressionList<Assignment> values) {
		this.values = values;
	}
}
