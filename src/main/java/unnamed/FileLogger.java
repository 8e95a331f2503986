package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

/**
 * Writes log lines per log category into files below a "Logs" directory.
 */
public class FileLogger {

  /**
   * The default log name if none is set
   */
  private final static String defaultLogName = "DefaultLog";

  /**
   * The Hashtable associating logCategories with logWriters
   */
  private static Hashtable writers = new Hashtable();

  /**
   * settings that tell which log categories are enabled
   */
  private static PropertyFile sink = null;

  /**
   * Sets the sink attribute of the FileLogger class
   *
   * @param inSink The new sink value
   */
  public static void setSink(PropertyFile inSink) {
    sink = inSink;
  }

  /**
   * Return whether logging has been enabled for this logCategory
   *
   * @param logCategory The category to check
   * @return true if logging is enabled for the category
   */
  public static boolean isEnabled(String logCategory) {
    // With no settings installed every category counts as disabled, so nothing is opened or
    // written.
    if (sink == null) {
      return false;
    }

    // The setting key is "LogIt." followed by the category; a missing key means disabled.
    return sink.getBoolean("LogIt." + logCategory, false);
  }

  /**
   * standard log line prefix
   *
   * @return prefix string
   */
  public final static String logPrefix() {
    long timestamp = System.currentTimeMillis();
    StringBuffer buf = new StringBuffer(50);

    // Example: "[1700000000000] [main] " as epoch milliseconds then thread name, each bracketed
    // and followed by a space.
    buf.append("[").append(timestamp).append("] [").append(Thread.currentThread().getName()).append("] ");

    return buf.toString();
  }


  /**
   * Open a log so that writes can later be performed on it.
   *
   * @param logCategory The category to open a log file for
   * @param logFilePath The absolute or relative path to the log file
   * @param logFilePrefix The prefix of the log file name
   */
  public static void openLog(String logCategory, String logFilePath, String logFilePrefix) {
    try {
      // Disabled categories get no file, so enabling a category later still needs an open or a
      // first write.
      if (!isEnabled(logCategory)) {
        return;
      }

      // skip if already initialized
      if (writers.containsKey(logCategory)) {
        // A category keeps its first writer; later calls with another path or prefix are ignored.
        return;
      }

      // build the logfile path
      String formattedDateTime = DateFormatter.formatDateTime(System.currentTimeMillis());
      // The file name carries the open time, so each session writes a new file, e.g. "DefaultLog
      // <date time>.txt".
      String logFileName = logFilePrefix + " " + formattedDateTime + ".txt";
      File logDirectory = new File(logFilePath, "Logs");
      File logFile = new File(logDirectory, logFileName);

      System.out.println("---> LogIt init: logCategory = " + logCategory + ", logFile = " + logFile.getAbsolutePath());

      // make sure the path exists
      logDirectory.mkdirs();

      // make sure the file exists
      logFile.createNewFile();

      // get and write to the logfile
      FileWriter fw = new FileWriter(logFile, true /* append */);

      // Only reached when every step above succeeded; on any failure the category stays
      // unregistered and the next write tries to open it again.
      writers.put(logCategory, fw);
    } catch (Throwable t) {
      // Failures are printed and swallowed so logging never throws into the caller.
      t.printStackTrace();
    }
  }

  /**
   * Initializes default logging session.
   *
   * @param logCategory The category to initialize regular logging for
   */
  public static void initDefault(String logCategory) {
    // Uses the file separator as base path, so default logs go to a "Logs" directory at the
    // filesystem root.
    openLog(logCategory, File.separator, defaultLogName);
  }

  /**
   * Writes a LINE of log to the logCategory-specific logfile -- this adds both
   * a standard header-prefix to the message, as well as a new line at the end.
   *
   * @param logCategory The category to write to
   * @param logLine The line to write to the log
   */
  public static void writeLine(String logCategory, String logLine) {
    try {
      if (!isEnabled(logCategory)) {
        return;
      }

      if (!writers.containsKey(logCategory)) {
        // Opens lazily; if this fails, the get below returns null and the write throws, which the
        // catch swallows.
        initDefault(logCategory);
      }

      FileWriter fw = (FileWriter)writers.get(logCategory);

      // Write and flush to log file
      fw.write(logPrefix() + logLine + "\r\n");
      // Flushed per line so the file stays current even if the writer is never closed.
      fw.flush();

      // Write to application output
      System.out.println(logLine);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }


  /**
   * Writes an inert string message to the log file.
   *
   * @param logCategory The category to write to
   * @param logLine The line of log data to write
   */
  public static void write(String logCategory, String logLine) {
    try {
      if (!isEnabled(logCategory)) {
        return;
      }
      if (!writers.containsKey(logCategory)) {
        initDefault(logCategory);
      }

      FileWriter fw = (FileWriter)writers.get(logCategory);

      // Write, don't decorate
      fw.write(logLine);
      fw.flush();

      // Don't output new line
      System.out.print(logLine);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
