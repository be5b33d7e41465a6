package DorsaTec;

/**
 * Where log lines go.
 */
public interface LogSink {
	void log(String message, int level);
}
