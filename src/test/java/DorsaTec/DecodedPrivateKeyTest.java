/*
 * Parses RSA private keys with DecodedPrivateKey, from a JDK PKCS#8 encoding and from a bare
 * RSAPrivateKey sequence, and compares the CRT values and key size. initKeys then builds JDK
 * private and public keys equal to the generator's pair. The 4-bit key parses but initKeys rejects
 * it with KeyDataException, and a sequence that ends early fails in the constructor with
 * CodecException; both carry code 280.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

import org.junit.jupiter.api.Test;

class DecodedPrivateKeyTest {
	@Test
	void readsJdkKeyAndBuildsJavaKeys() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		RSAPrivateCrtKey jdk = (RSAPrivateCrtKey) pair.getPrivate();

		DecodedPrivateKey key = new DecodedPrivateKey(jdk.getEncoded(), "pw");
		assertEquals(jdk.getCrtCoefficient(), key.coefficient);
		assertEquals(jdk.getPrimeExponentP(), key.exponent1);
		assertEquals(1024, key.getKeySize());

		key.initKeys(null);
		assertEquals(jdk, key.privateKey);
		assertEquals(pair.getPublic(), key.publicKey);
	}

	@Test
	void pkcs1FormAndBadData() {
		// RSAPrivateKey of n = 15, e = 3, d = 3, p = 5, q = 3, dP = 3, dQ = 1, qInv = 2.
		DecodedPrivateKey tiny = new DecodedPrivateKey(new byte[] { 0x30, 0x1b, 2, 1, 0, 2, 1, 15, 2, 1, 3, 2, 1, 3, 2, 1, 5, 2, 1, 3, 2, 1, 3, 2, 1, 1, 2, 1, 2 }, null);
		assertEquals(2, tiny.coefficient.intValue());
		// Key size is the bit length of n: 15 is 1111 in binary, so 4.
		assertEquals(4, tiny.getKeySize());
		KeyDataException k = assertThrows(KeyDataException.class, () -> tiny.initKeys(null));
		assertEquals(280, k.getCode());
		CodecException e = assertThrows(CodecException.class, () -> new DecodedPrivateKey(new byte[] { 0x30, 0x05, 0x02, 0x01, 0x00, 0x02, 0x09 }, "pw"));
		assertEquals(280, e.getCode());
	}
}
