/*
 * Turns an argument array into a ParsedArgs holding the options found, in order. Any token
 * starting with a dash must name a known option, an option that needs a value takes the following
 * token, and other tokens are skipped.
 */
package DorsaTec;

public class ArgumentParser {

	private ParsedArgs result;
	private OptionSet options;
	
	/**
	 * Resets every option first so values from an earlier parse don't carry over; a null array is
	 * parsed as empty.
	 */
	public ParsedArgs parse(OptionSet options, String[] args) throws ProcessingException {
		for (Option option : options.getOptions()) {
			option.reset();
		}
		this.options = options;
		result = new ParsedArgs();
		if (null == args) {
			args = new String[0];
		}
		
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith("--") || arg.startsWith("-")) {
				String optionName = arg;
				if (!options.hasOption(optionName)) {
					throw new ProcessingException("CommandLineParser", StringUtils.format(ArgumentMessages.UNRECOGNIZED_OPTION, new String[] {optionName}));
				}
				Option o = this.options.getOption(optionName);
				if (o.requiresValue()) {
					// Option is expecting a value
					String value = null;
					if (i < (args.length - 1)) {
						value = args[i + 1];
					}
					
					// Now verify what's left behind...
					boolean valueFound = false;
					if (value != null) {
						// A dash-led token that is not itself an option, such as -5 after an
						// option needing a number, still counts as the value.
						if (value.startsWith("--") || value.startsWith("-")) {
							if (!options.hasOption(value)) {
								valueFound = true;
							}
						} else {
							// It doesn't look like an option - assume it's the value
							valueFound = true;
						}
					}
					if (valueFound) {
						// Assuming the value is valid
						o.setValue(ValueConverter.convert(value));						
						i++;
					} else {
						if (!o.isValueOptional()) {
							throw new ProcessingException("CommandLineParser", StringUtils.format(ArgumentMessages.MISSING_OPTION_VALUE, new String[] {optionName}));
						}
					}
				}
				result.add(o);
			}
		}
		
		return result;
	}
}
