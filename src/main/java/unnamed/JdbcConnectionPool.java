/*
 * Pools JDBC connections as a Vector of ConnectionUnit records, each holding a Connection together
 * with in-use and connected flags, a use count and timestamps. acquireUnit hands out a free unit
 * that is not due for verification, or opens a new connection while the pool is below
 * maxConnections, or polls every 80 ms; releaseConnection rolls the connection back and frees its
 * unit. initialize reads the config, fills the pool up to minConnections and starts a "Reaper"
 * thread. Each reaper pass verifies idle units and closes overused, idle or over-held ones, each
 * on its own ConnectionCloser thread, then refills the pool. A StatsReporter thread started by the
 * constructor collects counters and periodically appends them to a file. The connections field
 * stays null until initialize creates it.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JdbcConnectionPool
  implements ConnectionPool, Runnable {
	/**
	 * Created by every constructor; its constructor starts the reporting thread straight away.
	 */
	public JdbcConnectionPool.StatsReporter stats = null;
	/**
	 * When true, createUnit and checkOut capture the caller's stack, so the stats can group
	 * checkouts by call site and the reaper log can show who held a connection.
	 */
	public boolean doStackTrace=false;
	/**
	 * Milliseconds the reaper sleeps after each pass, whether the pass ran or was skipped because
	 * the pool is paused.
	 */
	public int reaperInterval;
	/**
	 * A free unit not verified for this many milliseconds is skipped by findFreeUnit and left for
	 * the reaper to verify.
	 */
	public int verificationInterval;
	/**
	 * When null, writeLog, writeErrorLog and writeConnectionLog write nothing.
	 */
	public String reaperFileName = null;
    /**
     * The reaper closes a free unit once its useCount reaches this; the reaper's own checkouts
     * count toward it too.
     */
    public int maxUsagesBeforeRenewal;
	public int maximumUnusedTime;
	/**
	 * A unit checked out for at least this many milliseconds is closed by the reaper, even while a
	 * borrower still holds it.
	 */
	public int maxConnectionTime;
	/**
	 * initialize replaces this with the config value, which defaults to 0, so it ends up false
	 * unless doVerbose is set to 1.
	 */
	public boolean doVerbose = true;
	public int maxConnections;
    public int minConnections;
    public String url;
    public String username;
    public String password;
    public boolean driverLoaded = false;
    /**
     * Holds ConnectionUnit elements, including units still being connected; additions and removals
     * happen under this pool's lock.
     */
    public Vector connections;
    /**
     * run keeps looping while this is false; startReaper clears it and stopReaper sets it.
     */
    private boolean reaperStopped;
    /**
     * While true, the reaper keeps sleeping and waking but skips reap.
     */
    private boolean paused = false;

    public String poolName = "";
    public long lastReportTime = 0L;
   
    public int defaultWaitTime = 60000;
    
    /**
     * loggerClass is still null when this initializer runs, so the first branch resolves the class
     * by name and caches it in loggerClass.
     */
    private static Log log = LogFactory.getLog(JdbcConnectionPool.loggerClass == null
            ? (JdbcConnectionPool.loggerClass = classForName("unnamed.JdbcConnectionPool"))
            : JdbcConnectionPool.loggerClass);
    

    /**
     * poolName must be set before initStats, because the StatsReporter constructor reads it to
     * build its file name; a null name keeps the empty default.
     */
    public JdbcConnectionPool(String poolName){
      if (poolName != null) {
        this.poolName = poolName;
      }
      initStats();
    }
    
    public JdbcConnectionPool()
    {
      initStats();
    }

    private void initStats()
    {
      stats = new StatsReporter();
    }
    


  /**
   * A running number used only to label creation log lines, not the current pool size, which
   * getConnectionCount gives.
   */
  public int connectionCount = 0;
    /**
     * Static, so it is shared by all pools; each ConnectionCloser takes the next value as a label
     * for its log lines.
     */
    public static int closedCount = 0;
      

public synchronized boolean isPaused() {
        return paused;
    }

public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

/**
 * Any Throwable from a pass is logged and the loop goes on, so one failing pass does not end the
 * reaper.
 */
public void run() 
    {
	while (reaperStopped == false) {
	    try {
			if (!isPaused()) {
				reap();
			}
	    }
	    catch (Throwable e) {
			log.error("Reaper Error");
			e.printStackTrace();
	    }


	    ThreadUtil.sleep(reaperInterval);
	}
    }

/**
 * Each call starts another thread running this pool's run method.
 */
public void startReaper()
    {
	reaperStopped = false;
	new Thread(this, "Reaper").start();
    }

public void stopReaper()
    {
	reaperStopped = true;
    }

