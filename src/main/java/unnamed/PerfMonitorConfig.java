/*
 * Loads performance monitor settings once, in the constructor, from perfmon.properties through
 * ConfigFile, and exposes them through plain getters and setters. Sampling intervals and log
 * settings fall back to defaults when their keys are missing, while the enable flag is read with
 * getInt and is on only when the value equals 1. The raw Properties are also kept, because
 * PerfCounterProvider looks up its counter formulas there. If loading throws, the error is printed
 * and every field not yet assigned keeps its initial value.
 */
package unnamed;

import java.io.IOException;
import java.util.Properties;

public class PerfMonitorConfig {
    private final static String PROPERTIES_FILE = "perfmon.properties";
    private final static String PERFMON_ENABLE_KEY = "perfmon.enable";
    /**
     * Keys are the prefix plus a suffix, for example "sampling.interval.system".
     */
    private final static String SAMPLING_INTERVAL_KEY_PREFIX
            = "sampling.interval";
    private final static String SYSTEM_SUFFIX =".system";
    private final static String PROCESS_SUFFIX =".process";
    private final static String CONNECTION_SERVER_SUFFIX =".connectionserver";
    private final static String CONNECTION_SUFFIX =".connection";

    private final static int DEFAULT_SAMPLING_INTERVAL = 1;
    /**
     * Only the connection interval defaults differently from the other three intervals.
     */
    private final static int DEFAULT_CONNECTION_INTERVAL = 15;

    private final static String LOGS_DIR_KEY = "win.perfmon.logs.dir";
    private final static String LOGS_FILENAME_KEY =
            "win.perfmon.logs.filename";
    private final static String LOGS_SUFFIX_KEY =
            "win.perfmon.logs.suffix";
    private final static String LOGS_KEEP_KEY = "win.perfmon.logs.keep";

    private final static String DEFAULT_LOGS_DIR = "C:\\PerfLogs";
    private final static String DEFAULT_LOGS_FILENAME =
            "AcmePerformanceCounters_";
    private final static String DEFAULT_LOGS_SUFFIX = ".csv";
    /**
     * Used by purgeOldLogs as the number of matching log files left in place.
     */
    private final static int DEFAULT_LOGS_KEEP = 1000;

    /**
     * These initial values survive when the constructor fails before assigning them: disabled, -1
     * intervals and keep, and null strings.
     */
    private boolean perfmonEnabled = false;
    private int systemSamplingInterval = -1;
    private int processSamplingInterval = -1;
    private int connectionServerSamplingInterval = -1;
    private int connectionSamplingInterval = -1;

    private String logsDir = null;
    private String logsFileName = null;
    private String logsSuffix = null;
    private int logsKeep = -1;

    /**
     * Source of the "systemcounter.*" and "processcounter.*" formulas read by PerfCounterProvider.
     */
    private Properties properties = null;

    public PerfMonitorConfig() {
    try {
        ConfigFile cf = new ConfigFile(PROPERTIES_FILE);

        // Load the enable setting
        perfmonEnabled = (cf.getInt(PERFMON_ENABLE_KEY) == 1);

        // Load the setting for sampling intervals
        // If the setting is not found, the default value is to be used.
        systemSamplingInterval = cf.getIntOrDefault(
                SAMPLING_INTERVAL_KEY_PREFIX + SYSTEM_SUFFIX,
                DEFAULT_SAMPLING_INTERVAL);
        processSamplingInterval = cf.getIntOrDefault(
                SAMPLING_INTERVAL_KEY_PREFIX + PROCESS_SUFFIX,
                DEFAULT_SAMPLING_INTERVAL);
        connectionServerSamplingInterval = cf.getIntOrDefault(
                SAMPLING_INTERVAL_KEY_PREFIX + CONNECTION_SERVER_SUFFIX,
                DEFAULT_SAMPLING_INTERVAL);
        connectionSamplingInterval = cf.getIntOrDefault(
                SAMPLING_INTERVAL_KEY_PREFIX + CONNECTION_SUFFIX,
                DEFAULT_CONNECTION_INTERVAL);

        // Load the setting for logs
        // If the setting is not found, the default value is to be used.
        logsDir = cf.getStringOrDefault(LOGS_DIR_KEY, DEFAULT_LOGS_DIR);
        logsFileName = cf.getStringOrDefault(LOGS_FILENAME_KEY,
                DEFAULT_LOGS_FILENAME);
        logsSuffix = cf.getStringOrDefault(LOGS_SUFFIX_KEY,
                DEFAULT_LOGS_SUFFIX);
        logsKeep = cf.getIntOrDefault(LOGS_KEEP_KEY, DEFAULT_LOGS_KEEP);

        // Assigned last, so an exception at any earlier step leaves properties null, and
        // collectSamples then fails on its first lookup.
        properties = cf.getProperties();
    } catch (IOException e) {
        // Both handlers only print the error, so the object is still constructed and may be only
        // partly filled.
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    public boolean isPerfmonEnabled() {
        return perfmonEnabled;
    }

    public void setPerfmonEnabled(boolean perfmonEnabled) {
        this.perfmonEnabled = perfmonEnabled;
    }

    public int getSystemSamplingInterval() {
        return systemSamplingInterval;
    }

    public void setSystemSamplingInterval(int systemSamplingInterval) {
        this.systemSamplingInterval = systemSamplingInterval;
    }

    public int getProcessSamplingInterval() {
        return processSamplingInterval;
    }

    public void setProcessSamplingInterval(int processSamplingInterval) {
        this.processSamplingInterval = processSamplingInterval;
    }

    public int getConnectionServerSamplingInterval() {
        return connectionServerSamplingInterval;
    }

    public void setConnectionServerSamplingInterval(int connectionServerSamplingInterval) {
        this.connectionServerSamplingInterval = connectionServerSamplingInterval;
    }

    public int getConnectionSamplingInterval() {
        return connectionSamplingInterval;
    }

    public void setConnectionSamplingInterval(int connectionSamplingInterval) {
        this.connectionSamplingInterval = connectionSamplingInterval;
    }

    public String getLogsDir() {
        return logsDir;
    }

    public void setLogsDir(String logsDir) {
        this.logsDir = logsDir;
    }

    public String getLogsFileName() {
        return logsFileName;
    }

    public void setLogsFileName(String logsFileName) {
        this.logsFileName = logsFileName;
    }

    public String getLogsSuffix() {
        return logsSuffix;
    }

    public void setLogsSuffix(String logsSuffix) {
        this.logsSuffix = logsSuffix;
    }

    public int getLogsKeep() {
        return logsKeep;
    }

    /**
     * purgeOldLogs keeps this many of the matching files; 0 lets every matching file be deleted.
     */
    public void setLogsKeep(int logsKeep) {
        this.logsKeep = logsKeep;
    }

    /**
     * Returns the held Properties object itself, so changes made through it affect later formula
     * lookups.
     */
    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
