/*
 * Runs AsyncFileWriter on its own thread and feeds it lines through a Vector shared with the test.
 * Each line is added under the Vector's monitor, followed by notify. The writer is then stopped
 * and joined, and the file is read back. Checks appending after existing text and restarting the
 * file at a size limit.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsyncFileWriterTest {
	private static String write(Path file, long max, String... lines) throws Exception {
		Vector<String> pending = new Vector<>();
		AsyncFileWriter w = new AsyncFileWriter(file.toString(), max, pending);
		Thread t = new Thread(w);
		t.start();
		for (String line : lines) {
			// Adding and notifying under the Vector's lock wakes a writer that is waiting on it.
			synchronized (pending) {
				pending.add(line);
				pending.notify();
			}
			// The pause lets each line be written before the next one arrives.
			Thread.sleep(20);
		}
		w.stop();
		t.join(5000);
		assertFalse(t.isAlive());
		assertTrue(w.isStopped());
		return Files.readString(file);
	}

	@Test
	void appendsQueuedLines(@TempDir Path tmp) throws Exception {
		Path file = Files.writeString(tmp.resolve("a.log"), "old\n");
		String nl = System.lineSeparator();
		// The existing "old\n" is kept, and the new lines follow it.
		assertEquals("old\nx1" + nl + "x2" + nl + "x3" + nl, write(file, 0, "x1", "x2", "x3"));
	}

	@Test
	void restartsFileAtSizeLimit(@TempDir Path tmp) throws Exception {
		String[] lines = new String[5];
		for (int i = 0; i < 5; i++)
			lines[i] = "line " + i + " of the log -----";
		String nl = System.lineSeparator();
		assertEquals(lines[3] + nl + lines[4] + nl, write(tmp.resolve("b.log"), 60, lines));
	}
}
