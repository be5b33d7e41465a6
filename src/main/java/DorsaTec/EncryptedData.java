package DorsaTec;

/**
 * CMS EncryptedData (content type 1.2.840.113549.1.7.6), a SEQUENCE kept as its content octets.
 */
public class EncryptedData extends RawElement {
	public EncryptedData() {
		super(0x30);
	}
}
