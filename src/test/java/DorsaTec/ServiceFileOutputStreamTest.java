/*
 * Checks that ServiceFileOutputStream, when built with a ScriptRuntime, holds every write in
 * memory and creates the file only on close, making any missing parent directory. When built from
 * a path alone, it writes that path directly. A write that cannot be stored only fails at close,
 * and it fails as an IOException.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceFileOutputStreamTest {
	@Test
	void closeWritesBufferThroughFileService(@TempDir Path tmp) throws IOException {
		Path target = tmp.resolve("out/data.csv");
		try (OutputStream out = new ServiceFileOutputStream(target.toString(), new ScriptRuntime(null, null))) {
			out.write("id,name\n".getBytes(StandardCharsets.UTF_8));
			// Offset 2 and length 3 of "1,ab\n" select "ab\n", so the file should end with that
			// slice and not the whole row.
			out.write("1,ab\n".getBytes(StandardCharsets.UTF_8), 2, 3);
			// Still inside the try block, nothing has reached the disk, which shows the bytes are
			// buffered until close.
			assertEquals(false, Files.exists(target));
		}
		assertEquals("id,name\nab\n", Files.readString(target));
	}

	@Test
	void localStreamWritesToItsPath(@TempDir Path tmp) throws IOException {
		Path path = tmp.resolve("local.txt");
		try (OutputStream out = new ServiceFileOutputStream(path.toString(), 0, "n", "localhost")) {
			out.write('x');
		}
		assertEquals("x", Files.readString(path));
	}

	@Test
	void serviceErrorBecomesIOException(@TempDir Path tmp) throws IOException {
		Path file = Files.writeString(tmp.resolve("plain"), "");
		// The parent path is a regular file, so "sub/x" beneath it can't be created, yet
		// construction and write still succeed.
		OutputStream out = new ServiceFileOutputStream(file.resolve("sub/x").toString(), new ScriptRuntime(null, null));
		out.write(1);
		assertThrows(IOException.class, out::close);
	}
}
