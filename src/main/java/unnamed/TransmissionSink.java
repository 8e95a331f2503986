/*
 * Outlet that sends a message with a timeout and returns the reply, and tracks pending items.
 */
package unnamed;

import lorlelin.service.messaging.Message;

public abstract interface TransmissionSink
{
   public abstract Message transmit(Message message, long timeoutMs);
   
   public abstract void addPending(TransmissionQueue2 item);
   
   public abstract void removePending(TransmissionQueue2 item);
}
