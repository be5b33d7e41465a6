/*
 * Wraps a checked CodecException as unchecked, keeping its message and cause.
 */
package DorsaTec;

public class UncheckedWriterException extends RuntimeException {
	public UncheckedWriterException(CodecException cause) {
		super(cause.getMessage(), cause);
	}
}
