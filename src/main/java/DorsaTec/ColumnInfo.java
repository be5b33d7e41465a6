package DorsaTec;

/** A column read from HubSpot's property definitions. */
public class ColumnInfo {
	public String name;
	public String type;
	public String selectName;
	public String outputName;
	public String description;
}
