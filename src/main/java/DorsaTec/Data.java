package DorsaTec;

/**
 * CMS Data (content type 1.2.840.113549.1.7.1): an OCTET STRING.
 */
public class Data extends RawElement {
	public Data() {
		super(0x04);
	}
}
