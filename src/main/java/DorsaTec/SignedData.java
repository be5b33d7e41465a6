package DorsaTec;

import java.util.ArrayList;
import java.util.List;

/**
 * PKCS#7 SignedData: the signed content and the certificates that travel with it.
 */
public class SignedData {
	EncapsulatedContentInfo encapsulatedContent = new EncapsulatedContentInfo();
	List<CertificateRecord> certificateSet = new ArrayList<>();
}
