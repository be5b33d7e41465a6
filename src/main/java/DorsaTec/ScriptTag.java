package DorsaTec;

/**
 * rsb:script: the root of a script, or a part run only for its method (method="GET|POST|...").
 * One with a name attribute below the root is a library item: it runs only when called.
 */
public class ScriptTag implements Node {
	private final Element element;
	private final String method;

	public ScriptTag(Element e) {
		element = e;
		method = e.getAttribute("method");
	}

	@Override
	public void render(ScriptRuntime out) throws ScriptException {
		if (element.parent != null && element.getAttribute("name") != null)
			return;
		if (method != null && !method.equalsIgnoreCase(out.getMethod()))
			return;
		out.setLine(element.line);
		out.renderChildren(element);
	}

	@Override
	public void accept(Visitor v) throws ScriptException {
		if (!(v instanceof CodeBuilder) || method != null || (element.parent != null && element.getAttribute("name") != null)) {
			v.unknownTag(element.name);
			return;
		}
		for (Element child : element.getChildren()) {
			if (child.handler instanceof Node)
				((Node)child.handler).accept(v);
		}
	}
}
