/*
 * Keeps, for one subscriber, a list of group handles that are found by their last id and created
 * on first request, and a DiskGroupRegistry that maps each subscriber and subscription pair to the
 * processor handling its requests and status reports. Incoming messages and delivered values go
 * through getOrCreateGroup, so the first contact creates the processor. Received file blocks are
 * written to disk by findTask, while getTask and detachTask manage a table of per-file receiving
 * tasks keyed by file id. A trace log exists only when the static traceEnabled flag is set before
 * construction.
 */
package unnamed;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * Tracks one handle per id for a single subscriber and owns the registry that routes that
 * subscriber's requests and reports. As the registry of received disk data it writes the blocks
 * of a changed file that a subscriber sends (DiskDataReceiver) into the file of this device.
 */
public class DiskDataGroupUserManager implements DiskDataRegistry
{
   private long subscriberId = -1L;
   private long internalId = -1L;
   /**
    * Handles are kept in creation order and searched linearly by getLastId; the vector starts at
    * 1024 slots and grows by 1024.
    */
   private Vector groupUsers = null;
   private DiskGroupRegistry groupManager = null;
   public static boolean traceEnabled = false;
   private WatchTreeManager traceLog = null;
   /**
    * Maps a file id (as a Long) to its receiving DiskData; getTask and detachTask guard it with
    * this object's monitor.
    */
   private Hashtable tasks = new Hashtable();
   
   public DiskDataGroupUserManager(long subscriberId, long internalId, DiskDeviceComm disk)
   {
      this.subscriberId = subscriberId;
      this.internalId = internalId;
      this.groupUsers = new Vector(1024, 1024);
      this.groupManager = new DiskGroupRegistry(this, disk);
      if (traceEnabled)
      {
         traceLog = new WatchTreeManager();
      }
   }
   
   public long getSubscriberId()
   {
      return subscriberId;
   }
   
   public long getInternalId()
   {
      return internalId;
   }
   
   public DiskGroupRegistry getGroupManager()
   {
      return groupManager;
   }
   
   /**
    * Releases every handle before clearing the list, then resets the registry; a failing trace
    * cleanup is printed and does not stop the release.
    */
   public synchronized void releaseAll()
   {
      for (int i = 0; i < this.groupUsers.size(); i++)
      {
         ((DiskDataGroupHandle)this.groupUsers.elementAt(i)).release();
      }
      this.groupUsers.removeAllElements();
      this.groupManager.reset();
      if (traceLog != null)
      {
         try
         {
            traceLog.removeAll();
         }
         catch (Throwable _ex)
         {
            _ex.printStackTrace();
         }
      }
   }
   
   public synchronized int getGroupUserCount()
   {
      return this.groupUsers.size();
   }
   
   /**
    * True means the handle for id may go: there is no such handle, the handle is already released,
    * or it has no group. Otherwise the result is false while the group is pending or its last item
    * still holds buffered bytes. For example, a group that is not pending but whose last item
    * buffers 512 bytes sets rc to true, so the method returns false.
    */
   public synchronized boolean canReleaseGroupUser(long id)
   {
      DiskDataGroupHandle handle = null;
      for (int i = 0; i < this.groupUsers.size(); i++)
      {
         handle = (DiskDataGroupHandle)this.groupUsers.elementAt(i);
         if (handle.getLastId() == id)
         {
            boolean rc = false;
            if (handle.isReleased())
            {
               rc = true;
               System.out.println("canReleaseDiskDataGroupUser (DeviceSide) 1 +++>>>: " + rc);
               return rc;
            }
            DiskDataHolder h = handle.getGroup();
            if (h == null)
            {
               rc = true;
               System.out.println("canReleaseDiskDataGroupUser (DeviceSide) 2 +++>>>: " + rc);
               return rc;
            }
            rc = h.isPending();
            if (!rc)
            {
               DiskData d = h.getLastItem();
               if (d != null)
               {
                  if (d.getBuffer().size() > 0)
                  {
                     rc = true;
                  }
               }
            }
            System.out.println("canReleaseDiskDataGroupUser (DeviceSide) 3 +++>>>: " + !rc);
            return !rc;
         }
      }
      return true;
   }
   
   public synchronized void releaseGroupUser(long id)
   {
      DiskDataGroupHandle handle = null;
      for (int i = 0; i < this.groupUsers.size(); i++)
      {
         handle = (DiskDataGroupHandle)this.groupUsers.elementAt(i);
         // Handles already released are swept out along the way; stepping i back keeps the element
         // that slid into slot i from being skipped.
         if (handle.isReleased())
         {
            this.groupUsers.removeElementAt(i);
            i--;
            if (traceLog != null)
            {
               traceLog.removeFolder(internalId, id);
            }
            System.out.println("RRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR R R R 10: " + id + ":" + handle.getLastId());
         }
         else if (handle.getLastId() == id)
         {
            // Only the first live handle with this id is released; the loop stops there, so
            // released handles after it stay until a later call.
            handle.release();
            this.groupUsers.removeElementAt(i);
            if (traceLog != null)
            {
               traceLog.removeFolder(internalId, id);
            }
            System.out.println("RRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRRR R R R 20: " + id);
            break;
         }
      }
   }
   
