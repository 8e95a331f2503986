/*
 * Serializable record keyed by a source id and a target id, with a last-seen time, an active flag
 * and a status that threads may update.
 */
package unnamed;

import java.io.Serializable;

public class FileRecordKey implements Serializable {
    public final static long serialVersionUID = 8927653056512899083L;

    /**
     * The two ids are assigned only in the constructor, so their getters are left unsynchronized.
     */
    private long sourceId = Long.MIN_VALUE;
    private long targetId = Long.MIN_VALUE;
    private long lastSeen = Long.MIN_VALUE;

    private boolean active = false;
    private int status = Integer.MIN_VALUE;

    public FileRecordKey(long aid, long tid) {
        sourceId = aid;
        targetId = tid;
    }

    public long getSourceId() {
        return sourceId;
    }

    public long getTargetId() {
        return targetId;
    }
    
    /**
     * The changing fields use synchronized accessors, so a value set by one thread is visible to
     * others.
     */
    public synchronized void setLastSeen(long time) {
        lastSeen = time;
    }

    public synchronized long getLastSeen() {
        return lastSeen;
    }

    public synchronized void setStatus(int s) {
        status = s;
    }

    public synchronized void setActive(boolean a) {
        active = a;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized int getStatus() {
        return status;
    }   
}
