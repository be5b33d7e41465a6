package DorsaTec;

/** The table an op works on. */
public class TableDefinition {
	private final String name;

	public TableDefinition(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
