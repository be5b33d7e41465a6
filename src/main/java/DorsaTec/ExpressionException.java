package DorsaTec;

/**
 * An error in the text or the evaluation of a compiled expression.
 */
public class ExpressionException extends Exception {
	public ExpressionException(String message) {
		super(message);
	}
}
