package DorsaTec;

/**
 * How a directory's binary values are shown: GUIDs and SIDs as text or as raw bytes.
 */
public class DirectorySchema {
	private final boolean guidFormat;
	private final boolean sidFormat;

	/** The only way a caller of DirectoryBinaryAttribute turns on its GUID and SID text. */
	public DirectorySchema(boolean guidFormat, boolean sidFormat) {
		this.guidFormat = guidFormat;
		this.sidFormat = sidFormat;
	}

	public boolean isGuidFormatEnabled() {
		return guidFormat;
	}

	public boolean isSidFormatEnabled() {
		return sidFormat;
	}
}
