/*
 * Encrypts bytes with RC2 in CBC mode with PKCS5 padding, using the given key, IV and effective
 * key size in bits.
 */
package DorsaTec;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rc2Cipher {
    public static byte[] encrypt(byte[] rawData, byte[] rc2Key, byte[] rc2IV, int keySize) throws Exception {
        Key key = new SecretKeySpec(rc2Key, "RC2");

        Cipher c = Cipher.getInstance("RC2/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, key, new RC2ParameterSpec(keySize, rc2IV));
        // Padding always adds 1 to 8 bytes, so 10 input bytes give 16 output bytes.
        return c.doFinal(rawData);
    }
}
