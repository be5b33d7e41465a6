package DorsaTec;

public class CipherException extends MacException {
	public CipherException(String message) {
		super(message);
	}
}
