package unnamed;

import lorlelin.service.messaging.Message;

public class CallRunner implements Runnable
{
	private int timeoutMillis = 1000;

    private PendingCall call = null;
    public boolean running = false;
    public long[] receiverIds = null;
    
    // optional pool in which the timeout watcher runs
    private String poolName = null; 

    public void setPoolName(String poolName) {
    	this.poolName = poolName;
    }
    
    public Message callSingle(PendingCall call, long receiverId,	int timeoutMillis) 
    	throws Exception 
    {
    	// A one-receiver call, so only slot 0 of the result array is used.
    	return call(call, new long[] { receiverId }, timeoutMillis)[0];
    }
    
    /**
     * Makes a remote procedure call, suspending the current thread until the call returns or a timeout is exceeded.
     */
    public Message[] call(PendingCall call, long[] receiverIds,	int timeoutMillis) 
    	throws Exception {
    	
        // Timeouts of 100 ms or less are rejected. The watcher only checks every 800 ms, so a
        // shorter limit could not be kept anyway.
        if ( timeoutMillis <= 100 ) {
            throw new Exception("CallRunner error: Timeout value is too small");
        }
        
        // An empty list is rejected here. A null array fails with NullPointerException on the
        // length check.
        if ( receiverIds.length == 0 ) {
            throw new Exception("CallRunner error: receiverIDs length is zero");
        }
        
        // Set request timeout
        this.timeoutMillis = timeoutMillis;

        // Send call
        this.call = call;
        this.receiverIds = receiverIds;
        
        // This must be true before the watcher starts, or run() would leave its loop at once.
        running = true;

        // Start a thread to track the timeout
        if (poolName != null) {
            // The watcher runs on another thread while this thread blocks in receiveAll below.
            ThreadPoolManager.submitTask(poolName, this);
        } else {
            TimedBuffer.getInstance().add("GENERAL_SERVICE_THREAD_POOL_M100",
                        this, -1);
        }
        // Block until the result is received
        Message[] results = this.call.receiveAll(this.receiverIds);

        this.onResults(results);
        this.running = false;
        return results;
    }


    /**
     * Periodically checks if the service call has been satisfied.
     */
    public void run() {
        try {
            long startTime = System.currentTimeMillis();
            // The loop ends when call() clears running after the results arrive, on cancellation,
            // or on timeout. It checks every 800 ms, so a timeout can fire up to about 800 ms
            // late.
            while (running) {
                // Cancelled?
                if (call.getMessage().isCancelled()) {
                    running = false;
                }

                // Timed out?
                if (System.currentTimeMillis() - startTime > timeoutMillis) {
                    // running is cleared first so the loop stops. cancel then fills the result
                    // slots that have no reply yet.
                    running = false;
                    onTimeout();
                    call.cancel();
                }
                Thread.sleep( 800L );
            }
        } catch (Exception e) {
            System.out.println( "Error in call runner: " + e );
        }
    }


    /**
     * Called with the results once the call has returned.
     */
    public void onResults(Message results[]) {
    }

    
    public void onTimeout() {
        System.out.println("CallRunner timeoutAction");
    }
}
