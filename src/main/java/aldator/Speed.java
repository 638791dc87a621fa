/*
 * Measures transfer speed in KB/s from cumulative byte totals kept in a 50-slot ring with
 * timestamps. sample writes the slot at index and then advances it, and both averages read
 * backward through prevIndex. After stop, sample ignores input and the averages end at the stop
 * time, until go or reset clears everything.
 */
package aldator;

public class Speed {
  private final int MAX_INDEX = 50;

  private long samples[];
  private long times[];
  private long stopped;
  private long started;
  private int index;

  /**
   * Steps back amt slots with wraparound. With index 0, prevIndex(1) is 49, the newest slot after
   * a full lap.
   */
  private int prevIndex(int amt) {
    int idx;
    for (idx = index-amt;idx<0; idx+=MAX_INDEX);
    return idx;
  }

  private void incIndex() {
    if (++index == MAX_INDEX) index = 0;
  }

  public Speed() {
    reset();
  }

  public synchronized void reset() {
    samples = new long[MAX_INDEX];
    times = new long[MAX_INDEX];
    stopped = 0;
    started = 0;
    index = 0;
  }

  public synchronized void sample(long bytes) {
    if (isStopped()) return;
    if (started == 0)
      started = System.currentTimeMillis();
    times[index] = System.currentTimeMillis();
    samples[index] = bytes;
    incIndex();
  }

  public synchronized boolean isStopped() {
    return stopped != 0;
  }

  public synchronized void stop() {
    stopped = System.currentTimeMillis();
  }

  public synchronized void go() {
    reset();
  }

  public synchronized double averageOverall() {
    double now = stopped;

    if (started == 0) return 0;
    if (now == 0) now = System.currentTimeMillis();

    return (samples[prevIndex(1)] / 1024.0) / ((now - started)/1000.0);
  }

  public synchronized double average() {
    int i;
    long now = stopped;

    if (now == 0) now = System.currentTimeMillis();

    // Walks back from the newest sample until one is over 15 seconds old, up to 48 slots. Empty
    // slots have time 0 and end the walk, and slot i-1 becomes the baseline for the rate.
    for (i=1;i<MAX_INDEX-1;i++)
      if (now - times[prevIndex(i)] > 15000) break;

    if (now == times[prevIndex(i-1)])
      return 0.0;

    return ((samples[prevIndex(1)] - samples[prevIndex(i-1)])/1024.0)/
      ((now - times[prevIndex(i-1)])/1000.0);
  }

}
