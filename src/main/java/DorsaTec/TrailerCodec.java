package DorsaTec;

/**
 * The trailer of a FrameEncoder frame: an OCTET STRING.
 */
public class TrailerCodec extends RawElement {
	public TrailerCodec() {
		super(0x04);
	}
}
