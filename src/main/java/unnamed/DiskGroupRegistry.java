/*
 * Keeps the processors of one DiskDataGroupUserManager, one per subscriber and subscription pair,
 * found by a linear scan and created on first request, along with an ActiveSyncerManager store.
 * applyUpdate tells the matching processor that a sync was cancelled and then drops the state from
 * the store. The static helpers register a file name and location against a group handle's holder
 * through the shared NameIDMapper.
 */
package unnamed;

import java.util.Vector;

public class DiskGroupRegistry
{
   private Vector groups = new Vector(8, 8);
   private DiskDataGroupUserManager owner = null;
   private DiskDeviceComm config = null;
   private ActiveSyncerManager store = null;
   
   public DiskGroupRegistry(DiskDataGroupUserManager owner, DiskDeviceComm config)
   {
      this.owner = owner;
      this.config = config;
      this.store = new ActiveSyncerManager();
   }
   
   /**
    * Calls start on every processor, then empties the list and the store, so the next request
    * builds new processors.
    */
   public void reset()
   {
      FileSubscriptionProcessor group = null;
      for (int i = 0; i < this.groups.size(); i++)
      {
         group = (FileSubscriptionProcessor)this.groups.elementAt(i);
         group.start();
      }
      this.groups.removeAllElements();
      this.store.clear();
   }
   
   public ActiveSyncerManager getStore()
   {
      return this.store;
   }
   
   public synchronized FileSubscriptionProcessor getOrCreateGroup(long subId, long subInternalId)
   {
      FileSubscriptionProcessor to = null;
      for (int i = 0; i < this.groups.size(); i++)
      {
         to = (FileSubscriptionProcessor)this.groups.elementAt(i);
         if ((to.getSubscriberId() == subId) && (to.getSubscriptionId() == subInternalId))
         {
            return to;
         }
      }
      to = new FileSubscriptionProcessor(subId, subInternalId, this.owner, this.config, this);
      this.groups.addElement(to);
      return to;
   }
   
   public synchronized void applyUpdate(FileSyncState state)
   {
      FileSubscriptionProcessor group = null;
      for (int i = 0; i < this.groups.size(); i++)
      {
         group = (FileSubscriptionProcessor)this.groups.elementAt(i);
         if ((group.getSubscriberId() == state.getSubId()) && (group.getSubscriptionId() == state.getSubInternalId()))
         {
            // Only the first matching processor is told; the store entry is removed whether or not
            // a processor matched.
            group.onSyncCancelled(state.getDeviceId(), state.getFileId());
            break;
         }
      }
      this.store.removeEntry(state);
   }
   
   public synchronized int getGroupCount()
   {
      return this.groups.size();
   }
   
   public static DiskDataHolder registerEntry(DiskDataGroupUserManager owner, long firstId, String name, String location, long lastId)
   {
      try
      {
         // A name and location already mapped to an id give null, so this method never registers a
         // file twice.
         if (NameIDMapper.getInstance().lookupFileId(owner.getInternalId(), name, location) != Long.MIN_VALUE)
         {
            return null;
         }
         DiskDataHolder dg = owner.getGroupUser(firstId).getGroup();
         FileEntry info = new FileEntry();
         info.name = name;
         info.location = location;
         info.firstId = firstId;
         info.lastId = lastId;
         info.itemCount = 0;
         // totalBytes receives the current time in milliseconds, and the id list starts empty with
         // no items.
         info.totalBytes = System.currentTimeMillis();
         info.ids = new long[0];
         dg.setInfo(info);
         NameIDMapper.getInstance().setFileName(owner.getInternalId(), firstId, name, location);
         // If a file id is found for the name alone, that id's group is truncated from firstId
         // onward.
         long oldFileId = NameIDMapper.getInstance().lookupFileId(owner.getInternalId(), name, null);
         if (oldFileId != Long.MIN_VALUE)
         {
            owner.getGroupUser(oldFileId).getGroup().truncateFrom(firstId);
         }
         return dg;
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
      return null;
   }
   
   public static DiskDataHolder registerNamedEntry(DiskDataGroupUserManager user, String name, String location, long timeUntil)
   {
      try
      {
         if (NameIDMapper.getInstance().lookupFileId(user.getInternalId(), name, location) != Long.MIN_VALUE)
         {
            return null;
         }
         // The new entry takes the next id of the cache sequence as its firstId, and timeUntil
         // becomes its lastId.
         return registerEntry(user, CacheManager.getInstance().nextSequence(), name, location, timeUntil);
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
      return null;
   }
}
