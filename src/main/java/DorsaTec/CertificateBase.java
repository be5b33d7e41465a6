/*
 * Reads certificate details for a store's entries. Each getter parses the record's encoded bytes
 * afresh as X.509 through x509 and reads one field, so no parsed certificate is kept. A parse
 * failure becomes a CertificateException with code 273, and so does a subject name that LdapName
 * cannot parse. The store's list of entries, with the selected name and hash, is kept for
 * subclasses.
 */
package DorsaTec;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * A store of X.509 certificates and the details read from them.
 */
public abstract class CertificateBase {
	/**
	 * The names follow the order of the X.509 key usage bits, so index i of getKeyUsage's array
	 * names bit i.
	 */
	private static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	protected List<CertEntry> certificates = new ArrayList<>();
	protected String selectedName;
	protected String selectedHash;

	protected byte[] getEncoded(CertificateRecord cert) {
		return cert.encoded.getValue();
	}

	/** The subject's CN, or "" when it has none. */
	protected String getCommonName(CertificateRecord cert) {
		try {
			// When the subject has several CN values, the one LdapName lists first is returned.
			for (Rdn rdn : new LdapName(x509(cert).getSubjectX500Principal().getName()).getRdns())
				if (rdn.getType().equalsIgnoreCase("CN"))
					return rdn.getValue().toString();
		} catch (InvalidNameException e) {
			throw new CertificateException(273, "Invalid subject name: " + e.getMessage());
		}
		return "";
	}

	/** The serial number in upper-case hex. */
	protected String getSerialNumber(CertificateRecord cert) {
		// Hex with no leading zeros: a serial of 255 gives "FF".
		return x509(cert).getSerialNumber().toString(16).toUpperCase();
	}

	protected String getIssuer(CertificateRecord cert) {
		return x509(cert).getIssuerX500Principal().getName();
	}

	protected String getSubject(CertificateRecord cert) {
		return x509(cert).getSubjectX500Principal().getName();
	}

	/** The start of the validity period, ISO-8601 in UTC. */
	protected String getValidFrom(CertificateRecord cert) {
		return x509(cert).getNotBefore().toInstant().toString();
	}

	protected String getSignatureAlgorithm(CertificateRecord cert) {
		return x509(cert).getSigAlgName();
	}

	protected int getVersion(CertificateRecord cert) {
		return x509(cert).getVersion();
	}

	protected String getPublicKeyAlgorithm(CertificateRecord cert) {
		return x509(cert).getPublicKey().getAlgorithm();
	}

	/** The key usages set, comma-separated; "" when the certificate has no key usage extension. */
	protected String getKeyUsage(CertificateRecord cert) {
		boolean[] bits = x509(cert).getKeyUsage();
		List<String> names = new ArrayList<>();
		// Only as many bits as both the array and the name table cover are read, so bits beyond
		// the nine names are ignored.
		for (int i = 0; bits != null && i < bits.length && i < KEY_USAGES.length; i++)
			if (bits[i])
				names.add(KEY_USAGES[i]);
		return String.join(", ", names);
	}

	/** The object identifiers of all extensions, sorted and comma-separated. */
	protected String getExtensions(CertificateRecord cert) {
		X509Certificate x = x509(cert);
		// A TreeSet merges critical and non-critical OIDs into one string-sorted list without
		// duplicates.
		Set<String> oids = new TreeSet<>();
		if (x.getCriticalExtensionOIDs() != null)
			oids.addAll(x.getCriticalExtensionOIDs());
		if (x.getNonCriticalExtensionOIDs() != null)
			oids.addAll(x.getNonCriticalExtensionOIDs());
		return String.join(", ", oids);
	}

	private X509Certificate x509(CertificateRecord cert) {
		try {
			// A new CertificateFactory is made on every call, and both its checked exception and
			// runtime errors from bad bytes are caught.
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(getEncoded(cert)));
		} catch (java.security.cert.CertificateException | RuntimeException e) {
			throw new CertificateException(273, "Invalid certificate: " + ExceptionMessages.of(e));
		}
	}
}
