package unnamed;

import java.util.Vector;

import lorlelin.util.typeSpecificVector.IntVector;

/**
 * The receiving side of one transfer, keyed by its start/end pair: it binds the files that each
 * group of the transfer names to their disk data tasks in the registry, and reports in a
 * DiskDataItem how far the transfer is (subId 0 receiving, 1 all files bound and done, 2
 * cancelled, which makes the receiver drop the process).
 */
public class ReceivingProcess {
    public static final int STATUS_RECEIVING = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_CANCELLED = 2;

    private final long startByte;
    private final long endByte;
    private CacheFileEntry currentEntry = null;
    private boolean cancelled = false;
    private final Vector tasks = new Vector(4, 4);
    private DiskDataRegistry registry = null;

    public ReceivingProcess(long startByte, long endByte) {
        this.startByte = startByte;
        this.endByte = endByte;
    }

    public long getStartByte() { return startByte; }
    public long getEndByte() { return endByte; }

    public synchronized CacheFileEntry getCurrentEntry() { return currentEntry; }
    public synchronized void setCurrentEntry(CacheFileEntry entry) { this.currentEntry = entry; }

    public synchronized void cancel() { cancelled = true; }
    public synchronized boolean isCancelled() { return cancelled; }

    /**
     * Binds each file of the group to its task; the files without one are listed in parentIds,
     * the bound ones in childIds.
     */
    public synchronized void processDataGroup(DiskGroupInfo group, Vector files, DiskDataRegistry registry, DiskDataItem update) {
        this.registry = registry;
        if (cancelled) {
            update.subId = STATUS_CANCELLED;
            return;
        }
        IntVector bound = new IntVector();
        IntVector missing = new IntVector();
        for (int i = 0; i < files.size(); i++) {
            DiskFileInfo file = (DiskFileInfo) files.elementAt(i);
            DiskData task = registry.findTask(group, file);
            if (task == null) {
                missing.add(file.fileId);
                continue;
            }
            if (!tasks.contains(task)) {
                registry.attachTask(task);
                tasks.addElement(task);
            }
            bound.add(file.fileId);
        }
        update.childIds = bound.getArray();
        update.parentIds = missing.size() > 0 ? missing.getArray() : null;
        update.flags = files.size();
        update.subId = (group.complete && missing.size() == 0 && allDone()) ? STATUS_DONE : STATUS_RECEIVING;
    }

    /** Fills in the state of the transfer: cancelled, done when every bound task is done. */
    public synchronized void updateStatus(DiskDataItem item, DiskDataRegistry registry) {
        this.registry = registry;
        if (cancelled) {
            item.subId = STATUS_CANCELLED;
            return;
        }
        IntVector done = new IntVector();
        for (int i = 0; i < tasks.size(); i++) {
            DiskData task = (DiskData) tasks.elementAt(i);
            if (task.isDone())
                done.add((int) task.getFileId());
        }
        item.childIds = done.getArray();
        item.subId = (tasks.size() > 0 && done.size() == tasks.size()) ? STATUS_DONE : STATUS_RECEIVING;
    }

    /** Lets go of the bound tasks. */
    public synchronized void endReceiving() {
        if (registry != null) {
            for (int i = 0; i < tasks.size(); i++)
                registry.detachTask((DiskData) tasks.elementAt(i));
        }
        tasks.removeAllElements();
    }

    private boolean allDone() {
        for (int i = 0; i < tasks.size(); i++)
            if (!((DiskData) tasks.elementAt(i)).isDone())
                return false;
        return true;
    }

    /** The number of received segments, or -1 when the tracker has them all. */
    public static long countCompletedSegments(SegmentTracker tracker) {
        if (tracker.isComplete())
            return -1;
        long count = 0;
        for (int i = 0; i < tracker.getSegmentCount(); i++)
            if (tracker.isReceived(i))
                count++;
        return count;
    }
}
