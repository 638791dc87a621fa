package aldator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File helpers shared by the log, the part files and the download rows.
 */
public class Util {

	/** The class is uninstantiable. */
	private Util () {}

	/** Copy the bytes of one file to another, replacing it. */
	static public void copyFile (String from, String to) throws IOException {
		// Both channels close in finally blocks, output before input, so a failed open or transfer
		// leaves neither open.
		FileChannel in = new FileInputStream(from).getChannel();
		try {
			FileChannel out = new FileOutputStream(to).getChannel();
			try {
				in.transferTo (0, in.size(), out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** A name a file can have, made from a news subject: characters a file name can't hold become '_'. */
	static public String subjectToFilename (String subject) {
		// Backslash, slash, colon, *, ?, quote, <, >, | and control characters each become '_',
		// and only the ends are trimmed: "a/b: c" gives "a_b_ c".
		return subject.replaceAll ("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
	}
}
