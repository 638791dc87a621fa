package aldator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Decodes uuencoded data into a file chosen from the "begin" header, keeping partial lines and
 * groups between buffers.
 */
public class uuDecoder extends Decoder
{
	private boolean first = true;
	private int lineLength = 0;
	private int tick = 0;
	private boolean eol;
	private File file = null;

	public boolean decode(RandomAccessFile in, String path) throws IOException, FileNotFoundException, DecodeException
	{
		if (first)
		{
			long o = in.getFilePointer();
			String s = in.readLine();
			if (s.startsWith("begin "))
			{
				// Skips "begin " plus a three-digit mode and a space, e.g. "begin 644 a.txt" gives
				// "a.txt".
				filename = s.substring(10);
				file = destination(path, filename);
			}
			else
			{
				// Without a header, the first line must look like a data line whose
				// first character gives its byte count, four characters for every three bytes.
				if (s.length() != 1 + (s.charAt(0) - ' ' + 2) / 3 * 4)
				{
					in.seek(o);
					throw new DecodeException("File is not UU encoded.");
				}
			}
			if (out == null)
			{
				if (file == null)
					throw new DecodeException("Unable to determine destination filename.");
				// Any existing file is removed so an old, longer file leaves no trailing bytes.
				file.delete();
				out = new RandomAccessFile(file, "rw");
				size = 0;
			}
			// The header check runs only on the first call; later calls continue the same output.
			first = false;
		}

		eol = true;
		return super.decode(in, path);
	}
	
	/**
	 * Rejects names whose canonical path does not lie under the canonical target directory, such
	 * as "../x".
	 */
	private static File destination(String path, String name) throws IOException, DecodeException
	{
		File f = new File(AldaTor.makeFile(path, name));
		File base = new File(path).getCanonicalFile();
		File parent = f.getCanonicalFile().getParentFile();
		while (parent != null && !parent.equals(base)) parent = parent.getParentFile();
		if (parent == null)
			throw new DecodeException("Invalid destination filename.");
		return f;
	}

	private boolean isend(Buffer in, int offset)
	{
		int length = in.len - offset;
		if (in.buf[offset] == 'e')
		{
			// Too few bytes remain to tell whether this is an "end" line, so they are kept for the
			// next buffer and decoding stops.
			if (length < 3 + EOL.length())
			{
				byteShift(in, offset, length);
				return true;
			}
			if (in.buf[++offset] != 'n') return false;
			if (in.buf[++offset] != 'd') return false;
			offset++;
		}
		else if (in.buf[offset] == '.')
		{
			// A single dot on a line by itself also ends the data.
			if (length < 1 + EOL.length())
			{
				byteShift(in, offset, length);
				return true;
			}
			offset++;
		}
		else
		{
			return false;
		}
		complete = byteCompare(in.buf, offset, EOL.getBytes(), 0, EOL.length());
		return complete;
	}

	public void decode(Buffer in, Buffer out)
	{
		in.off = 0;
		out.off = 0;
		int j = 0; // location in out.buf to write
		int i = in.off;
		for (; i < in.len; i++)
		{
			if (in.buf[i] == '\r' || in.buf[i] == '\n')
			{
				eol = true;
				continue;
			}
			else if (eol)
			{
				if (isend(in, i)) break;
				// The first character of each line encodes its decoded byte count as an offset
				// from a space, e.g. 'M' gives 45.
				lineLength = in.buf[i] - ' ';
				eol = false;
			}
			else
			{
				// Keep an incomplete group of characters for the next buffer.
				if (in.len - i <= 3) break;
				if (lineLength != 0)
				{
					// Each four characters carry six bits apiece and yield up to three bytes;
					// lineLength stops output at the declared count.
					out.buf[j++] = (byte) ((((in.buf[i++] - ' ') & 0x3f) << 2) | (((in.buf[i] - ' ') & 0x3f) >> 4));
					if (--lineLength != 0)
					{
						out.buf[j++] = (byte) ((((in.buf[i++] - ' ') & 0x3f) << 4) | (((in.buf[i] - ' ') & 0x3f) >> 2));
						if (--lineLength != 0)
						{
							out.buf[j++] = (byte) ((((in.buf[i++] - ' ') & 0x3f) << 6) | (((in.buf[i] - ' ') & 0x3f) >> 0));
							if (--lineLength == 0)
							{
								// Do nothing
							}
						}
					}
				}
			}
		}
		// Unconsumed input is moved to the buffer start so the next read appends to it.
		if (i < in.len)
			byteShift(in, i, in.len - i);
		out.len = j;
	}
}
