/*
 * Wraps one NNTP connection that threads take turns on: aquire waits until state is IDLE and marks
 * it INUSE with a priority, and release returns it to IDLE and wakes the waiters. Commands go out
 * as CRLF-ended lines, and readResponse splits each reply's first line into the public code and
 * line fields, throwing NNTPException unless the code's first digit is the one expected. After
 * ARTICLE, pendingData stays set until pendingComplete, and release drops such a connection
 * without QUIT. Multi-line LIST and XQLIST replies are read up to a lone "." line.
 */
package aldator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

public class NNTPServer {

  /**
   * Splits input on LF, drops every CR and stores at most MAX_NNTP_LINE bytes per line; the rest
   * of a longer line comes back on the next call.
   */
  static class NNTPInputStream
      extends BufferedInputStream {

    private static final int MAX_NNTP_LINE = 1024;
    private byte[] buffer;
    private final NNTPServer owner;

    public NNTPInputStream(NNTPServer server, InputStream in) {
      super(in);
      owner = server;
      buffer = new byte[MAX_NNTP_LINE];
    }

    public NNTPInputStream(NNTPServer server, InputStream in, int size) {
      super(in, size);
      owner = server;
      buffer = new byte[MAX_NNTP_LINE];
    }

    int readLine(byte[] aArray, int aOffset, int aLength)
        throws IOException {
      int i = 0;
      while (i < aLength) {
        int b = read();
        // The end of the stream before any byte of a line is a closed connection.
        if (b == -1 && i == 0) {
          throw new EOFException("Connection closed");
        }
        if (b == -1 || b == '\n') {
          break;
        }
        else if (b != '\r') {
          aArray[aOffset + i++] = (byte) b;
        }
      }
      return i;
    }

    int readLine(byte[] aArray)
        throws IOException {
      return readLine(aArray, 0, aArray.length);
    }

    String readLine()
        throws IOException {
      int i = readLine(buffer);
      // The String is built at once because the shared buffer is overwritten by the next read;
      // bytes are decoded with the platform charset.
      return new String(buffer, 0, i);
    }
  }

  public static int IDLE = 0;
  public static int INUSE = 1;

  private Socket sk = null;
  private NNTPInputStream in = null;
  private BufferedOutputStream out = null;
  private boolean pendingData = false;
  private boolean loggedIn = false;
  private int priority = 0;

  /**
   * Both are set before the network call, so they record attempts even when the call fails.
   */
  public long lastLogin = 0;
  public long lastConnect = 0;
  public int state = IDLE;
  /**
   * After readResponse, code holds the three-digit number and line the text after it.
   */
  public String line = null;
  public int code = 0;

