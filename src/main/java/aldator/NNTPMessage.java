/*
 * Opens a stored article read-only and finds where its encoded binary starts. getBinaryType scans
 * from the top once, caching the type and the offset of the first line that marks yEnc or
 * uuencode; readBinary returns the same RandomAccessFile positioned there, so callers read through
 * its shared file pointer.
 */
package aldator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NNTPMessage {

  private RandomAccessFile file = null;
  // Decoder.UNKNOWN until the message has been checked
  private int binaryType = Decoder.UNKNOWN;
  private long binaryOffset = 0;

  private void dmsg(String msg) {
    AldaTor.dmsg(this + ": " + msg);
  }

  public NNTPMessage(String _file)
  throws FileNotFoundException {
    file = new RandomAccessFile(_file, "r");
    try {
      dmsg("file(" + _file + ") length(" + file.length() + ")");
    }
    catch (IOException ex) {
      AldaTor.exception("Error getting message length", ex, false);
    }
  }

  public void close() {
    if (file != null) {
      try {
        file.close();
      }
      catch (IOException ex) {
        AldaTor.exception("error closing file!", ex, false);
      }
    }
  }

  public RandomAccessFile readBinary()
  throws DecodeException, IOException {
    if (getBinaryType() == Decoder.NONE) {
      throw new DecodeException("No binary part found in message.");
    }
    try {
      file.seek(binaryOffset);
    }
    catch (IOException ex) {
      // Really bad!
    }
    return file;
  }

  public int getBinaryType()
  throws IOException {
    if (binaryType == Decoder.UNKNOWN) {
      String line = null;
      // oset always holds the start of the line just read, since it moves only past lines that did
      // not match.
      long oset = 0;
      file.seek(0);
      while ( (line = file.readLine()) != null) {
        if (line.length() >= 8
        && line.substring(0, 8).equals("=ybegin ")) {
          binaryType = Decoder.YENC;
          file.seek(oset);
          break;
        }
        else if (line.length() >= 6
        && line.substring(0, 6).equals("begin ")) {
          binaryType = Decoder.UUENC;
          file.seek(oset);
          break;
        }
        else if (line.length() == 61
        && line.charAt(0) == 'M') {
          binaryType = Decoder.UUENC;
          file.seek(oset);
          break;
        }
        else {
          oset = file.getFilePointer();
        }
      }
      // A null line means the scan hit end of file with no marker.
      if (line == null) {
        binaryType = Decoder.NONE;
      } else {
        binaryOffset = oset;
      }
    }
    return binaryType;
  }
}
