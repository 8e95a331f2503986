package unnamed;

import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Daemon thread that, about once a minute, sends a check command for each distinct pair of server
 * id and count through a ready client of that server.
 */
public class InternalServerConnChecker implements Runnable
{
  private boolean                          running           = false;
  private TaskStats[]             connectionInfos   = null;
  private static final int                 CHECK_INTERVAL_MS  = 1000*60*1;
  private static final int                 CHECK_DELAY_MS     = 100;
  private static Log                       logger             = LogFactory.getLog(InternalServerConnChecker.class);

  public InternalServerConnChecker() 
  {
    running = true;
    Thread me = new Thread(this, "InternalServerMonitorConnChecker");
    me.setDaemon(true);
    me.start();
  }
  
  public void stop()
  {
    running = false;
  }
 
  public synchronized void setConnectionInfos(TaskStats[] connInfos)
  {
    this.connectionInfos = connInfos;
  }  

  private synchronized TaskStats[] getConnectionInfos()
  {
    return connectionInfos;
  }

  public void run()
  {
    long time = System.currentTimeMillis();
    Date dateStrt;
    
    while(running) {
      try {
        Thread.currentThread().sleep(2000);
        
        // Polls every 2 s but runs checkConnections only after more than CHECK_INTERVAL_MS (60,000
        // ms) have passed since the last run.
        if(System.currentTimeMillis() - time > CHECK_INTERVAL_MS) {
          time = System.currentTimeMillis();
          dateStrt = new Date();
          logger.debug("   * InternalServerMonitorConnChecker 10 (Strt): " + dateStrt);
          checkConnections();
          logger.debug("   * InternalServerMonitorConnChecker 20 (Done): " + dateStrt);
        }
      } catch(Throwable ex) {
        logger.error("Error in InternalServerMonitorConnChecker: " + ex);
        ex.printStackTrace();
      }
    }
  }
 
  private void checkConnections()
  {
    TaskStats[] connInfos = getConnectionInfos();
    if(connInfos == null) {
      return;
    }
    
    if(connInfos.length == 0) {
      return;
    }

    LabClient[] devices = DeviceManager2.getInstance().getConnections();
    if(devices.length == 0) { 
      return;
    }
    
    Vector servers = uniqueEntries(connInfos);
    logger.debug("   ***)))) Checker: " + connInfos.length + ": " + servers.size() + ": " + devices.length);
    
    for(int i = 0; i < servers.size(); ++i) {
      try {
        TaskStats con = (TaskStats)servers.elementAt(i);
        checkConnection(con, devices);
        CommunicationChannel.logDebug("   ***)))) Checker - do: " + con.limit + ": " + con.count + ": " + con.enabled);
        // A 100 ms pause between servers spreads the commands, so 50 servers take about 5 s.
        Thread.currentThread().sleep(CHECK_DELAY_MS); 
      } catch(Throwable ex) {
        logger.error("Error in checkConnections: " + ex);
        ex.printStackTrace();
      }
    }
  }
  
  private void checkConnection(TaskStats con, LabClient[] devices)
  {
    LabClient client = null;

    for(int i = 0; i < devices.length; ++i) {
      try {
        client = devices[i];
        // sends the check to the first ready client of this server; not-ready clients are skipped
        if(((CommunicationChannel)client).lastArg2 == con.limit && client.isReady()) {
          client.sendCommand(-90100,
                             888,
                             con.count,
                             (con.enabled == true ? 1 : 0));
          
          return;
        }
      } catch(Throwable ex) {
        logger.error("Error in checkConnections - doCheck: " + ex);
        ex.printStackTrace();
      }
    }
  }

  /**
   * Keeps the first entry for each pair of limit and count and returns copies, so later changes to
   * the input array do not affect them.
   */
  private Vector uniqueEntries(TaskStats[] connInfos)
  {
    Vector vec = new Vector(32, 32);
    TaskStats con = null;
    TaskStats ncon = null;
    boolean found = false;

    for(int i = 0; i < connInfos.length; ++i) {
      con = connInfos[i];

      found = false;
      for(int j = 0; j < vec.size(); ++j) {
        ncon = (TaskStats)vec.elementAt(j);
        if(ncon.limit == con.limit && ncon.count == con.count) {
          found = true;
          break;
        }
      }
      
      if(found == false) {
        vec.addElement(new TaskStats(con));
      }
    }
    
    return vec;
  }
}
