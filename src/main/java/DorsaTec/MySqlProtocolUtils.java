package DorsaTec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Time;
import java.sql.Types;
import java.util.List;

/**
 * Static helpers for building and parsing MySQL client/server packets. Unless a method says
 * otherwise, its reader expects the buffer at the packet start, header included.
 */
public class MySqlProtocolUtils {

    //=== Constants for MySQL protocol
    public static final int HEADER_LENGTH = 4;
    public static final int COMPRESSED_HEADER_LENGTH = 8;
    /**
     * 1024 * 1024 * 1024 = 1,073,741,824, computed in int and still in range. The field is not
     * final, and readPacketSize reads its current value on every call.
     */
    public static long MAX_PACKET_SIZE = 1024 * 1024 * 1024;

    //=== Constants for data field type
    public static final int FIELD_TYPE_DECIMAL = 0;
    public static final int FIELD_TYPE_TINY = 1;
    public static final int FIELD_TYPE_SHORT = 2;
    public static final int FIELD_TYPE_LONG = 3;
    public static final int FIELD_TYPE_FLOAT = 4;
    public static final int FIELD_TYPE_DOUBLE = 5;
    public static final int FIELD_TYPE_NULL = 6;
    public static final int FIELD_TYPE_TIMESTAMP = 7;
    public static final int FIELD_TYPE_LONGLONG = 8;
    public static final int FIELD_TYPE_INT24 = 9;
    public static final int FIELD_TYPE_DATE = 10;
    public static final int FIELD_TYPE_TIME = 11;
    public static final int FIELD_TYPE_DATETIME = 12;
    public static final int FIELD_TYPE_YEAR = 13;
    public static final int FIELD_TYPE_NEWDATE = 14;
    public static final int FIELD_TYPE_VARCHAR = 15;
    public static final int FIELD_TYPE_BIT = 16;
    public static final int FIELD_TYPE_TIMESTAMP2 = 17;
    public static final int FIELD_TYPE_DATETIME2 = 18;
    public static final int FIELD_TYPE_TIME2 = 19;
    public static final int FIELD_TYPE_JSON = 20;
    public static final int FIELD_TYPE_RESERVED_21 = 21;
    public static final int FIELD_TYPE_RESERVED_22 = 22;
    public static final int FIELD_TYPE_RESERVED_23 = 23;
    public static final int FIELD_TYPE_RESERVED_24 = 24;
    public static final int FIELD_TYPE_RESERVED_25 = 25;
    public static final int FIELD_TYPE_RESERVED_26 = 26;
    public static final int FIELD_TYPE_RESERVED_27 = 27;
    public static final int FIELD_TYPE_RESERVED_28 = 28;

    //=== Constants for plugin names
    public static String AUTH_MYSQL_NATIVE_PASSWORD = "mysql_native_password";
    public static String AUTH_MYSQL_CLEAR_PASSWORD = "mysql_clear_password";
    public static String AUTH_MYSQL_OLD_PASSWORD = "mysql_old_password";
    public static String AUTH_WINDOWS_CLIENT = "authentication_windows_client";
    public static String AUTH_TEST_PLUGIN = "auth_test_plugin";

    //=== Constants for Capability Flags
    public static final int CLIENT_LONG_PASSWORD = 1;
    public static final int CLIENT_FOUND_ROWS = 2;
    public static final int CLIENT_LONG_FLAG = 4;
    public static final int CLIENT_CONNECT_WITH_DB = 8;
    public static final int CLIENT_NO_SCHEMA = 16;
    public static final int CLIENT_COMPRESS = 32;
    public static final int CLIENT_ODBC = 64;
    public static final int CLIENT_LOCAL_FILES = 128;
    public static final int CLIENT_IGNORE_SPACE = 256;
    public static final int CLIENT_PROTOCOL_41 = 512;
    public static final int CLIENT_INTERACTIVE = 1024;
    public static final int CLIENT_SSL = 2048;
    public static final int CLIENT_IGNORE_SIGPIPE = 4096;
    public static final int CLIENT_TRANSACTIONS = 8192;
    public static final int CLIENT_RESERVED = 16384;
    public static final int CLIENT_SECURE_CONNECTION = 32768;
    public static final int CLIENT_MULTI_STATEMENTS = 65536;
    public static final int CLIENT_MULTI_RESULTS = 131072;
    public static final int CLIENT_PS_MULTI_RESULTS = 262144;
    public static final int CLIENT_PLUGIN_AUTH = 524288;
    public static final int CLIENT_CONNECT_ATTRS = 1048576;
    public static final int CLIENT_PLUGIN_AUTH_LENENC = 2097152;

    //=== Constants for Resultset Packet
    public static final int COLUMN_FLAG_NOT_NULL = 1;
    public static final int COLUMN_FLAG_PRIMARY_KEY = 2;
    public static final int COLUMN_FLAG_MULTIPLE_KEY = 8;
    public static final short COLUMN_FLAG_BLOB = 16;
    public static final int COLUMN_FLAG_UNSIGNED = 32;
    public static final int COLUMN_FLAG_ZEROFILL = 64;
    public static final int COLUMN_FLAG_BINARY = 128;
    public static final int COLUMN_FLAG_ENUM = 256;
    public static final int COLUMN_FLAG_AUTO_INCREMENT = 512;
    public static final int COLUMN_FLAG_TIMESTAMP = 1024;
    public static final int COLUMN_FLAG_SET = 2048;
    public static final int COLUMN_FLAG_NO_DEFAULT = 4096;

    //=== Constants for Command Kinds
    public static final int COM_SLEEP = 0;
    public static final int COM_QUIT = 1;
    public static final int COM_INIT_DB = 2;
    public static final int COM_QUERY = 3;
    public static final int COM_FIELD_LIST = 4;
    public static final int COM_CREATE_DB = 5;
    public static final int COM_DROP_DB = 6;
    public static final int COM_REFRESH = 7;
    public static final int COM_SHUTDOWN = 8;
    public static final int COM_STATISTICS = 9;
    public static final int COM_PROCESS_INFO = 10;
    public static final int COM_CONNECT = 11;
    public static final int COM_PROCESS_KILL = 12;
    public static final int COM_DEBUG = 13;
    public static final int COM_PING = 14;
    public static final int COM_TIME = 15;
    public static final int COM_DELAYED_INSERT = 16;
    public static final int COM_CHANGE_USER = 17;
    public static final int COM_BINLOG_DUMP = 18;
    public static final int COM_TABLE_DUMP = 19;

    //=== Additional definitions for Datatypes
    public static final int FIELD_TYPE_NEW_DECIMAL = 0xf6; //246
    public static final int FIELD_TYPE_ENUM = 0xf7;        //247
    public static final int FIELD_TYPE_SET = 0xf8;         //248
    public static final int FIELD_TYPE_TINY_BLOB = 0xf9;   //249
    public static final int FIELD_TYPE_MEDIUM_BLOB = 0xfa; //250
    public static final int FIELD_TYPE_LONG_BLOB = 0xfb;   //251
    public static final int FIELD_TYPE_BLOB = 0xfc;        //252
    public static final int FIELD_TYPE_VAR_STRING = 0xfd;  //253
    public static final int FIELD_TYPE_STRING = 0xfe;      //254
    public static final int FIELD_TYPE_GEOMETRY = 0xff;    //255
    public static final int MAX_DECIMAL_SCALE = 10;
    /**
     * fieldTypeName and toJdbcType subtract this from codes above 500, so 503 is treated as 3.
     * mysqlTypeName and toJdbcTypeDetailed do not subtract it.
     */
    public static final int TYPE_CODE_OFFSET = 500;





