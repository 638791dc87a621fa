/*
 * Caps throughput at bytesPerSec for each one-second window. queryBytes grants at most the budget
 * that is left and adds the grant to bytesThisSec, and reset starts a new window once a second has
 * passed. A rate of 0 turns the cap off, so every request is granted in full.
 */
package aldator;

public class Throttle {
  private long bytesPerSec = 0;
  private long startOfSec = 0;
  private long bytesThisSec = 0;

  public synchronized void setBytesPerSec(long bps) {
    bytesPerSec = bps;
  }

  public synchronized void setKBytesPerSec(long kbps) {
    setBytesPerSec(kbps * 1024);
  }

  public synchronized void setMBytesPerSec(long mbps) {
    setKBytesPerSec(mbps * 1024);
  }

  public synchronized void setGBytesPerSec(long gbps) {
    setMBytesPerSec(gbps * 1024);
  }

  public synchronized long queryBytes(long b) {
    long r;

    if (bytesPerSec == 0) return b;

    reset();

    // With a 1024 B/s cap and 1000 bytes already granted this second, r is 24, so a 100-byte
    // request gets 24.
    r = bytesPerSec - bytesThisSec;

    if (r > b) r = b;

    bytesThisSec += r;

    return r;
  }

  public synchronized int queryBytes(int b) {
    long r;

    if (bytesPerSec == 0) return b;

    reset();

    r = bytesPerSec - bytesThisSec;

    if (r > b) r = b;

    bytesThisSec += r;

    return (int)r;
  }

  private synchronized void reset() {
    if ((startOfSec == 0) ||
        (System.currentTimeMillis() - startOfSec >= 1000)) {
      startOfSec = System.currentTimeMillis();
      bytesThisSec = 0;
    }
  }
}
