/*
 * Loads database settings and connection-pool settings from a main config file and from the
 * per-application pool files that it names, and can print what was loaded. readConfig first reads
 * a shutdown flag. Only when no shutdown is requested does it read the database settings and the
 * pool file names. Each named file then yields a master and a slave PoolSettings. After reading,
 * each ConfigFile is cleared whether or not reading failed, and only then is a held exception
 * rethrown. The static print methods write the values to standard output with passwords masked.
 */
package unnamed;

public class PoolConfigLoader {
	/**
	 * Stays null when the constructor is given null, and readConfig passes it to ConfigFile as it
	 * is.
	 */
	private String configFile = null; 
	
	public PoolConfigLoader(String file) {		
		if ( file == null ){
			return;
		}
		configFile = file;
	}
	
	/**
	 * When SERVER_SHUTDOWN_REQUEST is above zero (for example 1), nothing else is read, so the
	 * QueryResult carries true with null settings and pools. A value of 0 or a missing key leads
	 * to a full read.
	 */
	public QueryResult readConfig() 
				throws Exception {
		ConfigFile cf = new ConfigFile(configFile);
		DbSettings dbsettings;
		PoolSettings pools[][] = null;
		Exception ePending = null;
		boolean toStop = false;
		
		dbsettings = null;
		try {
			toStop = cf.getIntOrDefault("SERVER_SHUTDOWN_REQUEST", 0) > 0;
			if ( !toStop ) {
				dbsettings = readDbSettings(cf);
				pools = readPoolGroups(readPoolFileNames(cf));
			}
		}
		catch(Exception ex){
			// The exception is held rather than thrown so that cf.clear() runs first; it is
			// rethrown just after.
			ePending = ex;
		}
		cf.clear();
		
		if ( ePending != null ) {
			throw ePending;
		}
		return new QueryResult(toStop, dbsettings, pools);
	}
	
	public static void printDbSettings(DbSettings dbSettings){
		System.out.println("DB settings");
		System.out.println("DB User    : " + dbSettings.getDbUser());
		System.out.println("DB Pwd     : " + maskSecret(dbSettings.getDbPassword()));
		System.out.println("Repl User  : " + dbSettings.getReplUser());
		System.out.println("Repl Pwd   : " + maskSecret(dbSettings.getReplPassword()));		
		System.out.println("Master     : " + dbSettings.getMaster());
		System.out.println("Slave      : " + dbSettings.getSlave());
		System.out.println("DB_A       : " + dbSettings.getDbA());
		System.out.println("URL_A      : " + dbSettings.getUrlA());
		System.out.println("URL_ROOT_A : " + dbSettings.getUrlRootA());
		System.out.println("DB_B       : " + dbSettings.getDbB());
		System.out.println("URL_B      : " + dbSettings.getUrlB());
		System.out.println("URL_ROOT_B : " + dbSettings.getUrlRootB());
	}
	
	// passwords are never written out in clear text
	private static String maskSecret(String secret){
		// A null password prints as "null", so a missing password can still be told apart from one
		// that is set.
		return secret == null ? "null" : "********";
	}
	
	/**
	 * Prints one block per element in array order; a null array or a null element raises
	 * NullPointerException.
	 */
	public static void printPoolOperations(PoolSettings opers[]){
		for ( int i = 0 ; i < opers.length ; i ++ ) {
			PoolSettings oper = opers[i];
			System.out.println("pool operation---");
			System.out.println("getOperationType          : " + oper.getOperationType());
			System.out.println("isOperationTypeMaster     : " + oper.isOperationTypeMaster());
			System.out.println("isOperationTypeSlave      : " + oper.isOperationTypeSlave());			
			System.out.println("getDriver                 : " + oper.getDriver());
			System.out.println("getConnectionCountMin     : " + oper.getConnectionCountMin());
			System.out.println("getConnectionCountMax     : " + oper.getConnectionCountMax());
			System.out.println("getConnectionTimeMax      : " + oper.getConnectionTimeMax());
			System.out.println("getReaperInterval         : " + oper.getReaperInterval());
			System.out.println("getVerificationInterval   : " + oper.getVerificationInterval());
			System.out.println("getMaximumUnusedTime      : " + oper.getMaximumUnusedTime());
			System.out.println("getMaxUsagesBeforeRenewal : " + oper.getMaxUsagesBeforeRenewal());
			System.out.println("getLogInterval            : " + oper.getLogInterval());
			System.out.println("isTraceEnable             : " + oper.isTraceEnable());
			System.out.println("getTraceOutputFile        : " + oper.getTraceOutputFile());
		}
	}
	
	/**
	 * Prints every pool group in order, then the database settings once at the end.
	 */
	public static void printAllConfiguration(DbSettings dbSettings, PoolSettings opers[][]){
		System.out.println("");
		for ( int i = 0 ; i < opers.length ; i ++ ) {
			System.out.println("");
			printPoolOperations(opers[i]);
		}
		
		System.out.println("");
		printDbSettings(dbSettings);
	}
	
	public static void printConfiguration(DbSettings dbSettings, PoolSettings opers[]){
		System.out.println("");
		printPoolOperations(opers);
		
		System.out.println("");
		printDbSettings(dbSettings);
	}
	
