package DorsaTec;

/**
 * The content a SignedData signs: its type and its octets.
 */
public class EncapsulatedContentInfo {
	ContentType contentType = new ContentType();
	EncodedBytes content = new EncodedBytes();
}
