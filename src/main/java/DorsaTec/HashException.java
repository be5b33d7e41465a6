/*
 * Thrown by HashBase.create when no provider has the named algorithm.
 */
package DorsaTec;

public class HashException extends Exception {
	public HashException(String message) {
		super(message);
	}
}
