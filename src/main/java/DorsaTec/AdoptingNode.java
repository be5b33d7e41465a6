package DorsaTec;

/**
 * A handler that is told of each child element once the child's own handler is bound.
 */
public interface AdoptingNode extends Node {
	void adopt(Element child) throws ScriptException;
}
