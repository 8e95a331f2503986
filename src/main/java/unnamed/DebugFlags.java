/*
 * Caches six per-area logging switches as static booleans and refreshes them from the
 * application's configuration file. Each public getter checks whether more than reloadIntervalMs
 * has passed since lastLoadTime. If so, it calls reloadSettings before returning its cached flag,
 * so whichever getter runs first after the interval refreshes all six switches together. The
 * property file is opened on the first reload and reused after that.
 */
package unnamed;

import lorlelin.webTop.client.apps.TheApp;

public class DebugFlags
{
    /*
     * Per-area logging switches, read from the configuration file and reloaded at most
     * once per reload interval.
     */

    private static boolean fileSystemLogging = false;
    private static boolean desktopLogging = false;
    private static boolean fileChangeLogging = false;
    private static boolean garbageCollectionLogging = false;
    private static boolean versionUpdateLogging = false;
    private static boolean databaseLogging = false;

    /**
     * Fallback for every key absent from the file, and the value every flag keeps until a load
     * succeeds.
     */
    private static boolean defaultValue = false;
    /**
     * Starts at zero so the first getter call always finds the interval elapsed and triggers a
     * load.
     */
    private static long lastLoadTime = 0;
    private static int reloadIntervalMs = 60000;

    private static PropertyFile settings = null;

    /*
     * Property keys read from the configuration file.
     */
    private static final String keyFileSystem = "isLoggingFileSystem";
    private static final String keyDesktop = "isLoggingDesktop";
    private static final String keyFileChangeDetection = "isLoggingFileChangeDetection";
    private static final String keyGarbageCollection = "isLoggingGarbageCollection";
    private static final String keyVersionUpdateChecking = "isLoggingVersionUpdateChecking";
    private static final String keyDatabaseUpdates = "isLoggingDatabaseUpdates";

    /**
     * If the file cannot be opened, the exception is printed and the flags keep their previous
     * values. lastLoadTime is still advanced, so the next attempt waits a full interval instead of
     * retrying on every getter call.
     */
    private static void reloadSettings()
    {
        if (settings == null)
        {
            try
            {
                String configurationFileStr = TheApp.getConfigurationFileStr();
                settings = new PropertyFile(configurationFileStr);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        if (settings == null)
        {
            lastLoadTime = System.currentTimeMillis();
            return;
        }

        // Re-reads the file on each reload, so edits to it take effect without a restart.
        settings.reload();

        fileSystemLogging = settings.getBoolean(keyFileSystem, defaultValue);
        desktopLogging = settings.getBoolean(keyDesktop, defaultValue);
        fileChangeLogging = settings.getBoolean(keyFileChangeDetection, defaultValue);
        garbageCollectionLogging = settings.getBoolean(keyGarbageCollection, defaultValue);
        versionUpdateLogging = settings.getBoolean(keyVersionUpdateChecking, defaultValue);
        databaseLogging = settings.getBoolean(keyDatabaseUpdates, defaultValue);
        lastLoadTime = System.currentTimeMillis();
    }

    public static boolean isDesktopLogging()
    {
        // Strict comparison: after a load at t=1000 ms, calls up to t=61000 return the cached flag
        // and the first later call reloads.
        if (System.currentTimeMillis() > (lastLoadTime + reloadIntervalMs))
            reloadSettings();
        return desktopLogging;
    }

    public static boolean isFileChangeLogging()
    {
        if (System.currentTimeMillis() > (lastLoadTime + reloadIntervalMs))
            reloadSettings();
        return fileChangeLogging;
    }

    public static boolean isFileSystemLogging()
    {
        if (System.currentTimeMillis() > (lastLoadTime + reloadIntervalMs))
            reloadSettings();
        return fileSystemLogging;
    }

    public static boolean isGarbageCollectionLogging()
    {
        if (System.currentTimeMillis() > (lastLoadTime + reloadIntervalMs))
            reloadSettings();
        return garbageCollectionLogging;
    }

    public static boolean isVersionUpdateLogging()
    {
        if (System.currentTimeMillis() > (lastLoadTime + reloadIntervalMs))
            reloadSettings();
        return versionUpdateLogging;
    }
    
    public static boolean isDatabaseLogging()
    {
        if (System.currentTimeMillis() > (lastLoadTime + reloadIntervalMs))
            reloadSettings();
        return databaseLogging;
    }
}
