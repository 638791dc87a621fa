/*
 * Checks NNTPServer against tiny servers that each take one connection and send canned replies.
 * The cases are a greeting of the wrong class, a login reply of the wrong class, a queue listing
 * with a line that lacks a subject, and a group listing that is either complete or cut short. Each
 * server thread answers every line it reads with the next reply, so the replies line up with the
 * client's commands in order.
 */
package aldator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/** The reply codes NNTPServer accepts, a queue listing with a bad line, and a group listing. */
public class NNTPServerTest {
  /** A server on the loopback address that sends the greeting, then one reply for each line it reads. */
  static int serve(final String... replies) throws Exception {
    final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread t = new Thread(() -> {
      try (Socket s = ss.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        OutputStream out = s.getOutputStream();
        for (int i = 0; i < replies.length; i++) {
          // The first reply is the greeting and goes out before any line is read. Each later reply
          // waits for one command line, and the loop stops if the client closes.
          if (i > 0 && in.readLine() == null) break;
          out.write(replies[i].getBytes());
          out.flush();
        }
        // Shutting down output gives the client end of stream after the last reply, which is how a
        // listing gets cut short. One more line is then read before the listener closes.
        s.shutdownOutput();
        in.readLine();
        ss.close();
      } catch (Exception e) { }
    });
    t.setDaemon(true);
    t.start();
    return ss.getLocalPort();
  }

  @Test
  public void repliesOfTheWrongClassRaise() throws Exception {
    NNTPServer server = new NNTPServer();
    try {
      // A 5xx greeting is refused, and the text after the code becomes the exception message.
      server.connect("localhost", serve("502 go away\r\n"));
      fail("a 5xx greeting was taken");
    } catch (NNTPException e) {
      assertEquals("go away", e.getMessage());
    }
    server = new NNTPServer();
    // 281 answers AUTHINFO USER with the wrong class of reply, so login raises and the client is
    // not logged in.
    server.connect("localhost", serve("200 hello\r\n", "281 too soon\r\n"));
    try {
      server.login("alice", "secret");
      fail("a 2xx reply to AUTHINFO USER was taken");
    } catch (NNTPException e) {
      assertFalse(server.loggedin());
    }
  }

  @Test
  public void xqlistSkipsBadLines() throws Exception {
    NNTPServer server = new NNTPServer();
    server.connect("localhost", serve("200 hello\r\n", "282 queue\r\n" + QlistItemTest.A1 + "\r\n"
        + "id=a\tgroup=g\titem=12\r\n"
        + "id=a\tgroup=g\tsubject=s\titem=13\r\n"
        + "id=b\tgroup=g\tsubject=s\titem=14\r\n.\r\n"));
    // The line without a subject is skipped; the rest give two items, the first with two parts.
    Vector list = server.xqlist();
    assertEquals(2, list.size());
    assertEquals(2, ((QlistItem) list.get(0)).parts.size());
    assertEquals("b", ((QlistItem) list.get(1)).id);
  }

  @Test(timeout = 10000)
  public void groupsUntilTheConnectionCloses() throws Exception {
    NNTPServer server = new NNTPServer();
    server.connect("localhost", serve("200 hello\r\n", "215 list\r\nalt.test 20 11 y\r\nalt.read 5 1 n\r\n.\r\n"));
    Vector groups = server.groups();
    NNTPGroup g = (NNTPGroup) groups.get(0);
    assertEquals("alt.test", g.name);
    // In a listing line the last item number comes before the first: 20 is last, 11 is first, and
    // "y" means posting is allowed.
    assertEquals(11, g.firstItem);
    assertEquals(20, g.lastItem);
    assertTrue(g.canPost);
    assertFalse(((NNTPGroup) groups.get(1)).canPost);

    server = new NNTPServer();
    server.connect("localhost", serve("200 hello\r\n", "215 list\r\nalt.test 20 11 y\r\n"));
    try {
      // With no dot line, the listing reaches end of stream and raises IOException instead of
      // returning.
      server.groups();
      fail("a listing cut short ended");
    } catch (IOException closed) { }
    // QUIT gets no reply, yet the socket is closed
    try {
      server.disconnect(false);
    } catch (IOException closed) { }
    // The client reports itself disconnected even though disconnect raised.
    assertFalse(server.connected());
  }
}
