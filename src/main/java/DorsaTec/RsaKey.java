package DorsaTec;

import java.math.BigInteger;

/** An RSA key read from key material, with the password that protected it. */
abstract class RsaKey extends RsaKeyBase {
	protected BigInteger modulusN;
	protected BigInteger primeP;
	protected BigInteger primeQ;
	private String password;

	protected void setPassword(String password) {
		this.password = password;
	}

	/** Takes n, p and q over into the base fields, then builds the Java keys. */
	@Override
	protected void initKeys(String providerName) throws KeyDataException {
		if (modulusN != null)
			modulus = modulusN;
		if (primeP != null)
			prime1 = primeP;
		if (primeQ != null)
			prime2 = primeQ;
		super.initKeys(providerName);
	}

	@Override
	public int getKeySize() {
		return modulusN != null ? modulusN.bitLength() : super.getKeySize();
	}
}
