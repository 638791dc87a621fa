package aldator;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JProgressBar;

/**
 * An entire article that is being downloaded.
 * <p>
 * Controls a number of parts (DownloadFiles) in order to download an entire article.
 * </p>
 * <p>
 * Note: The article progress is recalculated every time one of the parts fires an update.
 */
public class Download extends Observable implements Observer, Runnable {

  public static final int STATE_STOPPED = 0;

  public static final int STATE_PAUSED = 1;

  public static final int STATE_DOWNLOADING = 2;

  public static final int STATE_COMPLETE = 3;

  public static final int STATE_FAILED = 4;

  /** Reference to the underlying item in the queue. */
  private QlistItem item = null;

  /** The vector of files to download. */
  private Vector files = null;

  /** The path of the folder where the parts are downloaded to. */
  private String lastPath = null;

  /** Current download status, propagated to observers. */
  private int status;

  /** Progress bar displayed in download view. */
  public JProgressBar progressBar = null;

  /** Selection status. */
  public Boolean isSelected = null;

  /** Total calculated size. */
  public long bytes;

  /** Total number of parts in article. */
  public int parts;

  /** Bytes downloaded. */
  public long bytesComplete;

  public int partsComplete;

  public int partsDecoded;

  /**
   * Controlling thread objects. Note that Thread.suspend(), Thread.resume() and Thread.stop() have been deprecated and
   * therefore cannot be used in this multi-threaded class.
   */
  private boolean threadStop = false;

  private boolean threadSuspended = false;

  private Thread thread = null;

  /** Monitor the download speed. */
  private Speed spd = new Speed();

  /**
   * The queue item must have at least one part, since the first part's subject names the file when
   * none is set.
   */
  public Download(QlistItem _item) {
    item = _item;

    // Part count is fixed here; refresh() rebuilds files only once, so later changes to item.parts
    // are not tracked.
    parts = item.parts.size();

    // Recalculate article total using the sum of part totals.
    bytes = item.totalPartSize();

    // Make up a filename for the article if necessary.
    if (item.getFilename() == null) {
      QlistItemPart part = (QlistItemPart) item.parts.elementAt(0);
      item.setFilename(Util.subjectToFilename(part.subject));
    }

    progressBar = new JProgressBar(0, 100);
    isSelected = new Boolean(false);
    // Builds the part files and the initial progress, so files is non-null after construction.
    refresh();
  }

  /**
   * Two passes: count errors to size the array, then fill it; both run under the lock so the count
   * cannot change between them.
   */
  public synchronized String[] getErrors() {
    int nerr = 0;
    Enumeration e = files.elements();
    while (e.hasMoreElements()) {
      DownloadFile file = (DownloadFile) e.nextElement();
      if (file.error == null) continue;
      nerr++;
    }
    String[] errList = new String[nerr];
    nerr = 0;
    e = files.elements();
    while (e.hasMoreElements()) {
      DownloadFile file = (DownloadFile) e.nextElement();
      if (file.error == null) continue;
      errList[nerr++] = file.error.toString();
    }
    return errList;
  }

  public synchronized int getStatus() {
    return this.status;
  }

  public synchronized String statusText() {
    switch (status) {
    case STATE_PAUSED:
      return "Paused";
    case STATE_DOWNLOADING:
      return "Downloading";
    case STATE_COMPLETE:
      return "Complete";
    case STATE_FAILED:
      return "Failed";
    }
    return "Stopped";
  }

  private synchronized void setStatus(int newStatus) {
    this.status = newStatus;
    setChanged();
    notifyObservers(this);
  }

  public String toString() {
    return "[" + getClass().getName() + '@' + Integer.toHexString(hashCode()) + "] thread(" + thread + ") item("
        + item + ")  bytes(" + bytesComplete + "/" + bytes + ") parts(" + partsComplete + "/" + parts + ")";
  }

  /**
   * Matches by queue id, not identity, so a rebuilt QlistItem still finds its download.
   */
  public boolean forItem(QlistItem _item) {
    return item.id.equals(_item.id);
  }

