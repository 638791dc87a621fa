package aldator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Decodes yEnc data, writing each part at the offset given by its "=ypart begin" value.
 */
public class yEncDecoder extends Decoder
{
	private File file = null;
	private int upto = 1;
	private boolean escape = false;
	
	int part;
	int total;
	int line;
	int encSize;
	int begin;
	int end;
	
	/**
	 * Returns the value after "label=", ending at the whitespace before the next '=', or at line
	 * end if none follows.
	 */
	private String getValue(String line, String label)
	{
		int end;
		int idx = 0;
		
		do
		{
			idx = line.indexOf(label, idx);
			if (idx == -1) return null;
			idx += label.length();
		}
		while (line.charAt(idx) != '=');
		idx++;
		end = line.indexOf('=', idx);
		if (end == -1) end = line.length();
		else
		{
			// Walks back from the next '=' to the space separating this value from the next key,
			// so names with spaces survive.
			end--;
			while (end != idx && !Character.isWhitespace(line.charAt(end))) end--;
		}
		return line.substring(idx, end);
	}
	
	public boolean decode(RandomAccessFile in, String path) throws IOException, FileNotFoundException, DecodeException
	{
		long o = in.getFilePointer();
		String ln = in.readLine();
		if (!ln.startsWith("=ybegin "))
		{
			in.seek(o);
			throw new DecodeException("File is not yEnc encoded.");
		}
		String s = getValue(ln, "part");
		if (s != null) part = Integer.parseInt(s);
		s = getValue(ln, "total");
		if (s != null) total = Integer.parseInt(s);
		s = getValue(ln, "line");
		if (s != null) line = Integer.parseInt(s);
		s = getValue(ln, "size");
		if (s != null) encSize = Integer.parseInt(s);
		filename = getValue(ln, "name");
		// A part without a name keeps the file from an earlier part, so out must already exist.
		if (filename != null) file = destination(path, filename);
		
		o = in.getFilePointer();
		ln = in.readLine();
		if (!ln.startsWith("=ypart "))
		{
			// No part line: the post is the whole file.
			begin = 1;
			end = encSize;
			in.seek(o);
		}
		else
		{
			s = getValue(ln, "begin");
			if (s != null) begin = Integer.parseInt(s);
			s = getValue(ln, "end");
			if (s != null) end = Integer.parseInt(s);
		}

		if (out == null)
		{
			if (file == null)
				throw new DecodeException("Unable to determine destination filename.");
			out = new RandomAccessFile(file, "rw");
			size = 0;
		}

		// "begin" counts from 1, so begin=1 seeks to offset 0.
		upto = begin - 1;
		out.seek(upto);
		if (!super.decode(in, path)) return false;
		// The part is complete only when the bytes written reach its declared end.
		return upto == end;
	}
	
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
		if (in.buf[offset] != '=') return false;
		// Fewer than six bytes cannot hold "=yend ", so they are kept for the next buffer.
		if (length < 6)
		{
			byteShift(in, offset, length);
			return true;
		}
		if (in.buf[offset + 1] != 'y') return false;
		if (in.buf[offset + 2] != 'e') return false;
		if (in.buf[offset + 3] != 'n') return false;
		if (in.buf[offset + 4] != 'd') return false;
		if (in.buf[offset + 5] != ' ') return false;
		complete = true;
		return true;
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
			}
			else if (in.buf[i] == '=')
			{
				if (isend(in, i)) break;
				escape = true;
			}
			else
			{
				if (!escape)
				{
					// Plain bytes are shifted down by 42; an escaped byte is shifted by a further
					// 64.
					out.buf[j++] = (byte) (in.buf[i] - 42);
				}
				else
				{
					out.buf[j++] = (byte) (in.buf[i] - 64 - 42);
					escape = false;
				}
				upto++;
			}
		}
		out.len = j;
	}
}
