package DorsaTec;

/**
 * A place certificates are loaded from and looked up in.
 */
public interface CertificateSource {
	void load(int type, byte[] cert, String optionalAccessCred);

	CertificateInfo findCertificate(String name, byte[] certData);
}
