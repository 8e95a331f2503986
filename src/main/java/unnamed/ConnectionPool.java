/*
 * Declares what a database connection pool must offer: one-time setup from a config file, handing
 * out and taking back connections, shutdown, and three use-phase hooks that the pools shown leave
 * empty.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

public abstract interface ConnectionPool
{
  public abstract boolean isInitialized();
  
  /**
   * JdbcConnectionPool and OracleConnectionPool both return false, rather than throwing, when
   * their config file cannot be read.
   */
  public abstract boolean initialize(String fileName)
    throws SQLException;
  
  public abstract void close()
    throws SQLException;
  
  public abstract Connection getConnection2()
    throws SQLException;
  
  public abstract void releaseConnection(Connection connection)
    throws SQLException;
  
  public abstract void prepareUse()
    throws SQLException;
  
  public abstract void finishUse()
    throws SQLException;
  
  public abstract void cleanupUse()
    throws SQLException;

  // Static calls on ConnectionPool go to the active pool of ConnectionManager2.
  public static Connection getConnection() throws SQLException
  {
    return ConnectionManager2.getConnection();
  }

  public static void closeConnection(Connection c)
  {
    ConnectionManager2.closeConnection(c);
  }

  public static void closeQuietly(java.sql.ResultSet rs, java.sql.PreparedStatement ps, Connection c)
  {
    ConnectionManager2.closeQuietly(rs, ps, c);
  }
}
