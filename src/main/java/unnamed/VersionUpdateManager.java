/*
 * Base for per-app update managers. The constructor reads the current version and update priority
 * from ClientSettings, derives the priority code and check interval, and creates the
 * UpdateDownloader. run polls on a daemon thread: it sleeps interval once, then loops, calling the
 * subclass's doUpdateWork and sleeping for the delay it returns. Static helpers keep the staging
 * state in settings. setPendingVersion stores a pending id, name and ready flag; applyIfReady and
 * applyPendingVersion promote them to current through commitVersion, which clears them.
 */
package unnamed;

import lorlelin.webTop.client.apps.TheApp;

public abstract class VersionUpdateManager implements Runnable
{
    public static final String VERSION_ID_KEY = "versionID";
    public static final String VERSION_NAME_KEY = "versionName";
    public static final String READY_FOR_UPDATE_KEY = "isReadyForUpdate";
    public static final String PENDING_VERSION_ID_KEY = "pendingVersionID";
    public static final String PENDING_VERSION_NAME_KEY = "pendingVersionName";

    // Update priority names, mapped to priority codes by priorityCodeFor.
    public static final String PRIORITY_INTERNAL_QA = "internal_qa";
    public static final String PRIORITY_INTERNAL_ALL = "internal_all";
    public static final String PRIORITY_BETA = "beta";
    public static final String PRIORITY_BETA2 = "beta2";
    public static final String PRIORITY_PARTNER = "partner";
    public static final String PRIORITY_BETA3 = "beta3";
    public static final String PRIORITY_VISTA = "vista";
    public static final String PRIORITY_EXTERNAL_USER = "external_user";

    /**
     * Only codes 10 and 20 change the check interval in checkIntervalFor.
     */
    public static final int CODE_INTERNAL_QA = 10;
    public static final int CODE_INTERNAL_ALL = 20;
    public static final int CODE_BETA = 25;
    public static final int CODE_BETA2 = 30;
    public static final int CODE_PARTNER = 50;
    public static final int CODE_BETA3 = 60;
    public static final int CODE_VISTA = 90;
    public static final int CODE_EXTERNAL_USER = 100;

    private int appId;
    private String updatePriorityName;
    private int currentVersionId;
    private int updatePriority;
    private int priorityCode;
    private int checkInterval;
    public UpdateDownloader downloader;

    /**
     * Sleep before the first check, and the fallback delay when doUpdateWork throws.
     */
    public int interval = 3*60*1000;
    /**
     * The loop in run continues while this is true; stop clears it.
     */
    public boolean running;
    public Thread thread;

    public abstract boolean writeUpdateScript();
    public abstract void restartAfterUpdate();
    public abstract int doUpdateWork() throws Exception;
    public abstract String getUpdateDir();

    /**
    *   Constructor
    *
    */
    public VersionUpdateManager( int appId )
    {
        ClientSettings settings = SettingsHolder.getInstance();

        if ( null == settings )
        {
            System.out.println( "VersionUpdateManager.<init> ERROR Null properties" );
        }

        this.appId = appId;
        this.currentVersionId = settings.getIntValue( VERSION_ID_KEY, 0 );
        // The same updatePriority key is read twice: as a name (default external_user) and as an
        // int (default -1).
        this.updatePriorityName = settings.getStringValue( "updatePriority", PRIORITY_EXTERNAL_USER );
        this.updatePriority = settings.getIntValue( "updatePriority", -1 );
        this.priorityCode = priorityCodeFor( updatePriorityName );
        this.checkInterval = checkIntervalFor( updatePriorityName );
        this.downloader = new UpdateDownloader( this );
    }

    /**
    *   Determine the amount of time to wait in between consecutive update checks.
    *
    */
    public static int checkIntervalFor( String priorityName )
    {
        // Example: internal_qa maps to 10, giving 60000 ms; beta maps to 25, giving the default
        // 3600000 ms.
        int priority = priorityCodeFor( priorityName );

        switch( priority )
        {
        case CODE_INTERNAL_QA:
            return 1 * 60 * 1000; // update check every 1 minute
        case CODE_INTERNAL_ALL:
            return 1 * 60 * 1000; // update check every 1 minutes
        default:
            return 60 * 60 * 1000; // update check every 1 hours
        }
    }

    /**
    *   Determine the update priority code from the string name.
    *
    */
    public static int priorityCodeFor( String priorityName )
    {
        // Names must match exactly, case included; a null name throws NullPointerException.
        if( priorityName.equals( PRIORITY_INTERNAL_QA ) )
        {
            return CODE_INTERNAL_QA;
        }
        else if( priorityName.equals( PRIORITY_INTERNAL_ALL ) )
        {
            return CODE_INTERNAL_ALL;
        }
        else if( priorityName.equals( PRIORITY_BETA ) )
        {
            return CODE_BETA;
        }
        else if( priorityName.equals( PRIORITY_BETA2 ) )
        {
            return CODE_BETA2;
        }
        else if( priorityName.equals( PRIORITY_PARTNER ) )
        {
            return CODE_PARTNER;
        }
        else if( priorityName.equals( PRIORITY_BETA3 ) )
        {
            return CODE_BETA3;
        }
        else if( priorityName.equals( PRIORITY_VISTA ) )
        {
            return CODE_VISTA;
        }
        else // unknown names fall back to the external user code
        {
            return CODE_EXTERNAL_USER;
        }
    }

