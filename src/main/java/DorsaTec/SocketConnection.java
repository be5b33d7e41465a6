package DorsaTec;

import java.io.InputStream;
import java.net.Socket;

/**
 * This connection is handling the data provided from the socket
 */
public class SocketConnection
    extends BaseConnection
    implements Cloneable
{
    private ConnectionHandler handler = null;
    private int pendingFlags = 0;
    protected boolean closed = false;
    protected String name = null;

    protected SocketConnection(ConnectionHandler handler, Socket sock, Object sync, String name)
    {
        super(null, sock, sync);
        this.handler = handler;
        // Only a connection created with handshakeEnabled checks its first packet.
        pendingFlags = handshakeEnabled ? 16 : 0;
        this.name = name;
    }

    @Override
    public void setClosed(boolean cl)
    {
        closed = cl;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    /**
    * Reads data from the given stream.
    * @param s The InputStream to read from.
    */
    public void readFrom(InputStream s)
    {
        readStream(s);
    }

    /**
    * Returns the name associated with this connection.
    */
    public String getName()
    {
        return name;
    }

    /**
    * Returns the session name of the underlying connection.
    */
    public String getSessionName()
    {
        return getSessionId();
    }

    /*
    * Forwards errors to the handler under this connection's name.
    */
    @Override
    public void onError(int errId, String errMsg)
    {
        // The connection name is the key the handler uses to tell connections apart.
        handler.onError(name, errId, errMsg);
    }

    /*
    Sends out the closing notification
    */
    @Override
    public void onClose()
    {
        handler.onClose(name);
    }

    /*
    Forwards received data to the handler.
    */
    @Override
    public void onData(byte[] data, boolean useNoCompress)
    {
        //the first packet may be a response to the connection handshake - if yes - don't raise up the event
        //to the handler.
        if (pendingFlags > 0 && data[0] == 20 && data[1] == 0
            && data[2] == 0 && data[3] == 12)
        {
            // The check reads data[0..3], so a first packet shorter than four bytes throws here.
            pendingFlags = 0;
            return;
        }
        // Cleared on every packet, so only the very first packet is ever checked.
        pendingFlags = 0;
        handler.onData(name, data, useNoCompress);
    }

    @Override
    public void onWarning(int warningId, String message)
    {
        handler.onWarning(name, warningId, message);
    }

    /**
    * Forwards info notifications to the handler.
    */
    @Override
    public void onInfo(int infoId, String message)
    {
        handler.onInfo(name, infoId, message);
    }

    /**
    * Forwards a result received from the remote channel to the handler.
    */
    @Override
    public void onResult(byte[] data, String cancelId, String message, String execLine,
            boolean[] columnsSensitive)
    {
        handler.onResult(name, data, cancelId, message, execLine, columnsSensitive);
    }

    /**
    * Forwards a message received from the remote channel to the handler.
    */
    @Override
    public void onMessage(String message)
    {
        handler.onMessage(name, message);
    }

    /*
    Sends the bytes over the wire
    */
    protected void sendBytes(byte[] bytes)
    {
       send(bytes, 1);
    }

    /**
    * Users cannot clone socket connections.
    */
    @Override
    public Object clone()
    {
        // The class is Cloneable, yet clone always throws ConnectionError 702.
        throw new ConnectionError(702, "Clone is not supported by Connection.");
    }
}
