/*
 * Checked exception for an XQLIST line that cannot form a queue item.
 */
package aldator;

public class QlistItemException
  extends Exception {
  public QlistItemException(String reason) {
    super(reason);
  }
}
