/*
 * Opens a file for writing, appending when the mode starts with "a", and can create missing parent
 * directories; every failure becomes a HubspotException.
 */
package DorsaTec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LocalFileService implements FileService {
	public OutputStream openOutputStream(String target, String mode, boolean createDirs) throws HubspotException {
		if (mode == null || !(mode.startsWith("w") || mode.startsWith("a")))
			throw new HubspotException("file.service", "Unsupported file mode: " + mode);
		File f = new File(target);
		File dir = f.getAbsoluteFile().getParentFile();
		// An existing parent directory is left alone; if mkdirs fails, the call stops before the
		// file is opened.
		if (createDirs && dir != null && !dir.isDirectory() && !dir.mkdirs())
			throw new HubspotException("file.service", "Could not create directory " + dir);
		try {
			return new FileOutputStream(f, mode.startsWith("a"));
		} catch (IOException e) {
			throw new HubspotException("file.service", e.getMessage());
		}
	}
}
