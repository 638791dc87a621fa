package aldator;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.Test;

import static org.junit.Assert.*;

/** File > Exit and closing the window, each in a program of its own. */
public class ExitTest {

  /** The program in a child JVM: start it, report its rows, then leave it as args[0] says. */
  public static void main(String[] args) throws Exception {
    // args[0] says how to leave; the rest are the program's own arguments.
    App.start(Arrays.copyOfRange(args, 1, args.length));
    // without the server: give up connecting
    for (Window w : Window.getWindows())
      if (w instanceof JDialog && w.isShowing()) App.answer((JDialog) w, "Cancel");
    App.edt(() -> { });
    System.out.println("rows=" + App.model().size());
    if (args[0].equals("exit"))
      App.later(() -> App.frame().fileExit.doClick());
    else
      App.later(() -> App.frame().dispatchEvent(new WindowEvent(App.frame(), WindowEvent.WINDOW_CLOSING)));
    // If the program hasn't ended the JVM within 20 s, exit code 3 fails the exit-value check.
    Thread.sleep(20000);
    System.exit(3);
  }

  static String run(String how, int port) throws Exception {
    // The child gets this test's home and class path.
    Process p = new ProcessBuilder(App.java(), "-Duser.home=" + App.home, "-cp", System.getProperty("java.class.path"),
        "aldator.ExitTest", how, "host=localhost", "port=" + port, "user=alice", "pass=secret")
        .redirectErrorStream(true).redirectOutput(new File(App.home, how + ".out")).start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    String out = new String(Files.readAllBytes(new File(App.home, how + ".out").toPath()));
    // The child's output becomes the failure message.
    assertEquals(out, 0, p.exitValue());
    return out;
  }

  @Test
  public void exitSavesAndEnds() throws Exception {
    App.prepare();
    App.Server server = new App.Server();
    assertTrue(run("exit", server.port).contains("rows=3"));
    assertNotNull(App.ini("alice").getProperty("queue.age"));
    // a later start reads the saved queue back, without the server
    server.process.destroy();
    // With the server gone, rows=3 can only come from the queue saved by the first run.
    server.process.waitFor();
    assertTrue(run("close", server.port).contains("rows=3"));
  }
}
