/*
 * Plain holder for connection and authentication settings; each field has a getter and a setter
 * that store and return the value with no checks.
 */
package DorsaTec;

public class HttpSettings {
	/**
	 * Integer type codes; scheme is held as a String, so nothing in this class ties the two
	 * together.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_BASIC = 1;
	public static final int TYPE_DIGEST = 2;
	public static final int TYPE_TUNNEL = 3;
	public static final int TYPE_AUTO = 4;

	private String host;
	private String user;
	private String token;
	private String password;
	private String scheme;
	/**
	 * Defaults to 0 until set, as does timeout.
	 */
	private int port;
	private String path;
	/**
	 * Stored and returned as the same array reference, so changes a caller makes to the array are
	 * seen here.
	 */
	private byte[] key;
	private int timeout;
	private String realm;
	private String encoding;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
