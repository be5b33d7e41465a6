package DorsaTec;

import java.util.ArrayList;

/**
 * A list of syntax nodes: select columns, values, parameters.
 */
public class ExpressionList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
}
