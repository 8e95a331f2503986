/*
 * Keeps a serializable list of pending offline disk activities and answers queries about them.
 * Every change to the list ends in notifyChanged, which asks the CacheManager listener to save. A
 * shared cursor lets takeNextActivity and takeOfflineActivity hand out matching entries one at a
 * time. Removals before the cursor shift it back, so the scan resumes at the same entry. Sync
 * takes three steps: startSync builds a ChangeSet from the linked commands for one target,
 * getSyncBatch hands out its groups, and removeSyncedActivities drops the commands that were
 * confirmed.
 */
package unnamed;

import java.io.Serializable;
import java.util.Vector;

public class OfflineActivityManager implements Serializable
{
    /**
     * Keeps earlier saved instances readable as long as the fields stay compatible.
     */
    public static final long serialVersionUID = -920414214646567061L;

    /**
     * Holds DiskRequest entries in insertion order. The add methods set these states: 1 for
     * modify, 2 for delete, 3 for rename and 4 for create.
     */
    private Vector activities = null;

    private CacheManager listener = null;

    /**
     * The cursor is saved with the list, so a restored manager resumes its scan where it stopped.
     */
    private int cursor = 0;

    /**
     * This field is transient, so after deserialization it is null and getSyncBatch returns null
     * until startSync runs.
     */
    private transient ChangeSet pendingBatch = null;

    /**
     * The list starts empty with capacity 8 and grows by 8. A null listener means changes are
     * never saved.
     */
    public OfflineActivityManager(CacheManager listener)
    {
        activities = new Vector(8, 8);
        this.listener = listener;
    }

    /**
     * Matches the start and end offsets only; getGroupId is not compared, so a delete from any
     * user counts.
     */
    public synchronized boolean hasDeleteActivity(long groupId, long chunkOffset)
    {
        DiskRequest dr = null;
        for (int i = 0; i < this.activities.size(); i++)
        {
            dr = (DiskRequest) this.activities.elementAt(i);
            if (dr.getStartOffset() == groupId && dr.getEndOffset() == chunkOffset && dr.getState() == 2)
            {
                return true;
            }
        }

        return false;
    }

