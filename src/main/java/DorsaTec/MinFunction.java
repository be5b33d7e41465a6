package DorsaTec;

/**
 * Adds only the name MIN; all behaviour is inherited.
 */
class MinFunction extends SingleNameFunction {
	public MinFunction() {
		super("MIN");		
	}
}
