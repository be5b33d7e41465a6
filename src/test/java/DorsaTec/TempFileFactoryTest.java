/*
 * Checks that TempFileFactory hands out a distinct name on each call without creating the file,
 * both in the default location and in a given directory.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFileFactoryTest {
	@Test
	void namesInARowDifferWithoutCreatingFiles(@TempDir Path tmp) {
		TempFileFactory f = new TempFileFactory();
		File a = f.createTempFile();
		File b = f.createTempFile();
		assertNotEquals(a, b);
		// The names are only reserved, and no file exists until a caller writes one.
		assertFalse(a.exists());
		File c = f.createTempFileIn(tmp.toString());
		File d = f.createTempFileIn(tmp.toString());
		assertNotEquals(c, d);
		assertEquals(tmp.toFile(), c.getParentFile());
		// A directory that doesn't exist gives a File with no parent, not the missing directory.
		assertNull(f.createTempFileIn(tmp.resolve("missing").toString()).getParentFile());
	}
}