    /**
     * Build a data packet for MySQL: packet size + sequence id
     *
     * @param payload packet data
     * @param sequenceId sequence id of this packet
     * @return packet w/ mysql header
     */
    static public byte[] buildPacket(byte[] payload, byte sequenceId) {
        byte[] packet = new byte[HEADER_LENGTH + payload.length];
        // The length field is three little-endian bytes, so only the low 24 bits are kept, and
        // payloads must stay below 16,777,216 bytes. A 300-byte payload gives 0x2C 0x01 0x00.
        packet[0] = (byte)(0xff & payload.length);
        packet[1] = (byte)(0xff & (payload.length >>> 8));
        packet[2] = (byte)(0xff & (payload.length >>> 16));
        packet[3] = sequenceId;
        System.arraycopy(payload, 0, packet, HEADER_LENGTH, payload.length);
        return packet;
    }

    static public int getResponseType(byte[] packet) throws Exception {
        // Needs the 4 header bytes plus at least one payload byte.
        if (packet.length < HEADER_LENGTH + 1) {   //4 byte header + response code
            throw new ProcessingException("Protocol", Messages.get("Cannot read bytes from the stream."));

        }
        // The first payload byte, masked to 0-255.
        return 0xff & packet[HEADER_LENGTH];
    }

    /**
     * Reads the result header and returns the number of columns and extra value.
     *
     * @param buffer source
     * @return number of columns
     * @throws Exception if protocol error
     */
    static public ResultHeader readResultHeader(PacketReader buffer) throws Exception {
        // The column count takes three bytes, followed by one extra byte.
        int columns = (int)buffer.readUInt24();
        int extra = buffer.readUInt8();
        return new ResultHeader(columns, extra);
    }

    /**
     * Reads binary encoded integer.  Possible prefixes and data length
     * are as follows:
     * <ul>
     * <li>0-250 returned as is
     * <li>0xfb  NULL, returned as -1
     * <li>0xfc  16 bit
     * <li>0xfd  24 bit
     * <li>0xfe  64 bit
     * </ul>
     *
     * @param buffer source
     * @return the integer as a long, -1 for NULL
     * @throws Exception
     */
    static public long readLengthEncodedInt(PacketReader buffer) throws Exception {
        int prefix = buffer.readUInt8();
        // Below 251 the prefix byte is itself the value; 251 (0xfb) marks NULL. The 0xfe branch
        // reads a signed 64-bit value. Only a prefix of 0xff reaches the throw.
        if (prefix < 251) {
            return prefix;
        }
        if (prefix == 0xfb) {
            return -1;
        }
        if (prefix == 0xfc) {
            return buffer.readUInt16();
        }
        if (prefix == 0xfd) {
            return buffer.readUInt24();
        }
        if (prefix == 0xfe) {
            return buffer.readInt64();
        }
        throw new ProcessingException("MySqlProtocol", "Cannot write bytes to the stream.");
    }

    /**
     * Reads length encoded string: a length encoded integer followed by that many bytes.
     *
     * @param buffer source
     * @return String or null
     * @throws Exception if protocol error
     */
    static public String readLengthEncodedString(PacketReader buffer, Charset charset) throws Exception {
        int length = (int)readLengthEncodedInt(buffer);
        // NULL (0xfb) comes back as -1 and gives null, as does an 8-byte length that turns
        // negative in the cast to int.
        if (length >= 0) {
            return buffer.readString(length, charset);
        }
        return null;
    }

    /**
     * Reads the rest of the buffer as a String.
     *
     * @param buffer source
     * @return a String, result of conversion
     * @throws Exception if protocol error
     */
    static public String readRestOfString(PacketReader buffer, Charset charset) throws Exception {
        return buffer.readString(buffer.remaining(), charset);
    }

    /**
     * Reads the Error Packet message and returns a new Error instance.
     * Method requires one parameter indicating the server mode.  Error packet's format is as
     * follows:
     * <ul>
     * <li> [255]
     * <li> [2] - error code
     * <li> if CLIENT_PROTOCOL_41: [1] sql-state marker, [5] sql-state
     * <li> string[EOF] error message
     * </ul>
     *
     * @param buffer source
     * @return an error instance
     * @throws Exception if protocol error
     */
    static public ErrorPacket readErrorPacket(PacketReader buffer, int serverStatus, Charset charset) throws Exception {
        String sqlStateMarker = "";
        String sqlState = "";
        String errorMessage = "";

        //=== Header
        buffer.skip(HEADER_LENGTH);  //skip header
        int status = buffer.readUInt8();
        if (status != 0xFF) {
            throw new DriverException(1, Messages.get("Invalid packet header."));
        }

        //=== Body
        short errorNumber = (short)buffer.readUInt16();

        //=== sqlState
        if (((serverStatus & CLIENT_PROTOCOL_41) > 0)) {
            // Marker and state are read as fixed byte counts, 1 and 5, not as length-encoded
            // strings.
            sqlStateMarker = buffer.readString(1, charset);
            sqlState = buffer.readString(5, charset);
        }

        errorMessage = readRestOfString(buffer, charset);

        ErrorPacket errorPacket = new ErrorPacket();
        errorPacket.set(errorNumber, sqlStateMarker, sqlState, errorMessage);
        return errorPacket;
    }

    /**
     * Reads the Handshake Initialization Packet from the MySQL Server.  Format is as follows:
     * <ul>
     * <li> [4]      header (skipped)
     * <li> [int<1>] protocol version
     * <li> [int<4>] thread id
     * <li> [int<2>] capability flags
     * <li> [int<2>] character set
     * <li> [1]      skipped
     * <li> [int<2>] status flags
     * </ul>
     *
     * @param buffer source
     * @return ServerHandshake object
     * @throws Exception if protocol error
     */
    static public ServerHandshake readServerHandshake(PacketReader buffer) throws Exception {
        //=== Header
        buffer.skip(HEADER_LENGTH);

        //=== Body
        short protocolVersion = (short)buffer.readUInt8();
        // Read as a signed int, so ids of 2^31 and above come out negative.
        int threadId = buffer.readInt32();
        short capability = (short)buffer.readUInt16();
        short characterSet = (short)buffer.readUInt16();
        // The filler byte between character set and status is read and dropped to keep the status
        // aligned.
        buffer.readUInt8();
        short status = (short)buffer.readUInt16();

        return new ServerHandshake(protocolVersion, threadId, capability, characterSet, status);
    }

