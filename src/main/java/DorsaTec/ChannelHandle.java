package DorsaTec;

/**
* Class used to maintain key channel protocol state.
*/
public class ChannelHandle 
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
	* Constructor for the ChannelHandle class. 
	*/
	public ChannelHandle(SessionContext connection)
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
	* Sends a message to the server to close the key session referenced by this key
	* channel handle.
	*
	* @throws DbException if the message cannot be sent.
	*/
	public void sendTerminate() throws DbException
	{
		//Create a buffer
		PacketBuffer buffer = new PacketBuffer();

		//Write the header
		// Begin (8) carries idBytes as the new value, commit (9) and rollback (10) as the old one.
		PacketWriter.writeKeyHeader(buffer, (byte) 8, null, idBytes);
		PacketWriter.writeHeader(buffer, connection.getConnectionId(), (short)0, (short)253, 0L);

		//Notify the server that we have a packet for it
		sendPacket(connection, (short) 4, buffer, true);
	}

	/** Sends a key channel session ping to the server.
	*
	* @throws DbException if the message cannot be sent.
	*/
	public void sendPing() throws DbException 
	{
		//Create a buffer
		PacketBuffer buffer = new PacketBuffer();

		//Write the header
		PacketWriter.writeKeyHeader(buffer, (byte) 9, idBytes, null);
		PacketWriter.writeHeader(buffer, connection.getConnectionId(), (short)0, (short)253, 0L);

		//Notify the server that we have a packet for it
		sendPacket(connection, (short) 4, buffer, true);
	}

	/**
	* Sends a 'cancel' control message to the server on the same connection.
	*
	* @throws DbException if the message cannot be sent.
	*/
	public void sendCancel() throws DbException
	{
		//Create a buffer
		PacketBuffer buffer = new PacketBuffer();

		//Write the header
		PacketWriter.writeKeyHeader(buffer, (byte) 10, idBytes, null);
		PacketWriter.writeHeader(buffer, connection.getConnectionId(), (short)0, (short)253, 0L);

		//Notify the server that we have a packet for it
		sendPacket(connection, (short) 4, buffer, true);
	}
		
	/**
	* Gets key channel session id referenced by this handle.
	* 
	* @return The key channel session id referenced by this handle.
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
