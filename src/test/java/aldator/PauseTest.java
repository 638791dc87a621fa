package aldator;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Max Connections and Max Speed as saved settings, then pause and resume, on one program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
  static App.Server server;

  @BeforeClass
  public static void startProgram() throws Exception {
    App.prepare();
    App.file().mkdirs();
    try (FileWriter w = new FileWriter(App.file("default.ini"))) {
      // One connection for parts and 1 k/s, written before App.start so the program starts with
      // these saved settings.
      w.write("nntp.max=1\nnntp.maxspeed=1\n");
    }
    server = new App.Server();
    App.start("host=localhost", "port=" + server.port, "user=alice", "pass=secret");
  }

  /**
   * Methods run in name order: b_pauseAndResume relies on the rows this test completed.
   */
  @Test
  public void a_limits() throws Exception {
    long start = System.currentTimeMillis();
    App.edt(() -> App.frame().goButton.doClick());
    for (int i = 0; i < 3; i++) App.waitStatus(i, "Complete");
    double seconds = (System.currentTimeMillis() - start) / 1000.0;
    long bytes = 0;
    for (int i = 0; i < 3; i++) bytes += App.model().get(i).bytesComplete;
    // All three rows together, so the limit below covers every byte fetched.
    assertEquals(3239, bytes);
    // 1 k/s: a second's window of 1024 bytes at the most, and the first at once
    assertTrue(bytes + " bytes in " + seconds + " s", bytes <= 1024 * (seconds + 1));
    // the queue's connection and one for the parts
    assertEquals(2, server.count("connection from"));
    // Lets decoding finish before the next test empties the temp folder.
    App.waitDecoded();
  }

  @Test
  public void b_pauseAndResume() throws Exception {
    // a paused row keeps its connection: let the others have their own
    AldaTor.setSetting("nntp.max", 0);
    // With the parts gone, Refresh shows every row as Stopped and a later start fetches each part
    // again.
    for (File f : App.file("localhost", "temp").listFiles()) f.delete();
    App.edt(() -> App.frame().fileRefresh.doClick());
    for (int i = 0; i < 3; i++) assertEquals("Stopped", App.status(i));
    int articles = server.count("> ARTICLE");

    App.edt(() -> {
      App.frame().goButton.doClick();
      App.frame().fileStop.doClick();
    });
    for (int i = 0; i < 3; i++) App.waitStatus(i, "Paused");
    // Stopping straight after Go pauses every row before any article is asked for.
    assertEquals(articles, server.count("> ARTICLE"));

    // popup Start: only the selected row
    App.edt(() -> {
      App.frame().itemTable.setRowSelectionInterval(0, 0);
      App.frame().popupStart.doClick();
    });
    App.waitStatus(0, "Complete");
    assertEquals("Paused", App.status(1));
    assertEquals("Paused", App.status(2));

    // popup Stop: only the selected row
    App.edt(() -> {
      App.frame().itemTable.setRowSelectionInterval(1, 1);
      // File Start runs every row; the popup Stop then pauses only row 1, so row 2 still
      // completes.
      App.frame().fileStart.doClick();
      App.frame().popupStop.doClick();
    });
    App.waitStatus(2, "Complete");
    assertEquals("Paused", App.status(1));

    // a double click starts the selected row; Stop All pauses it again
    App.edt(() -> {
      App.doubleClick(1);
      App.frame().stopButton.doClick();
    });
    // A fixed wait, since nothing should change: the row must still be paused afterwards.
    Thread.sleep(500);
    assertEquals("Paused", App.status(1));
    App.edt(() -> App.doubleClick(1));
    App.waitStatus(1, "Complete");
    // Five parts in all (2 + 2 + 1), each fetched once more after the temp folder was emptied.
    assertEquals(articles + 5, server.count("> ARTICLE"));
  }
}