    /**
     * Reads the OK Packet from the MySQL Server.  Format is as follows:
     * <ul>
     * <li> [int<3>] packet length
     * <li> [1]      sequence id
     * <li> [00]     OK header
     * <li> lenenc affected_rows
     * <li> lenenc last_insert_id
     * <li> if capabilities & CLIENT_PROTOCOL_41 {
     * <li>    int<2> status_flags
     * <li>    int<2> warnings
     * <li> } else if capabilities & CLIENT_TRANSACTIONS {
     * <li>    int<2> status_flags
     * <li> }
     * <li> string<EOF> info
     * </ul>
     *
     * @param buffer source
     * @return instance of OK Packet
     * @throws Exception if protocol error
     */
    static public OkPacket readOkPacket(PacketReader buffer, int serverStatus, Charset charset) throws Exception {
        int affectedRows = 0;
        int lastInsertId = 0;
        short status = 0;
        short warnings = 0;
        String message;

        // As with the error packet, the buffer must be positioned at the packet start.
        buffer.skip(HEADER_LENGTH); //Header
        int packetType = buffer.readUInt8();
        if (packetType != 0) {
            throw new DriverException(1, Messages.get("Invalid packet header."));
        }

        // Both counts are narrowed to int, so values above Integer.MAX_VALUE wrap.
        affectedRows = (int)readLengthEncodedInt(buffer);
        lastInsertId = (int)readLengthEncodedInt(buffer);

        // CLIENT_PROTOCOL_41 takes precedence over CLIENT_TRANSACTIONS. With neither bit set,
        // status and warnings stay 0 and the info string follows the insert id directly.
        if (((serverStatus & CLIENT_PROTOCOL_41) > 0)) {
            status = (short)buffer.readUInt16();
            warnings = (short)buffer.readUInt16();
        } else if (((serverStatus & CLIENT_TRANSACTIONS) > 0)) {
            status = (short)buffer.readUInt16();
        }

        message = readRestOfString(buffer, charset);

        OkPacket okPacket = new OkPacket();
        okPacket.set(affectedRows, lastInsertId, status, warnings, message);
        return okPacket;
    }


    /**
     * Reads a Column Definition from the MySQL Server.  Format is as follows:
     * <ul>
     * <li> [int<3>] packet length
     * <li> [1]      sequence id
     * <li> string[lenenc] catalog
     * <li> string[lenenc] schema
     * <li> string[lenenc] table
     * <li> string[lenenc] original table
     * <li> string[lenenc] column
     * <li> string[lenenc] original column
     * <li> [1] skipped
     * <li> int<2> character set
     * <li> int<4> max. column size
     * <li> int<1> field types (MYSQL_TYPE)
     * <li> int<2> Flags (COLUMN_FLAG)
     * <li> int<1> decimals
     * <li> if more data: [2] skipped
     * <li> if command was COM_FIELD_LIST {
     * <li>   default value, int<4> length followed by the string
     * <li> }
     * </ul>
     *
     * @param buffer source
     * @return the parsed Column
     * @throws Exception if protocol error
     */
    static public ColumnDefinition readColumnDefinition(PacketReader buffer, Charset charset, boolean isComFieldList) throws Exception {

        String catalog = "";
        String schema = "";
        String table = "";
        String originalTable = "";
        String column = "";
        String originalColumn = "";
        String defaultValue = null;
        short characterSet = 0;
        int maxColumnSize = 0;
        int type = 0;
        short flags = 0;
        byte decimals = 0;

        //=== Header
        int packetLength = (int)buffer.readUInt24();
        int columnOrder = buffer.readUInt8();   //colunm index

        //=== Lets workwith separate buffer
        byte[] columnData = buffer.readBytes(packetLength);
        PacketReader pb = new ByteArrayPacketReader(columnData);

        //=== Body
        catalog = readLengthEncodedString(pb, charset);
        schema = readLengthEncodedString(pb, charset);
        table = readLengthEncodedString(pb, charset);
        originalTable = readLengthEncodedString(pb, charset);
        column = readLengthEncodedString(pb, charset);
        originalColumn = readLengthEncodedString(pb, charset);

        // One byte in front of the fixed-size fields is read and dropped so the fields after it
        // line up.
        pb.readUInt8();
        characterSet = (short)pb.readUInt16();
        maxColumnSize = pb.readInt32();
        type = pb.readUInt8();
        flags = (short)pb.readUInt16();
        decimals = (byte)pb.readUInt8();

        // The two trailing bytes are skipped only when present, so shorter definitions still
        // parse.
        if (pb.hasMore()) {
            pb.skip(2);
        }

        if (isComFieldList) {
            // The default value is a 4-byte length followed by that many bytes. It is present only
            // in COM_FIELD_LIST replies, so callers must pass the flag to match the command.
            defaultValue = pb.readString(pb.readInt32(), charset);
        }

        return new ColumnDefinition(packetLength, columnOrder, catalog, schema, table, originalTable,
                column, originalColumn, characterSet, maxColumnSize, type, flags, decimals, defaultValue);
    }

    /**
     * Read result rows into RowOffsets array.
     * To avoid copying data from buffer, we store position and length of each value.
     * @param offsets rows offsets definition (position in packet and length)
     * @param packet  read packet
     * @param rows    amount of rows to read
     * @throws DriverException if protocol error
     */
    static public void parseRowOffsets(RowOffsets offsets, byte[] packet, int rows) throws DriverException {
        int current = HEADER_LENGTH;          //skip 4 header bytes
        try {
            // Each pass reads one field, so offsets.fields must hold at least `rows` entries.
            for (int i = 0; i < rows; i++) {
                //Using LengthEncodedInt here
                int prefix = (0xff & packet[current++]);
                int length = -1;
                // Under 251 the prefix byte is the length itself. 251 marks SQL NULL and consumes
                // no value bytes. 252, 253 and 254 introduce 2, 3 and 8 length bytes. A prefix of
                // 255 matches no branch and is recorded with length -1, like NULL.
                if (prefix < 251) {
                    length = prefix;
                } else if (prefix == 251) {   //0xFB
                    length = -1;
                } else if (prefix == 252) {   //0xfc
                    // Shift binds tighter than &, so this is 0xff00 & (b << 8), which strips the
                    // sign extension of a byte above 0x7f. The little-endian bytes 0x2C 0x01 give
                    // 300.
                    length = (0xff00 & packet[current + 1] << 8 | 0xff & packet[current]);  //read as UnsignedShort
                    current += 2;
                } else if (prefix == 253) {   //0xfd
                    // The same little-endian scheme over three bytes, masked the same way: 0x01
                    // 0x00 0x01 gives 65537.
                    length = (0xff0000 & packet[current + 2] << 16 | 0xff00 & packet[current + 1] << 8 | 0xff & packet[current]);  //read as UnsignedMedium
                    current += 3;
                } else if (prefix == 254) {
                    // The 8-byte length is narrowed to int, so only lengths that fit in an int
                    // keep their value.
                    length = (int)PacketReader.getInt64(packet, current);  //huge value
                    current += 8;
                }

                FieldOffset offset = offsets.fields[i];
                // The stored position is just past the length prefix, so it points at the first
                // byte of the value itself.
                offset.position = current;
                offset.length = length;
                // A NULL field (length -1) adds nothing, so the next field starts right after its
                // one-byte prefix.
                if (length > -1) {
                    current += length;
                }
            }
        } catch (Exception ex) {
            throw new DriverException(1, ExceptionMessages.of(ex));
        }
    }


