package DorsaTec;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection over a connected socket that speaks TDS framing: every packet starts with an
 * 8-byte header (type, status, big-endian length including the header, spid, packet id, window);
 * packets are joined until the one whose status has the end-of-message bit (1), and the message
 * (the first packet's header followed by the payloads of all its packets) is handed to onData.
 */
public abstract class BaseConnection {
	public static final int HEADER_SIZE = 8;
	private static final AtomicInteger sessions = new AtomicInteger(50);

	protected boolean handshakeEnabled;
	private final Socket socket;
	private final Object sync;
	private final String sessionId;

	protected BaseConnection(Object owner, Socket socket, Object sync) {
		this.socket = socket;
		this.sync = sync == null ? new Object() : sync;
		this.sessionId = String.valueOf(sessions.incrementAndGet());
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Reads messages until the stream ends or fails, then closes the connection.
	 */
	public void readStream(InputStream stream) {
		DataInputStream in = new DataInputStream(stream);
		byte[] header = new byte[HEADER_SIZE];
		ByteBuilder message = null;
		try {
			while (!isClosed()) {
				try {
					in.readFully(header);
				} catch (EOFException e) {
					break;
				}
				int length = (header[2] & 0xff) << 8 | header[3] & 0xff;
				if (length < HEADER_SIZE) {
					onError(4002, "Invalid packet length " + length + ".");
					break;
				}
				byte[] payload = new byte[length - HEADER_SIZE];
				in.readFully(payload);
				if (message == null) {
					message = new ByteBuilder();
					message.write(header, 0, HEADER_SIZE);
				}
				message.write(payload, 0, payload.length);
				if ((header[1] & 1) != 0) {
					byte[] data = message.toByteArray();
					message = null;
					onData(data, false);
				}
			}
		} catch (IOException e) {
			if (!isClosed()) {
				onError(4001, e.getMessage());
			}
		} finally {
			close();
		}
	}

	/**
	 * Writes framed bytes to the socket; flag 1 flushes them at once.
	 */
	public void send(byte[] data, int flags) {
		try {
			synchronized (sync) {
				OutputStream out = socket.getOutputStream();
				out.write(data);
				if ((flags & 1) != 0) {
					out.flush();
				}
			}
		} catch (IOException e) {
			onError(4003, e.getMessage());
		}
	}

	public void close() {
		if (!isClosed()) {
			setClosed(true);
			try {
				socket.close();
			} catch (IOException e) {
				// already gone
			}
			onClose();
		}
	}

	public abstract void setClosed(boolean closed);

	public abstract boolean isClosed();

	public abstract void onError(int code, String message);

	public abstract void onClose();

	public abstract void onData(byte[] data, boolean useNoCompress);

	public abstract void onWarning(int code, String message);

	public abstract void onInfo(int code, String message);

	public abstract void onResult(byte[] data, String cancelId, String message, String execLine, boolean[] columnsSensitive);

	public abstract void onMessage(String message);
}
