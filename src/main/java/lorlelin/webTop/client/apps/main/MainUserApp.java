/*
 * Starts and runs the per-user client process. main may redirect console output to a rotating log
 * file, then builds the single instance. initialize runs a fixed startup sequence: wait for the
 * background service, load native libraries, exit if a duplicate user process exists, load the
 * user properties file, register through a wizard when needed, try a saved login, and then show
 * either the login or the intro frame. A later successful authentication reaches
 * authenticationInfoChanged, which fetches parameters, starts communications, waits for the
 * internal connection, loads user info and opens the UI. Static fields hold log-stream state and
 * once-only flags that the static helpers and the instance share.
 */
package lorlelin.webTop.client.apps.main;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Vector;

import javax.swing.SwingUtilities;

import lorlelin.nativeCode.Detector;
import lorlelin.nativeCode.WindowsRegistryNative;
import lorlelin.nativeCode.WindowsUtil;
import lorlelin.nativeCode.WindowsUtil2005;
import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.WebtopClientApp;

import unnamed.Person;
import unnamed.MessageFactory;
import unnamed.CommManager;
import unnamed.NetworkAddressTranslator;
import unnamed.VersionUpdateManager;
import unnamed.TimerManager;
import unnamed.Authentication;
import unnamed.DeviceManager;
import unnamed.DeviceConnectionListener;
import unnamed.ConnectionObtainerImpl;
import unnamed.LabClient;
import unnamed.DeviceRegistry;
import unnamed.DeviceTable;
import unnamed.TaskStats;
import unnamed.InternalCallProcessor;
import unnamed.CacheManager;
import unnamed.WebDiskMessages;
import unnamed.FileUtil;
import unnamed.RegistrationLogic;
import unnamed.UiStrings;
import unnamed.ResolvedName;
import unnamed.ShareItem;
import unnamed.TaggedId;
import unnamed.TrackingManager2;
import unnamed.ThreadUtil;
import unnamed.PrefixedPrintStream;
import unnamed.UserAppCommunicator;
import unnamed.LoginSettings;
import unnamed.JlanServerManager;
import unnamed.UserPreferences;
import unnamed.ProxyConfiguration;
import unnamed.URLManager;
import unnamed.AppShell;
import unnamed.TrayIconListener;
import unnamed.AuthenticationCallbacks;
import unnamed.AuthenticationInfoListener;
import unnamed.DriveLetterCache;
import unnamed.HomeFrame;
import unnamed.UiTheme;
import unnamed.Dialogs;
import unnamed.Icons;
import unnamed.AppContext;
import unnamed.WebcamController;
import unnamed.AuthenticationFrame;
import unnamed.LoginFrame;
import unnamed.DebugFlags;
import unnamed.ActivationTask;
import unnamed.FeatureGate;
import unnamed.ParameterFetcher;
import unnamed.TrialExpiredFrame;
import unnamed.AttemptPoller;
import unnamed.DeviceOpener;
import unnamed.UrlLauncher;
import unnamed.DiskNameTracker;
import unnamed.MountedDriveTracker;
import unnamed.UpdateListener;
import unnamed.WindowControl;
import unnamed.WebtopProperties;
import unnamed.ClientSettings;
import unnamed.SettingsHolder;
import unnamed.FileLogger;
import unnamed.NasRegistrationFlow;

/**
 * One object serves as app shell, settings source, tray listener, internal service processor and
 * authentication listener. getSecurityServerURL, getIntValue, getStringValue and the setters read
 * userProperties directly, so they rely on getUserProperties having already loaded it, which
 * initialize does before any of them is used.
 */
public class MainUserApp implements AppShell, ClientSettings, TrayIconListener, InternalCallProcessor, AuthenticationCallbacks, AuthenticationInfoListener, DeviceConnectionListener
{
    // general class stuff to help ensure a single instance per JVM
    private static MainUserApp     singleton = null;

    // apis
    private ParameterFetcher parameterFetcher;

    // configuration
    private LoginSettings userProperties;

    /**
     * Set the first time showBonusFeaturesFrame passes its check, so the frame is offered at most
     * once per process even though both login and doManage call it.
     */
    private static boolean bonusFeaturesShownOnceAlready = false;
    /**
     * Set by manageRegistration when the update check returns 2; initialize then exits right after
     * the registration step instead of reporting a registration failure.
     */
    private static boolean isExitDueToUpgrade = false;

    // log management

    private static String  userLogPrefix = null;
    /**
     * getLogFileName joins prefix, index and this suffix. Index 0 gets no number, so with prefix
     * ".../UserLog" log 0 is "UserLog.txt" and log 3 is "UserLog3.txt".
     */
    private static String  userLogPostfix = ".txt";
    /**
     * 1048576 bytes; manageLogging rotates only once the current file is strictly longer than
     * this.
     */
    private static int     MAX_LOG_LENGTH = 1024 * 1024;				// 1 megabyte
    /**
     * Indices 0 through 3 are kept. Rotation moves 2 to 3, 1 to 2 and 0 to 1, so the previous
     * index 3 file is lost.
     */
    private static final int logCount = 4;

    /**
     * Open only while output is redirected; setDefaultOutputStreams flushes and closes it.
     */
    private static FileOutputStream fileOutputStream;
    /**
     * Captures System.out at the moment of redirection. After a rotation, setDefaultOutputStreams
     * has already put this stream back as System.out, so the next capture is the same console
     * stream again and not the file stream.
     */
    private static PrintStream defaultPrintStream;
    /**
     * When false, manageLogging does nothing. This covers developer builds, where main never
     * redirects, and a redirection whose file could not be opened.
     */
    private static boolean isUsingCustomOutputStreams = false;

    /**
     * Non-null only while manageRegistration is running the wizard.
     */
    private static AppContext     wizardManager       = null; // Management package for
                                                                // (de)registration
                                                                // wizards.


    // reports the node info obtained from the service
    public static void doCommunicationsTest( int testNumber )
    {
        // Besides printing, this stores the service's node id in DeviceManager, so every test call
        // also refreshes that value. -1 is the default passed to getNodeId.
        int id = UserAppCommunicator.nextRequestId().getNodeId( -1 );
        DeviceManager.setNodeId( id ); // this computer's node, as the service holds it
        String nodeName = UserAppCommunicator.nextRequestId().getRootNodeName();
        String owner = UserAppCommunicator.nextRequestId().getRootNodeOwnerFullName();
        System.out.println( "MainUserApp.CommunicationsTest with server\r\n    test#: " + testNumber + " nodeID: " + id + " nodeName: " + nodeName + " ownerName: " + owner );
    }