  /** Update download status based on current state of files. */
  public void refresh() {

    // Part files are created once and this download observes each to receive progress updates.
    if (files == null) {
      files = new Vector();
      Enumeration e = item.parts.elements();
      while (e.hasMoreElements()) {
        QlistItemPart part = (QlistItemPart) e.nextElement();
        DownloadFile file = new DownloadFile(part, AldaTor.getPath("path.temp"));
        file.addObserver(this);
        files.add(file);
      }
    }

    dmsg("Refresh");
    partsDecoded = 0;
    partsComplete = 0;
    bytesComplete = 0;
    Enumeration e = files.elements();
    while (e.hasMoreElements()) {
      DownloadFile file = (DownloadFile) e.nextElement();
      // checkComplete also reloads each part's length from disk, so bytesComplete is rebuilt from
      // scratch.
      if (file.checkComplete()) partsComplete++;
      bytesComplete += file.length();
    }

    bytes = item.totalPartSize();
    
    // Check for download file.
    if (item.getFilename() != null && item.getSize() != null) {
      File f = new File(AldaTor.appFile("path.download", item.getFilename()));
      // The article counts as decoded when the output file exists with the exact expected size.
      if (f.exists() && f.length() == item.getSize().longValue()) partsDecoded = files.size();
    }
    
    // All parts complete wins over any current status; otherwise only COMPLETE drops back to
    // STOPPED.
    if (this.parts == partsComplete) setStatus(STATE_COMPLETE);
    else {
      switch (getStatus()) {
      // Except for a pending decode, go to idle.
      case STATE_COMPLETE:
        setStatus(STATE_STOPPED);
        break;
      }
    }
    dmsg("Refresh complete");
    updateProgress();
  }

  /**
   * Delete download and tell server (if possible) to remove from the queue.
   */
  public void delete() {
    NNTPServer server = null;
    stop();
    try {
      // Clear queue on server.
      server = AldaTor.connect(0, 1000, false, true);
      // Without a server connection the queue entry and the local part files are both left in
      // place.
      if (server == null) return;
      try {
        server.xqdelete(item.id);
      } finally {
        server.release();
      }
      // Delete file.
      Enumeration e = files.elements();
      while (e.hasMoreElements()) {
        DownloadFile file = (DownloadFile) e.nextElement();
        file.delete();
      }
    } catch (Exception e) {
      AldaTor.error(null, e, "Failed to delete queue item", true, false);
    }
  }

  public synchronized void setPath(String _temp) {
    Enumeration e = files.elements();
    while (e.hasMoreElements()) {
      DownloadFile file = (DownloadFile) e.nextElement();
      file.setPath(_temp);
    }
  }

  /** Accept notification that download input stream is ready. */
  public synchronized void update(Observable o, Object arg) {
    DownloadFile file = (DownloadFile) arg;
    // Note this runs on every notification from a finished part, so partsComplete may be
    // incremented more than once per part.
    if (file.complete()) {
      // Update the part to the actual size.
      file.part.bytes = file.length();
      // Recalculate article total using the sum of part totals.
      bytes = item.totalPartSize();
      partsComplete++;
    }
    bytesComplete += file.takeRecent();
    updateProgress();
  }

  /**
   * Update progress bar and status bar.
   */
  public synchronized void updateProgress() {
    // Percent of total bytes, e.g. 250 of 1000 gives 25; bytes of zero produces NaN, which casts
    // to 0.
    int percentComplete = (int) ((double) bytesComplete / (double) bytes * 100.0);
    String value;

    spd.sample(bytesComplete);
    // Speed sampling stops once every part is done, so the overall average is reported from then
    // on.
    if (!spd.isStopped() && partsComplete == parts) spd.stop();

    if (bytesComplete == 0) value = "none";
    else if (bytesComplete == bytes) value = "done";
    else {
      DecimalFormat fmt = new DecimalFormat();
      fmt.setGroupingSize(3);
      value = fmt.format(bytesComplete);
    }

    value += " (" + percentComplete + "%)";

    DecimalFormat fmt = new DecimalFormat("0.00");
    spd.average();
    if (spd.isStopped()) value += "(" + fmt.format(spd.averageOverall()) + " kb/s)";
    else
      value += "(" + fmt.format(spd.average()) + " kb/s)";

    progressBar.setValue((int) ((double) bytesComplete / (double) bytes * 100.0));
    progressBar.setString(value);
    setChanged();
    notifyObservers(this);
  }

  /** If running, return the current average speed, or if stopped, return the average overall speed. */
  public double getSpeed() {
    if (spd.isStopped()) return spd.averageOverall();
    else
      return spd.average();
  }

  /** Get the filename of the article. */
  String getFilename() {
    return item.getFilename();
  }

  private void dmsg(String msg) {
    AldaTor.dmsg(this + ": " + msg);
  }

