/*
 * Runs a background thread that repeatedly takes the best-priority batch from a TransmissionQueue,
 * packs the items' data into one message within a byte budget, and sends it through a
 * TransmissionSink. The reply is dispatched back to the items by block end, and items that report
 * completion move from the queue to the sink's pending set. When no batch is ready, the thread
 * resolves its start id, switches to the normal budget, and waits up to five seconds or until wake
 * is called. stop clears the running flag and signals the waiting thread.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;

public class TransmissionWorker
   implements Runnable
{
   private Signal sleeper = null;
   private boolean running = false;
   private TransmissionQueue queue = null;
   private TransmissionSink sink = null;
   /**
    * Byte budget per message: 250000 normally and 360000 in fast mode.
    */
   private int byteBudget = 250000;
   private long startId = Long.MIN_VALUE;
   private long groupId = Long.MIN_VALUE;
   /**
    * True when the constructor's file id was the start id itself; otherwise that id is a group id
    * resolved later through LongToLongMap.
    */
   private boolean useStartId = false;
   
   public TransmissionWorker(TransmissionQueue queue, TransmissionSink sink, long fileId, boolean directTransfer)
   {
      this.queue = queue;
      this.sink = sink;
      this.useStartId = directTransfer;
      if (directTransfer)
      {
         this.startId = fileId;
      }
      else
      {
         this.groupId = fileId;
      }
      // Refusing here, before the thread starts, keeps a worker from being created during
      // application exit.
      if (TheApp.getTheApp().isExitPending())
      {
         throw new Error("TransmissionWorker: constructor called while application trying to exit.");
      }
      this.sleeper = new Signal();
      this.running = true;
      new Thread(this, "TransmissionWorker").start();
   }
   
   /**
    * Sets the queue's enabled flag for newly created items and picks the matching byte budget.
    */
   private void updateMode(boolean fast)
   {
      this.queue.setEnabled(fast);
      applyByteBudget(fast);
   }
   
   private synchronized void applyByteBudget(boolean fast)
   {
      if (fast)
      {
         if (this.byteBudget != 360000)
         {
            this.byteBudget = 360000;
         }
      }
      else if (this.byteBudget != 250000)
      {
         this.byteBudget = 250000;
      }
   }
   
   private synchronized int getByteBudget()
   {
      return this.byteBudget;
   }
   
   public void stop()
   {
      this.running = false;
      this.sleeper.signal();
      this.sleeper.signal();
      this.sleeper.signal();
   }
   
   public void wake()
   {
      this.sleeper.signal();
   }
   
   public void run()
   {
      TransmissionQueue2[] batch = null;
      while (this.running)
      {
         try
         {
            batch = this.queue.getPendingBatch();
            if (batch != null)
            {
               transmitBatch(batch);
            }
            else
            {
               // The start id is looked up on each idle round until the map yields one; a direct
               // transfer already has it.
               if ((this.startId == Long.MIN_VALUE) && (!this.useStartId))
               {
                  this.startId = LongToLongMap.getInstance().get(this.groupId);
               }
               if (this.startId != Long.MIN_VALUE)
               {
                  DeviceRegistry device = DeviceRegistry.getInstance();
                  // A missing device registry ends the thread by returning from run.
                  if (device == null)
                  {
                     System.out.println("TransmissionWorker exiting due to null deviceRegistry");
                     return;
                  }
                  updateMode(false);
               }
               // Waits up to 5000 ms, or less if wake or stop signals first.
               this.sleeper.awaitTimeout(5000L);
            }
            Thread.sleep(3L);
         }
         catch (Throwable t)
         {
            // Any error is printed and the loop goes on, so one failing round does not stop the
            // worker.
            System.out.println("Error in trasnmission thread RUN: " + t);
            t.printStackTrace();
         }
      }
   }
   
   private void transmitBatch(TransmissionQueue2[] batch)
   {
      if (batch.length == 0)
      {
         return;
      }
      // Each item's share of the budget, at least 10000 bytes: 250000 over 5 items gives 50000,
      // and over 40 items gives 6250, which is raised to 10000.
      int compare = (int)((double)getByteBudget() / batch.length);
      if (compare < 10000)
      {
         compare = 10000;
      }
      TransmissionQueue2 ti = null;
      Message out = MessageFactory.createRequestMessage(10931L);
      int count = 0;
      int oldCount = 0;
      int iterations = 0;
      boolean[] sent = new boolean[batch.length];
      for (int i = 0; i < sent.length; i++)
      {
         sent[i] = false;
      }
      DiskDataMessages.writeTransmissionStart(out);
      // Keep filling the message until nothing more fits or the size budget is reached.
      do
      {
         oldCount = count;
         for (int i = 0; i < batch.length; i++)
         {
            ti = batch[i];
            // Cancelled items are dropped from the sink's pending set and from the queue, with
            // each step ignoring its own errors.
            if (ti.isCancelled())
            {
               try
               {
                  this.sink.removePending(ti);
               }
               catch (Throwable _ex) {}
               try
               {
                  this.queue.removeItem(ti);
               }
               catch (Throwable _ex) {}
            }
            else if (!sent[i])
            {
               // Only the first ten batch positions are marked confirmed, which makes them
               // eligible for scheduleExpired below.
               if (i < 10)
               {
                  ti.setConfirmed(true);
               }
               int value = ti.prepareData(out, compare);
               // An item counts as sent once it writes any bytes and is skipped in later passes;
               // an item that wrote nothing is retried.
               if (value > 0)
               {
                  count += value;
                  sent[i] = true;
               }
            }
            if (count >= getByteBudget())
            {
               break;
            }
         }
      } while ((count != oldCount) && (count < getByteBudget()));
      DiskDataMessages.writeTransmissionEnd(out);
      
      // Hands the queue's confirmed items, including those just marked, to its scheduler.
      this.queue.scheduleExpired();
      
      TransmissionQueue2[] unsent = collectUnsent(out, batch, sent);
      // An empty message is not sent; the idle timer is touched only when data goes out, and the
      // send waits up to 120000 ms.
      if (count > 0)
      {
         IdleTimer.getInstance().touch();
         Message result = this.sink.transmit(out, 120000L);
         handleReply(result, batch, unsent);
      }
      // Every batch item that reports completion moves from the queue to the sink's pending set,
      // whether or not it wrote data this round.
      for (int i = 0; i < sent.length; i++)
      {
         if (batch[i].isComplete())
         {
            this.sink.addPending(batch[i]);
            this.queue.removeItem(batch[i]);
         }
      }
   }
   
   private TransmissionQueue2[] collectUnsent(Message out, TransmissionQueue2[] sent, boolean[] used)
   {
      if (sent == null)
      {
         return null;
      }
      TransmissionQueue2[] allItems = this.queue.getAllItems();
      if (allItems == null)
      {
         return null;
      }
      boolean[] ignore = new boolean[allItems.length];
      int count = 0;
      for (int i = 0; i < allItems.length; i++)
      {
         // ignore[i] set to true marks an item to list: a live queue item that was not written in
         // this batch.
         ignore[i] = true;
         TransmissionQueue2 item = allItems[i];
         if ((item.isCancelled()) || (item.isComplete()))
         {
            ignore[i] = false;
         }
         else
         {
            for (int j = 0; j < sent.length; j++)
            {
               // A batch item matched by hashCode but not written keeps its place in the list.
               if ((item.hashCode() == sent[j].hashCode()) && used[j])
               {
                  ignore[i] = false;
               }
            }
         }
         if (ignore[i])
         {
            count++;
         }
      }
      // The count is written whenever the queue has items, zero included; an empty queue or a null
      // batch leaves it out.
      out.addParameterInt(count);
      if (count == 0)
      {
         return null;
      }
      TransmissionQueue2[] vals = new TransmissionQueue2[count];
      count = 0;
      for (int i = 0; i < allItems.length; i++)
      {
         if (ignore[i])
         {
            TransmissionQueue2 item = allItems[i];
            vals[count] = item;
            count++;
            // Each listed item adds its block start and end, as a two-element array, after the
            // count.
            out.addParameterLongArray(new long[] { item.getBlockStart(), item.getBlockEnd() });
         }
      }
      return vals;
   }
   
   private void handleReply(Message reply, TransmissionQueue2[] queue, TransmissionQueue2[] queueEx)
   {
      if (reply != null)
      {
         // A 10932 reply carries per-item results; each result goes to the first batch item with
         // the same block end, and otherwise to the first unsent item with it.
         if (reply.getMessageID() == 10932L)
         {
            Vector items = DiskDataMessages.readDiskDataItems(reply);
            TransmissionQueue2 tt = null;
            TransmissionQueue2 ti = null;
            
            boolean nonException = true;
            for (int i = 0; i < items.size(); i++)
            {
               DiskDataItem item = (DiskDataItem)items.elementAt(i);
               boolean errorOrigin = nonException;
               for (int j = 0; j < queue.length; j++)
               {
                  tt = queue[j];
                  if (tt.getBlockEnd() == item.endId)
                  {
                     tt.handleReply(item.subId, item.childIds, item.parentIds, item.flags);
                     
                     errorOrigin = false;
                     break;
                  }
               }
               if ((errorOrigin) && (queueEx != null)) {
                  for (int j = 0; j < queueEx.length; j++)
                  {
                     tt = queueEx[j];
                     if (tt.getBlockEnd() == item.endId)
                     {
                        tt.handleReply(item.subId, item.childIds, item.parentIds, item.flags);
                        
                        break;
                     }
                  }
               }
            }
         }
         else if (reply.getMessageID() == 10933L)
         {
            // A 10933 reply removes every batch item from the queue; other ids and a null reply
            // change nothing.
            for (int i = 0; i < queue.length; i++)
            {
               this.queue.removeItem(queue[i]);
               System.out.println("ERRORsds s ERROR ERROR in RECEVING DISKData");
            }
         }
      }
   }
}
