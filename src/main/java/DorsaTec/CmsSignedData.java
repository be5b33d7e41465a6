package DorsaTec;

/**
 * CMS SignedData (content type 1.2.840.113549.1.7.2), a SEQUENCE kept as its content octets.
 */
public class CmsSignedData extends RawElement {
	public CmsSignedData() {
		super(0x30);
	}
}
