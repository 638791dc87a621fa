package aldator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.Assert.fail;

/** Runs the program as a user would: the stand-in server as a child process, the program in this JVM. */
class App {
  /**
   * A condition polled by waitFor; an exception from ok() ends the wait and reaches the caller.
   */
  interface Check { boolean ok() throws Exception; }

  static File home;
  static File spool;

  /** A temporary home and a copy of the sample spool. */
  static void prepare() throws Exception {
    home = Files.createTempDirectory("home").toFile();
    spool = new File(home, "spool");
    Path from = Paths.get("stubs/spool");
    try (Stream<Path> s = Files.walk(from)) {
      // Files.walk yields each directory before its contents, and copying a directory creates it
      // empty, so every parent exists before its files are copied.
      for (Path p : (Iterable<Path>) s::iterator)
        Files.copy(p, spool.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
    // Must be set before the program starts; the helpers below look for its files under this home.
    System.setProperty("user.home", home.getPath());
  }

  static int freePort() throws Exception {
    // Port 0 lets the system pick an unused port; the socket is closed before the number is
    // returned.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** The stand-in server on a free port; what it prints is collected in its log. */
  static class Server {
    final int port;
    final Process process;
    final StringBuffer log = new StringBuffer();

    Server() throws Exception {
      port = freePort();
      process = new ProcessBuilder(java(), "stubs/NewsServer.java", "" + port, spool.getPath())
          .redirectErrorStream(true).start();
      // The child is destroyed when this JVM exits.
      Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
      final BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
      // A daemon thread drains the child's output so it never stalls on a full pipe, and it
      // doesn't keep this JVM alive.
      Thread t = new Thread(() -> {
        try {
          // StringBuffer, because this thread appends while the test thread reads.
          for (String l = r.readLine(); l != null; l = r.readLine()) log.append(l).append('\n');
        } catch (Exception e) { }
      });
      t.setDaemon(true);
      t.start();
      waitFor("server up", () -> log.indexOf("listening") >= 0);
    }

    /** How often the server printed text, once what it printed so far has been read. */
    int count(String text) throws InterruptedException {
      // The pause lets the reader append output already sent. Matches may overlap: "aa" counts 2
      // in "aaa".
      Thread.sleep(200);
      int n = 0;
      for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) n++;
      return n;
    }
  }

  static String java() {
    return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
  }

  /** Start the program as its main does, and wait until its start has run. */
  static void start(String... args) throws Exception {
    AldaTor.main(args);
    waitFor("main window", () -> frame() != null);
    // An empty task returns only after the events queued before it have run.
    edt(() -> { });
  }

  static mainFrame frame() {
    // Only a visible mainFrame counts, so one built but not yet shown gives null.
    for (java.awt.Frame f : java.awt.Frame.getFrames())
      if (f instanceof mainFrame && f.isVisible()) return (mainFrame) f;
    return null;
  }

  static DownloadTableModel model() {
    return (DownloadTableModel) frame().itemTable.getModel();
  }

  static String status(int row) {
    // Column 2 holds the status text.
    return (String) model().getValueAt(row, 2);
  }

  static File file(String... names) {
    File f = new File(home, "SurgeGet");
    // Each name is one folder level down: file("localhost", "temp") is localhost/temp in the
    // program's folder.
    for (String n : names) f = new File(f, n);
    return f;
  }

  static void waitFor(String what, Check c) throws Exception {
    // Polls every 50 ms for up to 30 seconds.
    long end = System.currentTimeMillis() + 30000;
    while (!c.ok()) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      Thread.sleep(50);
    }
  }

  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** For actions that open a modal window: they return only when it closes. */
  static void later(Runnable r) {
    SwingUtilities.invokeLater(r);
  }

  static JDialog dialog(final String title) throws Exception {
    final JDialog[] found = new JDialog[1];
    // Titles must match exactly; of several showing dialogs, the last one found is returned.
    waitFor("window " + title, () -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) found[0] = (JDialog) w;
      return found[0] != null;
    });
    return found[0];
  }

  /** File > Config, and the Setup window it opens. */
  static setupDialog config() throws Exception {
    // Run later: the click returns only when the modal Setup window closes.
    later(() -> frame().fileConfig.doClick());
    return (setupDialog) dialog("Setup");
  }

  static AbstractButton button(Container c, String text) {
    // Depth first; the first button with exactly this text is returned.
    for (Component k : c.getComponents()) {
      if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
      if (k instanceof Container) {
        AbstractButton b = button((Container) k, text);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** Press a button of a window as the user would; a modal window's button returns at once. */
  static void press(Container w, String text) {
    final AbstractButton b = button(w, text);
    later(() -> b.doClick());
  }

  /** Press a button of a window and wait until the window has closed. */
  static void answer(final Window w, String text) throws Exception {
    press(w, text);
    waitFor("window to close", () -> !w.isShowing());
  }

  static void waitStatus(final int row, final String status) throws Exception {
    waitFor("row " + row + " " + status, () -> status.equals(status(row)));
  }

  /** Wait until every row has taken its decoded file's name. */
  static void waitDecoded() throws Exception {
    for (int i = 0; i < model().size(); i++) {
      final Download d = model().get(i);
      // A row counts as decoded once its file name ends in ".bin".
      waitFor("decoded", () -> d.getFilename().endsWith(".bin"));
    }
  }

  /** A double click with the left button on a row of the table. */
  static void doubleClick(int row) {
    JTable t = frame().itemTable;
    // x=5 and y=rowHeight*row+5 fall inside the row's first cell; click count 2, left button.
    t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
        5, t.getRowHeight() * row + 5, 2, false, MouseEvent.BUTTON1));
  }

  /** The saved settings of a user on localhost. */
  static Properties ini(String user) throws Exception {
    Properties p = new Properties();
    // A missing settings file throws here.
    try (FileInputStream in = new FileInputStream(file("localhost", user + ".ini"))) {
      p.load(in);
    }
    return p;
  }
}
