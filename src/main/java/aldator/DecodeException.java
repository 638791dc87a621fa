package aldator;

/** Advise caller that the file being decoded is corrupt or unrecognized. */
public class DecodeException extends Exception {

  /**
   * Message text is shown to the caller as the reason decoding stopped.
   */
  public DecodeException(String text) { super(text); }
  
}
