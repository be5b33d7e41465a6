package DorsaTec;

/**
 * The header of a FrameDecoder frame: an INTEGER kept as its content octets.
 */
public class HeaderCodec extends BaseCodec {
	public HeaderCodec() {
		tag = 0x02;
	}
}