    /**
     * Writes a COMMAND Packet with a String as argument.
     * Format consists of a command byte followed by a string (rest of packet).
     *
     * @param buffer source
     * @param query command as a string
     * @throws Exception
     */
    static public void writeStringCommand(PacketWriter buffer, String query, Charset charset) throws Exception {
        try {
            // Every call sends the same command byte. The string follows with no length prefix or
            // terminator and runs to the end of the packet.
            buffer.writeByte(22); //command byte
            buffer.writeString(query, charset);
        } catch (Exception ex) {
            // Any failure while writing is wrapped as DriverException code 3.
            throw new DriverException(3, ExceptionMessages.of(ex));
        }
    }


    /**
     * Prepare packet to execute statement.
     *
     * @param statementId function
     * @throws Exception if protocol error
     */
    static public void writeExecuteParams(PacketWriter buffer, int statementId, List<ParamValue> paramList, Charset charset) throws Exception {
        int size = paramList.size();          //Parammeter count
        // Computed once up front because both the NULL bitmap and the value loop depend on it. A
        // null parameter gets a bitmap bit and a type, but no value bytes.
        boolean[] nulls = new boolean[size];  //NULL Bitmap
        for (int i = 0; i < size; i++) {
            nulls[i] = paramList.get(i).getValue() == null;
        }

        // The order is fixed: command byte, statement id, flags, iteration count, NULL bitmap,
        // types, then values.
        buffer.writeByte(23);    //command byte
        buffer.writeInt32(statementId);   //Statement ID
        buffer.writeByte(0);             //Flags
        buffer.writeInt32(1);             //Number of Iterations

        //=== NULL Bitmap
        byte[] nullBitmap = new byte[(size + 7) / 8];
        if (size > 0) {
            int bytePos;
            int bitPos;
            for (int i = 0; i < nulls.length; i++) {
                bytePos = i / 8;
                bitPos = i % 8;
                if (nulls[i]) {
                    nullBitmap[bytePos] |= (byte)(1 << bitPos);
                }
            }
        }
        buffer.writeBytes(nullBitmap);

        //=== List of parameters
        buffer.writeByte(1);  //Sending parameter types
        int[] paramTypes = new int[size];
        for (int i = 0; i < size; i++) {
            int type = MySqlProtocolUtils.fromJdbcType(paramList.get(i).getType());
            int isUnsigned = 0;
            buffer.writeByte(type);
            buffer.writeByte(isUnsigned);
            // Kept so each value is encoded with exactly the type just declared for it; the server
            // reads the value bytes according to that declared type.
            paramTypes[i] = type;
        }

        for (int i = 0; i < size; i++) {
            if (!nulls[i]) {
                ParamValue p = paramList.get(i);
                writeParameter(buffer, paramTypes[i], p.getValue(), charset);
            }
        }
    }


    /**
     * Write single parameter according to following types.
     *
     * @param buffer source
     * @param paramType MySQL field type of the parameter
     * @param obj Value to be written to the buffer
     * @param enc encoding type for string based values
     * @throws Exception all of writeBytes(), writeIntLE(), writeDate(), etc
     */
    static public void writeParameter(PacketWriter buffer, int paramType, Object obj, Charset enc) throws Exception {
        // obj must be non-null, since every branch calls toString on it or unboxes it;
        // writeExecuteParams never passes nulls. Any type not listed, such as FIELD_TYPE_JSON,
        // throws DriverException code 3.
        switch (paramType) {
            case MySqlProtocolUtils.FIELD_TYPE_STRING:
            case MySqlProtocolUtils.FIELD_TYPE_VARCHAR:
            case MySqlProtocolUtils.FIELD_TYPE_VAR_STRING:
            case MySqlProtocolUtils.FIELD_TYPE_TINY_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_MEDIUM_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_LONG_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_NEW_DECIMAL:
            case MySqlProtocolUtils.FIELD_TYPE_GEOMETRY:
            case MySqlProtocolUtils.FIELD_TYPE_ENUM:
            case MySqlProtocolUtils.FIELD_TYPE_SET:
            case MySqlProtocolUtils.FIELD_TYPE_DECIMAL:
                writeLengthEncodedString(buffer, obj.toString(), enc);
                break;

            // Recognised true/false text is sent as a one-byte length-encoded value: length 1,
            // then 1 or 0. Any other text is sent as a length-encoded string.
            case MySqlProtocolUtils.FIELD_TYPE_BIT:
                String value = obj.toString();
                if (StringUtils.equalsIgnoreCase(value, "true") || value.equals("1")) {
                    buffer.writeByte(1);
                    buffer.writeByte(1);
                } else if (StringUtils.equalsIgnoreCase(value, "false") || value.equals("0")) {
                    buffer.writeByte(1);
                    buffer.writeByte(0);
                } else {
                    writeLengthEncodedString(buffer, obj.toString(), enc);
                }
                break;

            case MySqlProtocolUtils.FIELD_TYPE_TINY:
                int intTiny = 0;
                if (obj instanceof Byte) {
                    intTiny = ((Byte)obj).byteValue();
                } else {
                    // Text that does not parse becomes the default 0 rather than an error. The
                    // other numeric branches below follow the same rule with their own zero.
                    intTiny = StringUtils.toInt(obj.toString(), 0);
                }
                buffer.writeByte(intTiny);
                break;

            case MySqlProtocolUtils.FIELD_TYPE_YEAR:
            case MySqlProtocolUtils.FIELD_TYPE_SHORT:
                int intShort = 0;
                if (obj instanceof Short) {
                    intShort = (Short)obj;
                } else {
                    intShort = StringUtils.toInt(obj.toString(), 0);
                }
                buffer.writeInt16(intShort);
                break;

            case MySqlProtocolUtils.FIELD_TYPE_LONG:
            case MySqlProtocolUtils.FIELD_TYPE_INT24:
                int intLong = 0;
                if (obj instanceof Integer) {
                    intLong = (Integer)obj;
                } else {
                    intLong = StringUtils.toInt(obj.toString(), 0);
                }
                buffer.writeInt32(intLong);
                break;

            case MySqlProtocolUtils.FIELD_TYPE_LONGLONG:
                long intLongLong = 0;
                if (obj instanceof Long) {
                    intLongLong = (Long)obj;
                } else {
                    intLongLong = StringUtils.toLong(obj.toString(), 0L);
                }
                buffer.writeInt64(intLongLong);
                break;

            case MySqlProtocolUtils.FIELD_TYPE_FLOAT:
                float floatValue = 0f;
                if (obj instanceof Float) {
                    floatValue = (Float)obj;
                } else {
                    floatValue = StringUtils.toFloat(obj.toString(), 0f);
                }
                buffer.writeFloat(floatValue);
                break;

            case MySqlProtocolUtils.FIELD_TYPE_DOUBLE:
                double doubleValue = 0;
                if (obj instanceof Double) {
                    doubleValue = (Double)obj;
                } else {
                    doubleValue = StringUtils.toDouble(obj.toString(), 0.0);
                }
                buffer.writeDouble(doubleValue);
                break;

            case MySqlProtocolUtils.FIELD_TYPE_TIME:
                int days = 0;
                int hours = 0;
                int minutes = 0;
                int seconds = 0;
                if (obj instanceof Time) {
                    hours = ((Time)obj).getHours();
                    minutes = ((Time)obj).getMinutes();
                    seconds = ((Time)obj).getSeconds();
                } else {
                    DateTime d = DateTime.parse(obj.toString());
                    hours = d.getHour();
                    minutes = d.getMinute();
                    seconds = d.getSecond();
                }

                // The 8 body bytes are sign (1), days (4), then hours, minutes and seconds (1
                // each). Days and sign are always 0 here, and no fractional seconds are sent.
                buffer.writeByte(8);  //Length
                buffer.writeByte(0);  //not negative
                buffer.writeInt32(days);
                buffer.writeByte(hours);
                buffer.writeByte(minutes);
                buffer.writeByte(seconds);
                break;

            case MySqlProtocolUtils.FIELD_TYPE_DATE:      //10
            case MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP:
            case MySqlProtocolUtils.FIELD_TYPE_DATETIME:  //12

                DateTime dateTime;
                // java.sql.Timestamp extends java.util.Date, not java.sql.Date, so a Timestamp
                // takes the text path through its toString form.
                if (obj instanceof Date) {
                    dateTime = new DateTime((Date)obj);
                } else {
                    dateTime = DateTime.parse(obj.toString());
                }
                // The 7 body bytes are year (2) plus month, day, hour, minute and second (1 each).
                // DATE parameters carry the time fields too.
                buffer.writeByte(7);                          //length
                int year = dateTime.getYear();
                buffer.writeInt16(year);                        //year
                buffer.writeByte(dateTime.getMonth());                    //month
                buffer.writeByte(dateTime.getDay());                    //day
                buffer.writeByte(dateTime.getHour());                    //hh
                buffer.writeByte(dateTime.getMinute());                    //mm
                buffer.writeByte(dateTime.getSecond());                    //sec
                break;

            default:
                throw new DriverException(3, TypeMessages.unsupported(paramType));
        }
    }

