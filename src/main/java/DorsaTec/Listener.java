package DorsaTec;

/**
 * Told of the lines and blocks a CodeWriter writes (see the TextWriter event types).
 */
public interface Listener {
	void onEvent(int type, String param);
}
