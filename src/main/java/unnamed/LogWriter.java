package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Buffered log: lines are queued with a timestamp and written to the sink by a background thread
 * once a batch is full or a second has passed. At most maxLines wait in memory; older ones are
 * dropped when the sink falls behind.
 */
public class LogWriter implements Runnable {

	private final int maxLines;
	private final int batchSize;
	private final FileLogSink sink;
	private final LinkedList<String> lines = new LinkedList<String>();
	private boolean running = true;

	public LogWriter(int maxLines, int batchSize, FileLogSink sink) {
		this.maxLines = maxLines;
		this.batchSize = batchSize;
		this.sink = sink;
		Thread t = new Thread(this, "LogWriter");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void write(String msg) {
		if (!running) return;
		lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date()) + msg);
		while (lines.size() > maxLines) lines.removeFirst();
		if (lines.size() >= batchSize) notifyAll();
	}

	public void logLine(String msg) { write(msg); }

	public void logMessage(String msg) { write(msg); }

	/** Writes what is queued and takes no more lines. */
	public void stop() {
		synchronized (this) {
			running = false;
			notifyAll();
		}
		flush();
	}

	private void flush() {
		List<String> batch;
		synchronized (this) {
			batch = new ArrayList<String>(lines);
			lines.clear();
		}
		if (!batch.isEmpty()) sink.write(batch);
	}

	public void run() {
		while (true) {
			synchronized (this) {
				if (!running) return;
				try { wait(1000); } catch (InterruptedException e) { return; }
			}
			flush();
		}
	}
}
