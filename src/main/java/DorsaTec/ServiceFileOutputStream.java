package DorsaTec;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that buffers written bytes. When the stream is
 * close()d, the buffered bytes are written to its local path, or, when
 * it was created for a service target, to that target through the file service.
 */
class ServiceFileOutputStream extends OutputStream {
    private ByteBuilder bb = null;
    private int port = 0;
    private String name = "";
	private String host = null;
	private String path = null;
	private boolean local = true;
	private ScriptRuntime service = null;
	private String target = null;
	
    /**
     * Creates a new writer object.
     * @param path The path of the file.
     * @param port The port to use.
     * @param name The name to use.
     * @param host The host to use.
     */
    public ServiceFileOutputStream(String path, int port, String name, String host) {
        bb = new ByteBuilder();
        this.port = port;
        this.host = host;
        this.path = path;
        this.name = name;
    }

    /**
     * Service-backed stream: close writes the buffer to target through the "file.service" service.
     */
    public ServiceFileOutputStream(String target, ScriptRuntime runtime) {
    	this.local = false;
        bb = new ByteBuilder();
        this.service = runtime;
        this.target = target;
    }
    
    public String getTarget() {
		return target;
	}

	public String getPath() {
		return path;
	}

	public boolean isLocal() {
		return local;
	}

	public void setTarget(String target) {
		this.target = target;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

	/**
     * Writes the buffered bytes to the local path, or to the target through the file service.
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        // Close always takes the whole buffer, since nothing is written before close.
        byte data[] = bb.toByteArray();

        if (local) {
        	if (path != null) {
        		try (OutputStream out = new FileOutputStream(path)) {
        			out.write(data);
        		}
        	}
        } else {
        // A null target makes close write nothing.
        if (target != null) {
        	FileService s = (FileService)service.getService("file.service");
			try (OutputStream out = s.openOutputStream(target, "wf", true)) {
	        	out.write(data, 0, data.length);
			} catch (HubspotException e) {
				// Service errors surface as IOException carrying the same message.
				throw new IOException(e.getMessage());
			}
        }
        }
    }

    /**
     * Writes data.length bytes from the specified byte array to this output stream.
     * @param data The data to write.
     * @exception IOException if an I/O error occurs.
     */
    @Override
    public void write(byte data[]) throws IOException {
        // Bytes are only buffered here. The inherited write(byte[], int, int) also lands here, one
        // byte at a time through write(int).
        bb.appendBytes(data);
    }

    /**
     * Writes the specified byte to this output stream.
     * @param b The byte to write.
     */
    @Override
    public void write(int b) {
        bb.appendByte(b);
    }
}
