/*
 * Stress-tests a database through ConnectionManager2's active pool by writing and reading back
 * rows of table testdb keyed by id and cnt. runAllOperations chains four runOperation calls
 * (cleanup, insert, update, delete); each takes a fresh connection to write, commits, releases it,
 * then takes another to read the result back through DatabaseQueries. Every instance starts its
 * own thread in the constructor and loops forever in run(); startTester creates several such
 * threads sharing one LogWriter, while runRandomizedTest runs rounds synchronously with retries.
 * Stages at or over the time threshold are printed, and failures are logged and rethrown.
 */
package unnamed;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;

public class DbTestRunner implements Runnable {

	public static final int OP_CLEANUP = 0;
	public static final int OP_INSERT = 1;
	public static final int OP_UPDATE = 2;
	public static final int OP_DELETE = 3;
	
	private int testId = -1;
	/**
	 * Pause between complete rounds in run().
	 */
	private int sleepMillis = 0;
	/**
	 * Passed by run() as the pause inside each operation, not as a repetition count; startTester
	 * fills it from its numberOfTests value.
	 */
	private int count = 0;
	private LogWriter logger = null;
	private int timeoutMillis = 1000;
	
	/**
	 * One random value per loaded class, in the range 0 to 800000000 exclusive; runRandomizedTest
	 * uses it as the id column for its rows.
	 */
	private static final int runId = (int)(Math.random() * 800000000);

	public DbTestRunner(int testId,
	                    int sleepMillis,
	                    int count,
	                    int timeoutMillis,
	                    LogWriter logger)
	{
		this.testId = testId;
		this.logger = logger;
		this.sleepMillis = sleepMillis;
		this.count = count;
		this.timeoutMillis = timeoutMillis;
		// The thread starts only after every field is assigned; Thread.start makes those writes
		// visible to run(), so starting it earlier would let run() see the defaults.
		Thread t = new Thread( this );
		t.start();
	}
	
	/**
	 * Closes the statement on both the success and the failure path; on failure the caught
	 * Throwable is rethrown so the caller can log its message.
	 */
	private static int executeUpdate( String sql, Connection c )
		throws Throwable
	{
		Statement s = null;
		int result = -1;
		try
		{
			s = c.createStatement();
			result = s.executeUpdate( sql );
			s.close();
			s = null;
			return result;
		}
		catch( Throwable t )
		{
			if( s != null ) s.close();
			throw t;
		}
	}
	
	/**
	 * Prefixes the test id and the current date, as in "7 : date : msg"; it always prints to
	 * standard output but writes to the LogWriter only when bWriteToLog is true and lw is
	 * non-null. A null message is dropped.
	 */
	private static void logMessage( int testId,
	                                LogWriter lw,
	                                String msg,
	                                boolean bWriteToLog )
	{
		if( msg == null ) return;
		msg = testId + " : " + new Date() + " : " + msg;
		if( bWriteToLog && lw != null ) lw.logMessage( msg );
		System.out.println( msg );
	}
	
	/**
	 * The boundary counts as slow: with limit 1000, a 1000 ms stage prints "    insert getConn
	 * (ms): 1000" and a 999 ms stage prints nothing. Slow stages go to standard output only, never
	 * to the log file.
	 */
	private static void logIfSlow( int testId,
	                               long elapsedTime,
	                               long limit,
	                               String type )
	{
		if( elapsedTime >= limit )
		{
			String msg = "    " + type + ": " + elapsedTime;
			logMessage( testId, null, msg, false );
		}
	}
	
	/**
	 * An unknown type yields null, which string concatenation shows as "null" in later messages.
	 */
	private static String getOperationDescription( int operationType )
	{
		String result = null;
		switch( operationType )
		{
			case OP_CLEANUP:
				result = "cleanup";
				break;
			case OP_INSERT:
				result = "insert";
				break;
			case OP_UPDATE:
				result = "update";
				break;
			case OP_DELETE:
				result = "delete";
				break;
		}
		return result;
	}
	