/**
 * The steps run in a fixed order: verification first, then overuse, then disuse, then over-held
 * units, then a refill. The first three finders mark their units in use under the lock, so
 * acquireUnit cannot hand a unit out while the reaper works on it outside the lock.
 */
private void reap()
    {
	// gather some stats...
	stats.samples ++;
	// Pool size is summed once per sample, so the report can divide by samples to get the average
	// size.
	stats.totalConnections += connections.size();

		
	// close any failed verifications...
	Vector replacementVerification = findVerificationCandidates();
	// A unit that passes gets its verification time refreshed and is freed back to the pool; a
	// unit that fails is closed and dropped.
	for (int i = 0; i < replacementVerification.size(); i++) {
	    stats.verifications ++;
	    ConnectionUnit unit = (ConnectionUnit) 
		replacementVerification.elementAt(i);
	    if (!verifyConnection(unit.connection)) {
		stats.reapsDueToVerification ++;
		writeConnectionLog("Failed connection verification", unit);
		closeUnit(unit);
	    }
	    else {
		unit.lastVerifiedTime = System.currentTimeMillis();
		markFree(unit);
	    }
	}
	
	// close any overused connections...
	Vector replacementOveruse = findOverusedCandidates();
	for (int i = 0; i < replacementOveruse.size(); i++) {
	    stats.reapsDueToUsageCount ++;
	    closeUnit((ConnectionUnit) replacementOveruse.elementAt(i));
	}
	
	
	// replace any unused connections...
	Vector replacements = findUnusedCandidates();
	// findUnusedCandidates returns at most one unit per pass, so an idle pool shrinks by one unit
	// each reaperInterval.
	for (int i = 0; i < replacements.size(); i++) {
	    stats.reapsDueToDisuse ++;
	    closeUnit((ConnectionUnit) replacements.elementAt(i));
	}

	// replace any connections that are held too long...
	Vector expirations = findTimedOutCandidates();
	// These units are still held by borrowers; closeUnit removes them from connections, so
	// findUnitByConnection will no longer find them when they are released.
	for (int i = 0; i < expirations.size(); i++) {
	    stats.reapsDueToFailedReturn ++;
	    ConnectionUnit expiredUnit = (ConnectionUnit) expirations.elementAt(i);
		writeConnectionLog("Failed due to MaxConnectionTime", expiredUnit);
		closeUnit(expiredUnit);
	}
		// Runs after the closures, so units removed in this pass are replaced up to
		// minConnections.
		ensureMinConnections();
		
    }

/**
 * Any Throwable from the query or the rollback leaves result null, which counts as a failure. If
 * the useritem table is empty, or the username at the lowest useritemid is empty, every connection
 * fails this check.
 */
private boolean verifyConnection(Connection connection)
    {
	// run a simple query; a non-empty result means the connection works
	String result = null;
	try {
	    String query = "select username from useritem where useritemid = (select min(useritemid) from useritem)";
	    result = DatabaseQueries.queryString(query, connection);
	    connection.rollback(); // auto-commit is off: the next borrower must not read the rows as they were at this check
	}
	catch (Throwable e) {}
    boolean valid = (result != null && result.length() > 0);
    if(valid){
        log.debug("Verified database connection with result of '"+result+"'");
    }else{
        log.error("FAILED to Verify database connection");
    }
	return valid;
    }
    
    /**
     * Returns true even before initialize has run.
     */
    public boolean isInitialized()
    {
	return true;
    }

/**
 * Any exception while reading the config returns false and leaves the fields read so far in place.
 * On success it loads the driver once, fills the pool and starts the reaper, and returns true even
 * if no connection could be opened.
 */
