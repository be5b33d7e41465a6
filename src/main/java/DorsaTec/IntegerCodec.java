/*
 * Encodes and decodes one INTEGER element, holding its value as a BigInteger that starts at zero.
 */
package DorsaTec;

import java.math.BigInteger;

/**
 * An INTEGER element.
 */
public class IntegerCodec extends AsnObject {
	BigInteger value = BigInteger.ZERO;

	public IntegerCodec() {
		tag = 0x02;
	}

	@Override
	public void encode(AsnStream out) throws AsnException {
		// toByteArray gives the shortest two's-complement form, so 128 becomes 00 80.
		byte[] bytes = value.toByteArray();
		out.writeElement(tag, bytes, 0, bytes.length);
	}

	@Override
	public void decode(AsnStream in) throws AsnException {
		byte[] bytes = in.readElement(tag);
		if (bytes.length == 0)
			throw new AsnException(BAD_DATA, "Empty INTEGER.");
		value = new BigInteger(bytes);
	}
}
