package unnamed;

/**
 *
 * EventReporter provides a interface for Events monitoring.
 */
public interface EventReporter {
    // Logging methods with different significance levels
    public void logInfo(String info);

    /**
     * Logs a warning.
     */
    public void logWarning(String warning);

    public void logEntry(String infoID, String infoDetail);

    public void logError(String error);

    public void logDebug(String debug);

}
