package aldator;

/**
 * Maps a binary type constant to a decoder instance.
 */
public class DecoderFactory {
  
  /** The class is uninstantiable. */
  private DecoderFactory() {}

  /** Return a decoder of the specified type. */
  public static Decoder newDecoder(int type) {
    if (type == Decoder.UUENC) return new uuDecoder();
    if (type == Decoder.YENC) return new yEncDecoder();
    // UNKNOWN, NONE or any other type yields null, so callers must check before use.
    return null;
  }
}
