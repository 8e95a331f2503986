package unnamed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import lorlelin.util.typeSpecificVector.IntVector;

/**
 * Tracks remote connection ids that have no enabled entry and drops the CAN connection for any id
 * that stays inactive longer than 30 minutes.
 */
public class InternalServerMonitor implements RemoteServiceHandler, DeviceConnectionListener, Runnable
{
  private boolean                          running            = false;
  private static final int                 sleepIntervalMs    = 2000; // check timeouts every 2s
  /**
   * 30 minutes, which is 1,800,000 ms.
   */
  private static final int                 timeoutMs          = 1000*60*30; 
  private static Log                       logger             = LogFactory.getLog(InternalServerMonitor.class);

  /**
   * Parallel lists: index i of serverIds and index i of timestamps always describe the same id.
   */
  private IntVector                        serverIds          = null;
  private LongVector                       timestamps         = null;

  private InternalServerConnChecker        connChecker        = null;
 
  /**
   * Each start creates a fresh thread; the old thread sees running turn false and exits after its
   * current sleep.
   */
  public void start() throws Exception
  {
    stop();
    serverIds = new IntVector(8, 8);
    timestamps = new LongVector(8, 8);
    connChecker = new InternalServerConnChecker();
    running = true;
    Thread me = new Thread(this, "InternalServerMonitor");
    me.start();
  }

  public void stop()
  {
    running = false;
    
    if(serverIds != null) {
      serverIds.removeAllElements();
      serverIds = null;
    }

    if(timestamps != null) {
      timestamps.removeAllElements();
      timestamps = null;
    }
    
    // The checker is stopped but not nulled, so its daemon thread exits on its next loop.
    if(connChecker != null) {
      connChecker.stop();
    }
  }
  
  /**
   * Keeps the first-seen time of an id; adding it again does not reset its timeout.
   */
  private synchronized void addServerId(int id)
  {
    for(int i = 0; i < serverIds.size(); ++i) {
      if(((Integer)serverIds.elementAt(i)).intValue() == id) {
        return;
      }
    }

    serverIds.addElement(new Integer(id));  
    timestamps.addElement(new Long(System.currentTimeMillis()));
  }

  private synchronized void removeServerId(int id)
  {
    for(int i = 0; i < serverIds.size(); ++i) {
      if(((Integer)serverIds.elementAt(i)).intValue() == id) {
        serverIds.removeElementAt(i);
        timestamps.removeElementAt(i);
        return;
      }
    }
  }
  
  public void run()
  {
    while(running) {
      try {
        Thread.currentThread().sleep(sleepIntervalMs);
        checkTimeouts(); 
      } catch(Throwable ex) {
        logger.error("Error in InternalServerMonitor RUN: " + ex);
        ex.printStackTrace();
      }
    }
  }
 
  private synchronized void checkTimeouts()
  {
    if(serverIds.size() < 0) {
      return;
    }
    
    long currentTime = System.currentTimeMillis();
    
    // After a removal the next element shifts into index i and is only checked on the next pass, 2
    // s later.
    for(int i = 0; i < serverIds.size(); ++i) {
      if(currentTime - ((Long)timestamps.elementAt(i)).longValue() > timeoutMs) {
        int id = ((Integer)serverIds.elementAt(i)).intValue();
        InternalServerManager.getInstance().removeCanConnection(id);
        serverIds.removeElementAt(i);
        timestamps.removeElementAt(i);
      } 
    }
  }

  /**
   * An id with at least one enabled entry clears its timer; otherwise its timer starts if it is
   * not already running.
   */
  private synchronized void updateConnections(TaskStats[] connInfos)
  {
    for(int i = 0; i < connInfos.length; ++i) {
      boolean active = hasActiveEntry(connInfos, connInfos[i].limit);
      if(active == false) {
        addServerId(connInfos[i].limit);
      } else {
        removeServerId(connInfos[i].limit);
      }
    }
  }

  private boolean hasActiveEntry(TaskStats[] connInfos, int serverId)
  {
    TaskStats con = null;
    
    for(int i = 0; i < connInfos.length; ++i) {
      con = connInfos[i];
      
      if(con.limit == serverId && con.enabled == true) {
        return true;
      }
    }
    
    return false;
  }
   
  public void receiveRemoteDeviceConnectionInfo(TaskStats[] connInfos)
  {
    logger.debug(" *** InternalServerMonitor -> RemoteDCInfo: " + connInfos.length);
    
    for(int i = 0; i < connInfos.length; ++i) {
      TaskStats con = connInfos[i];
      logger.debug(" *** InternalServerMonitor -> RemoteDCInfo: " + con.startTime + ":" + con.limit + ":" + (con.enabled == true ? "TRUE" : "   *** FALSE"));
    }
    
    connChecker.setConnectionInfos(connInfos);
    updateConnections(connInfos);
  }
 
  public boolean isConfirmation(DataPacket3 data)
  {
    return false;
  }

  public boolean executeInstruction(DataPacket3 data)
  {
    return false; // takes none: the link's DeviceManager2 does
  }
  
  public void onEvent(int type, int connectionId, int commandId, int data)
  {
  }
}
