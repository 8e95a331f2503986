/*
 * Hands out JDBC connections from six pools, one per numeric type constant, each built and
 * initialized from its own config file the first time it is asked for. Every accessor goes through
 * the synchronized getPool, so two threads cannot build the same pool twice. The untyped methods
 * (getConnection, releaseConnection and the last three lifecycle calls) act on activeType, which
 * starts as CENTRAL_TYPE. Getters return null rather than throwing when the chosen pool reports it
 * is not initialized, and the close helpers swallow errors from closing and releasing.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConnectionManager2
{
	// Central Database types and files
	public static final int CENTRAL_TYPE = 1;
	private static final String CENTRAL_CONFIG_FILE = 
		"CentralDatabaseClient.txt";
	private static ConnectionPool centralPool = null;

	public static final int JDBC_DEVICE_TYPE = 2;
	private static final String JDBC_DEVICE_CONFIG_FILE = "JDBCDeviceUser.txt";
	private static ConnectionPool jdbcDevicePool = null;
	
	public static final int ORACLE_DEVICE_TYPE = 3;
	private static final String ORACLE_DEVICE_CONFIG_FILE = "OracleDeviceSystem.txt";
	private static ConnectionPool oracleDevicePool = null;

	public static final int ACCESS_SUMMIT_TYPE = 4;
	private static final String ACCESS_SUMMIT_CONFIG_FILE = "AccessSummitUser.txt";
	private static ConnectionPool accessSummitPool = null;
	
	public static final int ORACLE_SUMMIT_TYPE = 5;
	private static final String ORACLE_SUMMIT_CONFIG_FILE = "OracleSummitUser.txt";
	private static ConnectionPool oracleSummitPool = null;
	
	public static final int SESSION_TYPE = 6;
	private static final String SESSION_CONFIG_FILE = "JDBCHttpSessionManager.txt";
	private static ConnectionPool sessionPool = null;

	/**
	 * Pool used by the untyped methods; a connection from getConnection must go back through
	 * releaseConnection while this still holds the same value, or it is handed to a different
	 * pool.
	 */
	private static int activeType = CENTRAL_TYPE;
	
	private static int getActiveType() { return activeType; }
	private static void setActiveType( int i ){ activeType = i; }
	
	/**
	 * Returns the cached pool for the type, building and initializing it on first use; an unknown
	 * type returns null. The field is assigned before initialize runs, so if initialize throws or
	 * ends without readiness, later calls return the same object without initializing it again,
	 * and callers rely on its isInitialized check.
	 */
	private static synchronized ConnectionPool getPool( int poolType ) 
		throws SQLException
	{
		ConnectionPool pool = null;
		switch( poolType )
		{
			case CENTRAL_TYPE:
				if( centralPool == null )
				{
					centralPool = new MasterSlaveConnectionPool();
					centralPool.initialize( CENTRAL_CONFIG_FILE );
				}
				pool = centralPool;	
				break;
			case JDBC_DEVICE_TYPE:
				if( jdbcDevicePool == null )
				{
					jdbcDevicePool = new JdbcConnectionPool();
					jdbcDevicePool.initialize( JDBC_DEVICE_CONFIG_FILE );
				}
				pool = jdbcDevicePool;	
				break;
			case ORACLE_DEVICE_TYPE:
				if( oracleDevicePool == null )
				{
					oracleDevicePool = new OracleConnectionPool();
					oracleDevicePool.initialize( ORACLE_DEVICE_CONFIG_FILE );
				}
				pool = oracleDevicePool;	
				break;
			case ACCESS_SUMMIT_TYPE:
				if( accessSummitPool == null )
				{
					accessSummitPool = new OdbcConnectionFactory();
					accessSummitPool.initialize( ACCESS_SUMMIT_CONFIG_FILE );
				}
				pool = accessSummitPool;	
				break;
			case ORACLE_SUMMIT_TYPE:
				if( oracleSummitPool == null )
				{
					oracleSummitPool = new OracleConnectionPool();
					oracleSummitPool.initialize( ORACLE_SUMMIT_CONFIG_FILE );
				}
				pool = oracleSummitPool;	
				break;
			case SESSION_TYPE:
				if( sessionPool == null )
				{
					sessionPool = new MysqlConnectionFactory();
					sessionPool.initialize( SESSION_CONFIG_FILE );
				}
				pool = sessionPool;	
				break;
		}
		return pool;
	}
	
	public static Connection getConnection() throws SQLException
	{
		return getConnectionOfType( activeType );
	}
	
	/**
	 * Always uses the central pool, whatever activeType holds; returns null while that pool is not
	 * initialized and throws only if the central pool is some other ConnectionPool class.
	 */
	public static Connection getSlaveConnection() throws SQLException
	{
		ConnectionPool pool = getPool( ConnectionManager2.CENTRAL_TYPE );
		if( pool != null && pool.isInitialized() )
		{
			if( pool instanceof MasterSlaveConnectionPool )
			{
				return ( ( MasterSlaveConnectionPool )pool ).getSlaveConnection();
			}
			throw new SQLException( "Cannot get a slave JDBC connection " +
				"from non-MasterSlaveJDBCConnectionPool" );
		}
		return null;
	}
	
	public static Connection getReadConnection() throws SQLException
	{
		return getSlaveConnection();
	}

	/**
	 * Null means the type is unknown or its pool is not initialized, so callers must test the
	 * result before use.
	 */
	public static Connection getConnectionOfType( int poolType )
	throws SQLException
	{
		ConnectionPool pool = getPool( poolType );
		if( pool != null && pool.isInitialized() )
		{
			return pool.getConnection2();
		}
		return null;
	}

	/**
	 * For a master-slave pool this calls getTransactionalConnection, which in
	 * MasterSlaveConnectionPool fetches from the pool the settings name as master; any other pool
	 * falls back to getConnection2.
	 */
	public static Connection getSlaveConnectionOfType( int poolType )
	throws SQLException
	{
		ConnectionPool pool = getPool( poolType );
		if( pool != null && pool.isInitialized() )
		{
			if( pool instanceof MasterSlaveConnectionPool )
			{
				return ( ( MasterSlaveConnectionPool )pool ).getTransactionalConnection();
			}
			return pool.getConnection2();
		}
		return null;
	}
	
	/**
	 * Releases into the activeType pool; a SQLException from the release is dropped, while
	 * unchecked exceptions still propagate.
	 */
	public static void closeConnection( Connection c )
	{
		if ( c == null )
		{
			return;
		}

		try
		{
			ConnectionManager2.releaseConnection( c );
		}
		catch( SQLException e ) {}
	}

	/**
	 * Closing the JDBC objects and releasing the connection sit in separate try blocks, so the
	 * connection is still released when a close fails.
	 */
	public static void closeQuietly( ResultSet rs,
	                                 PreparedStatement ps,
	                                 Connection conn  )
	{
		try
		{
	    	if( rs != null )
	    	{
	    		rs.close();
	    	}
	    	if( ps != null )
	    	{
	    		ps.close();
	    	}
		}
		catch( Throwable t ) {}
		
		try
		{
			if( conn != null )
			{
				ConnectionManager2.releaseConnection( conn );
			}
		}
		catch( Exception e ) {}
	}

	public static void closeQuietly( PreparedStatement ps,
			                         Connection conn  )
	{
		try
		{	    	
			if( ps != null )
			{
				ps.close();
			}
		}
		catch( Throwable t ) {}

		try
		{
			if( conn != null )
			{
				ConnectionManager2.releaseConnection( conn );
			}
		}
		catch( SQLException e ) {}
	}
	
	public static void closeAll( ResultSet rs, PreparedStatement ps, Connection conn )
	{
		closeQuietly( rs, ps, conn );
	}

	public static void closeAll( PreparedStatement ps, Connection conn )
	{
		closeQuietly( ps, conn );
	}

	public static void releaseResources( PreparedStatement ps, Connection conn )
	{
		closeQuietly( ps, conn );
	}

	/**
	 * Closes only the JDBC objects; the connection stays with the caller.
	 */
	public static void closeQuietly( ResultSet rs, PreparedStatement ps )
	{
		try
		{
			if( rs != null )
			{
				rs.close();
			}
			if( ps != null )
			{
				ps.close();
			}
		}
		catch( SQLException e ) {}
	}
	
	public static void closeQuietly( PreparedStatement ps )
	{
		try
		{
			if( ps != null )
			{
				ps.close();
			}
		}
		catch( SQLException e ) {}
	}
	
	public static void releaseConnection( Connection con )
		throws SQLException
	{
		releaseConnectionOfType( activeType, con );
	}
	
	/**
	 * When the pool is not initialized the connection is neither released nor reported; the call
	 * just returns.
	 */
	public static void releaseConnectionOfType( int poolType, Connection con )
		throws SQLException
	{
		ConnectionPool pool = getPool( poolType );
		if( pool != null && pool.isInitialized() )
		{
			pool.releaseConnection( con );
			return;
		}
	}
	
	/**
	 * The closed pool stays cached in its static field, so getPool returns it again rather than
	 * building a new one.
	 */
	public static void shutdownPoolOfType( int poolType )
		throws SQLException
	{
		ConnectionPool pool = getPool( poolType );
		if( pool != null && pool.isInitialized() )
		{
			pool.close();
			return;
		}
	}
	
	/**
	 * Skips the isInitialized check and calls straight into the active pool; these three methods
	 * map to prepareUse, finishUse and cleanupUse in that order.
	 */
	public static void closeAllConnections() throws SQLException
	{
		getPool( activeType ).prepareUse();
	}
	
	public static void suspendConnections() throws SQLException
	{
		getPool( activeType ).finishUse();
	}
	
	public static void resumeConnections() throws SQLException
	{
		getPool( activeType ).cleanupUse();
	}

}