    /**
     * Write String with NULL termination string.
     *
     * @param buffer source
     * @param value value
     * @param encoding value encoding
     * @throws Exception if writeString fails
     */
    static public void writeNullTerminatedString(PacketWriter buffer, String value, Charset encoding) throws Exception {
        // The terminator is encoded with the same charset as the value, so its byte width follows
        // the charset.
        buffer.writeString(value + "\0", encoding);
    }

    /**
     * Write string, length encoded; a null value is written as 0xFB.
     *
     * @param buffer source
     * @param value value
     * @param enc
     * @throws ProcessingException
     */
    static public void writeLengthEncodedString(PacketWriter buffer, String value, Charset enc) throws ProcessingException {
        try {
            if (value != null) {
                byte[] array = PacketWriter.encode(value, enc);
                if (array == null) {
                    throw new ProcessingException("MySqlProtocol", "Cannot write bytes to the stream.");
                }
                // The prefix counts encoded bytes, not characters: "é" in UTF-8 is 2 bytes, so its
                // prefix is 2.
                writeLengthEncodedInt(buffer, array.length);
                buffer.writeBytes(array);
            } else {
                // A null string is a single 0xFB byte with no length or data after it.
                buffer.writeByte(0xFB);
            }
        } catch (IOException e) {
            throw new ProcessingException("MySqlProtocol", AsnException.describe(e));
        }
    }

    /**
     * Write binary intenger.  Possible prefixes and data length
     * are as follows:
     * <ul>
     * <li>0-250 1 byte integer
     * <li>0xfc  followed by 16 bits
     * <li>0xfd  followed by 24 bits
     * <li>0xfe  followed by 64 bits
     * </ul>
     *
     * @param buffer source
     * @param value intenger value to be written as binary
     * @throws IOException
     * @throws ProcessingException
     */
    static public void writeLengthEncodedInt(PacketWriter buffer, long value) throws IOException, ProcessingException {
        // Thresholds: 0-250 fit in one byte, 251-65534 go behind 0xfc, 65535-16777214 behind 0xfd,
        // and anything larger behind 0xfe with 8 bytes. For example, 300 is written as 0xfc 0x2c
        // 0x01, and 65535 already takes the 3-byte form.
        if(value < 0 ) {
            throw new ProcessingException("MySqlProtocol", "Cannot write bytes to the stream.");
        } else if (value < 0xfb) {
            buffer.writeByte((int)value);           //normal 1 byte integer
        } else if (value < 0xffff) {
            buffer.writeByte(0xfc);                 //followed by 2 bytes integer
            buffer.writeInt16((int)value);
        } else if (value < 0xffffff) {
            buffer.writeByte(0xfd);                 //followed by 3 bytes integer
            buffer.writeInt24((int)value);
        } else {
            buffer.writeByte(0xfe);                 //followed by 8 bytes integer
            buffer.writeInt64(value);
        }
    }

    /**
     * Little-endian assembly into a long, so values of 2^31 and above stay positive: bytes 0xFF
     * 0xFF 0xFF 0xFF give 4294967295.
     */
    public static long readUnsignedInt32(PacketReader reader) throws IOException {
        final long b0 = reader.readUInt8();
        final long b1 = reader.readUInt8();
        final long b2 = reader.readUInt8();
        final long b3 = reader.readUInt8();
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    /**
     * len is the number of zero bytes that make up the terminator, the width of one character
     * unit in the charset (2 for UTF-16). The string is read len bytes at a time and the first
     * unit of zero bytes ends it; with len 1 or less, the first zero byte. The terminator is
     * consumed and is not part of the result.
     */
    public static String readNullTerminatedString(PacketReader reader, Charset charset, int len) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (true) {
            byte[] unit = reader.readBytes(Math.max(len, 1));
            // the terminator is len zero bytes
            boolean isNullTerminator = true;
            for (byte b : unit) {
                isNullTerminator &= b == 0;
            }
            if (isNullTerminator) {
                break;
            }
            buf.write(unit, 0, unit.length);
        }
        byte[] data = buf.toByteArray();
        return PacketReader.decode(data, 0, data.length, charset);
    }

    public static void validatePacketHeader(byte[] header) throws ProcessingException {
        // Only the length of the array is checked, not its content.
        if (header == null || header.length < HEADER_LENGTH) {
            throw new ProcessingException("mysql", Messages.get("Invalid packet header."));
        }
    }

    public static int readPacketSize(byte[] header) throws ProcessingException {
        PacketReader buffer = new ByteArrayPacketReader(header);
        try {
            int packetLength = (int)buffer.readUInt24();
            // The first three header bytes are read as an unsigned 24-bit length. A length of zero
            // is rejected, as is anything over MAX_PACKET_SIZE.
            if (packetLength <= 0 || packetLength > MAX_PACKET_SIZE) {
                throw Messages.error("mysql", "Invalid packet size.", new Object[0]);
            }

            return packetLength;
        } catch (IOException ex) {
            throw Messages.error("mysql", Messages.get("Invalid packet size.") + " " + ExceptionMessages.of(ex), new Object[0]);
        }
    }

