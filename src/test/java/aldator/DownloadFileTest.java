/*
 * Checks a part file found on disk: it counts as complete only once it ends with the dot
 * terminator line. Completion also sets the file's state and the part's byte count.
 */
package aldator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.*;

/** A part file found on disk: complete when it ends with the article's terminator. */
public class DownloadFileTest {
  @Test
  public void checkComplete() throws Exception {
    File dir = Files.createTempDirectory("parts").toFile();
    QlistItemPart part = (QlistItemPart) new QlistItem("id=x\tgroup=g\tsubject=s\titem=7\tsize=999").parts.get(0);
    DownloadFile file = new DownloadFile(part, dir.getPath());
    // The file name is made from the item id and the part number, x and 7, under the given folder.
    assertEquals(new File(dir, "x_7").getAbsolutePath(), file.getFilename());
    assertFalse(file.checkComplete());
    assertTrue(file.isState(DownloadFile.IDLE));

    try (FileOutputStream out = new FileOutputStream(file.getFilename())) {
      out.write("Subject: s\r\n\r\nbody\r\n".getBytes());
    }
    assertFalse(file.checkComplete());
    assertTrue(file.isState(DownloadFile.IDLE));
    // 20 bytes: 12 for the header line, 2 for the blank line, and 6 for the body line.
    assertEquals(20, file.length());

    try (FileOutputStream out = new FileOutputStream(file.getFilename(), true)) {
      out.write(".\r\n".getBytes());
    }
    assertTrue(file.checkComplete());
    assertTrue(file.isState(DownloadFile.COMPLETE));
    // 23 is the 20 bytes plus the 3 of the terminator, not the 999 that the listing line gave.
    assertEquals(23, part.bytes);
  }
}