	/**
	 * Runs one operation as a full round: pause, connect, execute, commit, release, pause,
	 * reconnect, read back, release, check. Each stage logs its own failure and rethrows; a failed
	 * execute, commit or read-back releases its connection first. Returns false only when
	 * the read-back value is wrong.
	 */
	private static boolean runOperation( int testId,
	                                     int runId, 
	                                     int sleepMillis,
	                                     int timeoutMillis,
	                                     LogWriter logger,
	                                     int operationType )
		throws Throwable
	{		
		long startTime = -1;
		int result = -1;
		String resultStr = "";
		Connection conn = null;

		String operationDescription = getOperationDescription( operationType );
		// pause before the operation
		try
		{
			Thread.sleep( sleepMillis );
		}
		catch( Exception e ) {}
		
		try
		{
			// get db connection
			startTime = System.currentTimeMillis();
			conn = ConnectionManager2.getConnection();
			long elapsedTime = System.currentTimeMillis() - startTime;
			String type = operationDescription + " getConn (ms)";
			logIfSlow( testId, elapsedTime, timeoutMillis, type );
		}
		catch( Throwable t ) 
		{
			String msg = "id_m: " + testId + " cnt: " + runId + " " +
				operationDescription +
			    " failed (getConn) with message: " +
			    t.getMessage();
			logMessage( testId, logger, msg, true );
			throw t;
		}
		
		try // perform the operation
		{
			// The update count kept in result is never checked; the read-back below overwrites it
			// and alone decides success.
			startTime = System.currentTimeMillis();

			switch( operationType )
			{
				case OP_INSERT:
					// sql is declared in this first case and stays in scope for the later cases
					// because the switch body is one block; reordering the cases means moving the
					// declaration.
					String sql = "INSERT INTO testdb" + 
						" (id,cnt,msg) VALUES (" + testId + "," + runId +
						",'success')";
					result = executeUpdate( sql, conn );
					break;
					
				case OP_UPDATE:
					sql = "UPDATE testdb SET msg = 'updated message' " +
						"WHERE id = " + testId + " AND cnt = " + runId;
					result = executeUpdate( sql, conn );
					break;
					
				case OP_DELETE:
					sql = "DELETE FROM testdb WHERE id = " + 
						testId + " AND cnt = " + runId;
					result = executeUpdate( sql, conn );
					break;

				case OP_CLEANUP:
					sql = "DELETE FROM testdb WHERE id = " +  testId;
					result = executeUpdate( sql, conn );
					break;
			}
			
			long elapsedTime = System.currentTimeMillis() - startTime;
			String type = operationDescription + " getInt (ms)";
			logIfSlow( testId, elapsedTime, timeoutMillis, type );
		}
		catch( Throwable t )
		{
			String msg = "id_m: " + testId + " cnt: " + runId + " " + 
				operationDescription + 
				" failed (getInt) with message: " + 
				t.getMessage();
			// The connection is released before logging and rethrowing so a failed stage does not
			// keep it out of the pool; release errors are ignored so the original Throwable is the
			// one thrown.
			try { ConnectionManager2.releaseConnection( conn ); } catch( Throwable t2 ) {}
			logMessage( testId, logger, msg, true );
			throw t;
		}
		
		try // commit transaction
		{
			startTime = System.currentTimeMillis();
			// The read-back uses a different connection, so it sees the change only once this
			// commit has succeeded.
			conn.commit();
			long elapsedTime = System.currentTimeMillis() - startTime;
			String type = operationDescription + " commit (ms)";
			logIfSlow( testId, elapsedTime, timeoutMillis, type );
		}
		catch( Throwable t )
		{
			String msg = "id_m: " + testId + " cnt: " + runId + " " +
				operationDescription +
				" failed (commit) with message: " +
				t.getMessage();
			try { ConnectionManager2.releaseConnection( conn ); } catch( Throwable t2 ) {}
			logMessage( testId, logger, msg, true );
			throw t;
		}
			
		try // close connection
		{
			startTime = System.currentTimeMillis();
			ConnectionManager2.releaseConnection( conn );
			conn = null;
			long elapsedTime = System.currentTimeMillis() - startTime;
			String type = operationDescription + " closeConn (ms)";
			logIfSlow( testId, elapsedTime, timeoutMillis, type );
		}
		catch( Throwable t )
		{
			String msg = "id_m: " + testId + " cnt: " + runId + " " +
			    operationDescription + " failed (closeConn) with message: " +
			    t.getMessage();
			logMessage( testId, logger, msg, true );
			throw t;
		}
		
		// Sleep and check result
		try
		{
			// Second pause before the read-back, which takes a new connection from the pool rather
			// than reusing the one that wrote.
			Thread.sleep( sleepMillis );
		}
		catch( Exception e ) {}
		
		String verifyDescription = operationDescription + " verify";
		try
		{
			// get db connection
			startTime = System.currentTimeMillis();
			conn = ConnectionManager2.getConnection();
			long elapsedTime = System.currentTimeMillis() - startTime;
			String type = verifyDescription + " getConn (ms)";
			logIfSlow( testId, elapsedTime, timeoutMillis, type );
		}
		catch( Throwable t )
		{
			String msg = "id_m: " + testId + " cnt: " + runId + " " +
				verifyDescription +
			    " failed (getConn) with message: " +
			    t.getMessage();
			logMessage( testId, logger, msg, true );
			throw t;
		}
		
		try
		{
			// check that record contains correct info
			startTime = System.currentTimeMillis();
			String sql = null;
			switch( operationType )
			{
				case OP_INSERT:
					// This select filters on id only; if more than one row matches, the value
					// depends on DatabaseQueries, so cleanup must leave no rows for this id before the
					// insert.
					sql = "SELECT cnt FROM testdb WHERE id = " + testId;
					// A missing row gives -1, which the check below reports as a wrong cnt.
					result = DatabaseQueries.queryIntOrDefaultOn( sql, -1, conn );
					break;
					
				case OP_UPDATE:
					sql = "SELECT msg FROM testdb" + 
						" WHERE id = " + testId + " AND cnt = " + runId;
					// A missing row gives "error", which fails the comparison with "updated
					// message".
					resultStr = DatabaseQueries.queryStringOrDefaultOn( sql, "error", conn );
					break;
					
				case OP_DELETE:
					sql = "SELECT COUNT(*) FROM testdb WHERE id = " + 
						testId + " AND cnt = " + runId;
					result = DatabaseQueries.queryIntOrDefaultOn( sql, -1, conn );
					break;

				case OP_CLEANUP:
					sql = "SELECT COUNT(*) FROM testdb WHERE id = " +
						testId;
					result = DatabaseQueries.queryIntOrDefaultOn( sql, -1, conn );
					break;
			}
			long elapsedTime = System.currentTimeMillis() - startTime;
			String type = verifyDescription + " getInt (ms)";
			logIfSlow( testId, elapsedTime, timeoutMillis, type );
		}
		catch( Throwable t )
		{
			String msg = "id_m: " + testId + " cnt: " + runId + " " +
				verifyDescription + " failed (getInt) with message: " +
				t.getMessage();
			try { ConnectionManager2.releaseConnection( conn ); } catch( Throwable t2 ) {}
			logMessage( testId, 
			            logger, 
			            msg, 
			            true );
			throw t;
		}
		
		try // close connection
		{
			startTime = System.currentTimeMillis();
			ConnectionManager2.releaseConnection( conn );
			conn = null;
			long elapsedTime = System.currentTimeMillis() - startTime;
			String type = verifyDescription + " closeConn (ms)";
			logIfSlow( testId, elapsedTime, timeoutMillis, type );
		}
		catch( Throwable t )
		{
			String msg = "id_m: " + testId + " cnt: " + runId + " " +
				verifyDescription +
			    " failed (closeConn) with message: " +
			    t.getMessage();
			logMessage( testId, logger, msg, true );
			throw t;
		}
		
		// verify record contains correct info
		switch( operationType )
		{
			// The checks run only after the verify connection is back in the pool, so a false
			// return holds no connection: insert expects cnt to equal runId, update expects the
			// new message, and delete and cleanup expect a count of zero.
			case OP_INSERT:
				if( result != runId )
				{
					String msg = "id_m: " + testId + " cnt: " + runId + " " +
						"result: " +
						result + 
						" expected: " +
						runId + " - " + verifyDescription;
					logMessage( testId, logger, msg, true );
					return false;
				}
				break;
			case OP_UPDATE:
				if( !resultStr.equals( "updated message" ) )
				{
					String msg = "id_m: " + testId + " cnt: " + runId + " " +
						"resultStr: " + resultStr + " expected: updated message - " +
						verifyDescription;
					logMessage( testId, logger, msg, true );
					return false;
				}
				break;
			case OP_DELETE:
				if( result != 0 )
				{
					String msg = "id_m: " + testId + " cnt: " + runId + " " +
						"result: " +
						result + 
						" expected: " + 
						0 + " - " + verifyDescription;
					logMessage( testId, logger, msg, true );
					return false;
				}
				break;
			case OP_CLEANUP:
				if( result != 0 )
				{
					String msg = "id_m: " + testId + " cnt: " + runId + " " + 
						"result: " + 
						result +
						"expected: 0 - " + verifyDescription;
					logMessage( testId, logger, msg, true );
					return false;
				}
				break;
		}
		
		return true;
	}

