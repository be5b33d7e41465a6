/*
 * Holds one option's names, whether it takes a value, whether that value may be left out, and its
 * current value. The current value starts at the default and goes back to it on reset.
 */
package DorsaTec;

/**
 * A command-line option known under one or more names, each with its dashes ("-p", "--port").
 */
public class Option {
	private final String[] names;
	private final boolean requiresValue;
	private final boolean valueOptional;
	private final String defaultValue;
	private String value;

	public Option(boolean requiresValue, boolean valueOptional, String defaultValue, String... names) {
		// The array is kept as given, so getNames returns this same array, not a copy.
		this.names = names;
		this.requiresValue = requiresValue;
		this.valueOptional = valueOptional;
		this.defaultValue = defaultValue;
		this.value = defaultValue;
	}

	public String[] getNames() {
		return names;
	}

	public void reset() {
		value = defaultValue;
	}

	public boolean requiresValue() {
		return requiresValue;
	}

	public boolean isValueOptional() {
		return valueOptional;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
