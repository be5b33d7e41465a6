/*
 * Holds one named directory attribute as raw bytes plus a modification operation, and converts
 * GUID and SID values between binary and text. All constructors end in the four-argument one, and
 * only that one can set a schema; without a schema, getEncodedValue and setDecodedValue pass bytes
 * through unchanged. With a schema, a name ending in "GUID" or "Sid" selects the conversion when
 * the schema enables that format. Any exception during a conversion leaves the bytes as given.
 */
package DorsaTec;

public class DirectoryBinaryAttribute extends BaseAttribute {
    /**
     * Constructors store any value; only setModOp limits it to 0, 1 or 2.
     */
    private int modOp;
    private String name;
    private byte[] value;
    /**
     * Null for every constructor except the four-argument one; a schema is what switches GUID and
     * SID conversion on.
     */
    private DirectorySchema schema;

    public DirectoryBinaryAttribute() {
        this("", "", 0);
    }

    public DirectoryBinaryAttribute(String name) {
        this(name, DEFAULT_VALUE, 0);
    }

    public DirectoryBinaryAttribute(String name, String value) {
        this(name, value, 0);
    }

    public DirectoryBinaryAttribute(String name, String value, int modOp) {
        // The text is turned into bytes here, so a String value is stored the same way as a byte
        // array.
        this(name, StringUtils.toBytes(value), modOp);
    }

    public DirectoryBinaryAttribute(String name, byte[] value, int modOp) {
        this(null, name, value, modOp);
    }

    public DirectoryBinaryAttribute(DirectorySchema schema, String name, byte[] value, int modOp) {
        this.schema = schema;
        this.modOp = modOp;
        this.name = name;
        this.value = value;
    }

    public int getModOp() {
        return this.modOp;
    }

    public String getName() {
        return this.name;
    }

    public byte[] getValue() {
        return this.value;
    }

    public byte[] getEncodedValue() {
        return encodeValue(this.getValue());
    }

    public void setModOp(int modOp) throws CodecException {
        if (modOp < 0 || modOp > 2)
            throw new CodecException(202, "Invalid ModOp value.");
        this.modOp = modOp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public void setDecodedValue(byte[] value) {
        this.setValue(decodeValue(value));
    }

    private byte[] encodeValue(byte[] value) {
        byte[] rtn = value;

        try {
            // Null or empty values and unnamed attributes skip conversion.
            if (schema != null && !StringUtils.isEmpty(name) && value != null && value.length > 0) {
                if (schema.isGuidFormatEnabled() && name.endsWith("GUID")) {
                    rtn = StringUtils.toBytes(StringUtils.formatGuid(value));
                }
                else if (schema.isSidFormatEnabled() && name.endsWith("Sid") && value.length >= 8 + 4 * (value[1] & 255)) {
                    int index = 0;
                    String sid;

                    sid = "S";
                    // The result has the form "S-<revision>-<authority>-<u32>...": byte 0 is the revision,
                    // byte 1 the sub-authority count, bytes 2-7 the big-endian authority.
                    sid += "-" + (value[index++] & 255);
                    int count = value[index++] & 255;
                    // Bytes 2 to 7 are read as one unsigned big-endian number, so authority bytes
                    // 0,0,0,0,0,5 give 5.
                    sid += "-" + new java.math.BigInteger(1, java.util.Arrays.copyOfRange(value, 2, 8));
                    index += 6;
                    // Each sub-authority is read from its own 4-byte slot after the header; bytes
                    // 1, 2 and 0,0,0,0,0,5 followed by two slots give "S-1-5-" and then the two
                    // slot values.
                    for (int i = 0; i < count; i++, index += 4)
                        sid += "-" + StringUtils.readUInt(value, index, 4);

                    rtn = StringUtils.toBytes(sid);
                }
            }
        }
        catch (Exception e) {
        }

        // Returns the original array when no conversion applied or when an exception was thrown.
        return rtn;
    }

    private byte[] decodeValue(byte[] value) {
        // Starts as the input, so text that is not a recognised SID, or a name that selects no
        // format, comes back unchanged.
        byte[] rtn = value;

        try {
            if (schema != null && !StringUtils.isEmpty(name) && value != null && value.length > 0) {
                if (schema.isGuidFormatEnabled() && name.endsWith("GUID")) {
                    // The bytes are read as text and parsed back into the binary GUID.
                    rtn = StringUtils.parseGuid(StringUtils.toText(value));
                }
                else if (schema.isSidFormatEnabled() && name.endsWith("Sid")) {
                    String[] sidtok;
                    int x,y;

                    sidtok = StringUtils.split(StringUtils.toText(value), "-", true, true);

                    // Requires "S", the revision and the authority; every further number is a
                    // sub-authority.
                    if ((sidtok != null) && (sidtok.length >= 3) && (sidtok[0].equals("S"))) {
                        x = 0;
                        // Layout: token 1 goes to byte 0, the count of sub-authorities to byte 1,
                        // token 2 (the authority) big-endian to bytes 2-7, and each further token
                        // to a little-endian 4-byte slot from byte 8 on.
                        rtn = new byte[8 + 4 * (sidtok.length - 3)];

                        for (y = 1; y < sidtok.length; y++) {
                            if (y == 1)
                                rtn[x++] = (byte)(Integer.parseInt(sidtok[y]) & 255);
                            else if (y == 2) {
                                rtn[x++] = (byte)(sidtok.length - 3);
                                long authority = Long.parseLong(sidtok[y]);
                                // x is reused as the write position, filling bytes 7 down to 2
                                // from the low byte of the authority while it shifts right; it is
                                // then set to 8 for the first sub-authority.
                                for (x = 7; x >= 2; x--, authority >>>= 8)
                                    rtn[x] = (byte)authority;
                                x = 8;
                            }
                            else {
                                StringUtils.writeUInt(Long.parseLong(sidtok[y]), rtn, x, 4);
                                x += 4;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Conversion errors, such as a SID token that is not a number, leave the value as given.
            rtn = value;
        }

        return rtn;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
