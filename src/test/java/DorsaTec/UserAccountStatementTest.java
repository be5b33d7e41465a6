/*
 * Parses short texts with ParseReader and ParseContext. It checks that UserAccountStatement
 * accepts LOCK and rejects CREATE, and that TextField splits a bracketed name from a label. Both
 * are checked through clone.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UserAccountStatementTest {
	@Test
	void lockIsAcceptedAndCreateRejected() throws Exception {
		UserAccountStatement lock = new UserAccountStatement(new ParseReader("lock tables t"), new ParseContext());
		// The clone of the LOCK statement reports no parameters.
		assertEquals(0, ((UserAccountStatement) lock.clone()).getParamCount());
		Exception e = assertThrows(ProcessingException.class,
			() -> new UserAccountStatement(new ParseReader("CREATE USER bob"), new ParseContext()));
		assertEquals("Unrecognized keyword: 'CREATE'.", e.getMessage());
	}

	@Test
	void textFieldReadsNameAndLabel() throws Exception {
		// The leading spaces and the brackets are dropped from the name, and the label is trimmed
		// at both ends.
		TextField field = new TextField(new ParseReader("  [my field] Some label text "), new ParseContext());
		assertEquals("Some label text", ((TextField) field.clone()).getLabel());
		assertEquals("my field", field.qualifiedName.getName());
	}
}
