package unnamed;

import java.util.Hashtable;

/**
 * Hands out one logger per log category; the lines go to that category's FileLogger file when
 * the category is enabled there.
 */
public class LogManager2 {
    private static Hashtable loggers = new Hashtable();

    private String category;

    private LogManager2(String category) {
        this.category = category;
    }

    public static synchronized LogManager2 getLogger(String category) {
        if (category == null)
            category = "DefaultLog";
        LogManager2 logger = (LogManager2) loggers.get(category);
        if (logger == null) {
            logger = new LogManager2(category);
            loggers.put(category, logger);
        }
        return logger;
    }

    public void log(String message) {
        FileLogger.writeLine(category, message);
    }

    public void debug(String message) {
        FileLogger.writeLine(category, "DEBUG " + message);
    }

    public void logDebug(String message) {
        debug(message);
    }

    public void logWarning(String message) {
        FileLogger.writeLine(category, "WARNING " + message);
    }
}
