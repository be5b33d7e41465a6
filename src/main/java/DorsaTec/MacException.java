/*
 * A checked error thrown by MacBase operations, carrying only a message.
 */
package DorsaTec;

public class MacException extends Exception {
	public MacException(String message) {
		super(message);
	}
}