    /**
    *   Get the amount of time to wait in between consecutive update checks.
    *
    */
    public int getCheckInterval()
    {
        return checkInterval;
    }

    /**
    *   Get the update priority code determined from the priority name.
    *
    */
    public int getPriorityCode()
    {
        return priorityCode;
    }

    public int getUpdatePriority()
    {
        return updatePriority;
    }

    public int getAppId()
    {
        return appId;
    }

    public int getCurrentVersionId()
    {
        return currentVersionId;
    }

    /**
     * Stores the interval, then starts a new polling thread through start.
     */
    public void setInterval( int interval )
    {
        this.interval = interval;
        start();
    }

    public void start()
    {
        running = true;
        thread = new Thread( this );
        // A daemon thread does not keep the JVM running.
        thread.setDaemon( true );
        thread.start();
    }

    public void stop()
    {
        running = false;
        // The interrupt wakes the thread from its sleep, and join waits for run to return. start
        // must have been called first, or thread is null.
        thread.interrupt();

        try
        {
            thread.join();
        }
        catch( InterruptedException ex )
        {
            ex.printStackTrace();
        }
    }

    public void run()
    {
        try
        {
            ThreadUtil.sleep( interval );
        }
        catch( Throwable ex )
        {
            ex.printStackTrace();
        }

        while( running )
        {
            // If doUpdateWork throws, the error is printed and the loop continues after interval.
            int delay = interval;

            try
            {
                delay = doUpdateWork();
            }
            catch( Throwable ex )
            {
                ex.printStackTrace();
            }

            try
            {
                // The delay comes from doUpdateWork; for example, the NAS manager returns 5000
                // while busy.
                ThreadUtil.sleep( delay );
            }
            catch( Throwable ex )
            {
                ex.printStackTrace();
            }
        }
    }

    public static boolean isReadyForUpdate()
    {
        // The default evaluates to 0, so an absent flag reads as not ready; only a stored 1 counts
        // as ready.
        return SettingsHolder.getInstance().getIntValue( READY_FOR_UPDATE_KEY, false ? 1 : 0 ) == 1;
    }

    public static void applyIfReady( String updateDir )
    {
        if( ! isReadyForUpdate() )
        {
            return;
        }

        // The pending version is applied only when FileUtil.fileSize reports 0 or less for
        // updateDir.
        int fileSize = FileUtil.fileSize( updateDir );

        if( fileSize > 0 )
        {
            return;
        }

        applyPendingVersion();
    }

    /**
    *   Stage a pending version - that is, the data is available and ready
    *   for the update to be applied. This will be read the next time that
    *   applyIfReady or applyPendingVersion is called.
    *
    */
    public boolean setPendingVersion( int versionID, String versionName )
    {
        ClientSettings settings = SettingsHolder.getInstance();
        settings.setBooleanValue( READY_FOR_UPDATE_KEY, true );
        settings.setIntValue( PENDING_VERSION_ID_KEY, versionID );
        settings.setStringValue( PENDING_VERSION_NAME_KEY, versionName );

        // Returns whether the settings commit succeeded.
        return settings.commit();
    }

    /**
    *   Retrieve the version information for the next step in the update process
    *   from the properties, and apply it.
    *
    */
    public static void applyPendingVersion()
    {
        ClientSettings settings = SettingsHolder.getInstance();
        // With nothing staged, the defaults (-1 and an empty name) are committed as the current
        // version.
        int versionID = settings.getIntValue( PENDING_VERSION_ID_KEY, -1 );
        String versionName = settings.getStringValue( PENDING_VERSION_NAME_KEY, "" );
        commitVersion( versionID, versionName );

        // A NAS also records the version in its reset file.
        if( TheApp.isNAS() )
        {
            NasVersionUpdateManager.writeResetProperties( versionID, versionName );
        }
    }

    /**
    *   Resets the URL cache, ignoring any failure.
    *
    */
    public void cleanupAfterUpdate()
    {
        try
        {
            URLManager.resetCache();
        }
        catch( Throwable ignored ) { }
    }

    /**
    *   When the new version is up and ready to be used, finalize the
    *   information about its version in the properties.
    *
    */
    public static void commitVersion( int versionID, String versionName )
    {
        // Promotes the version and clears the pending fields and ready flag in one commit, so
        // isReadyForUpdate returns false afterward. The commit result is ignored.
        ClientSettings settings = SettingsHolder.getInstance();
        settings.setIntValue( VERSION_ID_KEY, versionID );
        settings.setStringValue( VERSION_NAME_KEY, versionName );
        settings.setIntValue( PENDING_VERSION_ID_KEY, -1 );
        settings.setStringValue( PENDING_VERSION_NAME_KEY, "" );
        settings.setBooleanValue( READY_FOR_UPDATE_KEY, false );
        settings.commit();
    }
}