    /**
     * Each run uses the fixed test number 4242, and intervalMsecs is passed for both timing
     * arguments of scheduleDelayed.
     */
    public static void doRepeatedCommunicationsTests( int  intervalMsecs )
    {
        Runnable test = new Runnable()
        {
            public void run()
            {
                MainUserApp.doCommunicationsTest( 4242 );
            }
        };

        TimerManager.getInstance().scheduleDelayed( test, intervalMsecs, intervalMsecs );
    }


    // login page and following things to do with login substance
    public LoginFrame introInfoFrame = null;
    /**
     * Guards isStopVerified against re-entry: a second stop request while the confirmation is
     * still open returns false at once.
     */
    public static boolean stopVerificationBeingDisplayed = false;
    /**
     * Property key under which the last authenticated user name is stored and later pre-filled
     * into the login task.
     */
    private static final String defaultUsernameKey = "defaultUsername";


    /**
     * Runs under the class lock inside getSingleton. It polls every 100 ms until the service
     * reports ready, so it blocks every getSingleton caller for as long as the service is not
     * ready.
     */
    private MainUserApp()
    {
        // load the native library as early as possible
        WindowsUtil2005.loadLibrary();

        while ( !WindowsUtil2005.getServiceReadyForClientToStart() )
            ThreadUtil.sleep( 100 );

        // Loaded only after the service has reported ready.
        WindowControl.loadNativeLibrary();
    }

    /**
     * Runs once, outside the class lock, right after construction. The order matters: the
     * directory and properties must exist before logs and authentication are set up, and resources
     * must be loaded before any dialog. Four conditions end the process with status 0 here: a
     * duplicate user app, an upgrade exit, a failed registration, or the reboot info not yet being
     * shown.
     */
    private void initialize()
    {
        // create the user data directory
        createUserDirectory();

        TimerManager.getInstance();

        WindowsUtil2005.loadLibrary();

        System.out.println( "SLEEPING" );
        System.out.println( "DONE SLEEPING" );
        UserAppCommunicator.setDebugEnabled( true );
        // Debug output is enabled only around the duplicate check. If another user app already
        // exists, this process exits at once and leaves that one running.
        boolean isDuplicate = UserAppCommunicator.nextRequestId().doesDuplicateUserAppExist( false );
        System.out.println( "MainUserApp.initialize IsDuplicate: " + isDuplicate );
        if ( isDuplicate )
            System.exit( 0 );

        UserAppCommunicator.setDebugEnabled( false );

        // release the communicator so the next access reconnects
        UserAppCommunicator.releaseInstance();

        for ( int i = 0; i < 0; i++ )
        {
            MainUserApp.doCommunicationsTest( 100 + i );
            ThreadUtil.sleep( 1000 );
        }

        for ( int i = 0; i < 0; i++ )
        {
            MainUserApp.doCommunicationsTest( 200 + i );
            ThreadUtil.sleep( 1000 );
        }

        // ensure the communicator instance exists
        UserAppCommunicator.nextRequestId();

        // load the native libraries
        WindowsUtil.loadLibrary();
        // These native libraries must be loaded before the machine registry read further down.
        WindowsRegistryNative.loadLibrary();
        Detector.loadLibrary();

        // Registered before the directory info is derived; main sets this again with the same
        // instance after getSingleton returns.
        TheApp.setTopLevelClass( this );

        // load the directory paths required.
        TheApp.setUserDirectoryStr( getUserDirectory() );
        // Depends on the user directory string set just above.
        TheApp.initializeDirectoryInfo();

        System.out.println( "ALLIANCE: " + TheApp.getAlliance() );
        WebtopClientApp.updateAllianceInfo();

        // load the user properties and set up the logs
        getUserProperties();
        // Settings requests routed through SettingsHolder land on this object's methods, which
        // read the properties loaded by the call just above.
        SettingsHolder.setInstance( this );
        FileLogger.setSink( getUserProperties() );
        // Two separate log files are opened in the user directory, one for each component.
        FileLogger.openLog( "DISKMOUNT", getUserDirectory(), "DiskMount_User_JVM" );
        FileLogger.openLog( "JLAN", getUserDirectory(), "JLAN_User_JVM" );

        JlanServerManager.configFileName = "jlanserver.xml";
        JlanServerManager.getInstance();

        System.out.println( "Done with getSMBProxy" );

        // The server URL comes from the user properties. Registering this object as a listener is
        // what makes authenticationInfoChanged run when the login state changes.
        Authentication.setServerUrl( getSecurityServerURL() );
        Authentication.addListener( this );

        UserAppCommunicator.nextRequestId();

        // Both cache folders are wiped on every start, before startCommunications later
        // initializes CacheManager on those same paths.
        deleteFileSystemCache();

        // Polls once per second while VersionUpdateManager reports that it is ready for an update.
        while ( VersionUpdateManager.isReadyForUpdate() )
        {
            ThreadUtil.sleep( 1000 );
            System.out.println( "Waiting for service to finish with update." );
        }

        UserPreferences.migratePropertiesFile();

        System.out.println( "Proxy Settings Started..." );
        // Proxy settings are fetched using the security server URL from the user properties.
        ProxyConfiguration.fetchContents( getUserProperties().getSecurityServerUrl() );
        System.out.println( "Proxy Settings Done" );

        // Test number 800 also sets DeviceManager's node id from the service.
        doCommunicationsTest( 800 );

        // need to establish base resources before doing other things (login, registration, etc.)
        setupResources();

        // start by doing any registration that's required
        if ( !isRegistered() )
        {
            // The wizard runs synchronously. Afterwards the registered state is queried again: a
            // requested upgrade exits quietly, while a still-unregistered node shows the failure
            // dialog, stops the service and exits.
            manageRegistration();
            if ( isExitDueToUpgrade )
                System.exit( 0 );

            if ( !isRegistered() )
            {
                Dialogs.showKeyedMessage( null, UiStrings.registrationFailedMessage, UiStrings.registrationFailedTitle, 0 );

                // need to shutdown the mioNet service for this user
                UserAppCommunicator.nextRequestId().triggerMioNetStop( 0 );

                System.exit( 0 );  // fatal
            }
            // Refreshes the node id that registration has just produced.
            DeviceManager.setNodeId( UserAppCommunicator.nextRequestId().getNodeId( -1 ) ); // the node just registered
        }

        // whether the reboot info has already been shown on this machine
        boolean hasRebootInfoBeenShown = WindowsRegistryNative.getRegistryStringMachine( "software\\senvid\\", "hasRebootInfoBeenShown", "N" ).equalsIgnoreCase( "Y" );

        // The driver message appears only when all three hold: NAT is unhealthy, the reboot info
        // has been shown, and the WAN is up. The registry read defaults to "N", so a missing value
        // counts as not shown.
        if ( !UserAppCommunicator.nextRequestId().isNatHealthy( true ) && hasRebootInfoBeenShown && RegistrationLogic.isWanUp() )
            NetworkAddressTranslator.showDriverErrorMessage();

        // Until the reboot info has been shown, the service is stopped and the process exits
        // before any login or UI.
        if ( !hasRebootInfoBeenShown )
        {
            // stop the service and exit
            UserAppCommunicator.nextRequestId().triggerMioNetStop( 0 );

            System.exit( 0 );
        }

        WebcamController.setRequestedState( WebcamController.AUTO_STATE );
        WebcamController.setEnabled( true );
        WebcamController.display( this );

        DriveLetterCache.setBasePath( getUserDirectory() );

        // The return value is not used; the branch below queries Authentication.isAuthenticated
        // again.
        doAutoLogin();

        // With the intro hidden, an authenticated user goes straight to startUI and anyone else
        // gets the login dialog. Otherwise the intro frame opens and login is left to it.
        if ( userProperties.isIntroScreenHidden() )
        {
            if ( !Authentication.isAuthenticated() )
            {
                System.out.println( "WebtopClientApp: manual login" );
                doLogin();
            }
            else
            {
                System.out.println( "WebtopClientApp: hiding intro and already logged in" );
                startUI();
            }
        }
        else
        {
            System.out.println( "WebtopClientApp: showing intro frame" );
            LoginFrame.open();

            int sessionID = WindowsUtil2005.getUserSessionID();
            System.out.println( "Windows SessionID: " + sessionID );
        }

        // Started last, so any of the exits above happen before the rotation thread exists.
        startLoggingManager();
    }

