package DorsaTec;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Base class that all RSA keys are derived from
 */
abstract class RsaKeyBase extends AsymmetricKeyBase
{
    protected BigInteger modulus = null;
    protected BigInteger publicExponent = null;
    protected BigInteger privateExponent = null;
    protected BigInteger prime1 = null;
    protected BigInteger prime2 = null;
    protected BigInteger exponent1 = null;
    protected BigInteger exponent2 = null;
    protected BigInteger coefficient = null;

    protected RsaKeyBase()
    {
        keyType = 1;
    }

    /*
     * Builds the Java keys from the key parts. Without the public exponent and both primes,
     * the private key is built from the modulus and private exponent only.
     */
    protected void initKeys(String providerName)
        throws KeyDataException
    {
        //are there enough key parts here?
        if (modulus == null)
            throw new KeyDataException(280, "RSA key data contained no modulus.");

        // One exponent is enough. Public alone yields only publicKey, and private alone yields
        // only privateKey.
        if (publicExponent == null && privateExponent == null)
            throw new KeyDataException(280, "RSA key data contained no public or private values.");

        // Any failure, including modInverse on primes that share a factor, is rethrown as
        // KeyDataException 280 and the cause is dropped.
        try
        {
            //get the key factory for the given provider
            KeyFactory keyFactory = getKeyFactory("RSA", providerName);

            //if we have a public exponent, get the matching public key
            if (publicExponent != null)
                publicKey =
                    keyFactory.generatePublic
                        (new RSAPublicKeySpec(modulus, publicExponent));

            //if we have a private exponent, get the matching private key
            if (privateExponent != null)
            {
                //only build a CRT key if we have the complete set of private data needed...
                if (publicExponent != null && prime1 != null && prime2 != null)
                {
                    //if any are not set, calculate them from the primes
                    if (exponent1 == null)
                        exponent1 = privateExponent.mod(prime1.subtract(BigInteger.ONE));

                    // The CRT exponents are d mod (p-1) and d mod (q-1). For n = 15, p = 5, q = 3,
                    // d = 3: exponent1 = 3 mod 4 = 3 and exponent2 = 3 mod 2 = 1.
                    if (exponent2 == null)
                        exponent2 = privateExponent.mod(prime2.subtract(BigInteger.ONE));

                    // This is q⁻¹ mod p. In the example above, 3⁻¹ mod 5 = 2, since 3·2 = 6 ≡ 1.
                    if (coefficient == null)
                        coefficient = prime2.modInverse(prime1);

                    //generate a full private CRT key...
                    privateKey =
                        keyFactory.generatePrivate
                            (new RSAPrivateCrtKeySpec
                            (
                                modulus,
                                publicExponent,
                                privateExponent,
                                prime1, prime2,
                                exponent1, exponent2,
                                coefficient
                            ));
                }
                else
                    //use the private key spec (no CRT)
                    privateKey =
                        keyFactory.generatePrivate
                            (new RSAPrivateKeySpec(modulus, privateExponent));
            }
        }
        catch (Exception ex)
        {
            //something went wrong here.
            throw new KeyDataException(280,
                    "Could not validate RSA key data.");
        }
    }

    /*
     * Calculate the key size based on the modulus
     */
    @Override
    public int getKeySize()
    {
        // The size is the modulus bit length, for example 2048 for a 2048-bit modulus. It is 0
        // when no modulus is set.
        return (modulus != null ? modulus.bitLength() : 0);
    }
}
