/*
 * Drives CodeWriter through a block, a statement, an escaped string and a bare write, then checks
 * the CRLF text, the listener events and that unindenting after finish throws.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CodeWriterTest {
	@Test
	void writesIndentedBlocksAndTellsTheListener() {
		List<String> events = new ArrayList<String>();
		CodeWriter w = new CodeWriter((type, param) -> events.add(type + ":" + param));
		w.beginBlock("if (a)");
		w.writeStatement("int", "n", "1");
		w.writeNamed("x", "\"" + w.escapeString("q\"\n") + "\"");
		w.write("tail");
		assertEquals("\ttail", w.getCurrent());
		w.finish();
		assertEquals("\r\n\r\nif (a) {\r\n\tint n = 1;\r\n\tx = \"q\\\"\\n\";\r\n\ttail\r\n}\r\n", w.getText());
		// Each finished line gives type 1, opening a block also gives type 2 with its header, and
		// finish gives type 3 with null.
		assertEquals("[1:if (a) {, 2:if (a), 1:int n = 1;, 1:x = \"q\\\"\\n\";, 1:tail, 1:}, 3:null]", events.toString());
		assertThrows(UncheckedWriterException.class, w::unindent);
	}
}
