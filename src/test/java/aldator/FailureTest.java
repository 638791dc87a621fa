/*
 * Starts the program on a port where nothing listens, so its first connection fails. On that one
 * program, in name order, it then goes through the prompt that offers Setup, a part whose article
 * is removed from the spool, and a rejected password. The server's printed log is counted to show
 * whether a login or a queue listing took place.
 */
package aldator;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** A refused connection, a part that fails and a wrong password, on one program. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FailureTest {
  static final String PROMPT = "Failed to connect to NNTP server.";
  static App.Server server;

  @BeforeClass
  public static void startProgram() throws Exception {
    App.prepare();
    server = new App.Server();
    // A freshly freed port has no listener, so the connection at start is refused.
    App.start("host=localhost", "port=" + App.freePort(), "user=alice", "pass=secret");
  }

  static String message(Container c) {
    for (Component k : c.getComponents()) {
      if (k instanceof JOptionPane) return "" + ((JOptionPane) k).getMessage();
      // Searches nested containers depth first for an option pane's message.
      if (k instanceof Container && message((Container) k) != null) return message((Container) k);
    }
    return null;
  }

  @Test
  public void a_refusedConnectionThenConfig() throws Exception {
    JDialog prompt = App.dialog(PROMPT);
    // The prompt names the exception and asks whether to check the configuration.
    assertTrue(message(prompt).matches("java.net.ConnectException: .*\\. Check configuration\\?"));
    App.answer(prompt, "Yes");
    final setupDialog setup = (setupDialog) App.dialog("Setup");
    App.edt(() -> setup.nntpPort.setText("" + server.port));
    App.answer(setup, "Ok");
    App.waitFor("the queue", () -> App.model().size() == 3);
  }

  @Test
  public void b_failedPart() throws Exception {
    // Deleting the stored article makes the server answer "no such article" for row 2.
    assertTrue(new File(App.spool, "alt.binaries.test/5").delete());
    App.edt(() -> {
      App.frame().itemTable.setRowSelectionInterval(2, 2);
      App.frame().popupStart.doClick();
    });
    App.waitStatus(2, "Failed");
    assertEquals("Download failed, double click item for details", App.frame().statusBar.getText());
    // The double click opens a modal dialog, so it is queued with later instead of waited on.
    App.later(() -> App.doubleClick(2));
    JDialog errors = App.dialog("Message");
    assertEquals("The following errors occured:\n  aldator.NNTPException: no such article\n", message(errors));
    App.answer(errors, "OK");
  }

  @Test
  public void c_wrongPasswordThenCancel() throws Exception {
    final setupDialog setup = App.config();
    App.edt(() -> setup.nntpPass.setText("wrong"));
    // The listings are counted before Ok, so the count after Cancel shows that no new listing was
    // asked for.
    int lists = server.count("> XQLIST");
    App.press(setup, "Ok");
    JDialog prompt = App.dialog(PROMPT);
    assertEquals("aldator.NNTPException: authentication rejected. Check configuration?", message(prompt));
    App.answer(prompt, "Cancel");
    // Cancelling the prompt also closes Setup.
    App.waitFor("Setup to close", () -> !setup.isShowing());
    assertEquals(lists, server.count("> XQLIST"));
    assertEquals(3, App.model().size());
  }

  @Test(timeout = 60000)
  public void d_failuresSeenBeforeGiveUp() throws Exception {
    // the password is still wrong: one more login, and no prompt
    int logins = server.count("> AUTHINFO PASS");
    App.edt(() -> App.frame().refreshButton.doClick());
    assertEquals(logins + 1, server.count("> AUTHINFO PASS"));
    // a refused connection again
    final setupDialog setup = App.config();
    // A new free port has no listener, so the next refresh is refused again and the queue keeps
    // its three rows.
    final int port = App.freePort();
    App.edt(() -> {
      setup.nntpPort.setText("" + port);
      setup.nntpPass.setText("secret");
    });
    App.answer(setup, "Ok");
    App.edt(() -> App.frame().refreshButton.doClick());
    assertEquals(3, App.model().size());
  }
}
