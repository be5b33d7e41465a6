package DorsaTec;

public class ParseException2 extends HubspotException {
	public ParseException2(String source, String message) {
		super(source, message);
	}
}