public boolean initialize(String fileName) throws SQLException
    {

        try{
            // Starts with room for 10 units and grows by 10 at a time.
            connections = new Vector(10, 10);
    	    ConfigFile config = new ConfigFile(fileName);
    	    username = config.getString("username");
    	    password = config.getString("password");
    	    url = config.getString("connection");
    	    // Both limits default to 1, so an unconfigured pool holds a single connection.
    	    minConnections = config.getIntOrDefault("minConnections",
		    							1);
    	    maxConnections = config.getIntOrDefault("maxConnections",
		    							1);
    	    reaperFileName = config.getStringOrDefault("reaperFileName",
		    							   null);
    	    maxConnectionTime = config.getIntOrDefault("maxConnectionTime",
		    					       2*60*1000); // default is 2 minutes
    	    reaperInterval = config.getIntOrDefault("reaperInterval",
		    					5*1000);
    	    verificationInterval = config.getIntOrDefault
		    	           ("verificationInterval",
		    		    	2*60*1000); // default is 2 minutes
    	    maximumUnusedTime = config.getIntOrDefault
		    	           ("maximumUnusedTime",
		    		    	5*60*1000); // default is 5 minutes
    	    maxUsagesBeforeRenewal = config.getIntOrDefault
		    	           ("maxUsagesBeforeRenewal",
		    		    	10); // default is 10
    	    // The reporter thread reads reportInterval at each wait, so the configured value takes
    	    // effect from its next sleep.
    	    stats.reportInterval = config.getIntOrDefault
		    	           ("logInterval",
		    		    	60*1000); // default is 1 minute
    	    // Only the value 1 turns the flag on; any other integer turns it off.
    	    doStackTrace = config.getIntOrDefault("doStackTrace", 0) == 1;
    	    doVerbose = config.getIntOrDefault("doVerbose", 0) == 1;
    	}
        catch (Exception error){
    	  log.error("Error in opening parameters for JDBC Connection Pool in file "+fileName + error);
            return false;
    	}

    	//     	Ensure the driver is loaded...
    	if (!driverLoaded) {
            // Loads the MySQL JDBC driver class by name; driverLoaded is set whatever loadDriver
            // returns.
            loadDriver("com.mysql.jdbc.Driver");
    	    driverLoaded = true;
    	}

    	if (doVerbose) {
    	    log.debug("Opening pool with "+minConnections+" to "+maxConnections+" connections...");
    	}


    	// Fill the pool and start the reaper...
    	ensureMinConnections();
    	// The reaper starts only after the first fill.
    	startReaper();
	
    	return true;
    }
    
    /**
     * Appends a framed block with the message, the throwable's stack trace and a timestamp
     * formatted in the PST zone. All three log writers lock the pool, so their blocks never
     * interleave, and pool operations that need the lock wait during the file write.
     */
    private synchronized void writeErrorLog(String message, Throwable t) {
		try {
			if (reaperFileName != null) {
				FileOutputStream out = new FileOutputStream(reaperFileName, true);
				PrintStream p = new PrintStream(out);
				String time = TimeUtil.formatMillis(
				"EEE, MMM dd, yyyy 'at' hh:mm:ss z", "PST", System.currentTimeMillis());
				p.println("==================================");
				p.println(message);
				t.printStackTrace(p);
				p.println("Timestamp: " + time);
				p.println("==================================");
				p.close();
				out.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
			log.error("Reaper exception:" + e);
		}
    }

    private synchronized void writeLog(String message) {
		try {
    		if (reaperFileName != null) {
				FileOutputStream out = new FileOutputStream(reaperFileName, true);
				PrintStream p = new PrintStream(out);
				String time = TimeUtil.formatMillis(
				"EEE, MMM dd, yyyy 'at' hh:mm:ss z", "PST", System.currentTimeMillis());
				p.println("==================================");
				p.println(message);
				p.println("Timestamp: " + time);
				p.println("==================================");
				p.close();
				out.close();
			}
    	}catch (Exception e) {
			e.printStackTrace();
			log.error("Reaper exception:" + e);
		}
    }

    /**
     * The unit's stack trace is null unless doStackTrace was on when the unit was checked out.
     */
    private synchronized void writeConnectionLog(String message, ConnectionUnit unit) {
		try {
    		if (reaperFileName != null) {
				FileOutputStream out = new FileOutputStream(reaperFileName, true);
				PrintStream p = new PrintStream(out);
				String time = TimeUtil.formatMillis(
				"EEE, MMM dd, yyyy 'at' hh:mm:ss z", "PST", System.currentTimeMillis());
				p.println("==================================");
				p.println(message);
				p.println("Timestamp: " + time);
				p.println(unit.stackTrace);
				p.println("==================================");
				p.close();
				out.close();
			}
    	}catch (Exception e) {
			e.printStackTrace();
			log.error("Reaper exception:" + e);
		}
    }


/**
 * Class.forName runs the driver's static initializer, which for JDBC drivers registers it with
 * DriverManager. The three checked failures print to stderr and return false; other errors
 * propagate.
 */
public static boolean loadDriver(String driverName)
    {
	
	// Try to initialze it...
	try {
	    Class.forName(driverName).newInstance();
	    return true;
	} 
	catch(InstantiationException e) {
	    System.err.println("InstantiationException: " + e.getMessage());  
	    return false;
	} 
	catch(IllegalAccessException e) {
	    System.err.println("IllegalAccessExcpetion: " + e.getMessage()); 
	    return false; 
	} 
	catch(ClassNotFoundException e) {
	    System.err.print("ClassNotFoundException: "); 
	    System.err.println(e.getMessage());
	    return false;
	}

    }

/**
 * Every unit is removed, in use or not, and each closeUnit starts a separate closer thread, so
 * this returns before the connections are actually closed.
 */
public void close() throws SQLException
    {
	stopReaper();
	stats.running = false;
	if (connections != null) {
	    synchronized (this) {
		while (!connections.isEmpty()) {
		    // closeUnit removes the element, so taking index 0 each time empties the Vector.
		    closeUnit((ConnectionUnit) connections.elementAt(0));
		}
	    }
	}
    }

/**
 * Tries at most cc + 1 units, where cc is the pool size at entry. For example, with cc = 3 it
 * replaces up to three failing units; a fourth is returned even if it also fails verification.
 */
public Connection getVerifiedConnection() throws SQLException
    {
	ConnectionUnit unit = acquireUnit();
	int index = 0;
	int cc = connections.size();

	while ((!verifyConnection(unit.connection)) && (index < cc)) {
	    stats.reapsDueToVerification ++;
	    ConnectionUnit failedUnit = unit;
		writeConnectionLog("Failed connection verification", failedUnit);
		closeUnit(failedUnit);
	    ensureMinConnections();

		unit = acquireUnit();
		index++;
	}

	return unit.connection;
	
    }

/**
 * Does no check of its own; the only protection is that findFreeUnit skips units that are due for
 * verification.
 */
public Connection getConnection2() throws SQLException
    {
		return acquireUnit().connection;
    }

/**
 * Logs, at debug level, the stored stack trace of each unit currently in use.
 */
public void reportStackTraces()
    {
	lastReportTime = System.currentTimeMillis();
	log.debug("[JDBCConnectionPool.java]  Database connection stack trace report STARTED");
	for (int i=0; i<connections.size(); i++) {
	    ConnectionUnit unit = (ConnectionUnit) connections.elementAt(i);
	    if (unit.inUse) {
			log.debug("[JDBCConnectionPool.java]   " + i + "/" + connections.size() + 
			": " + unit.stackTrace);
	    }
	}
	log.debug("[JDBCConnectionPool.java]  Database connection stack trace report DONE");
    }

/**
 * Counts one connectionsGiven per call, even when the call times out.
 */
public ConnectionUnit acquireUnit() throws SQLException
    {
		int noOfTried = 0;
		long start = System.currentTimeMillis();
		int waitTime = 80;
		// 120000 / 80 = 1500 tries. Each try finds a free unit, creates one while below max, or
		// sleeps 80 ms, so the wait lasts roughly two minutes before the SQLException.
		int maxTries=120000/waitTime;
		stats.connectionsGiven ++;
		for (int i = 0; i < maxTries; i++) {
			noOfTried++;
		    ConnectionUnit unit = findFreeUnit();
		    if (unit != null) {
				log.debug("JDBCConnectionPool: got and return findAndMarkUsedConnectionUnit(), retryIndex=" + i);
		    	return unit;
		    }
			log.debug("JDBCConnectionPool: findAndMarkUsedConnectionUnit() is NULL, retryIndex=" + i);
			
		    // createUnit reserves a slot under the lock; the network connect below runs outside
		    // the lock so other threads are not blocked. Until markConnected runs, connected stays
		    // false and findFreeUnit skips the unit.
		    ConnectionUnit unitNew = createUnit();
		    /* Return the new unit */
		    if (unitNew != null) {
		        int countCreate = connectionCount++;
				log.debug("JDBCConnectionPool: Creating new connection start " + countCreate);
		    	long tt1_1 = System.currentTimeMillis();
		    	Connection conn1 = DriverManager.getConnection(url, username, password);
				long tt1_2 = System.currentTimeMillis();
				// With auto-commit off, callers must commit; releaseConnection rolls back anything
				// left uncommitted.
				conn1.setAutoCommit(false);

				long tt1_3 = System.currentTimeMillis();
				log.debug("JDBCConnectionPool: Creating new connection done "
		        			+ countCreate + " dt1=" + (tt1_2 - tt1_1) + "  dt2=" + (tt1_3 - tt1_2));

		        stats.connectionsCreated ++;
		        stats.totalCreationTime += (tt1_3 - tt1_1);
				unitNew.connection = conn1;
		    	markConnected(unitNew);
		    	return unitNew;
		    }
			// log the failure
			log.debug("[JDBCConnectionPool.java]  Waiting for connections (BAD BAD-BAD), retryIndex=" + i + 
		    "/" + maxTries + ", noOfTried=" + noOfTried);
		    ThreadUtil.sleep(waitTime);
		    if (i == maxTries) {
				log.error("\n\n     %%%%%%%%%%%%%%%%%%%%%%%%%%%%%   \n\n");
				log.error("DONE Done DONE Total noOfTried=" + noOfTried + ", time=" +
							(System.currentTimeMillis() - start));
				log.error("\n\n %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% \n\n");
		    }

		}
		long end = System.currentTimeMillis();
		log.error("[JDBCConnectionPool.java]  THROW SQLException(Timeout in waiting for new connection), "
				+"Total noOfTried=" + noOfTried + ", time=" + (end - start));
		throw new SQLException("JDBCConnectionPool: Timeout in waiting for new connection");
    }
    

    
    
    
    /**
     * A failure while opening a connection is printed and ends this call; the reaper's next pass
     * tries again.
     */
    public void ensureMinConnections() {

        int connNum=getConnectionCount();
        // Stops at whichever of minConnections and maxConnections is smaller. The count is read
        // again on each pass because other threads add and remove units.
        while (connNum<minConnections && connNum<maxConnections) {
            ConnectionUnit unit = null;
            try {
                // Returns null when the pool is at max; the next count check then ends the loop.
                unit = createUnit();
                if (unit != null) {
                    
                    int countCreate = connectionCount++;
            		log.debug("JDBCConnectionPool min: Creating new connection start " + countCreate);
            		writeLog("JDBCConnectionPool min: Creating new connection start " + countCreate);
                    
                	long tt1_1 = System.currentTimeMillis();
                	Connection conn1 = DriverManager.getConnection(url, username, password);
            		long tt1_2 = System.currentTimeMillis();
            		conn1.setAutoCommit(false);

                	long tt1_3 = System.currentTimeMillis();
            		log.debug("JDBCConnectionPool min: Creating new connection done "
                			+ countCreate + " dt1=" + (tt1_2 - tt1_1) + "  dt2=" + (tt1_3 - tt1_2));
            		writeLog("JDBCConnectionPool min: Creating new connection done "
                			+ countCreate + " dt1=" + (tt1_2 - tt1_1) + "  dt2=" + (tt1_3 - tt1_2));
                	
            		stats.connectionsCreated ++;
                    stats.totalCreationTime += (tt1_3 - tt1_1);
                    
        			unit.connection = conn1;
                	markConnected(unit);
                	// createUnit makes units already in use, so this unit must be freed after
                	// connecting or it would never be handed out.
                	markFree(unit);
                }
        		
            }catch (Throwable t) {
                t.printStackTrace();
                if (unit != null) {
                    synchronized (this) {
                        // Drops the reserved unit so a slot with no open connection does not count
                        // against maxConnections.
                        connections.removeElement(unit);
                    }
                }
                break;
            }
            connNum=getConnectionCount();                
        }
    }
    
    
    
    /**
     * Counts every unit, whether in use, free or not yet connected.
     */
    public synchronized int getConnectionCount()
    {
	return connections.size();
    }

/**
 * The unit is found by object identity. The rollback runs before the unit is freed, so the next
 * borrower starts with no pending work. A connection with no unit, such as one already closed by
 * the reaper, is only logged.
 */
public void releaseConnection(Connection connection) throws SQLException
    {
		ConnectionUnit unit = findUnitByConnection(connection);
    	connection.rollback();

		if (unit == null) {
			log.error("ERROR: couldn't find ConnectionUnit");
			return;
		}
		recordUsage(unit);
		markFree(unit);
    }

/**
 * ConnectionCloser starts its own thread in its constructor, so the possibly slow close happens
 * outside this lock.
 */
public synchronized void closeUnit(ConnectionUnit unit)
    {
	// close the reaped connection asychronously
	new ConnectionCloser(unit.connection);

	// remove from connections list...
	connections.removeElement(unit);

    }

/**
 * The new unit is added to connections already in use, under the lock, so it counts against
 * maxConnections at once and two concurrent callers cannot both go over the limit.
 */
private synchronized ConnectionUnit createUnit()
{
	// first check if we would OVERSHOOT.
	if (connections.size() >= maxConnections) {
	    // don't create a new unit
	    return null;
	}
	else {
		ConnectionUnit unit = new ConnectionUnit();
		unit.checkOutTime = System.currentTimeMillis ();
		unit.lastUsedTime = unit.checkOutTime;
		unit.lastVerifiedTime = unit.checkOutTime;

		if (doStackTrace) {
		    unit.stackTrace = ThreadUtil.captureStackTrace();
		}
		unit.inUse = true;
		connections.addElement(unit);

		// Return the new unit
		return unit;
	}
}

private synchronized void markConnected(ConnectionUnit unit)
    {
	unit.connected = true;
    }

private synchronized void markFree(ConnectionUnit unit)
    {
	/* Make it free */
	unit.inUse = false;
    }

/**
 * Returns the first free, connected unit that is not due for verification, in Vector order. It
 * checks the unit out inside the same lock, so two callers never get the same unit.
 */
private synchronized ConnectionUnit findFreeUnit()
    {
	for (int i=0; i < connections.size(); i++) {
	    ConnectionUnit unit = (ConnectionUnit)connections.elementAt(i);
	    
	    if (!unit.inUse && unit.connected && !unit.needsVerification()) {
				checkOut(unit, false);
				return unit;
	    }
	}

	return null;
    }

/**
 * Reaper checkouts pass bSpecial = true, which leaves lastUsedTime alone so idle time is still
 * measured from the last real use; useCount rises either way.
 */
public synchronized void checkOut(ConnectionUnit unit, boolean bSpecial)
{
	unit.useCount++;
	unit.checkOutTime = System.currentTimeMillis();
	if (!bSpecial) {
	    unit.lastUsedTime = unit.checkOutTime;
	}

	if (doStackTrace) {
	    unit.stackTrace = ThreadUtil.captureStackTrace();
	    stats.recordStackTrace(unit.stackTrace);
	}
	unit.inUse = true;
}

/**
 * Credits the time the unit was held to its stack-trace entry; with doStackTrace off no entries
 * exist, so nothing is recorded.
 */
private void recordUsage(ConnectionUnit unit)
    {
	long elapsed = System.currentTimeMillis() - unit.checkOutTime;
	stats.recordStackTraceTime(unit.stackTrace, elapsed);
    }

/**
 * Each free unit that is due for verification is checked out for the reaper, which later frees or
 * closes it.
 */
private synchronized Vector findVerificationCandidates()
    {
	Vector result = new Vector();
	
	for (int i=0; i < connections.size(); i++) {
	    ConnectionUnit unit = (ConnectionUnit)connections.elementAt(i);
	    if (!unit.inUse && unit.needsVerification()) {
					checkOut(unit, true);
					result.addElement(unit);
	    }
	}
	
	return result;
    }

/**
 * Picks at most maxUnused idle units and never brings the pool down to minConnections; in-use
 * units count in total. For example, with total 3 and min 2, one idle unit is taken (3 - 0 > 2),
 * then 3 - 1 = 2 stops the loop; with total equal to min, nothing is taken.
 */
private synchronized Vector findUnusedCandidates()
    {		
		int maxUnused = 1;
		int total = connections.size();
		Vector result = new Vector();
		
		for (int i=0; 
			 i<total && 
			 ((total-result.size()) > minConnections) && 
			 result.size() < maxUnused; 
			 i++) {
			ConnectionUnit unit = (ConnectionUnit)connections.elementAt(i);
			if (!unit.inUse && unit.isIdleTooLong()) {
				checkOut(unit, true);
				result.addElement(unit);
			}
		}
		
		return result;
    }

/**
 * Takes every free unit whose useCount has reached the limit, not just one.
 */
private synchronized Vector findOverusedCandidates()
    {
	Vector result = new Vector();
	
	for (int i=0; i < connections.size(); i++) {
	    ConnectionUnit unit = (ConnectionUnit)connections.elementAt(i);
	    if (!unit.inUse && unit.isUsedTooOften()) {
		checkOut(unit, true);
		result.addElement(unit);
	    }
	}
	
	return result;
    }

/**
 * Looks only at units that are in use; they are not checked out again because a borrower already
 * holds them.
 */
private synchronized Vector findTimedOutCandidates()
    {
	Vector result = new Vector();
	
	for (int i=0; i < connections.size(); i++) {
	    ConnectionUnit unit = (ConnectionUnit)connections.elementAt(i);
	    if (unit.inUse && unit.isCheckedOutTooLong()) {
		result.addElement(unit);
	    }
	}
	
	return result;
    }

/**
 * Compares with ==, so only the exact Connection object that was handed out matches.
 */
public synchronized ConnectionUnit findUnitByConnection(Connection connection)
    {		
	for (int i=0; i < connections.size(); i++) {
	    ConnectionUnit unit = (ConnectionUnit)connections.elementAt(i);
	    if (unit.connection == connection) {
		return unit;
	    }
	}
	
	return null;
    }

/**
 * All three use-phase hooks are empty in this pool.
 */
public void prepareUse()
	throws SQLException
{

}

public void finishUse()
	throws SQLException
{

}

public void cleanupUse()
	throws SQLException
{

}

/**
 * An inner class, so it reads the pool's poolName. Its counters are updated by the reaper and
 * borrower threads and cleared after each report, so each report covers one interval starting at
 * startTime.
 */
public class StatsReporter implements Runnable {
        /**
         * initialize overwrites this from the logInterval setting.
         */
        public int reportInterval = 60000;  // milliseconds
        public String fileName = "DBConnectionStats.txt";

        public long startTime;

        /**
         * Holds one StackTraceStat per distinct trace string.
         */
        public Vector stackTraces = new Vector(20,20);

        public int connectionsGiven;
        public int connectionsCreated;
        public long totalCreationTime;
        public int samples;
        public int totalConnections;
        public int verifications;
        public int reapsDueToVerification;
        public int reapsDueToUsageCount;
        public int reapsDueToDisuse;
        public int reapsDueToFailedReturn;

        /**
         * Volatile, so the false set by the pool's close is seen by run, whose loop then ends
         * after its current sleep.
         */
        private volatile boolean running = true;

	/**
	 * The file name combines the pool name with the creation time formatted in the PST zone; the
	 * thread starts before the constructor returns.
	 */
	public StatsReporter()
	{
	    String timeText =
		TimeUtil.formatMillis("MM-dd-yy HH-mm-ss","PST",
				      System.currentTimeMillis());
	    fileName = "DBConnectionStats_" + JdbcConnectionPool.this.poolName + "_" +  timeText +
		".txt";

            getLog().debug("StatManagerStatManagerStatManager:" + fileName);
	    resetStats();

	    new Thread(this, "StatManager").start();
	}

        /**
         * Waits one second, then repeats: sleep reportInterval, append a report, reset. A
         * Throwable in a cycle is printed and the loop continues.
         */
        public void run() {
            ThreadUtil.sleep(1000);

            while (running) {
                try {
                    ThreadUtil.sleep(reportInterval);
                    writeReport();
                    resetStats();
                    
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
	
	
        private void resetStats() {
            startTime = System.currentTimeMillis();
            stackTraces.removeAllElements();
            connectionsGiven = 0;
            connectionsCreated = 0;
            totalCreationTime = 0;
            samples = 0;
            totalConnections = 0;
            verifications = 0;

            reapsDueToVerification = 0;

            reapsDueToUsageCount = 0;
            reapsDueToDisuse = 0;
            reapsDueToFailedReturn = 0;
        }

        /**
         * Sorting uses StackTraceStat.compareTo, so the most frequent call sites are listed first.
         * Averages use integer division; for example, totalConnections 31 over 6 samples prints 5.
         */
        private void writeReport() {
            Collections.sort(stackTraces);
            
    
            try {
                FileOutputStream out = new FileOutputStream(fileName, true);
                PrintStream p = new PrintStream(out);
                String time = TimeUtil.formatMillis(
                "EEE, MMM dd, yyyy 'at' hh:mm:ss z", "PST", startTime);
                p.println();
                p.println("Connection report    : " + time);
                p.println("connectionsGiven     : " + connectionsGiven);
                p.println("connectionsCreated   : " + connectionsCreated);
                if (connectionsCreated != 0) {
	                p.println("average creation time: " + (totalCreationTime/
			    					connectionsCreated));
                }
                if (samples != 0) {
                    p.println("average connections  : " + (totalConnections/
							    samples));
                }
                p.println("connVerifications: " + verifications);


                p.println("connReapsDueToVerification: " + 
			  reapsDueToVerification);
                p.println("connReapsDueToUsageCount: " + reapsDueToUsageCount);
                p.println("connReapsDueToDisuse: " + reapsDueToDisuse);
                p.println("connReapsDueToFailedReturn: " + 
			  reapsDueToFailedReturn);
                
                p.println("STACK TRACES:");
                for (int i = 0; i < stackTraces.size(); i++) {
                    StackTraceStat stat = 
						(StackTraceStat) stackTraces.elementAt(i);
					p.print(stat.count);
					String average = stat.getAverageTime();
                	String trace = stat.trace;
                	int location = trace.lastIndexOf("LorlelinConnectionPoolManager");
                	// When the trace contains the marker text, the output keeps only what follows
                	// the line end after its last occurrence; the + 2 steps past a two-character
                	// line ending.
                	if (location!=-1) {
                	    trace = trace.substring(
								trace.indexOf("\r", location)+2,
                							trace.length()); 
                	}
					p.println(" (" + average + ").  " + trace);
                }
				out.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
               
        }
        
        /**
         * A trace equal to an existing entry raises its count; a new trace is added with count 1.
         */
        public void recordStackTrace(String stackTrace)
        { 
            for (int i = 0; i < stackTraces.size(); i++) {
	            StackTraceStat stat = 
					(StackTraceStat) stackTraces.elementAt(i);
	            if (stat.trace.equals(stackTrace)) {
                    stat.count++;
		    return;
                }
            }
	    stackTraces.addElement(new StackTraceStat(stackTrace));
        }

        /**
         * Adds the duration to the first matching entry; a trace not in the list, for example one
         * cleared by resetStats since checkout, is dropped.
         */
        public void recordStackTraceTime(String stackTrace, long millis)
        { 
            for (int i = 0; i < stackTraces.size(); i++) {
                StackTraceStat stat = 
					(StackTraceStat) stackTraces.elementAt(i);
                if (stat.trace.equals(stackTrace)) {
                	stat.durations.add(new Long(millis));
		    		break;
                }
            }
        }

    }

/**
 * compareTo orders by count, descending; an object of any other type compares as equal.
 */
public class StackTraceStat implements Comparable {
	public String trace;
	public int count;
	public Vector durations = new Vector();

	public StackTraceStat(String stackTrace)
		{
			trace = stackTrace;
			count = 1;
		}
	
	public int compareTo(Object o)
		{
			if (!(o instanceof StackTraceStat)) {
				return 0;
			}
			else {
				StackTraceStat stat = (StackTraceStat) o;
				if (count > stat.count) {
					return -1;
				}
				else if (count < stat.count) {
					return 1;
				}
				else {
					return 0;
				}
			}
		}

    /**
     * Returns "[n] avg ms"; for example, durations of 10 and 25 give "[2] 17.5 ms". The 1.0 factor
     * makes the division floating-point, and the result is "N/A" when no durations exist.
     */
    public String getAverageTime() {
		String result = "N/A";
		int size = durations.size();
		if (size > 0) {
			long total = 0;
	
			for (int i = 0; i < size; i++) {
				total += ((Long) durations.get(i)).longValue();
			}
			result = "[" + size + "] " + String.valueOf(total/(1.0*size))+" ms";
		}
		return result;
	}


}

/**
 * An inner class, so its checks read the pool's current interval and limit fields at each call.
 */
public class ConnectionUnit {
	/**
	 * False from reservation in createUnit until the connection has been opened and markConnected
	 * runs.
	 */
	public boolean connected = false;
    public boolean inUse = false;
    public Connection connection = null;
    public int useCount = 0;
    public String stackTrace = null;
    public long checkOutTime;
    /**
     * Updated only by ordinary checkouts, not by the reaper's special ones.
     */
    public long lastUsedTime;
    public long lastVerifiedTime;

    /**
     * For example, with a 120000 ms interval, a unit last verified 121 s ago needs verification.
     */
    public boolean needsVerification()
    {
		long now = System.currentTimeMillis();
    
		return ((now - lastVerifiedTime) >= verificationInterval);
    }

    public boolean isIdleTooLong()
    {
		return (((System.currentTimeMillis() - lastUsedTime) >= maximumUnusedTime)  );
    }

    /**
     * With the default of 10, a unit is retired once its tenth checkout has happened, counting the
     * reaper's own checkouts.
     */
    public boolean isUsedTooOften()
    {
		return (useCount >= maxUsagesBeforeRenewal);
    }

    public boolean isCheckedOutTooLong()
    {
		long now = System.currentTimeMillis();
		return ((now - checkOutTime) >= maxConnectionTime);
    }
}

/**
 * Each instance closes one connection on its own thread and writes the close time, or any
 * Throwable, to the reaper file.
 */
public class ConnectionCloser implements Runnable {
        public Connection connection = null;

        public ConnectionCloser(Connection connection)
        {
            this.connection = connection;

            new Thread(this, "ConnectionCloser").start();
        }

        public void run()
        {
            int n = closedCount++;
			long tt1_1 = 0;
			try {
            	writeLog("Beginning to close reaped connection " + n);
            	tt1_1 = System.currentTimeMillis();
	    		connection.close();
            	long tt1_2 = System.currentTimeMillis();
            	writeLog("Finished closing reaped connection " + n +
                		" dt=" + (tt1_2 - tt1_1));
			}
			catch (Throwable t) {
            	writeErrorLog("Exception thrown while closing " + n, t);
			}
        }
    }
/**
 * Wraps the checked ClassNotFoundException in a NoClassDefFoundError, so this can be called from
 * the static log initializer.
 */
public static Class classForName(String className)
{
	try	{
		return Class.forName(className);
	}catch (ClassNotFoundException e)	{
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);	
	}
}

/**
 * StatsReporter uses this to reach the pool's static logger.
 */
public static Log getLog()
{
	return log;
}

public static Class loggerClass;

}
