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
   * These defaults are replaced by config values, defaulting to 3 and 10, when initialize runs.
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
  
  /**
   * Later calls return true without rereading config once the data source exists. Errors are
   * printed and reported as false.
   */
  public synchronized boolean initialize(String paramString)
    throws SQLException
  {
    if (this.dataSource != null) {
      return true;
    }
    try
    {
      ConfigFile localConfigFile = new ConfigFile(paramString);
      this.username = localConfigFile.getString("username");
      this.password = localConfigFile.getString("password");
      this.url = localConfigFile.getString("connection");
      this.minConnections = localConfigFile.getIntOrDefault("minConnections", 3);
      this.maxConnections = localConfigFile.getIntOrDefault("maxConnections", 10);
      
      createPool();
      
      return true;
    }
    catch (Exception localException)
    {
      System.out.println("Error in creating oracle connection pool. " + localException);
    }
    return false;
  }
  
  private synchronized void createPool()
    throws SQLException
  {
    if (this.dataSource != null) {
      return;
    }
    DataSourceConfig localDataSource = new DataSourceConfig();
    localDataSource.setUrl(this.url);
    localDataSource.setUsername(this.username);
    localDataSource.setPassword(this.password);
    
    OraclePoolManager localPoolManager = new OraclePoolManager(localDataSource);
    localPoolManager.setMaxConnections(this.maxConnections);
    localPoolManager.setMinConnections(this.minConnections);
    localPoolManager.setMode(1);
    
    this.poolManager = localPoolManager;
    this.dataSource = localDataSource;
    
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
    Connection localConnection = null;
    localConnection = this.poolManager.getConnection();
    // Auto-commit is turned off on every borrowed connection, matching the JDBC pool.
    localConnection.setAutoCommit(false);
    return localConnection;
  }
  
  public void releaseConnection(Connection paramConnection)
    throws SQLException
  {
    if (paramConnection == null) {
      return;
    }
    // Closing hands the connection back to the pool manager; a null connection is ignored.
    paramConnection.close();
  }
  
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
