package DorsaTec;

/**
 * Walks the handlers of a script.
 */
public interface Visitor {
	void unknownTag(String tag) throws ScriptException;
}
