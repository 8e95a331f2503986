/*
 * Lazily creates one shared LogWriter with arguments 5000 and 30 and a file sink in a fixed
 * directory, and stops it on flush.
 */
package unnamed;

public class LogHolder {
	public static final String logDirectory = "c:/DatabaseCentralLog";
	public static final String logFileName = "DatabaseCentralLog.txt";
	
	private LogWriter logger = null;
	private static LogHolder instance = null;

	public LogHolder() {
		logger = new LogWriter(5000, 30, new FileLogSink(logDirectory, logFileName));
	}

	/**
	 * Does nothing if getLogger was never called.
	 */
	public static void flushLog() {
		if (instance != null) {
			instance.logger.stop();
		}
	}
	
	public static LogWriter getLogger() {
		if (instance == null) {
			instance = new LogHolder();
		}
		
		return instance.logger;
	}
}
