/*
 * Writes an encoded body into a file shaped like a stored article, reads it back through
 * NNTPMessage, and decodes it. DecoderFactory picks the decoder from the first part, and a
 * one-element array keeps that decoder so that later parts of the same file go to it. Random bytes
 * from a fixed seed make every run the same. Each test checks the decoded bytes, the decoder's
 * completion flag, or both.
 */
package aldator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Stored articles decoded as Download.run decodes them: data that spans the decoders' buffers, and its end. */
public class DecoderTest {
  static File dir;
  static byte[] data = new byte[40000];

  @BeforeClass
  public static void makeData() throws Exception {
    dir = Files.createTempDirectory("decode").toFile();
    // Seed 7 gives the same 40000 bytes on every run.
    new Random(7).nextBytes(data);
  }

  static String yenc(byte[] d, int from, int to) {
    StringBuilder s = new StringBuilder();
    for (int i = from; i < to; i++) {
      // yEnc adds 42 modulo 256. NUL, LF, CR, '=' and a dot after a line break are written as '='
      // followed by the byte plus 64; for example, byte 214 gives (214+42)&0xff = 0, written as
      // '=' and '@' (64).
      int e = (d[i] + 42) & 0xff;
      if (e == 0 || e == '\n' || e == '\r' || e == '=' || (e == '.' && s.length() > 0 && s.charAt(s.length() - 1) == '\n')) {
        s.append('=');
        e = (e + 64) & 0xff;
      }
      s.append((char) e);
      // A line break follows every 128 source bytes, matching line=128 in the header.
      if ((i - from) % 128 == 127) s.append("\r\n");
    }
    return s.append("\r\n").toString();
  }

  static String uu(byte[] d) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < d.length; i += 45) {
      // Each line starts with 32 plus its byte count, so a full line of 45 bytes starts with 'M'
      // (77).
      int n = Math.min(45, d.length - i);
      s.append((char) (32 + n));
      for (int j = i; j < i + n; j += 3) {
        int v = ((d[j] & 0xff) << 16) | ((j + 1 < d.length ? d[j + 1] & 0xff : 0) << 8) | (j + 2 < d.length ? d[j + 2] & 0xff : 0);
        // Three bytes become four 6-bit values. A zero value is written as a backquote and any
        // other value as 32 plus the value; bytes past the end count as zero.
        for (int k = 18; k >= 0; k -= 6) s.append((char) (((v >> k) & 63) == 0 ? '`' : 32 + ((v >> k) & 63)));
      }
      s.append("\r\n");
    }
    return s.toString();
  }

  /** Store the article as the download does, decode it, and return whether the decoder saw it complete. */
  static boolean decode(Decoder[] dec, String body) throws Exception {
    File f = File.createTempFile("part", "", dir);
    try (FileOutputStream out = new FileOutputStream(f)) {
      // A header, a blank line, the body, and the dot line that ends an article. ISO-8859-1 keeps
      // each char as one byte.
      out.write(("Subject: test\r\n\r\n" + body + ".\r\n").getBytes("ISO-8859-1"));
    }
    NNTPMessage msg = new NNTPMessage(f.getPath());
    try {
      // Only the first part chooses the decoder, and later parts reuse it.
      if (dec[0] == null) dec[0] = DecoderFactory.newDecoder(msg.getBinaryType());
      return dec[0].decode(msg.readBinary(), dir.getPath());
    } finally {
      msg.close();
    }
  }

  static byte[] decoded(String name) throws Exception {
    return Files.readAllBytes(new File(dir, name).toPath());
  }

  @Test
  public void yEncInOnePartAndInTwo() throws Exception {
    Decoder[] dec = new Decoder[1];
    assertTrue(decode(dec, "=ybegin line=128 size=40000 name=one.bin\r\n" + yenc(data, 0, 40000) + "=yend size=40000\r\n"));
    assertEquals("one.bin", dec[0].filename);
    assertArrayEquals(data, decoded("one.bin"));

    dec = new Decoder[1];
    assertTrue(decode(dec, "=ybegin part=1 total=2 line=128 size=40000 name=two.bin\r\n=ypart begin=1 end=25000\r\n"
        + yenc(data, 0, 25000) + "=yend size=25000 part=1\r\n"));
    assertTrue(decode(dec, "=ybegin part=2 total=2 line=128 size=40000 name=two.bin\r\n=ypart begin=25001 end=40000\r\n"
        + yenc(data, 25000, 40000) + "=yend size=15000 part=2\r\n"));
    assertArrayEquals(data, decoded("two.bin"));
  }

  @Test
  public void yEncCutShortIsIncomplete() throws Exception {
    assertFalse(decode(new Decoder[1], "=ybegin line=128 size=40000 name=short.bin\r\n" + yenc(data, 0, 30000)));
  }

  @Test
  public void yEncEndAtTheEdgeOfARead() throws Exception {
    // 16379 bytes of data lines, then "=yend" as the last five bytes of the first 16384 read
    String zeros = new String(new char[16377]).replace('\0', '*');
    // Each '*' (42) decodes to 42-42 = 0, so the output is 16377 zero bytes.
    assertTrue(decode(new Decoder[1], "=ybegin line=128 size=16377 name=edge.bin\r\n" + zeros + "\r\n=yend size=16377\r\n"));
    assertArrayEquals(new byte[16377], decoded("edge.bin"));
  }

  @Test
  public void uuencodeToItsEnd() throws Exception {
    String lines = uu(data);
    // The split falls just after a CRLF that is followed by a full 45-byte line ('M') past the
    // middle, so each part holds whole lines.
    int half = lines.indexOf("\r\nM", lines.length() / 2) + 2;
    Decoder[] dec = new Decoder[1];
    assertTrue(decode(dec, "begin 644 uu.bin\r\n" + lines.substring(0, half)));
    // A zero-length backquote line and "end" finish the file, and the text after "end" must not
    // spoil the result.
    assertTrue(decode(dec, lines.substring(half) + "`\r\nend\r\nafter the end\r\n"));
    assertEquals("uu.bin", dec[0].filename);
    assertArrayEquals(data, decoded("uu.bin"));
  }
}
