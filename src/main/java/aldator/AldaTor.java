package aldator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class AldaTor {
	static public final long QUEUE_OLD_MILLIS			= 1000*60*5;
	static public final int MAX_CONNECTIONS				= 0;
	static public final int MAX_SPEED					= 0;
	static public final String APPLICATION				= "SurgeGet";
	static public final String VERSION					= "1.0a6";
	
	static public final int bufferSize = 8192;
	static public Throttle throttle = new Throttle();

	static private NNTPServer mainConnection = new NNTPServer();
	static private Vector connections = new Vector();
	static private int connectionUpto = 0;

	static private Vector queue = new Vector();
	static private ConfigFile settings = null;
	static private LogFile log = null;
	static private FileLock appLock = null;
	static private String curUser = null;
	static private mainFrame frame = null;
	static private boolean packFrame = false;

	static private long connectFailed = 0;
	static private long loginFailed = 0;

	static private boolean locked = false;

	static public void error (
		Component parentComponent,
		Exception ex,
		String text,
		boolean show,
		boolean fatal
	) {
		if (parentComponent == null)
			parentComponent = frame;
		if (ex != null) {
			if (log != null)
				log.exception (text, ex, fatal);
			if (show) status (text + ":" + ex.toString(), true);
			if (fatal) JOptionPane.showMessageDialog (parentComponent, text + ":" + ex.toString());
		} else {
			if (show) status (text, true);
			if (fatal) JOptionPane.showMessageDialog (parentComponent, text);
		}
		if (fatal) System.exit (0);
	}

	static public void dmsg (String msg) {
        if (log != null)
			log.dmsg(msg);
	}

	static public void exception (String msg, Exception ex, boolean fatal) {
        if (log != null)
			log.exception (msg, ex, fatal);
	}

	static public void resetStatus () {
		frame.statusBar.setForeground (Color.BLACK);
	}

	static public void status (String text, boolean isError) {
        if (isError || (frame.statusBar.getForeground() != Color.RED)) {
			frame.statusBar.setText (text);
			if (isError)
				frame.statusBar.setForeground (Color.RED);
			else
				resetStatus ();
		}
		// debug...
        dmsg (text);
	}

	static public String configFile () {
		String username = getSetting("nntp.user.name");
		if (username == null) username = "default";
		return appFile ("path", username + ".ini");
	}


	static public String logFile () {
		String username = getSetting("nntp.user.name");
		if (username == null) username = "default";
		return appFile ("path.log", username + ".log");
	}


	static public String queueFile () {
		String username = getSetting("nntp.user.name");
		if (username == null) username = "default";
		return appFile ("path", username + ".que");
	}


	static public String lockFile (String _user) {
		String username = _user;
		if (username == null) username = getSetting("nntp.user.name");
		if (username == null) username = "default";
		return appFile ("path", username + ".lck");
	}


	static public String makeFile (String path, String name) {
		String sep = System.getProperty ("file.separator");
		String result;
		if (path.endsWith(sep)) {
			if (name.length() == 0)
				result = path.substring(0, path.length() - sep.length());
			else if (! name.startsWith(sep))
				result = path + name;
			else
				result = path + name.substring(sep.length());
		} else {
			if (name.length() == 0)
				result = path;
			else if (name.startsWith(sep))
				result = path + name;
			else
				result = path + sep + name;
		}
		return result;
	}


	static public String getPath (String pathname) {
		String sep = System.getProperty ("file.separator");
		String path = getSetting(pathname);
		if (path == null) {
			String os = System.getProperty ("os.name");
			String host = getSetting ("nntp.host");
			// Create if necessary!!!!
			if (! os.startsWith("Windows"))
				path = System.getProperty("user.home");
			else {
				if (pathname.equals("path.download")) {
					path = System.getProperty("user.home");
					if (path.charAt(1) != ':') {
						AldaTor.error (null,
							null,
							"User home ("+path+") does not contain drive letter!",
							true, true
						);
					}
					// return just the first two characters, e.g. "C:"
					path = path.substring (0, 2);
				} else
					path = System.getProperty("user.home") + sep + "Application Data";
			}
			path = path + sep + APPLICATION;
			new File (path).mkdir();
			if (! pathname.equals("path.download") && ! pathname.equals("path.root")) {
				if (host != null) {
					path = path + sep + host;
					new File (path).mkdir();
				}
				if (pathname.equals("path.log"))
					path = path + sep + "log";
				else if (pathname.equals("path.temp"))
					path = path + sep + "temp";
			}
		} // if
		return path;
	}


	static public String appFile (String pathname, String name) {
        return makeFile (getPath(pathname), name);
	}


	static public String getSetting (String name) {
		if (settings == null) return null;
		return settings.getProperty(name);
	}


	static public String getSetting (String name, String dflt) {
		String res = getSetting(name);
		if (res == null) res = dflt;
		return res;
	}


	static public long getSetting (String name, long dflt) {
		if (settings == null) return dflt;
		long value = dflt;
		try {
			value = Long.parseLong(getSetting(name));
		} catch (NumberFormatException ex) { }
		return value;
	}


	static public int getSetting (String name, int dflt) {
		if (settings == null) return dflt;
		int value = dflt;
		try {
			value = Integer.parseInt(getSetting(name));
		} catch (NumberFormatException ex) { }
		return value;
	}


	// Set setting (don't remove 'empty' settings)
	static public Object setSettingEmpty (String name, String value) {
		if (settings == null) return null;
		return settings.setProperty(name, value);
	}


	static public Object setSetting (String name, String value) {
		if (settings == null) return null;
		if (value == null)
			return delSetting(name);
		return setSettingEmpty(name, value);
	}


	static public Object setSetting (String name, long value) {
		if (settings == null) return null;
		return setSettingEmpty (name, Long.toString (value));
	}


	static public Object setSetting (String name, int value) {
		if (settings == null) return null;
		return setSettingEmpty (name, Integer.toString (value));
	}


	static public Object delSetting (String name) {
		if (settings == null) return null;
		return settings.remove(name);
	}


	// return the number of parts of transferring downloads BEFORE the download.
	static public int getPriority (Download d) {
		DownloadTableModel tm = (DownloadTableModel) frame.itemTable.getModel();
		int priority = 0;
		for (Enumeration e = tm.elements(); e.hasMoreElements(); ) {
			Download pd = (Download) e.nextElement();
			if (pd == d)
				break;
			if (pd.getStatus() == Download.STATE_DOWNLOADING)
				priority += pd.parts;
		}
		return priority;
	}


	/**
	 * Only ever raises connectionUpto, to one past the highest priority reported. A lower value
	 * never narrows the window used by findServer.
	 */
	static synchronized public void setUpto (int upto) {
		if (connectionUpto < upto+1)
			connectionUpto = upto+1;
	}


	static private NNTPServer findServer (
		int priority, int waitFor, boolean block, boolean force
	) {
		NNTPServer server = null;
		// attempt to get a connection
		int max = getSetting("nntp.max", MAX_CONNECTIONS);
		// Loops until a server is acquired or, when block is false, runs exactly once. With block
		// true and no slot ever freeing, this never returns; a max of 0 from "nntp.max" means no
		// cap on connections.
		do {
			// With force, the dedicated main connection is tried first, so queue downloads can
			// bypass the per-priority gate applied to the pool below.
			if (force)
				if (mainConnection.aquire(priority, waitFor))
					server = mainConnection;
			// NOTE: multiple login not handled: if two connections use the same
			// username to login, unexpected behaviour may occur
			if (server == null) {
				synchronized (connections) {
					// find an existing unbound server with equal or less priority
					// this allows delayed downloads to find vacant connections
					// while downloads with higher priorities block and wait
					// note: this behaviour is what we want but could cause multiple
					// login to occur when unwanted
					// Note, even when block is true, setUpto() MUST be called before
					// the item queue goes empty
					if ((max == 0) || (priority <= connectionUpto + max)) {
						for (Enumeration e = connections.elements(); e.hasMoreElements(); ) {
							server = (NNTPServer) e.nextElement();
							if (server.aquire(priority, waitFor))
								break;
							server = null;
						}
						// no more available slots in vector, add new server to vector
						if ((server == null) && ((max == 0) || (connections.size() < max))) {
							server = new NNTPServer();
							connections.add(server);
							server.aquire(priority, waitFor);
						}
					}
				} // synchronized
			} // if
			// block?
			if ((server == null) && (block)) {
				// The 100 ms sleep keeps a blocking caller from spinning while other downloads
				// hold every connection.
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex1) { }
			}
		} while ((server == null) && (block));
		return server;
	}


	static synchronized public boolean isLocked () {
		return AldaTor.locked;
	}

	static synchronized public void doLock () {
		AldaTor.locked = true;
	}


	static synchronized public void doUnlock () {
		AldaTor.locked = false;
	}


	static public NNTPServer connect (
		int priority, int waitFor, boolean block, boolean force
	) throws Exception {
		NNTPServer server = null;

		server = findServer (priority, waitFor, block, force);
		if (server == null)
			return null;
		// attempt to connect
		while ((server != null) && (! server.connected())) {
			if (AldaTor.isLocked()) {
				server.release();
				server = null;
				break;
			}
			// Both host and port must be set before a connect is attempted. The port must parse as
			// an int, otherwise the NumberFormatException is caught as a connect failure.
			if ((getSetting("nntp.host") != null) && (getSetting("nntp.port") != null)) {
				try {
					server.lastConnect = System.currentTimeMillis();
					server.connect (
						getSetting("nntp.host"), Integer.parseInt(getSetting("nntp.port"))
					);
				} catch (Exception e) {
					boolean show = false;
					// Only the first failure since connectFailed was last cleared shows the
					// dialog; changeHost clears it. Later failures give up silently.
					synchronized (connections) {
						if (connectFailed == 0) {
							connectFailed = System.currentTimeMillis();
							show = true;
						}
					}
					if (show) {
						switch (
							JOptionPane.showConfirmDialog(
								frame,
								e.toString() + ". Check configuration?",
								"Failed to connect to NNTP server.",
								JOptionPane.YES_NO_CANCEL_OPTION
							)
						) {
						// YES leaves the server bound, so the loop retries with whatever the setup
						// dialog saved. NO also retries, once.
						case JOptionPane.YES_OPTION:
							setupDialog d = new setupDialog (frame, "Setup", true);
							d.setLocationRelativeTo (frame);
							d.show ();
							break;
						case JOptionPane.CLOSED_OPTION:
						case JOptionPane.CANCEL_OPTION:
							server.release();
							server = null;
							break;
						} // switch
					} else {
						server.release();
						server = null;
					} // if
				} // try
			} else {
				// no server to connect to
				server.release();
				server = null;
			} // if
		}
		// attempt to login
		while (
			(server != null) &&
			(! server.loggedin()) &&
			(getSetting("nntp.user.name") != null) &&
			(getSetting("nntp.user.pass") != null)
		) {
			if (AldaTor.isLocked()) {
				server.release();
				server = null;
				break;
			}
			try {
				server.lastLogin = System.currentTimeMillis();
				server.login (getSetting("nntp.user.name"), getSetting("nntp.user.pass"));
			} catch (NNTPException e) {
				// Unlike the connect case, the dialog is shown while holding the connections
				// monitor, so findServer callers block until it is answered. As there, only the
				// first failure shows it, and later failures give up.
				synchronized (connections) {
					if (loginFailed == 0) {
						loginFailed = System.currentTimeMillis();
						switch (
							JOptionPane.showConfirmDialog(
								frame,
								e.toString() + ". Check configuration?",
								"Failed to connect to NNTP server.",
								JOptionPane.YES_NO_CANCEL_OPTION
							)
						) {
						case JOptionPane.YES_OPTION:
							setupDialog d = new setupDialog (frame, "Setup", true);
							d.setLocationRelativeTo (frame);
							d.show ();
							break;
						case JOptionPane.CLOSED_OPTION:
						case JOptionPane.CANCEL_OPTION:
							server.release();
							server = null;
							break;
						} // switch
					} else {
						server.release();
						server = null;
					} // if
				} // synchronized
			} catch (Exception e) {
				server.release();
				server = null;
			}
		} // while
		return server;
	}


	static public void refreshQueue () {
		long queueAge = 0;
		loadQueue ();
		try {
			queueAge = Long.parseLong(getSetting("queue.age"));
		} catch (NumberFormatException e) {}
		// A missing or unparsable "queue.age" leaves queueAge at 0, which always counts as stale
		// and forces a download. QUEUE_OLD_MILLIS is 300000 ms, so five minutes.
		if ((System.currentTimeMillis() - queueAge) > QUEUE_OLD_MILLIS)
			downloadQueue ();
		renderFiles ();
        status ("Queue refreshed", false);
	}


	// load the queue, if possible
	static synchronized public void loadQueue () {
		FileInputStream f = null;
		try {
			ObjectInputStream o = new ObjectInputStream (
				f = new FileInputStream(new File(queueFile()))
			);
			queue = (Vector) o.readObject();
			o.close();
            status ("Queue loaded", false);
		} catch (Exception ex) {
			if (f != null) try { f.close(); } catch (IOException e) { }
            // just set last queue date to 0
			log.exception ("Reading queue file", ex, false);
			// Forces the next refreshQueue to download, since an age of 0 is always older than
			// QUEUE_OLD_MILLIS.
			setSetting ("queue.age", "0");
		}
	}


	// get a fresh queue from NNTP
	synchronized static public void downloadQueue () {
		NNTPServer server = null;
		Vector sfiles = null;
		try {
			// Priority 0 with force: the main connection is tried first, and the call does not
			// block, so a busy or unreachable server just skips the refresh.
			server = connect (0, 1000, false, true);
			if (server == null)
				return;
			sfiles = server.xqlist ();
			// The age is stamped only after xqlist succeeds, so a failed fetch leaves the old age
			// and a later refresh tries again.
			setSetting ("queue.age", Long.toString(System.currentTimeMillis()));
		} catch (Exception ex) {
			error (null, ex, "Retrieving queue", true, false);
		} finally {
			if (server != null) {
				server.release ();
			}
		}
		if (sfiles != null) {
            status ("Queue downloaded", false);
            // copy sfiles contents to queue
            for (Enumeration e = sfiles.elements(); e.hasMoreElements(); ) {
                QlistItem item = (QlistItem) e.nextElement();
                // see if queue already contains this item
                boolean add = true;
                // Merges by id, so items already queued keep their local copy and duplicates from
                // the server are dropped. The scan is quadratic in queue size.
                for (Enumeration f = queue.elements(); f.hasMoreElements(); ) {
                    QlistItem item2 = (QlistItem) f.nextElement();
                    if (item.id.compareTo(item2.id) == 0) {
                        add = false;
                        break;
                    } // if
                } // for
                if (add)
                    queue.add(item);
            } // for
			saveQueue ();
		}
	}


    synchronized static public void saveQueue () {
		FileOutputStream f = null;
		try {
			ObjectOutputStream o = new ObjectOutputStream (
				f = new FileOutputStream(new File(queueFile()))
			);
			o.writeObject (queue);
			o.close();
		} catch (IOException ex) {
			if (f != null) try { f.close(); } catch (IOException e) { }
			error (null, ex, "Saving queue", false, false);
		}
        status ("Saved queue", false);
	}


	// remove a download from the queue
	synchronized static public void removeFromQueue (Download d) {
		QlistItem item = null;
        status ("Removing queue item", false);
		for (Enumeration e = queue.elements(); e.hasMoreElements(); ) {
			item = (QlistItem) e.nextElement();
			if (d.forItem(item))
				break;
			item = null;
		}
		if (item != null) {
            // remove from queue
			queue.remove(item);
            saveQueue ();
		}
	}


	synchronized static public void renderFiles () {
		DownloadTableModel tm = (DownloadTableModel) frame.itemTable.getModel();

		// for every queue item
		for (Enumeration e = queue.elements(); e.hasMoreElements(); ) {
			QlistItem item = (QlistItem) e.nextElement();
			// find download for this item, add if required
			Download d = null;
			for (Enumeration f = tm.elements(); f.hasMoreElements(); ) {
				d = (Download) f.nextElement();
				if (d.forItem(item)) break;
				else d = null;
			}
			if (d == null) {
				d = new Download(item);
				d.addObserver (frame.speedBar);
				tm.add (d);
				// A new Download is created and added only for queue items with no matching row;
				// existing rows are refreshed in place.
			} else {
				d.refresh ();
			}
		}

		frame.itemTable.resize (frame.scrollPane);
	}


	static public boolean loadSettings (boolean createPaths) {
		ConfigFile newOne = new ConfigFile(configFile());
		boolean rVal = true;

        status ("Loading settings from disk", false);
		try {
			// settings is replaced only after a successful load. The finally block still installs
			// newOne when none existed, so getSetting never sees null after the first call.
			newOne.load ();
			// switch only on success
			settings = newOne;
			// important that paths are created & clean
			if (createPaths) {
				// The log path is set first, so later setPathMisc debug messages go to the
				// relocated log.
				setPathLog (appFile("path.log", ""));
				setPathMisc ("path.download", appFile("path.download", ""));
				setPathMisc ("path.temp", appFile("path.temp", ""));
			}
		} // try
		catch (Exception e) {
			error (null, e, "Loading config", false, false);
			rVal = false;
		}
		finally {
			if (settings == null)
				settings = newOne;
		}
		return rVal;
	}


	public static void init(String[] args) {
        // init log
        AldaTor.log = new LogFile (""); // temp empty name
		// load settings
		loadSettings (false);
		// process command line arguments
		for (int i = 0; i < args.length; i++) {
			// Only name=value arguments with exactly one '=' are used; others are ignored. A value
			// containing '=' splits into more parts and is skipped.
			String[] arg = args[i].split("=");
			if (arg.length == 2) {
				if (arg[0].equals("host")) {
					setSetting ("nntp.host", arg[1]);
				}
				else
				if (arg[0].equals("port")) {
					setSetting ("nntp.port", arg[1]);
				}
				else
				if (arg[0].equals("user")) {
					setSetting ("nntp.user.name", arg[1]);
				}
				else
				if (arg[0].equals("pass")) {
					setSetting ("nntp.user.pass", arg[1]);
				}
				else
				if (arg[0].equals("debug")) {
					if (arg[1].equals("true"))
						AldaTor.log.setLevel (LogFile.DEBUG);
				}
			}
		}
		// Saving here writes the command-line overrides under the file name of the user they may
		// have just set. The reload below then picks that file.
		saveSettings (false, "SurgeGet " + VERSION + " last-use config");
		// if settings not loaded, create default paths, name on default user
		// save settings will create path more than once, this is intentional (although it might seem otherwise)
		if (! loadSettings(true)) {
			settings.assign (configFile());
			saveSettings (true, null);
		}
		// may eventually replace setting with same value - oh well
		if (getSetting("nntp.host") != null) {
			if (getSetting("nntp.user.name") != null) {
				// test for a valid lock for this user
				if (! attemptLock(null)) {
					error (null,
						null,
						"An instance of SurgeGet for user (" +
							getSetting("nntp.user.name") + "@" +
							getSetting("nntp.host") + ") is already running",
						true, true
					);
				}
			}
		}
		throttle.setKBytesPerSec (getSetting ("nntp.maxspeed", MAX_SPEED));
        status ("Initialisation complete", false);
		// ready to get the queue
		refreshQueue ();
	}


	static public void close () {
		saveSettings (false, null);
	    System.exit(0);
	}


	static synchronized public void updatePaths (
		String _down, String _temp, String _log
	) {
		boolean changed = false;
		// Compares against the effective temp path, including the computed default, before it is
		// overwritten below.
		if (! getPath("path.temp").equals(_temp))
			changed = true;
		setPathMisc ("path.download", _down);
		setPathMisc ("path.temp", _temp);
		setPathLog (_log);
		if (changed) {
			DownloadTableModel tm = (DownloadTableModel) frame.itemTable.getModel();
			for (int index = 0; index < tm.size(); index++) {
				Download d = tm.get(index);
				d.setPath(_temp);
			}
		}
	}


	// some code to ensure paths are nice and consistant
	static synchronized public void setPathLog (String _path) {
		dmsg ("setPathLog path(" + _path + ")");
		// first simply record it!

		setPathMisc ("path.log", _path);
		// now open new log
		if (! log.filename().equals(logFile())) {
			try {
				log.close ();
				if (log.exists()) {
					Util.copyFile (log.filename(), logFile());
					log.delete ();
				}
			} catch (IOException ex) { }
			// the log moves on, even where its old entries could not be copied
			log.assign (logFile());
			if (! log.open())
				error (null, log.error, "Writing log file", true, false);
		} // if
	}


	// some code to ensure paths are nice and consistant
	static synchronized public void setPathMisc (String pathname, String _path) {
		dmsg ("setPathMisc pathname(" + pathname +") path(" + _path + ")");
		// first simply record the path, and make sure that it exists
		File file = new File (_path);
		_path = file.getPath();
		file.mkdir();
		if (_path.equals(getSetting(pathname))) return;
		// The setting is removed before getPath is consulted, so getPath returns the computed
		// default. A path equal to that default is left unstored.
		delSetting (pathname);
		if (_path.equals(getPath(pathname))) return;
		setSetting (pathname, _path);
	}


	// switch to a new user, releasing the lock of the previous one
	static public boolean changeUser (String _user, FileLock _lock) {
		// A null lock means "try to acquire one"; attemptLock calls back here with the lock it
		// obtained.
		if (_lock == null)
			return attemptLock (_user);
		if (appLock != null) {
			try {
				FileChannel oc = appLock.channel();
				// The old channel is closed after its lock is released, which frees the lock file
				// handle for the previous user.
				appLock.release();
				oc.close();
			} catch (IOException ex) { }
		}
		DownloadTableModel tm = (DownloadTableModel) frame.itemTable.getModel();
		// Clears the queue and the table for the new user, but does not reload them.
		queue.clear();
		tm.clear();
		curUser = _user;
		appLock = _lock;
		// reset login failed timer
		synchronized (connections) {
			loginFailed = 0;
		}
		return true;
	}


	static public boolean attemptLock (String _user) {
		if (_user == null)
			_user = getSetting ("nntp.user.name");
		if (_user == null)
			return true;
		// if we already have the user's lock return true
		if ((curUser != null) && (_user.equals(curUser)))
			return true;
		File f = new File (lockFile(_user));
		FileChannel c = null;
		try {
			c = new RandomAccessFile (f,"rw").getChannel();
			// tryLock returns null when another process holds the lock. An
			// OverlappingFileLockException or an IO error also ends in false.
			FileLock lock = c.tryLock ();
			if (lock != null) {
				changeUser (_user, lock);
				return true;
			}
		} catch (Exception e) { }
		// not locked: the file is closed again
		if (c != null) try { c.close(); } catch (IOException e) { }
		return false;
	}


	static public int activeDownloads () {
		DownloadTableModel tm = (DownloadTableModel) frame.itemTable.getModel();
		int cnt = 0;
		for (int index = 0; index < tm.size(); index++) {
			Download d = tm.get(index);
			if (d.isAlive())
				cnt++;
		}
		return cnt;
	}


	// close an idle connection, so that its next use connects and logs in with the current details
	static private void disconnectIdle (NNTPServer server) {
		if (server.aquire (0, 1)) {
			try {
				server.disconnect (true);
			} catch (Exception ex) { }
			server.release ();
		}
	}


	static public void changeHost () {
        // stop all downloads
        stopAll (false);
		synchronized (connections) {
			connectFailed = 0;
		}
	}


    static synchronized public boolean setNntpDetails (
        Component parentComponent,
		String _host, String _port,
        String _user, String _pass,
        String _max,  String _speed
    ) {
        dmsg("setNntpDetails host(" + _host + 
			") port(" + _port + 
			") user(" + _user + 
			") max(" + _max + ")"
		);
		// do settings first
        try {
			// Bad numbers for max or speed are ignored, keeping the previous values.
			setSetting("nntp.max", Integer.parseInt(_max));
		} catch (NumberFormatException e) {}
		try {
			setSetting("nntp.maxspeed", Integer.parseInt(_speed));
			// Reads back with MAX_SPEED as the default, which is 0, and applies it in kilobytes
			// per second, as init does.
			throttle.setKBytesPerSec (getSetting ("nntp.maxspeed", MAX_SPEED));
		} catch (NumberFormatException e) {}
		// Host and credentials are stored only once the lock for _user is held, so a refused user
		// leaves the previous connection details.
		if (changeUser (_user, null)) {
			setSetting ("nntp.host", _host);
			setSetting ("nntp.port", _port);
			setSetting ("nntp.user.name", _user);
			setSetting ("nntp.user.pass", _pass);
			// connections made with the old details are not used again
			disconnectIdle (mainConnection);
			synchronized (connections) {
				for (Enumeration e = connections.elements(); e.hasMoreElements(); )
					disconnectIdle ((NNTPServer) e.nextElement());
			}
			return true;
		} else {
			AldaTor.error (
				parentComponent,
				null,
				"An instance of SurgeGet for user (" + _user + "@" + _host + ") is already running",
				true, false
			);
			return false;
		}
    }


	static public void saveSettings (boolean createPaths, String header) {
		if (settings == null) return;
		if (header == null)
			header = "SurgeGet " + VERSION;
        status ("Saving settings", false);
		try {
			// Assigned before storing so the file follows the current user name.
			settings.assign (configFile());
			settings.store (header);
		    if (createPaths) {
		        setPathLog (appFile("path.log", ""));
		        setPathMisc ("path.download", appFile("path.download", ""));
		        setPathMisc ("path.temp", appFile("path.temp", ""));
		    }
			status ("Settings saved", false);
		} catch (IOException e) {
			error (null, e, "Saving config", false, false);
		}
	}


	static public void startAll (boolean selOnly) {
		DownloadTableModel tm = (DownloadTableModel) frame.itemTable.getModel();
		ListSelectionModel m = null;
		int index = tm.size() - 1;
		int min = 0;

		if (selOnly) {
			m = frame.itemTable.getSelectionModel();
			index = m.getMaxSelectionIndex();
			min = m.getMinSelectionIndex();
            status ("Starting selected downloads", false);
		} else {
            status ("Starting ALL downloads", false);
		}
		// iterate the model backwards, see stopAll
		for ( ; index != -1; index --) {
			if (index < min) break;
			if (selOnly)
				if (! frame.itemTable.isRowSelected(index))
					continue;
			Download d = tm.get(index);
			d.resume();
		}
        status ("Downloads started", false);
	}

	
	static public void pauseAll (boolean selOnly) {
		DownloadTableModel tm = (DownloadTableModel) frame.itemTable.getModel();
		ListSelectionModel m = null;
		int index = tm.size() - 1;
		int min = 0;
		if (selOnly) {
			m = frame.itemTable.getSelectionModel();
			index = m.getMaxSelectionIndex();
			min = m.getMinSelectionIndex();
            status ("Pausing selected downloads", false);
		} else {
            status ("Pausing ALL downloads", false);
		}
		// iterate the model backwards, see stopAll
		for ( ; index != -1; index--) {
			if (index < min) break;
			if (selOnly)
				if (! frame.itemTable.isRowSelected(index))
					continue;
			Download d = tm.get(index);
			d.pause();
		}
        status ("Downloads paused", false);
	}


	// stop all downloads
	static public void stopAll (boolean selOnly) {
		DownloadTableModel tm = (DownloadTableModel) frame.itemTable.getModel();
		ListSelectionModel m = null;
		int index = tm.size()-1;
		int min = 0;
		if (selOnly) {
			m = frame.itemTable.getSelectionModel();
			index = m.getMaxSelectionIndex();
			min = m.getMinSelectionIndex();
            status ("Stopping selected downloads", false);
		} else {
            status ("Stopping ALL downloads", false);
		}
		// iterate the model backwards, from the last (selected) row down to the first
		for ( ; index != -1; index--) {
			if (index < min) break;
			if (selOnly)
				if (! frame.itemTable.isRowSelected(index))
					continue;
			Download d = tm.get(index);
			d.stop();
		}
        status ("Downloads stopped", false);
	}


	private AldaTor(String[] args) {
		frame = new mainFrame();
		
		// Validate frames that have preset sizes
		// Pack frames that have useful preferred size info, e.g. from their layout
		if (packFrame)
			frame.pack();
		else
			frame.validate();
		
		// Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		
		// Clamping keeps the centred location non-negative on screens smaller than the frame.
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		
		frame.setLocation(
			(screenSize.width - frameSize.width) / 2,
			(screenSize.height - frameSize.height) / 2
		);
		frame.setVisible(true);

		try {
			jbInit();
		} catch (Exception ex) {
			error (null, ex, "jbInit failed", true, true);
		}
		
		// init runs on the event thread, so the queue refresh and any connect dialogs block the UI
		// until done.
		init(args);
	}


	//Main method
	public static void main(String[] args) {
		//Use the event dispatching thread for Swing components
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception exception) {
					exception.printStackTrace();
				}
		
				new AldaTor(args);
			}
		});
	}

	// ---------------------------------------------------------------------------- private functions
	//Note: this code must run inside the Swing event dispatching thread
	private void jbInit() throws Exception {
	}
}
