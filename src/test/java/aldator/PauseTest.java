package aldator;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JTable;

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
      w.write("nntp.max=1\nnntp.maxspeed=1\n");
    }
    server = new App.Server();
    App.start("host=localhost", "port=" + server.port, "user=alice", "pass=secret");
  }

  static void waitStatus(final int row, final String status) throws Exception {
    App.waitFor("row " + row + " " + status, () -> status.equals(App.status(row)));
  }

  @Test
  public void a_limits() throws Exception {
    long start = System.currentTimeMillis();
    App.edt(() -> App.frame().goButton.doClick());
    for (int i = 0; i < 3; i++) waitStatus(i, "Complete");
    double seconds = (System.currentTimeMillis() - start) / 1000.0;
    long bytes = 0;
    for (int i = 0; i < 3; i++) bytes += App.model().get(i).bytesComplete;
    assertEquals(3239, bytes);
    // 1 k/s: a second's window of 1024 bytes at the most, and the first at once
    assertTrue(bytes + " bytes in " + seconds + " s", bytes <= 1024 * (seconds + 1));
    // the queue's connection and one for the parts
    assertEquals(2, server.count("connection from"));
    for (int i = 0; i < 3; i++) {
      final Download d = App.model().get(i);
      App.waitFor("decoded", () -> d.getFilename().endsWith(".bin"));
    }
  }

  @Test
  public void b_pauseAndResume() throws Exception {
    // a paused row keeps its connection: let the others have their own
    AldaTor.setSetting("nntp.max", 0);
    for (File f : App.file("localhost", "temp").listFiles()) f.delete();
    App.edt(() -> App.frame().fileRefresh.doClick());
    for (int i = 0; i < 3; i++) assertEquals("Stopped", App.status(i));
    int articles = server.count("> ARTICLE");

    App.edt(() -> {
      App.frame().goButton.doClick();
      App.frame().fileStop.doClick();
    });
    for (int i = 0; i < 3; i++) waitStatus(i, "Paused");
    assertEquals(articles, server.count("> ARTICLE"));

    // popup Start: only the selected row
    App.edt(() -> {
      App.frame().itemTable.setRowSelectionInterval(0, 0);
      App.frame().popupStart.doClick();
    });
    waitStatus(0, "Complete");
    assertEquals("Paused", App.status(1));
    assertEquals("Paused", App.status(2));

    // popup Stop: only the selected row
    App.edt(() -> {
      App.frame().itemTable.setRowSelectionInterval(1, 1);
      App.frame().fileStart.doClick();
      App.frame().popupStop.doClick();
    });
    waitStatus(2, "Complete");
    assertEquals("Paused", App.status(1));

    // a double click starts the selected row; Stop All pauses it again
    App.edt(() -> {
      doubleClick(1);
      App.frame().stopButton.doClick();
    });
    Thread.sleep(500);
    assertEquals("Paused", App.status(1));
    App.edt(() -> doubleClick(1));
    waitStatus(1, "Complete");
    assertEquals(articles + 5, server.count("> ARTICLE"));
  }

  static void doubleClick(int row) {
    JTable t = App.frame().itemTable;
    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
        5, t.getRowHeight() * row + 5, 2, false, MouseEvent.BUTTON1));
  }
}
