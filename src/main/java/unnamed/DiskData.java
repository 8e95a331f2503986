/*
 * Holds the state of one cached file: its identifiers, expected length, status code, on-disk
 * stamp, segment tracking, request listeners and a parent/child link to other entries of the same
 * file. Content validity is decided from three things: the stamp, the file found under the cache
 * data path and the tracking list's single unbounded tracker. Each change to the parent link is
 * saved through the group callback's store. The transient fields (requests, buffer, dirty, loaded)
 * come back null or false after deserialization; the request list and buffer are then recreated
 * when first needed.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

public class DiskData implements Serializable
{
  public static final long serialVersionUID = 9200301250400231732L;
  
  private long   fileId   = -1L;
  private long   fileKey  = Long.MIN_VALUE;
  private int    mode     = -1;
  private int    level    = -1;
  private DiskData parent = null;
  /**
   * Created only in initialize, so initialize must run before addChild or removeChild is called.
   */
  private Vector children = null;
  private long   fileLength = 0L;
  private DiskDataGroup callback = null;
  private long  fileStamp = -1L;
  private int status = -1;
  private transient ObserverList requests = null;
  private transient LongPairList  buffer = null;
  private TrackingList trackingList = null;
  private long lastUpdated = 0L;
  private transient boolean dirty = false;
  private transient boolean loaded = false;


  public DiskData() 
  {
  } // ctor


  /**
   * A length of zero or less leaves fileLength unchanged (0 on a new instance). The fresh children
   * list drops any earlier children, and both transient flags start false.
   */
  public void initialize (long fileId, long fileKey, int mode, int status, long length)
  {
    this.fileId = fileId;
    this.fileKey = fileKey;
    this.mode = mode;
    this.status = status;

    if (length > 0L)
      this.fileLength = length;

    this.children = new Vector();

    this.dirty = false;
    this.loaded = false;

  } // initialize


  public synchronized boolean isLoaded()
  {
    return loaded;
  } // isLoaded

  
  public void markLoaded()
  {
    loaded = true;
  } // markLoaded

  
  public synchronized boolean isDirty()
  {
    return dirty;
  } // isDirty

  
  public synchronized void setDirty (boolean dirty)
  {
    this.dirty = dirty;
  } // setDirty


  public synchronized long getLastUpdated()
  {
    return lastUpdated;
  } // getLastUpdated

  
  /**
   * Stamps the current time and clears dirty, so the entry reads as saved until setDirty(true) is
   * called.
   */
  public synchronized void touch()
  {
    this.lastUpdated = System.currentTimeMillis();
    this.dirty = false;
  } // touch

  
  public synchronized void resetTimestamp()
  {
    this.lastUpdated = 0L;
  } // resetTimestamp
  
  
  public void notifyCallback()
  {
    // Any Throwable from store is printed and swallowed, so callers of notifyCallback never see a
    // failure.
    try
    {
      if (callback != null)
        callback.store();
    }
    catch (Throwable te)
    {
      te.printStackTrace();
    }

  } // notifyCallback

  
  public synchronized TrackingList getTrackingList()
  {
    // Created on first use; this also covers instances deserialized without a tracking list.
    if (trackingList == null)
      trackingList = new TrackingList();
    
    return trackingList;
  } // getTrackingList

  
  /** The segments requested and not yet received, of the complete tracker; none without one. */
  public synchronized int[] getRequestedSegments()
  {
    // Only the single unbounded entry is consulted. Callers can get an empty array here or null
    // from the tracker, which returns null when it is complete or has no requested segments.
    SegmentTracker tracker = getTrackingList().getCompleteEntry();
    if (tracker == null)
      return new int[0];
    return tracker.getRequestedSegments();
  } // getRequestedSegments


  public synchronized LongPairList getBuffer()
  {
    if (buffer == null)
      buffer = new LongPairList();

    return buffer;
  } // getBuffer

  
  public synchronized boolean hasBuffer()
  {
    return (buffer != null);
  } // hasBuffer

  
  public synchronized void addRequest (Signal request)
  {
    // Requests are only tracked while the data is active.
    if (isActive() == false)
      return;

    if (requests == null)
      requests = new ObserverList();

    requests.addListener (request);
  } // addRequest

  
  public synchronized void removeRequest (Signal request)
  {
    // Requests are only tracked while the data is active.
    if (isActive() == false)
      return;

    if (requests != null)
    {
      requests.removeListener (request);
      // Dropping the empty list lets flushRequests skip notification when no listeners remain.
      if (requests.count() == 0)
        requests = null;
    }
    
  } // removeRequest

  
  public synchronized void flushRequests()
  {
    if (requests != null)
    {
      System.out.println ("DiskData Update fileID=" + getFileKey() + " codeType="+ getStatus());
      // Listeners stay registered after they are notified; only removeRequest takes them out.
      requests.notifyListeners();
    }
  } // flushRequests
  

  public void setMode (int mode)
  {
    this.mode = mode;
  } // setMode


  public void reset()
  {
  } // reset


  public void setCallback (DiskDataGroup callback)
  {
    this.callback = callback;
  } // setCallback


  public long getFileId()
  {
    return fileId;
  } // getFileId


  public long getFileKey()
  {
    return fileKey;
  } // getFileKey


  public int getMode()
  {
    return mode;
  } // getMode

  
  public void setLevel (int level)
  {
    this.level = level;
  } // setLevel

  
  public int getLevel()
  {
    return level;
  } // getLevel

  
  public long getFileStamp()
  {
    return fileStamp;
  } // getFileStamp


  public void setFileStamp (long stamp)
  {
    this.fileStamp = stamp;
  } // setFileStamp


  /**
   * The checks run in order. An expected length of 0 is always valid. Otherwise a stamp and an
   * existing file are required. Next, a complete tracker, if present, must match the length and be
   * complete. Failing all that, the size on disk must equal the expected length. Example:
   * expecting 62500 bytes, with no tracker and a 62500-byte file, gives true.
   */
  public boolean isContentValid()
  {
    if (fileLength == 0)
      return true;

    // Without a file stamp, no file content has been written yet.
    //
    if (fileStamp == -1)
      return false;

    File normalFile = getFile();
    if (normalFile == null)
      return false;

    // A single unbounded tracking entry decides completeness by its segments.
    if (trackingList != null)
    {
      SegmentTracker tracker = trackingList.getCompleteEntry();
      if (tracker != null)
      {
        if (tracker.getTotalLength() != fileLength)
          return false;

        return tracker.isComplete();
      }
    }

    // No segment information, so compare the file on disk with the expected length.
    if (normalFile.length() == fileLength)
      return true;

    return false;
  } // isContentValid


  /**
   * The file name is built from fileId, fileKey and the stamp, so changing any of them points at a
   * different file. The result is null when no stamp is set or the file does not exist.
   */
  public File getFile()
  {
    if (getFileStamp() == -1)
    {
      return null;
    }

    String diskName = CacheManager.getDataPath() + "/"
                      + ChunkFileUtils.buildChunk2Name (fileId, fileKey, fileStamp);

    File newFile = new File (diskName);
    if (newFile.exists())
    {
      return newFile;
    }
    
    return null;
  } // getFile

  
  /**
   * A null argument detaches this entry from its current parent. A non-null parent must share
   * fileId and fileKey, or the call does nothing. Identity is tested by hashCode, and a match
   * throws. Each actual change calls the callback's store.
   */
  public synchronized void setParent (DiskData newParent) throws Exception
  {
    if (newParent == null)
    {
      if (parent != null)
      {
        parent.removeChild(this);
        parent = null;

        if (callback != null)
          callback.store();
      }
      return;
    }

    // You cannot be your own parent
    if (hashCode() == newParent.hashCode())
      throw new Exception ("Error: Diskdata can not refer to itself as parent.");

    // verify that filekey and fileid are correct for the new parent
    if ((fileId == newParent.getFileId()) && (fileKey == newParent.getFileKey()))
    {
      // Detach from the old parent if it exists
      if (parent != null)
        parent.removeChild(this);

      // Set new Diskdata file as parent
      parent = newParent;

      // register this entry in the new parent's child list
      parent.addChild(this);

      if (callback != null)
        callback.store();
    }

    return;
  } // setParent


  /**
   * Only children with the same fileKey are accepted, and fileId is not compared. A child whose
   * hashCode is already in the list is ignored.
   */
  public synchronized void addChild (DiskData data)
  {
    if (data == null)
      return;

    if (getFileKey() == data.getFileKey())
    {
      for (int ii = 0; ii < children.size(); ii++)
      {
        if (children.elementAt(ii).hashCode() == data.hashCode())
          return;
      } // for ii

      children.addElement (data);
    }

    return;
  } // addChild

  
  /**
   * Removes only the first child with a matching hashCode, and only when the fileKey is the same.
   */
  public synchronized void removeChild (DiskData data)
  {
    if (data == null)
      return;

    if (getFileKey() == data.getFileKey())
    {
      for (int ii = 0; ii < children.size(); ii++)
      {
        if (children.elementAt(ii).hashCode() == data.hashCode())
        {
          children.removeElementAt (ii);
          return;
        }
      } // for ii
    }

    return;
  } // removeChild


  public long getTotalLength()
  {
    return fileLength;
  } // getTotalLength


  /**
   * Returns 0 both when there is no stamp and when the file is missing, so the result cannot tell
   * an empty file from an absent one.
   */
  public long getDiskLength()
  {
    File aFile = getFile();
    if (aFile == null)
      return 0L;
    
    return aFile.length();
  } // getDiskLength


  /**
   * These predicates test the status codes 0 through 4. Any other value, such as the initial -1,
   * makes all of them false.
   */
  public boolean isIdle()
  {
    return (status == 0);
  } // isIdle

  
  public boolean isActive()
  {
    return (status == 1);
  } // isActive

  
  public boolean isFailed()
  {
    return (status == 3);
  } // isFailed


  public boolean isPending()
  {
    return (status == 2);
  } // isPending
  
  
  public boolean isDone()
  {
    return (status == 4);
  } // isDone


  public int getStatus()
  {
    return status;
  } // getStatus


  public static String getBaseDirectory()
  {
    return CacheManager.getDataPath();
  } // getBaseDirectory


  public void setFileKey (long newFileKey)
  {
    fileKey = newFileKey;
  } // setFileKey


  public void printDebugInfo()
  {
    System.out.println("DiskData print (*****): " + fileId + ":" + fileKey + ":" + mode +
                       ":" + hashCode());

    if (parent != null)
      System.out.println("DiskData print (parent): " + parent.getFileId() + ":" + parent.getFileKey() +
                         ":" + parent.getMode() + ":" + parent.hashCode());
    else
      System.out.println("DiskData print (parent): NONE");

    // A null children list means initialize has not run yet, so it is reported as having no
    // children.
    if (children != null)
    {
      System.out.println("DiskData print (child) size:" + children.size());

      for (int ii = 0; ii < children.size(); ii++)
      {
        DiskData entry = (DiskData)children.elementAt(ii);
        System.out.println("DiskData print (child): " + entry.getFileId() + ":" + entry.getFileKey() +
                           ":" + entry.getMode() + ":" + entry.hashCode());
      }
    }
    else
      System.out.println("DiskData print (child): NONE");

  } // printDebugInfo

} // class DiskData
