package unnamed;

/** 
 * Transmission layer - Sendprocess, a single local
 * instance manages the sending of data to the other 
 * side based on the provided transport implementation
 */
public class SendProcess implements Runnable, AckListener
{
    private int sequence = -1;
    private SendBuffer queue = null;
    private Transport transport = null;
    private boolean running = false;
    private Signal waiter = null;
    private long lastSendTime = 0;
    public IntervalSelector backoff = new IntervalSelector(
        new int[]{5000,200,400,800,1600,3200});
    public static boolean debug = false;
 
    /** 
     * Initializes the send globals, sets running status
     * and kicks off send loop
     */
    public SendProcess(Transport transport)
    {
        this.queue = new SendBuffer();
        this.transport = transport;
        this.waiter = new Signal();
        // Starts the idle timer at construction so the keepalive does not fire at once.
        markSent();
        
        // and go
        running = true;
        new Thread(this).start();
    }

    /** 
     * Sets running status to false 
     */
    public void shutdown() 
    {
        setRunning(false);
        // Repeated signals wake the send loop promptly so it sees running false.
        waiter.signal(); waiter.signal(); waiter.signal();

        // discard all pending data so nothing is sent after shutdown
        queue.clear(); 
    }
    
    private synchronized long getLastSendTime() 
    {
        return this.lastSendTime;
    }
    public synchronized void markSent() 
    {
        lastSendTime = System.currentTimeMillis();
    }

    /** Returns the status of this instance */
    private synchronized boolean isRunning() { return this.running; }

    /**
     * Sets status of this instance to val
     */
    private synchronized void setRunning(boolean val)
    {
        this.running = val;
    }
    
    public SendBuffer getQueue() { return this.queue; }    
    
    /**
     * Returns the next sequence amount to use for sequential data transmission
     */
    private synchronized int nextSequence() 
    { 
        this.sequence = SequenceNumbers.nextSeq(sequence);
        return this.sequence;
    }
    
    /**
     * Hands data objects to the send queue for transmission.
     * Waits while more than 1000 bytes are in the send buffer.
     */
    public void enqueue(byte[] d) { enqueue(d, 0, d.length); }
    public void enqueue(byte[] d, int offset, int length)
    {
        if(isRunning()==false)
            { return; }
        // Blocks the caller, checking each second, while more than 1000 bytes are buffered;
        // shutdown exits without queuing.
        while(queue.getBytesInBuffer()>1000) 
        {
            if(debug) System.out.println("SendProcess addDataToBeSent wait wait wait wait wait...: "
                    + queue.getBytesInBuffer());
            try { Thread.sleep(1000); }
            catch(Throwable tt) { } //ignore..
            if(isRunning()==false)
                { return; } // shutdown for any time - get out of loop!!
        }       
        
        // safe to queue the data now
        splitAndQueue(d, offset, length);
    }
    
    private synchronized void splitAndQueue(byte[] d, int offset, int length)
    {
        if(d==null)return;       
        // An over-long range is cut at the array end; length 0 or less after that queues nothing.
        if(offset + length > d.length)
            length = d.length - offset;
        if(length<=0)return;

        // split into chunks, process these
        int segs = DataChunk.segmentCount(length);
        int[] seqarray = new int[segs];
        // Every chunk gets its own consecutive sequence number, all taken under this lock so sends
        // never interleave.
        for(int i=0;i<seqarray.length;i++)
            seqarray[i] = nextSequence();
        queue.addSegment(new DataChunk(d, offset, length, seqarray));
        
        waiter.signal();
    }

    /**
     * Removes received confirmations from the Send queue
     * @param sqn confirmed sequence number
     */
    public void acknowledge(int sqn)
    {
        // An acknowledgement counts as activity, so the keepalive timer restarts and backoff
        // resets.
        markSent();
       
        backoff.reset();
        queue.onConfirmation(sqn);
                
        // queue may now be empty
        if(queue.getSegmentCount()==0)
        {
            // empty - send an empty packet with -1 seq 
            // carrying only the base sequence
            try
            { this.transport.send(new Packet(new byte[0],
                -1, queue.getBaseSeq(), (short) 3)); } 
            catch(Throwable t) { } // ignore problems here..
        }
                
        waiter.signal();
    }

    /**
     * Retransmits or sends to the other side the given 
     * data packets. If data needs to be retransmitted it 
     * will be chosen instead of new packets to send.
     */
    public void run()
    {
        // forever loop
        Packet[] p = null;
        while(isRunning())
        {
            try
            {
                // Wakes at least every 200 ms even without a signal, to check retransmits and
                // keepalive.
                waiter.awaitTimeout(200); 
                                
                // check for a retrans. do before sends.  
                // note: packet array will be null if it would normally be empty 
                p = queue.getDataToRetransmit();
                if(p==null)
                {
                    p = queue.getDataToSend();
                }
                if(p==null)
                {
                    // Sends a type 4 keepalive only while segments wait for confirmation and the
                    // backoff interval has passed.
                    if((queue.getSegmentCount()>0) 
                    && System.currentTimeMillis()
                        - getLastSendTime() > backoff.current()) 
                    {
                        // send data to awake keepalive mechanism
                        if(debug) System.out.println("SendProcess sending 5: (No Interaction): "
                            + queue.getBaseSeq() + " w:" + backoff.current());
                        try
                        { this.transport.send(new Packet(new byte[0], 
                            -1, queue.getBaseSeq(), (short) 4)); }
                        catch(Throwable t) { } // ignore problems here..                            
                        markSent();
                        
                        // increase back off as we have had no interaction 
                        // for a while
                        backoff.advance();
                    }
                }
                else
                {
                    markSent();
                    backoff.reset();
                    if(debug) System.out.println("SendProcess sending 10 - (1): send data: " + p.length);                                                

                    // submit fresh data or retransmit data to other side
                    for(int i=0;i<p.length;i++)
                    {
                        // A 1 ms pause paces consecutive packets.
                        try { Thread.sleep(1); }
                        catch(Throwable t) { }
                        ((PendingPacket)p[i]).start();
                        this.transport.send(p[i]);
                    }                                        
                }
                p = null;
            }
            catch(Throwable t) { } // ignore problems here..
        }	
    }
}
