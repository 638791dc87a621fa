/*
 * Starts the program with no arguments, so it names no server, then names the server through
 * Setup, and finally points the root setting at an empty folder. The tests run in name order on
 * one program.
 */
package aldator;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** A first start that names no server, then File > Config, on one program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunTest {
  static App.Server server;

  @BeforeClass
  public static void startServer() throws Exception {
    App.prepare();
    server = new App.Server();
  }

  @Test(timeout = 60000)
  public void a_startWithoutServer() throws Exception {
    // Even with no host, the start ends with "Queue refreshed" and an empty queue, inside the
    // test's timeout.
    App.start();
    assertEquals("Queue refreshed", App.frame().statusBar.getText());
    assertEquals(0, App.model().size());
  }

  @Test
  public void b_configNamesTheServer() throws Exception {
    final setupDialog setup = App.config();
    App.edt(() -> {
      setup.nntpHost.setSelectedItem("localhost");
      setup.nntpPort.setText("" + server.port);
      setup.nntpUser.setText("alice");
      setup.nntpPass.setText("secret");
    });
    App.answer(setup, "Ok");
    // Ok saves the settings to alice's file for localhost, and the queue fills with the three
    // items from the spool.
    App.waitFor("the queue", () -> App.model().size() == 3);
    assertEquals("localhost", App.ini("alice").getProperty("nntp.host"));
  }

  @Test
  public void c_configWithNoHostFolders() throws Exception {
    File empty = new File(App.home, "empty");
    assertTrue(empty.mkdir());
    // With an empty folder as the root, Setup's host list has no entries.
    AldaTor.setSetting("path.root", empty.getPath());
    setupDialog setup = App.config();
    assertEquals(0, setup.nntpHost.getItemCount());
    App.answer(setup, "Cancel");
  }
}
