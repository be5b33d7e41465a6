package DorsaTec;

/** Receives the output of a transform; channel 0 is the output text. */
public interface OutputListener {
	OutputLogger getLogger();

	void write(int channel, String text);
}
