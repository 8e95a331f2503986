package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Collects database, disk and memory health reports and writes them as one serialized EventInfo[]
 * frame.
 */
public class HealthCheckService
{
  public static final int NULL_MARKER                                 = -1;
  public static final int ERROR_MARKER                                = -2;
  
  public static final int PORT = 50000;
  
  private DatabaseHealthChecker   databaseChecker     = null;
  private DiskHealthChecker       diskChecker         = null;
  private MemoryChecker         otherChecker        = null;

  private static HealthCheckService instance               = null;
  
  public HealthCheckService() 
  {
    initCheckers();
  }

  /**
   * Ids 1, 2 and 3 identify the database, disk and other checkers.
   */
  private void initCheckers()
  {
    databaseChecker = new DatabaseHealthChecker();
    databaseChecker.setCheckerId(1);
    
    diskChecker     = new DiskHealthChecker();
    diskChecker.setCheckerId(2);
    
    otherChecker    = new MemoryChecker();
    otherChecker.setCheckerId(3);
  }
  
  /**
   * Lazy singleton without synchronization, so concurrent first calls may create separate
   * instances.
   */
  public static HealthCheckService getInstance()
  {
    if(instance == null) {
      instance = new HealthCheckService();
    }
    
    return instance;
  }
  
  public void stopCheckers()
  {
    if(databaseChecker != null) {
      databaseChecker.release();
    }
    
    if(diskChecker != null) {
      diskChecker.release();
    }
    
    if(otherChecker != null) {
      otherChecker.release();
    }
  }
  
  private EventInfo[] collectReports()
  {
    return ClusterStatusChecker.checkAllSubsystems(databaseChecker,
                                                   diskChecker,
                                                   otherChecker);
  }
    
  /**
   * Returns null both for null input and when serialization fails, so the caller cannot tell the
   * two apart; either way it writes NULL_MARKER.
   */
  private byte[] serialize(EventInfo[] reports)
  {
    if(reports == null) {
      return null;
    }
    
    byte[] stream = null;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(reports);
      oos.flush();
      stream = baos.toByteArray();
      oos.close();
      baos.close();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    
    return stream;
  }
  
  /**
   * Returns false on any write failure; the socket is neither used nor closed here.
   */
  public boolean writeReports(DataOutputStream dos, Socket client) 
  {
    try {
      byte[] data = serialize(collectReports());

      // length-prefixed serialized reports, NULL_MARKER when there is nothing to send
      if(data == null) {
        dos.writeInt(NULL_MARKER);
      } else {
        dos.writeInt(data.length);
        dos.write(data);
      }
      
      dos.flush();
      
      return true;
    } catch(Throwable ex) {
      ex.printStackTrace();
      return false;
    }
  }
}
