/*
 * Sets one value on an item when rendered, or emits an equivalent generated call when a code
 * builder visits it. The constructor turns the attr, value and item attributes into expressions
 * and rejects any other attribute. render evaluates them, picks the target item and stores the
 * value.
 */
package DorsaTec;

/**
 * rsb:set: sets attr (or "item.attr") to value in the current item or in the item named by
 * item, which is created in the current scope when it does not exist. "attr#" adds a value and
 * "attr#n" sets the n-th.
 */
public class SetTag implements Node {
	private final Element element;
	private Expression attr;
	private Expression value;
	private Expression item;

	public SetTag(Element e) throws TagException {
		element = e;
		for (Attribute a : e.attributes) {
			if (a.getName().equalsIgnoreCase("attr"))
				attr = new Expression(a.getValue(), e);
			else if (a.getName().equalsIgnoreCase("value"))
				value = new Expression(a.getValue(), e);
			else if (a.getName().equalsIgnoreCase("item"))
				item = new Expression(a.getValue(), e);
			else
				throw new TagException("rsb:set", "Unknown attribute " + a.getName() + ".", e);
		}
		// attr is required because render always evaluates it.
		if (attr == null)
			throw new TagException("rsb:set", "Attribute 'attr' must be specified for rsb:set.", e);
	}

	@Override
	public void render(ScriptRuntime out) throws ScriptException {
		out.setLine(element.line);
		String name = attr.evaluate(out);
		String itemName = item == null ? null : item.evaluate(out);
		Item target;
		int dot = name.indexOf('.');
		// With no item attribute, "a.b" splits only when an item named a exists, and b is then set
		// on that item. Otherwise the whole "a.b" goes to the current item. dot > 0 keeps a
		// leading dot from splitting.
		if (itemName == null && dot > 0 && out.getItem(name.substring(0, dot)) != null) {
			target = out.getItem(name.substring(0, dot));
			name = name.substring(dot + 1);
		} else if (itemName != null) {
			target = out.getItem(itemName);
			// A named item that does not exist is created and registered under that name.
			if (target == null) {
				target = out.createItem();
				out.putItem(itemName, target);
			}
		} else {
			target = out.getCurrentItem();
		}
		// An absent value attribute stores the empty string.
		String v = value == null ? "" : value.evaluate(out);
		if (target instanceof BaseProfile) {
			try {
				((BaseProfile)target).setProfile(name, v);
			} catch (HubspotException e) {
				// The profile's exception becomes a TagException carrying its message and this
				// element.
				throw new TagException("rsb:set", e.getMessage(), element);
			}
		} else {
			target.setValue(name, v);
		}
	}

	@Override
	public void accept(Visitor v) throws ScriptException {
		// Visitors other than a code builder only get the tag's name reported as unknown.
		if (!(v instanceof CodeBuilder)) {
			v.unknownTag(element.name);
			return;
		}
		CodeBuilder b = (CodeBuilder)v;
		b.beginLine().append("RSBSetKeyWord.Exec(").append(b.quote(item == null ? null : item.toString())).append(", ")
				.append(b.quote(attr.toString())).append(", ").append(b.quote(value == null ? "" : value.toString()))
				.append(", ").append(CodeBuilder.CONTEXT).append(")").endStatement();
	}
}
