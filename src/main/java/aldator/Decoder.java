package aldator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Base decoder that copies input to output unchanged; subclasses override decode(Buffer, Buffer)
 * for real formats.
 */
public class Decoder {

  /** General buffer size, eg file read blocking. */
  protected static final int BFSZ = 16384;
  
  /** End of a line in an article: CRLF, whatever the system. */
  public static final String EOL = "\r\n";
  
  /** Offset and length values in output result. */
  protected class Buffer {
    public byte[] buf;
    /** Position of first valid byte in buf[]. */
    public int off;
    /** Total length of valid data in buf[]. */
    public int len;
    
    public Buffer(int initialLen) {
      buf = new byte[initialLen];
      off = 0;
      len = 0;
    }
    
    /**
     * Room left after the carried-over bytes at the front of buf.
     */
    int space() { return buf.length - off; }
  }
  
  public static final int UNKNOWN = 0; 
  public static final int NONE = 1; 
  public static final int UUENC = 2; 
  public static final int YENC = 3;
  
  /** Target file for decoding channel. Extending class must open this. */
  protected RandomAccessFile out = null;
  /** Set when the decode has completed. */
  protected boolean complete;
  /** Filename of decoded file. */
  public String filename = null;
  /** Total size of decoded file. */
  public long size = 0;
 
  public void close() {
    if (out != null) {
      try { out.close(); } catch (IOException e) {}
      out = null;
    }
  }
  
  /**
   * Returns true only if a subclass set complete; this base class never does, so it stops on end
   * of input or an empty result.
   */
  public boolean decode(RandomAccessFile in, String path) throws 
      IOException, FileNotFoundException, DecodeException {
    
    // Input buffer.
    Buffer b = new Buffer(BFSZ);
    Buffer result = new Buffer(BFSZ);
    
    // The output file must already be open, normally by the extending class.
    if (out == null) throw new DecodeException("No output file supplied");
    
    complete = false;
    while (!complete) {
      // New bytes are appended after any carried-over bytes; len counts both.
      int read = in.read(b.buf, b.off, b.space());
      // On end of input read returns -1, carried bytes or not.
      if (read == -1) break;
      b.len = b.off + read;
      decode(b, result);
      // An empty result means nothing more can be produced, so stop rather than loop forever.
      if (result.len == 0) break;
      out.write(result.buf, result.off, result.len);
      size += result.len;
    }
    return complete;
  }
  
  /**
   * Moves length bytes at offset to the start of buf and marks them as carried over, so the next
   * read appends after them.
   */
  protected void byteShift(Buffer in, int offset, int length) {
    // The temporary copy keeps the move correct when source and destination overlap.
    byte[] temp = new byte[length];
    System.arraycopy(in.buf, offset, temp, 0, length);
    System.arraycopy(temp, 0, in.buf, 0, length);
    in.len = in.off = length;
  }
  
  /** Compare length bytes of a starting at offa with b starting at offb. */
  protected boolean byteCompare(byte[] a, int offa, byte[] b, int offb, int length) {
    int i = 0;
    while (i < length && a[offa + i] == b[offb + i]) i++;
    return i == length;
  }
  
  /**
   * Pass-through: output is the first in.len bytes of input, ignoring in.off.
   */
  public void decode(Buffer in, Buffer out) {
    System.arraycopy(in.buf, 0, out.buf, 0, in.len);
    out.len = in.len;
    out.off = 0;
  }
  
}
