package DorsaTec;

/**
 * The trailer of a FrameDecoder frame: an OCTET STRING kept as its content octets.
 */
public class PayloadCodec extends BaseCodec {
	public PayloadCodec() {
		tag = 0x04;
	}
}
