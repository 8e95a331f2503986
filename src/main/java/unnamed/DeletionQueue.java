package unnamed;

/**
 * The journal of the files of a remote disk that were deleted through the share but may still be
 * restored (undelete, or a rename onto their name): a file stays active while its id is queued.
 */
public class DeletionQueue {
    private final AppDiskDataManager host;
    private final LongVector ids = new LongVector(8, 8);

    public DeletionQueue(AppDiskDataManager host) {
        this.host = host;
    }

    public synchronized void add(long fileId) {
        if (!contains(fileId))
            ids.addElement(new Long(fileId));
    }

    public synchronized void remove(long fileId) {
        for (int i = ids.size() - 1; i >= 0; i--)
            if (ids.getLong(i) == fileId)
                ids.removeElementAt(i);
    }

    public synchronized boolean contains(long fileId) {
        for (int i = 0; i < ids.size(); i++)
            if (ids.getLong(i) == fileId)
                return true;
        return false;
    }

    public synchronized void stop() {
        ids.removeAllElements();
    }
}
