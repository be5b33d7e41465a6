package DorsaTec;

/**
 * CMS CompressedData (content type 1.2.840.113549.1.9.16.1.9), a SEQUENCE kept as its content octets.
 */
public class CompressedData extends RawElement {
	public CompressedData() {
		super(0x30);
	}
}
