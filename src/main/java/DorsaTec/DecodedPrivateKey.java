package DorsaTec;

import java.math.BigInteger;

class DecodedPrivateKey extends RsaKey {
	
	public DecodedPrivateKey(byte[] keyMaterial, String privateKeyPassword) {
		try {
			// Fields are read in the RSAPrivateKey order: modulus, public exponent, private exponent,
			// p, q, d mod (p-1), d mod (q-1), coefficient; each is taken as unsigned.
			DerReader seq = new DerReader(keyMaterial);
			seq.readVersion();
			this.modulus = new BigInteger(1, seq.readBytes());
			this.publicExponent = new BigInteger(1, seq.readBytes());
			this.privateExponent = new BigInteger(1, seq.readBytes());

			this.prime1 = new BigInteger(1, seq.readBytes());
			this.prime2 = new BigInteger(1, seq.readBytes());
			this.exponent1 = new BigInteger(1, seq.readBytes());
			this.exponent2 = new BigInteger(1, seq.readBytes());
			this.coefficient = new BigInteger(1, seq.readBytes());

		} catch(Exception ex) {
			// Any read failure is reported as a wrong password.
			throw new CodecException(280, "Error decoding key: password was incorrect.");
		}

		// The password is stored only after the key decoded successfully.
		setPassword(privateKeyPassword);
	}	
}
