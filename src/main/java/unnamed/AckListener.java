package unnamed;

/**
 * Receives acknowledgements of sent sequence numbers.  
 */
public interface AckListener
{
    /** Informs the listener that the given sequence number was acknowledged */
    public abstract void acknowledge(int sequenceNumber);
}
