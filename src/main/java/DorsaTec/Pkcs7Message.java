/*
 * Parses a DER ContentInfo and records its content type OID. For signed data, it also collects the
 * certificates the blob carries into a SignedData. Any ASN.1 or certificate parsing failure is
 * raised as one CertificateException.
 */
package DorsaTec;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * A PKCS#7 message: its content type and content.
 */
public class Pkcs7Message {
	static final String SIGNED_DATA = "1.2.840.113549.1.7.2";

	ContentInfo contentInfo;
	ContentType contentType = new ContentType();

	/** Reads a DER ContentInfo; signed data gets a SignedData holding the certificates it carries. */
	public void decode(byte[] bytes) {
		try {
			// readNested steps into the outer element, whose tag must be 0x30 (SEQUENCE) before
			// the OID can be read from it.
			AsnStream seq = new AsnStream(bytes).readNested();
			if (seq.getTag() != 0x30)
				throw new AsnException(AsnObject.UNEXPECTED_TAG, "A ContentInfo is a SEQUENCE.");
			ObjectIdentifier oid = new ObjectIdentifier();
			oid.decode(seq);
			contentType.oid = oid.value;
			contentInfo = new ContentInfo();
			if (SIGNED_DATA.equals(oid.value)) {
				SignedData sd = new SignedData();
				// The whole original blob goes to the X.509 factory, not just the nested content,
				// because that factory can read certificates out of a PKCS#7 structure.
				for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(bytes))) {
					EncodedBytes eb = new EncodedBytes();
					eb.setValue(c.getEncoded());
					CertificateRecord rec = new CertificateRecord();
					rec.encoded = eb;
					sd.certificateSet.add(rec);
				}
				contentInfo.content = sd;
			}
		} catch (AsnException | java.security.cert.CertificateException e) {
			throw new CertificateException(271, "Blob is not a correct PKCS7 structure: " + ExceptionMessages.of(e));
		}
	}
}
