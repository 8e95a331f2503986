package lorlelin.webTop.client.apps;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import unnamed.ServerSettings;
import unnamed.ThreadUtil;
import unnamed.AppShell;



/**
 * This class provides static information about the application variables and if the application is running in a particular mode, such as applet or application. 
 * In addition static methods for loading resources out of the jar file.
 */
public class TheApp {
	/**
	 * Both setTheApp and setTopLevelClass assign this field. getAlliance and the is-type checks
	 * dereference it, so it must be set before they run.
	 */
	private static ServerSettings theAppSingleton = null;//will keep track of top level application in java virtual machine
	public static boolean modalDialogOpen =  false;//whether a modal dialog is open.
	private static String alliance = null;
	private static String installDirectoryStr = null;
	private static String applicationDirectoryStr = null;
	private static String userDirectoryStr = null;
	
	public static final int APPLICATION_TYPE_APPLICATION = 1;
	public static final int APPLICATION_TYPE_APPLET = 2;
	public static final int APPLICATION_TYPE_PORTABLE = 10;
	public static final int APPLICATION_TYPE_NAS = 20;
	public static final int APPLICATION_TYPE_USER_APP= 5;
	
	
	
	private static final String configurationFileName = "Lorlelin.txt";
	public static final Integer SYNCH_1 = new Integer(0);	
	public static final Integer SYNCH_EMAIL_AND_NAT = new Integer(1);
	/**
	 * Maps each event code to a Boolean hold flag. Only SYNCH_1 and SYNCH_EMAIL_AND_NAT start with
	 * an entry.
	 */
	private static HashMap synchObjects = new HashMap(0,1f);
	static{synchObjects.put(SYNCH_1,new Boolean(false));}
	static{synchObjects.put(SYNCH_EMAIL_AND_NAT,new Boolean(false));}	
	private static Object uiLocker = new Object();
	
	public static void setTheApp(ServerSettings useThisAppSingleton){theAppSingleton = useThisAppSingleton;}
	
	/** 
	 * @return the top level java vm application, which has resources or be the applet.
	 */
	public static ServerSettings getTheApp() {
		return theAppSingleton;
	}
	public static AppShell getTheAppUser() {
		if(theAppSingleton instanceof AppShell) {
			return((AppShell)theAppSingleton);
		}
		return(null);
	}
	/**
	
	Waits until the UI hold for the given code has been released.
	
	@param eventCode identifies the reason for holding the UI.
	
	**/
	public static void waitForUIHoldToEnd(Integer eventCode){
		// Polls every 200 ms and never returns while the hold stays set.
		while(isHoldAllUI(eventCode)){ThreadUtil.sleep(200);}	
	} 
	/**
	
	Sets or releases the UI hold for the given code.
	
	@param eventCode identifies the reason for holding the UI.
	
	**/
	public static void holdAllUI(Integer eventCode, final boolean hold){
		synchronized(uiLocker){
		synchObjects.put(eventCode, new Boolean(hold));
		}
	}
	
	public static String getInstallDirectoryStr() {return installDirectoryStr;}
	
	public static String getApplicationDirectoryStr() {return applicationDirectoryStr;}
	
	/** deprecated */
	public static String getDeprecatedApplicationDirectoryStr() {return(installDirectoryStr+File.separatorChar+"lorlelinData");}
	
	public static String getUserDirectoryStr() {return userDirectoryStr;}
	
	public static void setUserDirectoryStr(String directoryStr) {userDirectoryStr = directoryStr;}
	
	public static void initializeDirectoryInfo() {
		final File newDirectory;
		final String jarName, absolutePathStr;
		// get install dir
		jarName = "Lorlelin.jar";
		absolutePathStr = (new File(jarName)).getAbsolutePath();
		// Drops the jar name and its separator from the jar's path under the working directory, so
		// the install directory is the working directory. Example: /opt/app/Lorlelin.jar loses 13
		// characters and leaves /opt/app.
		installDirectoryStr = absolutePathStr.substring(0, absolutePathStr.length() - jarName.length() - 1);
		// get app dir
		applicationDirectoryStr = null;
		if(applicationDirectoryStr == null) applicationDirectoryStr = getDeprecatedApplicationDirectoryStr();
		else {
			if(applicationDirectoryStr.indexOf("ProgramData") == -1) {applicationDirectoryStr += File.separatorChar+"Application Data";}
			applicationDirectoryStr += File.separatorChar+"MioNet";
		}
		newDirectory = new File(applicationDirectoryStr);
		// mkdirs also creates any missing parent directories.
		if(!newDirectory.exists()) {newDirectory.mkdirs();}
	}
	
