package unnamed;

import java.security.Security;

/**
 * Entry point for a connection server. It reads local and common property files plus database rows
 * for the given server id, then starts the internal server manager and the connection server.
 */
public class ConnectionServerLauncher 
{
  private String     serverName;
  private int        serverId              = 0;
  private String     securityServerUrl;
  private int        serverPort            = -1;
  private String     defaultServiceName;

  private ConnectionServer connectionServer;
  private static String localConfigFile   = "LocalConnectionServerProps.txt";
  private static String commonConfigFile  = "CommonConnectionServerProps.txt";

  /**
   * This is the URL from the local config file, not the database server name kept in
   * serverName.
   */
  public String getSecurityServerUrl()
  {
    return securityServerUrl;
  }

  public int getServerPort()
  {
    return serverPort;
  }
  
  /**
   * Static limits and the security provider are set before anything starts. Any configuration or
   * startup failure ends the process with exit code 1.
   */
  public void initialize()
  {
    LabClientWriteThreadPool.maxThreads = 100;
    ProtocolProperties.queueCapacity = 300;
    ConnectionServer.maxConnectionCount = 400;
    LoggerRegistry.capacity = 400;
    ConnectionMonitor.poolMax = 50;
    System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
    Security.addProvider(new CryptoProvider());
    CurrentTimeClock.updateLogging(true);
    MaintenanceState.setMonitorId("GENERAL_SERVICE_THREAD_POOL_M100");

    this.connectionServer = new LoggerRegistry();
    System.out.println("Load Configuration File...");
    if(loadConfiguration()) {
      System.out.println("");

      // Must run after loadConfiguration, because the manager's start reads the URL and port
      // loaded there.
      if(InternalServerManager.getInstance() == null) {
        System.out.println("Error in loading InternalServerManager");
        System.exit(1);
      }
      
      if(connectionServer.initialize(serverName, serverId, serverPort)) {
        try {
          this.connectionServer.start();
          // With DEBUG on, the diagnostics agent serves the consoles (managediag.properties).
          if(CommunicationChannel.debugEnabled) {
            ManageDiagAgent.getInstance().start();
          }
        } catch (Throwable e) {
          System.out.println("Error in starting Connection Server: " + e);
          System.exit(1);
        }
      } else {
        System.exit(1);
      }
    } else {
      System.exit(1);
    }
  }

  /**
   * The database values for the server name and port win; config defaults fill in only when the
   * row gives null or a negative port. A missing key in the common file throws, and the method
   * then returns false.
   */
  private boolean loadConfiguration()
  {
    ConfigFile config;
    try {
      config = new ConfigFile(localConfigFile);
      this.securityServerUrl = config.getStringOrDefault("SecurityServerURL", null);
      System.out.println("Security Server URL               : " + securityServerUrl );

      this.serverName = DbQuery.queryStringByInt("select Name from connectionServer where connectionServerID = ?", serverId, null);

      if(this.serverName == null) {
        String defaultServerName = config.getStringOrDefault("DefaultServerName", null);

        if(defaultServerName != null) {
          this.serverName = defaultServerName;
        }
      }

      System.out.println("Server Name                       : " + serverName);
      this.serverPort = DbQuery.queryIntByInt("select Port from connectionServer where connectionServerID = ?", serverId, -1);

      // A default port of 0 or below is ignored, so the port can still stay -1.
      if(this.serverPort < 0) {
        int defaultPort = config.getIntOrDefault("DefaultServerPort", -1);

        if(defaultPort > 0) {
          this.serverPort = defaultPort;
        }
      }

      System.out.println("Server Port                       : " + serverPort);
      config.clear();
      
      config = new ConfigFile(commonConfigFile);
      this.connectionServer.backlog = config.getInt("BackLogLimit");
      System.out.println("Back Log Limit                    : " + this.connectionServer.backlog);

      this.connectionServer.maxThreads = config.getInt("NumberOfConnectionHandlers");
      System.out.println("Number of Connection Handlers     : " + this.connectionServer.maxThreads);

      this.connectionServer.monitorIntervalMillis = config.getInt("IntervalBetweenConnectionMonitor");
      // Values outside 500 to 45000 fall back to 2000. For example 100 becomes 2000, while 3000 is
      // kept.
      if(this.connectionServer.monitorIntervalMillis < 500 || this.connectionServer.monitorIntervalMillis > 45000) {
        this.connectionServer.monitorIntervalMillis = 2000;
      }
      System.out.println("IntervalBetweenConnectionMonitor  : " + this.connectionServer.monitorIntervalMillis);
 
      this.defaultServiceName = config.getString("DefaultApplicationServiceName");
      ProtocolConnection.DEFAULT_SERVICE = this.defaultServiceName;
      System.out.println("Default ASM                       : " + ProtocolConnection.DEFAULT_SERVICE);

      CommunicationChannel.enableTimeouts     = isPositive(config.getInt("JAGA"));
      System.out.println("Authentication                    : " + CommunicationChannel.enableTimeouts);
      
      CommunicationChannel.useEncryption      = isPositive(config.getInt("AMAN"));
      System.out.println("Security                          : " + CommunicationChannel.useEncryption);

      CommunicationChannel.enableCompression  = isPositive(config.getInt("RAIH"));
      System.out.println("Custom ASM                        : " + CommunicationChannel.enableCompression);

      CommunicationChannel.enableChecks       = isPositive(config.getInt("AMBIL"));
      System.out.println("Internal Server                   : " + CommunicationChannel.enableChecks);

      CommunicationChannel.debugEnabled      = isPositive(config.getInt("DEBUG"));
      System.out.println("Debug                             : " + CommunicationChannel.debugEnabled);
                         
      config.clear();
      return true;
    } catch (Exception e) {
      System.out.println("Error in reading configuration file: " + e);
      return false;
    }
  }

  /**
   * Integer flag test: 1 or more is true, and 0 or negative is false.
   */
  private boolean isPositive(int val)
  {
    return (val > 0.5);
  }

  private static ConnectionServerLauncher instance;

  public static ConnectionServerLauncher getInstance() 
  {
    return instance;
  }

  /**
   * args[0] must be a numeric server id; anything non-numeric makes parseInt throw.
   */
  public static void main(String[] args) 
  {
    ConnectionServerLauncher.instance = new ConnectionServerLauncher();
    
    ServerUpgradeManager.setConfigPath(localConfigFile);
    
    if(args != null && args.length > 0 && args[0] != null && args[0].length() > 0) {
      ConnectionServerLauncher.instance.serverId = (Integer.parseInt(args[0]));
      ConnectionServerLauncher.instance.initialize();
    } else {
      System.out.println("ERROR: connection server ID argument not specified");
    }
  }
  
  
  public static void startWithServerId(int serverId) {
    ConnectionServerLauncher.instance = new ConnectionServerLauncher();
    ConnectionServerLauncher.instance.serverId = serverId; 
           
    ConnectionServerLauncher.instance.initialize();
  }

}
