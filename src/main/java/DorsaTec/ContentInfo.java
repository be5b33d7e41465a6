package DorsaTec;

/**
 * The content of a PKCS#7 message; a SignedData for the signed-data content type.
 */
public class ContentInfo {
	Object content;
}
