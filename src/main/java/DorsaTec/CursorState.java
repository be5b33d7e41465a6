package DorsaTec;

import java.util.Collection;

/**
 * Where a cursor row is: the condition that finds it again and that condition's parameter values.
 */
public interface CursorState {
	String getWhereClause();

	Collection<ParamValue> getKeyParameters();
}