    /**
     * Each call starts another endless thread that checks rotation every 60 seconds, so it should
     * be called only once per process.
     */
    public static void startLoggingManager()
    {
        (new Thread( "Logging Manager" )
        {
            public void run()
            {
                while ( true )
                {
                    ThreadUtil.sleep( 60 * 1000 );
                    manageLogging();
                }
            }
        }).start();
    }

    /**
     * The prefix is computed from the user directory on first use and cached. For example, logID 2
     * gives "<userdir>/UserLog2.txt".
     */
    public static String getLogFileName( int logID )
    {
        if ( userLogPrefix == null )
            userLogPrefix = getUserDirectory() + File.separatorChar + "UserLog";

        String extra = "";

        if ( logID > 0 )
            extra = "" + logID;

        return userLogPrefix + extra + userLogPostfix;
    }

    /**
     * System.out and System.err are put back before the file is closed, so nothing prints to a
     * closed stream. The only caller is manageLogging, after it has seen the redirect flag set, so
     * both streams exist at that point.
     */
    public static void setDefaultOutputStreams()
    {
        try
        {
            System.setOut( defaultPrintStream );
            System.setErr( defaultPrintStream );

            fileOutputStream.flush();
            fileOutputStream.close();

            isUsingCustomOutputStreams = false;
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
        }
    }

    /**
     * Opens log 0 in append mode, so existing content is kept after a restart or rotation. Both
     * out and err share one prefixed stream. If opening fails, the flag stays false and rotation
     * stays off.
     */
    public static void setCustomOutputStreams()
    {
        try
        {
            fileOutputStream = new FileOutputStream( getLogFileName( 0 ), true );
            PrintStream customStream = new PrefixedPrintStream( fileOutputStream );
            defaultPrintStream = System.out;

            System.setOut( customStream );
            System.setErr( customStream );

            isUsingCustomOutputStreams = true;
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
        }
    }

    /**
     * The file is released before renaming, because it is open. The loop runs from the highest
     * index down so that no file is overwritten before it has moved. With 4 logs: i=3 deletes 3
     * and renames 2 to 3, i=2 moves 1 to 2, and i=1 moves 0 to 1. Reopening in append mode then
     * creates a fresh log 0. The "moving" lines go to the console.
     */
    static public void manageLogging()
    {
        if ( !isUsingCustomOutputStreams )  // this only applies if the log file output is still being used
            return;

        try
        {
            System.out.println( "LOGGING: checking " + getLogFileName( 0 ) );
            File logFile = new File( getLogFileName( 0 ) );
            if ( logFile.exists() && logFile.length() > MAX_LOG_LENGTH )
            {
                setDefaultOutputStreams();

                for ( int i = logCount - 1; i >= 1; i-- )
                {
                    System.out.println( "LOGGING: moving " + getLogFileName( i - 1 ) + " => " + getLogFileName( i ) );
                    File movingFrom = new File( getLogFileName( i - 1 ) );
                    File movingTo = new File( getLogFileName( i ) );
                    movingTo.delete();
                    movingFrom.renameTo( movingTo );
                }

                setCustomOutputStreams();
            }
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
        }
    }


