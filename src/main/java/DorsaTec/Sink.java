package DorsaTec;

/**
 * Receives the events of a TextWriter.
 */
public interface Sink {
	void notifyListener(int type, String param);
}
