package unnamed;

import java.util.LinkedList;

/**
 * A first-in first-out queue of messages waiting for their destination channel.
 */
public class MessageQueue
{
	private final LinkedList items = new LinkedList();

	public synchronized void enqueue(Object item)
	{
		items.addLast(item);
	}

	/** The oldest item, or null when the queue is empty. */
	public synchronized Object dequeue()
	{
		return items.isEmpty() ? null : items.removeFirst();
	}

	public synchronized int size()
	{
		return items.size();
	}
}
