/*
 * Converts an ASN.1 OBJECT IDENTIFIER between its dotted text and BER content bytes. The first two
 * arcs are merged into one number, first times 40 plus second. Each number is written in base 128,
 * most significant group first, with the high bit set on every byte but the last. decode reverses
 * both steps.
 */
package DorsaTec;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * An OBJECT IDENTIFIER; value holds the dotted form, e.g. "1.2.840.113549.1.7.2".
 */
public class ObjectIdentifier extends AsnObject {
	String value;

	public ObjectIdentifier() {
		tag = 0x06;
	}

	@Override
	public void encode(AsnStream out) throws AsnException {
		String[] arcs = value == null ? new String[0] : value.split("\\.");
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		try {
			// Fewer than two arcs, a first arc above 2, or any non-numeric arc ends in the
			// NumberFormatException path and is reported as BAD_DATA.
			if (arcs.length < 2 || Integer.parseInt(arcs[0]) > 2)
				throw new NumberFormatException();
			// For "1.2.840" the first number is 1*40+2 = 42, written as the single byte 0x2A.
			writeArc(content, BigInteger.valueOf(Integer.parseInt(arcs[0]) * 40L).add(new BigInteger(arcs[1])));
			for (int i = 2; i < arcs.length; i++)
				writeArc(content, new BigInteger(arcs[i]));
		} catch (NumberFormatException e) {
			throw new AsnException(BAD_DATA, "Invalid object identifier " + value + ".");
		}
		byte[] bytes = content.toByteArray();
		out.writeElement(tag, bytes, 0, bytes.length);
	}

	@Override
	public void decode(AsnStream in) throws AsnException {
		byte[] bytes = in.readElement(tag);
		// Empty content, or a last byte that still has its continuation bit set, means the final
		// arc never ends.
		if (bytes.length == 0 || (bytes[bytes.length - 1] & 0x80) != 0)
			throw new AsnException(BAD_DATA, "Invalid object identifier encoding.");
		StringBuilder sb = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		for (byte b : bytes) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
			if ((b & 0x80) != 0)
				continue;
			if (sb.length() == 0) {
				// A first number of 80 or more always belongs to arc 2, so 88 decodes as "2.8",
				// while 42 decodes as "1.2".
				int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(first).append('.').append(arc.subtract(BigInteger.valueOf(first * 40L)));
			} else {
				sb.append('.').append(arc);
			}
			arc = BigInteger.ZERO;
		}
		value = sb.toString();
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
		if (arc.signum() < 0)
			throw new NumberFormatException();
		// Uses 7-bit groups, at least one, so arc 0 is the byte 0x00; 840 has bitLength 10, so it
		// takes 2 groups, 0x86 0x48.
		int groups = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int i = groups - 1; i >= 0; i--)
			out.write(arc.shiftRight(7 * i).intValue() & 0x7f | (i > 0 ? 0x80 : 0));
	}
}
