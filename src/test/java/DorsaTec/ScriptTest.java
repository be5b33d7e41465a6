package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptTest {
	@TempDir
	Path dir;

	private static final String CONTACTS = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n"
			+ "  <rsb:info title=\"Contacts\" description=\"People\">\n"
			+ "    <attr name=\"Id\" xs:type=\"int\" key=\"true\"/>\n"
			+ "    <attr name=\"Name\" xs:type=\"string\"/>\n"
			+ "    <attr name=\"Kind\" xs:type=\"string\"/>\n"
			+ "    <input name=\"min\" default=\"10\"/>\n"
			+ "  </rsb:info>\n"
			+ "  <rsb:script method=\"GET\">\n"
			+ "    <rsb:call op=\"people\">\n"
			+ "      <rsb:if attr=\"score\" value=\"[_input.min]\" operator=\"greaterthan\">\n"
			+ "        <rsb:set attr=\"Kind\" value=\"big [score | sqrt()]\"/>\n"
			+ "        <rsb:else><rsb:set attr=\"Kind\" value=\"small\"/></rsb:else>\n"
			+ "      </rsb:if>\n"
			+ "      <rsb:push/>\n"
			+ "    </rsb:call>\n"
			+ "  </rsb:script>\n"
			+ "  <rsb:script method=\"POST\"><rsb:set attr=\"x\" value=\"1\"/><rsb:push/></rsb:script>\n"
			+ "</rsb:script>";

	@Test
	void runsInfoCallPushIfElseAndFormatter() throws Exception {
		Script s = Script.parse(CONTACTS, null);
		assertEquals("Contacts", s.getInfo().getValue("title"));
		assertEquals(3, s.getColumns().size());
		assertEquals("true", s.getColumns().get(0).getValue("key"));
		OutputWriter out = new OutputWriter(dir.toString(), null);
		out.setOp("people", (w, in, records, resp) -> {
			for (String[] p : new String[][] { { "1", "Ann", "16" }, { "2", "Bob", "4" } }) {
				Item r = w.createItem();
				r.set("Id", p[0]);
				r.set("Name", p[1]);
				r.set("score", p[2]);
				records.onResult(w, r);
			}
		});
		Vector<Item> rows = s.run(out);
		assertEquals(2, rows.size());
		assertEquals("big 4", rows.get(0).getValue("kind"));
		assertEquals("small", rows.get(1).getValue("Kind"));
		assertEquals("Bob", rows.get(1).getValue("name"));
	}
}
