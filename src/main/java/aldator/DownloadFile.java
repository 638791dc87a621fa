package aldator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Observable;

/**
 * Download a single part of an article.
 * <p>
 * Observers are notified as the part is written and when it stops.
 */
public class DownloadFile extends Observable implements Runnable {

  /**
   * Ordering matters: complete() treats every state from COMPLETE upward as finished.
   */
  public static final int IDLE = 1;

  public static final int READ = 2;

  public static final int ERROR = 3;

  public static final int COMPLETE = 4;

  public static final int DECODED = 5;

  /** The server that this file is being downloaded from. */
  public NNTPServer server = null;

  /** Part reference information. */
  public QlistItemPart part = null;

  /** Clients of this file (e.g. Download) poll to check the state of the file. */
  private int state = IDLE;

  /** Cause of any error, if in the ERROR state. */
  public Exception error = null;
  
  /** Handle to file that the part is saved to. */
  private BufferedOutputStream out = null;

  /** Bytes written to the file since the last takeRecent(). */
  private long recentBytes = 0;
  
  /** Total number of bytes downloaded to this part. */
  private long bytesOutput = 0;
  
  /** Controlling thread objects. */
  private boolean threadStop = false;
  
  private boolean threadSuspended = false;
  
  private Thread thread = null;

  /** Saved Java File object. */
  private File file = null;

  public DownloadFile(QlistItemPart _part, String _path) {
    part = _part;
    // The part file is named from item id and article number, so each part has a fixed temporary
    // path.
    file = new File(filename(_path));
  }

  public String toString() {
    return "[" + getClass().getName() + '@' + Integer.toHexString(hashCode()) + "] server(" + server
        + ") thread(" + thread + ") state(" + state + ") bytesOutput(" + bytesOutput + ")";
  }

  /** Set the download state. */
  public synchronized void setState(int _state) {
    if (state != _state) dmsg("State change");
    state = _state;
  }

  /** See if the download is in the proposed state. */
  public synchronized boolean isState(int _state) {
    return state == _state;
  }

  public synchronized boolean complete() {
    return state >= COMPLETE;
  }

  public synchronized void refresh() {
    bytesOutput = file.length();
    dmsg("Refresh");
  }

  public synchronized long length() {
    return bytesOutput;
  }

  public synchronized long takeRecent() {
    long take = recentBytes;
    recentBytes = 0;
    return take;
  }

  private String filename(String _path) {
    return AldaTor.makeFile(_path, part.item.id + "_" + part.itemno);
  }

  /** Get the name of the file where this part is saved. */
  public synchronized String getFilename() {
    return file.getAbsolutePath();
  }

  /** Move the current file to the new temporary path. */
  public synchronized void setPath(String _path) {
    boolean reopen = false;
    // Nothing is moved when the part already lives in the target folder.
    if (file.getParent().equals(_path)) return;
    try {
      if (out != null) {
        reopen = true;
        // Closes the stream before copying so buffered data reaches the file that is moved.
        out.close();
      }
      File newFile = new File(filename(_path));
      if (file.exists()) {
        Util.copyFile(file.getAbsolutePath(), newFile.getAbsolutePath());
        file.delete();
      }
      file = newFile;
      if (reopen) {
        RandomAccessFile f = new RandomAccessFile(file, "rw");
        // Reopens at the saved byte count so writing continues where it left off in the new file.
        f.seek(bytesOutput);
        out = new BufferedOutputStream(new FileOutputStream(f.getFD()), AldaTor.bufferSize);
      }
    } catch (Exception e) {
      setState(ERROR);
      error = e;
      // Note stop() only signals the thread; the error state is what callers poll.
      stop();
    }
  }

  /** Attempt to delete the disk file.  Terminate if the file is still in use. */
  public synchronized boolean delete() {
    if (file == null) return false;
    try { 
      // Stops the download thread first, but the delete may still fail while the stream is open.
      if (isAlive()) stop();
      return file.delete();
    } catch(SecurityException e) {
      return false;
    }
  }

  /**
   * Expects to be called with a connection ready to stream this part's article.
   */
  public void initRun(NNTPServer _server) {
    server = _server;
    threadStop = false;
    threadSuspended = false;
    setState(READ);
    thread = new Thread(this);
    thread.start();
  }

  private void dmsg(String msg) {
    AldaTor.dmsg(this + ": " + msg);
  }

