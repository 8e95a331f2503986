package unnamed;

import lorlelin.service.messaging.Message;

public class QueuedMessage implements Comparable
{
    private Message message = null;
    private int priority = -1;
    /**
     * Stays null when the two argument constructor is used.
     */
    private KeyPair target = null;

    public QueuedMessage(Message message, int priority)
    {
        this.message = message;
        this.priority = priority;
    }

    public QueuedMessage(Message message, int priority, KeyPair target)
    {
        this.message = message;
        this.priority = priority;
        this.target = target;
    }

    public int getPriority()
    {
        return priority;
    }
    
    public Message getMessage()
    {
        return message;
    }

    public KeyPair getTarget()
    {
        return target;
    }
	
    public int compareTo(Object o)
    {
        // The arguments are passed as (other, this), the reverse of this object's own order.
        // Ordering therefore follows SequenceNumbers.compareSeq with the argument order
        // swapped.
        return SequenceNumbers.compareSeq(((QueuedMessage)o).getPriority(), priority);
    }
}
