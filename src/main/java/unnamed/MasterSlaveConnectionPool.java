/*
 * Presents two switchable pools, A and B, as one ConnectionPool whose master and slave roles are
 * read from the database settings on every fetch. initialize creates a CentralDatabaseClient with
 * this object as its PoolMonitor and then waits for readiness. The monitor callbacks rebuild the
 * pools: getReadyToSwitch blocks callers and waits on both pools, then performSwitch creates or
 * restarts them, sets ready and unblocks. Fetches wait while blocked, up to 60 seconds, so callers
 * sleep through a switch instead of reaching a pool that is being changed.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// Pair of pools "A" and "B"; the database settings choose which one
// serves master connections and which one serves slave connections.
public class MasterSlaveConnectionPool 
	implements ConnectionPool, PoolMonitor 
{	
	private static Log log =
		LogFactory.getLog(MasterSlaveConnectionPool.class);
	
	/**
	 * Set only by performSwitch; initialize polls it.
	 */
	private boolean ready = false;
		
	private CentralDatabaseClient controller = null; 
	/**
	 * Source of the master/slave letters and the pool settings; set by setListener, and every
	 * fetch throws while it is null.
	 */
	private DatabaseSettingsSource propertyProcessor = null;
	
	private SwitchableConnectionPool poolA = null; 
	private SwitchableConnectionPool poolB = null;
	
	private static final int CONNECTION_TIMEOUT_MS = 60000;
		
	/**
	 * Starts true, so every fetch waits until the first performSwitch completes; getReadyToSwitch
	 * sets it again before each later switch.
	 */
	private	boolean blocked = true;
	
	private synchronized boolean isBlocked() { return blocked; }
	
	private synchronized void setBlocked(boolean _blocked)
	{ this.blocked = _blocked; }
	
	
	public synchronized boolean isInitialized(){ return ready; }
	private synchronized void setReady( boolean b )
	{ 
		if ( this.ready == b ) return;
		this.ready = b;
	}
	
	/**
	 * Polls readiness once a second; the loop ends after the sleep that crosses 60 s, so the wait
	 * can run to about 61 s. Any Throwable, including one from the client constructor, is printed
	 * and dropped, so the return value is the only sign of failure. A second call reuses the
	 * existing client.
	 */
	public boolean initialize(String propertyFileName) throws SQLException
	{
		try
		{
			if (controller == null) controller = new CentralDatabaseClient(propertyFileName, this);
			long startTime = System.currentTimeMillis();
			while ( ! isInitialized() )
			{
				try { Thread.sleep(1000); } catch( Exception e ) {}	
				if ( System.currentTimeMillis() - startTime > CONNECTION_TIMEOUT_MS )
				{
					break;
				}
			}
		}
		catch( Throwable t ) { t.printStackTrace(); }
		
		return isInitialized();
	}
	
	/**
	 * Requires initialize to have created the client.
	 */
	public void close() throws SQLException
	{
		controller.stop();
	}
	
	public Connection getConnection2() throws SQLException
	{
		return fetchConnection(true);
	}
	
	public Connection getTransactionalConnection() throws SQLException
	{
		return fetchTransactionalConnection(true);
	}
	
	public Connection getSlaveConnection() throws SQLException
	{
		return fetchConnection(false);
	}
	
	public Connection getSlaveTransactionalConnection() throws SQLException
	{
		return fetchTransactionalConnection(false);
	}		
	
	/**
	 * Re-reads the settings on each call, so a changed role takes effect on the next fetch. Only
	 * "A", in any case, selects pool A; every other value selects pool B. Waiting while blocked
	 * fails with SQLException once more than 60 s have passed.
	 */
	private Connection fetchConnection(boolean isMaster) throws SQLException
	{
		if ( isBlocked() )
		{
			long startTime = System.currentTimeMillis();
			while ( isBlocked() )
			{
				try { Thread.sleep(1000); } catch( Throwable t ) {}
				if ( System.currentTimeMillis() - startTime > CONNECTION_TIMEOUT_MS )
					throw new SQLException("Time out while getConnection()");
			}
		}
		
		if ( propertyProcessor == null )
			throw new SQLException("PropertyProcessorInterface is Null");
		else
		{
			if ( isMaster )
			{
				if( propertyProcessor.getDatabaseSettings().getMaster().equalsIgnoreCase("A") ) 
				{
					log.debug("Pool A: getConnection() - master");
					return poolA.getConnection2(); 
				}
				else
				{
					log.debug("Pool B: getConnection() - master");
					return poolB.getConnection2(); 
				}	
			}
			else
			{
				if( propertyProcessor.getDatabaseSettings().getSlave().equalsIgnoreCase("A") ) 
				{
					log.debug("Pool A: getConnection() - slave");
					return poolA.getConnection2(); 
				}
				else
				{
					log.debug("Pool B: getConnection() - slave");
					return poolB.getConnection2(); 
				}	
			}
		}
	}
	
	/**
	 * Same waiting and A/B choice as fetchConnection, but asks the chosen pool for a transactional
	 * connection.
	 */
	private Connection fetchTransactionalConnection(boolean isMaster) 
		throws SQLException
	{
		if ( isBlocked() )
		{
			long startTime = System.currentTimeMillis();
			while ( isBlocked() )
			{
				try { Thread.sleep(1000); } catch( Throwable t ) {}
				if ( System.currentTimeMillis() - startTime > CONNECTION_TIMEOUT_MS )
					throw new SQLException("Time out while getConnection()");
			}
		}
		
		if ( propertyProcessor == null )
		{
			throw new SQLException("PropertyProcessorInterface is Null");
		}
		else
		{
			if (isMaster)
			{
				if( propertyProcessor.getDatabaseSettings().getMaster().equalsIgnoreCase("A") )
				{
					log.debug("Pool A: getConnection() - master");
					return poolA.getTransactionalConnection();
				}
				else
				{
					log.debug("Pool B: getConnection() - master");
					return poolB.getTransactionalConnection(); 
				}	
			}
			else
			{
				if( propertyProcessor.getDatabaseSettings().getSlave().equalsIgnoreCase("A") ) 
				{
					log.debug("Pool A: getConnection() - slave");
					return poolA.getTransactionalConnection(); 
				}
				else
				{
					log.debug("Pool B: getConnection() - slave");
					return poolB.getTransactionalConnection(); 
				}	
			}
		}
	}
	
	/**
	 * The owner is found by asking pool A; any connection A does not recognize is handed to B.
	 * Both pools must already exist.
	 */
	public void releaseConnection(Connection c) throws SQLException
	{
		if( c == null ) return;
		if( poolA.verifyConnection(c) )
		{
			log.debug("Pool A: closeConnection()");
			poolA.releaseConnection(c);
		}
		else
		{
			log.debug("Pool B: closeConnection()");
			poolB.releaseConnection(c);
		}
	}
	
	public void setListener(DatabaseSettingsSource propertyProcessorInterface)
	{
		log.debug("*** PropertyImplementer: setPropertyProcessor");
		this.propertyProcessor = propertyProcessorInterface;
	}
	
	/**
	 * Closes both pools and calls startReadyToSwitch with 0, each call in its own try so one
	 * failure does not skip the rest; ready and blocked are left unchanged.
	 */
	public void terminate()
	{
		log.debug("*** PropertyImplementer: terminate");
		
		if ( poolA != null ) {
			try{ poolA.close(); }catch( Throwable t ){}
			try{ poolA.startReadyToSwitch(0); }catch( Throwable t ){}
		}
		
		if ( poolB != null ) {		
			try{ poolB.close(); }catch( Throwable t ){}
			try{ poolB.startReadyToSwitch(0); }catch( Throwable t ){}
		}
	}
	
	/**
	 * Runs step 1 then step 2 with zero interval and threshold, so fetches stay blocked until both
	 * new pools report done.
	 */
	public void modifyDatabaseSetting()
	{
		log.debug("*** PropertyImplementer: modifyDatabaseSetting");
		PoolConfigLoader.printDbSettings(propertyProcessor.getDatabaseSettings());
		getReadyToSwitch(0);
		performSwitch(0);
		log.debug("*** PropertyImplementer: modifyDatabaseSetting - done");
	}
	
	/**
	 * poolSettings[0] goes to whichever pool is master and poolSettings[1] to the other, matching
	 * performSwitch; both pools must already exist.
	 */
	public void modifyConnectionPoolSetting()
	{
		log.debug("*** PropertyImplementer: modifyConnectionPoolSetting");
		PoolConfigLoader.printPoolOperations(propertyProcessor.getPoolSettings());
		DbSettings dbSettings = propertyProcessor.getDatabaseSettings();
		PoolSettings[] poolSettings = propertyProcessor.getPoolSettings();
		
		if( dbSettings.getMaster().equalsIgnoreCase("A") )
		{
			poolA.modifyConnectionPoolSetting(poolSettings[0]);
			poolB.modifyConnectionPoolSetting(poolSettings[1]);
		}
		else
		{
			poolB.modifyConnectionPoolSetting(poolSettings[0]);
			poolA.modifyConnectionPoolSetting(poolSettings[1]);
		}
		
		log.debug("*** PropertyImplementer: modifyConnectionPoolSetting - done");
	}
	
	// STEP 1
	public void getReadyToSwitch(int interval)
	{
		log.debug("*** PropertyImplementer: getReadyToSwitch (STEP 1): " + propertyProcessor.getDatabaseSettings().getMaster());
		// Blocking comes first so fetches that start during the switch wait instead of reaching a
		// pool that is changing.
		setBlocked(true);	  // block all calls 
		// On the first switch neither pool exists yet, so only the blocking takes effect.
		if ( poolA != null && poolB != null ) 
		{
			poolA.startReadyToSwitch(interval);
			poolB.startReadyToSwitch(interval);
			
			// The body runs before the test, so this always waits at least 888 ms, then keeps
			// polling until neither pool reports initStats.
			do
			{
				log.debug("*** PropertyImplementer: getReadyToSwitch (STEP 1) - wait");
				try { Thread.sleep(888); } catch( Throwable t ) {}	
			}
			while ( poolA.initStats() || poolB.initStats() );
			
			log.debug("*** PropertyImplementer: getReadyToSwitch (STEP 1) - done");
		}
	}	  
	
	// STEP 2
	public void performSwitch(int threshold )
	{
		log.debug("*** PropertyImplementer: performSwitch (STEP 2)"); 
		DbSettings dbSettings = propertyProcessor.getDatabaseSettings();
		PoolSettings[] poolSettings = propertyProcessor.getPoolSettings();
		
		// If either pool is missing, both are replaced with new ones.
		if ( poolA == null || poolB == null ) 
		{
			poolA = new SwitchableConnectionPool("A");
			poolB = new SwitchableConnectionPool("B");
		}
		
		if( dbSettings.getMaster().equalsIgnoreCase("A") )
		{
			poolA.startSwitch(dbSettings.getUrlA(), dbSettings.getDbUser(), dbSettings.getDbPassword(),poolSettings[0], threshold);
			poolB.startSwitch(dbSettings.getUrlB(), dbSettings.getDbUser(), dbSettings.getDbPassword(),poolSettings[1], threshold);
		}
		else
		{
			poolB.startSwitch(dbSettings.getUrlB(), dbSettings.getDbUser(), dbSettings.getDbPassword(),poolSettings[0], threshold);
			poolA.startSwitch(dbSettings.getUrlA(), dbSettings.getDbUser(), dbSettings.getDbPassword(),poolSettings[1], threshold);
		}
		
		do
		{
			log.debug("*** PropertyImplementer: performSwitch (STEP 2) - wait"); 
			try { Thread.sleep(888); } catch( Throwable t ) {}	
		}
		while ( poolA.initStats() || poolB.initStats() );
		
		// ready is set before unblocking, so initialize's poll can finish and fetches resume
		// against the new pools.
		setReady(true);
		setBlocked(false);  
		log.debug("*** PropertyImplementer: performSwitch (STEP 2) - done"); 
	}	 
	
	/**
	 * Manual loop of 100000 iterations, 500 ms apart, fetching a master and a slave connection and
	 * releasing both; a failed fetch leaves null, which releaseConnection ignores.
	 */
	public static void runTest(String[] args)
	{
		
		MasterSlaveConnectionPool pool = new MasterSlaveConnectionPool();
		try
		{
			pool.initialize(CentralDatabaseClient.DEFAULT_CONFIG_FILE);
			log.debug("isOpen: "+pool.isInitialized());
		}
		catch( Throwable t ) { 
			log.error("Error in Main 10: " + t);
			t.printStackTrace(); 
		}
		
		
		for (int i = 0; i<100000;i++)
		{
			
			Connection c = null;
			Connection c2 = null;
			try
			{
				log.debug("  ==> Test 10: get connection - master");
				c = pool.getConnection2();
				log.debug("  ==> Test 20: get connection - slave");
				c2 = pool.getSlaveConnection();
			}
			catch( Throwable t ){ 
				log.error("Error in Main 20: " + t);
				t.printStackTrace(); }
			
			try
			{
				log.debug("  ==> Test 80: close connections");
				pool.releaseConnection(c);    
				pool.releaseConnection(c2); 
				log.debug("  ==> Test 90: done");
			}
			catch( Throwable t ) {
				log.error("Error in Main 30: " + t);
				t.printStackTrace(); }
			
			try
			{
				Thread.sleep( 500 );
			}
			catch( Exception e ) {}
			
			
		}
	}

	/**
	 * The three lifecycle calls forward to A then B and need both pools to exist; an exception
	 * from A skips B.
	 */
	public void prepareUse() throws SQLException
	{
		log.info( "---> MasterSlaveJDBCConnectionPool.java::closeAllConnections()" );
		poolA.prepareUse();
		poolB.prepareUse();
	}
		
	public void finishUse() throws SQLException
	{
		poolA.finishUse();
		poolB.finishUse();
	}

	public void cleanupUse() throws SQLException
	{
		poolA.cleanupUse();
		poolB.cleanupUse();
	}
}
