package DorsaTec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher 
{
	/**
	 * Uses CBC with PKCS5 padding, so the output is always a multiple of 8 bytes and grows by 1 to
	 * 8 bytes. For example, 16 input bytes give 24. The IV must be 8 bytes.
	 */
	public static byte[] encrypt3DesCbc( byte[] plainText, byte[] key, byte[] initializationVector ) throws Exception
	{
        // Wrap the key with a SecretKeySpec and instantiate a tripleDes Cipher
        SecretKeySpec myKey = new SecretKeySpec( key, "DESede" );
        Cipher cipher = Cipher.getInstance( "DESede/CBC/PKCS5Padding" );
        // Initialize cipher to encrypt mode with key and initialization vector
        cipher.init( Cipher.ENCRYPT_MODE, myKey, new IvParameterSpec( initializationVector ) );
        // Perform the actual encryption
        return cipher.doFinal( plainText);
	}
}
