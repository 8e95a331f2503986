/*
 * Adapts an OraclePoolManager to the ConnectionPool interface. initialize reads the credentials
 * and size limits from a config file and then builds a DataSourceConfig and a dynamic-mode
 * manager. Connections come from the manager with auto-commit switched off, and releaseConnection
 * simply closes them. A non-null dataSource marks the pool as set up, so isInitialized reports it
 * and repeated initialize calls return true without reading the config again.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

public class OracleConnectionPool
  implements ConnectionPool
{
  private DataSourceConfig dataSource = null;
  
  private OraclePoolManager poolManager = null;
  
  private String url;
  
  private String username;
  
  private String password;
  
  public int maxConnections;
  public int minConnections;
  
  /**
   * These limits apply only until initialize runs, which replaces them with the config values or
   * with the defaults 3 and 10.
   */
  public OracleConnectionPool()
  {
    this.maxConnections = 100;
    this.minConnections = 5;
  }
  
  public boolean isInitialized()
  {
    return this.dataSource != null;
  }
  
  public synchronized boolean initialize(String cfgFile)
    throws SQLException
  {
    if (this.dataSource != null) {
      return true;
    }
    try
    {
      ConfigFile config = new ConfigFile(cfgFile);
      this.username = config.getString("username");
      this.password = config.getString("password");
      this.url = config.getString("connection");
      this.minConnections = config.getIntOrDefault("minConnections", 3);
      this.maxConnections = config.getIntOrDefault("maxConnections", 10);
      
      createPool();
      
      return true;
    }
    catch (Exception e)
    {
      // dataSource stays null on failure, so a later initialize call tries again.
      System.out.println("Error in creating oracle connection pool. " + e);
    }
    return false;
  }
  
  private synchronized void createPool()
    throws SQLException
  {
    if (this.dataSource != null) {
      return;
    }
    DataSourceConfig source = new DataSourceConfig();
    source.setUrl(this.url);
    source.setUsername(this.username);
    source.setPassword(this.password);
    
    OraclePoolManager manager = new OraclePoolManager(source);
    manager.setMaxConnections(this.maxConnections);
    manager.setMinConnections(this.minConnections);
    manager.setMode(OraclePoolManager.MODE_DYNAMIC);
    
    this.poolManager = manager;
    // Assigned last, after the manager is configured, because isInitialized and both early returns
    // test this field.
    this.dataSource = source;
    
    printStatus();
  }
  
  public void printStatus()
  {
    System.out.println("Pool may contain from   " + this.poolManager.getMinConnections() + " to " + this.poolManager.getMaxConnections() + " connections");
    
    System.out.println("Pool is currently using " + this.poolManager.getActiveCount() + " of " + this.poolManager.getTotalCount() + " connections");
  }
  
  public void close()
    throws SQLException
  {
    this.poolManager.close();
  }
  
  public synchronized Connection getConnection2()
    throws SQLException
  {
    Connection connection = null;
    connection = this.poolManager.getConnection();
    // Auto-commit is switched off on every handout, so callers must commit explicitly.
    connection.setAutoCommit(false);
    return connection;
  }
  
  public void releaseConnection(Connection connection)
    throws SQLException
  {
    // A null connection is ignored.
    if (connection == null) {
      return;
    }
    connection.close();
  }
  
  /**
   * All three use-phase hooks are empty here.
   */
  public void prepareUse()
    throws SQLException
  {}
  
  public void finishUse()
    throws SQLException
  {}
  
  public void cleanupUse()
    throws SQLException
  {}
}
