/*
 * Implements the push tag. At render time it copies an item into a fresh one and pushes the copy
 * onto the runtime's results. A CodeBuilder visitor instead gets an equivalent emitted call.
 */
package DorsaTec;

/**
 * rsb:push: adds a copy of the current item (or of the item named by item) to the script's
 * results.
 */
public class PushTag implements Node {
	private final Element element;
	private final Expression item;

	public PushTag(Element e) throws TagException {
		element = e;
		String name = e.getAttribute("item");
		item = name == null ? null : new Expression(name, e);
	}

	@Override
	public void render(ScriptRuntime out) throws ScriptException {
		out.setLine(element.line);
		// With no item attribute, the current item is copied; otherwise the expression is
		// evaluated and its result names the item to look up.
		Item source = item == null ? out.getCurrentItem() : out.getItem(item.evaluate(out));
		if (source == null)
			throw new TagException("rsb:push", "The item '" + item + "' does not exist.", element);
		Item copy = out.createItem();
		for (String n : source.getNames(null, true))
			copy.setValues(n, source.getValues(n, true));
		out.push(copy);
	}

	@Override
	public void accept(Visitor v) throws ScriptException {
		if (!(v instanceof CodeBuilder)) {
			v.unknownTag(element.name);
			return;
		}
		CodeBuilder b = (CodeBuilder)v;
		b.beginLine().append("RSBPushKeyWord.Exec(").append(b.quote(item == null ? null : item.toString()))
				.append(", ").append(CodeBuilder.CONTEXT).append(")").endStatement();
	}
}
