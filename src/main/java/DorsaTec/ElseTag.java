package DorsaTec;

/**
 * rsb:else: the block its rsb:if renders when the condition fails.
 */
public class ElseTag implements Node {
	private final Element element;

	public ElseTag(Element e) {
		element = e;
	}

	@Override
	public void render(ScriptRuntime out) throws ScriptException {
		out.setLine(element.line);
		out.renderChildren(element);
	}

	@Override
	public void accept(Visitor v) throws ScriptException {
		if (!(v instanceof CodeBuilder)) {
			v.unknownTag(element.name);
			return;
		}
		for (Element child : element.getChildren()) {
			if (child.handler instanceof Node)
				((Node)child.handler).accept(v);
		}
	}
}
