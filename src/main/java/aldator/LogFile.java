/*
 * Appends timestamped, leveled lines to a file opened in append mode. A message is written only
 * when the file is open and the current level, ERROR after the path constructor, is at least the
 * message's own; I/O failures are stored in error instead of thrown. The message methods are
 * synchronized, and each record carries the time, calling thread, a five-letter level tag and the
 * text, flushed at once.
 */
package aldator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {

  public LogFile() {
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Ordered so a higher level includes every lower one; NONE suppresses all messages.
   */
  public static final int NONE = 0;
  public static final int ERROR = 1;
  public static final int INFO = 2;
  public static final int DEBUG = 3;

  /**
   * Holds the latest failure from open or a write; nothing here resets it.
   */
  public Exception error = null;

  private DateFormat date = new SimpleDateFormat("dd MMM HH:mm:ss.SSS");
  private BufferedWriter writer = null;
  private File file;

  private int level;

  public LogFile(String _file) {
    assign(_file);
    level = ERROR;
  }

  public void assign(String _file) {
    file = new File(_file).getAbsoluteFile();
  }

  public String filename() {
    return file.getAbsolutePath();
  }

  public boolean open() {
    // Closing first means reopening never leaves an earlier writer behind.
    close();
    try {
      writer = new BufferedWriter(new FileWriter(file, true));
      return true;
    } catch (Exception e) {
      error = e;
      return false;
    }
  }

  public void close() {
    if (isOpen()) {
      try {
        writer.close();
      } catch (IOException e) {
      }
      writer = null;
    }
  }

  public boolean isOpen() {
    return writer != null;
  }

  public boolean exists() {
    return file.exists() && file.isFile();
  }

  public boolean delete() {
    close();
    return file.delete();
  }

  public void setLevel(int _level) {
    level = _level;
  }

  /**
   * Writes one record without a line end; callers add newLine and flush.
   */
  private void write(String level, String text)
      throws IOException {
    Thread t = Thread.currentThread();
    writer.write(date.format(new Date(System.currentTimeMillis()))
                 + " (" + t + ") (" + level + ") (" + text + ") ");
  }

  public synchronized void emsg(String text) {
    if (level < ERROR) {
      return;
    }
    if (isOpen() == false) {
      return;
    }
    try {
      write("ERROR", text);
      writer.newLine();
      writer.flush();
    } catch (IOException e) {
      error = e;
    }
  }

  public synchronized void imsg(String text) {
    if (level < INFO) {
      return;
    }
    if (isOpen() == false) {
      return;
    }
    try {
      write("INFOR", text);
      writer.newLine();
      writer.flush();
    } catch (IOException e) {
      error = e;
    }
  }

  public synchronized void dmsg(String text) {
    if (level < DEBUG) {
      return;
    }
    if (isOpen() == false) {
      return;
    }
    try {
      write("DEBUG", text);
      writer.newLine();
      writer.flush();
    } catch (IOException e) {
      error = e;
    }
  }

  /**
   * Fatal exceptions are logged at ERROR, the others only at DEBUG; the header is flushed before
   * the stack trace is printed through its own PrintWriter, which is flushed in turn.
   */
  public synchronized void exception(String text, Exception ex,
                                     boolean fatal) {
    if (ex == null) {
      return;
    }
    if (isOpen() == false) {
      return;
    }
    try {
      if (fatal) {
        if (level < ERROR) {
          return;
        }
        write("ERROR", text);
      }
      else {
        if (level < DEBUG) {
          return;
        }
        write("DEBUG", text);
      }
      writer.flush();
      // The header has no line end, so the trace's first line follows it on the same line.
      PrintWriter trace = new PrintWriter(writer);
      ex.printStackTrace(trace);
      trace.flush();
    } catch (IOException e) {
      error = e;
    }
  }

  private void jbInit() throws Exception {

  }

}
