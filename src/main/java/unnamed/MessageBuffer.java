package unnamed;

import lorlelin.service.messaging.Message;

/**
 * The replies a call waits for, one slot per receiver id; getMessages blocks until every slot is
 * filled.
 */
public class MessageBuffer
{
	private final long[] ids;
	private final Message[] messages;

	public MessageBuffer(long[] ids)
	{
		this.ids = ids;
		this.messages = new Message[ids.length];
	}

	public long[] getReceiverIDs()
	{
		return ids;
	}

	public int size()
	{
		return messages.length;
	}

	public synchronized boolean hasMessageAt(int index)
	{
		return messages[index] != null;
	}

	/** The reply in the slot, null while there is none. */
	public synchronized Message getAt(int index)
	{
		return messages[index];
	}

	/** Stores the reply; a slot already filled keeps its first reply. */
	public synchronized void storeAt(Message message, int index)
	{
		if (messages[index] == null)
		{
			messages[index] = message;
			notifyAll();
		}
	}

	/** Stores the reply in the first empty slot of the given receiver; false if it has none. */
	public synchronized boolean store(long id, Message message)
	{
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] == id && messages[i] == null)
			{
				storeAt(message, i);
				return true;
			}
		}
		return false;
	}

	public synchronized Message[] getMessages() throws InterruptedException
	{
		while (!isComplete())
			wait();
		return messages.clone();
	}

	private boolean isComplete()
	{
		for (int i = 0; i < messages.length; i++)
			if (messages[i] == null)
				return false;
		return true;
	}
}
