package DorsaTec;

/**
 * Byte buffer paired with a read position that starts at 0.
 */
class ByteCursor {
    /**
     * internal buffer
     */
    byte data[];
    /**
     * current data offset
     */
    int offset = 0;
}
