package DorsaTec;

public class ApiException extends ParseException2 {
	public ApiException(String message) {
		super("", message);
	}

	public ApiException(String source, String message) {
		super(source, message);
	}
}
