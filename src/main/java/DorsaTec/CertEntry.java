package DorsaTec;

/**
 * A certificate held by a store, with its display name and the store it came from.
 */
public class CertEntry {
	CertificateRecord certificate;
	String name;
	String storeName;
}