   public synchronized DiskDataGroupHandle getGroupUser(long id)
   {
      DiskDataGroupHandle handle = null;
      for (int i = 0; i < this.groupUsers.size(); i++)
      {
         handle = (DiskDataGroupHandle)this.groupUsers.elementAt(i);
         if (handle.getLastId() == id)
         {
            return handle;
         }
      }
      // With no handle for this id yet, one is created and kept; if construction throws, null is
      // returned and nothing is added.
      try
      {
         handle = new DiskDataGroupHandle(this.internalId, id, this);
         this.groupUsers.addElement(handle);
         if (traceLog != null)
         {
            traceLog.addFolder(internalId, id);
         }
      }
      catch (Throwable t)
      {
         System.out.println("Error in getDiskDataGroupUser ***jk: " + t);
         t.printStackTrace();
         handle = null;
      }
      return handle;
   }
   
   public void onGroupOpened(long groupId)
   {
      if (traceLog != null)
      {
         traceLog.addFolder(internalId, groupId);
      }
   }
   
   public void onGroupClosed(long groupId)
   {
      if (traceLog != null)
      {
         traceLog.removeFolder(internalId, groupId);
      }
   }
   
   public Message processIncomingRequest(long subId, long subInternalId, Message request, DiskDeviceComm diskDevice)
   {
      Message response = null;
      try
      {
         FileLogger.writeLine("DISKMOUNT", "DiskDeviceDiskDataGroupUserManager:processIncomingDiskRequest() subscriberID = [" + subId + "] subsriberInternalID = [" + subInternalId + "]");
         // Only messages of type 0 are handled; any other type gets an 11000 notify with an
         // explanation instead of reaching a processor.
         if (request.getMessageType() != 0)
         {
            response = MessageFactory.createNotifyMessage(11000L);
            response.addParameterString("Input message is not of Input type.");
         }
         else
         {
            FileSubscriptionProcessor handler = this.groupManager.getOrCreateGroup(subId, subInternalId);
            response = handler.handleMessage(request);
         }
      }
      catch (Exception e)
      {
         System.out.println("Error in processIncomingDiskRequest: " + e);
         e.printStackTrace();
         response = null;
      }

      // A null from the handler and a caught exception both end here, so the caller receives an
      // error notify rather than null.
      if (response == null)
      {
         response = MessageFactory.createNotifyMessage(11000L);
         response.addParameterString("Error in processing message command");
      }
      return response;
   }
   
   /**
    * Hands a batch to the status reporter of the subscriber and subscription pair, creating that
    * processor on first contact.
    */
   public void deliverVector(long subId, long subInternalId, Vector batch)
   {
      FileSubscriptionProcessor group = this.groupManager.getOrCreateGroup(subId, subInternalId);
      group.getStatusReporter().reportAll(batch);
   }
   
   public void deliverLong(long subId, long subInternalId, long value)
   {
      FileSubscriptionProcessor group = this.groupManager.getOrCreateGroup(subId, subInternalId);
      group.getStatusReporter().report(value);
   }

   /**
    * The owner id is not used; the entry is the group handle for entryId, created if absent.
    */
   public CacheItem getEntry(long ownerId, long entryId)
   {
      return getGroupUser(entryId);
   }

   /** The receiving task of the file entryId, made when new. */
   public synchronized DiskData getTask(long ownerId, long entryId)
   {
      DiskData task = (DiskData) tasks.get(new Long(entryId));
      if (task == null)
      {
         // The key ignores ownerId, so one task serves an entry id whichever owner asks first.
         task = new DiskData();
         task.initialize(ownerId, entryId, 0, 2, 0L);
         tasks.put(new Long(entryId), task);
      }
      return task;
   }

   /**
    * Writes one block of a changed file into the file: the group's end is the file's id here, the
    * block's size field its index (31250 bytes a block), its lastModified field the file's length
    * and its data is deflated when marked so. Null when the file is not known or not written.
    */
   public DiskData findTask(DiskGroupInfo group, DiskFileInfo block)
   {
      String[] pn = NameIDMapper.getInstance().getPathAndName(internalId, group.endTime);
      if (pn == null || pn[1] == null)
         return null;
      // The task is fetched, and created if new, before the write, so it stays in the table even
      // when the write below fails.
      DiskData task = getTask(internalId, group.endTime);
      try
      {
         byte[] data = block.isDirectory ? Compression.inflate(block.hash) : block.hash;
         RandomAccessFile out = new RandomAccessFile(new File(pn[0], pn[1]), "rw");
         try
         {
            // Each block starts at its index times 31250; for example, index 3 is written from
            // byte 93750.
            out.seek(block.size * 31250L);
            out.write(data);
            // Because the length is set on every block, the file has its final size from the first
            // block received, whatever the arrival order.
            out.setLength(block.lastModified);
         }
         finally
         {
            out.close();
         }
         // The block that reaches the file length re-initializes the task with 4 and that length.
         // For example, index 3 with 31250 bytes ends at 125000, which covers a length of 120000.
         if (block.size * 31250L + data.length >= block.lastModified)
            task.initialize(internalId, group.endTime, 0, 4, block.lastModified);
      }
      catch (Exception e)
      {
         System.out.println("Error in writing received disk data: " + e);
         return null;
      }
      return task;
   }

   public void attachTask(DiskData data)
   {
   }

   /** The transfer of the file is over: its task is let go. */
   public synchronized void detachTask(DiskData data)
   {
      // Removes the task by its file key; an unknown key changes nothing.
      tasks.remove(new Long(data.getFileKey()));
   }
}
