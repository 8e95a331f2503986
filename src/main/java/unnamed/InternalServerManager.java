package unnamed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Process-wide singleton that owns the internal-server registry and the monitor, and opens
 * connections to the security server under SERVER_TYPE_CODE.
 */
public class InternalServerManager
{
  private static Log                    log                 = LogFactory.getLog(InternalServerManager.class);

  private InternalServerRegistry        servers              = null;   
  private InternalServerMonitor         monitor               = null;  

  private String                        securityServerUrl;
  private int                           securityServerPort;
  private String                        host                 = "127.0.0.1";

  public static final int               SERVER_TYPE_CODE     = 2147481674;
  private int                           serverTypeId        = -2147481674;
  private int                           serverSubtypeId     = -81002005;

  private static InternalServerManager  instance            = null;

  /**
   * True only when all three ids equal this manager's own values, so a request is matched to this
   * server type and subtype.
   */
  public boolean matchesIds(int serverTypeCode, int serverTypeId, int serverSubtypeId)
  {
    if(serverTypeCode == SERVER_TYPE_CODE && serverTypeId == this.serverTypeId && serverSubtypeId == this.serverSubtypeId) {
      return true;
    }
    
    return false;
  }

  /**
   * Lazily creates and starts the singleton; returns null when start throws, after stopping
   * whatever was half started. Not synchronized, so concurrent first calls can each build an
   * instance.
   */
  public static InternalServerManager getInstance()
  {
    if(instance == null) {
      try {
        instance = new InternalServerManager();
        instance.start();
      } catch(Exception ex) {
        System.out.println("Error in getInternalServerManager: " + ex);
        ex.printStackTrace();
        if(instance != null) {
          instance.stop();
          instance = null;
        }
      }
    }
    
    return instance;
  }

  public void start() throws Exception
  {
    // Reads from the launcher singleton, so ConnectionServerLauncher.getInstance() must already be
    // set before the first call here.
    this.securityServerUrl = ConnectionServerLauncher.getInstance().getSecurityServerUrl();
    this.securityServerPort = ConnectionServerLauncher.getInstance().getServerPort();
    // Tears down any earlier registry, monitor and DeviceRegistry so start can run again without
    // leaving old threads or entries behind.
    this.stop();

    LabClient.pendingMode = 1;
    
    // DeviceRegistry must be initialized before the registry and monitor are built, since the
    // monitor is registered on it as a remote listener at the end.
    DeviceRegistry.initialize();
    DeviceRegistry.getInstance().setTimeout(2000);
    this.servers = new InternalServerRegistry();
    this.servers.init();
    this.monitor = new InternalServerMonitor();
    this.monitor.start();
    DeviceRegistry.getInstance().addRemoteListener(monitor);
  }

  /**
   * Safe to call repeatedly; every part is null-checked and cleared, so a second call does
   * nothing.
   */
  public void stop()
  {
    if(DeviceRegistry.getInstance() != null)
      DeviceRegistry.shutdown();
    if(this.servers != null) {
      this.servers.clear();
      this.servers = null;
    }
    if(this.monitor != null) {
      this.monitor.stop();
      this.monitor = null;
    }
  }
  
  /**
   * Attempts every name even after a failure; returns false when the array is null or any single
   * add fails. An empty array returns true.
   */
  public synchronized boolean addServers(String[] serverClassNames)
  {
    if(serverClassNames == null) {
      return false;
    }
    
    boolean addSuccess = true;
    
    for(int i = 0; i < serverClassNames.length; ++i) {
      if(addInternalServer(serverClassNames[i]) == false) {
        addSuccess = false;
      }
    }
    
    return addSuccess;
  }
 
