package unnamed;

/**
 * 
 * 
 * PendingCall + target IDs
 *
 */
public class MonitorRequest {
    /**
     * Call to send, with the IDs it targets.
     */
    public PendingCall request;
    public long[] ids;
}