  /**
   * Download the file from an InputStream to a File object. Introduce transfer delays in order to control the quota
   * limiter.
   */
  public void run() {
    dmsg("Starting");
    try {
      NNTPServer.NNTPInputStream in = server.getInputStream();
      byte[] buf = new byte[AldaTor.bufferSize];
      StringBuffer temp = new StringBuffer(5);
      synchronized (this) {
        // Recreate file from scratch.
        file.delete();
        // Any earlier partial file is discarded; every run starts downloading from byte zero.
        out = new BufferedOutputStream(new FileOutputStream(file), AldaTor.bufferSize);
        bytesOutput = 0;
      }
      while (!threadStop && !complete()) {
        try {
          // Sleep between reads and respond to pause or stop commands.
          Thread.sleep(100L);
          synchronized (this) {
            if (threadSuspended && !threadStop) {
              dmsg("Suspended");
              notify();
              // Partial download of file gets retained.
              wait();
            }
          }
        }
        catch (InterruptedException ie) {
        }
        if (threadStop) break;
        int bytes = in.available();
        // No data available yet.
        if (bytes == 0) continue;
        // Reads are capped at the buffer size.
        if (bytes > AldaTor.bufferSize) bytes = AldaTor.bufferSize;
        // Check against quota before reading.
        bytes = AldaTor.throttle.queryBytes(bytes);
        // Quota limit has been reached for this interval.
        if (bytes == 0) continue;
        // Read quota allocation.
        bytes = in.read(buf, 0, bytes);
        // Make sure that writing is not in progress.
        synchronized (this) {
          out.write(buf, 0, bytes);
          bytesOutput += bytes;
          dmsg("Recent(" + bytes + ")");
          recentBytes += bytes;
        }
        setChanged();
        notifyObservers(this);
        // Every time the output file is populated, check for the
        // terminator. Only the last five bytes received are kept.
        if (bytes >= 5) temp.replace(0, 5, new String(buf, bytes - 5, 5));
        else {
          temp.append(new String(buf, 0, bytes));
          int b = temp.length() - 5;
          if (b > 0) temp.delete(0, b);
        }
        // NNTP ends an article with CRLF dot CRLF; seeing it as the last five bytes marks the part
        // complete.
        if (temp.toString().compareTo("\r\n.\r\n") == 0) {
          server.pendingComplete();
          setState(COMPLETE);
          dmsg("Complete");
        }
      }
    } catch (Exception e) {
      setState(ERROR);
      error = e;
      dmsg("Error");
    }
    // Closing under the lock keeps setPath from swapping the stream mid-close.
    synchronized (this) {
      if (out != null) try { 
        out.close(); 
      } catch (IOException e) { 
        setState(ERROR);
        error = e; 
      }
      // A closed stream is not reopened by setPath.
      out = null;
    }
    // Notify observers so that status can be updated after this thread
    // terminates.
    setChanged();
    notifyObservers(this);
    dmsg("Stopping");
    // Release the connection.
    AldaTor.setUpto(server.release());
    server = null;
    synchronized (this) {
      // Indicate that this download is dead.
      thread = null;
    }
  }

  /**
   * Check to see if this part has been completed by other means (like the download having paused and restarted at
   * another time) by looking for the article terminator at the end of the file. Only checked when no download thread
   * is running.
   */
  public synchronized boolean checkComplete() {
    // Skipped while a thread is running, since the file is then still being written.
    if (thread == null && file != null) {
      FileInputStream f = null;
      // The file may not be there (in which case continue).
      byte[] buf = new byte[5];
      try {
        f = new FileInputStream(file);
        bytesOutput = file.length();
        if (bytesOutput >= 5) {
          f.skip(bytesOutput - 5);
          f.read(buf);
        }
        // A file shorter than five bytes leaves buf zeroed, so it never matches and is treated as
        // idle.
        if (new String(buf).compareTo("\r\n.\r\n") == 0) {
          // Part has completed, so make sure that the part size is valid.
          part.bytes = bytesOutput;
          setState(COMPLETE);
        } else setState(IDLE);
      } catch (FileNotFoundException e) {
        // A missing file just means the part has not started yet.
        bytesOutput = 0;
        setState(IDLE);
        
      } catch (Exception e) {
        setState(ERROR);
        error = e;
      } finally {
        try { 
          if (f != null) f.close(); 
        } catch (IOException e) {}
      }
    }
    return complete();
  }

  /** The download thread is running or paused. */
  public synchronized boolean isAlive() {
    return thread != null;
  }

  /** Resume the run() thread if it is suspended. */
  public synchronized void resume() {
    // Ignore resume when not isAlive().  Could already be complete or stopped.
    if (!isAlive()) return;
    if (threadSuspended) {
      threadSuspended = false;
      notify();
    }
  }

  public synchronized void pause() {
    // Ignore pause when not isAlive().  Could already be complete or stopped.
    if (!isAlive()) return;
    threadSuspended = true;
  }

  public synchronized void stop() {
    // Ignore stop when not isAlive().  Could already be complete or stopped.
    if (!isAlive()) return;
    threadStop = true;
    if (threadSuspended) {
      threadSuspended = false;
      notify();
    }
  }

}
