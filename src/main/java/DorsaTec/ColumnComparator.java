package DorsaTec;

import java.util.Comparator;

/** Orders columns by name, ignoring case. */
public class ColumnComparator implements Comparator<ColumnInfo> {
	@Override
	public int compare(ColumnInfo a, ColumnInfo b) {
		return String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
	}
}
