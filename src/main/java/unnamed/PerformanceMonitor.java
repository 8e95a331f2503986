/*
 * Runs an endless once-a-minute sampling loop on its own thread that gathers system and process
 * counters from a CounterProvider and connection statistics from a ConnectionServerInterface, then
 * writes them to four tables in one transaction. Each cycle builds a fresh PerfMonitorConfig, so
 * enabling, disabling and sampling ratios are read again every minute. The collectors are set
 * through the setters before start; either may be null, and its part is then skipped. Every few
 * cycles, by the ratio of the two configured sampling intervals, the connection collector is asked
 * for a summary.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * Used to collect, analyze, and store system and connection metrics
 */
public class PerformanceMonitor implements Runnable{
	
	// the interval between collection sample runs
	private static final int INTERVAL_MS = 60*1000; // 1 min
	
	private static final String SYSTEM_COUNTERS_SQL = 
		"INSERT INTO PM_SYSTEMCOUNTERS " +
		"(TIMESTAMP, CONNECTIONSERVERID, " +
		"PCT_PROCESSOR_TIME, MEM_USAGE, " +
		"BYTES_RECEIVED_PER_SEC, BYTES_SENT_PER_SEC, " +
		"UPTIME) " +
		" VALUES (?, ?, ?, ?, ?, ?, ?)";
	
	private static final String PROCESS_COUNTERS_SQL = 
		"INSERT INTO PM_PROCESSCOUNTERS " +
		"(TIMESTAMP, CONNECTIONSERVERID, " +
		"PROCESSTYPEID, PCT_PROCESSOR_TIME, MEM_USAGE, " +
		"VMEM_USAGE, THREAD_COUNT, HANDLE_COUNT, " +
		"IO_READ_BYTES_PER_SEC, IO_WRITE_BYTES_PER_SEC, " +
		"ELAPSED_TIME) " +
		" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		
	private static final String CONNECTION_SERVER_COUNTERS_SQL = 
		"INSERT INTO PM_CONNECTIONSERVERCOUNTERS " +
		"(TIMESTAMP, CONNECTIONSERVERID, " +
		"TOTAL_BYTES_RECEIVED, TOTAL_BYTES_SENT, " +
		"CONNECTION_COUNT, CAN_COUNT, " +
		"TIME_INTERVAL) " +
		" VALUES (?, ?, ?, ?, ?, ?, ?)";
		
	private static final String CONNECTION_COUNTERS_SQL = 
		"INSERT INTO PM_CONNECTIONCOUNTERS " +
		"(TIMESTAMP, CONNECTIONSERVERID, CONNECTIONTYPEID, " +
		"CONNECTIONID, " +
		"CANID, TIME_INTERVAL, " +
		"BYTES_RECEIVED, BYTES_SENT) " +
		" VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	
	/**
	 * Static, yet set by the constructor, so every instance uses the id passed to the most
	 * recently constructed monitor.
	 */
	private static int serverId = -1; // the id of this server
	private CounterProvider systemCollector = null; // the system metrics collector
	private ConnectionServerInterface connectionCollector = null; // the connection metrics collector

	public PerformanceMonitor(int serverId) {
		this.serverId = serverId;	
	}

	public CounterProvider getSystemCollector() {
		return systemCollector;
	}
	public void setSystemCollector(CounterProvider systemCollector) {
		this.systemCollector = systemCollector;
	}
	public ConnectionServerInterface getConnectionCollector() {
		return connectionCollector;
	}
	public void setConnectionCollector(
			ConnectionServerInterface connectionCollector) {
		this.connectionCollector = connectionCollector;
	}

	/**
	 * Start a new Thread running this class
	 */
	public void start() {
		// Each call starts another thread over the same instance; the new thread inherits the
		// daemon status of the caller.
		Thread t = new Thread(this,"PerformanceMonitor");
		t.start();
	}

