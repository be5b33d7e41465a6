package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AesCipherSpecTest {
	@Test
	void generatedKeyAndIvRoundTrip() throws Exception {
		AesCipherSpec spec = new AesCipherSpec();
		spec.generateKey();
		spec.generateIv();
		assertEquals(16, spec.getKey().length);
		assertEquals(8, spec.getIv().length);
		byte[] msg = "a message of more than two blocks".getBytes();
		byte[] ct = CipherSpecTest.run(spec.createEncryptor(spec.getKey(), spec.getIv()), msg, 3);
		assertEquals(40, ct.length);
		assertArrayEquals(msg, CipherSpecTest.run(spec.createDecryptor(spec.getKey(), spec.getIv()), ct, 16));
		assertThrows(CipherException.class, () -> spec.setKey(new byte[24]));
	}
}