    public static String quoteString(String text) {
        return "'" + text + "'";
    }

    /**
     * Returns type in string representation for MySQL Server type code.
     *
     * @param typeCode nummeric value of server data type
     * @return name of the value type for the given server type
     */
    public static String fieldTypeName(int typeCode) {
        // Only codes above 500 are shifted down; exactly 500 is left as is. Unknown codes,
        // FIELD_TYPE_JSON among them, fall back to "string".
        if (typeCode > TYPE_CODE_OFFSET) {
            typeCode = typeCode - TYPE_CODE_OFFSET;
        }

        String typeName = "string";
        switch (typeCode) {
            case MySqlProtocolUtils.FIELD_TYPE_FLOAT:
            case MySqlProtocolUtils.FIELD_TYPE_DOUBLE:
                typeName = "double";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_TINY_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_MEDIUM_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_LONG_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_GEOMETRY:
                typeName = "blob";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP2:
            case MySqlProtocolUtils.FIELD_TYPE_DATETIME2:
            case MySqlProtocolUtils.FIELD_TYPE_DATE:
            case MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP:
            case MySqlProtocolUtils.FIELD_TYPE_DATETIME:
            case MySqlProtocolUtils.FIELD_TYPE_NEWDATE:
                typeName = "datetime";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_TIME2:
            case MySqlProtocolUtils.FIELD_TYPE_TIME:
                typeName = "time";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_LONG:
            case MySqlProtocolUtils.FIELD_TYPE_INT24:
                typeName = "int";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_YEAR:
                typeName = "int";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_BIT:
            case MySqlProtocolUtils.FIELD_TYPE_LONGLONG:
                typeName = "long";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_SHORT:
                typeName = "short";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_NEW_DECIMAL:
            case MySqlProtocolUtils.FIELD_TYPE_DECIMAL:
                typeName = "decimal";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_VARCHAR:
            case MySqlProtocolUtils.FIELD_TYPE_VAR_STRING:
            case MySqlProtocolUtils.FIELD_TYPE_STRING:
            case MySqlProtocolUtils.FIELD_TYPE_SET:
            case MySqlProtocolUtils.FIELD_TYPE_ENUM:
                typeName = "string";
                break;

            case MySqlProtocolUtils.FIELD_TYPE_TINY:
                typeName = "int";
                break;
        }

        return typeName;
    }

    /**
     * Return JDBC type as defined by Java.sql.Types.
     *
     * @param typeCode nummeric code of MySQL Server data type
     * @return type defined by JDBC types
     */
    public static int toJdbcType(int typeCode) {
        // Same offset rule as fieldTypeName. FLOAT is widened to DOUBLE here.
        if (typeCode > TYPE_CODE_OFFSET) {
            typeCode = typeCode - TYPE_CODE_OFFSET;
        }

        switch (typeCode) {
            case MySqlProtocolUtils.FIELD_TYPE_DECIMAL:
            case MySqlProtocolUtils.FIELD_TYPE_NEW_DECIMAL:
                return Types.DECIMAL;

            case MySqlProtocolUtils.FIELD_TYPE_TINY:             //1
                return Types.TINYINT;

            case MySqlProtocolUtils.FIELD_TYPE_SHORT:
                return Types.SMALLINT;

            case MySqlProtocolUtils.FIELD_TYPE_LONG:
            case MySqlProtocolUtils.FIELD_TYPE_INT24:            //9
                return Types.INTEGER;

            case MySqlProtocolUtils.FIELD_TYPE_FLOAT:
            case MySqlProtocolUtils.FIELD_TYPE_DOUBLE:
                return Types.DOUBLE;

            case MySqlProtocolUtils.FIELD_TYPE_DATE:
            case MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP2:
            case MySqlProtocolUtils.FIELD_TYPE_DATETIME2:
            case MySqlProtocolUtils.FIELD_TYPE_NEWDATE:
            case MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP:        //7
            case MySqlProtocolUtils.FIELD_TYPE_DATETIME:
                return Types.TIMESTAMP;

            case MySqlProtocolUtils.FIELD_TYPE_TIME2:
            case MySqlProtocolUtils.FIELD_TYPE_TIME:
                return Types.TIME;

            case MySqlProtocolUtils.FIELD_TYPE_LONGLONG:
            case MySqlProtocolUtils.FIELD_TYPE_BIT:
                return Types.BIGINT;

            case MySqlProtocolUtils.FIELD_TYPE_YEAR:
                return Types.INTEGER;

            case MySqlProtocolUtils.FIELD_TYPE_STRING:
            case MySqlProtocolUtils.FIELD_TYPE_SET:
            case MySqlProtocolUtils.FIELD_TYPE_ENUM:
            case MySqlProtocolUtils.FIELD_TYPE_VARCHAR:
            case MySqlProtocolUtils.FIELD_TYPE_VAR_STRING:
                return Types.VARCHAR;

            case MySqlProtocolUtils.FIELD_TYPE_TINY_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_MEDIUM_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_LONG_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_GEOMETRY:
                return Types.BINARY;
        }

        // Codes not listed above come back as VARCHAR.
        return Types.VARCHAR;
    }

    /**
     * This is simple mapping from JDBC type to default MySQL field type which can be used for sending parameters
     * from client to mysql server.
     *
     * @param jdbcType type as defined by Java.sql.Types
     * @return corresponding MySQL field type
     */
    public static int fromJdbcType(int jdbcType) {
        // BOOLEAN maps to BIT, so booleans use the true/false branch of writeParameter. Every type
        // not listed, including CHAR and NUMERIC, is sent as VAR_STRING text.
        switch (jdbcType) {
            case Types.TINYINT:
                return MySqlProtocolUtils.FIELD_TYPE_TINY;

            case Types.INTEGER:
                return MySqlProtocolUtils.FIELD_TYPE_LONG; //(int)

            case Types.SMALLINT:
                return MySqlProtocolUtils.FIELD_TYPE_SHORT;

            case Types.TIMESTAMP:
                return MySqlProtocolUtils.FIELD_TYPE_DATETIME; //12

            case Types.DATE:
                return MySqlProtocolUtils.FIELD_TYPE_DATE;

            case Types.TIME:
                return MySqlProtocolUtils.FIELD_TYPE_TIME;

            case Types.DECIMAL:
                return MySqlProtocolUtils.FIELD_TYPE_DECIMAL;

            case Types.BOOLEAN:
                return MySqlProtocolUtils.FIELD_TYPE_BIT;

            case Types.FLOAT:
                return MySqlProtocolUtils.FIELD_TYPE_FLOAT;

            case Types.DOUBLE:
                return MySqlProtocolUtils.FIELD_TYPE_DOUBLE;

            case Types.BIGINT:
                return MySqlProtocolUtils.FIELD_TYPE_LONGLONG;

            case Types.BINARY:
                return MySqlProtocolUtils.FIELD_TYPE_BLOB;

            case Types.VARCHAR:
            default:
                return MySqlProtocolUtils.FIELD_TYPE_VAR_STRING;
        }
    }

