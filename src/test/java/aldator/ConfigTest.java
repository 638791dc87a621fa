package aldator;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** File > Config: OK, a refused user, another host and Cancel, on one program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigTest {
  static App.Server server, other;
  /**
   * Shared by the tests: test d acts on the dialog that test c opened, which the refusal leaves
   * showing.
   */
  static setupDialog dialog;

  @BeforeClass
  public static void startProgram() throws Exception {
    App.prepare();
    write(new File(App.spool, "users"), "alice secret\nbob pw2\n");
    write(new File(App.spool, "queue/bob"), "single alt.binaries.test 5\n");
    App.file("otherhost").mkdirs();
    // Saved settings for another host: choosing otherhost in test d loads this port and password
    // into the dialog.
    write(App.file("otherhost", "bob.ini"), "nntp.host=otherhost\nnntp.port=4321\nnntp.user.name=bob\nnntp.user.pass=pw3\n");
    server = new App.Server();
    other = new App.Server();
    App.start("host=localhost", "port=" + server.port, "user=alice", "pass=secret");
  }

  static void write(File f, String text) throws Exception {
    try (FileWriter w = new FileWriter(f)) {
      w.write(text);
    }
  }

  static void open() throws Exception {
    dialog = App.config();
  }

  @Test
  public void a_okStoresSettingsAndMovesParts() throws Exception {
    // The queue is downloaded first so that its part files exist in the old temp folder before Ok
    // moves them.
    App.edt(() -> App.frame().goButton.doClick());
    App.waitDecoded();
    open();
    assertEquals("localhost", dialog.nntpHost.getSelectedItem());
    assertEquals("" + server.port, dialog.nntpPort.getText());
    assertEquals("alice", dialog.nntpUser.getText());
    assertEquals("secret", dialog.nntpPass.getText());
    assertEquals(App.file().getPath(), dialog.pathDownload.getText());
    assertEquals(App.file("localhost", "temp").getPath(), dialog.pathTemp.getText());
    assertEquals(App.file("localhost", "log").getPath(), dialog.pathLog.getText());

    final File temp = new File(App.home, "newtemp"), down = new File(App.home, "newdown");
    App.edt(() -> {
      dialog.nntpMax.setSelectedItem("5");
      dialog.nntpMaxSpeed.setSelectedItem("50");
      dialog.pathTemp.setText(temp.getPath());
      dialog.pathDownload.setText(down.getPath());
    });
    App.answer(dialog, "Ok");
    Properties ini = App.ini("alice");
    assertEquals("5", ini.getProperty("nntp.max"));
    assertEquals("50", ini.getProperty("nntp.maxspeed"));
    assertEquals(temp.getPath(), ini.getProperty("path.temp"));
    assertEquals(down.getPath(), ini.getProperty("path.download"));
    String[] parts = temp.list();
    Arrays.sort(parts);
    // The five part files, named from the item id and the part number, are now in the new temp
    // folder, and the old folder is left empty.
    assertArrayEquals(new String[] {"single_5", "uudata_3", "uudata_4", "ydata_1", "ydata_2"}, parts);
    assertEquals(0, App.file("localhost", "temp").list().length);
    // no file is left open in the new folder
    for (File fd : new File("/proc/self/fd").listFiles())
      if (fd.exists()) assertFalse(Files.readSymbolicLink(fd.toPath()).startsWith(temp.toPath()));
    // Ok also refreshes the queue once the settings are saved.
    assertEquals("Queue refreshed", App.frame().statusBar.getText());
  }

  @Test
  public void b_okChangesServerAndUser() throws Exception {
    open();
    App.edt(() -> {
      dialog.nntpPort.setText("" + other.port);
      dialog.nntpUser.setText("bob");
      dialog.nntpPass.setText("pw2");
      // "many" is not a number, and the saved nntp.max stays 5 from test a, as the assertion below
      // checks.
      dialog.nntpMax.setSelectedItem("many");
    });
    App.answer(dialog, "Ok");
    Properties ini = App.ini("bob");
    assertEquals("" + other.port, ini.getProperty("nntp.port"));
    assertEquals("bob", ini.getProperty("nntp.user.name"));
    assertEquals("pw2", ini.getProperty("nntp.user.pass"));
    assertEquals("5", ini.getProperty("nntp.max"));
    // the refreshed queue is bob's, from the other server
    assertEquals(1, other.count("> XQLIST"));
    // Bob's queue holds only the single item.
    assertEquals(1, App.model().size());
    assertTrue(App.model().get(0).forItem(QueueTest.item("single")));
  }

  @Test
  public void c_userOfAnotherInstance() throws Exception {
    byte[] saved = Files.readAllBytes(App.file("localhost", "bob.ini").toPath());
    // Holding the lock on carol's lock file makes the program see another instance for that user.
    // The lock is released when the channel closes at the end of the try.
    try (FileChannel c = new RandomAccessFile(App.file("localhost", "carol.lck"), "rw").getChannel()) {
      assertNotNull(c.tryLock());
      open();
      App.edt(() -> dialog.nntpUser.setText("carol"));
      App.press(dialog, "Ok");
      App.waitFor("refusal", () -> App.frame().statusBar.getText().equals(
          "An instance of SurgeGet for user (carol@localhost) is already running"));
    }
    // After the refusal the dialog stays open, and neither the user in memory nor bob's saved file
    // has changed.
    assertTrue(dialog.isShowing());
    assertEquals("bob", AldaTor.getSetting("nntp.user.name"));
    assertArrayEquals(saved, Files.readAllBytes(App.file("localhost", "bob.ini").toPath()));
  }

  @Test
  public void d_otherHostThenCancelOrClose() throws Exception {
    byte[] saved = Files.readAllBytes(App.file("localhost", "bob.ini").toPath());
    // Picking a host loads that host's saved settings into the fields at once.
    App.edt(() -> dialog.nntpHost.setSelectedItem("otherhost"));
    assertEquals("4321", dialog.nntpPort.getText());
    assertEquals("pw3", dialog.nntpPass.getText());
    App.answer(dialog, "Cancel");
    // An empty task on the event thread waits until the events that Cancel queued have run.
    App.edt(() -> { });
    assertEquals("localhost", AldaTor.getSetting("nntp.host"));
    assertEquals("" + other.port, AldaTor.getSetting("nntp.port"));
    assertArrayEquals(saved, Files.readAllBytes(App.file("localhost", "bob.ini").toPath()));
    // a download can connect again
    assertTrue(new File(App.home, "newtemp/single_5").delete());
    // The part file was deleted, so the item has to be fetched again, which shows that a
    // connection still works after Cancel.
    App.edt(() -> App.frame().goButton.doClick());
    App.waitStatus(0, "Complete");

    // closing the window cancels too
    open();
    App.edt(() -> dialog.nntpHost.setSelectedItem("otherhost"));
    // A window-closing event instead of Cancel must also restore the host and leave no lock held.
    App.edt(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
    App.waitFor("Setup to close", () -> !dialog.isShowing());
    assertEquals("localhost", AldaTor.getSetting("nntp.host"));
    assertFalse(AldaTor.isLocked());
  }
}
