package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Appends log lines to a file in a folder (made when missing). With a size limit the file is
 * rolled over into name.1 .. name.(maxFiles - 1) when it grows past it.
 */
public class FileLogSink {

	private final File file;
	private final long maxBytes;
	private final int maxFiles;

	public FileLogSink(String directory, String fileName) {
		this(directory, fileName, 0, 0);
	}

	public FileLogSink(String directory, String fileName, long maxBytes, int maxFiles) {
		File dir = new File(directory);
		dir.mkdirs();
		this.file = new File(dir, fileName);
		this.maxBytes = maxBytes;
		this.maxFiles = maxFiles;
	}

	public synchronized void write(List<String> lines) {
		try {
			if (maxBytes > 0 && file.length() > maxBytes) rollOver();
			PrintWriter out = new PrintWriter(new FileWriter(file, true));
			for (String line : lines) out.println(line);
			out.close();
		} catch (IOException e) {
			System.out.println("FileLogSink: " + e);
		}
	}

	private void rollOver() {
		for (int i = maxFiles - 1; i >= 1; i--) {
			File from = i == 1 ? file : new File(file.getPath() + "." + (i - 1));
			File to = new File(file.getPath() + "." + i);
			to.delete();
			from.renameTo(to);
		}
		if (maxFiles <= 1) file.delete();
	}
}
