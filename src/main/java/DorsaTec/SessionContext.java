package DorsaTec;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The session of one TDS client: it answers PRELOGIN and LOGIN7 and runs the client's requests,
 * and frames what is sent back as TDS packets.
 */
public class SessionContext implements ConnectionHandler {
	/** TDS 7.1, as answered in LOGINACK. */
	public static final int TDS_VERSION = 0x71000001;
	public static final String SERVER_NAME = "backend";
	private static final int PACKET_SIZE = 4096;

	private final Socket socket;
	private final SocketConnection connection;
	private final Database database;
	private TransactionHandle transaction;
	/** Whether a transaction was begun and not yet committed or rolled back. */
	boolean inTransaction;
	/** Set while a batch has commands left: the end of a reply is held back and its last DONE gets DONE_MORE. */
	boolean more;
	private final Map<Integer, CursorCommand> cursors = new HashMap<>();
	private final PacketBuffer pending = new PacketBuffer();
	private int packetId;
	private String catalog = "master";
	private final TypeContext typeContext = new TypeContext(TypeContext.DEFAULT_COLLATION);

	public SessionContext(Socket socket, Database database) {
		this.socket = socket;
		this.database = database;
		this.connection = new SocketConnection(this, socket, this, "tds");
	}

	/** Reads the client's requests until it disconnects. */
	public void run() {
		try {
			connection.readFrom(socket.getInputStream());
		} catch (IOException e) {
			connection.close();
		}
	}

	public long getSessionId() {
		return Long.parseLong(connection.getSessionName());
	}

	public long getConnectionId() {
		return getSessionId();
	}

	public TypeContext getTypeContext() {
		return typeContext;
	}

	/** The connection for a catalog: the session's own for none, the login's or its own name; else null. */
	public Database getDatabase(String catalog) {
		if (StringUtils.isNullOrEmpty(catalog) || catalog.equalsIgnoreCase(this.catalog) || catalog.equalsIgnoreCase(database.getCatalog())) {
			return database;
		}
		return null;
	}

	/** The handle of the session's transaction, whose ENVCHANGE tokens begin and end it. */
	public TransactionHandle getTransaction() {
		if (transaction == null) {
			transaction = new TransactionHandle(this);
		}
		return transaction;
	}

	/**
	 * Queues bytes of a message of the given packet type. Full packets go out as they fill; flag 1
	 * ends the message (its last packet carries the end-of-message status) and flag 2 sends it at once.
	 */
	public synchronized void enqueue(short type, byte[] data, int flags) {
		if (more && (flags & 1) != 0) {
			// The message ends with its DONE token (9 bytes), whose status follows the token byte.
			data[data.length - 8] |= 1;
			flags &= ~1;
		}
		pending.writeBytes(data);
		byte[] all = pending.toByteArray();
		int room = PACKET_SIZE - BaseConnection.HEADER_SIZE;
		int offset = 0;
		boolean last = (flags & 1) != 0;
		while (all.length - offset > room || last) {
			int length = Math.min(room, all.length - offset);
			boolean end = last && offset + length == all.length;
			PacketBuffer packet = new PacketBuffer();
			packet.writeByte(type);
			packet.writeByte(end ? 1 : 0);
			packet.writeByte((length + BaseConnection.HEADER_SIZE) >>> 8);
			packet.writeByte(length + BaseConnection.HEADER_SIZE);
			packet.writeByte((int) getSessionId() >>> 8);
			packet.writeByte((int) getSessionId());
			packet.writeByte(++packetId);
			packet.writeByte(0);
			packet.write(all, offset, length);
			offset += length;
			connection.send(packet.toByteArray(), end || (flags & 2) != 0 ? 1 : 0);
			if (end) {
				break;
			}
		}
		pending.reset();
		pending.write(all, offset, all.length - offset);
	}

	@Override
	public void onData(Object name, byte[] data, boolean useNoCompress) {
		int type = data[0] & 0xff;
		byte[] payload = Arrays.copyOfRange(data, BaseConnection.HEADER_SIZE, data.length);
		switch (type) {
		case 0x12:
			sendPreLoginResponse();
			break;
		case 0x10:
			login(payload);
			break;
		case 0x01:
			try {
				new SqlBatch().run(this, batchText(payload));
			} catch (DbException e) {
				sendError(50000, e.getMessage());
			}
			break;
		case 0x03:
			try {
				runRpc(payload);
			} catch (DbException e) {
				sendError(50000, e.getMessage());
			}
			break;
		case 0x06:
			PacketBuffer buf = new PacketBuffer();
			PacketWriter.writeDone(buf, PacketWriter.TOKEN_DONE, 0x20, 0, 0);
			enqueue(TdsCommand.TABULAR_RESULT, buf.toBytes(), 3);
			break;
		default:
			sendError(0, "TDS request type " + type + " is not supported.");
		}
	}

