package DorsaTec;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Numbers for the log lines of one client, counting from 1.
 */
public class IdGenerator {
	private final AtomicLong last = new AtomicLong();

	public long nextId() {
		return last.incrementAndGet();
	}
}
