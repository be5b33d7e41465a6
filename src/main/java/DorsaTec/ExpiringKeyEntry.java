package DorsaTec;

/** Class used to hold an entry for a key. These keys are
only good for 10 hours, so they expire after that time.
*/
public class ExpiringKeyEntry
{
	private byte[] keyBytes;
	private byte[] valueBytes;
	/**
	 * Wall-clock time, so changes to the system clock shift when the entry expires.
	 */
	private long createdAt;
	private String tag;

	/**The TTL of a key, which is 10 hours in milliseconds.*/
	public static final long TTL_MILLIS = 36000000;

	/**Construct a key object.*/
	public ExpiringKeyEntry(byte[] keyBytes, byte[] valueBytes)
	{
		// The arrays are stored as given, so later changes to the caller's arrays show through
		// this entry.
		this.keyBytes = keyBytes;
		this.valueBytes = valueBytes;

		//Remember when we were created
		this.createdAt = System.currentTimeMillis();
	}

	/**Gets the key part of this tuple.*/
	public byte[] getKeyBytes()
	{
		return keyBytes;
	}

	/**Gets the value part of this tuple.*/
	public byte[] getValueBytes()
	{
		return valueBytes;
	}

	/**Sets (possibly null) the tag associated with this key.*/
	public void setTag(String value)
	{
		this.tag = value;
	}

	/**Determines (false by default) if the specific tag equals the value of that supplied.
	@param value the value to compare to.
	@return a boolean containing true if the input parameter equals the parameter, false otherwise.*/
	public boolean matchesTag(String value)
	{
		// A null value never matches, even when no tag has been set.
		if (value != null)
			return value.equals(tag);

		return false;
	}

	/**Gets the encoded string representation of this key.*/
	public String getKeyBase64()
	{
		return toBase64(keyBytes);
	}

	/**Determines whether this key entry is valid or not, according to the specified TTL
	and our creation time.
	@return true if we have a valid key entry, false if the key is expired.*/
	public boolean isValid()
	{
		//See if we don't have a key value
		if (keyBytes == null)
			return false;

		//See if the key is an empty array
		if (keyBytes.length == 0)
			return false;

		//See if our creation time is longer ago than the specified TTL
		return System.currentTimeMillis() < (createdAt + TTL_MILLIS);
	}

	/**Determines if this expiring key entry was created before the one specified
	in the input.
	@param compareTo the other key entry to compare this key to.
	@return true if we were created before the specified key or it is null, false otherwise.*/
	public boolean isOlderThan(ExpiringKeyEntry compareTo)
	{
		//A missing entry counts as newer
		if (compareTo == null)
			return true;

		// Entries created in the same millisecond are not older than each other in either
		// direction.
		return createdAt < compareTo.createdAt;
	}

	/**Encodes the given bytes and converts the result to a string.*/
	public static String toBase64(byte[] src)
	{
		//Encode the bytes
		byte[] buffer = CodecUtil.toBase64(src, true);

		//Now convert to string
		return CodecUtil.toText(buffer);
	}

	/**
	 * key must not be null. Returns at the first differing byte.
	 */
	public boolean matchesKey(byte[] key)
	{
		//First check that the keys are of the same length in order to save comparing them all byte by byte
		if (key.length != keyBytes.length)
			return false;

		//Now compare them byte by byte for equality
		for(int i = 0; i < key.length; i++)
		{
			if (key[i] != keyBytes[i])
				return false;
		}

		return true;
	}
}