	/**
	 * Main processing loop
	 */
	public void run() {
		boolean summarize = false;
		// Counts enabled cycles since the last summary. The ratio below is integer division:
		// intervals 15 and 5 give 3, so the check passes on the third cycle, the flag is cleared
		// and this returns to 1; a ratio of 0 or 1 summarizes every cycle, and a server interval
		// of 0 throws ArithmeticException, which the catch turns into a full-interval sleep.
		int currentSummaryCycle = 1;
		while(true) {
			long startTime =0;
			try {							
				// current time config
				PerfMonitorConfig config = new PerfMonitorConfig();
				
				// record the number of runs since
				// the last summary
				int summaryInterval = config.getConnectionSamplingInterval() / config.getConnectionServerSamplingInterval();
				// A cycle count at or past the ratio sets summarize, so a smaller ratio after a
				// reload still starts a summary.
				if(summaryInterval <= currentSummaryCycle)
					summarize = true;
				
				Date rightNow = new Date();
								
				// start the time
				startTime = System.currentTimeMillis();				
				
				// record the time for sleep loop
				long endTime = 0;
				
				// check if the process is enabled
				if(!config.isPerfmonEnabled()) {
					if(connectionCollector != null) {
						// Stops the connection collector while monitoring is off; it is switched
						// back on at the next enabled collection.
						connectionCollector.setEnabled(false);
					}

					// sleep remainder of interval and continue
					endTime = System.currentTimeMillis();
					// The continue skips the cycle counter, so disabled minutes do not advance
					// toward a summary.
					long sleepTime = INTERVAL_MS - (endTime - startTime);
					System.out.println("[" + new Date() + "]" + " Performance Monitor Disabled. Sleeping ... " + sleepTime + " (ms)");
					ThreadUtil.sleep(sleepTime);
					continue;															
				}			
								
				Vector counterSampleVector = new Vector();
				Vector summaryVector = new Vector();
				
				// Perform system performance counter sampling
				if(systemCollector != null) {					
					Vector previousRuns = new Vector();					
					// The latest stored samples are read first and passed to collectSamples, and
					// old logs are purged only after the new samples are taken.
					previousRuns = systemCollector.readLatestSamples(rightNow, config);
					
					counterSampleVector = systemCollector.collectSamples(rightNow, serverId, config, previousRuns);
					systemCollector.purgeOldLogs(config);			
				}

				// Perform virtual connection collection				
				if(connectionCollector != null) {								
					connectionCollector.setEnabled(true);
					// The summarize flag chosen above tells the collector whether this cycle
					// returns a summary.
					summaryVector = connectionCollector.collectStatistics(summarize,rightNow,serverId);					
				}
				
				// Incremented before the reset, so after a summary cycle the counter is exactly 1.
				currentSummaryCycle++;				
				if(summarize) {
					summarize = false;
					currentSummaryCycle = 1;
				}
				
				// Each result is used only as a two-element Vector; any other size, including
				// empty when its collector is null, leaves that part out, and if both are out
				// nothing is inserted and numRows stays 0.
				int numRows = 0;		
				// The system sample holds system and process vectors at index 0 and 1; they are
				// inserted with or without a two-part connection summary.
				if(counterSampleVector.size() == 2 && summaryVector.size() == 2) {
					numRows = insertCounters(
							(Vector)counterSampleVector.elementAt(0),
							(Vector)counterSampleVector.elementAt(1),
							(Vector)summaryVector.elementAt(0),
							(Vector)summaryVector.elementAt(1)							
					);
				}
				else if(counterSampleVector.size() == 2) {
					numRows = insertCounters(
							(Vector)counterSampleVector.elementAt(0),
							(Vector)counterSampleVector.elementAt(1),
							null,null
					);
				}
				else if(summaryVector.size() == 2) {
					numRows = insertCounters(
							null,null,
							(Vector)summaryVector.elementAt(0),
							(Vector)summaryVector.elementAt(1)							
					);
				}
				
				System.out.println("[" + new Date() + "]" + " Performance Monitor Rows Inserted: " + numRows);
				
				// sleep the remaining time in the cycle
				endTime = System.currentTimeMillis();
				// Sleeps the rest of the minute: 5 s of work leaves 55000 ms; if work ran past the
				// minute the result is negative and a full 60000 ms is used instead.
				long sleepTime = INTERVAL_MS - (endTime - startTime);
				if(sleepTime < 0) sleepTime = INTERVAL_MS;
				System.out.println("[" + new Date() + "]" + " Performance Monitor Sleeping ... " + sleepTime + " (ms)");
				ThreadUtil.sleep(sleepTime);				
			
			} catch (Exception e) {				
				e.printStackTrace();
				// sleep remainder of interval and continue
				long endTime = System.currentTimeMillis();
				// If the failure came before startTime was set, it is still 0, so the difference
				// is far below zero and the full interval is used.
				long sleepTime = INTERVAL_MS - (endTime - startTime);
				if(sleepTime < 0) sleepTime = INTERVAL_MS;
				System.out.println("[" + new Date() + "]" + " Performance Monitor Exception. Sleeping ... " + sleepTime + " (ms)");
				ThreadUtil.sleep(sleepTime);
			}
		}
	}
	
	
	/**
	 * Writes each non-null vector's samples with its own prepared statement on one connection with
	 * auto-commit off, then commits once, so rows for all four tables go in together; the return
	 * value sums the executeUpdate counts.
	 */
	private static int insertCounters(
			Vector systemCounterVector,
			Vector processCounterVector,
			Vector connectionServerVector,
			Vector connectionVector
		) {

		Connection con = null;
		PreparedStatement systemCounterStmt = null;
		PreparedStatement processCounterStmt = null;
		PreparedStatement connectionServerStmt = null;
		PreparedStatement connectionStmt = null;		
		int totalNumChanged = 0;
		try {	
			con = ConnectionManager2.getConnection();
			con.setAutoCommit(false);
			
			if(systemCounterVector != null) {
				systemCounterStmt = con.prepareStatement(SYSTEM_COUNTERS_SQL);
				for(int i=0;i<systemCounterVector.size();i++) {
					// Elements must match the cast type for their vector; a mismatch throws
					// ClassCastException and goes to the catch below.
					SystemCounterSample sample = (SystemCounterSample)systemCounterVector.elementAt(i);
					systemCounterStmt.setTimestamp(1,new Timestamp(sample.getTimestamp().getTime()));
					systemCounterStmt.setInt(2,sample.getServerId());
					systemCounterStmt.setInt(3,sample.getPctProcessorTime());
					systemCounterStmt.setInt(4,sample.getMemUsage());
					systemCounterStmt.setInt(5,sample.getBytesReceivedPerSec());
					systemCounterStmt.setInt(6,sample.getBytesSentPerSec());
					systemCounterStmt.setInt(7,sample.getUptime());									
					int numChanged = systemCounterStmt.executeUpdate();
					totalNumChanged += numChanged;
				}			
			}
			
			if(processCounterVector != null) {
				processCounterStmt = con.prepareStatement(PROCESS_COUNTERS_SQL);
				for(int i=0;i<processCounterVector.size();i++) {
					ProcessCounterSample sample = (ProcessCounterSample)processCounterVector.elementAt(i);
					processCounterStmt.setTimestamp(1,new Timestamp(sample.getTimestamp().getTime()));
					processCounterStmt.setInt(2,sample.getServerId());
					processCounterStmt.setInt(3,sample.getIndex());
					processCounterStmt.setInt(4,sample.getPctProcessorTime());
					processCounterStmt.setInt(5,sample.getMemUsage());
					processCounterStmt.setInt(6,sample.getVmemUsage());
					processCounterStmt.setInt(7,sample.getThreadCount());
					processCounterStmt.setInt(8,sample.getHandleCount());
					processCounterStmt.setInt(9,sample.getIoReadBytesPerSec());
					processCounterStmt.setInt(10,sample.getIoWriteBytesPerSec());
					processCounterStmt.setInt(11,sample.getElapsedTime());					
					int numChanged = processCounterStmt.executeUpdate();
					totalNumChanged += numChanged;
				}			
			}

			if(connectionServerVector != null) {
				connectionServerStmt = con.prepareStatement(CONNECTION_SERVER_COUNTERS_SQL);
				for(int i=0;i<connectionServerVector.size();i++) {

					TimedRecord sample = (TimedRecord)connectionServerVector.elementAt(i);
					connectionServerStmt.setTimestamp(1,new Timestamp(sample.getTimestamp().getTime()));
					connectionServerStmt.setInt(2,sample.getServerId());
					connectionServerStmt.setLong(3,sample.getTotalBytesReceived());
					connectionServerStmt.setLong(4,sample.getTotalBytesSent());
					connectionServerStmt.setInt(5,sample.getConnectionCount());
					connectionServerStmt.setInt(6,sample.getCanCount());
					connectionServerStmt.setLong(7,sample.getTimeInterval());									
					int numChanged = connectionServerStmt.executeUpdate();
					totalNumChanged += numChanged;
				}			
			}		

		
			if(connectionVector != null) {
				connectionStmt = con.prepareStatement(CONNECTION_COUNTERS_SQL);	
			
				for(int i=0;i<connectionVector.size();i++) {
					SizedRecord sample = (SizedRecord)connectionVector.elementAt(i);
					
					connectionStmt.setTimestamp(1,new Timestamp(sample.getTimestamp().getTime()));
					connectionStmt.setInt(2,sample.getServerId());
					connectionStmt.setInt(3,sample.getConnectionTypeId());
					connectionStmt.setInt(4,sample.getConnectionId());
					connectionStmt.setInt(5,sample.getCanId());
					connectionStmt.setLong(6,sample.getTimeInterval());
					connectionStmt.setLong(7,sample.getBytesReceived());
					connectionStmt.setLong( 8,sample.getBytesSent());
					int numChanged = connectionStmt.executeUpdate();
					totalNumChanged += numChanged;
				}			
			}	

			
			// good to go, commit
			con.commit();								

			// close the prepared statements and connection
			if(systemCounterStmt != null) {
				systemCounterStmt.close();
				systemCounterStmt = null;
			}

			if(processCounterStmt != null) {
				processCounterStmt.close();
				processCounterStmt = null;
			}

			if(connectionServerStmt != null) {
				connectionServerStmt.close();
				connectionServerStmt = null;
			}

			if(connectionStmt != null) {
				connectionStmt.close();
				connectionStmt = null;
			}
									
			ConnectionManager2.releaseConnection(con);
			con = null;			
			
		} catch(Exception e) {
			// The count returned from this path still includes updates executed before the error.
			e.printStackTrace();
			ConnectionManager2.closeQuietly(systemCounterStmt);				
			ConnectionManager2.closeQuietly(processCounterStmt);
			ConnectionManager2.closeQuietly(connectionServerStmt);
			ConnectionManager2.closeQuietly(connectionStmt,con);			
		}

		return totalNumChanged;
	}
	

	
	
	public static void main(String[] args) {
		try {
			// Starts one monitor as server 123 with a PerfCounterProvider and a
			// StubCounterProvider; main returns right away while the monitor thread keeps looping.
			PerformanceMonitor pm = new PerformanceMonitor(123);
			pm.setSystemCollector(new PerfCounterProvider());
			pm.setConnectionCollector(new StubCounterProvider());
			pm.start();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
