package unnamed;

/**
 * 
 *
 * Controllable Monitor Record contains pending ID, creation time and a counter
 */
public class MonitorRecord extends TaskStats {
    public final static long NOT_SET = Long.MIN_VALUE;
    /**
     * Next value above NOT_SET.
     */
    public final static long NOT_SET_NEXT = NOT_SET + 1;

    public long pendingId = Long.MIN_VALUE;
    public long createdAt = System.currentTimeMillis();

    public long count2 = 0;

    public MonitorRecord() {
        super();

        // Start and end times use Long.MIN_VALUE as not set.
        startTime = Long.MIN_VALUE;
        endTime = Long.MIN_VALUE;
        label = null;
        enabled = false;
    }
}
