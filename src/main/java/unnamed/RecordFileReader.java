package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Reads a performance counter log in CSV form (a header row, then one row a sample whose first
 * column is the time, "MM/dd/yyyy HH:mm:ss.SSS", values optionally in double quotes).
 */
public class RecordFileReader {

	private final File file;

	public RecordFileReader(File file) {
		this.file = file;
	}

	/** The columns (as strings) of the row whose time is nearest the given time; empty if none. */
	public Vector findRowNearest(Date time) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
		Vector best = new Vector();
		long bestDistance = Long.MAX_VALUE;
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				Vector row = split(line);
				if (row.isEmpty()) continue;
				Date rowTime;
				try {
					rowTime = format.parse((String) row.elementAt(0));
				} catch (ParseException e) {
					continue; // the header row
				}
				long distance = Math.abs(rowTime.getTime() - time.getTime());
				if (distance < bestDistance) {
					bestDistance = distance;
					best = row;
				}
			}
		} finally {
			in.close();
		}
		return best;
	}

	private static Vector split(String line) {
		Vector columns = new Vector();
		for (String column : line.split(",", -1)) {
			column = column.trim();
			if (column.length() >= 2 && column.startsWith("\"") && column.endsWith("\"")) {
				column = column.substring(1, column.length() - 1);
			}
			columns.add(column);
		}
		return columns;
	}
}
