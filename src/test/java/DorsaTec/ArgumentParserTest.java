/*
 * Checks ArgumentParser against a -p/--port option that takes a value with default "1433" and a -v
 * flag. Covers refusing unknown options and missing values, and shows that the value stays on the
 * shared Option object.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArgumentParserTest {
	private final Option port = new Option(true, false, "1433", "-p", "--port");
	private final Option verbose = new Option(false, false, null, "-v");
	private final OptionSet options = new OptionSet().add(port).add(verbose);

	@Test
	void unknownOptionAndMissingValueAreRefused() {
		ProcessingException unknown = assertThrows(ProcessingException.class, () -> new ArgumentParser().parse(options, new String[] { "--bogus" }));
		assertEquals("Unrecognized option: --bogus", unknown.getMessage());
		// The token after --port is a known option, so it is not taken as the value.
		ProcessingException missing = assertThrows(ProcessingException.class, () -> new ArgumentParser().parse(options, new String[] { "--port", "-v" }));
		assertEquals("Missing value for option --port", missing.getMessage());
		// A trailing -p with nothing after it also counts as a missing value.
		assertThrows(ProcessingException.class, () -> new ArgumentParser().parse(options, new String[] { "-p" }));
	}

	@Test
	void valuesAreTakenUnlessTheNextTokenIsAnOption() throws Exception {
		// "-5" is not a known option, so it becomes the port's value; parsed holds -v and -p.
		ParsedArgs parsed = new ArgumentParser().parse(options, new String[] { "-v", "-p", "-5", "extra" });
		assertEquals(2, parsed.size());
		assertEquals("-5", port.getValue());
		// A parse with no arguments puts the port back to its default.
		new ArgumentParser().parse(options, new String[0]);
		assertEquals("1433", port.getValue());
	}
}
