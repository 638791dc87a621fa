/*
 * Checks that Throttle grants any amount with no rate set, then at 1 kb/s at most 1024 bytes a
 * window: 600, the remaining 424, then 0.
 */
package aldator;

import org.junit.Test;

import static org.junit.Assert.*;

/** The bytes handed out in each second's window. */
public class ThrottleTest {
  @Test
  public void capsEachWindow() throws Exception {
    Throttle t = new Throttle();
    assertEquals(5000, t.queryBytes(5000));
    t.setKBytesPerSec(1);
    assertEquals(600, t.queryBytes(600));
    assertEquals(424, t.queryBytes(600));
    assertEquals(0, t.queryBytes(600L));
    Thread.sleep(1100);
    assertEquals(600, t.queryBytes(600));
  }
}
