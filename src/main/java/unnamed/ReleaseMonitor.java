/*
 * Keeps an in-memory copy of the newest release file for each release type, with one shared
 * monitor per type. getMonitor creates, registers and starts a monitor on the first request for a
 * type, then checks isReady once a second for up to 300 tries. The worker thread runs
 * runMonitorLoop, which asks ReleaseDAO's LatestOfReleaseType query for the newest record, rereads
 * the file when its path or modification time changes, marks the monitor ready and sleeps for
 * pollInterval. When the worker reports an error event, eventGenerated logs it and starts a new
 * worker. The static get...Of methods return the matching field of the monitor for a type.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.resilientefforts.beans.ListBean;
import org.resilientefforts.dataaccess.DAO;
import org.resilientefforts.datastructures.IndexedHashMap;
import org.resilientefforts.datastructures.thread.WorkThread;
import org.resilientefforts.event.GenericEvent;
import org.resilientefforts.event.GenericEventListener;
import org.resilientefforts.exceptions.WrappedException;

public class ReleaseMonitor 
  implements GenericEventListener
{
  private static Log log 
    = LogFactory.getLog(
        ReleaseMonitor.monitorClass == null? 
        ReleaseMonitor.monitorClass = loadClass("unnamed.ReleaseMonitor") : 
        ReleaseMonitor.monitorClass);
        
  /**
   * Static registry from release type to monitor, written only by getMonitor.
   */
  private static IndexedHashMap monitors = new IndexedHashMap();
  private String releaseType;
  private String fileName;
  private String filePath;
  /**
   * Stays zero until the first load and is compared with File.lastModified to spot a changed file.
   */
  private long lastModified;
  private byte[] fileBytes;
  private long fileLength;
  /**
   * Set true after the first poll that returns a record; this class never sets it back to false.
   */
  private boolean ready;
  /**
   * Milliseconds between polls, 60000 by default; a new value takes effect after the current sleep
   * ends.
   */
  private long pollInterval = 60000L;
  private WorkThread monitorThread;
  public static final String CLIENT_KEY = "MioNetClient";
  public static final String CLIENT_SMC_KEY = "MioNetClientSMC";
  public static final String CLIENT_APW_KEY = "MioNetClientAPW";
  public static final String CLIENT_AG_KEY = "MioNetClientAG";
  public static final String CLIENT_AHCC_KEY = "MioNetClientAHCC";
  public static final String CLIENT_AHCR_KEY = "MioNetClientAHCR";
  public static final String CLIENT_AWDNAS_KEY = "MioNetClientAWDNAS";
  public static final String CLIENT_AWDMBO_KEY = "MioNetClientAWDMBO";
  public static final String CLIENT_AD_KEY = "MioNetClientAD";
  public static Class monitorClass;
  
  /**
   * Building a monitor creates its worker but does not start it, so startThread must follow.
   */
  public ReleaseMonitor(String theReleaseType) 
    throws WrappedException
  {
    setReleaseType(theReleaseType);
    createThread();
  }
  
  public static ReleaseMonitor getMonitor(String theReleaseType) 
    throws WrappedException
  {
    ReleaseMonitor theMonitor = 
      (ReleaseMonitor) monitors.get(theReleaseType);
    
    // The monitor is registered before its thread starts, so later callers find it at once and
    // return without waiting, possibly before it is ready.
    if (theMonitor == null) 
    {
      theMonitor = new ReleaseMonitor(theReleaseType);
      monitors.put(theReleaseType, theMonitor);
      theMonitor.startThread();
      int count=0;
      int limit = 300; //5 minutes * 60 seconds = 300 seconds
      // Waits about 300 seconds at most, one second per try; on timeout the monitor is returned
      // not ready, with null bytes and path.
      while ((!theMonitor.isReady()) && (count<limit))
      {
    	  try{
    		  Thread.sleep(1000L);
          }
          catch (InterruptedException ie){
              log.error(ie);
          }
          count++;
      }
    }
    return theMonitor;
  }
  
  /**
   * Each static getter goes through getMonitor, so the first call for a type can block for the
   * startup wait.
   */
  public static byte[] getBytesOf(String theReleaseType) 
    throws WrappedException
  {
    return getMonitor(theReleaseType).getFileBytes2();
  }
  
  public static long getFileLengthOf(String theReleaseType) 
    throws WrappedException
  {
    return getMonitor(theReleaseType).getFileLength();
  }
  
  public static String getFileNameOf(String theReleaseType) 
    throws WrappedException
  {
    return getMonitor(theReleaseType).getFileName();
  }
  
  public static String getFilePathOf(String theReleaseType) 
    throws WrappedException
  {
    return getMonitor(theReleaseType).getFilePath();
  }
  
  public static long getLastModifiedOf(String theReleaseType) 
    throws WrappedException
  {
    return getMonitor(theReleaseType).getLastModified();
  }
  
  /**
   * Sizes the buffer from the file length, then copies whatever available reports until it reports
   * zero. Errors are logged and the buffer is still returned, so an interrupted read yields an
   * array of full length padded with zeros. Null comes back only if the buffer was never
   * allocated.
   */
  public static byte[] readFileBytes(File theFile) 
  {
    log.info("---> ReleaseMonitor.java::getFileBytes() " + 
      "reading into cache, file = " + theFile);
    ByteBuffer theBuffer = null;
    try 
    {
      theBuffer = ByteBuffer.allocate((int) theFile.length());
      BufferedInputStream r = 
       new BufferedInputStream(new FileInputStream(theFile));
      for (int j = r.available(); j > 0; j = r.available())
      {
        byte[] buffer = new byte[j];
        r.read(buffer, 0, j);
        theBuffer.put(buffer);
      }
    }
    catch (Exception e) 
    {
      log.error(e);
    }
    if (theBuffer != null) {
      return theBuffer.array();
    }
    return null;
  }
  
  public byte[] getFileBytes2() 
  {
    return this.fileBytes;
  }
  
  public String getFilePath() 
  {
    return this.filePath;
  }
  
  public long getPollInterval() 
  {
    return this.pollInterval;
  }
  
  public String getReleaseType() 
  {
    return this.releaseType;
  }
  
  public boolean isReady() 
  {
    return this.ready;
  }
  
  public String getFileName() 
  {
    return this.fileName;
  }
  
  public long getLastModified() 
  {
    return this.lastModified;
  }
  
  public long getFileLength() 
  {
    return this.fileLength;
  }
  
  public void setFileBytes(byte[] theFileBytes) 
  {
    this.fileBytes = theFileBytes;
  }
  
  public void setFilePath(String theFilePath) 
  {
    this.filePath = theFilePath;
  }
  
  public void setPollInterval(long thePollInterval) 
  {
    this.pollInterval = thePollInterval;
  }
  
  public void setReleaseType(String theReleaseType) 
  {
    this.releaseType = theReleaseType;
  }
  
  public void setReady(boolean isReady) 
  {
    this.ready = isReady;
  }
  
  public void setFileName(String theFileName) 
  {
    this.fileName = theFileName;
  }
  
  public void setLastModified(long theLastModified) 
  {
    this.lastModified = theLastModified;
  }
  
  public void setFileLength(long theFileLength) 
  {
    this.fileLength = theFileLength;
  }

  public void createThread() 
    throws WrappedException
  {
    this.monitorThread = 
      new WorkThread(this, "runMonitorLoop");
    this.monitorThread.addThreadListener(this);
  }
  
  /**
   * Runs until the thread dies. Only WrappedException from the query is caught here, so any other
   * runtime exception leaves this method.
   */
  public void runMonitorLoop()
  {
    DAO dao = new ReleaseDAO();
    ServerInfo crit = new ServerInfo();
    crit.setTitle(releaseType);
    while(true)
    {
      try
      {   
    	ListBean list = 
    	    (ListBean)dao.getNamedQueryList("LatestOfReleaseType",crit);
    	// A null or empty result leaves every field as it was, so a type with no records never
    	// becomes ready.
    	if ((list != null) && (list.size() > 0)) 
        {
    	  String newFilePath = ((ServerInfo) 
    	            list.getChild(0)).getName();
    	  File theFile = new File(newFilePath);
    	  // A reload happens when either the time or the path differs. For example, on the first
    	  // pass the stored path is null, so equals fails and the file loads.
    	  if (
    	           (theFile.lastModified() != getLastModified()) ||
    	           (!newFilePath.equals(getFilePath()))) 
    	  {
    	      log.info("---> ReleaseMonitor.java" + 
    	                "::monitor() NEW FILE DETECTED [" + 
    	                theFile.getName() + "] [" + theFile.length() + "]");
    	      setFileBytes(readFileBytes(theFile));
    	      setFileLength(theFile.length());
    	      setLastModified(theFile.lastModified());
    	      setFilePath(newFilePath);
    	      setFileName(theFile.getName());
    	   }
    	   setReady(true);
       }
      }
      catch (WrappedException we)
      {
         log.error(we);
      }
      try
      {
         // An interrupt is only logged, and the loop goes on to the next poll.
         Thread.sleep(this.pollInterval);
      }
      catch (InterruptedException ee)
      {
         log.error(ee);
      }
      
    } //while(true)
    
  }
  
  /**
   * Expects the cause under the attribute named Inner Throwable. The replacement worker gets this
   * listener too, so a later failure restarts it again.
   */
  public void eventGenerated(GenericEvent ge)
  {
    log.error("ReleaseMonitor detected an error while monitoring, " +
              "attributesMap = \n" + ge.getAttributesMap());
    Throwable ex = 
      (Throwable) ge.getAttribute("Inner Throwable");
    StringWriter sw = new StringWriter();
    ex.printStackTrace(new PrintWriter(sw));
    log.error("ReleaseMonitor providing error stack trace\n" + 
      sw.toString());
    this.monitorThread = 
      new WorkThread(this, "runMonitorLoop");
    this.monitorThread.addThreadListener(this);
    this.monitorThread.start();
    log.error("ReleaseMonitor restarted monitor thread");
  }
  
  public void startThread()
  {
    this.monitorThread.start();
  }
  
  /**
   * Same name-to-Class helper as in the other classes: ClassNotFoundException becomes
   * NoClassDefFoundError, rethrown without a checked declaration.
   */
  public static Class loadClass(String s)
  {
    try {
        Class class1;
        try {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException _ex) {
            throw (new NoClassDefFoundError()).initCause(_ex);
        }
        return class1;
    }
    catch(Throwable throwable) {
        throw rethrowUnchecked(throwable);
    }
}

private static <T extends java.lang.Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
        throws T {
    throw (T)throwable;
}
  

}
