package DorsaTec;

/**
 * How a directory's binary values are shown: GUIDs and SIDs as text or as raw bytes.
 */
public class DirectorySchema {
	private boolean guidFormat;
	private boolean sidFormat;

	public boolean isGuidFormatEnabled() {
		return guidFormat;
	}

	public boolean isSidFormatEnabled() {
		return sidFormat;
	}
}
