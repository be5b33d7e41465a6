package DorsaTec;

import java.util.List;

/**
 * One side of a WHERE comparison as the translator reads it: its kind, its value (a column's
 * name or a constant's text), the list of an IN, and the column it names.
 */
public class Operand {
	private PropertyLookup.OperandType type = PropertyLookup.OperandType.UNKNOWN;
	public String name;
	public List<String> values;
	public PropertyDefinition property;

	public PropertyLookup.OperandType getType() {
		return type;
	}

	public void setType(PropertyLookup.OperandType type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.name = value;
	}

	@SuppressWarnings("unchecked")
	public void setValues(List values) {
		this.values = values;
	}

	public void setProperty(PropertyDefinition property) {
		this.property = property;
	}
}