  /**
   * This thread starts all the parts downloading and, once all parts are complete, decodes them.
   */
  public void run() {
    NNTPServer server = null;
    int ifile;
    // Reset the speed before running.
    spd.reset();
    setStatus(STATE_DOWNLOADING);
    // Loop polls every 100 ms so pause and stop requests are seen without interrupting the thread.
    while (!threadStop && partsComplete < parts) {
      try {
        Thread.sleep(100L);
        synchronized (this) {
          if (threadSuspended && !threadStop) {
            setStatus(STATE_PAUSED);
            // Pause each file before waiting.
            Enumeration e = files.elements();
            while (e.hasMoreElements()) {
              DownloadFile file = (DownloadFile) e.nextElement();
              file.pause();
            }
            // Wakes any thread waiting on this monitor before blocking until resume() or stop()
            // notifies.
            notify();
            wait();
            setStatus(STATE_DOWNLOADING);
          }
        }
      }
      catch (InterruptedException e) {
      }
      if (threadStop) break;
      // Report failed files and start idle ones, each on its own connection.
      ifile = 0;
      Enumeration e = files.elements();
      while (e.hasMoreElements() && !threadSuspended && !threadStop) {
        DownloadFile file = (DownloadFile) e.nextElement();
        // The first failed part ends the whole download; its state is cleared so a later resume
        // retries it, and its error is kept for the details.
        if (file.isState(DownloadFile.ERROR)) {
          AldaTor.error(
              null,
              null,
              "Download failed, double click item for details",
              true,
              false);
          file.setState(DownloadFile.IDLE);
          setStatus(STATE_FAILED);
          threadStop = true;
          break;
        } else if (file.isState(DownloadFile.IDLE)) {
          server = null;
          try {
            // Connection priority is governed by the Download. Add to that
            // the index of this file so that the files themselves compete
            // for the next available connection.
            server = AldaTor.connect(AldaTor.getPriority(this)
                + ifile, 1, false, false);
          } catch (Exception ex) {
            // No more connections are available.
            pause();
            break;
          }
          if (server != null) {
            try {
              file.setPath(AldaTor.getPath("path.temp"));
              // Start the download.
              server.group(file.part.group);
              server.article(file.part.itemno, file);
            } // A general exception means the server has a problem.
            catch (Exception ex) {
              // The server is released here only on failure; on success the part thread releases
              // it when finished.
              server.release();
              file.setState(DownloadFile.ERROR);
              file.error = ex;
            }
          }
        }
        ifile++;
      }
    }

    // Keep FAILED visible; any other exit from the loop reports STOPPED.
    if (getStatus() != STATE_FAILED) setStatus(STATE_STOPPED);
    // Stop the running files before terminating the download thread.
    Enumeration e = files.elements();
    while (e.hasMoreElements()) {
      DownloadFile file = (DownloadFile) e.nextElement();
      // Part threads stop before decoding so none are still writing to the files.
      file.stop();
    }

    if (partsComplete == parts) {
      Decoder dec = null;
      NNTPMessage msg = null;
      setStatus(STATE_COMPLETE);
      // All downloads complete, decode them.
      e = files.elements();
      while (e.hasMoreElements()) {
        DownloadFile file = (DownloadFile) e.nextElement();
        try {
          msg = new NNTPMessage(file.getFilename());
          // The first part determines the decoder type for every part of the article.
          if (dec == null) dec = DecoderFactory.newDecoder(msg.getBinaryType());
          // Note newDecoder returns null for unknown types; the resulting exception is recorded as
          // an error on that part.
          if (dec.decode(msg.readBinary(), AldaTor.getPath("path.download"))) {
            partsDecoded++;
            // All files will end up with the same name.
            item.setFilename(dec.filename);
            updateProgress();
          }
        } catch (Exception ex) {
          file.setState(DownloadFile.ERROR);
          file.error = ex;
        } finally {
          if (msg != null) {
            msg.close();
            msg = null;
          }
        }
      }
    }
    
    synchronized (this) {
      // Indicate that this download is dead.
      thread = null;
    }
  }

  /** The download thread is running or paused. */
  public synchronized boolean isAlive() {
    return thread != null;
  }

  /** Start or resume the run() thread. */
  public synchronized void resume() {
    // No thread running, so start one.
    if (!isAlive()) {
      // Cleared before the thread starts, so a stop() that follows at once is kept.
      threadStop = false;
      thread = new Thread(this);
      thread.start();
    } else if (!threadSuspended) return;
    else {
      threadSuspended = false;
      notify();
    }
    // Status is recalculated and suspended parts resume only when this call started or woke the
    // thread.
    refresh();
    Enumeration e = files.elements();
    while (e.hasMoreElements()) {
      DownloadFile file = (DownloadFile) e.nextElement();
      file.resume();
    }
  }

  public synchronized void pause() {
    if (!isAlive()) return;
    // Only sets a flag; the run loop notices it at its next poll and pauses the parts.
    threadSuspended = true;
  }

  public synchronized void stop() {
    if (!isAlive()) return;
    threadStop = true;
    // A paused thread must be woken, or it would never see the stop flag.
    if (threadSuspended) {
      threadSuspended = false;
      notify();
    }
  }

}
