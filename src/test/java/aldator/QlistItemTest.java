/*
 * Builds QlistItem objects from tab-separated key=value queue lines, checking that lines sharing
 * an id become parts of one item, that a date is read in either unit, and the exact message given
 * for each refused line.
 */
package aldator;

import org.junit.Test;

import static org.junit.Assert.*;

/** Queue lines as XQLIST sends them. */
public class QlistItemTest {
  static final String A1 = "id=a\tstatus=queued\tgroup=g\tsubject=s\titem=11\tsize=100\tpart=1";

  @Test
  public void partsAreJoinedById() throws Exception {
    QlistItem a = new QlistItem(A1);
    // A line with an existing id returns the same item and only appends a part; its status does
    // not replace the first one, as the later assert on a.status shows.
    assertSame(a, a.add("id=a\tstatus=done\tgroup=g\tsubject=s\titem=12\tsize=50\tpart=2"));
    QlistItem b = a.add("id=b\tgroup=h\tsubject=t\titem=13");
    assertNotSame(a, b);
    assertEquals("queued", a.status);
    assertEquals(2, a.parts.size());
    // 100 + 50 from the two parts' size fields.
    assertEquals(150, a.totalPartSize());
    QlistItemPart part = (QlistItemPart) b.parts.get(0);
    assertEquals("b", b.id);
    assertSame(b, part.item);
    assertEquals("h", part.group);
    assertEquals(13, part.itemno);
    // With no size field the part starts at zero bytes.
    assertEquals(0, part.bytes);
  }

  @Test
  public void datesInSecondsOrMilliseconds() throws Exception {
    // A ten-digit seconds value and a thirteen-digit milliseconds value must give the same
    // instant.
    for (String date : new String[] {"1700000000", "1700000000000"}) {
      QlistItemPart part = (QlistItemPart) new QlistItem(A1 + "\tdate=" + date).parts.get(0);
      assertEquals(1700000000000L, part.date.getTime());
    }
  }

  @Test
  public void badLinesAreRefused() {
    String[][] cases = {
        {"id=a\tsubject=s", "'group=' was not present"},
        {"id=a\tgroup=g", "'subject=' was not present"},
        {"group=g\tsubject=s", "'id' is null"},
        {"id=a\tgroup=g\tsubject=s\titem=x", "'item=x' is not a valid integer"},
        {"id=a\tgroup=g\tsubject=s\tsize=1k", "'size=1k' is not a valid long"}};
    for (String[] c : cases) {
      try {
        new QlistItem(c[0]);
        // Reached only when the line is accepted; the expected message never begins with
        // "accepted: ", so this fails and names the line.
        assertEquals(c[1], "accepted: " + c[0]);
      } catch (QlistItemException e) {
        assertEquals(c[1], e.getMessage());
      }
    }
  }
}
