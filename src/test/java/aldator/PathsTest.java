/*
 * Checks that AldaTor.makeFile joins a folder and a name with exactly one separator, whether
 * either side already ends or starts with one, and that an empty name gives the bare folder.
 */
package aldator;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.*;

/** File names joined to folders, with and without separators. */
public class PathsTest {
  @Test
  public void makeFile() {
    // Built from File.separator so the same expectations hold on any platform.
    String s = File.separator;
    assertEquals(s + "a" + s + "b", AldaTor.makeFile(s + "a", "b"));
    assertEquals(s + "a" + s + "b", AldaTor.makeFile(s + "a" + s, "b"));
    assertEquals(s + "a" + s + "b", AldaTor.makeFile(s + "a", s + "b"));
    assertEquals(s + "a" + s + "b", AldaTor.makeFile(s + "a" + s, s + "b"));
    assertEquals(s + "a", AldaTor.makeFile(s + "a" + s, ""));
    assertEquals(s + "a", AldaTor.makeFile(s + "a", ""));
  }
}
