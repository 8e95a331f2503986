package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The message queue of each (service id, sender id) pair of a subscription: messages that arrive
 * ahead of their turn wait there, and flushed queues go to the subscription's dispenser.
 */
public class ResourcePool
{
	private final ObjectDispenser listener;
	private final Hashtable queues = new Hashtable();

	public ResourcePool(ObjectDispenser listener)
	{
		this.listener = listener;
	}

	public synchronized BufferedMessageQueue getOrCreate(long serviceId, long senderId)
	{
		KeyPair key = new KeyPair(serviceId, senderId);
		BufferedMessageQueue queue = (BufferedMessageQueue) queues.get(key);
		if (queue == null)
		{
			queue = new BufferedMessageQueue(listener, senderId, serviceId);
			queues.put(key, queue);
		}
		return queue;
	}

	public synchronized void release(long serviceId, long senderId)
	{
		BufferedMessageQueue queue = (BufferedMessageQueue) queues.remove(new KeyPair(serviceId, senderId));
		if (queue != null)
			queue.stop();
	}

	public synchronized void closeAll()
	{
		for (Enumeration e = queues.elements(); e.hasMoreElements();)
			((BufferedMessageQueue) e.nextElement()).stop();
		queues.clear();
	}
}
