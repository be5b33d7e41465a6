package DorsaTec;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/** Base of the asymmetric keys: the key type and the Java key objects built from the key parts. */
abstract class AsymmetricKeyBase {
	protected int keyType;
	protected PublicKey publicKey;
	protected PrivateKey privateKey;

	/** The key factory for alg, from the named provider or, when providerName is null, from any. */
	protected KeyFactory getKeyFactory(String alg, String providerName) throws GeneralSecurityException {
		return providerName == null ? KeyFactory.getInstance(alg) : KeyFactory.getInstance(alg, providerName);
	}

	/** The key size in bits. */
	public abstract int getKeySize();
}
