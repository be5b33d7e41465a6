package DorsaTec;

import java.io.OutputStream;

public interface FileService {
	/**
	 * Opens target for writing. Mode "w"/"wf" replaces the file, "a"/"af" appends to it; with
	 * createDirs the missing parent directories are made first.
	 */
	OutputStream openOutputStream(String target, String mode, boolean createDirs) throws HubspotException;
}
