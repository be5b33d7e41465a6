/*
 * Static XTEA helpers: four big-endian key words are loaded from a 16-byte key, and encipher and
 * decipher transform one 8-byte block in place for a chosen round count. decipher reverses
 * encipher by starting from the final running sum and undoing each half-round in reverse order.
 */
package DorsaTec;

/**
 * XTEA block transforms on 8-byte blocks with a 128-bit key.
 * Mode 0 groups the round function differently from standard XTEA.
 */
public class XteaEngine extends BlockCipherBase {
	
    private static final int delta = 0x9E3779B9;
    
    private static int readBigEndianInt(byte[] b, int pos)
	{
		// Each byte is masked after shifting so its sign bit doesn't spread into the higher bits.
		return ((b[pos]<<24) & 0xFF000000) |
		       ((b[pos + 1]<<16) & 0xFF0000) |
		       ((b[pos + 2]<<8) & 0xFF00) |
		       ((b[pos + 3]) & 0xFF);
	}

	private static void writeBigEndianInt(int i, byte[] b, int pos)
	{
		b[pos] = (byte)(i >>> 24); 
		b[pos + 1] = (byte)(i >>> 16);
		b[pos + 2] = (byte)(i >>> 8);
		b[pos + 3] = (byte)i;
	}
	
	static void loadKey(byte[] key, int[] k) {
		for (int i = 0; i < 4; i++) {
			k[i] = readBigEndianInt(key, i * 4);
		}
	}

	static void encipher(byte[] block, int[] k, int rounds, int rawMode) {
		int n = 0;
		int sum = 0;
		int y = readBigEndianInt(block, 0);
		int z = readBigEndianInt(block, 4);
		// The matching decipher call must use the same rawMode and round count, or the block won't
		// come back.
		if (rawMode == 0) {
			for (; n < rounds; n++) {
				y += (z << 4) ^ ((z >>> 5) + z) ^ (sum + k[sum & 3]);
				sum += delta;
				z += (y << 4) ^ ((y >>> 5) + y) ^ (sum + k[(sum >>> 11) & 3]);
			}
		} else {
			for (; n < rounds; n++) {
				y += (((z << 4) ^ z >>> 5) + z) ^ (sum + k[sum & 3]);
				sum += delta;
				z += (((y << 4) ^ y >>> 5) + y) ^ (sum + k[(sum >>> 11) & 3]);
			}
		}
		writeBigEndianInt(y, block, 0);
		writeBigEndianInt(z, block, 4);
	}

	static void decipher(byte[] block, int[] k, int rounds, int rawMode) {
		int n;
		int sum;
		// For 32 rounds the constant equals delta times 32 truncated to 32 bits, the same value
		// the other branch computes.
		if (rounds == 32) {
			sum = 0xC6EF3720;
		} else {
			sum = delta * rounds;
		}
		int y = readBigEndianInt(block, 0);
		int z = readBigEndianInt(block, 4);
		if (rawMode == 0) {
			for (n = 0; n < rounds; n++) {
				z -= (y << 4) ^ ((y >>> 5) + y) ^ (sum + k[(sum >>> 11) & 3]);
				sum -= delta;
				y -= (z << 4) ^ ((z >>> 5) + z) ^ (sum + k[sum & 3]);
			}
		} else {
			for (n = 0; n < rounds; n++) {
				z -= (((y << 4) ^ y >>> 5) + y) ^ (sum + k[(sum >>> 11) & 3]);
				sum -= delta;
				y -= (((z << 4) ^ z >>> 5) + z) ^ (sum + k[sum & 3]);
			}
		}
		writeBigEndianInt(y, block, 0);
		writeBigEndianInt(z, block, 4);
	}
}
