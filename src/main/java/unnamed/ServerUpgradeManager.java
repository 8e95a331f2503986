/*
 * Watches a shared copy of the server jar and replaces the local one when their modification times
 * drift apart. getInstance hands out one lazily built instance. start4 reads settings from the
 * file named by setConfigPath, records the local jar's time in localTimestamp, logs the start and
 * starts a repeating thread with period pollInterval. doWork compares the shared jar's time with
 * localTimestamp. When they differ enough, performUpgrade copies the jar through cmd.exe and ends
 * the JVM with status 10 if the copy succeeds.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerUpgradeManager extends RepeatRunner {
	
	private static Log log = LogFactory.getLog(ServerUpgradeManager.class);

	public String	globalPath =  "\\\\10.10.10.201\\c_Drive\\serverUpgrades\\";
	public String	localPath  =         ".\\";

	public int		serverId = -1;
	/**
	 * Milliseconds between polls.
	 */
	public int		pollInterval = 10*1000;
	public String	logFileName = "UpgradeLog.txt";
	public String	dateFormat = "MMMMM dd, yyyy 'at' h:mm:ss a";
	public String	jarFileName = "LorlelinServer.jar";

	/**
	 * Smallest time difference, in ms, that counts as a new jar.
	 */
	public int		minTimeDiff = 30000;
		
	/**
	 * Set once in start4 and never updated, so after a failed copy every later poll tries again.
	 */
	private long   	localTimestamp;

	private static ServerUpgradeManager _S = null;
	
	private static String configPath = null;
	
	public synchronized static ServerUpgradeManager getInstance() {
		if ( _S == null ) {
			_S = new ServerUpgradeManager();
		}
		return _S;
	}
	
	public static void setConfigPath(String path) {

		configPath = path;
		
	}

	/**
	 * setConfigPath must be called first. If reading fails partway, the values read so far stay
	 * and the rest keep their defaults; serverId passes -1, not its current value, as its default.
	 */
	private void readProperties() {
		log.debug("UPGRADE: Reading properties");
		ConfigFile cf = null;		
		try {
			cf = new ConfigFile(configPath);
			serverId = cf.getIntOrDefault("ConnectionServerID",-1);
			log.debug("UPGRADE: param: serverID = "+serverId);
			pollInterval =  cf.getIntOrDefault("upgradePollInterval",pollInterval);
			log.debug("UPGRADE: param: pollInterval = "+pollInterval);
			globalPath = cf.getStringOrDefault("upgradeGlobalPath", globalPath );
			log.debug("UPGRADE: param: globalPath = "+globalPath);
			localPath = cf.getStringOrDefault("upgradeLocalPath", localPath );
			log.debug("UPGRADE: param: localPath = "+localPath);
		} catch ( Exception e ) {
			log.debug("UPGRADE; property reading error");
			e.printStackTrace();
			return;
		}
		log.debug("UPGRADE: Done Reading properties");	
	}

	public void start4() {
		readProperties();
		
		localTimestamp = getFileTimestamp( getLocalFilePath() );

		String now = formatTimestamp(System.currentTimeMillis());
		String ftime = formatTimestamp(localTimestamp);
		
		log.debug("UPGRADE: Got local time stamp of "+ftime+" for file "+getLocalFilePath());
		
		writeLog("Started "+serverId+" at "+now+" with file dated "+ftime);

		setPeriod(pollInterval);
	
		setThreadName( "ServerUpgradeManager" );

		startThread(true);
	}
	
	private String formatTimestamp( long millis ) {
	  String tzStr = TimeZone.getDefault().toString();
		return TimeUtil.formatMillis(dateFormat,
						             tzStr,
									 millis);
		
	}
	
	/**
	 * Appends one CRLF-terminated line to the log file under globalPath; failures are logged and
	 * swallowed.
	 */
	private void writeLog( String s ) {
		String fullPath  = globalPath+logFileName;
		log.debug("Logging: "+s);
		try {
	      FileOutputStream  out = new FileOutputStream(fullPath, true);
	  	  out.write((s+"\r\n").getBytes());        
		  out.close();
		} catch ( Exception e ) {
		  log.debug("UPGRADE: Logging error for: "+ fullPath);
		  e.printStackTrace();
		}
		
		
	}

	public void doWork() {
		
		// File.lastModified returns 0 for a missing file, which the check below catches.
		long ftime = getFileTimestamp( getGlobalFilePath() );
		
		if ( ftime <= 0 ) {
			log.debug("UPGRADE: abort due to file not found: "+ getGlobalFilePath());
			return;
		}

		// The absolute value means an older shared jar also triggers a copy. For example, local
		// 1,000,000 and shared 1,020,000 differ by 20,000, below minTimeDiff, so nothing happens.
		long diff = ftime - localTimestamp;
		if ( diff < 0 ) { diff = -diff; }
		if ( diff < minTimeDiff ) {
			log.debug("UPGRADE: ignoring due to small time difference: "+diff);
			return;
		}
				
		performUpgrade();
	}
	
	private void performUpgrade() {
		log.debug("=============================================================================");
		log.debug("");
		log.debug("=============================================================================");
		log.debug("");
		log.debug("=============================================================================");		
		log.debug("");		
		
		log.debug("UPGRADE: doing upgrade");
		
		log.debug("=============================================================================");
		log.debug("");
		log.debug("=============================================================================");
		log.debug("");
		log.debug("=============================================================================");		
		log.debug("");		
		
		
		boolean success = copyUpgradeFile();

		if ( success ) {
			
			String stopped = "Stopped "+serverId+" at "+formatTimestamp(System.currentTimeMillis());
			writeLog(stopped);					
			// The failed branch below instead returns, leaving the next poll to retry.
			System.exit( 10 );
			
		} else {
			
			String now = formatTimestamp(System.currentTimeMillis());
			String stopped = "Copy failed "+serverId+" at "+now;
			writeLog(stopped);
			System.out.println("UPGRADE: copy failed " + now );			
		}
		
	}

	private boolean copyUpgradeFile() {
		String copyCmd = "copy /y "+getGlobalFilePath()
						+" "
						+getLocalFilePath();
		
		String result = runShellCommand( copyCmd );
		
		// cmd's copy prints "1 file(s) copied." on success, so its absence means failure.
		int idx = result.indexOf("1 file");
		
		return (idx != -1);
		
	}
	
	/**
	 * Only standard output is read, and its lines are joined with no separator. An IOException is
	 * logged and whatever was read so far, possibly "", is returned.
	 */
	public static String runCommand( String s ) {

		log.debug("Executing: '"+s+"'");
		
		String result = "";
		
		try {
	      Process proc = Runtime.getRuntime().exec(s);
	      BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
	      String line = null;

	      while((line=in.readLine())!=null) {
	      	result = result + line;	      	
	      }
	     
		} catch (IOException e) {
	    log.debug( e );
		}		
		return result;
	}

	public static String runShellCommand( String s ) {
		
		String shellCommand = "cmd.exe /C "+ s;
		return runCommand( shellCommand );
	}

	private long getFileTimestamp( String fname ) {
		File f = new File( fname );
		if ( f == null ) { return -1; }
		return f.lastModified();
	}
	
	private String getLocalFilePath() {
		return localPath + jarFileName;
	}

	private String getGlobalFilePath() {
		return globalPath + jarFileName;
	}
	
	/**
	 * Runs a fixed copy command and prints its output and the same "1 file" test that
	 * copyUpgradeFile uses.
	 */
	public static void main( String[] args ) {
		String s = "copy /y c:\\report.txt c:\\report2.txt";
		String result = runShellCommand(s);
		int idx = result.indexOf("1 file");
		boolean copyok = (idx != -1);
		System.out.println("Got: "+result+", "+copyok);
		
	}
	
	
	

}
