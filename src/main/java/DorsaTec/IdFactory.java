/*
 * Hands out a new IdGenerator on each call and is never instantiated.
 */
package DorsaTec;

/**
 * Makes id generators.
 */
public final class IdFactory {
	private IdFactory() {
	}

	public static IdGenerator create() {
		return new IdGenerator();
	}
}
