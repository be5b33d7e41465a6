/*
 * Output contract for writing encoded records, raw bytes, text, lengths and longs, with switches
 * for compression and auto-flush, and calls to flush, finish and close.
 */
package DorsaTec;

import java.io.IOException;

interface StreamSink {
  void writeLength(int i);

  void setAutoFlush(boolean flag) throws IOException;

  void writeRecord(DataRecord record) throws IOException, AsnException;

  void flushBuffer() throws AsnException, IOException;

  void setCompressed(boolean compressed);

  void write(byte bytes[], int i, int j) throws IOException;

  void write(int i) throws IOException;

  void finishStream() throws AsnException, IOException;

  void close() throws IOException;

  void writeText(String s);

  void writeLong(long l);
}
