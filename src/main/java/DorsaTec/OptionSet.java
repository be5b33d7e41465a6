package DorsaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * The options a command line may hold, looked up by any of their names.
 */
public class OptionSet {
	private final List<Option> options = new ArrayList<>();

	public OptionSet add(Option option) {
		options.add(option);
		return this;
	}

	public List<Option> getOptions() {
		return options;
	}

	public boolean hasOption(String name) {
		return getOption(name) != null;
	}

	public Option getOption(String name) {
		for (Option option : options) {
			for (String n : option.getNames()) {
				if (n.equals(name)) {
					return option;
				}
			}
		}
		return null;
	}
}
