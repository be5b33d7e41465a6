package DorsaTec;

import java.sql.Types;

/**
 * An aggregate over one column: evaluate gets the column's values and gives the least of those
 * that are not null (numbers by value, other values by their natural order).
 */
class LeastValueFunction extends FunctionBase {
	LeastValueFunction(String name) {
		super(name, Types.OTHER, 0, Integer.MAX_VALUE);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object evaluate(Object[] values) throws Exception {
		Object least = null;
		for (Object value : values) {
			if (value == null) {
				continue;
			}
			if (least == null) {
				least = value;
			} else if (value instanceof Number && least instanceof Number) {
				if (new java.math.BigDecimal(value.toString()).compareTo(new java.math.BigDecimal(least.toString())) < 0) {
					least = value;
				}
			} else if (((Comparable) value).compareTo(least) < 0) {
				least = value;
			}
		}
		return least;
	}
}
