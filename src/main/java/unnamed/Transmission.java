package unnamed;

/**
 * A transmission over a transport. Data is sent and received 
 * through a pipeline of a send process and a receive process. 
 */
public class Transmission implements StreamChannel, CloseRequester
{
    private Pipeline pipeline = null;
    private Transport transport = null;
    private NodeService owner = null;
    private int sequence = -1;
    private boolean closed = false;
    
    /**
     * Constructor: sets up the pipeline over the transport.
     * @param transport transport to use
     * @param owner owning node service
     * @param sequence sequence handed to the receive process
     * @param close sequence used for closing
     */
    public Transmission(Transport transport, NodeService owner, int sequence, int close)
    {
        this.transport = transport;
        this.owner = owner;
        // The pipeline gets the constructor's sequence while getSequence returns close; the two
        // values are kept apart.
        this.pipeline = new Pipeline(this.transport, this, sequence);
        this.sequence = close;
    }
    
    /** Returns the pending id of the pipeline's receive side. */
    public int getPending()
    {
        return pipeline.getPending();
    }
    
    /** used close segment sequence */
    public int getSequence() {return sequence;}
    
    /**
     * Synchronized so close on one thread is seen by readers and writers on others.
     */
    public synchronized boolean isClosed() {return closed;}
    private synchronized void setClosed(boolean val) {closed=val;}
    
    /** 
     * marks this transmission closed and shuts down the pipeline
     */
    public void close()
    {
        // Marked closed first so later reads and writes fail, even if pipeline.close throws.
        setClosed(true);
        try { pipeline.close(); }
        catch(Throwable t) { }
    }

    public void requestClose()
    {
        // asks the owning node service to release this transmission
        owner.release(this);        
    }
    
    /** Unregisters this transmission from the owning node service */
    public void deregister()
    {
        ((DefaultNodeService)owner).unregister(this);
    }

    /** returns the underlying transport */
    public Transport getTransport() { return transport; }

    /** id of the transport */
    public long getTransportId() { return this.transport.getId(); }
    
    /** kind of the transport */
    public int getTransportKind() { return this.transport.getKind(); }

    public void writeBytes(byte[] data) throws Exception
    {
        // Each read and write rejects a closed transmission before it reaches the pipeline.
        if(isClosed())
            throw new Exception("Error in send (a), Closed Tranmsmission");
        this.pipeline.send(data);
    }
    
    public void writeRange(byte[] data, int offset, int length) throws Exception
    {
        if(isClosed())
            throw new Exception("Error in send (b), Closed Tranmsmission");            
        this.pipeline.send(data, offset, length);
    }
    
    public byte[] read() throws Exception
    { 
        if(isClosed())
            throw new Exception("Error in receive (a), Closed Tranmsmission");            
        return pipeline.receive();
    }

    public byte[] readBytes(int timeoutMillis) throws Exception
    {
        if(isClosed())
            throw new Exception("Error in receive (b), Closed Tranmsmission");
        return pipeline.receive(timeoutMillis);
    }    
}
