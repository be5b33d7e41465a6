/*
 * Writes and reads one ASN.1 UTF8String element: the value's UTF-8 bytes go out under the tag set
 * in the constructor, and decoding replaces value.
 */
package DorsaTec;

import java.nio.charset.StandardCharsets;

/**
 * A UTF8String element.
 */
public class StringCodec extends AsnObject {
	String value = "";

	public StringCodec() {
		tag = 0x0c;
	}

	@Override
	public void encode(AsnStream out) throws AsnException {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		out.writeElement(tag, bytes, 0, bytes.length);
	}

	@Override
	public void decode(AsnStream in) throws AsnException {
		value = new String(in.readElement(tag), StandardCharsets.UTF_8);
	}
}
