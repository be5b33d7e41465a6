package DorsaTec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Vector;

/*
Utilizing a separate thread, append batches of lines to a file. The lines
are taken from a common "pending lines" vector. All communication between
code producing the lines and the threaded writer is done through the
common "pending lines" vector.
*/
class AsyncFileWriter implements Runnable
{
  /*This must be static, as multiple AsyncFileWriters all use
  this same lock to help prevent concurrency problems*/
  private static Object LOCK = new Object();

  /*How long to keep waiting for new lines before the writer stops*/
  private static final int IDLE_TIMEOUT_MS = 2 * 1000;

  /*Flush the buffer once this many bytes were written since the last flush*/
  private static final int FLUSH_THRESHOLD_BYTES = 500 * 1024;

  private Vector pending;
  private String filePath;
  private long maxFileSize;
  private long fileLength;
  private long bytesWritten;
  private volatile boolean stopped;
  BufferedWriter writer = null;

  /*
  Prepares the async writer to append text lines as they're raised on the
  pending vector. This will also handle file rollover once maxFileSize is reached.
  */
  public AsyncFileWriter(String filePath, long maxFileSize,
      Vector pending)
  {
    this.filePath = filePath;
    this.maxFileSize = maxFileSize;
    this.pending = pending;
    fileLength = 0;
    bytesWritten = 0;
    stopped = false;
  }

  /*
  Takes lines from the pending vector and appends them to the file until asked
  to stop, or until no new lines arrived within the flush interval.
  */
  public void run()
  {
    // Reset on entry, so a stop() call made before run starts is cleared and has no effect.
    stopped = false;
    boolean stopFlag = false;

    // With no path the writer opens nothing and ends at once, already marked stopped.
    if (CommonUtils.isNullOrEmpty(filePath))
    {
      stopped = true;
      return;
    }

    try
    {
      openWriter();

      //stop once no lines arrived until this time
      long idleDeadline = now() + IDLE_TIMEOUT_MS;

      for (;;)
      {
        //if we're told to stop, we'll do so after one final write of
        //any pending lines
        if (stopped)
          stopFlag = true;

        Vector newLines;
        synchronized (pending)
        {
          // The batch is copied and the vector cleared while the vector is locked, so producers
          // wait only for the copy and never for file I/O. Lines added after the clear go into the
          // next pass.
          newLines = (Vector)pending.clone();
          pending.clear();
        }

        //do we have anything to write?
        int lines = newLines.size();

        //nothing arrived within the interval: stop
        if (now() > idleDeadline && lines == 0)
            return;

        //write each line to the output
        for (int c = 0; c < lines; c++)
          writeLine((String)newLines.get(c), c == (lines - 1));

        //wait here for the pending lines vector to be populated. If we were
        //asked to stop before the last write, quit now.
        synchronized(pending)
        {
          // stopFlag is set only if stop was seen before this pass began. A stop that arrives
          // during a write gets one more full pass, so lines queued in the meantime are still
          // written.
          if (stopped && stopFlag)
            return;

          // An empty pass waits up to 100 ms for producers to add lines. A pass with lines moves
          // the idle deadline 2 s ahead, so the writer ends about 2 s after the last line.
          if (lines == 0)
             waitOn(pending, 100);
          else
            idleDeadline = now() + IDLE_TIMEOUT_MS;
        }
      }
    }
    catch (Exception ex) {}
    finally
    {
      try
      {
        // This runs whether the loop ended on idle, on stop, or on a swallowed exception, so the
        // file is always closed and isStopped turns true.
        closeWriter();
        stopped = true;
      }
      catch (Exception ex2) {}
    }
  }

  /*
  Asks the writer to stop after writing any pending lines.
  */
  public void stop()
  {
    stopped = true;
  }

  /*
  Returns true if the writer has stopped or was asked to stop.
  */
  public boolean isStopped()
  {
    return stopped;
  }

  /*
  Opens the file for appending, if it is not open yet, and reads its length.
  */
  private void openWriter()
    throws Exception
  {
    // LOCK is static, so opening, writing and closing are serialized across every instance, not
    // just this one.
    synchronized (LOCK)
    {
      //if not open yet...
      if (writer == null)
      {
        //open the file, get the file's length...
        OutputStreamWriter opener =
          new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8");
        writer = new BufferedWriter(opener);
        fileLength = new File(filePath).length();
        bytesWritten = 0;
      }
    }
  }

  /*
  Appends one line to the file, rolling the file over first when needed.
  */
  private void writeLine(String logRow, boolean flush)
    throws Exception
  {
    synchronized (LOCK)
    {
      //if we have a writer and something to throw at it...
      if (writer != null && logRow != null)
      {
        //roll the file over if it reached the maximum size...
        rotateIfNeeded();

        //append the row
        writer.write(logRow);

        //And add the new line...
        writer.write(System.getProperty("line.separator"));
        // Only the row's bytes are counted. The line separator is not included.
        bytesWritten += CommonUtils.getBytes(logRow).length;

        //at the end of a batch or once enough was written - flush now...
        if (flush || bytesWritten > FLUSH_THRESHOLD_BYTES)
        {
          // After a flush the on-disk length is re-read and the unflushed count reset, so
          // fileLength + bytesWritten keeps tracking the real size.
          writer.flush();
          bytesWritten = 0;
          fileLength = new File(filePath).length();
        }
      }
    }
  }

  /*
  Closes the writer and refreshes the file length.
  */
  private void closeWriter()
    throws Exception
  {
    synchronized (LOCK)
    {
      if (writer != null)
        writer.close();

      fileLength = new File(filePath).length();
      bytesWritten = 0;
      writer = null;
    }
  }

  /*
  Close, delete the file, open and continue...
  */
  private void rotateIfNeeded()
    throws Exception
  {
    //if the max size has not been set (or somehow set to 0) - return out...
    if (maxFileSize <= 0)
        return;

    // Buffered bytes count as well. With maxFileSize 1,000,000, 999,900 bytes on disk and 150
    // unflushed, the file is rotated before the next row. Rotation deletes the file, so its old
    // content is not kept.
    if ((bytesWritten + fileLength) >= maxFileSize)
    {
      //close the writer, delete the file, and rebuild...
      closeWriter();
      CommonUtils.deleteFile(filePath);

      //open back up and continue...
      openWriter();
    }
  }

  /*
  Waits on lockMe for at most waitUnits milliseconds. The caller must hold the lock.
  */
  private static void waitOn(Object lockMe, int waitUnits)
  {
    try
    {
      // wait() needs the caller to hold lockMe's monitor. An interrupt just ends the wait early.
      lockMe.wait(waitUnits);
    }
    catch (java.lang.InterruptedException ex) {}
  }

  /*
  Just return the current machine time...
  */
  private static long now()
  {
    return Calendar.getInstance().getTimeInMillis();
  }
}