	/**
	 * Runs up to three attempts 2000 ms apart, each a full round with 10 ms pauses and a 1000 ms
	 * threshold, printing only to standard output. Only a false result is retried; a thrown
	 * Throwable leaves the loop at once. The static runId is the test id and a fresh random value
	 * is the cnt.
	 */
	public static boolean runRandomizedTest()
		throws Throwable
	{
		int runId = (int)(Math.random() * 800000000);
		System.out.println( "Randomized Database Tester ***: " + DbTestRunner.runId + " : " + runId );
		int attempts = 3;
		int interval = 2000;
		for( int i = 0; i < attempts; ++i )
		{
			if( runAllOperations( DbTestRunner.runId, 
			                      runId, 
			                      10, 
			                      1000, 
			                      null ) ) return true;

			try { Thread.sleep( interval ); } catch( Throwable t ) {}
			System.out.println( "Try again perform DB test again: " + i );
		}
		return false;
	}
	
	/**
	 * The && chain stops at the first false and skips the rest; order matters because cleanup
	 * removes every row for the id before insert, whose id-only read-back needs a single row, and
	 * update and delete then act on that inserted row.
	 */
	private static boolean runAllOperations( int testId,
	                                         int runId, 
	                                         int sleepMillis,
	                                         int timeoutMillis,
	                                         LogWriter logger )
		throws Throwable
	{
		if( runOperation( testId, runId, sleepMillis, timeoutMillis, logger, OP_CLEANUP ) &&
		    runOperation( testId, runId, sleepMillis, timeoutMillis, logger, OP_INSERT  ) &&
		    runOperation( testId, runId, sleepMillis, timeoutMillis, logger, OP_UPDATE  ) &&
		    runOperation( testId, runId, sleepMillis, timeoutMillis, logger, OP_DELETE  )     ) 
		{
			return true;
		}
		return false;	    
	}
		
