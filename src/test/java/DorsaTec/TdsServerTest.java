/*
 * Starts TdsServer.main on a free port in a daemon thread and waits until the port accepts
 * connections. Other test classes reuse startServer and connect, and connect opens a jTDS JDBC
 * connection to the given catalog. The clientLogsIn test checks that a login succeeds and that the
 * catalog is echoed back.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import org.junit.jupiter.api.Test;

class TdsServerTest {
	/** Starts the program's main on a free port and returns the port once it listens. */
	static int startServer(String settings) throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port. The probe is closed so that the server can
		// bind it.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		String[] args = { "--port", String.valueOf(port), "-c", settings };
		Thread main = new Thread(() -> {
			try {
				TdsServer.main(args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The daemon flag keeps the server's thread from holding the JVM open once the tests
		// finish.
		main.setDaemon(true);
		main.start();
		// Polls up to 100 times at 50 ms, about 5 seconds, and returns as soon as one connection
		// succeeds.
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
				return port;
			} catch (java.io.IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("server did not start");
	}

	static Connection connect(int port, String catalog) throws Exception {
		// The catalog is the URL path. The user name and password given here are accepted in these
		// tests.
		return DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + port + "/" + catalog, "anyone", "any");
	}

	@Test
	void clientLogsIn() throws Exception {
		int port = startServer("");
		try (Connection c = connect(port, "x")) {
			assertEquals("x", c.getCatalog());
		}
	}
}
