package DorsaTec;

/**
 * A value formatter of the expression syntax "[attr | name(args)]": it turns the value (null
 * when the attribute is absent) and the arguments into a new value. A formatter overrides one
 * of format, apply or evaluate; the engine calls evaluate, which reaches the others in turn.
 * getDescription and getInfo are two names for the help markup.
 */
public abstract class BaseFunction {
	public String getInfo() {
		return null;
	}

	public String getDescription() {
		return getInfo();
	}

	public String format(String value, String[] args) throws HubspotException {
		throw new ScriptException(StringUtils.getName(this), "The formatter has no implementation.");
	}

	public String apply(String value, String[] args) throws HubspotException {
		return format(value, args);
	}

	public String evaluate(String value, String[] args) throws HubspotException {
		return apply(value, args);
	}
}
