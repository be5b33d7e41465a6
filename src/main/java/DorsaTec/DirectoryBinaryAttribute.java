package DorsaTec;

/**
 * Binary attribute value. With a schema, values named "*GUID" or "*Sid" are turned into text by
 * getEncodedValue and back into bytes by setDecodedValue.
 */
public class DirectoryBinaryAttribute extends BaseAttribute {
    private int modOp;
    private String name;
    private byte[] value;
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
        this(name, EncodingUtils.toBytes(value), modOp);
    }

    public DirectoryBinaryAttribute(String name, byte[] value, int modOp) {
        // With no schema, encoding and decoding return the value unchanged.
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
        // Only 0, 1 and 2 are accepted. The constructors do not check this.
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
            // Without a schema, a name or a non-empty value, the bytes are returned as given.
            // Conversion errors are swallowed and leave the raw bytes.
            if (schema != null && !EncodingUtils.isEmpty(name) && value != null && value.length > 0) {
                if (schema.isGuidFormatEnabled() && name.endsWith("GUID")) {
                    rtn = EncodingUtils.toBytes(EncodingUtils.formatGuid(value));
                }
                else if (schema.isSidFormatEnabled() && name.endsWith("Sid") && value.length >= 28) {
                    int index = 0;
                    String sid;

                    sid = "S";
                    // The result has the form "S-<byte0>-<byte1>-<u32>-<u32>-<u32>-<u32>-<u32>".
                    sid += "-" + value[index++];
                    sid += "-" + value[index++];
                    index += 6;
                    sid += "-" + EncodingUtils.readUInt(value, index, 4);
                    index += 4;
                    sid += "-" + EncodingUtils.readUInt(value, index, 4);
                    index += 4;
                    sid += "-" + EncodingUtils.readUInt(value, index, 4);
                    index += 4;
                    sid += "-" + EncodingUtils.readUInt(value, index, 4);
                    index += 4;
                    sid += "-" + EncodingUtils.readUInt(value, index, 4);

                    rtn = EncodingUtils.toBytes(sid);
                }
            }
        }
        catch (Exception e) {
        }

        return rtn;
    }

    private byte[] decodeValue(byte[] value) {
        byte[] rtn = value;

        try {
            if (schema != null && !EncodingUtils.isEmpty(name) && value != null && value.length > 0) {
                if (schema.isGuidFormatEnabled() && name.endsWith("GUID")) {
                    rtn = EncodingUtils.parseGuid(EncodingUtils.toText(value));
                }
                else if (schema.isSidFormatEnabled() && name.endsWith("Sid")) {
                    String[] sidtok;
                    int x,y;

                    sidtok = EncodingUtils.split(EncodingUtils.toText(value), "-", true, true);

                    // Requires "S" plus at least 7 numbers. Any tokens after the eighth are
                    // ignored.
                    if ((sidtok != null) && (sidtok.length >= 8) && (sidtok[0].equals("S"))) {
                        x = 0;
                        // Layout: token 1 goes to byte 0, token 2 to bytes 1 and 7 (bytes 2-6 stay
                        // zero), and tokens 3-7 to the 4-byte slots at 8, 12, 16, 20 and 24,
                        // ending at 28.
                        rtn = new byte[28];

                        for (y = 1; y < 8; y++) {
                            if (y == 1)
                                rtn[x++] = (byte)(Integer.parseInt(sidtok[y]) & 255);
                            else if (y == 2) {
                                rtn[x++] = (byte)(Integer.parseInt(sidtok[y]) & 255);
                                x += 5;  // skip over null bytes
                                rtn[x++] = (byte)(Integer.parseInt(sidtok[y]) & 255);
                            }
                            else {
                                EncodingUtils.writeUInt(Long.parseLong(sidtok[y]), rtn, x, 4);
                                x += 4;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }

        return rtn;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