	private PoolSettings[][] readPoolGroups(String poolFiles[])
					throws Exception {
		// Holds one row per file in the order given; the first file that fails stops the loop, and
		// its exception propagates.
		PoolSettings[][] result = new PoolSettings[poolFiles.length][];
		
		for ( int i = 0 ; i < poolFiles.length ; i ++ ) {
			result[i] = readPoolsFromFile(poolFiles[i]);
		}
		
		return result;
	}
	
	private PoolSettings[] readPoolsFromFile(String file) 
					throws Exception {
		// Index 0 holds the master settings and index 1 the slave settings, matching the operType
		// passed to readPool.
		PoolSettings result[] = new PoolSettings[2];
		Exception eLast;
		ConfigFile cf = new ConfigFile(file);
		eLast = null;
		
		try {			
			result[0] = readPool(cf, 0); //read master config
			result[1] = readPool(cf, 1); //read slave config	
		}catch(Exception ex){
			eLast = ex;			
		}
		// Cleared on both the success path and the failure path, before the error is printed and
		// rethrown.
		cf.clear();
		
		if ( eLast != null ) {
			System.out.println("Error in reading pool proeperties from: " + file);
			throw eLast;
		}
		
		return result;
	}
	
	private PoolSettings readPool(ConfigFile cf, int operType) 
						throws Exception {
		String prefix = null;
		PoolSettings settings = null;
		
		// 0 is the master, 1 the slave operation type
		if ( operType == 0 ) {
			// The prefix builds keys such as MASTER_DRIVER and SLAVE_DRIVER from the same
			// suffixes.
			prefix = "MASTER_";
		}else if ( operType == 1 ) {
			prefix = "SLAVE_";
		}else{
			// readPoolsFromFile only ever passes 0 and 1, so this branch is reached only by other
			// callers.
			throw new Exception("Invalid Operation Type: " + operType);
		}
		
		// -1 is the default for missing numeric values
		settings = new PoolSettings(
							operType, 
							cf.getStringOrDefault(prefix + "DRIVER", null), 
							cf.getIntOrDefault(prefix + "CONNECTION_COUNT_MIN", -1),
							cf.getIntOrDefault(prefix + "CONNECTION_COUNT_MAX", -1),
							cf.getIntOrDefault(prefix + "CONNECTION_TIME_MAX", -1),
							cf.getIntOrDefault(prefix + "REAPER_INTERVAL", -1),
							cf.getIntOrDefault(prefix + "VERIFICATION_INTERVAL", -1),
							cf.getIntOrDefault(prefix + "UNUSED_TIME_MAX", -1),
							cf.getIntOrDefault(prefix + "USAGES_BEFORE_RENEWAL_MAX", -1),
							cf.getIntOrDefault(prefix + "LOG_INTERVAL", -1),
							cf.getIntOrDefault(prefix + "STACK_TRACE_ENABLE", -1) > 0,
							cf.getStringOrDefault(prefix + "STACK_TRACE_OUTPUT_FILE", null));
		// Tracing is on only when STACK_TRACE_ENABLE is above zero, so a missing key (-1) or a
		// value of 0 turns it off.
		return settings;
	}
	
	private String[] readPoolFileNames(ConfigFile cf) 
						throws Exception {
		// A missing key gives -1 and is rejected, so only 0 to 100 is accepted. With a value of 2,
		// the keys ..._TYPE_0 and ..._TYPE_1 are read. A value of 0 gives an empty array, and no
		// pool files are read.
		int numApps = cf.getIntOrDefault("NUM_OF_APP_TYPE", -1);
		if ( numApps < 0 ) {
			throw new Exception("Invalid NUM_OF_APP_TYPE parameter: " + numApps);
		}else if ( numApps > 100 ) {
			throw new Exception("Invalid NUM_OF_APP_TYPE parameter: " + numApps);
		}
		
		String names[] = new String[numApps];
		
		for ( int i = 0 ; i < numApps ; i ++ ) {
			names[i] = cf.getStringOrDefault("APP_CONNECTION_POOL_PROPERTY_FILE_TYPE_" + i, null);
			if ( names[i] == null ) {
				throw new Exception("Invalid property file name for application type: " + i);
			}
		}
		
		return names;
	}
	
	private DbSettings readDbSettings(ConfigFile cf) 
					throws Exception {
		// MASTER falls back to "Z" when absent. Every other key falls back to null without any
		// check, so a missing value reaches DbSettings as null.
		String master = cf.getStringOrDefault("MASTER", "Z");
		
		String dbUrlA = cf.getStringOrDefault("DB_URL_A", null);
		String dbUrlRootA = cf.getStringOrDefault("DB_URLROOT_A", null);
		String dbAName = cf.getStringOrDefault("DB_A", null);
		
		String dbUrlB = cf.getStringOrDefault("DB_URL_B", null);
		String dbUrlRootB = cf.getStringOrDefault("DB_URLROOT_B", null);
		String dbBName = cf.getStringOrDefault("DB_B", null);
				
		String dbUser = cf.getStringOrDefault("DB_USER", null);
		String dbPassword = cf.getStringOrDefault("DB_PASSWD", null);
		String replUser = cf.getStringOrDefault("REPL_USER", null);
		String replPasswd = cf.getStringOrDefault("REPL_PASSWD", null);
		
		return new DbSettings(
						master, 
						dbAName, 
						dbUrlA, 
						dbUrlRootA, 
						dbBName, 
						dbUrlB, 
						dbUrlRootB, 
						dbUser, 
						dbPassword, 
						replUser, 
						replPasswd);		
	}
}
