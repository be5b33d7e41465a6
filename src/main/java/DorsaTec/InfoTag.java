package DorsaTec;

/**
 * rsb:info: describes the script (title, description), its columns (attr elements) and its
 * inputs (input elements). Rendering it gives each input with a default that value when the
 * script's input item has none.
 */
public class InfoTag implements Node {
	private final Element element;

	public InfoTag(Element e) throws TagException {
		element = e;
		for (Element child : e.getChildren()) {
			if ((child.name.equalsIgnoreCase("attr") || child.name.equalsIgnoreCase("input")) && child.getAttribute("name") == null)
				throw new TagException("rsb:info", "Attribute 'name' must be specified for " + child.name + ".", child);
		}
	}

	@Override
	public void render(ScriptRuntime out) throws ScriptException {
		if (element.getAttribute("name") != null && element.parent != null)
			return;
		Item input = out.getItem("_input");
		for (Element child : element.getChildren()) {
			String def = child.getAttribute("default");
			if (child.name.equalsIgnoreCase("input") && def != null && input.count(child.getAttribute("name")) == 0)
				input.set(child.getAttribute("name"), def);
		}
	}

	@Override
	public void accept(Visitor v) throws ScriptException {
		v.unknownTag(element.name);
	}
}
