/*
 * Tests the script engine: Script parses rsb:script markup and runs it in a ScriptRuntime, which
 * collects every pushed Item as a row. The tests cover info metadata, calls to ops registered with
 * the static ScriptRuntime.registerOp, if/else and break, and value formatters. They also cover
 * scripts generated by PropertyLookup.buildRsbScript, imports with prefixes, profile storage,
 * rendering tags as code, and wrapping an ExecutableAction as an op. Runtimes get the temporary
 * directory as their base, so file lookups and stored profiles resolve there.
 */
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

	/**
	 * The info block declares three columns and an input min that defaults to 10. The GET body
	 * calls the people op and sets Kind per record. It adds first for a matching record, pushes
	 * each record, and breaks after Bob is pushed.
	 */
	private static final String CONTACTS = "<rsb:script>\n"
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
			+ "      <rsb:if exp=\"[score] * 2 > 30 &amp;&amp; '[Name]' == 'Ann'\"><rsb:set attr=\"first\" value=\"yes\"/></rsb:if>\n"
			+ "      <rsb:push/>\n"
			+ "      <rsb:if attr=\"Name\" value=\"Bob\" operator=\"equals\" action=\"break\"/>\n"
			+ "    </rsb:call>\n"
			+ "  </rsb:script>\n"
			+ "</rsb:script>";

	@Test
	void runsInfoCallPushIfElseAndFormatter() throws Exception {
		Script s = Script.parse(CONTACTS, null);
		assertEquals(3, s.getColumns().size());
		ScriptRuntime out = new ScriptRuntime(dir.toString(), null);
		// registerOp is static and keyed by name, so the op is looked up when the script reaches
		// rsb:call.
		ScriptRuntime.registerOp("people", (w, in, records, resp) -> {
			// Records pushed through records.onResult run the call body once each: Ann with score
			// 16, Bob with 4, Cy with 1.
			for (String[] p : new String[][] { { "1", "Ann", "16" }, { "2", "Bob", "4" }, { "3", "Cy", "1" } }) {
				Item r = w.createItem();
				r.set("Id", p[0]);
				r.set("Name", p[1]);
				r.set("score", p[2]);
				records.onResult(w, r);
			}
		});
		Vector<Item> rows = s.run(out);
		// Break fires after Bob's push, so Cy never becomes a row.
		assertEquals(2, rows.size());
		// Ann's 16 is greater than min 10, so Kind is "big " plus sqrt(16), giving "big 4"; the
		// lower-case key shows attribute lookup ignores case.
		assertEquals("big 4", rows.get(0).getValue("kind"));
		assertEquals("small", rows.get(1).getValue("Kind"));
		assertEquals("Bob", rows.get(1).getValue("name"));
		// For Ann, 16 * 2 = 32 > 30 and the name is Ann, so first is set; for Bob, 8 > 30 fails.
		assertEquals("yes", rows.get(0).getValue("first"));
		assertNull(rows.get(1).getValue("first"));
		// The result "fresh" shows that the third if's null test on seen.v still held after the
		// nested set wrote v into item seen.
		assertEquals("fresh", Script.parse("<rsb:script><rsb:if attr=\"x\" operator=\"null\">"
				+ "<rsb:if attr=\"x\" operator=\"null\"><rsb:set item=\"seen\" attr=\"v\" value=\"1\"/></rsb:if>"
				+ "<rsb:if attr=\"seen.v\" operator=\"null\"><rsb:set attr=\"note\" value=\"fresh\"/></rsb:if>"
				+ "</rsb:if><rsb:push/></rsb:script>", null).run(new ScriptRuntime(null, null)).get(0).getValue("note"));
		// An equals test with no value attribute fails with a TagException saying the value
		// evaluates to null.
		TagException e = assertThrows(TagException.class, () -> Script.parse("<rsb:script><rsb:set attr=\"x\" value=\"5\"/>"
				+ "<rsb:if attr=\"x\" operator=\"equals\"/></rsb:script>", null).run(new ScriptRuntime(null, null)));
		assertTrue(e.getMessage().contains("evaluates to null"), e.getMessage());
		ScriptRuntime dated = new ScriptRuntime(null, null);
		ScriptRuntime.registerOp("dated", (w, in, records, resp) -> {
			Item r = w.createItem();
			// The value is read as epoch milliseconds, which fall in 2020, so year() yields
			// "2020".
			r.set("lastmodifieddate", "1600000000000");
			records.onResult(w, r);
		});
		assertEquals("2020", Script.parse("<rsb:script><rsb:call op=\"dated\"><rsb:set attr=\"y\" value=\"[lastmodifieddate | year()]\"/><rsb:push/>"
				+ "</rsb:call></rsb:script>", null).run(dated).get(0).getValue("y"));
		// The YearFunction description must itself parse as XML.
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader(new YearFunction().getDescription())));
	}

	@Test
	void runsTheFileOpOfAGeneratedScript() throws Exception {
		// get.rsb pushes two records; Name comes from the input attribute who.
		Files.writeString(dir.resolve("get.rsb"), "<rsb:script><rsb:set attr=\"Id\" value=\"7\"/><rsb:set attr=\"Name\" value=\"[who]\"/><rsb:push/>"
				+ "<rsb:set attr=\"Id\" value=\"8\"/><rsb:push/></rsb:script>");
		// The table description holds quotes and angle brackets, which the generated file must
		// carry in a form that still parses; GET and POST point at get.rsb and post.rsb.
		Files.writeString(dir.resolve("Contacts.rsd"), PropertyLookup.buildRsbScript(new TableMetadata(null, null, "Contacts", "TABLE", "People \"who\" <buy>"),
				new PropertyDefinition[] { new PropertyDefinition("Contacts", "Id", true), new PropertyDefinition("Contacts", "Name", false) },
				"get.rsb", "post.rsb", null, null, null));
		Item in = new Item();
		in.set("who", "Ann");
		// GET runs get.rsb from the same directory as Contacts.rsd, with the input item visible as
		// [who].
		Vector<Item> rows = Script.execute(dir.resolve("Contacts.rsd").toString(), "GET", in);
		assertEquals(2, rows.size());
		assertEquals("7 Ann", rows.get(0).getValue("id") + " " + rows.get(0).getValue("name"));
		assertEquals("8", rows.get(1).getValue("Id"));
		// post.rsb was never written, so POST fails with a message naming that file and a line.
		TagException e = assertThrows(TagException.class, () -> Script.execute(dir.resolve("Contacts.rsd").toString(), "POST", null));
		assertTrue(e.getMessage().contains("post.rsb") && e.getMessage().contains("line "), e.getMessage());
		// load reads the info block back; the second column's name attribute is "Name".
		assertEquals("Name", Script.load(dir.resolve("Contacts.rsd").toString()).getColumns().get(1).getValue("name"));
	}

	@Test
	void resolvesCallsThroughImportsAndTheParent() throws Exception {
		// The library defines one script named "m.Foo" and one named "Bar".
		Files.writeString(dir.resolve("lib.rsb"), "<rsb:script><rsb:script name=\"m.Foo\"><rsb:set attr=\"v\" value=\"foo\"/><rsb:push/></rsb:script>"
				+ "<rsb:script name=\"Bar\"><rsb:set attr=\"v\" value=\"bar\"/><rsb:push/></rsb:script></rsb:script>");
		// With prefix m, "Foo" finds m.Foo, "Bar" is found under its own name, "m.Foo" matches
		// directly and "Own" is local; the rows come out in call order.
		Script s = Script.parse("<rsb:script><rsb:import file=\"lib.rsb\" prefix=\"m\"/>"
				+ "<rsb:script name=\"Own\"><rsb:set attr=\"v\" value=\"own\"/><rsb:push/></rsb:script>"
				+ "<rsb:call op=\"Foo\"><rsb:push/></rsb:call><rsb:call op=\"Bar\"><rsb:push/></rsb:call>"
				+ "<rsb:call op=\"m.Foo\"><rsb:push/></rsb:call><rsb:call op=\"Own\"><rsb:push/></rsb:call></rsb:script>",
				dir.resolve("main.rsd").toString());
		Vector<Item> rows = s.run(new ScriptRuntime(dir.toString(), null));
		assertEquals("foo bar foo own", String.join(" ", rows.stream().map(r -> r.getValue("v")).toArray(String[]::new)));
		// A name no import defines resolves to null.
		assertNull(s.getLibrary().getImports().resolve("Nothing", MetadataItem.SCRIPT));
		// A missing imported file is reported while parsing, not when running.
		assertThrows(TagException.class, () -> Script.parse("<rsb:script><rsb:import file=\"none.rsb\"/></rsb:script>", dir.resolve("x.rsd").toString()));
		Files.writeString(dir.resolve("inner.rsb"), "<rsb:script><rsb:script name=\"Deep\"><rsb:set attr=\"v\" value=\"deep\"/><rsb:push/></rsb:script></rsb:script>");
		Files.writeString(dir.resolve("outer.rsb"), "<rsb:script><rsb:import file=\"inner.rsb\"/>"
				+ "<rsb:script name=\"Mid\"><rsb:call op=\"Deep\"><rsb:push/></rsb:call></rsb:script></rsb:script>");
		// Imports are followed through: Mid comes from outer.rsb, and its call to Deep is resolved
		// through outer.rsb's own import of inner.rsb.
		rows = Script.parse("<rsb:script><rsb:import file=\"outer.rsb\"/><rsb:call op=\"Mid\"><rsb:push/></rsb:call></rsb:script>",
				dir.resolve("nested.rsd").toString()).run(new ScriptRuntime(dir.toString(), null));
		assertEquals("deep", rows.get(0).getValue("v"));
	}

	@Test
	void storesProfiles() throws Exception {
		ScriptRuntime out = new ScriptRuntime(dir.toString(), null);
		ProfileStore store = (ProfileStore)out.getItem("_profile");
		store.setProfile("alice", "A1");
		store.setProfile("bob", "B1");
		store.setProfile("alan", "A2");
		assertEquals("A1", store.getProfile("alice", false));
		// "a*" matches both names starting with a; the TreeSet gives a fixed order for the
		// comparison.
		assertEquals("[alan, alice]", new java.util.TreeSet<Object>(store.listProfiles("a*", false)).toString());
		// getChild with a pattern gives a store limited to the matching profiles.
		assertEquals("[bob]", ((ProfileStore)store.getChild("b*", false)).listProfiles(null, false).toString());
		// Setting a profile to null removes it.
		store.setProfile("alice", null);
		assertNull(store.getProfile("alice", false));
		Vector<Item> rows = Script.parse("<rsb:script><rsb:set item=\"_profile\" attr=\"carol\" value=\"C[_profile.bob]\"/>"
				+ "<rsb:set attr=\"p\" value=\"[_profile.carol]\"/><rsb:push/></rsb:script>", null).run(new ScriptRuntime(dir.toString(), null));
		// bob was stored through another runtime on the same directory, so "C" plus B1 gives
		// "CB1".
		assertEquals("CB1", rows.get(0).getValue("p"));
		// A line appended straight to profiles.properties in that directory is read by the next
		// runtime.
		Files.writeString(dir.resolve("profiles.properties"), "Token=abc123\n", java.nio.file.StandardOpenOption.APPEND);
		rows = Script.parse("<rsb:script><rsb:set attr=\"t\" value=\"[_profile.Token]\"/><rsb:push/></rsb:script>", null).run(new ScriptRuntime(dir.toString(), null));
		assertEquals("abc123", rows.get(0).getValue("t"));
	}

	@Test
	void writesAnIfAsCode() throws Exception {
		Script s = Script.parse("<rsb:script><rsb:script name=\"x\">\n<rsb:if attr=\"x\" value=\"5\" operator=\"Equals\" action=\"break\">"
				+ "<rsb:push/><rsb:else><rsb:set attr=\"y\" value=\"[x]\"/></rsb:else></rsb:if></rsb:script></rsb:script>", null);
		CodeBuilder b = new CodeBuilder();
		((Node)s.getLibrary().getImports().resolve("x", MetadataItem.SCRIPT).getElement().getChildren().get(0).handler).accept(b);
		assertEquals("// rsb:if (line 2)\r\n"
				+ "if (RSBIfKeyWord.Exec(new RSBIfKeyWord(null, \"x\", \"equals\", \"5\", null, \"break\"), out)) {\r\n"
				+ "\tRSBPushKeyWord.Exec(null, out);\r\n"
				+ "\tthrow new RSBBreakException(null);\r\n"
				+ "} else {\r\n"
				+ "\tRSBSetKeyWord.Exec(null, \"y\", \"[x]\", out);\r\n"
				+ "}\r\n", b.getText().trim() + "\r\n");
		b = new CodeBuilder();
		// A tag built directly, with no action or children, renders as an empty if block with no
		// line comment.
		new IfTag(null, "x", "equals", "5", null, null).accept(b);
		assertEquals("if (RSBIfKeyWord.Exec(new RSBIfKeyWord(null, \"x\", \"equals\", \"5\", null, null), out)) {\r\n}",
				b.getText().trim());
	}

	@Test
	void callsAProgramOpByName() throws Exception {
		// The info text declares an input count that defaults to 2; execute pushes one record per
		// count.
		ExecutableAction op = new ExecutableAction() {
			@Override
			public String getInfo() {
				return "<rsb:info><input name='count' default='2'/></rsb:info>";
			}

			@Override
			public void execute(ActionContext context) throws HubspotException {
				for (int i = 1; i <= Integer.parseInt(context.getInput("count")); i++) {
					context.getCurrentRecord().set("n", context.getInput("prefix") + i);
					context.pushRecord();
				}
			}
		};
		ScriptRuntime out = new ScriptRuntime(null, null);
		// fromAction wraps the action as an op; the prefix attribute set before the call reaches
		// it as input "prefix", and count falls back to 2, giving n1 and n2.
		ScriptRuntime.registerOp("numbers", ScriptRuntime.fromAction(op));
		Vector<Item> rows = Script.parse("<rsb:script><rsb:set attr=\"prefix\" value=\"n\"/><rsb:call op=\"numbers\"><rsb:push/></rsb:call></rsb:script>", null).run(out);
		assertEquals("n1 n2", rows.get(0).getValue("n") + " " + rows.get(1).getValue("n"));
	}
}
