/*
 * A queued entry from an XQLIST reply: an id, a status and parts, one QlistItemPart per
 * tab-separated line. add keeps adding parts to the item while the line's id matches and starts a
 * fresh item when it differs. A local filename and size can be attached, and changing either calls
 * AldaTor.saveQueue.
 */
package aldator;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class QlistItem
  implements Serializable {

  private String filename = null;
  /**
   * null means the size has not been set, so equalSize is false for every value.
   */
  private Long size = null;

  public String id = null;
  public String status = null;
  public Vector parts = null;

  public QlistItem() {
  }

  public QlistItem(String response)
    throws QlistItemException, QlistItemPartException {
    add(response);
  }

  public QlistItem add(String response)
    throws QlistItemPartException, QlistItemException {
    QlistItemPart part = null;
    QlistItem item = this;
    String[] toks = response.split("\t");
    // The part is parsed first, so a missing group or subject throws before this item changes.
    part = new QlistItemPart(this, toks);
    for (int i = 0; i < toks.length; i++) {
      String vals[] = toks[i].split("=");
      // Tokens are key=value; a value containing "=" splits into more pieces and is skipped.
      if (vals.length != 2) {
        continue;
      }
      if (vals[0].equals("id")) {
        if (item.id != null
          && item.id.equals(vals[1]) == false) {
          item = new QlistItem();
        }
        item.id = vals[1];
      }
      else if (vals[0].equals("status")) {
        // Only the first status seen for an item is kept.
        if (item.status == null) {
          item.status = vals[1];
        }
      }
    }
    if (item.id == null) {
      throw new QlistItemException("'id' is null");
    }
    if (item.parts == null) {
      item.parts = new Vector();
    }
    // The part points at the item that receives it, which is new when the id changed.
    part.item = item;
    item.parts.add(part);
    return item;
  }

  public void setFilename(String _filename) {
    if (equalFilename(_filename) == false) {
      filename = _filename;
      AldaTor.saveQueue();
    }
  }

  public boolean equalFilename(String _filename) {
    return filename != null
      && filename.compareTo(_filename) == 0;
  }

  public String getFilename() {
    return filename;
  }

  public void setSize(long _size) {
    if (equalSize(_size) == false) {
      size = new Long(_size);
      AldaTor.saveQueue();
    }
  }

  public boolean equalSize(long _size) {
    return size != null
      && size.longValue() == _size;
  }

  public Long getSize() {
    return size;
  }

  public int totalPartSize() {
    int total = 0;
    for (Enumeration e = parts.elements();
      e.hasMoreElements();) {
      QlistItemPart part = (QlistItemPart)e.nextElement();
      total += (int)part.bytes;
    }
    return total;
  }
}
