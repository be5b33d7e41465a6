package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class BlockCipherSpec2Test {
	@Test
	void generatedKeyEncryptsAsAesCbc() throws Exception {
		BlockCipherSpec2 spec = new BlockCipherSpec2();
		spec.generateKey();
		spec.generateIv();
		byte[] key = spec.getKey();
		assertEquals(32, key.length);
		byte[] msg = "round trip over AES".getBytes();
		byte[] ct = CipherSpecTest.run(spec.createEncryptor(key, spec.getIv()), msg, 7);
		Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
		jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(spec.getIv()));
		assertArrayEquals(msg, jdk.doFinal(ct));
		assertArrayEquals(msg, CipherSpecTest.run(spec.createDecryptor(key, spec.getIv()), ct, 17));
		assertThrows(MacException.class, () -> spec.setKey(new byte[20]));
	}
}
