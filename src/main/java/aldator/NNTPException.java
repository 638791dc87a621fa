/*
 * Checked exception for a failed NNTP exchange, carrying the reply text or reason.
 */
package aldator;

public class NNTPException
  extends Exception {

  public NNTPException(String text) {
    super(text);
  }
}
