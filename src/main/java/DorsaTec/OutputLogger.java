package DorsaTec;

/** Receives log lines; level 0 logs nothing, 2 information, 3 also debug output. */
public interface OutputLogger {
	int getLevel();

	void log(String message);
}
