package unnamed;

/**
 * Pairs a send process and a receive process over one transport.
 */
public class Pipeline
{
    private Transport transport = null;
    private SendProcess sender = null;
    private ReceiveProcess receiver = null;
    
    /**
     * Initializes send and receive process for data transmission
     * @see Transport
     */
    public Pipeline(Transport transport, CloseRequester owner, int sequence)
    {
        this.transport = transport;
        this.sender = new SendProcess(this.transport);
        // The receiver is handed the sender so both sides of one transport work together.
        this.receiver = new ReceiveProcess(this.transport, this.sender, owner, sequence); 
    }

    /** Closes the pipeline for send and receive operation */
    public void close()
    {
        // Sender shuts down first, so no queued data goes out while the receiver stops.
        sender.shutdown();
        receiver.shutdown();
    }
    
    /** returns the pending id of the receive process */
    public int getPending() { return receiver.getRemoteId(); }
    
    /**
     * Send partial arrays of bytes to a given length
     */
    public void send(byte[] b, int offset, int length) 
    {
        sender.enqueue(b, offset, length);
    }
    
    /**
     * Send array of bytes
     */
    public void send(byte[] b) { sender.enqueue(b); }
   
    /**
     * Receive existing byte sequence in the form of a byte array.
     */ 
    public byte[] receive() throws Exception { return receiver.receive(); }
    
    /**
      * Receive existing byte sequence of specified lenght in the form of a byte array.
      */
    public byte[] receive(int len) throws Exception { return receiver.receiveMessage(len); }
}
