package DorsaTec;

/**
 * rsb:call op="name": runs an operation with the current item (or the item named by item) as
 * input, and renders its children once per record with that record as the current item.
 * action="break" in a child stops the records; "continue" goes on with the next one.
 */
public class CallTag implements Node {
	private final Element element;
	private Expression op;
	private Expression item;

	public CallTag(Element e) throws TagException {
		element = e;
		for (Attribute a : e.attributes) {
			if (a.getName().equalsIgnoreCase("op"))
				op = new Expression(a.getValue(), e);
			else if (a.getName().equalsIgnoreCase("item"))
				item = new Expression(a.getValue(), e);
			else
				throw new TagException("rsb:call", "Unknown attribute " + a.getName() + ".", e);
		}
		if (op == null)
			throw new TagException("rsb:call", "Attribute 'op' must be specified for rsb:call.", e);
	}

	@Override
	public void render(ScriptRuntime out) throws ScriptException {
		out.setLine(element.line);
		String name = op.evaluate(out);
		Item input = item == null ? out.getCurrentItem() : out.getItem(item.evaluate(out));
		if (input == null)
			throw new TagException("rsb:call", "The item '" + item + "' does not exist.", element);
		RecordListener each = (w, record) -> {
			int depth = out.getScopeDepth();
			out.enterScope();
			out.setCurrentItem(record);
			try {
				out.renderChildren(element);
			} catch (ContinueException c) {
				// the next record
			} finally {
				out.leaveScope(depth);
			}
		};
		try {
			out.invoke(name, input, each, null, out.createItem());
		} catch (BreakException b) {
			// no more records
		} catch (TagException e) {
			throw e;
		} catch (HubspotException e) {
			throw new TagException("rsb:call", e.getMessage(), element);
		}
	}

	@Override
	public void accept(Visitor v) throws ScriptException {
		v.unknownTag(element.name);
	}
}
