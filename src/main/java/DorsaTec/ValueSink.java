/*
 * Callbacks through which a producer hands over named values, flags, text and per-record flag
 * arrays.
 */
package DorsaTec;

public  interface ValueSink {
    public void setNamedValue(int index, String name);

    public void setFlag(String name, boolean value);

    public void setText(String text);

    public void setRecordFlags(long offset, int index, int length, boolean[] flags);
}
