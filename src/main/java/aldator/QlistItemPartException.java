/*
 * Subclass for part-level errors, so catching QlistItemException also catches these.
 */
package aldator;

public class QlistItemPartException
  extends QlistItemException {
  public QlistItemPartException(String reason) {
    super(reason);
  }
}
