/*
 * Runs one program instance against a local news server and takes one user's queue through start,
 * listing, download, decoding, reordering, deletion, logging and About, in test-name order. Each
 * test depends on the state the earlier ones leave behind, so they cannot run alone or reordered.
 * Helpers build the expected bytes of each decoded file, id-only items for matching rows and a
 * snapshot of row order. The static list shown is filled by an observer added in c_download and
 * read in d_decode.
 */
package aldator;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Start, refresh, download, decode, reorder, delete, the debug log and About, on one program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QueueTest {
  /**
   * Started once for the class; tests compare its counts of lines such as "> XQLIST" before and
   * after an action.
   */
  static App.Server server;

  @BeforeClass
  public static void startProgram() throws Exception {
    App.prepare();
    server = new App.Server();
    // debug=true is what makes the DEBUG lines that g_debugLog searches for.
    App.start("host=localhost", "port=" + server.port, "user=alice", "pass=secret", "debug=true");
  }

  /** The file a decoded post must give, byte for byte (see the sample spool). */
  static byte[] posted(String name) {
    // single.bin is 300 bytes and the two multipart files 780; each byte comes from its own
    // formula cut to 8 bits, e.g. ydata.bin byte 7 is 7*37+11 = 270, stored as 14.
    byte[] b = new byte[name.equals("single.bin") ? 300 : 780];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) (name.equals("ydata.bin") ? i * 37 + 11 : name.equals("uudata.bin") ? i * 13 + 5 : 255 - i);
    return b;
  }

  @Test
  public void a_start() throws Exception {
    // The start arguments must have been saved in the user's settings under the nntp.* keys.
    Properties ini = App.ini("alice");
    assertEquals("localhost", ini.getProperty("nntp.host"));
    assertEquals("" + server.port, ini.getProperty("nntp.port"));
    assertEquals("alice", ini.getProperty("nntp.user.name"));
    assertEquals("secret", ini.getProperty("nntp.user.pass"));
    // tryLock throws OverlappingFileLockException when this same JVM already holds a lock on the
    // file, so reaching fail means the program running in this JVM does not hold alice.lck.
    try (FileChannel c = new RandomAccessFile(App.file("localhost", "alice.lck"), "rw").getChannel()) {
      c.tryLock();
      fail("the user's lock is not held");
    } catch (OverlappingFileLockException held) { }
    // Start lists the queue exactly once and gives one row per queued id.
    assertEquals(1, server.count("> XQLIST"));
    assertEquals(3, App.model().size());
  }

  @Test
  public void b_refresh() throws Exception {
    String[] ids = {"ydata", "uudata", "single"};
    // Each expected size is the sum of the item's part sizes, e.g. 646 + 648 = 1294 for ydata,
    // compared in the default locale's grouped format.
    long[] sizes = {646 + 648, 704 + 649, 512};
    for (int i = 0; i < 3; i++) {
      assertTrue(App.model().get(i).forItem(item(ids[i])));
      assertEquals(new DecimalFormat().format(sizes[i]), App.model().getValueAt(i, 1));
    }
    // Before decoding the row's name comes from the subject; d_decode waits for it to become the
    // real file name.
    assertEquals("_ydata.bin_ yEnc (1_2)", App.model().get(0).getFilename());
    // what a later start reads back
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(App.file("localhost", "alice.que")))) {
      // The queue is saved as a serialized Vector of QlistItem in row order, with uudata second
      // and holding both its parts.
      Vector queue = (Vector) in.readObject();
      assertEquals(3, queue.size());
      assertEquals("uudata", ((QlistItem) queue.get(1)).id);
      assertEquals(2, ((QlistItem) queue.get(1)).parts.size());
    }
    // File > Refresh keeps a fresh queue; the Refresh button asks the server again
    App.edt(() -> App.frame().fileRefresh.doClick());
    // File > Refresh must not send another XQLIST, so the count stays 1, while the Refresh button
    // raises it to 2.
    assertEquals(1, server.count("> XQLIST"));
    App.edt(() -> App.frame().refreshButton.doClick());
    assertEquals(2, server.count("> XQLIST"));
    assertEquals(3, App.model().size());
  }

  /**
   * Only the id is set, which is all the asserts rely on when asking a row through forItem whether
   * it holds that item.
   */
  static QlistItem item(String id) {
    QlistItem item = new QlistItem();
    item.id = id;
    return item;
  }

  /** The names the single-part row was repainted with. */
  static final Vector shown = new Vector();

  @Test
  public void c_download() throws Exception {
    final Vector seen = new Vector();
    // Observers go on before Go so every change from the start of the downloads is recorded:
    // status texts of row 0 here, and file names of row 2 for d_decode.
    App.model().get(0).addObserver((o, arg) -> seen.add(((Download) o).statusText()));
    App.model().get(2).addObserver((o, arg) -> shown.add(((Download) o).getFilename()));
    App.edt(() -> App.frame().goButton.doClick());
    App.waitFor("downloads", () -> {
      for (int i = 0; i < 3; i++) if (!"Complete".equals(App.status(i))) return false;
      return true;
    });
    assertTrue(seen.contains("Downloading"));
    for (int i = 0; i < 3; i++) assertEquals(100, App.model().get(i).progressBar.getValue());
    // Each part file in temp, read as ISO-8859-1 so every byte maps to one char, must hold the raw
    // article from its From: header to the CRLF dot line that ends an NNTP multi-line reply.
    for (String part : new String[] {"ydata_1", "ydata_2", "uudata_3", "uudata_4", "single_5"}) {
      String text = new String(Files.readAllBytes(App.file("localhost", "temp", part).toPath()), "ISO-8859-1");
      assertTrue(part, text.startsWith("From: ") && text.endsWith("\r\n.\r\n"));
    }
    // The speed label must show a kb/s figure once the downloads have run.
    assertTrue(App.frame().speedBar.getText().endsWith(" kb/s"));
  }

  @Test
  public void d_decode() throws Exception {
    String[] names = {"ydata.bin", "uudata.bin", "single.bin"};
    for (int i = 0; i < 3; i++) {
      final Download d = App.model().get(i);
      final String name = names[i];
      // Decoding follows the downloads, so the test waits for each row's name to become the
      // decoded file name, then compares that file with posted byte for byte.
      App.waitFor("decoded " + name, () -> name.equals(d.getFilename()));
      assertArrayEquals(name, posted(name), Files.readAllBytes(App.file(name).toPath()));
    }
    // The last name seen on the single-part row must be the decoded one, so its observers were
    // notified after decoding.
    App.waitFor("repaint", () -> "single.bin".equals(shown.lastElement()));
  }

  @Test
  public void e_reorder() throws Exception {
    final Download y = App.model().get(0), u = App.model().get(1), s = App.model().get(2);
    App.edt(() -> {
      // Rows 0 and 1 move down as a block past row 2; Up then restores the order, and the
      // selection must follow the moved rows back to 0 and 1.
      App.frame().itemTable.setRowSelectionInterval(0, 1);
      App.frame().downButton.doClick();
    });
    assertEquals(Arrays.asList(s, y, u), order());
    App.edt(() -> App.frame().upButton.doClick());
    assertEquals(Arrays.asList(y, u, s), order());
    assertArrayEquals(new int[] {0, 1}, App.frame().itemTable.getSelectedRows());
  }

  /**
   * Snapshot of the rows in table order, compared with the expected order.
   */
  static java.util.List order() {
    java.util.List l = new java.util.ArrayList();
    for (int i = 0; i < App.model().size(); i++) l.add(App.model().get(i));
    return l;
  }

  @Test
  public void f_delete() throws Exception {
    // Deleting the third row, single, must send XQDELETE with its id, remove its temp part and
    // drop the row; the refresh that follows must not bring it back.
    App.edt(() -> {
      App.frame().itemTable.setRowSelectionInterval(2, 2);
      App.frame().popupDelete.doClick();
    });
    assertEquals(2, App.model().size());
    assertEquals(1, server.count("> XQDELETE single"));
    assertFalse(App.file("localhost", "temp", "single_5").exists());
    App.edt(() -> App.frame().refreshButton.doClick());
    assertEquals(3, server.count("> XQLIST"));
    assertEquals(2, App.model().size());
    assertFalse(App.model().get(0).forItem(item("single")) || App.model().get(1).forItem(item("single")));
  }

  @Test
  public void g_debugLog() throws Exception {
    // The user's log must hold debug lines, including the XQLIST sent to the server, but never the
    // password given at start.
    String log = new String(Files.readAllBytes(App.file("localhost", "log", "alice.log").toPath()));
    assertTrue(log.contains("(DEBUG) (") && log.contains("writeLine line(XQLIST)"));
    assertFalse(log.contains("secret"));
    // an exception's stack trace reaches the file at once
    LogFile trace = new LogFile(new File(App.home, "trace.log").getPath());
    trace.setLevel(LogFile.DEBUG);
    // open must succeed before anything is written; the file is then read back while this logger
    // stays open.
    assertTrue(trace.open());
    trace.exception("failed", new Exception("the cause"), false);
    log = new String(Files.readAllBytes(new File(App.home, "trace.log").toPath()));
    assertTrue(log, log.contains("(failed) java.lang.Exception: the cause"));
  }

  @Test
  public void h_about() throws Exception {
    App.later(() -> App.frame().helpAbout.doClick());
    JDialog about = App.dialog("About");
    String text = "";
    // The labels sit one container below the content pane's first component; each label's text is
    // added with a newline.
    for (java.awt.Component c : ((java.awt.Container) about.getContentPane().getComponent(0)).getComponents())
      for (java.awt.Component l : ((java.awt.Container) c).getComponents())
        if (l instanceof JLabel) text += ((JLabel) l).getText() + "\n";
    // Name line then version line, in that order.
    assertEquals("SurgeGet\nVersion 1.0a6\n", text);
    App.answer(about, "OK");
  }
}
