/*
 * Reads key=value lines from a file into a table whose keys are upper-cased, so get, getInt and
 * getIntOr find entries whatever the case of the key asked for. The constructor loads the file
 * once. A missing or unreadable file leaves the table empty, and every lookup then gives null or
 * the default.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

/**
 * This is a generic configuration file class that loads configuration
 * entries from a file and make them available through API calls.
 */
public class ConfigFile2 {
	private Hashtable entries = new Hashtable(30);

	public ConfigFile2(String fname) {
		load(fname);
	}

	private boolean load(String fname) {
		RandomAccessFile raf = null;

		try {
			raf = new RandomAccessFile(fname, "r");
		} catch (IOException e) {
			return false;
		}

		try {
			int at;
			String line;
			String key;
			String val;

			// readLine turns each byte straight into a char. A key that appears again keeps the
			// value from its last line.
			while ((line = raf.readLine()) != null) {
				// Lines under three characters are skipped, as are lines starting with '#' and
				// lines with no '='.
				if (line.length() < 3) {
					continue;
				}

				boolean isComment = line.charAt(0) == '#';
				at = line.indexOf('=');

				if (isComment | at == -1) {
					continue;
				}

				key = line.substring(0, at);
				val = line.substring(at + 1, line.length());
				key = trim(key);
				val = trim(val);
				entries.put(key.toUpperCase(), val);
			}
		} catch (IOException e) {
			// just do nothing
		} finally {
			try {
				raf.close();
			} catch (IOException e) {
				// ignore close failure
			}
		}

		return true;
	}

	public String get(String param) {
		return (String)entries.get(param.toUpperCase());
	}

	public int getInt(String param) {
		return getIntOr(param, Integer.MIN_VALUE);
	}

	public int getIntOr(String param, int defval) {
		String val = (String)entries.get(param.toUpperCase());

		if (val == null) {
			return defval;
		} else {
			// A value that is not a decimal integer makes parseInt throw NumberFormatException
			// here.
			return Integer.parseInt(val);
		}
	}

	private String trim(String src) {
		// strips leading and trailing spaces
		if (src.length() == 0) {
			return src;
		}

		// Only the space character is stripped, so tabs stay part of the key or value.
		while (src.charAt(0) == ' ') {
			src = src.substring(1, src.length());

			if (src.length() == 0) {
				return src;
			}
		}

		while (src.charAt(src.length() - 1) == ' ') {
			src = src.substring(0, src.length() - 1);
			if (src.length() == 0) {
				return src;
			}
		}

		return src;
	}
}
