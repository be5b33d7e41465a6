package DorsaTec;

/**
 * A topic of log lines: its level and name.
 */
public class LogTopic {
	public final int level;
	public final String name;

	public LogTopic(int level, String name) {
		this.level = level;
		this.name = name;
	}
}
