package DorsaTec;

import java.util.Arrays;
import java.util.Locale;

/** Base of the text transforms: algorithm name, logging and name tests. */
abstract class CipherTransformBase {
	protected final AlgorithmName algorithmName = new AlgorithmName();
	/** Bytes still to be passed to the cipher when the transform finishes; may be null. */
	protected byte[] pendingBytes;
	private OutputLogger logger;

	protected CipherTransformBase(Object owner, Object lock) {
	}

	public abstract void processText(String s);

	public abstract void finish();

	public void setLogger(OutputLogger logger) {
		this.logger = logger;
	}

	public OutputLogger getLogger() {
		return logger;
	}

	protected void logInfo(String message) {
		if (logger != null && logger.getLevel() >= 2)
			logger.log(message);
	}

	protected void logDebug(String message) {
		if (logger != null && logger.getLevel() >= 3)
			logger.log(message);
	}

	protected String format(String pattern, String arg) {
		return StringUtils.format(pattern, new Object[] { arg });
	}

	protected boolean isAes() {
		return algorithmContains(algorithmName.getName(), "AES");
	}

	protected boolean isCounterMode() {
		return algorithmContains(algorithmName.getName(), "CTR");
	}

	/** True if alg is name, ignoring case. */
	protected boolean algorithmMatches(String alg, String name) {
		return alg != null && alg.equalsIgnoreCase(name);
	}

	/** True if alg contains part, ignoring case. */
	protected boolean algorithmContains(String alg, String part) {
		return alg != null && alg.toUpperCase(Locale.ROOT).contains(part.toUpperCase(Locale.ROOT));
	}

	/** Drops the first n bytes of the store. */
	protected void removeLeading(ByteStore store, int n) {
		byte[] bytes = store.getBytes();
		store.set(Arrays.copyOfRange(bytes, n, bytes.length), bytes.length - n);
	}
}