	/**
	 * Loops for the life of the thread; the round number starts at 0 and becomes the cnt value, so
	 * each round writes a different row. Exceptions are logged and the loop carries on after the
	 * sleepMillis pause.
	 */
	public void run()
	{
		int runId = 0;
		while( true )
		{
			try
			{
				long startTime = System.currentTimeMillis();
				if( runAllOperations( testId, 
				                      runId,
				                      count,
				                      timeoutMillis, 
				                      logger ) )
				{
					long currTime = System.currentTimeMillis() ;
					// Success goes to standard output only; both failure paths also reach the log
					// file.
					String msg = "DB Test Success: " + (currTime - startTime) + " (ms)";
					logMessage( testId, logger, msg, false );
				}
				else
				{
					String msg = "DB Test Fail: No Exception";
					logMessage( testId, logger, msg, true );
				}
			}
			catch( Throwable t )
			{
				// exception already logged
				String msg = "DB Test Fail: " + t;
				logMessage( testId, logger, msg, true );
			}
			try { Thread.sleep( sleepMillis ); } catch( Exception e ) {}
			++runId;
		}
	}
	
	/**
	 * Exactly four arguments replace the defaults in order: thread count, pause between rounds,
	 * per-operation pause (numberOfTests) and slow threshold. Any other count keeps all defaults,
	 * and a non-numeric value throws NumberFormatException.
	 */
	public static void startTester( String[] args )
	{
		int numberOfThreads = 10;
		int poolSleepMillis = 1000;
		int numberOfTests = 1000;
		int timeoutMillis = 1000;
		if( args != null && args.length == 4 )
		{
			numberOfThreads = new Integer( args[0] ).intValue();
			poolSleepMillis = new Integer( args[1] ).intValue();
			numberOfTests = new Integer( args[2] ).intValue();
			timeoutMillis = new Integer( args[3] ).intValue();
		}
		int maxLogSize = 20000;
		// 20000 / 20 gives 1000.
		int logSize = maxLogSize / 20;
		FileLogSink sink = new FileLogSink( "C:/DBTesterLog", 
		                                  "dbtestlog.txt",
		                                  1000000,
		                                  10 );
		LogWriter logger = new LogWriter( maxLogSize, 
		                                  logSize,
		                                  sink );
		logger.logLine( "Start DB Tester: " +
		            numberOfThreads + " : " + 
		            poolSleepMillis + " : " +
		            numberOfTests + " : "  +
		            timeoutMillis );
		System.out.println( "Start DB Test: " +
				numberOfThreads + " : " + 
				poolSleepMillis + " : " +
				numberOfTests + " : "  +
				timeoutMillis );
		int maxStartTestId = 1000000;
		// Threads take consecutive ids from a random start below 1000000, e.g. start 4200 with 10
		// threads gives ids 4200 to 4209, so each thread's cleanup deletes only its own rows.
		int startTestId = (int)(Math.random() * maxStartTestId);
		for( int i = startTestId; 
		 	 i < startTestId + numberOfThreads; 
		     ++i )
		{
			new DbTestRunner( i, poolSleepMillis, numberOfTests, timeoutMillis, logger );
		}
	}
}
