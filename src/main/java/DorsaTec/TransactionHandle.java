package DorsaTec;

/**
* Holds the descriptor of a session's transaction and sends the ENVCHANGE tokens that begin,
* commit and roll back the transaction.
*/
public class TransactionHandle 
{
	/**
	 * Ids come from one counter shared by every instance, not from a counter per connection.
	 */
	private static long nextId = 0x3600000000L;
	private static long maxId = 0x36FFFFFFFFL;
	private static long resetId = 0x3600000000L;
	
	private long id;
	private byte[] idBytes;
	private SessionContext connection;
	
	/**
	* Constructor for the TransactionHandle class. 
	*/
	public TransactionHandle(SessionContext connection)
	{ 
		//Allocate the next id, wrapping round at the end of the range
		this.id = nextId++;

		// The wrap happens when the counter reaches maxId, so maxId itself is never handed out;
		// the last id before the wrap is maxId - 1.
		if (nextId == maxId)
			nextId = resetId;

		// Little-endian: idBytes[0] holds the lowest byte. For example, 0x3600000001 gives 01 00
		// 00 00 36 00 00 00.
		idBytes = new byte[8];
		idBytes[7] = (byte) (id >>> 56 & 255);
		idBytes[6] = (byte) (id >>> 48 & 255);
		idBytes[5] = (byte) (id >>> 40 & 255);
		idBytes[4] = (byte) (id >>> 32 & 255);
		idBytes[3] = (byte) (id >>> 24 & 255);
		idBytes[2] = (byte) (id >>> 16 & 255);
		idBytes[1] = (byte) (id >>> 8 & 255);
		idBytes[0] = (byte) (id & 255);

		//Keep a reference to the connection
		this.connection = connection;
	}

	/**
	* Sends the ENVCHANGE that begins the transaction, with this handle's descriptor as the
	* new value.
	*
	* @throws DbException if the message cannot be sent.
	*/
	public void sendBegin() throws DbException
	{
		//Create a buffer
		PacketBuffer buffer = new PacketBuffer();

		//Write the ENVCHANGE and DONE tokens
		// Begin (8) carries idBytes as the new value, commit (9) and rollback (10) as the old one.
		PacketWriter.writeBinaryEnvChange(buffer, (byte) 8, null, idBytes);
		PacketWriter.writeDoneToken(buffer, connection.getConnectionId(), (short)0, (short) PacketWriter.TOKEN_DONE, 0L);

		//Queue the packet for the client
		sendPacket(connection, TdsCommand.TABULAR_RESULT, buffer, true);
	}

	/** Sends the ENVCHANGE that commits the transaction.
	*
	* @throws DbException if the message cannot be sent.
	*/
	public void sendCommit() throws DbException 
	{
		//Create a buffer
		PacketBuffer buffer = new PacketBuffer();

		//Write the ENVCHANGE and DONE tokens
		PacketWriter.writeBinaryEnvChange(buffer, (byte) 9, idBytes, null);
		PacketWriter.writeDoneToken(buffer, connection.getConnectionId(), (short)0, (short) PacketWriter.TOKEN_DONE, 0L);

		//Queue the packet for the client
		sendPacket(connection, TdsCommand.TABULAR_RESULT, buffer, true);
	}

	/**
	* Sends the ENVCHANGE that rolls the transaction back.
	*
	* @throws DbException if the message cannot be sent.
	*/
	public void sendRollback() throws DbException
	{
		//Create a buffer
		PacketBuffer buffer = new PacketBuffer();

		//Write the ENVCHANGE and DONE tokens
		PacketWriter.writeBinaryEnvChange(buffer, (byte) 10, idBytes, null);
		PacketWriter.writeDoneToken(buffer, connection.getConnectionId(), (short)0, (short) PacketWriter.TOKEN_DONE, 0L);

		//Queue the packet for the client
		sendPacket(connection, TdsCommand.TABULAR_RESULT, buffer, true);
	}
		
	/**
	* Gets the transaction descriptor of this handle.
	* 
	* @return The transaction descriptor of this handle.
	*/
	public long getId()
	{
		return id;
	}
	
	/**
	* Sends a packet on the connection.
	*/
	private void sendPacket(SessionContext context, short channelId, PacketBuffer outPacket, boolean isUrgent)
	{
		//Urgent packets are sent with flags 3
		int flags = 0;
		// Every call in this class passes isUrgent true, so flags 3 is always used here.
		if (isUrgent)
			flags = 3;

		//Enqueue this packet for delivery
		context.enqueue(channelId, outPacket.toBytes(), flags);

		//Blank the buffer ready for reuse
		outPacket.reset();
	}
}