  /**
   * Adding a name that is already registered returns true without creating a second instance. Any
   * failure in loading, instantiating or casting the class is logged and reported as false.
   */
  public synchronized boolean addInternalServer(String serverClassName) 
  {
    try {
      if(servers.containsServer(serverClassName)) {
        return true;
      }
      
      ServiceHandler serviceHandler = null;
      
        // Needs a public no-argument constructor on the named class, and the class must implement
        // ServiceHandler or the cast throws.
        serviceHandler = (ServiceHandler)Class.forName(serverClassName).newInstance();

      if(serviceHandler != null) {
        servers.addServer(serverClassName, serviceHandler);
        DeviceRegistry.getInstance().addDevice(serviceHandler);
        System.out.println("   ==> Internal Server is successfully added: " + serverClassName);
        return true;
      } else {
        return false;
      }
    } catch(Exception ex) {
      System.out.println("Error in adding an InternalServer: " + ex);
      ex.printStackTrace();
      return false;
    }
  }

  public synchronized void removeInternalServer(String serverName)
  {
    this.servers.removeServer(serverName);
  }
  
  public void removeCanConnection(int internalServerId) 
  { 
    System.out.println("RemoveInternalServerCanConnection ###%%%^^^: " + internalServerId);

    DeviceRegistry.getInstance().removeSecondaryConnection(SERVER_TYPE_CODE, internalServerId);  
  }
  
  /**
   * Non-positive ids are rejected, and an id that is already connected counts as success. Returns
   * false when no key id can be found (-1) or when the client fails to start.
   */
  public synchronized boolean addCanConnection(int internalServerId) 
  { 
    try {
      if(internalServerId <= 0) {
        return false;
      }

      if(DeviceRegistry.getInstance().isConnected(internalServerId)) {
        return true;
      }

      // Stays 0 when encryption is off. With encryption on but timeouts off, the fixed key id 1006
      // is used instead of a CanManager lookup.
      int keyId = 0;
      
      if(CommunicationChannel.useEncryption) {
        if(CommunicationChannel.enableTimeouts) {
          keyId = CanManager.getKeyId(internalServerId);
        } else {
          keyId = 1006;
        }
      }

      if(keyId != -1) {
        LabClient client = new LabClient(securityServerUrl,
                                             host,
                                             securityServerPort,
                                             SERVER_TYPE_CODE,
                                             serverTypeId,
                                             internalServerId,
                                             serverSubtypeId,
                                             keyId,
                                             monitor);
        client.start();
        // Runs straight after start, so the registry no longer tracks this client in its primary
        // connection list.
        DeviceRegistry.getInstance().removeConnection(client);

        return true;
        
      } else {
        if(log.isDebugEnabled()) {
          log.debug("keyID is -1 !!! canID=" + internalServerId + ", keyID=" + keyId);
        }
        
        return false;
      }
    } catch(Exception ex) {
      System.out.println("Error in adding an CanConnection: " + ex);
      if(log.isDebugEnabled()){
        log.debug("Error in adding an CanConnection: " + ex);
      }
      ex.printStackTrace();
      return false;
    }
  }
  
  /**
   * Manual test: adds the same example server three times (only the first call registers it) and
   * connection ids 100001 to 100003. It needs the launcher singleton, so run alone it fails inside
   * start and getInstance returns null.
   */
  public static void main(String[] args)
  {
      CommunicationChannel.enableTimeouts = false;
      CommunicationChannel.useEncryption = true;
      CommunicationChannel.enableCompression = false;
      InternalServerManager.getInstance();
    
    boolean result = false;
    
    for(int i = 1; i <= 3; ++i) {
      try {
        System.out.println("Main *** 10: " + i);
        result = InternalServerManager.getInstance().addInternalServer("lorlelin.service.examples.ExampleInternalServer1");
        System.out.println("Main *** 20: " + result);
        result = InternalServerManager.getInstance().addCanConnection(100000+i);
        System.out.println("Main *** 30: " + result);
      } catch(Exception ex) {
        System.out.println("Error Hello: " + ex);
      }

      try {
        Thread.currentThread().sleep(0);
      } catch(Exception ex) {
      }
    }
  }
}