  public NNTPServer() {
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void dmsg(String msg) {
    AldaTor.dmsg(this + ": " + msg);
  }

  /**
   * Waits at most once, up to waitFor milliseconds, with 0 meaning until notified; an interrupt
   * ends the wait early, and if another thread took the server first the result is false.
   */
  public synchronized boolean aquire(int _priority, int waitFor) {
    dmsg("aquire priority(" + _priority + ") waitFor(" + waitFor + ")");
    if (state != IDLE) {
      try {
        wait(waitFor);
      }
      catch (InterruptedException ex) {
      }
      if (state != IDLE) {
        return false;
      }
    }
    state = INUSE;
    priority = _priority;
    return true;
  }

  public synchronized int release() {
    int _priority = priority;
    dmsg("release");
    // Unread article text may still be on the stream, so the connection is closed without sending
    // QUIT.
    if (pendingData == true) {
      try {
        disconnect(true);
      }
      catch (Exception e) {
      }
      pendingData = false;
    }
    state = IDLE;
    priority = 0;
    notifyAll();
    return _priority;
  }

  public void connect(String host, int port)
      throws IOException, SecurityException, NNTPException {
    dmsg("connect host(" + host + ") port(" + port + ")");
    disconnect(false);
    lastConnect = System.currentTimeMillis();
    sk = new Socket(host, port);
    in = new NNTPInputStream(this, sk.getInputStream(), AldaTor.bufferSize);
    out = new BufferedOutputStream(sk.getOutputStream());
    // The greeting must carry a 2xx code.
    readResponse(2);
  }

  public NNTPInputStream getInputStream()
      throws IOException {
    return in;
  }

  public BufferedOutputStream getOutputStream()
      throws IOException {
    return out;
  }

  public boolean connected() {
    return sk != null;
  }

  public boolean loggedin() {
    return loggedIn;
  }

  public void disconnect(boolean hardClose)
      throws IOException, NNTPException {
    if (sk == null) {
      return;
    }
    if (sk.isClosed() == true) {
      return;
    }
    dmsg("disconnect");
    try {
      if (hardClose == false) {
        // If QUIT fails, its exception still propagates after the finally block has closed
        // everything.
        quit();
      }
    } finally {
      // The streams and socket close even where QUIT fails.
      out.close();
      out = null;
      in.close();
      in = null;
      sk.close();
      sk = null;
      loggedIn = false;
    }
  }

  public void login(String user, String pass)
      throws IOException, NNTPException {
    if (user == null || pass == null
        || user.length() == 0
        || pass.length() == 0) {
      throw new NNTPException("user or pass missing");
    }
    else {
      lastLogin = System.currentTimeMillis();
      writeLine("AUTHINFO USER " + user);
      // A 3xx reply asks for the password; loggedIn is set only once the password gets a 2xx.
      readResponse(3);
      writeLine("AUTHINFO PASS " + pass);
      readResponse(2);
      loggedIn = true;
    }
  }

  public void quit()
      throws IOException, NNTPException {
    writeLine("QUIT");
    readResponse(2);
  }

  public Vector groups()
      throws IOException, NNTPException {
    Vector list = null;
    writeLine("LIST");
    readResponse(2);
    list = new Vector();
    while (true) {
      readLine();
      if (line.equals(".")) {
        break;
      }
      // Lines that do not split into four fields still become NNTPGroup objects with default
      // fields.
      list.addElement(new NNTPGroup(line));
    }
    return list;
  }

  public void group(String group)
      throws IOException, NNTPException {
    writeLine("GROUP " + group);
    readResponse(2);
  }

  public void article(int number, DownloadFile obj)
      throws IOException, NNTPException {
    writeLine("ARTICLE " + number);
    readResponse(2);
    // The article text is left on the stream for obj.initRun, which receives this server;
    // pendingData marks it until pendingComplete.
    pendingData = true;
    obj.initRun(this);
  }

  public void pendingComplete() {
    pendingData = false;
  }

  public Vector xqlist()
      throws IOException, NNTPException {
    Vector list = null;
    writeLine("XQLIST");
    readResponse(2);
    list = new Vector();
    QlistItem item = null;
    while (true) {
      readLine();
      if (line.equals(".")) {
        break;
      }
      try {
        // Lines with the same id join one item, which is listed only once; add returns a new item
        // for a different id, and that one is appended. A line that fails to parse is logged and
        // skipped, leaving item unchanged.
        if (item == null) {
          item = new QlistItem(line);
        }
        else {
          QlistItem nitem = item.add(line);
          if (nitem == item) {
            continue;
          }
          item = nitem;
        }
        list.addElement(item);
      }
      catch (QlistItemException e) {
        AldaTor.error(null, e, "With queue item (" + line + ")", false, false);
      }
    }
    return list;
  }

  public void xqstatus(String id)
      throws IOException, NNTPException {
    writeLine("XQSTATUS " + id);
    readResponse(2);
  }

  public void xqdelete(String id)
      throws IOException, NNTPException {
    writeLine("XQDELETE " + id);
    readResponse(2);
  }

  public String readLine()
      throws IOException {
    dmsg("readLine");
    if (in != null) {
      line = in.readLine();
      dmsg("readLine line(" + line + ")");
      return line;
    }
    // Without a connection nothing is read and line keeps its previous value.
    return null;
  }

  public void readResponse(int expected)
      throws IOException, NNTPException {
    dmsg("readResponse");
    readLine();
    if (line.length() < 3) {
      throw new NNTPException("No reply code: " + line);
    }
    code = Integer.parseInt(line.substring(0, 3));
    // For example "211 42 1 42 misc.test" gives code 211 and line "42 1 42 misc.test"; a bare
    // "200" leaves line empty.
    line = line.substring(Math.min(4, line.length()));
    dmsg("readResponse code(" + code + ") line(" + line + ")");
    ok(expected);
  }

  public void write(String line)
      throws IOException {
    if (out != null) {
      out.write(line.getBytes());
    }
  }

  public void flush()
      throws IOException {
    if (out != null) {
      out.flush();
    }
  }

  public void writeLine(String line)
      throws IOException {
    if (out != null) {
      // keep the password out of the debug log
      if (line.startsWith("AUTHINFO PASS ")) {
        dmsg("writeLine line(AUTHINFO PASS ****)");
      }
      else {
        dmsg("writeLine line(" + line + ")");
      }
      out.write(line.getBytes());
      out.write("\r\n".getBytes());
      out.flush();
    }
  }

  private void ok(int expected)
      throws NNTPException {
    // expected is the first digit: 2 accepts 200 to 299, and the failure message is the reply
    // text.
    if (code >= expected * 100
        && code < expected * 100 + 100) {
      return;
    }
    throw new NNTPException(line);
  }

  private void jbInit() throws Exception {

  }
}
