/*
 * Holds one certificate's details as plain fields, filled one by one through setters and read
 * directly within the package. The only getter is getHash, which reads the SHA-1 thumbprint.
 */
package DorsaTec;

/**
 * The details of one certificate, as a certificate store reports them.
 */
public class CertificateInfo {
	/**
	 * The setter stores the array it is given without copying it.
	 */
	byte[] encoded;
	String serialNumber;
	String issuer;
	String validFrom;
	String subject;
	String name;
	String signatureAlgorithm;
	/**
	 * The version stays 0 until setVersion is called.
	 */
	int version;
	String publicKeyAlgorithm;
	String keyUsage;
	String commonName;
	String md5Thumbprint;
	String sha1Thumbprint;
	String sha256Thumbprint;
	String extensions;
	String storeName;

	public void setEncoded(byte[] encoded) {
		this.encoded = encoded;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setPublicKeyAlgorithm(String publicKeyAlgorithm) {
		this.publicKeyAlgorithm = publicKeyAlgorithm;
	}

	public void setKeyUsage(String keyUsage) {
		this.keyUsage = keyUsage;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public void setMd5Thumbprint(String md5Thumbprint) {
		this.md5Thumbprint = md5Thumbprint;
	}

	public void setSha1Thumbprint(String sha1Thumbprint) {
		this.sha1Thumbprint = sha1Thumbprint;
	}

	public void setSha256Thumbprint(String sha256Thumbprint) {
		this.sha256Thumbprint = sha256Thumbprint;
	}

	public void setExtensions(String extensions) {
		this.extensions = extensions;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/** The certificate's SHA-1 thumbprint, the usual key to find it by. */
	public String getHash() {
		// Returns null until setSha1Thumbprint is called, whatever the other thumbprints hold.
		return sha1Thumbprint;
	}
}
