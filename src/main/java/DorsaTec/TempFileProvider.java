/*
 * Creates temporary files, by default or in a given directory.
 */
package DorsaTec;

import java.io.File;

public interface TempFileProvider {
	File createTempFile() throws CertificateException;

	File createTempFileIn(String directory) throws CertificateException;
}
