package unnamed;

import java.util.Vector;

/**
 * The files a subscriber is syncing right now, one FileSyncState per device and file id; a file
 * with an active syncer is kept in the cache.
 */
public class ActiveSyncerManager {

    private Vector entries = new Vector(8, 8);

    /** Adds the state, or refreshes the one already kept for its device and file. */
    public synchronized FileSyncState addEntry(FileSyncState state) {
        FileSyncState old = findEntry(state.getDeviceId(), state.getFileId());
        if (old != null) {
            old.resetLastUpdateTime();
            return old;
        }
        entries.addElement(state);
        return state;
    }

    /**
     * Claims the file for the syncer subId/subInternalId: false when a syncer already holds it,
     * the caller itself included.
     */
    public synchronized boolean register(long deviceId, long fileId, long subId, long subInternalId) {
        if (findEntry(deviceId, fileId) != null)
            return false;
        entries.addElement(new FileSyncState(deviceId, fileId, subId, subInternalId));
        return true;
    }

    public synchronized FileSyncState findEntry(long deviceId, long fileId) {
        for (int i = 0; i < entries.size(); i++) {
            FileSyncState s = (FileSyncState) entries.elementAt(i);
            if (s.getDeviceId() == deviceId && s.getFileId() == fileId)
                return s;
        }
        return null;
    }

    public synchronized void removeEntry(FileSyncState state) {
        FileSyncState s = findEntry(state.getDeviceId(), state.getFileId());
        if (s != null)
            entries.removeElement(s);
    }

    public synchronized void clear() {
        entries.removeAllElements();
    }
}
