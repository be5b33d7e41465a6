package DorsaTec;

/**
 * CMS EnvelopedData (content type 1.2.840.113549.1.7.3), a SEQUENCE kept as its content octets.
 */
public class EnvelopedData extends RawElement {
	public EnvelopedData() {
		super(0x30);
	}
}
