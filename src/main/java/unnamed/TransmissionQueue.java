/*
 * Holds the transmission items of one subscription, each identified by its block start and end,
 * and lets a worker pick the next batch by priority. getOrCreateItem merges new disk data into an
 * item with the same range or adds a new item; markReady and markNotReady set that item's paused
 * flag, which getPendingBatch honors. Confirmed items are handed to an ObjectDispenser that has
 * this queue as its listener, and receiveData runs each item it is handed. Every method that reads
 * or changes the list is synchronized except dispose.
 */
package unnamed;

import java.util.Vector;

public class TransmissionQueue
   implements DataReceiver
{
   private Vector items = null;
   private long subscriberId = Long.MIN_VALUE;
   private long internalId = Long.MIN_VALUE;
   /**
    * Passed to each newly created item; items created before a change keep the value they were
    * given.
    */
   private boolean enabled = false;
   private ObjectDispenser scheduler = null;
   
   public TransmissionQueue()
   {
      this.items = new Vector(8, 8);
      initScheduler();
   }
   
   public synchronized void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }
   
   public TransmissionQueue(long subId, long subInternalId)
   {
      this.items = new Vector(8, 8);
      // When either id is unset, both ids stay Long.MIN_VALUE and no scheduler is created.
      if (subId == Long.MIN_VALUE)
      {
         return;
      }
      if (subInternalId == Long.MIN_VALUE)
      {
         return;
      }
      this.subscriberId = subId;
      this.internalId = subInternalId;
      initScheduler();
   }
   
   private void initScheduler()
   {
      this.scheduler = new ObjectDispenser();
      this.scheduler.addListener(this);
   }
   
   public void dispose()
   {
      for (int i = 0; i < this.items.size(); i++)
      {
         ((TransmissionQueue2)this.items.elementAt(i)).stop();
      }
      this.items.removeAllElements();
      this.scheduler.stop();
   }
   
   public synchronized boolean containsItem(long blockStart, long blockEnd)
   {
      TransmissionQueue2 b = null;
      for (int i = 0; i < this.items.size(); i++)
      {
         b = (TransmissionQueue2)this.items.elementAt(i);
         if ((b.getBlockStart() == blockStart) && (b.getBlockEnd() == blockEnd))
         {
            return true;
         }
      }
      return false;
   }
   
   public synchronized TransmissionQueue2 getOrCreateItem(DiskData[] items, long blockStart, long blockEnd, int priority, int type, CacheFileEntry source)
   {
      // Any disk data without a file rejects the whole call with null, and so does a priority
      // outside 1 to 10.
      for (int i = 0; i < items.length; i++)
      {
         if (items[i].getFile() == null)
         {
            return null;
         }
      }
      if ((priority < 1) || (priority > 10))
      {
         return null;
      }
      TransmissionQueue2 b = null;
      for (int i = 0; i < this.items.size(); i++)
      {
         b = (TransmissionQueue2)this.items.elementAt(i);
         // An item for the same range absorbs the new data, priority and type instead of a second
         // item being added.
         if ((b.getBlockStart() == blockStart) && (b.getBlockEnd() == blockEnd))
         {
            b.mergeDiskDatas(items, priority, type);
            return b;
         }
      }
      b = new TransmissionQueue2(items, blockStart, blockEnd, priority, type, this.subscriberId, this.internalId, this.enabled, source);
      
      this.items.addElement(b);
      return b;
   }
   
   public synchronized void markReady(long blockStart, long blockEnd)
   {
      TransmissionQueue2 b = null;
      for (int i = 0; i < this.items.size(); i++)
      {
         b = (TransmissionQueue2)this.items.elementAt(i);
         if ((b.getBlockStart() == blockStart) && (b.getBlockEnd() == blockEnd))
         {
            b.setPaused(true);
            break;
         }
      }
   }
   
   public synchronized void markNotReady(long blockStart, long blockEnd)
   {
      TransmissionQueue2 b = null;
      for (int i = 0; i < this.items.size(); i++)
      {
         b = (TransmissionQueue2)this.items.elementAt(i);
         if ((b.getBlockStart() == blockStart) && (b.getBlockEnd() == blockEnd))
         {
            b.setPaused(false);
            break;
         }
      }
   }
   
   public synchronized void removeItem(TransmissionQueue2 ti)
   {
      for (int i = 0; i < this.items.size(); i++)
      {
         // Items are matched by hashCode; the passed item is stopped and the first match removed,
         // and an item not in the list is left alone.
         if (((TransmissionQueue2)this.items.elementAt(i)).hashCode() == ti.hashCode())
         {
            ti.stop();
            this.items.removeElementAt(i);
            break;
         }
      }
   }
   
   public synchronized TransmissionQueue2[] getAllItems()
   {
      // An empty queue gives null, not an empty array.
      if (this.items.size() <= 0)
      {
         return null;
      }
      TransmissionQueue2[] vals = new TransmissionQueue2[this.items.size()];
      for (int i = 0; i < this.items.size(); i++)
      {
         vals[i] = ((TransmissionQueue2)this.items.elementAt(i));
      }
      return vals;
   }
   
   // Collects the unpaused items sharing the best (lowest positive) priority.
   public synchronized TransmissionQueue2[] getPendingBatch()
   {
      // Starting the winner at 10 admits every priority getOrCreateItem allows; for example,
      // qualifying priorities 3, 5, 3 give a winner of 3 and a count of 2.
      int winner = 10;
      int count = 0;
      boolean expired = IdleTimer.getInstance().isExpired();
      TransmissionQueue2 b = null;
      for (int i = 0; i < this.items.size(); i++)
      {
         b = (TransmissionQueue2)this.items.elementAt(i);
         // An item qualifies when it has dynamic data or the idle timer has expired, and it is not
         // paused.
         if ((b.hasDynamicData() || expired) && !b.isPaused() && b.getPriority() <= winner && b.getPriority() > 0)
         {
            if (b.getPriority() == winner)
            {
               count++;
            }
            else
            {
               count = 1;
               winner = b.getPriority();
            }
         }
      }
      // No qualifying item gives null, which the worker treats as nothing to send.
      if (count == 0)
      {
         return null;
      }
      TransmissionQueue2[] vals = new TransmissionQueue2[count];
      count = 0;
      for (int i = 0; i < this.items.size(); i++)
      {
         b = (TransmissionQueue2)this.items.elementAt(i);
         // The second pass takes the items of the first: the expiry is read once for both, and a
         // paused-state change between passes is prevented by synchronization.
         if ((b.hasDynamicData() || expired) && (b.getPriority() == winner) && (!b.isPaused()))
         {
            vals[count] = b;
            count++;
         }
      }
      return vals;
   }
   
   public synchronized void scheduleExpired()
   {
      TransmissionQueue2 ti = null;
      for (int i = 0; i < this.items.size(); i++)
      {
         ti = (TransmissionQueue2)this.items.elementAt(i);
         // Only confirmed items go to the scheduler; an item can be added again on each call for
         // as long as it stays confirmed.
         if (ti.isConfirmed())
         {
            this.scheduler.addObject(ti);
         }
      }
   }
   
   public void receiveData(Object data)
   {
      // The scheduler's callback: the object is cast to an item and run on the calling thread.
      TransmissionQueue2 ti = (TransmissionQueue2)data;
      ti.run();
   }
}
