package DorsaTec;

/**
 * Messages of the command-line parser; {0} is the option as typed.
 */
public final class ArgumentMessages {
	public static final String UNRECOGNIZED_OPTION = "Unrecognized option: {0}";
	public static final String MISSING_OPTION_VALUE = "Missing value for option {0}";

	private ArgumentMessages() {
	}
}
