/*
 * Parses the port and connection options, builds the Database and loads Settings from it, then
 * accepts clients and runs each one on its own daemon thread with a new SessionContext sharing
 * that one Database.
 */
package DorsaTec;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The program's start: listens on 127.0.0.1 for SQL Server (TDS) clients, one session each.
 */
public class TdsServer {
	static final String USAGE = "Usage: TdsServer [-p|--port <port>] [-c|--connection \"name=value;name=value\"]";

	private final ServerSocket listener;
	private final Database database;

	public TdsServer(int port, Database database) throws IOException {
		// The backlog allows 50 pending connections, and binding to loopback keeps remote hosts
		// out; port 0 picks a free port, which getPort reports.
		this.listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.database = database;
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	/** Accepts clients until the listener is closed. */
	public void run() throws IOException {
		while (!listener.isClosed()) {
			Socket socket = listener.accept();
			Thread session = new Thread(() -> new SessionContext(socket, database).run(), "tds-session");
			// Daemon threads do not keep the JVM alive on their own.
			session.setDaemon(true);
			session.start();
		}
	}

	public static void main(String[] args) throws IOException {
		Option port = new Option(true, false, "1433", "-p", "--port");
		Option connection = new Option(true, false, "", "-c", "--connection");
		OptionSet options = new OptionSet().add(port).add(connection);
		int portNumber;
		Database database;
		try {
			new ArgumentParser().parse(options, args);
			portNumber = Integer.parseInt(port.getValue());
			database = new Database(PropertyLookup.parseConfigString(connection.getValue()));
			Settings.current.load(database);
		} catch (Exception e) {
			// For example, -p abc prints Invalid port: abc, then the usage, and exits with status
			// 2.
			System.err.println(e instanceof NumberFormatException ? "Invalid port: " + port.getValue() : e.getMessage());
			System.err.println(USAGE);
			System.exit(2);
			return;
		}
		TdsServer server = new TdsServer(portNumber, database);
		System.out.println("Listening on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