    /**
     * Returns true at once if the properties are already loaded. Otherwise it creates the
     * directory chain when absent, and returns false only when an exception is thrown.
     */
    public boolean createUserDirectory()
    {
        if ( userProperties != null )
            return true;

        try
        {
            String directory = getUserDirectory();
            File dir = new File( directory );
            if ( !dir.exists() )
                dir.mkdirs();

            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Writes a default file first when none exists. Each call builds a new LoginSettings;
     * getUserProperties keeps one of them.
     */
    public static LoginSettings openUserProperties()
    {
        String userPropertyName = getUserDirectory() + File.separator + "UserProperties.txt";

        //  If the User Property File doesn't exist, then create it.
        File userPropertyFile = new File( userPropertyName );
        if ( !userPropertyFile.exists() )
            initializeUserPropertyFile( userPropertyFile );

        return new LoginSettings( userPropertyFile );
    }

    /**
     * Lazily loads the properties on first use and returns the same object afterwards.
     */
    public LoginSettings getUserProperties()
    {
        if ( userProperties == null )
            userProperties = openUserProperties();
        return userProperties;
    }

    /**
     * Returns true without trying again if someone is already authenticated. Otherwise it attempts
     * the saved credentials.
     */
    public boolean doAutoLogin()
    {
        if ( Authentication.isAuthenticated() )
            return true;
        boolean isAuthen = Authentication.authenticateSaved();
        System.out.println( "Auto login isAuthenticated = " + isAuthen );
        return isAuthen;
    }

    /**
     * "Registered" here means the service's connected query, called with false, returns true.
     */
    static private boolean isRegistered()
    {
        return UserAppCommunicator.nextRequestId().isMioNetConnected( false );
    }

    /**
     * Returns false without running the wizard when the network client check fails or the update
     * check returns 3 or 2. Only 2 also sets the exit flag. Otherwise it returns the wizard's own
     * result and clears wizardManager afterwards.
     */
    private boolean manageRegistration()
    {
        System.out.println( "ManageRegistration: doNetworkClientTest" );
        if ( !AppContext.checkNetworkClient() )
            return false;

        int updateCheckResults;

        System.out.println( "ManageRegistration: doUpdates" );
        if ( ( updateCheckResults = AppContext.checkUpdates() ) == 3 )
            return false;
        else if ( updateCheckResults == 2 )
        {
            isExitDueToUpgrade = true;
            return false;
        }

        System.out.println( "ManageRegistration: constructing" );
        wizardManager = new AppContext();

        System.out.println( "ManageRegistration: doWizard" );
        boolean isSuccess = wizardManager.runWizard( this );  // sync call to run the wizard

        wizardManager = null;

        return isSuccess;
    }

    /**
     * Writes a default user property file.
     */
    public static boolean initializeUserPropertyFile( File userFile )
    {
        //  Default File
        String defaultAlliance = WebtopProperties.getInstance().getAlliance( "A1" );
        // Defaults come from WebtopProperties, with "A1" passed as the alliance default. The file
        // gets a header line, a blank line, "ssUrl = <url>", "alliance = <alliance>" and a blank
        // line. It returns false on any exception.
        String defaultURL = WebtopProperties.getInstance().getSecurityServerURL();

        try
        {
            FileOutputStream fo = new FileOutputStream( userFile );
            PrintWriter pw = new PrintWriter( fo );

            pw.println( "## UserProperty File" );
            pw.println();
            pw.println( "ssUrl = " + defaultURL );
            pw.println( "alliance = " + defaultAlliance);
            pw.println();

            pw.flush();
            fo.close();

            return true;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * The process environment is checked first. Otherwise "cmd /c set NAME" is run and the text
     * after the first '=' of its first output line is returned, so "APPDATA=C:\x" yields "C:\x".
     * If cmd prints nothing, readLine returns null, the resulting exception is caught and null is
     * returned.
     */
    public static String getSystemProperty( String name )
    {
        // the process environment holds the variable wherever there is no "cmd"
        if ( System.getenv( name ) != null )
            return System.getenv( name );

        try
        {
            String environCommand = "cmd /c set " + name;

            Process p = Runtime.getRuntime().exec( environCommand );
            BufferedReader br = new BufferedReader( new InputStreamReader( p.getInputStream() ) );

            String line = br.readLine();
            return line.substring( line.indexOf( '=' ) + 1 );
        }
        catch ( Exception e )
        {
            // the variable could not be read
        }

        return null;
    }


    /**
     * The user data folder is a fixed subfolder name appended to the APPDATA value.
     */
    public static String getUserDirectory()
    {
        String appDir = getSystemProperty( "APPDATA" );
        return appDir + File.separator + "MioNet";
    }


    ////////////////////////////////////////////////////////////////////////////////
    // singleton methods

    static public MainUserApp getSingleton()
    {
        // Only construction happens under the lock. A second caller that arrives while the first
        // is still inside initialize gets the instance at once, before initialize has finished.
        synchronized ( MainUserApp.class )
        {
            if ( singleton != null )
                return singleton;

            singleton = new MainUserApp();
        }
        singleton.initialize();
        return singleton;
    }


    /**
     * The main thread never returns: after setup it sleeps in 20-second steps forever while other
     * threads do the work.
     */
    static public void main( String[] args )
    {
        if ( !TheApp.isDeveloperBuild() )
            setCustomOutputStreams();

        TheApp.setTopLevelClass( MainUserApp.getSingleton() );

        while ( true )
        {
            ThreadUtil.sleep( 20 * 1000 );
        }
    }

    /********************************************************************************************************************
     * AppShell interface implementation  /////////////////////////////////////////////////////////////////////////////////////////
     */


    public void openDevice( ShareItem item )
    {
        // Logs whether the call arrived on the event dispatch thread before delegating.
        System.out.println( "Opening device" + ThreadUtil.isEventDispatchThread() );
        DeviceOpener.getInstance().open( item );
    }

    /**
     * Both the frame and window accessors return the same HomeFrame instance.
     */
    public Frame getTopLevelFrame()
    {
        return HomeFrame.getInstance();
    }
    public Window getTopLevelWindow()
    {
        return HomeFrame.getInstance();
    }

    public void openURL( String url, boolean embedInApp )
    {
        new UrlLauncher( 1, url );
    }

    public void openHelp()
    {
        // The help URL is resolved for the current alliance.
        openURL( URLManager.getUrlForCurrentAlliance( "URL_HELP" ), true );
    }

    /**
     * The theme is refreshed first, then strings and icons. initialize and startUI both call this.
     */
    public static void setupResources()
    {
        UiTheme.refresh();
        UiStrings.initialize();
        Icons.initialize();
    }

    /**
     * Reloads resources and URLs, then refreshes the home frame's status. restartUI destroys the
     * frame before calling this.
     */
    public void startUI()
    {
        setupResources();
        URLManager.loadAll();

        HomeFrame.getInstance().refreshStatus();
    }

    public void restartUI()
    {
        HomeFrame.destroy();
        startUI();
    }

    // end AppShell interface ///////////////////////////////////////////////////////////////////////////////////////////


    // ClientSettings interface /////////////////////////////////////////////////////////////////////////////////////////

    public String getSecurityServerURL()
    {
        // These ClientSettings values are read straight from the loaded user properties.
        return userProperties.getSecurityServerUrl();
    }

    public String getMarketingURL()
    {
        return userProperties.getMarketingUrl();
    }

    /**
     * Goes through getUserProperties, so it loads the file if that has not happened yet.
     */
    public String getInitialAlliance()
    {
        return getUserProperties().getAlliance();
    }

    // end ClientSettings interface /////////////////////////////////////////////////////////////////////////////////////



    public void openMyComputer( boolean explorerStyle )
    {
        // find a free drive letter, starting the search at C
        char c = 'C';
        DiskNameTracker diskTracker = DiskNameTracker.getInstance();
        c = diskTracker.findFreeDriveLetter( c );
        String targetDrive = "" + c + ":";

        String command = ( explorerStyle ? "explorer /E," : "explorer /N," ) + " /SELECT, " + targetDrive;
        try
        {
            Runtime.getRuntime().exec( command );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public int getApplicationType()
    {
        return TheApp.APPLICATION_TYPE_USER_APP;
    }

    public boolean isExitPending()
    {
        return false;  // we don't do logouts/pending exits here, so always return false
    }

    public void saveUserMessage( int severity, int notificationClass, Message userMessage )
    {
        // nothing to do
    }


    /**
     * Requires parameterFetcher from a completed login; the raw device id is passed through
     * TaggedId.withTag4.
     */
    public long getGlobalDeviceID()
    {
        return TaggedId.withTag4( parameterFetcher.getDeviceId() );
    }

    public long getGlobalSubscriberID()
    {
        return TaggedId.withTag1( parameterFetcher.getUserNodeId() );
    }

    /**
     * Returns -1 whatever default is given; getAlliance likewise always returns "A1".
     */
    public int getNodeID( int defaultValue )
    {
        return -1;
    }

    public String getAlliance( String defaultValue )
    {
        return "A1";
    }

    public int getIntValue( String property, int defaultValue )
    {
        return userProperties.getIntProperty( property, defaultValue );
    }

    public String getStringValue( String property, String defaultValue )
    {
        return userProperties.getStringProperty( property, defaultValue );
    }

    /**
     * Always reports success without recording the version.
     */
    public boolean setPendingVersion( int newVersion, String userDirectory )
    {
        return true;  // upgrade with a simple restart
    }

    public void onMouseLeft()
    {
        activate();
    }
    /**
     * With nobody authenticated the login opens; otherwise the home frame is managed. onMouseLeft
     * routes here.
     */
    public void activate()
    {
        if ( !Authentication.isAuthenticated() )
            doLogin(); // currently no one is authenticated, so the best activity is to login
        else
            doManage(); // there is a user that is authenticated, so the best activity is to launch about UI
    }

    public void onMouseRight()
    {
    }

    public void onMouseDoubleLeft()
    {
    }

    public void onMouseDoubleRight()
    {
    }

    /**
     * 10 opens the login, 11 logs out and forgets the saved password, 12 manages, and 13 stops the
     * service after confirmation. Any other id is ignored.
     */
    public void onMenuItemSelect( int menuItemID )
    {
        switch ( menuItemID )
        {
            case 10:
                doLogin();
                break;

            case 11:
                doLogout( true );
                break;

            case 12:
                doManage();
                break;

            case 13:
                if ( isStopVerified() )
                {
                    UserAppCommunicator.nextRequestId().triggerMioNetStop( 0 );
                }

                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static boolean isStopVerified()
    {
        // Waits for any UI hold to end, then holds the UI itself while the dialog is open and
        // releases it afterwards. Choice 0 counts as confirmed.
        if ( stopVerificationBeingDisplayed )
            return false;
        stopVerificationBeingDisplayed = true;
        TheApp.waitForUIHoldToEnd( TheApp.SYNCH_1 );
        TheApp.holdAllUI( TheApp.SYNCH_1, true );

        int choice = Dialogs.showChoice( null, UiStrings.trayIconStopConfirmQuestion, UiStrings.trayIconStopConfirmTitle, 0, 3 );

        stopVerificationBeingDisplayed = false;
        TheApp.holdAllUI( TheApp.SYNCH_1, false );

        return choice == 0;
    }

    /**
     * True only when the user picks choice 0 in the transfer-in-progress dialog.
     */
    public static boolean isFileTransferLogoutConfirmed()
    {
        return ( Dialogs.showChoice( null, UiStrings.webtopClientAppLogoutWhileTransferInProgressBody, UiStrings.webtopClientAppLogoutWhileTransferInProgressTitle, 0, 3 ) == 0 );
    }

    /**
     * Returns "" when no name has been stored.
     */
    private String getDefaultUsername()
    {
        String result = userProperties.getStringProperty( defaultUsernameKey, "" );
        System.out.println( "Got default username: " + result );
        return result;
    }

    /**
     * Saves the file immediately, unlike setStringValue, which needs commit.
     */
    private void setDefaultUsername( String defaultUsername )
    {
        userProperties.setStringProperty( defaultUsernameKey, defaultUsername );
        System.out.println( "Stored default username: " + defaultUsername );
        userProperties.saveProperties();
    }

    /**
     * The work is posted to the event thread. If an authentication frame is already open, it is
     * brought to the front instead of starting a second login. Otherwise an ActivationTask, seeded
     * with the stored user name and the server URL, starts with the singleton.
     */
    public void doLogin()
    {

        // show the login on the event thread
        try
        {
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    // Don't allow login when one is already.
                    Window authWindow = AuthenticationFrame.getCurrent();
                    if ( authWindow != null )
                    {
                        authWindow.toFront();
                        return;
                    }

                    String defaultName = getDefaultUsername();
                    ActivationTask loginTask = new ActivationTask();

                    if ( defaultName != null )
                        loginTask.setUserName( defaultName );

                    loginTask.setConfigPath( getSecurityServerURL() );
                    loginTask.startWith( singleton );
                }
            } );
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    // AuthenticationCallbacks implementation

    public void authenticationAttemptedButFailed()
    {
    }

    public void authenticationDone( boolean hasJlanInstallChanged )
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    // AuthenticationInfoListener
    public void authenticationInfoChanged( boolean isAuthenticated )
    {
        // Login-state changes are ignored entirely until the node is registered.
        if ( !isRegistered() ) // ensure that we are in a registered state prior to enabling any functioning
            return;

        boolean isEventThread = ThreadUtil.isEventDispatchThread();
        System.out.println( "IsEventThread: " + isEventThread );

        WebcamController.setUseAlt( isAuthenticated );

        if ( isAuthenticated )
        {
            // The stored default name is rewritten only when it differs, ignoring case, from the
            // authenticated name.
            if ( !Authentication.getUsername().equalsIgnoreCase( getDefaultUsername() ) )
                setDefaultUsername( Authentication.getUsername() );

            // FetcherAPIs
            parameterFetcher = new ParameterFetcher( getSecurityServerURL() );
            // The fetcher is released straight after fetching, and its getters are read later. On
            // failure, authentication is cleared and nothing else in this method runs, including
            // the disk update at the end.
            boolean getParamsOk = parameterFetcher.fetchParameters();
            parameterFetcher.release();

            if ( !getParamsOk )
            {
                Authentication.clearAuthentication();
                return;
            }

            // Needs the parameterFetcher assigned above.
            startCommunications();

            // initiate shares after we get a connection to the internal server
            if ( waitForInternalConnection( 30000 ) )
            {
                // Reached only if the service becomes available within 30 seconds. Otherwise user
                // info, the bonus frame, post-login checks and the UI are skipped, but the disk
                // update below still runs.
                processUserInfo( parameterFetcher.getUserNodeId() );

                System.out.println( "BonusFrameTest: AllianceLogic.doShowBonusFrame(): " + FeatureGate.shouldShowBonusFrame() );
                if ( FeatureGate.shouldShowBonusFrame() )
                    showBonusFeaturesFrame();

                launchChecksAfterLogin();

                MountedDriveTracker.getInstance().flushPending();

                // The UI is not started when authentication is being skipped.
                if ( !Authentication.isSkippingAuth() )
                    startUI();

                try
                {
                    // Tracking starts with the DeviceManager user id tagged by withTag1. Failures
                    // are printed and login continues.
                    long globalSubscriberId = TaggedId.withTag1( DeviceManager.getUserId() );
                    TrackingManager2.start13( getUserDirectory() + File.separatorChar + "CacheSystem", globalSubscriberId );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }

            }
        }

        // Also runs on logout, because only the authenticated branch is conditional.
        DiskNameTracker.getInstance().scheduleInternalUpdate();  // need to update the disks available to the user now
    }

    /**
     * Holds the previous availability, so that a change from false to true can be logged.
     */
    public boolean wasConnected = false;  // used to detect the transition (on the client) from being disconnected to connected
    /**
     * Stays -1 until the service is first seen available, and is never reset afterwards.
     */
    private long firstConnectionTime = -1;

    /**
     * Availability comes from Authentication.isServiceAvailable. While the service is available,
     * each call schedules a disk update.
     */
    public void receiveRemoteDeviceConnectionInfo( TaskStats[] stats )
    {
        boolean isConnected = Authentication.isServiceAvailable();

        if ( isConnected && firstConnectionTime == -1 )
            firstConnectionTime = System.currentTimeMillis();

        if ( isConnected && !wasConnected )
            System.out.println( "WebtopClientApp: transition from disconnected to connected" );

        if ( isConnected )  // only do this periodically after a connection exists
            DiskNameTracker.getInstance().scheduleInternalUpdate();

        wasConnected = isConnected;
    }

    public long getFirstConnectionTime()
    {
        return firstConnectionTime;
    }

    /**
     * Queries availability repeatedly, with no pause between queries, until it is true or more
     * than msec milliseconds have passed, and returns the last answer. With 30000, a service that
     * comes up after 10 s gives true.
     */
    private boolean waitForInternalConnection( int msec )
    {
        long startTime = System.currentTimeMillis();
        boolean isConnected = false;

        while ( isConnected == false )
        {
            isConnected = Authentication.isServiceAvailable();
            if ( System.currentTimeMillis() - startTime > msec )
                break;
        }
        return isConnected;
    }

    /**
     * Sends request 10004 with the user id and two -1 version values, and accepts only a
     * non-exception reply with id 10005. On success it stores the user id and applies the reply to
     * the user instance.
     */
    private boolean processUserInfo( int userId )
    {
        Message request = MessageFactory.createRequestMessage( 10004L );

        // always get the meta data only (this type)
        request.addParameterInt( userId );
        request.addParameterInt( -1 ); // don't request a version
        request.addParameterInt( -1 ); // don't request a max version
        Message response = WebDiskMessages.sendMessageDefault( request, 10004L, 10005L );
        if ( response == null || response.getMessageType() == Message.MESSAGE_TYPE_EXCEPTION )
        {
            System.out.println( "Online user info retrieval (null response or service call exception) isNull=" + ( response == null ) );
            return false;  // nothing to do or service call failed
        }
        else if ( response.getMessageID() != 10005L )
        {
            System.out.println( "Online user info retrieval (wrong messageID)" ); // response is and error
            return false;
        }

        // update the current device
        DeviceManager.setUserId( userId );
        DeviceManager.getUserInstance().processUserMessage( response );
        return true;
    }

    public void authenticationNotAllowed()
    {
    }

    public void initializeInternalCallProcessor()
    {
    }

    public void terminateInternalCallProcessor()
    {
    }

    /**
     * Only request id 10010 is handled. It gets a 10011 reply even if applying the update threw;
     * any other id gets null.
     */
    public Message processService( long sessionID, long requestID, Message request, UpdateListener updateListener )
    {
        System.out.println( "Got Internal Service Call" );

        Message response = null;

        if ( request.getMessageID() == 10010L )
        {
            System.out.println( "PROCESSING USER UPDATE" );

            try
            {
                DeviceManager.getUserInstance().processUserMessage( request );
                DiskNameTracker.getInstance().scheduleInternalUpdate(); // need to update the disks received from the user

                // A full reload happens only when database logging is enabled.
                if ( DebugFlags.isDatabaseLogging() )
                    DeviceManager.getUserInstance().reloadAll();
            }
            catch ( Throwable t )
            {
                t.printStackTrace();
            }

            response = MessageFactory.createResponseMessage( 10011L );
        }
        return response;
    }

    /**
     * Order: both comm channels exist before addresses and sessions are set. Adding this object as
     * remote listener feeds receiveRemoteDeviceConnectionInfo, the session uses getGlobalDeviceID,
     * and setProcessor routes internal calls to processService. The cache is then built on the
     * folders deleteFileSystemCache cleared at startup, and a cache failure is only printed.
     */
    private void startCommunications()
    {
        CommManager commManager = CommManager.getInstance();

        commManager.getClientComm();

        CommManager.getDeviceComm();

        ConnectionObtainerImpl.setLocalAddress( getSecurityServerURL() );
        DeviceRegistry.initialize();
        DeviceRegistry.getInstance().addRemoteListener( this );

        LabClient labClient = parameterFetcher.getLabClient();
        CommManager.getInstance().handleCall( labClient );

        // register and set the local interface
        long deviceId = getGlobalDeviceID();
        System.out.println( "REGISTERING with CommManager as " + deviceId );
        CommManager.getInstance().startSession( deviceId );
        CommManager.getClientComm().setConnectionObtainer( new ConnectionObtainerImpl() );

        CommManager.setProcessor( this );

        // Init the cache system
        try
        {
            CacheManager.initialize( getUserDirectory() + java.io.File.separatorChar + "CacheSystem", getUserDirectory() + java.io.File.separatorChar + "CacheData" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

    }

    /**
     * Runs at most once per process. A hidden flag set gives frame variant 0, a selected flag set
     * gives variant 1, each unless its own preference hides it, and each holds the UI. The calling
     * thread then polls every second while the frame is displayable. The hold is released even
     * when no frame was shown.
     */
    private static void showBonusFeaturesFrame()
    {
        System.out.println( "BonusFrameTest: entered showBonusFeaturesFrame()" );

        if ( bonusFeaturesShownOnceAlready )
        {
            System.out.println( "BonusFrameTest: showBonusFeaturesFrame()::bonusFeaturesShownOnceAlready: " + bonusFeaturesShownOnceAlready );
            return;
        }
        bonusFeaturesShownOnceAlready = true;

        Component frame = null;

        Person currentUser = DeviceManager.getCurrentUser();
        if ( currentUser.getFlagSet().isHidden() )
        {
            if ( !UserPreferences.getInstance().getBoolean( UserPreferences.HIDE_WDNAS_BONUS_FEATURES_FRAME_TRIAL ) )
            {
                TheApp.waitForUIHoldToEnd( TheApp.SYNCH_1 );
                TheApp.holdAllUI( TheApp.SYNCH_1, true );
                frame = new TrialExpiredFrame( 0 );
            }
        }
        else if ( currentUser.getFlagSet().isSelected() )
        {
            if ( !UserPreferences.getInstance().getBoolean( UserPreferences.HIDE_WDNAS_BONUS_FEATURES_FRAME_LIMITED ) )
            {
                TheApp.waitForUIHoldToEnd( TheApp.SYNCH_1 );
                TheApp.holdAllUI( TheApp.SYNCH_1, true );
                frame = new TrialExpiredFrame( 1 );
            }
        }
        else
            System.out.println( "Not Limited or Trial.  Status: " + currentUser.getFlags() );

        while ((frame != null) && frame.isDisplayable() )
            ThreadUtil.sleep( 1000 );
        TheApp.holdAllUI( TheApp.SYNCH_1, false );
        System.out.println( "BonusFrameTest: exited showBonusFeaturesFrame()" );
    }

    /**
     * Skipped when authentication is being skipped. The Thread object is handed to
     * TimerManager.schedule rather than started here: it persists credentials for administrators,
     * runs the NAT check and the missing-folder check, then starts the NAS registration flow.
     */
    public static void launchChecksAfterLogin()
    {
        if ( Authentication.isSkippingAuth() )
            return;

        Thread aThread = new Thread()
        {
            public void run()
            {
                if ( Authentication.isAdministrator() )
                    Authentication.persistCredentials();

                doGuiNATInfo();

                // Check for missing Local Files and directories
                doMissingFoldersInfo();

                NasRegistrationFlow.start();
            }
        };
        TimerManager.getInstance().schedule( aThread );
    }

    /**
     * Only when the service is available. The loop body is empty and all work happens in its
     * header: while NAT stays unhealthy and AttemptPoller.next() returns 0, it checks again. It
     * stops on the first healthy answer or the first non-zero poll.
     */
    private static void doGuiNATInfo()
    {
        if ( Authentication.isServiceAvailable() )
        {
            boolean noNAT = !UserAppCommunicator.nextRequestId().isNatHealthy( true );
            for ( int i = 0; noNAT && i == 0; i = AttemptPoller.next(), noNAT = !UserAppCommunicator.nextRequestId().isNatHealthy( true ) )  // Fast retries
            {
            }
        }
    }

    // Check for shared folders whose local folder is missing
    private static void doMissingFoldersInfo()
    {
        // Don't spam the user every time the user looses connection.
        if ( lastMissingFolderCheckTime != 0 && ( System.currentTimeMillis() - lastMissingFolderCheckTime ) < ( 1 * 60 * 1000 ) )
            return;
        // Stamped before the user check, so a call that returns early still counts toward the
        // one-minute window that the line above enforces.
        lastMissingFolderCheckTime = System.currentTimeMillis();

        System.out.println( "Checking for missing folders" );

        // Only runs for a current user assigned to this user.
        if ( !DeviceManager.getCurrentUser().isAssignedToCurrentUser() )
            return;

        // Shared across rescans, so each device is examined at most once per call, even after the
        // list has been refetched.
        Vector missingDevices = new Vector( 3, 10 );  // devices that were already checked
        boolean rescan;

        // Devices qualify only if their parent has this node id.
        int rootNodeID = UserAppCommunicator.nextRequestId().getNodeId( -1 );

        do
        {
            rescan = false;

            // fetched again on every pass, since a removal changes the list
            Vector deviceList = DeviceManager.getUserInstance().getDevices().list();

            // The list is refetched on every pass, since a confirmed removal changes it.
            for ( int i = 0; i < deviceList.size(); i++ )
            {
                ShareItem d = (ShareItem) deviceList.elementAt( i );

                // only check devices whose parent is the local node
                if ( d.getParent().getId() != rootNodeID )
                    continue;

                if ( missingDevices.indexOf( d ) != -1 )
                    continue; // already handled and rejected

                missingDevices.addElement( d );

                int type = d.getType();
                boolean isFolderOrDrive = ( type == DeviceTable.TYPE_DRIVE || type == DeviceTable.TYPE_FOLDER );
                // Requires more than one grant, so a device with a single grant is never offered
                // for removal.
                boolean isSharedByMoreThanOneUser = d.getGrants().size() > 1;

                // Skips anything not on this device, not a drive or folder, or not shared; the
                // path existence test below then skips locations that still exist.
                if ( !d.isOnCurrentDevice() || !isFolderOrDrive || !isSharedByMoreThanOneUser )
                    continue;
                String url = d.getLocation();

                if ( ( new File( url ) ).exists() )
                    continue;

                // A true result means the device was removed and committed, so scanning restarts
                // from a fresh list.
                rescan = doMissingFolderInfo( d );

                if ( rescan )
                    break; // the list changed, so start over
            }
        }
        while ( rescan );
    }

    /**
     * The message fills its FOLDER_NAME and LOCATION placeholders. On choice 0, the device is
     * looked up by id in the user session, its dependents are removed before itself, and the
     * journal commit result is returned. Any other choice returns false.
     */
    private static boolean doMissingFolderInfo( ShareItem d )
    {
        boolean rv = false;

        String deviceName = d.getSafeName();
        String oldLocation = d.getLocation();
        String messageBuffer = UiStrings.formatString( UiStrings.webtopClientAppResourceNotFoundBody, "FOLDER_NAME", deviceName, "LOCATION", oldLocation ).toString();

        int choice = Dialogs.showTitledYesNo( TheApp.getTheAppUser().getTopLevelFrame(), new ResolvedName( UiTheme.internationalizeText2( messageBuffer, true, false ) ), UiStrings.webtopClientAppResourceNotFoundTitle, 0 );

        if ( choice == 0 )
        {
            DeviceManager deviceManager = DeviceManager.getUserSession();

            // remove the device and its dependents, then commit
            ShareItem device = deviceManager.getDevices().findDevice( d.getId() );
            device.removeDependents();
            device.remove();

            rv = deviceManager.getJournal().commit( false );
        }
        return rv;

    }

    /**
     * 0 means no check has run yet, so the first call is never throttled.
     */
    public static long lastMissingFolderCheckTime = 0;

    /**
     * Shows the bonus frame, at most once, then shows and restores the home frame and queues the
     * post-login checks. On a user's first visit the user is marked visible and committed;
     * English-locale users of any alliance other than the one tested here also get the intro URL.
     */
    public void doManage()
    {
        System.out.println( "Managing" );
        if ( FeatureGate.shouldShowBonusFrame() )
            showBonusFeaturesFrame();
        Frame homeFrame = TheApp.getTheAppUser().getTopLevelFrame();
        homeFrame.show();
        homeFrame.setExtendedState( Frame.NORMAL ); // restore it if already minimized to the task bar
        launchChecksAfterLogin();

        // mark the user visible and show the intro if the user is not visible yet
        if ( !DeviceManager.getCurrentUser().isVisible() )
        {
            DeviceManager deviceManager = DeviceManager.getUserSession();
            deviceManager.getUsers().findUser( DeviceManager.getUserId() ).setVisible( true );
            deviceManager.getJournal().commit( false );

            if ( UiTheme.getLocale().getLanguage().equals( Locale.ENGLISH.getLanguage() ) )
            {
                if ( !UiTheme.getAlliance().equals( "AWDNAS" ) )
                    TheApp.getTheAppUser().openURL( URLManager.getUrlForCurrentAlliance( "URL_INTRO_FLASH" ), true );
            }
        }
    }

    /**
     * The frame is destroyed first, then the saved password is optionally cleared and
     * authentication cancelled. Tables are emptied last, so the next user does not briefly see old
     * data.
     */
    public void doLogout( boolean logoutAndForgetMe )
    {
        HomeFrame.destroy();

        // clear the key in question
        if ( logoutAndForgetMe )
            Authentication.clearSavedPassword();
        Authentication.cancelAuthentication();

        // clear old data (prevent flicker of old data when current user opens)
        DeviceManager.getUserInstance().clearTables();
    }

    /**
     * Shutdown order: disable the controller, log out, stop device comm, shut down the comm
     * manager, the registry and the server, then exit with status 0.
     */
    public void doProgramExit( boolean logoutAndForgetMe )
    {
        System.out.println( "   doProgramExit: disabling tray" );
        WebcamController.setEnabled( false );

        System.out.println( "   doProgramExit: logging out" );
        doLogout( logoutAndForgetMe );

        System.out.println( "   doProgramExit: terminating devices" );
        CommManager.getDeviceComm().stop();

        System.out.println( "   doProgramExit: getCommManager().terminate" );
        CommManager.getInstance().shutdown();

        System.out.println( "   doProgramExit: DeviceRegistry.stop" );
        DeviceRegistry.shutdown();

        JlanServerManager.getInstance().shutdown();

        System.out.println( "   doProgramExit: System.exit()" );
        System.exit( 0 );
    }

    ////////////////////////////////////////////////////////////////////////////
    // utility methods

    public static void deleteFileSystemCache()
    {
        // These are the same two folders CacheManager.initialize and TrackingManager2 use under
        // the user directory.
        FileUtil.deleteRecursively( getUserDirectory() + File.separatorChar + "CacheData" );
        FileUtil.deleteRecursively( getUserDirectory() + File.separatorChar + "CacheSystem" );
    }



    /////////////////////////////////////////////////////////////////////////////////////////
    public void setIntValue( String property, int value )
    {
        // These setters change the properties in memory only; commit writes them to the file.
        userProperties.setIntProperty( property, value );
    }

    public void setStringValue( String property, String value )
    {
        userProperties.setStringProperty( property, value );
    }

    public void setBooleanValue( String property, boolean value )
    {
        userProperties.setBooleanProperty( property, value );
    }

    public boolean commit()
    {
        // Returns saveProperties' result, so false signals that the write did not succeed.
        return userProperties.saveProperties();
    }

}
