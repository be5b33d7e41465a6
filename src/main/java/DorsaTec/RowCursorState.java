package DorsaTec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The key of the current row of a row source: "k1=@key_k1 AND k2=@key_k2" with the row's key
 * values as parameters (named apart from the columns a positioned UPDATE sets).
 */
public class RowCursorState implements CursorState {
	private final StringBuilder where = new StringBuilder();
	private final List<ParamValue> keys = new ArrayList<>();

	public RowCursorState(RowSource current, ColumnMeta[] meta) throws DbException {
		for (int i = 0; i < meta.length; i++) {
			if (meta[i].isKey) {
				where.append(where.length() > 0 ? " AND " : "").append(meta[i].name).append("=@key_").append(meta[i].name);
				keys.add(new ParamValue("key_" + meta[i].name, current.getValue(i)));
			}
		}
	}

	@Override
	public String getWhereClause() {
		if (keys.isEmpty()) {
			throw new IllegalStateException("The cursor's rows have no key column, so a row cannot be found again.");
		}
		return where.toString();
	}

	@Override
	public Collection<ParamValue> getKeyParameters() {
		return keys;
	}
}
