package DorsaTec;

/**
 * Column count and the byte after it, as read by MySqlProtocolUtils.readResultHeader.
 */
public class ResultHeader {
	public final int columns;
	public final int extra;

	public ResultHeader(int columns, int extra) {
		this.columns = columns;
		this.extra = extra;
	}
}
