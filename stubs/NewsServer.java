/*
 * Stand-in for the program's queue news server: a small NNTP server on the loopback address that
 * answers what aldator.NNTPServer sends (AUTHINFO, GROUP, ARTICLE, XQLIST, XQDELETE, QUIT) from a
 * spool folder. Not part of the program.
 *
 *   java stubs/NewsServer.java [port] [spool folder]      (defaults 1119 and stubs/spool)
 *
 * Spool: "users" holds "name password" lines; each group is a folder of articles named by number;
 * "queue/<user>" lists that user's queued parts, one "<id> <group> <article number>" a line.
 * Queues are read at start and changed in memory only.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class NewsServer implements Runnable {
	static final String CHARSET = "ISO-8859-1";
	static File spool;
	static Hashtable users = new Hashtable();
	static Hashtable queues = new Hashtable();

	Socket sk;
	OutputStream out;
	String user = null;
	boolean authed = false;
	String group = null;

	NewsServer (Socket _sk) {
		sk = _sk;
	}

	public static void main (String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1119;
		spool = new File(args.length > 1 ? args[1] : "stubs/spool");
		Vector lines = readLines(new File(spool, "users"));
		for (int i = 0; i < lines.size(); i++) {
			String[] f = ((String) lines.get(i)).split(" ");
			if (f.length == 2) users.put(f[0], f[1]);
		}
		File[] qs = new File(spool, "queue").listFiles();
		for (int i = 0; qs != null && i < qs.length; i++) {
			Vector queue = new Vector();
			lines = readLines(qs[i]);
			for (int j = 0; j < lines.size(); j++) {
				String[] f = ((String) lines.get(j)).split(" ");
				if (f.length == 3) queue.add(f);
			}
			queues.put(qs[i].getName(), queue);
		}
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("NewsServer listening on " + ss.getLocalSocketAddress() + ", spool " + spool);
		while (true)
			new Thread(new NewsServer(ss.accept())).start();
	}

	static Vector readLines (File f) throws IOException {
		Vector v = new Vector();
		if (!f.isFile()) return v;
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), CHARSET));
		for (String l = r.readLine(); l != null; l = r.readLine())
			if (l.trim().length() > 0) v.add(l.trim());
		r.close();
		return v;
	}

	/** The article file, or null where the group or article is not in the spool. */
	static File article (String group, String number) {
		File f = new File(new File(spool, group), number);
		return number.matches("\\d+") && f.isFile() ? f : null;
	}

	static String subject (File article) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(article), CHARSET));
		try {
			for (String l = r.readLine(); l != null && l.length() > 0; l = r.readLine())
				if (l.startsWith("Subject: ")) return l.substring(9);
		} finally {
			r.close();
		}
		return "";
	}

	void send (String line) throws IOException {
		out.write((line + "\r\n").getBytes(CHARSET));
		out.flush();
	}

	String readLine (InputStream in) throws IOException {
		StringBuffer b = new StringBuffer();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r') b.append((char) c);
		return (c == -1 && b.length() == 0) ? null : b.toString();
	}

	public void run () {
		try {
			InputStream in = sk.getInputStream();
			out = sk.getOutputStream();
			System.out.println("connection from " + sk.getRemoteSocketAddress());
			send("200 NewsServer stand-in ready");
			for (String line = readLine(in); line != null; line = readLine(in)) {
				System.out.println("> " + (line.startsWith("AUTHINFO PASS ") ? "AUTHINFO PASS ****" : line));
				if (!command(line)) break;
			}
		} catch (IOException e) {
		} finally {
			try { sk.close(); } catch (IOException e) { }
		}
	}

	/** Answers one command; false once the connection is to close. */
	boolean command (String line) throws IOException {
		String[] w = line.split(" ", 3);
		String cmd = w[0].toUpperCase();
		String arg = w.length > 1 ? w[1] : "";
		if (cmd.equals("QUIT")) {
			send("205 bye");
			return false;
		} else if (cmd.equals("AUTHINFO") && arg.equalsIgnoreCase("USER") && w.length == 3) {
			user = w[2];
			authed = false;
			send("381 password required");
		} else if (cmd.equals("AUTHINFO") && arg.equalsIgnoreCase("PASS") && w.length == 3) {
			authed = user != null && w[2].equals(users.get(user));
			send(authed ? "281 authentication accepted" : "481 authentication rejected");
		} else if (cmd.equals("GROUP")) {
			if (arg.length() > 0 && new File(spool, arg).isDirectory()) {
				group = arg;
				// Unlike a standard NNTP 211 reply, which gives the group's lowest and highest
				// article numbers, this one always sends 0 for both; only the count comes from the
				// folder.
				send("211 " + new File(spool, arg).list().length + " 0 0 " + arg);
			} else
				send("411 no such group");
		} else if (cmd.equals("ARTICLE")) {
			// An argument that is not all digits, such as a message-id in angle brackets, gets 423
			// here, whereas standard NNTP looks message-ids up and answers 430 when none matches;
			// an empty argument also gives 423 instead of using a current article.
			File f = group == null ? null : article(group, arg);
			if (group == null)
				send("412 no group selected");
			else if (f == null)
				send("423 no such article");
			else {
				send("220 " + arg + " article follows");
				BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), CHARSET));
				for (String l = r.readLine(); l != null; l = r.readLine())
					send(l.startsWith(".") ? "." + l : l);
				r.close();
				send(".");
			}
		} else if (cmd.equals("XQLIST")) {
			if (!authed) {
				send("480 authentication required");
				return true;
			}
			send("282 queue follows");
			Vector queue = queue();
			synchronized (queue) {
				Hashtable parts = new Hashtable();
				for (int i = 0; i < queue.size(); i++) {
					String[] q = (String[]) queue.get(i);
					Integer part = Integer.valueOf(parts.containsKey(q[0]) ? ((Integer) parts.get(q[0])).intValue() + 1 : 1);
					parts.put(q[0], part);
					File f = article(q[1], q[2]);
					send("id=" + q[0] + "\tstatus=queued\tgroup=" + q[1] + "\tsubject=" + (f == null ? "" : subject(f))
						+ "\titem=" + q[2] + "\tsize=" + (f == null ? 0 : f.length()) + "\tpart=" + part);
				}
			}
			send(".");
		} else if (cmd.equals("XQDELETE")) {
			if (!authed) {
				send("480 authentication required");
				return true;
			}
			Vector queue = queue();
			boolean found = false;
			synchronized (queue) {
				for (int i = queue.size() - 1; i >= 0; i--)
					if (((String[]) queue.get(i))[0].equals(arg)) {
						queue.remove(i);
						found = true;
					}
			}
			send(found ? "282 " + arg + " deleted" : "430 " + arg + " not queued");
		} else
			send("500 command not recognized");
		return true;
	}

	Vector queue () {
		synchronized (queues) {
			Vector queue = (Vector) queues.get(user);
			if (queue == null) {
				queue = new Vector();
				queues.put(user, queue);
			}
			return queue;
		}
	}
}
