package DorsaTec;

/**
 * The handler of a script element: it runs against the runtime or writes itself as code.
 */
public interface Node {
	void render(ScriptRuntime out) throws ScriptException;

	void accept(Visitor v) throws ScriptException;
}
