package DorsaTec;

/**
 * A reference to a column by name.
 */
public class PropertyReference extends Assignment {
	public PropertyReference(String column) {
		super(column, null);
	}
}
