package aldator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Wrapper for <code>Properties</code> to save, restore, and manipulate properties using the file specified at
 * initialization.
 * <p>
 */
public class ConfigFile extends Properties {

	/**
	 * Holds no value unless a caller sets it; load() and store() report failures by throwing
	 * instead.
	 */
	public Exception error = null;

	/**
	 * Stores a reference to the File object associated with the requested file.
	 * <p>
	 */
	private File file = null;

	/** Make a new reference for a configuration file. */
	public ConfigFile(String _file) {
		assign(_file);
	}

	/** Point this object at a different file. */
	public void assign(String _file) {
		// Only the path changes; properties already loaded stay in the map until reloaded or
		// cleared.
		file = new File(_file);
	}

	/** Does the disk file exist? */
	public boolean exists() {
		return file.exists();
	}

	/**
	 * If there is a problem loading this file, an <i>Exception</i> will be thrown indicating the nature of the problem.
	 */
	void load() throws IOException {
		// A failing parse still closes the stream.
		FileInputStream f = new FileInputStream(file);
		try {
			super.load(f);
		} finally {
			f.close();
		}
	}

	/**
	 * <p>
	 * If there is a problem storing this file, an <i>Exception</i> will be thrown indicating the nature of the problem.
	 * </p>
	 */
	void store(String header) throws IOException {
		// Truncates the existing file before writing, so a failure mid-store can leave it partial.
		FileOutputStream f = new FileOutputStream(file);
		try {
			super.store(f, header);
		} finally {
			f.close();
		}
	}

}
