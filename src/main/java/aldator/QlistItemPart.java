/*
 * One part of a queued item, read from tab-split key=value tokens: group, subject, item number,
 * size in bytes, part number and date. Unknown keys and tokens that do not split into exactly two
 * pieces are skipped; a non-numeric item, size, part or date value, or a missing group or subject,
 * throws QlistItemPartException.
 */
package aldator;

import java.io.Serializable;
import java.util.Date;

public class QlistItemPart
  implements Serializable {

  /**
   * Back reference set from the constructor argument and repointed by QlistItem.add.
   */
  QlistItem item = null;

  public String group = null;
  public String subject = null;
  public Date date = null;
  public long bytes = 0;
  public int itemno = 0;
  public int number = 0;

  public QlistItemPart(QlistItem _item, String[] toks)
    throws QlistItemPartException {
    item = _item;
    for (int i = 0; i < toks.length; i++) {
      String vals[] = toks[i].split("=");
      if (vals.length != 2) {
        continue;
      }
      if (vals[0].equals("group")) {
        group = vals[1];
      }
      else if (vals[0].equals("subject")) {
        subject = vals[1];
      }
      else if (vals[0].equals("item")) {
        try {
          itemno = Integer.parseInt(vals[1]);
        }
        catch (NumberFormatException ex) {
          throw new QlistItemPartException(
            "'item=" + vals[1] +
            "' is not a valid integer");
        }
      }
      else if (vals[0].equals("size")) {
        try {
          bytes = Long.parseLong(vals[1]);
        }
        catch (NumberFormatException ex) {
          throw new QlistItemPartException(
            "'size=" + vals[1] +
            "' is not a valid long");
        }
      }
      else if (vals[0].equals("part")) {
        try {
          number = Integer.parseInt(vals[1]);
        }
        catch (NumberFormatException ex) {
          throw new QlistItemPartException(
            "'number=" + vals[1] +
            "' is not a valid integer");
        }
      }
      else if (vals[0].equals("date")) {
        try {
          // For example 1500000000 is below 100000000000, so it is read as seconds and becomes
          // 1500000000000 milliseconds.
          long time = Long.parseLong(vals[1]);
          // Seconds since 1970, or milliseconds where the value is too large to be seconds.
          date = new Date(time < 100000000000L ? time * 1000 : time);
        }
        catch (NumberFormatException ex) {
          throw new QlistItemPartException(
            "'date=" + vals[1] +
            "' is not a valid integer");
        }
      }
    }
    // Checked after the loop, so token order does not matter; a repeated key keeps its last value.
    if (group == null) {
      throw new QlistItemPartException("'group=' was not present");
    }
    if (subject == null) {
      throw new QlistItemPartException("'subject=' was not present");
    }
  }
}