	public static void initializeDirectoryInfo(String installDir, String appDir) {
		installDirectoryStr = installDir;
		applicationDirectoryStr = appDir;
	}
	
	public static String getConfigurationFileStr() {return(installDirectoryStr + File.separatorChar + configurationFileName);}
	
	/** deprecated */
	public static String getDeprecatedConfigurationFileStr() {return(getDeprecatedApplicationDirectoryStr()  + File.separatorChar + configurationFileName);}
	
	
	/**
	 * Tells whether the UI is held for the given code.
	 **/
	public static boolean isHoldAllUI(Integer synchFor){
	
		// A code that has no entry in synchObjects makes this unboxing throw NullPointerException.
		return ((Boolean)synchObjects.get(synchFor)).booleanValue();
	}
	
	public static String getAlliance() {
		// Fetched from the top-level app on first use, then cached until setAlliance replaces it.
		if(alliance == null) {alliance = theAppSingleton.getInitialAlliance();}
		return alliance;
	}
	
	public static void setAlliance(String newAlliance) {alliance = newAlliance;}
	
	
	public static void setTopLevelClass(final ServerSettings theAppSingleton) {
		TheApp.theAppSingleton = theAppSingleton;
	}

	public static boolean isDeveloperBuild(){
		final String clientBuild = System.getProperty("clientBuild");
		// True only when the clientBuild system property is exactly "true".
		return (clientBuild != null && clientBuild.equals("true"));
	}
	
	/**
	 * Provides access to resources within the jar.
	 * 
	 * NOTE : this is the equivalent to TheApp.class.getResource( path ); 
	 */
	public static URL getResource(final String path){
		return TheApp.class.getResource(path);
	}
	
	/**
	 * Provides access to resources within the jar as a stream.
	 * 
	 * NOTE : this is the equivalent to TheApp.class.getResourceAsStream( path ); 
	 */	
	public static java.io.InputStream getResourceAsInputStream(final String path){
		return TheApp.class.getResourceAsStream(path);
	}
	/**
	 * Opens an output stream on the connection of the resource found at the given path.
	 * 
	 * @return the stream, or null if the resource is missing or cannot be opened
	 */	
	public static java.io.OutputStream getResourceAsOutputStream(final String path){
		java.io.OutputStream out = null;
		final URL url = TheApp.getResource(path);
		if(url == null){System.out.println("no resource found");}
		else{
			try{
			final URLConnection connection = url.openConnection();
			// The connection is opened for output only. Null is returned after printing when the
			// resource is missing or opening fails.
			connection.setDoInput(false);
			connection.setDoOutput(true);
			out = connection.getOutputStream();
			}catch(IOException e){e.printStackTrace();}
		}
		return out;
	}

	public static boolean isWindows() {
		// Matches "WIN" anywhere in os.name, ignoring case.
		return System.getProperties().getProperty("os.name").toUpperCase().indexOf("WIN")!=-1;
	}

	public static boolean isApplet() {
		return theAppSingleton.getApplicationType() == APPLICATION_TYPE_APPLET;
	}

	public static boolean isApplication() {
		return theAppSingleton.getApplicationType() == APPLICATION_TYPE_APPLICATION;
	}

	public static boolean isPortable() {		
		return theAppSingleton.getApplicationType() == APPLICATION_TYPE_PORTABLE;
	}
	
	public static boolean isNAS() {		
		return theAppSingleton.getApplicationType() == APPLICATION_TYPE_NAS;
	}
	
	public static boolean isUserApp() {		
		return theAppSingleton.getApplicationType() == APPLICATION_TYPE_USER_APP;
	}
	
	
	/**
	 * Unlike the static checks above, this needs an instance, yet it still reads the shared
	 * top-level app.
	 */
	public int getApplicationType() {
		return theAppSingleton.getApplicationType();
	}
	
}