    /**
     * Return MySQL Data type code for a data type name.
     *
     * @param datatypeName name of the data type assigned by statement
     * @param isBinary first element is set to true for binary types
     * @return corresponding MySQL data type in FIELD_TYPE_* constant
     */
    public static int mysqlTypeFromName(String datatypeName, boolean[] isBinary) {
        // isBinary needs at least one element. It is cleared first so a true from an earlier call
        // never carries over to a non-binary result. Matching ignores case, and datatypeName must
        // be non-null.
        isBinary[0] = false;
        if (datatypeName.equalsIgnoreCase("CHAR")) {
            return MySqlProtocolUtils.FIELD_TYPE_STRING;
        } else if (datatypeName.equalsIgnoreCase("VARCHAR")) {
            return MySqlProtocolUtils.FIELD_TYPE_VAR_STRING;
        } else //time DataTypes
            if (datatypeName.equalsIgnoreCase("DATE")) {
                return MySqlProtocolUtils.FIELD_TYPE_DATE;
            } else if (datatypeName.equalsIgnoreCase("DATETIME")) {
                return MySqlProtocolUtils.FIELD_TYPE_DATETIME;
            } else //Decimal DataTypes
                if (datatypeName.equalsIgnoreCase("NUMERIC") || datatypeName.equalsIgnoreCase("DECIMAL")
                        || datatypeName.equalsIgnoreCase("DEC") || datatypeName.equalsIgnoreCase("FIXED")) {
                    return MySqlProtocolUtils.FIELD_TYPE_NEW_DECIMAL;
                } else if (datatypeName.equalsIgnoreCase("YEAR")) {
                    return MySqlProtocolUtils.FIELD_TYPE_YEAR;
                } else if (datatypeName.equalsIgnoreCase("TIME")) {
                    return MySqlProtocolUtils.FIELD_TYPE_TIME;
                } else if (datatypeName.equalsIgnoreCase("TIMESTAMP")) {
                    return MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP;
                } else if (datatypeName.equalsIgnoreCase("SET")) {
                    return MySqlProtocolUtils.FIELD_TYPE_SET;
                } else if (datatypeName.equalsIgnoreCase("ENUM")) {
                    return MySqlProtocolUtils.FIELD_TYPE_ENUM;
                } else if (datatypeName.equalsIgnoreCase("BIT")) {  //numbers
                    return MySqlProtocolUtils.FIELD_TYPE_BIT;
                } else if (datatypeName.equalsIgnoreCase("TINYINT") || datatypeName.equalsIgnoreCase("BOOL")
                        || datatypeName.equalsIgnoreCase("BOOLEAN")) {
                    return MySqlProtocolUtils.FIELD_TYPE_TINY;
                } else if (datatypeName.equalsIgnoreCase("SMALLINT")) {
                    return MySqlProtocolUtils.FIELD_TYPE_SHORT;
                } else if (datatypeName.equalsIgnoreCase("MEDIUMINT")) {
                    return MySqlProtocolUtils.FIELD_TYPE_INT24;
                } else
                    if (datatypeName.equalsIgnoreCase("INT") || datatypeName.equalsIgnoreCase("INTEGER")) {
                        return MySqlProtocolUtils.FIELD_TYPE_LONG;
                    } else if (datatypeName.equalsIgnoreCase("BIGINT")) {
                        return MySqlProtocolUtils.FIELD_TYPE_LONGLONG;
                    } else if (datatypeName.equalsIgnoreCase("FLOAT")) {
                        return MySqlProtocolUtils.FIELD_TYPE_FLOAT;
                    } else if (datatypeName.equalsIgnoreCase("DOUBLE")) {
                        return MySqlProtocolUtils.FIELD_TYPE_DOUBLE;
                    } else if (datatypeName.equalsIgnoreCase("REAL")) {
                        return MySqlProtocolUtils.FIELD_TYPE_DOUBLE;
                } else if (datatypeName.equalsIgnoreCase("BINARY")) {
                    isBinary[0] = true;
                    return MySqlProtocolUtils.FIELD_TYPE_STRING;
                } else if (datatypeName.equalsIgnoreCase("VARBINARY")) {
                    isBinary[0] = true;
                    return MySqlProtocolUtils.FIELD_TYPE_VAR_STRING;
                } else if (datatypeName.equalsIgnoreCase("TEXT")) {
                    // The TEXT names share the blob codes with the BLOB names; only isBinary tells
                    // them apart.
                    return MySqlProtocolUtils.FIELD_TYPE_BLOB;
                } else if (datatypeName.equalsIgnoreCase("TINYTEXT")) {
                    return MySqlProtocolUtils.FIELD_TYPE_TINY_BLOB;
                } else if (datatypeName.equalsIgnoreCase("MEDIUMTEXT")) {
                    return MySqlProtocolUtils.FIELD_TYPE_MEDIUM_BLOB;
                } else if (datatypeName.equalsIgnoreCase("LONGTEXT")) {
                    return MySqlProtocolUtils.FIELD_TYPE_LONG_BLOB;
                } else if (datatypeName.equalsIgnoreCase("BLOB")) {
                    isBinary[0] = true;
                    return MySqlProtocolUtils.FIELD_TYPE_BLOB;
                } else if (datatypeName.equalsIgnoreCase("LONGBLOB")) {
                    isBinary[0] = true;
                    return MySqlProtocolUtils.FIELD_TYPE_LONG_BLOB;
                } else if (datatypeName.equalsIgnoreCase("MEDIUMBLOB")) {
                    isBinary[0] = true;
                    return MySqlProtocolUtils.FIELD_TYPE_MEDIUM_BLOB;
                } else if (datatypeName.equalsIgnoreCase("TINYBLOB")) {
                    isBinary[0] = true;
                    return MySqlProtocolUtils.FIELD_TYPE_TINY_BLOB;
                }
        // Names that match nothing come back as CHAR with isBinary false.
        return MySqlProtocolUtils.FIELD_TYPE_STRING; //if all above not match will be CHAR
    }

