package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * The subscribers of a disk data group: one FileRecordKey per (sender id, file id), with the time
 * it was last seen, whether it is active and the version (status) it holds.
 */
public class SubscriberTable implements Serializable {
    public static final long serialVersionUID = -5473301823950155734L;

    /** A subscriber not seen for this long no longer counts as current. */
    public static final long FRESH_MS = 30 * 60 * 1000L;

    private Vector records = new Vector(2, 2);

    public static boolean isFresh(long lastSeen) {
        return System.currentTimeMillis() - lastSeen < FRESH_MS;
    }

    public synchronized FileRecordKey find(long senderId, long fileId) {
        for (int i = 0; i < records.size(); i++) {
            FileRecordKey r = (FileRecordKey) records.elementAt(i);
            if (r.getSourceId() == senderId && r.getTargetId() == fileId)
                return r;
        }
        return null;
    }

    public synchronized void addOrUpdate(long senderId, long fileId, long time, boolean active, int status) {
        FileRecordKey r = find(senderId, fileId);
        if (r == null) {
            r = new FileRecordKey(senderId, fileId);
            records.addElement(r);
        }
        r.setLastSeen(time);
        r.setActive(active);
        r.setStatus(status);
    }

    public synchronized Vector copyAll() {
        return (Vector) records.clone();
    }

    /** The active subscribers seen recently. */
    public synchronized Vector getValidEntries() {
        Vector v = new Vector();
        for (int i = 0; i < records.size(); i++) {
            FileRecordKey r = (FileRecordKey) records.elementAt(i);
            if (r.isActive() && isFresh(r.getLastSeen()))
                v.addElement(r);
        }
        return v;
    }

    public synchronized boolean hasValid() {
        return getValidEntries().size() > 0;
    }

    /** True when the subscriber is active and was seen recently. */
    public synchronized boolean isRegistered(long senderId, long fileId) {
        FileRecordKey r = find(senderId, fileId);
        return r != null && r.isActive() && isFresh(r.getLastSeen());
    }

    public synchronized boolean isActive(long senderId, long fileId) {
        return isRegistered(senderId, fileId);
    }

    /** Last time the subscriber was seen, -1 if unknown. */
    public synchronized long getTimestamp(long senderId, long fileId) {
        FileRecordKey r = find(senderId, fileId);
        return r == null ? -1 : r.getLastSeen();
    }

    /** The version the subscriber holds, Integer.MIN_VALUE if unknown. */
    public synchronized int getLevel(long senderId, long fileId) {
        FileRecordKey r = find(senderId, fileId);
        return r == null ? Integer.MIN_VALUE : r.getStatus();
    }

    public synchronized int getPriority(long senderId, long fileId) {
        return getLevel(senderId, fileId);
    }
}
