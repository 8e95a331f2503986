/*
 * Lookups a disk data receiver needs: cache entries and receiving tasks by owner and entry id,
 * plus attaching and detaching tasks.
 */
package unnamed;

public abstract interface DiskDataRegistry
{
   public abstract CacheItem getEntry(long ownerId, long entryId);
   
   public abstract DiskData findTask(DiskGroupInfo groupInfo, DiskFileInfo fileInfo);
   
   public abstract DiskData getTask(long ownerId, long entryId);
   
   public abstract void attachTask(DiskData data);
   
   public abstract void detachTask(DiskData data);
}