    /**
     * Gets datatype description from combination of column type, length and flags.
     *
     * @param type column datatype (represented in MySQL Client/Server Protocol numeric data type code)
     * @param length length of column
     * @param unsigned true for unsigned numbers
     * @param isBinary if set to true will indicate binary data subtype
     * @return MySQL datatype as string description
     */
    public static String mysqlTypeName(int type, int length, boolean unsigned, boolean isBinary) {
        // Codes above 500 are not reduced here, so they land on the VARCHAR default.
        switch (type) {
            case MySqlProtocolUtils.FIELD_TYPE_NEW_DECIMAL:
            case MySqlProtocolUtils.FIELD_TYPE_DECIMAL:
                return  unsigned ? "DECIMAL UNSIGNED" : "DECIMAL";

            case MySqlProtocolUtils.FIELD_TYPE_TINY:
                return  unsigned ? "TINYINT UNSIGNED" : "TINYINT";

            case MySqlProtocolUtils.FIELD_TYPE_SHORT:
                return  unsigned ? "SMALLINT UNSIGNED" : "SMALLINT";

            case MySqlProtocolUtils.FIELD_TYPE_LONG:
                return unsigned ? "INT UNSIGNED" : "INT";

            case MySqlProtocolUtils.FIELD_TYPE_FLOAT:
                return unsigned ? "FLOAT UNSIGNED" : "FLOAT";

            case MySqlProtocolUtils.FIELD_TYPE_DOUBLE:
                return unsigned ? "DOUBLE UNSIGNED" : "DOUBLE";

            case MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP:
            case MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP2:
                return "TIMESTAMP";

            case MySqlProtocolUtils.FIELD_TYPE_LONGLONG:
                return unsigned ? "BIGINT UNSIGNED" : "BIGINT";

            case MySqlProtocolUtils.FIELD_TYPE_INT24:
                return unsigned ? "MEDIUMINT UNSIGNED" : "MEDIUMINT";

            case MySqlProtocolUtils.FIELD_TYPE_DATE:
            case MySqlProtocolUtils.FIELD_TYPE_NEWDATE:
                return "DATE";

            case MySqlProtocolUtils.FIELD_TYPE_TIME:
            case MySqlProtocolUtils.FIELD_TYPE_TIME2:
                return "TIME";

            case MySqlProtocolUtils.FIELD_TYPE_DATETIME:
            case MySqlProtocolUtils.FIELD_TYPE_DATETIME2:
                return "DATETIME";

            case MySqlProtocolUtils.FIELD_TYPE_YEAR:
                return "YEAR";

            case MySqlProtocolUtils.FIELD_TYPE_BIT:
                return "BIT";

            //string types
            case MySqlProtocolUtils.FIELD_TYPE_STRING:
                if (isBinary) {
                    return "BINARY";
                }
                return "CHAR";
            case MySqlProtocolUtils.FIELD_TYPE_VAR_STRING:
                if (isBinary) {
                    return "VARBINARY";
                }
                return "VARCHAR";
            case MySqlProtocolUtils.FIELD_TYPE_ENUM:
            case MySqlProtocolUtils.FIELD_TYPE_SET:
                return "CHAR";
            case MySqlProtocolUtils.FIELD_TYPE_TINY_BLOB:
                return "TINYBLOB";
            case MySqlProtocolUtils.FIELD_TYPE_MEDIUM_BLOB:
                return "MEDIUMBLOB";
            case MySqlProtocolUtils.FIELD_TYPE_LONG_BLOB:
                return "LONGBLOB";
            case MySqlProtocolUtils.FIELD_TYPE_BLOB:
                if (isBinary) {
                    // Only binary BLOB codes are sized by length: 200 gives TINYBLOB, 1000 gives
                    // BLOB, 70000 gives MEDIUMBLOB, and a negative length gives LONGBLOB.
                    if (length < 0) {
                        return "LONGBLOB";
                    } else if (length <= 255) {
                        return "TINYBLOB";
                    } else if (length <= 65535) {
                        return "BLOB";
                    } else if (length <= 16777215) {
                        return "MEDIUMBLOB";
                    } else if (length <= Integer.MAX_VALUE) {
                        return "LONGBLOB";
                    } else {
                        return "BLOB";
                    }
                } else {
                    // Non-binary BLOB codes are reported as VARCHAR.
                    return "VARCHAR";
                }

            default:
                return "VARCHAR";
        }
    }

    /**
     * Return JDBC type depending on additional length and binary parameters
     *
     * @param type MySQL data type
     * @param length length of column
     * @param unsigned true for unsigned numbers
     * @param isBinary used for binary subtypes
     * @return JDBC data type as defined in java.sql.Types
     */
    public static int toJdbcTypeDetailed(int type, int length, boolean unsigned, boolean isBinary) {
        switch (type) {
            case MySqlProtocolUtils.FIELD_TYPE_NEW_DECIMAL:
            case MySqlProtocolUtils.FIELD_TYPE_DECIMAL:
                return Types.DECIMAL;

            case MySqlProtocolUtils.FIELD_TYPE_TINY:             //1, -6
                return Types.TINYINT;

            case MySqlProtocolUtils.FIELD_TYPE_SHORT:
                return Types.SMALLINT;   //5

            case MySqlProtocolUtils.FIELD_TYPE_LONG:             //3
            case MySqlProtocolUtils.FIELD_TYPE_INT24:            //9
                return Types.INTEGER;

            case MySqlProtocolUtils.FIELD_TYPE_FLOAT:
                return Types.FLOAT;

            case MySqlProtocolUtils.FIELD_TYPE_DATE:
            case MySqlProtocolUtils.FIELD_TYPE_NEWDATE:
                return Types.DATE;

            case MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP:        //7
            case MySqlProtocolUtils.FIELD_TYPE_TIMESTAMP2:
            case MySqlProtocolUtils.FIELD_TYPE_DATETIME:
            case MySqlProtocolUtils.FIELD_TYPE_DATETIME2:
                return Types.TIMESTAMP;

            case MySqlProtocolUtils.FIELD_TYPE_TIME:
            case MySqlProtocolUtils.FIELD_TYPE_TIME2:
                return Types.TIME;

            case MySqlProtocolUtils.FIELD_TYPE_YEAR:
                return Types.DATE;

            case MySqlProtocolUtils.FIELD_TYPE_DOUBLE:
                return Types.DOUBLE;

            case MySqlProtocolUtils.FIELD_TYPE_LONGLONG:
                return Types.BIGINT;

            case MySqlProtocolUtils.FIELD_TYPE_ENUM:
            case MySqlProtocolUtils.FIELD_TYPE_SET:
                return Types.VARCHAR;

            case MySqlProtocolUtils.FIELD_TYPE_STRING:
                if (isBinary) {
                    return Types.BINARY;
                }
                return Types.CHAR;

            case MySqlProtocolUtils.FIELD_TYPE_VAR_STRING:
                if (isBinary) {
                    return Types.VARBINARY;
                }
                return Types.VARCHAR;

            case MySqlProtocolUtils.FIELD_TYPE_TINY_BLOB:
                return Types.VARBINARY;

            case MySqlProtocolUtils.FIELD_TYPE_MEDIUM_BLOB:
            case MySqlProtocolUtils.FIELD_TYPE_LONG_BLOB:
                return Types.LONGVARBINARY;

            case MySqlProtocolUtils.FIELD_TYPE_BLOB:
                // For text columns both size ranges give LONGVARCHAR. For binary columns, 0-255
                // gives VARBINARY and larger or negative lengths give LONGVARBINARY.
                if (length >= 0 && length <= 255) {
                    if (isBinary) {
                        return Types.VARBINARY;
                    }
                    return Types.LONGVARCHAR;
                }

                if (isBinary) {
                    return Types.LONGVARBINARY;
                }
                return Types.LONGVARCHAR;

            case MySqlProtocolUtils.FIELD_TYPE_GEOMETRY:
                return Types.BINARY;

            case MySqlProtocolUtils.FIELD_TYPE_BIT:
                // Only a one-bit BIT column maps to Types.BIT; wider ones are reported as
                // VARBINARY.
                if (length == 1) {
                    return Types.BIT;
                }
                return Types.VARBINARY;
        }

        return Types.VARCHAR;
    }

}