    public synchronized boolean hasRenameActivity(long groupId, long chunkOffset)
    {
        DiskRequest dr = null;
        for (int i = 0; i < this.activities.size(); i++)
        {
            dr = (DiskRequest) this.activities.elementAt(i);
            if (dr.getStartOffset() == groupId && dr.getEndOffset() == chunkOffset && dr.getState() == 3)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects, in list order, the end offsets of state-3 entries in groupId whose ids[1] equals
     * oldOffset. For example, entries ending at 12 and 15, both with ids[1] == 40, give {12, 15}.
     * When nothing matches, the result is null rather than an empty array.
     */
    public synchronized long[] getRenameIdsAt1(long groupId, long oldOffset)
    {
        LongVector result = null;

        DiskRequest dr = null;
        for (int i = 0; i < this.activities.size(); i++)
        {
            dr = (DiskRequest) this.activities.elementAt(i);
            if (dr.getStartOffset() == groupId && dr.getState() == 3 && dr.ids != null && dr.ids[1] == oldOffset)
            {
                if (result == null) result = new LongVector();
                result.addElement(new Long(dr.getEndOffset()));
            }
        }

        if (result == null) return null;

        return result.toLongArray();
    }

    public synchronized long[] getRenameIdsAt0(long groupId, long newOffset)
    {
        LongVector result = null;

        DiskRequest dr = null;
        for (int i = 0; i < this.activities.size(); i++)
        {
            dr = (DiskRequest) this.activities.elementAt(i);
            if (dr.getStartOffset() == groupId && dr.getState() == 3 && dr.ids != null && dr.ids[0] == newOffset)
            {
                if (result == null) result = new LongVector();
                result.addElement(new Long(dr.getEndOffset()));
            }
        }

        if (result == null) return null;

        return result.toLongArray();
    }

    public synchronized int getActivityCount()
    {
        return this.activities.size();
    }

    /**
     * Both take methods advance this one cursor, so reset it before each new pass or the entries
     * before it are skipped.
     */
    public synchronized void resetCursor()
    {
        this.cursor = 0;
    }

    /**
     * Scans from the cursor for an unlinked entry whose group id equals storeTo, and moves the
     * cursor just past the match. With matches at 2 and 5, successive calls return index 2, then
     * 5, then null. The returned entry stays in the list.
     */
    public synchronized DiskRequest takeNextActivity(long storeTo)
    {
        DiskRequest entry = null;
        for (int i = this.cursor; i < this.activities.size(); i++)
        {
            entry = (DiskRequest) this.activities.elementAt(i);
            if (entry.isLinked() == false && entry.getGroupId() == storeTo)
            {
                this.cursor = i + 1;
                return entry;
            }
        }

        return null;
    }

    /**
     * Accepts only linked entries that have no command, have a non-null group, and whose start
     * offset equals storeTo.
     */
    public synchronized DiskRequest takeOfflineActivity(long storeTo)
    {
        System.out.println("takeOfflineActivityForDeviceSide 10: " + storeTo + ":" + this.activities.size());
        DiskRequest entry = null;
        for (int i = this.cursor; i < this.activities.size(); i++)
        {
            System.out.println("takeOfflineActivityForDeviceSide 20: " + i);
            entry = (DiskRequest) this.activities.elementAt(i);
            if (entry.isLinked() && entry.command == null && (entry.getStartOffset() == storeTo) && entry.getGroup() != null)
            {
                this.cursor = i + 1;
                System.out.println("takeOfflineActivityForDeviceSide 30: " + i + ":" + this.cursor);
                return entry;
            }
        }

        return null;
    }

    /**
     * Any earlier batch is cleared first. If no linked command targets syncFrom, the batch stays
     * null.
     */
    public synchronized void startSync(DiskDataGroupUserManager syncFrom)
    {
        if (this.pendingBatch != null)
        {
            // clear out old sync operation
            this.pendingBatch.clear();
            this.pendingBatch = null;
        }

        Vector unsyncedActivities = collectSyncedActivities(syncFrom.getInternalId());
        if (unsyncedActivities != null)
        {
            this.pendingBatch = new ChangeSet();
            this.pendingBatch.mergeEntries(unsyncedActivities);
            this.pendingBatch.buildKeys();
        }
    }

    public synchronized Vector getSyncBatch()
    {
        if (this.pendingBatch == null) return null;
        return this.pendingBatch.nextGroup();
    }

    /**
     * Takes the command of each linked entry whose third value equals storeTo. Returns null, not
     * an empty Vector, when none match.
     */
    private synchronized Vector collectSyncedActivities(long storeTo)
    {
        DiskRequest entry = null;
        Vector syncedSet = null;

        for (int i = 0; i < this.activities.size(); i++)
        {
            entry = (DiskRequest) this.activities.elementAt(i);
            if (entry.isLinked() && entry.command != null && entry.command.getThirdValue() == storeTo)
            {
                if (syncedSet == null) syncedSet = new Vector();
                syncedSet.addElement(entry.command);
            }
        }

        return syncedSet;
    }

    /**
     * Entries are matched by command hash code, and at most one entry is removed per listed
     * command. The listener saves once, and only if something was removed.
     */
    public synchronized void removeSyncedActivities(Vector syncedList)
    {
        if (syncedList == null) return;

        boolean removedAny = false;

        DiskCommand cmd = null;
        DiskRequest entry = null;
        for (int i = 0; i < syncedList.size(); i++)
        {
            cmd = (DiskCommand) syncedList.elementAt(i);
            for (int j = 0; j < this.activities.size(); j++)
            {
                entry = (DiskRequest) this.activities.elementAt(j);
                if (entry.isLinked() && entry.command != null && entry.command.hashCode() == cmd.hashCode())
                {
                    this.activities.removeElementAt(j);
                    // Keeps the cursor on the same next entry: with cursor 3, removing index 1
                    // moves that entry to 2, and the cursor becomes 2.
                    if (j < this.cursor) this.cursor--;
                    removedAny = true;
                    break;
                }
            }
        }

        if (removedAny)
        {
            notifyChanged();
        }
    }

    /**
     * Matches by hash code and removes only the first match; a null or absent entry triggers no
     * save.
     */
    public synchronized void removeActivity(DiskRequest entry)
    {
        if (entry == null) return;

        for (int i = 0; i < this.activities.size(); i++)
        {
            if (this.activities.elementAt(i).hashCode() == entry.hashCode())
            {
                System.out.println("removeOfflineActivity removeOfflineActivity: " + entry.getEndOffset());
                this.activities.removeElementAt(i);
                if (i < this.cursor) this.cursor--;
                notifyChanged();
                return;
            }
        }
    }

    /**
     * Called only from synchronized methods, so it runs under their lock.
     */
    private void notifyChanged()
    {
        if (this.listener != null) this.listener.save();
    }

    /**
     * Adds one entry per offset unless a linked, command-free entry with the same pair values,
     * group and offset already exists. chunkOffsets must not be null.
     */
    public synchronized void addFileUpdates(KeyPair pair, long groupId, long[] chunkOffsets)
    {
        boolean alreadyExists = false;
        boolean addNew = false;
        DiskRequest entry = null;

        for (int i = 0; i < chunkOffsets.length; i++)
        {
            long fileId  = chunkOffsets[i];
            System.out.println("addFileIDsToUpdateDeviceSide addFileIDsToUpdateDeviceSide 10: " + pair.first + ":" + pair.second + ":" + groupId + ":" + fileId);

            alreadyExists = false;
            for (int j = 0; j < this.activities.size(); j++)
            {
                entry = (DiskRequest) this.activities.elementAt(j);
                if (entry.isLinked() && entry.command == null && entry.getGroup() != null && entry.getGroup().first == pair.first && entry.getGroup().second == pair.second && entry.getStartOffset() == groupId && entry.getEndOffset() == fileId)
                {
                    alreadyExists = true;
                    break;
                }
            }

            if (alreadyExists == false)
            {
                entry = new DiskRequest(pair, groupId, fileId);
                this.activities.addElement(entry);
                addNew = true;
                System.out.println("addFileIDsToUpdateDeviceSide addFileIDsToUpdateDeviceSide 20 (store)");
            }
        }

        if (addNew)
        {
            notifyChanged();
        }
    }

    /**
     * Skips any command whose hash code already appears on a linked entry, and saves once if any
     * command was added.
     */
    public synchronized void addDeviceActivities(Vector newActivities)
    {
        boolean alreadyExists = false;
        boolean addNew = false;
        DiskRequest entry = null;

        for (int i = 0; i < newActivities.size(); i++)
        {
            DiskCommand cmd = (DiskCommand) newActivities.elementAt(i);
            System.out.println("addActivityDeviceSide addActivityDeviceSide 10: " + cmd.getFirstValue() + ":" + cmd.getSecondValue() + ":" + cmd.getThirdValue() + ":" + cmd.getFourthValue());

            alreadyExists = false;
            for (int j = 0; j < activities.size(); j++)
            {
                entry = (DiskRequest) activities.elementAt(j);
                if (entry.isLinked() && entry.command != null && entry.command.hashCode() == cmd.hashCode())
                {
                    alreadyExists = true;
                    break;
                }
            }

            if (alreadyExists == false)
            {
                entry = new DiskRequest(cmd);
                activities.addElement(entry);
                addNew = true;
                System.out.println("addActivityDeviceSide addActivityDeviceSide 20 (store)");
            }
        }

        if (addNew)
        {
            notifyChanged();
        }
    }

    /**
     * Unlike the batch adds, this saves immediately after inserting.
     */
    public synchronized void addModifyActivity(long userId, long groupId, long chunkOffset)
    {
        System.out.println("addActivityModify addActivityModify 10");

        boolean mayInsert = true;
        DiskRequest entry = null;
        for (int i = 0; i < this.activities.size(); i++)
        {
            entry = (DiskRequest) this.activities.elementAt(i);
            if (entry.getGroupId() == userId && entry.getStartOffset() == groupId && entry.getEndOffset() == chunkOffset && entry.getState() == 1)
            {
                mayInsert = false;
                break;
            }
        }

        if (mayInsert)
        {
            entry = new DiskRequest(userId, groupId, chunkOffset);
            entry.setState(1);
            this.activities.addElement(entry);
            notifyChanged();
            System.out.println("addActivityModify addActivityModify 20 (store)");
        }
    }


    /**
     * A null array is ignored, and one save covers the whole call.
     */
    public synchronized void addDeleteActivities(long userId, long groupId, long[] deletes)
    {
        if (deletes == null) return;

        DiskRequest entry = null;
        boolean mayInsert = true;
        boolean addedNew = false;

        for (int i = 0; i < deletes.length; i++)
        {
            long chunkOffset = deletes[i];
            System.out.println("addActivityDelete addActivityDelete 10: " + (userId) + ":" + groupId + ":" + chunkOffset + ":" + deletes.length);
            mayInsert = true;
            for (int j = 0; j < this.activities.size(); j++)
            {
                entry = (DiskRequest) this.activities.elementAt(j);
                if (entry.getGroupId() == userId && entry.getStartOffset() == groupId && entry.getEndOffset() == chunkOffset && entry.getState() == 2)
                {
                    mayInsert = false;
                    break;
                }
            }

            if (mayInsert)
            {
                entry = new DiskRequest(userId, groupId, chunkOffset);
                entry.setState(2);
                this.activities.addElement(entry);
                addedNew = true;
                System.out.println("addActivityDelete addActivityDelete 20 (store)");
            }
        }

        if (addedNew)
        {
            notifyChanged();
        }
    }

    /**
     * Entries without text are rejected. The state is set to 4 before the duplicate check, so
     * entry is changed even when it is not added. The check compares offsets and state but not the
     * group id.
     */
    public synchronized void addCreateActivity(DiskRequest entry)
    {
        System.out.println("addActivityCreate addActivityCreate 10");

        if (entry == null) return;
        if (entry.text == null) return;

        entry.setState(4);

        DiskRequest compare = null;
        boolean mayAdd = true;
        for (int i = 0; i < this.activities.size(); i++)
        {
            compare = (DiskRequest) this.activities.elementAt(i);
            if ((compare.getStartOffset() == entry.getStartOffset()) && (compare.getEndOffset() == entry.getEndOffset()) && (compare.getState() == entry.getState()))
            {
                mayAdd = false;
                break;
            }
        }

        if (mayAdd)
        {
            this.activities.addElement(entry);
            notifyChanged();
            System.out.println("addActivityCreate addActivityCreate 20 (store)");
        }
    }


    /**
     * The Vectors are parallel to oldChunks: element i of each belongs to oldChunks[i]. Any null
     * argument makes the call do nothing.
     */
    public synchronized void addRenameActivities(long userId, long groupId, long[] oldChunks, Vector oldNames, Vector oldDates, Vector newIds)
    {
        if (oldChunks == null) return;
        if (oldNames == null) return;
        if (oldDates == null) return;
        if (newIds == null) return;

        DiskRequest entry = null;

        for (int i = 0; i < oldChunks.length; i++)
        {
            // Long.MIN_VALUE marks that no earlier rename was found for this chunk.
            long otherGroupId = Long.MIN_VALUE;

            long chunkOffset = oldChunks[i];
            System.out.println("addActivityRename addActivityRename 10: " + (userId) + ":" + groupId + ":" + chunkOffset + ":" + oldChunks.length);
            for (int j = 0; j < this.activities.size(); j++)
            {
                entry = (DiskRequest) this.activities.elementAt(j);
                if (entry.getGroupId() == userId && entry.getStartOffset() == groupId && entry.getEndOffset() == chunkOffset && entry.getState() == 3)
                {
                    // remove outdated rename, will be replaced now
                    otherGroupId = entry.ids[0];
                    this.activities.removeElementAt(j);
                    if (j < this.cursor) this.cursor--;
                    System.out.println("addActivityRename addActivityRename 20 (exist)");
                    break;
                }
            }

            // insert new rename
            entry = new DiskRequest(userId, groupId, chunkOffset);
            entry.setState(3);
            entry.names = (String[]) oldNames.elementAt(i);
            entry.values = (String[]) oldDates.elementAt(i);

            // When a rename replaces an older one, the first id carries over: old ids {10, 20}
            // with new ids {30, 40} give {10, 40}.
            if (otherGroupId != Long.MIN_VALUE)
            {
                // keep the first id of the replaced rename
                entry.ids = new long[] {otherGroupId, ((long[]) newIds.elementAt(i))[1]};
            }
            else
            {
                entry.ids = (long[]) newIds.elementAt(i);
            }

            // added replacement of old activity
            this.activities.addElement(entry);
            System.out.println("addActivityRename addActivityRename 30 (new)");
        }
        // Saves even when oldChunks is empty, since this save is not guarded by an added flag.
        notifyChanged();
    }

    public synchronized void dump()
    {
        DiskRequest dr = null;
        System.out.println("OfflineActivityManager OfflineActivityManager ***()()(): " + getActivityCount());
        for (int i = 0; i < this.activities.size(); i++)
        {
            dr = (DiskRequest) this.activities.elementAt(i);
            System.out.println("OfflineActivityManager ### : " + dr.getStartOffset() + " : " + dr.getEndOffset() + " : " + dr.getState());
        }
    }
}
