package DorsaTec;

/**
 * How SQL text is parsed.
 */
public enum ParseFlags {
	DEFAULT
}
