package DorsaTec;

/**
 * One certificate as its DER encoding.
 */
public class CertificateRecord {
	EncodedBytes encoded;
}
