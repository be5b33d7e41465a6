package DorsaTec;

/**
 * An encoded value; optional means it may be left out of the structure it belongs to.
 */
public class EncodedBytes {
	private byte[] value;
	private boolean optional = true;

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}
}