	/**
	 * Runs an RPC request: the server-cursor procedures sp_cursoropen (2), sp_cursorfetch (7),
	 * sp_cursor (1) and sp_cursorclose (9), by id or by name, on the session's cursor table, and
	 * sp_executesql (10), whose statement runs as a SQL batch with the parameter values.
	 */
	private void runRpc(byte[] payload) throws DbException {
		ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		int nameLength = in.getShort() & 0xffff;
		int procedure = nameLength == 0xFFFF ? in.getShort() & 0xffff : Arrays.asList("", "sp_cursor", "sp_cursoropen", "", "", "", "", "sp_cursorfetch", "", "sp_cursorclose", "sp_executesql").indexOf(RpcParam.readChars(in, nameLength).toLowerCase());
		in.getShort();
		RpcParam[] params = RpcParam.readAll(in);
		if (procedure == 10) {
			// The statement, the declarations of its parameters, then their values.
			List<ParamValue> values = new ArrayList<>();
			for (int i = 2; i < params.length; i++) {
				values.add(new ParamValue(params[i].name, params[i].value));
			}
			new SqlBatch().run(this, (String) params[0].value, values);
			return;
		}
		if (procedure == 2) {
			CursorCommand cursor = new CursorCommand(this, params);
			cursors.put(cursor.getCursorId(), cursor);
			cursor.open();
			return;
		}
		if (procedure != 1 && procedure != 7 && procedure != 9) {
			throw new DbException(16, "The procedure " + procedure + " is not supported.");
		}
		CursorCommand cursor = params.length == 0 || !(params[0].value instanceof Integer) ? null : cursors.get(params[0].value);
		if (cursor == null) {
			throw new DbException(16, "The cursor is not open.");
		}
		if (procedure == 7) {
			if (Integer.valueOf(1).equals(params[1].value)) {
				cursor.fetch(params);
			} else {
				cursor.prepare(params, true);
			}
		} else if (procedure == 1) {
			cursor.modify(params);
		} else {
			cursor.close();
			cursors.remove(cursor.getCursorId());
		}
	}

	/** The UCS-2 text of a SQL batch, after its ALL_HEADERS when the client sent them (TDS 7.2+). */
	private static String batchText(byte[] payload) {
		int offset = 0;
		if (payload.length >= 4) {
			int headers = (payload[0] & 0xff) | (payload[1] & 0xff) << 8 | (payload[2] & 0xff) << 16 | (payload[3] & 0xff) << 24;
			if (headers >= 4 && headers <= payload.length && payload[1] == 0 && payload[3] == 0 && payload[2] == 0) {
				offset = headers;
			}
		}
		return new String(payload, offset, payload.length - offset, StandardCharsets.UTF_16LE);
	}

	private void sendPreLoginResponse() {
		// Options: VERSION, ENCRYPTION (2 = not supported), INSTOPT, THREADID, MARS, terminator.
		int[][] options = { { 0, 6 }, { 1, 1 }, { 2, 1 }, { 3, 4 }, { 4, 1 } };
		PacketBuffer buf = new PacketBuffer();
		int offset = options.length * 5 + 1;
		for (int[] option : options) {
			buf.writeByte(option[0]);
			buf.writeByte(offset >>> 8);
			buf.writeByte(offset);
			buf.writeByte(0);
			buf.writeByte(option[1]);
			offset += option[1];
		}
		buf.writeByte(0xFF);
		buf.writeBytes(new byte[] { 8, 0, 0, 0, 0, 0 });
		buf.writeByte(2);
		buf.writeByte(0);
		buf.writeInt((int) getSessionId());
		buf.writeByte(0);
		enqueue(TdsCommand.TABULAR_RESULT, buf.toBytes(), 3);
	}

	private void login(byte[] payload) {
		// LOGIN7: the database name's offset and length (in characters) are at bytes 68 and 70.
		int offset = (payload[68] & 0xff) | (payload[69] & 0xff) << 8;
		int length = (payload[70] & 0xff) | (payload[71] & 0xff) << 8;
		if (length > 0) {
			catalog = new String(payload, offset, 2 * length, StandardCharsets.UTF_16LE);
		}
		PacketBuffer buf = new PacketBuffer();
		PacketWriter.writeEnvChange(buf, 1, catalog, "master");
		// The SQL collation of text values.
		PacketWriter.writeBinaryEnvChange(buf, (byte) 7, null, typeContext.getCollation());
		PacketWriter.writeLoginAck(buf, TDS_VERSION, SERVER_NAME, 0x01000000);
		PacketWriter.writeEnvChange(buf, 4, String.valueOf(PACKET_SIZE), String.valueOf(PACKET_SIZE));
		PacketWriter.writeDone(buf, PacketWriter.TOKEN_DONE, 0, 0, 0);
		enqueue(TdsCommand.TABULAR_RESULT, buf.toBytes(), 3);
	}

	/** Sends an ERROR token and a DONE with its error bit, ending the reply. */
	public void sendError(int number, String message) {
		PacketBuffer buf = new PacketBuffer();
		PacketWriter.writeMessage(buf, number == 0 ? 50000 : number, 1, 16, message == null ? "" : message, SERVER_NAME);
		PacketWriter.writeDone(buf, PacketWriter.TOKEN_DONE, 2, 0, 0);
		enqueue(TdsCommand.TABULAR_RESULT, buf.toBytes(), 3);
	}

	@Override
	public void onError(Object name, int code, String message) {
		System.err.println("Connection " + getSessionId() + ": error " + code + ": " + message);
	}

	@Override
	public void onClose(String name) {
	}

	@Override
	public void onWarning(Object name, int code, String message) {
		System.err.println("Connection " + getSessionId() + ": warning " + code + ": " + message);
	}

	@Override
	public void onInfo(Object name, int code, String message) {
	}

	@Override
	public void onResult(String name, byte[] data, String cancelId, String message, String execLine, boolean[] columnsSensitive) {
	}

	@Override
	public void onMessage(String name, String message) {
	}
}
