/*
 * Keeps, for one device id and file id, a vector of DiskData items backed by chunk files under the
 * cache data path, together with subscriber records (DeltaList), a version counter and a FileEntry
 * describing the file or directory on disk. Incoming instructions go through acceptRange and
 * tryRemove, which use FileDifference to apply delta chunks to the item reporting isActive(),
 * write results to new chunks named from CacheManager.nextSequence() stamps, and may copy the
 * result over the original file. createEntry answers a subscriber with either the whole active
 * item or the chain found by getIndexesFor. Most mutations end in store(), which first throttles a
 * last-access update through flush() and then hands the object to CacheManager.storeDiskData,
 * throwing if that reports false. Directory bookkeeping (parent id lists, renames, moves) goes
 * through NameIDMapper and parent groups fetched from CacheManager, and copy loops are interrupted
 * through a ToggleFlag that deleteFiles() sets.
 */
package unnamed;

import com.starla.server.filesys.FileName;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import lorlelin.util.typeSpecificVector.IntVector;

/**
 * Stored as a whole by the cache. lastCheckTime, listener and tracker are transient, so after
 * deserialization lastCheckTime reads 0, no listener is attached and the tracker is rebuilt on
 * demand by getTracker().
 */
public class DiskDataGroup implements Serializable, DiskDataHolder {
    public static final long serialVersionUID = -7038491313110420254L;

    /**
     * Compared with each added item's getFileId() in addItem, and passed as the device part of
     * this group's chunk names.
     */
    private long deviceId = -1;
    /**
     * Compared with each added item's getFileKey(). Only discardFrom changes it, and it renames
     * the chunk files at the same time.
     */
    private long fileId = -1;
    /**
     * Time of the last access pushed to NameIDMapper by flush(). Because it reads 0 after
     * deserialization, the next flush() records an access at once.
     */
    private transient long lastCheckTime = -1;
    /**
     * DiskData items of this group; capacity starts at 3 and grows by 3. close(boolean) sets it to
     * null, and afterwards only getItemCount() and sync() test for null.
     */
    private Vector diskDatas = null;

    /**
     * Subscriber records keyed by sender and file id; sync() reads them through copyAll() as
     * FileRecordKey entries to find the lowest version still referenced.
     */
    private DeltaList deltas = null;
    /**
     * Last number handed out by getFileCount(). initialize seeds it with a random value in [0,
     * 2000000000), and after each increment it stays within 1..2000000000.
     */
    private int versionCounter = -1;
    /**
     * Entry describing the file or directory on disk: name holds the parent path, location the
     * file name (null for a directory), and ids the child ids of a directory. Null until
     * getInfoFor, setInfo or writeTo fills it.
     */
    private FileEntry overheadInfo = null;

    /**
     * Returned by isFull(). verifyIntegrity sets it after dropping this id from the parent's ids,
     * and isReady clears it after putting the id back.
     */
    private boolean subscribed = false;
    /**
     * Returned by isEmpty(). When false, applying deltas also copies the result to the original
     * file or refreshes the idle reference copy. When true, replaceDiskData keeps the idle item.
     */
    private boolean synced = false;
    /**
     * Path text returned by getPath(). It is also the key looked up in RuleManager before a copy
     * replaces the original file.
     */
    private String label = "";
    /**
     * Modification time and length of the original file when last recorded; isOpen() compares the
     * file against it to detect outside changes.
     */
    private FileStamp originalStamp =null;

    /**
     * Receives onDeleted, onAbort and onUpdate calls. Being transient, it has to be attached again
     * through addListener after deserialization.
     */
    private transient DiskDataListener listener = null;
    /**
     * Flag shared between the copy loops and deleteFiles(); created on first use by getTracker().
     */
    private transient ToggleFlag tracker = null;

    /**
     * Returned by isDirty() and set by setActive(); no other code reads it.
     */
    private boolean syncing = false;

    /** Made here and not yet known to the peer. */
    private boolean created = false;
    /** Marked deleted, not yet carried out. */
    private boolean deleted = false;

    /**
     * Creates the group and stores it at once, so construction throws if CacheManager refuses the
     * store.
     */
    public DiskDataGroup(long senderId, long fileId) throws Exception {
        initialize(senderId, fileId);
    }

    /**
     * store() runs last because it hands the whole object, including the vector and DeltaList just
     * created, to CacheManager.
     */
    private void initialize(long senderID, long fileID) throws Exception {
        diskDatas = new Vector(3, 3);
        this.deviceId = senderID;
        this.fileId = fileID;
        versionCounter = (int) (2000000000.0 * Math.random());
        deltas = new DeltaList();
        store();
    }

    /**
     * Locks on the class object rather than the instance, so deleteFiles(), which takes no
     * instance lock, and the synchronized copy loops share one lazily created flag.
     */
    private ToggleFlag getTracker() {
        synchronized (DiskDataGroup.class) {
            if (tracker == null)
                tracker = new ToggleFlag();
            return tracker;
        }
    }

    /**
     * Throttles access updates to one per five minutes. With lastCheckTime at 1,000,000 and the
     * clock at 1,200,000, the 200,000 ms gap is within 300,000 ms and nothing happens; at
     * 1,400,000 the time is recorded and sent to NameIDMapper. Math.abs makes a clock set back by
     * more than the window trigger an update as well.
     */
    public synchronized void flush() {
        if (Math.abs(System.currentTimeMillis() - lastCheckTime) <= 5 * 60 * 1000)
            return; //not yet
        lastCheckTime = System.currentTimeMillis();
        NameIDMapper.getInstance().setLastCacheAccess(deviceId, fileId, lastCheckTime);
    }

    /**
     * Sums getDiskLength() over all items and reports the total to NameIDMapper as this group's
     * cache size, with a negative sum clamped to 0. Methods that add or remove items run it
     * afterwards.
     */
    public synchronized void reset() {
        long size = 0;
        for (int j = 0; j < diskDatas.size(); j++) {
            DiskData delta = ((DiskData) diskDatas.elementAt(j));
            size += delta.getDiskLength();
        }
        if (size < 0) size = 0;
        NameIDMapper.getInstance().updateCacheSize(deviceId, fileId, size);
    }

    public synchronized boolean isDirty() {
        return syncing;
    }

    public synchronized void setActive(boolean active) throws Exception {
        syncing = active;
        store();
    }

    public synchronized String getPath() {
        return label;
    }

    /**
     * A null path is ignored. A path equal to the label except for case, such as a/B over A/b,
     * changes nothing and is not stored.
     */
    public synchronized void setPath(String path) throws Exception {
        if (path == null) return;
        if (label.equalsIgnoreCase(path))
            return;
        label = path;
        store();
    }

    /**
     * Returns the synced flag.
     */
    public synchronized boolean isEmpty() {
        return synced;
    }

    /**
     * Stores only when the flag actually changes.
     */
    public synchronized void setPersistent(boolean sync) throws Exception {
        if (synced == sync) return;
        synced = sync;
        store();
    }

    /**
     * Returns the subscribed flag.
     */
    public synchronized boolean isFull() {
        return subscribed;
    }

    /**
     * Sets the shared tracker without taking the instance lock, so it can reach a copy loop
     * running inside a synchronized method. Those loops see the flag after copyFile returns, then
     * clear it, wait one second and copy again.
     */
    public void deleteFiles() {
        getTracker().setFlag();
    }

    /**
     * Advances versionCounter, persists it and returns it. The result is never 0: the seed is at
     * least 0, so the first increment gives at least 1, and a counter of 2000000000 becomes
     * 2000000001, which is reset to 1.
     */
    public synchronized int getFileCount() throws Exception {
        //make sure to avoid 0 value
        versionCounter++;
        if (versionCounter > 2000000000)
            versionCounter = 1;
        store();
        return versionCounter;
    }

    /**
     * With keepCurrentData the group is only stored. Otherwise the listener is told about the
     * deletion, chunk files are removed and the group is deleted from CacheManager, and a failure
     * in one step is printed without stopping the next. Either way diskDatas ends up null, so item
     * methods must not be called on this instance afterwards.
     */
    public void close(boolean keepCurrentData) {
        if (keepCurrentData) {
            //just store the modifications
            try {
                store();
            } catch (Exception re) {
                re.printStackTrace();
            }
        } else {
            try {
                if (listener != null)
                    listener.onDeleted();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                deleteAllDiskData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            CacheManager.getInstance().deleteDiskDataGroup(deviceId, fileId);
        }
        if (diskDatas != null) {
            diskDatas.removeAllElements();
            diskDatas = null;
        }
    }

    /**
     * Resets each item and deletes its chunk file when it has a stamp (stamp >= 0); a failed
     * delete is logged and the loop continues. Emptying the vector and calling reset() then
     * reports a size of 0.
     */
    private synchronized void deleteAllDiskData() throws Exception {
        if (diskDatas.size() <= 0)
            return;
        DiskData delta = null;
        File file = null;
        String chunk2Name = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            delta.reset();
            if (delta.getFileStamp() >= 0) {
                try {
                    chunk2Name = ChunkFileUtils.buildChunk2Name(deviceId, fileId, delta.getFileStamp());
                    file = new File(CacheManager.getDataPath() + "/" + chunk2Name);
                    file.delete();
                } catch (Exception ve) {
                    System.out.println("Error in deleting cache data file: " + chunk2Name);
                    ve.printStackTrace();
                }
            }
        }
        diskDatas.removeAllElements();
        reset();
    }

    /**
     * Leaves newDelta as the only item, plus the first idle item when synced is true. Items are
     * matched against newDelta by hashCode, and the others have their chunk files deleted, except
     * idle items while a reference is kept. If an idle item existed but synced is false, it is
     * dropped and the listener receives onAbort().
     */
    private synchronized void replaceDiskData(DiskData newDelta) throws Exception {
        if (diskDatas.size() <= 0)
            return;
        DiskData refDelta = getFirstItem();
        DiskData delta = null;
        File file = null;
        String chunk2Name = null;

        boolean hasRef = (refDelta != null && synced);
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (hasRef && delta.isIdle()) {
                System.out.println("KEEP FINAL DISK DATA KEEP FINAL DISK DATA 2**");
                continue;
            }               

            // An equal hashCode marks the item being kept, so its chunk file must not be deleted.
            if (delta.hashCode() != newDelta.hashCode()) {
                delta.reset();
                if (delta.getFileStamp() >= 0) {
                    try {
                        chunk2Name = ChunkFileUtils.buildChunk2Name(deviceId, fileId, delta.getFileStamp());
                        file = new File(CacheManager.getDataPath() + "/" + chunk2Name);
                        file.delete();
                    } catch (Exception ve) {
                        System.out.println("Error in deleting cache data file: " + chunk2Name);
                        ve.printStackTrace();
                    }
                }
            }
        }
        diskDatas.removeAllElements();
        diskDatas.addElement(newDelta);
        if (hasRef)
            diskDatas.addElement(refDelta);
        if (refDelta != null && synced == false && listener != null) {
            listener.onAbort();
        }
        reset();
    }

    /**
     * Runs flush() first, then passes this object to CacheManager. A false result becomes an
     * exception, which callers either propagate or swallow.
     */
    public synchronized void store() throws Exception {
        flush();
        if (!CacheManager.getInstance().storeDiskData(this)) {
            throw new Exception("Error in storing DiskDataGroup");
        }
    }

    /**
     * getId and getLastId both return fileId; getSessionId and getFirstId both return deviceId.
     */
    public long getId() {
        return fileId;
    }

    public long getSessionId() {
        return deviceId;
    }

    public long getFirstId() {
        return deviceId;
    }

    public long getLastId() {
        return fileId;
    }

    /**
     * Accepts only an item whose getFileId() equals deviceId and whose getFileKey() equals fileId;
     * a null item is ignored. An item with the same mode and status as one already held is dropped
     * silently without setCallback, so the caller's object is then not part of the group. On
     * success the item gets this group as its callback, and the size is recomputed and stored.
     */
    public synchronized void addItem(DiskData newDelta) throws Exception {
        if (newDelta == null) return;
        // The unset values -1 and Long.MIN_VALUE are rejected even when the group's own id happens
        // to equal them.
        if ((newDelta.getFileId() == -1) || (deviceId != newDelta.getFileId())) {
            throw new Exception("Invlaid deviceID...");
        }
        if ((newDelta.getFileKey() == Long.MIN_VALUE) || (fileId != newDelta.getFileKey())) {
            throw new Exception("Invlaid fileID...");
        }
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if ((delta.getMode() == newDelta.getMode()) &&
                    (delta.getStatus() == newDelta.getStatus()))
                return; //already there
        }
        diskDatas.addElement(newDelta);
        newDelta.setCallback(this);
        reset();
        store();
    }

    /**
     * Removes the first item matching all four values, usually together with its chunk file, then
     * recomputes the size and stores. No match means no change and no store. The parameter fileId
     * shadows the field, so the comparison uses the argument.
     */
    public synchronized void addRange(long devId, long fileId, long version, int status) throws Exception {
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if ((delta.getFileId() == devId) &&
                    (delta.getFileKey() == fileId) &&
                    (delta.getMode() == version) &&
                    (delta.getStatus() == status)) {
                // The chunk file is deleted only for a stamped item whose buffer is absent or
                // empty; an item holding buffered content keeps its file.
                if (delta.getFileStamp() >= 0) {
                    if (!delta.hasBuffer())
                        removeDiskDataFile(delta.getFileId(),
                                delta.getFileKey(),
                                delta.getFileStamp());
                    else if (delta.getBuffer().size() == 0)
                        removeDiskDataFile(delta.getFileId(),
                                delta.getFileKey(),
                                delta.getFileStamp());
                }
                diskDatas.removeElementAt(j);
                reset();
                store();
                return;
            }
        }
    }

    /**
     * Static, so it works for any device and file id. An exception while building the name is
     * printed and swallowed, and the result of the delete is only printed.
     */
    public static void removeDiskDataFile(long devId, long fileId, long stamp) {
        String chunk2Name = null;
        try {
            chunk2Name = ChunkFileUtils.buildChunk2Name(devId, fileId, stamp);
            File file = new File(CacheManager.getDataPath() + "/" + chunk2Name);
            System.out.println("removeDiskData removeDiskData removeDiskData removeDiskData 1: " + file.getAbsolutePath());
            System.out.println("removeDiskData removeDiskData removeDiskData removeDiskData 2: " + file.delete());
        } catch (Exception ex) {
            System.out.println("Error in deleting cache data file: " + chunk2Name);
        }
    }

    /**
     * Returns null, not an empty array, when no item has the status, so callers must test for
     * null.
     */
    public synchronized DiskData[] getItems(int status) {
        DiskData delta = null;
        Vector alist = null;
        flush();
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.getStatus() == status) {
                if (alist == null)
                    alist = new Vector();
                alist.addElement(delta);
            }
        }
        if (alist == null)
            return null;
        DiskData[] deltas = new DiskData[alist.size()];
        for (int j = 0; j < deltas.length; j++) {
            deltas[j] = (DiskData) alist.elementAt(j);
        }
        return deltas;
    }

    /**
     * First item matching both mode and status. tryAccept, acceptRange, tryRemove and createEntry
     * use it to resolve (version, status) pairs.
     */
    public synchronized DiskData getItem(int mode, int status) {
        DiskData delta = null;
        flush();
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if ((delta.getMode() == mode) && (delta.getStatus() == status))
                return delta;
        }
        return null;
    }

    /**
     * This function returns the sequence of delta versions for an incremental update
     * from the given version up to the active one
     */
    public synchronized int[] getIndexesFor(int firstId) {
        // Walks from firstId to the version returned by getSize(). Each step takes a status-2 item
        // whose level equals the current id, records that item's mode and moves on to it. With
        // items (level 5, mode 7) and (level 7, mode 9) and active version 9, firstId 5 yields [7,
        // 9]. A missing link returns null, as does a firstId equal to the active version.
        DiskData delta = null;
        flush();
        int lastId = getSize();

        if (firstId == lastId)
            return null;

        int currId = firstId;

        IntVector intVector = new IntVector();
        boolean canDo;
        int attempts = 0;
        do {
            canDo = false;
            for (int j = 0; j < diskDatas.size(); j++) {
                delta = ((DiskData) diskDatas.elementAt(j));
                // The break takes the first matching item, so when two items share a level, only
                // the earlier one in the vector is followed.
                if ((delta.getLevel() == currId) && (delta.getStatus() == 2)) {
                    intVector.addElement(new Integer(delta.getMode()));
                    currId = delta.getMode();

                    canDo = true;
                    break;
                }
            }

            if (!canDo)
                return null;

            System.out.println("getDiskDataVersionNumbersForUpdate ::::::: " + firstId + ":" + lastId + ":" + intVector.size());
        } while (currId != lastId);

        if (intVector.size() == 0)
            return null;
        return intVector.getArray();
    }

    /**
     * Returns 0 once close(boolean) has dropped the vector.
     */
    public synchronized int getItemCount() {
        if (diskDatas == null) return 0;
        return diskDatas.size();
    }

    /**
     * Only detaches the listener; the items and their files stay.
     */
    public synchronized void close() {
        listener = null;
    }

    public synchronized void addListener(DiskDataListener listener) {
        this.listener = listener;
    }

    /**
     * Removes at most one idle item per call, the first one found, through addRange, which may
     * also delete its chunk file. Returning right after the removal avoids continuing over a
     * vector that has just shrunk.
     */
    public synchronized void open() throws Exception {
        flush();
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.isIdle()) {
                //remove it
                addRange(deviceId, fileId, delta.getMode(), delta.getStatus());
                return;
            }
        }
    }

    /**
     * First item reporting isIdle(). replaceDiskData, setInfo, getNext, getItemAt and tryRemove
     * treat it as the reference copy.
     */
    public synchronized DiskData getFirstItem() {
        flush();
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.isIdle())
                return delta;
        }
        return null;
    }

    /**
     * First item reporting isActive(), or null if there is none. accept, applyDeltas and the
     * instruction handlers build the next version on its file and compare versions against its
     * mode.
     */
    public synchronized DiskData getLastItem() {
        flush();
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.isActive()) return delta;
        }
        return null;
    }

    /**
     * Returns the active item, or builds one from the original file: createReferenceFromOriginal
     * copies the file into a new chunk, addItem stores it, and reopen() records the original's
     * stamp. If adding or stamping throws, the item is removed again and null is returned.
     */
    public synchronized DiskData getCurrent() {
        flush();
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.isActive()) return delta;
        }
        //if ref does not exist - create it
        delta = createReferenceFromOriginal();
        if (delta != null) {
            try {
                addItem(delta); /*it will store the instance as well*/
                reopen();
                return delta;
            } catch (Throwable th) {
                try {
                    addRange(delta.getFileId(), delta.getFileKey(), delta.getMode(), delta.getStatus());
                } catch (Throwable th2) {
                }
            }
        }
        return null;
    }

    /**
     * Starting from the active item's mode, repeatedly takes an item reporting isFailed() whose
     * level equals the current id and moves to its mode, collecting each mode. For items shaped
     * like those from createDiskDataFromFiles (mode = older version, level = newer one), active 9
     * with (level 9, mode 7) and (level 7, mode 5) gives [7, 5]. With no active item or no first
     * link, the result is a single Integer.MIN_VALUE.
     */
    public synchronized int[] getIndexes() {
        DiskData last = getLastItem();
        if (last == null)
            return new int[]{Integer.MIN_VALUE};

        DiskData dd = null;
        int id = last.getMode();
        Vector versions = new Vector();
        dataChecker:
        while (true) {
            dd = getDeltaByReference(id);
            if (dd == null)
                break dataChecker;
            id = dd.getMode();
            versions.addElement(new Integer(id)); //delta's version
        }

        if (versions.size() > 0) {
            int[] inds = new int[versions.size()];
            for (int j = 0; j < inds.length; j++)
                inds[j] = ((Integer) versions.elementAt(j)).intValue();
            return inds;
        }
        return new int[]{Integer.MIN_VALUE};
    }

    //return active id
    public synchronized int getSize() {
        // Status 1 is the status that accept, applyDeltas, getItemAt and
        // createReferenceFromOriginal give the whole-file item they create, so this returns that
        // item's mode, or Integer.MIN_VALUE if none has status 1.
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.getStatus() == 1)
                return delta.getMode();
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Checks if all items named by the instruction are present with valid content
     */
    public boolean tryAccept(DiskDataInstruction inst) {
        // Pairs the two arrays by index, using the sector index as mode and the block index as
        // status, so the block array must be at least as long. An empty instruction returns true.
        // The method itself is not synchronized; each getItem call locks separately.
        int[] secNums = inst.getSectorIndexes();
        int[] blockNums = inst.getBlockIndexes();
        DiskData delta = null;
        for (int j = 0; j < secNums.length; j++) {
            delta = getItem(secNums[j], blockNums[j]);
            if ((delta == null) ||
                    (!delta.isContentValid()))
                return false;
        }
        return true;
    }

    /**
     * Removes the deltas older than the lowest version still referenced by a subscriber
     */
    public synchronized void sync() {
        // Pass one sets minVersion to the lowest subscriber version (fr.getStatus()) that is also
        // the level of some status-2 item. Pass two removes status-2 and status-3 items whose
        // level is below it. With subscribers at 5 and 8, both matched, items at levels 3 and 4 go
        // and level 5 stays. If no subscriber matches, minVersion stays Integer.MAX_VALUE and all
        // status-2 and status-3 items are removed.
        if (diskDatas == null) return;
        if (diskDatas.size() == 0) return;
        DiskData last = getLastItem();
        if (last == null) return;
        int minVersion = Integer.MAX_VALUE;
        Vector all = deltas.copyAll();
        FileRecordKey fr = null;
        DiskData delta = null;
        if (all != null) {
            for (int j = 0; j < all.size(); j++) {
                fr = (FileRecordKey) all.elementAt(j);
                for (int k = 0; k < diskDatas.size(); k++) {
                    delta = ((DiskData) diskDatas.elementAt(k));
                    if ((delta.getStatus() == 2) &&
                            (fr.getStatus() == delta.getLevel()) &&
                            (fr.getStatus() < minVersion)) {
                        // With more than 60 items, only subscribers that DeltaList.isFresh
                        // reports as recent can hold versions back. Stale ones are ignored, so
                        // their old items become eligible for removal.
                        if (diskDatas.size() > 60) { //too many datas
                            if (DeltaList.isFresh(fr.getLastSeen()))
                                minVersion = fr.getStatus();
                            //... otherwise we skip this one
                        } else
                            minVersion = fr.getStatus();
                    }
                }
            }
        }

        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (((delta.getStatus() == 2) ||
                    (delta.getStatus() == 3)) &&
                    (delta.getLevel() < minVersion))
                try {
                    addRange(delta.getFileId(), delta.getFileKey(),
                            delta.getMode(), delta.getStatus());
                    // addRange removed an element and shifted the rest down, so j steps back to
                    // examine the item that now sits at j. When addRange throws, j is not stepped
                    // back.
                    j--;
                } catch (Throwable th) {
                    th.printStackTrace();
                }
        }
    }


    //true if the original file changed since its stamp was taken
    public synchronized boolean isOpen() {
        // Reports whether the original file now differs in modification time or length from
        // originalStamp. A missing name, any exception and a mismatch all count as a change. The
        // first call without a stamp records one through reopen() and counts as unchanged. The
        // path uses name as the parent and location as the child, as getInfoFor fills them.
        try {
            String name = getName();
            String loc = getLocation();
            if (name == null)
                return true;
            File file = null;
            if (loc == null)
                file = new File(name);
            else file = new File(name, loc);

            if(originalStamp == null) {
                reopen();
                return false;
            }

            if ((file.lastModified() == originalStamp.getLastModified())
                    && (file.length() == originalStamp.getLength())
                    ) {
                if(DebugFlags.isFileSystemLogging())
                   System.out.println("Original File DOES NOT Changes @ @ @ @ @ @ @ @ @ @ @ @");
                return false;
            }
          
        } catch (Exception e) {
            e.printStackTrace();
        }
          if(DebugFlags.isFileSystemLogging())
           System.out.println("Original File Changes # # @ @ @ @ @ @ @ @ @ @ ()()");
        return true;
    }

    /**
     * Records the original file's current modification time and length in originalStamp and stores
     * the group. Does nothing when getName() is null, and errors are printed rather than thrown.
     */
    public synchronized void reopen() {
        try {
            String name = getName();
            String loc = getLocation();
            if (name == null)
                return;
            File file = null;
            if (loc == null)
                file = new File(name);
            else file = new File(name, loc);

            // Only the FileStamp creation depends on this test; update and store() run on every
            // call, so each call re-stamps the original file.
            if(originalStamp == null)
               originalStamp = new FileStamp();
                originalStamp.update(file.lastModified() , file.length());
                store();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Carries out one received instruction against the original file and returns whether it
     * succeeded; any Throwable is printed and yields false. The state is set to 202 first, and
     * copyReferenceToOriginal may change it later.
     */
    public synchronized boolean acceptRange(long senderId, long fileId, DiskDataInstruction inst) {
        try {
            System.out.println(" [ * ] performDiskDataInstructionDeviceSide 10: " +
                    ((overheadInfo != null) ? overheadInfo.location : "null overhead"));
            inst.setState(202);
            // No delta is applied for this mode. The active item's file is copied over the
            // original, the active item takes the instruction's sequence as its version, and the
            // sender is recorded at that version. copyReferenceToOriginal already returns false
            // when there is no active item, so getLastItem() is non-null here.
            if (inst.getMode() == -2147483644) {
                System.out.println("New New New New New New New New New New: " + inst.getSequence());
                if (!copyReferenceToOriginal(inst))
                    return false;
                printDiskDatas();
                getLastItem().setMode(inst.getSequence());
                deltas.addOrUpdate(senderId, fileId, System.currentTimeMillis(), true, inst.getSequence());
                store();
                return true;
            } //Full rule

            System.out.println(" [ * ] performDiskDataInstructionDeviceSide 20 ");
            // This mode is accepted without any change.
            if (inst.getMode() == -2147483645) {
                return true;
            }
            
            System.out.println(" [ * ] performDiskDataInstructionDeviceSide 30 ");
            // Only the first sector/block pair of the instruction is used, and that item must
            // exist and be pending.
            DiskData newDelta = getItem(inst.getSectorIndexes()[0], inst.getBlockIndexes()[0]);
            if (newDelta == null)
                return false;
            
            if(!newDelta.isPending())
                return false;            
            System.out.println(" [ * ] performDiskDataInstructionDeviceSide 40 ");          
            
            if (!accept(newDelta, inst.getSequence()))
            {
                return false;
            }
            System.out.println(" [ * ] performDiskDataInstructionDeviceSide 50: " + synced );                      
            // The result of the copy is ignored, and the print line below is not part of the if.
            if (!synced)
                copyReferenceToOriginal(inst);
                System.out.println(" [ * ] performDiskDataInstructionDeviceSide 60 ");
            
            DiskData lastDelta = getLastItem();
            if (lastDelta != null) {
                System.out.println(" [ * ] performDiskDataInstructionDeviceSide 70 ");                
                File lastFile = lastDelta.getFile();
                if (lastFile!=null) {
			        // accept() has already made a new active item. Here the applied delta itself
			        // is relabelled with level = instruction mode and mode = sequence, and
			        // overheadInfo receives the active file's length and the current time. A null
			        // overheadInfo throws at this point, which the catch turns into false.
			        newDelta.setLevel(inst.getMode());
			        newDelta.setMode(inst.getSequence());
			        overheadInfo.lastId = lastFile.length();
			        overheadInfo.totalBytes = System.currentTimeMillis();
			        deltas.addOrUpdate(senderId, fileId, System.currentTimeMillis(), true, lastDelta.getMode());
			        store();
			        printDiskDatas();
                    System.out.println(" [ * ] performDiskDataInstructionDeviceSide 80 ");                            
			        return true;			        			        
                }
            }
            System.out.println(" [ * ] performDiskDataInstructionDeviceSide 90 ");                                        
        } catch (Throwable e) {
            System.out.println("Error in performDiskDataInstruction(FULL): " + e);
            e.printStackTrace();
        }             
        System.out.println(" [ * ] performDiskDataInstructionDeviceSide 100 "); 
        return false;
    }

    /**
     * Replaces the original with the active item's chunk in three moves: copy the chunk to a
     * randomly named file beside the original, rename the original to a second random name, then
     * rename the copy to the original's name. Returns true only when the last rename succeeds;
     * state 100 is then set and originalStamp refreshed, but not stored here, so callers must
     * store. A successful copy that could not be swapped in leaves state 201; otherwise the state
     * stays 202.
     */
    private boolean copyReferenceToOriginal(DiskDataInstruction inst) {
       System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 10: ");       
        inst.setState(202);
        String[] values = null;
        File oFile = null;
        File bFile = null;
        boolean res = false;
        try {
            System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 20: ");
            //1. lookup the original file     
            values = NameIDMapper.getInstance().getPathAndName(deviceId, fileId);
            if (values == null)
                return false;
            if (values[0] == null)
                return false;
            if (values[1] == null)
                return false;
                System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 30: ");
             //2. prepare the backup data
            DiskData lastDelta = getLastItem();
            if (lastDelta == null) 
                return false;
                System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 40: ");
            
           File lastFile = lastDelta.getFile();
            if (lastFile == null)
                return false;
                
                System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 50: ");
                 //3. copy the reference next to the original file
                String random = "copy877363322_" + ((int)(2147482647 * Math.random()));
                File originalFile = new File(values[0], values[1]);
                String n1File = random + "_" + values[1];
                String n2File = random + "_rn_" + values[1];                        
                File destFile = new File(values[0], n1File);
                destFile.delete();
                System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 60: ");
                    getTracker().clearFlag();
                    // Makes up to 60 attempts. If deleteFiles() set the flag during a copy, the
                    // result is discarded, the flag cleared and the copy retried after one second.
                    // If the flag is set on all 60 attempts, res ends false after about a minute
                    // spent holding the lock.
                    for (int k = 0; k < 60; k++) {
                        System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 70: ");
                        res = ChunkFileUtils.copyFile(lastFile, destFile, getTracker());                        
                        System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 80: " + res);
                        if (getTracker().isSet() == false)
                            break;//we are done
                         getTracker().clearFlag();
                         res = false;
                        Thread.currentThread().sleep(1000);                        
                    }//while
                    System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 90: ");
                   if(res) {
                       System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 100: ");
                       //check for good measure/protection first
                          SourceRule srcR = RuleManager.getInstance().findRule(this.label);
                            if (srcR != null) {
                                System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 110: ");
                                srcR.getDetector().check(destFile);
                            }
                                                    
                    File tmpFile = new File(values[0], n2File);
                        try {
                            tmpFile.delete();
                        } catch (Throwable th) {
                        }
                        
                        // A missing original skips the rename. After a successful rename
                        // originalFile no longer exists, so both routes reach the inner test.
                        if((!originalFile.exists()) || (originalFile.renameTo(tmpFile))) {
                                System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 120: ");
                                if(!originalFile.exists()) {
                                  if(destFile.renameTo(originalFile))
                                  {
                                       System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 130: ");
                                       if(originalStamp == null)
                                          originalStamp = new FileStamp();
                                        originalStamp.update(originalFile.lastModified() , originalFile.length());
                                        try {
                                            tmpFile.delete();
                                        } catch (Throwable th) {
                                        }
                                        System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 135 * * * * *: " + originalStamp.getLastModified() + " : " +
                                        originalStamp.getLength());                                         
                                        inst.setState(100);
                                        return true;
                                      } 
                                  System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 138: ");
                                        // The copy could not take the original's name, so the
                                        // set-aside original is renamed back and the copy stays
                                        // under its random name.
                                        if(tmpFile.exists())
                                            tmpFile.renameTo(originalFile);
                                } //if the new does not exist
                        } //if we can rename the original
                   }            
            
        } catch (Exception e) {
            System.out.println("Error in copyReferenceDiskDataToOriginalFile: " + e);
            e.printStackTrace();
        }
        if(res)
            inst.setState(201);
         System.out.println(" [ * ] copyReferenceDiskDataToOriginalFile 140: ");
        return false;
    }

    /**
     * True only for a non-negative version equal to the active item's mode, and false when there
     * is no active item.
     */
    private synchronized boolean isCurrentVersion(int refVersion) {
        if (refVersion < 0) return false;
        //is the latest version?
        DiskData latestItem = getLastItem();
        if (latestItem == null)
            return false;
        if (refVersion != latestItem.getMode())
            return false;                                              
        return true;
    }

    /**
     * Writes FileDifference.inverseDelta of oFile and bFile to a new chunk and adds it as a
     * status-3 item with mode refVersion and level dVersion, which links the new version back to
     * the old one. On failure an item already created is removed and null is returned.
     */
    private synchronized DiskData createDiskDataFromFiles(File oFile, File bFile, int refVersion, int dVersion) {
        DiskData delta = null;
        try {
            long stamp = getTotalBytes();
            File deltaFile = getFile(stamp);
            FileDifference.inverseDelta(oFile.getAbsolutePath(), bFile.getAbsolutePath(),
                    deltaFile.getAbsolutePath());
            //create the instance
            delta = new DiskData();
            delta.initialize(deviceId, fileId, refVersion, 3, deltaFile.length());
            delta.setLevel(dVersion);
            delta.setFileStamp(stamp);
            addItem(delta);
            return delta;
        } catch (Throwable th) {
            th.printStackTrace();
            if (delta != null) {
                try {
                    addRange(delta.getFileId(), delta.getFileKey(), delta.getMode(), delta.getStatus());
                } catch (Throwable th2) {
                }
            }
            return null;
        }
    }

    /**
     * Builds newVersion from the active item r and delta b. addDeltaToAbs writes r + b into a new
     * chunk a; an inverse item is made from r and b so the old version stays reachable; then a
     * status-1 item for a is added and the old active item removed. The old item goes last because
     * the inverse needs its file. Any failure removes deltaToApply and the new item and deletes
     * a's file, and the method returns false without throwing.
     */
    public synchronized boolean accept(DiskData deltaToApply, int newVersion) {
        //d = r + a
        DiskData firstDelta = null;
        long stamp = 0;
        File aFile = null;
        DiskData aDelta = null;
        File rFile = null;
        boolean canBeDeleted = false;
        try {
            if (deltaToApply == null) return false;
            firstDelta = getLastItem();
            rFile = firstDelta.getFile();
            File bFile = deltaToApply.getFile();

            stamp = getTotalBytes();
            aFile = getFile(stamp);

            //d = r + a
            FileDifference.addDeltaToAbs(rFile.getAbsolutePath(), bFile.getAbsolutePath(),
                    aFile.getAbsolutePath());
            if (createDiskDataFromFiles(rFile, bFile, firstDelta.getMode(), newVersion) != null) {
                aDelta = new DiskData();
                //status=1
                aDelta.initialize(deviceId, fileId, newVersion, 1, aFile.length());
                aDelta.setFileStamp(stamp);
                addItem(aDelta);
                addRange(firstDelta.getFileId(),
                        firstDelta.getFileKey(),
                        firstDelta.getMode(), firstDelta.getStatus());
                return true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            addRange(deltaToApply.getFileId(), deltaToApply.getFileKey(), deltaToApply.getMode(), deltaToApply.getStatus());
        } catch (Throwable th) {
        }
        if (aDelta != null) {
            try {
                addRange(aDelta.getFileId(), aDelta.getFileKey(), aDelta.getMode(), aDelta.getStatus());
            } catch (Throwable th) {
            }
        }
        if (aFile != null) {
            try {
                aFile.delete();
            } catch (Throwable th) {
            }
        }
        printDiskDatas();
        return false;
    }

    /**
     * Chains several deltas onto the active item. The first is applied into a new chunk, and each
     * later one either in place through addDeltaToAbsSingle when canUseSingleFile allows, or into
     * a fresh chunk whose predecessor is then deleted. On success a status-1 item with newVersion
     * is added and the old active item removed; on failure the result file is deleted. Unlike
     * accept, no inverse item is created.
     */
    private synchronized boolean applyDeltas(DiskData[] deltasToApply, int newVersion) {
        //d = r + deltaToApply[0] + deltaToApply[1] + ... + deltaToApply[n]
        boolean status = true;
        DiskData firstDelta = null;
        DiskData aDelta = null;
        long stamp = 0;
        File aFile = null;
        File rFile = null;
        try {
            // An empty array counts as success with no change.
            if (deltasToApply != null && deltasToApply.length <= 0) return true;
            firstDelta = getLastItem();
            rFile = firstDelta.getFile();
            File bFile = deltasToApply[0].getFile();

            stamp = getTotalBytes();
            aFile = getFile(stamp);

            FileDifference.addDeltaToAbs(rFile.getAbsolutePath(), bFile.getAbsolutePath(),
                    aFile.getAbsolutePath());

            for (int j = 1; j < deltasToApply.length; j++) {
                System.out.println("performAddingDeltas 50 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!: " + deltasToApply.length);

                bFile = deltasToApply[j].getFile();
                // canUseSingleFile is asked about rFile, which is the active item's file until the
                // first fallback and the previous result after it.
                if(FileDifference.canUseSingleFile(rFile.getAbsolutePath()))
                 FileDifference.addDeltaToAbsSingle(bFile.getAbsolutePath(), aFile.getAbsolutePath());
                else {
                    rFile = aFile;
                    stamp = getTotalBytes();
                    aFile = getFile(stamp);
                    FileDifference.addDeltaToAbs(rFile.getAbsolutePath(), bFile.getAbsolutePath(),
                    aFile.getAbsolutePath());                    
                    rFile.delete();
                }
            } //for j

        } catch (Throwable th) {
            th.printStackTrace();
            status = false;
        }

        //drop the applied deltas
        for (int j = 0; j < deltasToApply.length; j++) {
            try {
                addRange(deltasToApply[j].getFileId(),
                        deltasToApply[j].getFileKey(),
                        deltasToApply[j].getMode(), deltasToApply[j].getStatus());
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        //status ok
        if (status) {
            DiskData delta = null;
            try {
                //create the big one
                delta = new DiskData();
                delta.initialize(deviceId, fileId, newVersion, 1, aFile.length());
                delta.setFileStamp(stamp);
                addItem(delta);
                addRange(firstDelta.getFileId(),
                        firstDelta.getFileKey(),
                        firstDelta.getMode(), firstDelta.getStatus());
                return true;
            } catch (Throwable th) {
                th.printStackTrace();
                if (delta != null) {
                    try {
                        addRange(delta.getFileId(), delta.getFileKey(), delta.getMode(), delta.getStatus());
                    } catch (Throwable th2) {
                    }
                }
            }
        }
        if (aFile != null) {
            try {
                aFile.delete();
            } catch (Throwable th) {
            }
        }
        printDiskDatas();
        return false;
    }

    /**
     * Handles an instruction on the receiving side. Three fixed modes are special: one returns
     * false, one returns true with no change, and one replaces the whole content. Any other mode
     * applies a chain of pending deltas and returns false when a delta is missing or not pending,
     * when the mode is negative, or when it differs from the active version.
     */
    public synchronized boolean tryRemove(DiskDataInstruction inst) {
        if (inst.getMode() == -2147483646) {
            //abort
            return false;
        }


        if (inst.getMode() == -2147483643) {
            //no need to accept if we are up to date
            return true;
        }

        if (inst.getMode() == -2147483645) {
            // Full replacement: the item whose mode equals the first sector index and whose status
            // is 1 takes the sequence as its version, and replaceDiskData drops everything else
            // except the idle reference when synced is true.
            DiskData mainItem = getItem(inst.getSectorIndexes()[0], 1);
            if (mainItem == null)
                return false;
            try {
                //update to the new version and keep it here
                mainItem.setMode(inst.getSequence()); //new version set now
                replaceDiskData(mainItem); //the first one is the one to replace
                store();
                return true;
            } catch (Exception e) {
                System.out.println("Error in performDiskDataInstruction(FULL): " + e);
                e.printStackTrace();
                return false;
            }
        } else {
            System.out.println("DELTA DELTA DELTA update drl #$%45 drzl");
            int[] secNums = inst.getSectorIndexes();
            int[] blockNums = inst.getBlockIndexes();

            DiskData[] newDeltas = null;

            //check if all deltas are in received state
            if (secNums[0] != Integer.MIN_VALUE) {
                newDeltas = new DiskData[secNums.length];
                DiskData newDelta = null;
                for (int j = 0; j < secNums.length; j++) {
                    newDelta = getItem(secNums[j], blockNums[j]);
                    if (newDelta == null) return false;
                    if (newDelta.isPending() == false) return false;
                    newDeltas[j] = newDelta;
                }

                if (inst.getMode() < 0) {
                    return false;
                }

                //get the last delta
                DiskData currLastDelta = getLastItem();

                if (currLastDelta == null)
                    return false;

                // The deltas must have been made against the version held now, so inst.getMode()
                // must equal the active item's mode. For example, active mode 9 accepts mode 9 and
                // rejects mode 7.
                if (inst.getMode() != currLastDelta.getMode())
                    return false;

                //now add - remove previous deltas
                try {
                    if (applyDeltas(newDeltas, inst.getSequence()) == false) {
                        return false;
                    }

                    // When not synced, an existing idle reference is refreshed from the new active
                    // file through a new chunk, and the old reference file is deleted only after
                    // the copy succeeds. Without a reference, overheadInfo takes the active file's
                    // size. As in acceptRange, lastId holds a length here and totalBytes a time.
                    if (synced == false) {
                        DiskData lastItem = getLastItem();
                        DiskData firstItem = getFirstItem();

                        if (firstItem != null) {
                            File oldReference = firstItem.getFile();
                            File rLastFile = lastItem.getFile();
                            if (rLastFile == null) return false;
                            long newStamp = getTotalBytes();
                            File newReference = getFile(newStamp);
                            //create the new file
                            if (newReference.createNewFile()) {
                                if (ChunkFileUtils.copyFile(rLastFile, newReference, getTracker())) {
                                    firstItem.setFileStamp(newStamp);
                                    oldReference.delete();
                                    overheadInfo.lastId = firstItem.getFile().length();
                                    overheadInfo.totalBytes = System.currentTimeMillis();
                                }
                            }
                        } else {
                            overheadInfo.lastId = lastItem.getFile().length();
                            overheadInfo.totalBytes = System.currentTimeMillis();
                        }
                        //it should be stored in any case
                        store();
                        if (listener != null)
                            listener.onAbort();
                    }

                    printDiskDatas();
                    return true;
                } catch (Exception e) {
                    System.out.println("Error in performDiskDataInstruction(FULL): " + e);
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds the sender to the active item's tracking list. The method is not synchronized, and its
     * only caller, createEntry, holds the lock.
     */
    private void updateCurrentAttr(long senderId, long fileId) {
        DiskData last = getLastItem();
        if (last != null) {
            last.getTrackingList().add(senderId, fileId);
        }

    }

    /**
     * Answers a subscriber at refVersion. Low is refVersion for a delta chain, or a fixed mode
     * value otherwise, and high is the active version. A full response carrying the active item is
     * sent when the subscriber has no version, is unknown to deltas, or no complete status-2 chain
     * reaches the active version; equal versions get a response with no entries. Returns null when
     * no active item exists and none can be built from the original.
     */
    public synchronized SubscriptionResponse createEntry(long senderID, long fileID, int refVersion, int[] ranks, boolean isRequest, byte[] clientData) {
        DiskData refLastDD = getCurrent();
        if (refLastDD == null)
            return null;
        if (refVersion == Integer.MIN_VALUE) { //send back
            System.out.println("processOpenFileSubscription: (GOT NOTHING 1 !!!!!)");
            updateCurrentAttr(senderID, fileID);
            return createResponse(-2147483645,
                    new DiskData[]{refLastDD},
                    refLastDD.getMode());
        }

        if (refVersion == refLastDD.getMode()) {
            System.out.println("processOpenFileSubscription: (THE SAME VERSION !!!!!)");
            // When isRequest is true, clientData must hold at least one byte. If the first byte
            // differs from 80, the subscriber's version is not recorded, though the group is still
            // stored.
            if ((isRequest == true) && (clientData[0] != 80))
            {
                System.out.println("processOpenFileSubscription: (THE SAME VERSION !!!!!): Uncomplete transmission");
                //skip it
            } else {
                deltas.addOrUpdate(senderID, fileID, System.currentTimeMillis(), true, refLastDD.getMode());
            }

            try {
                store();
            } catch (Exception e) {
            }

            return createResponse(-2147483643, null, refLastDD.getMode());
        }

        // deltas holds no version for this sender and file (getPriority returns
        // Integer.MIN_VALUE), so only a full response is sent.
        if (deltas.getPriority(senderID, fileID) == Integer.MIN_VALUE) {
            System.out.println("processOpenFileSubscription: (GOT NOTHING 1.5 !!!!!)");
            updateCurrentAttr(senderID, fileID);
            return createResponse(-2147483645,
                    new DiskData[]{refLastDD},
                    refLastDD.getMode());
        }

        int[] vers = getIndexesFor(refVersion);

        if (vers == null) {
            System.out.println("processOpenFileSubscription: (GOT NOTHING 2 !!!!!)");
            updateCurrentAttr(senderID, fileID);
            return createResponse(-2147483645,
                    new DiskData[]{refLastDD},
                    refLastDD.getMode());
        }

        // Every version in the chain must still have its status-2 item, and one missing item turns
        // the answer into a full response. With refVersion 5 and chain [7, 9], the entries are the
        // items for 7 and 9, with low 5 and high 9.
        DiskData[] deltaDatas = new DiskData[vers.length];
        for (int j = 0; j < deltaDatas.length; j++) {
            deltaDatas[j] = getItem(vers[j], 2);
            if (deltaDatas[j] == null) {
                System.out.println("processOpenFileSubscription: (GOT NOTHING 3 !!!!!)");
                updateCurrentAttr(senderID, fileID);
                return createResponse(-2147483645,
                        new DiskData[]{refLastDD},
                        refLastDD.getMode());
            }
        }

        //NOW WE CAN SEND THE DELTAS
        System.out.println("processOpenFileSubscription: (DELTA UPDATE !!!!!)");
        return createResponse(refVersion, deltaDatas, refLastDD.getMode());
    }

    public synchronized String getName() {
        if (overheadInfo == null)
            return null;
        return overheadInfo.name;
    }

    public synchronized String getLocation() {
        if (overheadInfo == null)
            return null;
        return overheadInfo.location;
    }

    /**
     * Returns a copy, including a copy of the ids array, so callers can change it freely; setInfo
     * writes changes back.
     */
    public synchronized FileEntry getInfo() {
        if (overheadInfo == null)
            return null;
        FileEntry info = new FileEntry();
        info.name = overheadInfo.name;
        info.location = overheadInfo.location;
        info.firstId = overheadInfo.firstId;
        info.lastId = overheadInfo.lastId;
        info.itemCount = overheadInfo.itemCount;
        info.totalBytes = overheadInfo.totalBytes;
        if (overheadInfo.ids == null)
            info.ids = null;
        else {
            info.ids = new long[overheadInfo.ids.length];
            for (int j = 0; j < info.ids.length; j++)
                info.ids[j] = overheadInfo.ids[j];
        }
        return info;
    }

    /**
     * Overwrites info.lastId with the idle item's disk length when one exists, which changes the
     * caller's object. If store() fails, the previous overheadInfo is restored and a new exception
     * is thrown.
     */
    public synchronized void setInfo(FileEntry info) throws Exception {
        FileEntry currInfo = overheadInfo;
        DiskData first = getFirstItem();
        if (first != null) {
            info.lastId = first.getDiskLength();
        }
        overheadInfo = info;
        try {
            store();
        } catch (Exception e) {
            overheadInfo = currInfo;
            throw new Exception("Can not store at this time: " + e);
        }
    }

    /**
     * Removes fileID from the ids list. The new array has exactly one slot fewer, so the id is
     * expected to appear once: {4, 7, 9} without 7 becomes {4, 9}. An empty list or an absent id
     * means no change and no store, and ids must be non-null.
     */
    public synchronized void removeBefore(long fileID) throws Exception {
        if (overheadInfo == null) return;
        if (overheadInfo.ids.length <= 0) return;
        boolean exists = false;
        for (int j = 0; j < overheadInfo.ids.length; j++) {
            if (overheadInfo.ids[j] == fileID) {
                exists = true;
                break;
            }
        }
        if (!exists) return;
        long[] newOnes = new long[overheadInfo.ids.length - 1];
        int realId = 0;
        for (int j = 0; j < overheadInfo.ids.length; j++) {
            if (overheadInfo.ids[j] != fileID) {
                newOnes[realId] = overheadInfo.ids[j];
                realId++;
            }
        }
        overheadInfo.ids = newOnes;
        store();
    }

    //-------------------------------------START TABLE_SUBSCRIBERS-------------------------------------------
    public Vector getListeners() {
         // The subscriber methods in this block delegate to DeltaList and do not lock the group;
         // those that change a record call store() themselves.
         return deltas.getValidEntries();
    }

    public boolean isPending() {
        return deltas.hasValid();
    }

    public long getSpan(long senderID, long fileID) {
        return deltas.getTimestamp(senderID, fileID);
    }

    /**
     * True when deltas reports the pair as registered. Otherwise a record that still shows active
     * is switched off and stored, store failures are ignored, and false is returned.
     */
    public boolean isStored(long senderID, long fileID) {
        if (deltas.isRegistered(senderID, fileID))
            return true;
        FileRecordKey rec = deltas.find(senderID, fileID);
        if (rec != null) {
            if (rec.isActive()) {
                rec.setActive(false);
                try {
                    store();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Works like isStored, but tests deltas.isActive first.
     */
    public boolean isInRange(long senderID, long fileID) {
        if (deltas.isActive(senderID, fileID))
            return true;
        FileRecordKey rec = deltas.find(senderID, fileID);
        if (rec != null) {
            if (rec.isActive()) {
                rec.setActive(false);
                try {
                    store();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public int countRange(long senderID, long fileID) {
        return deltas.getLevel(senderID, fileID);
    }

    /**
     * Any failure in the update or the store is printed and swallowed.
     */
    public void updateRange(long senderID, long fileID, long timestamp, boolean active, int defVersion) {
        try {
            deltas.addOrUpdate(senderID, fileID, timestamp, active, defVersion);
            store(); //store it
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    //-------------------------------------END--------------------------------------------------
    public synchronized void truncateFrom(long fileID) throws Exception {
        // Appends fileID to the ids list unless it is already there, growing the array by one, so
        // {4, 9} plus 7 becomes {4, 9, 7}. It is how a child is entered in its parent directory.
        // Does nothing when overheadInfo is null.
        if (overheadInfo == null) return;
        //check for duplicates
        boolean exists = false;
        for (int j = 0; j < overheadInfo.ids.length; j++) {
            if (overheadInfo.ids[j] == fileID) {
                exists = true;
                break;
            }
        }
        if (exists) return;
        //new
        long[] newOnes = new long[overheadInfo.ids.length + 1];
        for (int j = 0; j < overheadInfo.ids.length; j++) {
            newOnes[j] = overheadInfo.ids[j];
        }
        newOnes[overheadInfo.ids.length] = fileID;
        overheadInfo.ids = newOnes;
        store();
    }

    /**
     * Replaces the first occurrence of toBeReplaced with replacing and stores; nothing is stored
     * when the old id is absent. discardFrom uses it after a child's id changes.
     */
    public synchronized void removeRange(long toBeReplaced, long replacing) throws Exception {
        for (int j = 0; j < overheadInfo.ids.length; j++) {
            if (overheadInfo.ids[j] == toBeReplaced) {
                overheadInfo.ids[j] = replacing;
                store();
                break;
            }
        }
    }

    /**
     * True for a directory entry whose name is a drive letter and a colon, such as C:, with no
     * location; getInfoFor always rebuilds such entries.
     */
    private boolean isRootDirectory(FileEntry info) {
        if (info == null)
            return false;
        if (info.name == null)
            return false;
        if (info.location != null)
            return false;
        if (info.name.length() == 2) {
            if (info.name.charAt(1) == ':') {
                System.out.println(" isRootDirectory isRootDirectory isRootDirectory *** ()");
                return true;
            }
        }
        return false;
    }


    /**
     * Returns this group's entry, rebuilding it from disk when none exists, when isFull is
     * requested, when isOpen() reports a change, or for a drive root. A file entry keeps its
     * length in lastId and its modification time in totalBytes; a directory entry has itemCount 16
     * and ids taken from its listing. A sender other than Long.MIN_VALUE is recorded as inactive
     * with no version. Returns null when the mapping is unknown or the store fails.
     */
    public synchronized FileEntry getInfoFor(long senderID, long fileID, boolean isFull) {
        FileEntry info = getInfo();

        //info must be refreshed only in case the original was changed
        if ((info == null) || ((isFull == true) || isOpen() || isRootDirectory(info))) {
            //generate one fresh and check for for any new fileID/dirID
            String[] values = NameIDMapper.getInstance().getPathAndName(this.deviceId, this.fileId);
            if (values == null) {
               if(DebugFlags.isFileSystemLogging()) System.out.println("obtainLocalFileOverheadInfo: 10: NUUUUUUUUUUUUUUUUUUUULLLL");
                return null;
            }
            if(DebugFlags.isFileSystemLogging())
            System.out.println("obtainLocalFileOverheadInfo: 15: " + values[0] + " - " + values[1]);
            FileEntry currInfo = null;
            // isNew separates a first build from a refresh; only a refresh can set synced.
            boolean isNew = (overheadInfo == null);
            overheadInfo = new FileEntry();
            //check the file and the starting base for it
            overheadInfo.firstId = fileId;
            if (values[1] != null) {
                if(DebugFlags.isFileSystemLogging()) System.out.println("obtainLocalFileOverheadInfo: 20: " + values[0] + " - " + values[1]);
                File file = new File(values[0], values[1]);
                overheadInfo.name = values[0];
                overheadInfo.location = values[1];
                overheadInfo.itemCount = 0;
                String name = file.getName();
                if (name.equalsIgnoreCase("Desktop.ini") ||
                        name.equalsIgnoreCase("Thumbs.db"))
                    overheadInfo.itemCount += 2;
                overheadInfo.lastId = file.length();
                overheadInfo.totalBytes = file.lastModified();
                overheadInfo.ids = new long[0];
                // isOpen() now reads the new entry's path but compares it with the old stamp, so a
                // known file changed outside sets synced before reopen() re-stamps it.
                if ((isNew == false) && isOpen()) {
                    synced = true;
                    if(DebugFlags.isFileSystemLogging()) System.out.println("is sync !!!!!!!!!!!!! ***: " + overheadInfo.location + ":" + file.length());
                }
                reopen();
            } else {
                if(DebugFlags.isFileSystemLogging()) System.out.println("obtainLocalFileOverheadInfo: 30: " + values[0]);
                File file = null;
                // A name ending in a colon, such as C:, gets a slash appended so the File refers
                // to the drive's root.
                if (values[0].endsWith(":"))
                    file = new File(values[0] + "/");
                else file = new File(values[0]);
                overheadInfo.name = values[0];
                 if(DebugFlags.isFileSystemLogging()) System.out.println("obtainLocalFileOverheadInfo: 34: " + overheadInfo.name);
                overheadInfo.location = null;
                overheadInfo.itemCount = 16;
                overheadInfo.lastId = 0;
                overheadInfo.totalBytes = file.lastModified();
                // The directory is listed again on each rebuild, so ids reflects the current
                // contents.
                overheadInfo.ids = getContentFileIDs(file);
                reopen();
            }
            info = overheadInfo;
        }

        //publish if needed
        if (senderID != Long.MIN_VALUE)
            deltas.addOrUpdate(senderID, fileID, System.currentTimeMillis(), false, Integer.MIN_VALUE);
        try {
            store();
            return info;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the directory and collects ids from NameIDMapper: subdirectories only under a user
     * data path, files only when longer than 0 bytes. Ignored names and hidden entries are
     * skipped, and a failure for one entry is printed and that entry left out. An unreadable
     * directory, or one that yields nothing, gives an empty array.
     */
    private long[] getContentFileIDs(File dir) {
        long startTime = System.currentTimeMillis();
        long dealTime = -1;
        if(DebugFlags.isFileSystemLogging()) System.out.println("getContentFileIDs 10: " + dir.getPath());
        String[] filesList = dir.list();
        if (filesList == null) {
            if(DebugFlags.isFileSystemLogging())
            System.out.println("getContentFileIDs 21: 0 : " + (System.currentTimeMillis() - startTime));
            return new long[0]; //nothing is there
        }

        dealTime = System.currentTimeMillis();
        File file = null;
        File fileTemp = null;
        long srcFileId = -1;
        LongVector vect = new LongVector(filesList.length);
        for (int j = 0; j < filesList.length; j++) {
            if (isIgnoredFile(filesList[j]))
                continue;
            file = new File(dir, filesList[j]);
            if (file.isHidden())
                continue;

            // An entry whose list() is non-null is treated as a directory even when isDirectory()
            // reports false.
            if (file.isDirectory() || (file.list() != null)) {
                //Full directory
                try {
                    if (SyncConstants.isUserDataPath(file.getAbsolutePath())) {
                        if(DebugFlags.isFileSystemLogging())
                         dealTime = System.currentTimeMillis();
                        srcFileId = NameIDMapper.getInstance().getDirectoryId(deviceId, file);
                        if(DebugFlags.isFileSystemLogging())
                         System.out.println("Dir*: " + filesList[j] + " : " + (System.currentTimeMillis() - dealTime));
                        vect.addElement(new Long(srcFileId));
                    }
                } catch (Exception e) {
                    System.out.println("Error in adding a new fileID a: " + e);
                }
            } else {
                //File
                try {
                    // Empty files get no id and therefore never appear in the directory's ids.
                    if (file.length() > 0) {
                        dealTime = System.currentTimeMillis();
                        srcFileId = NameIDMapper.getInstance().getFileIdForFile(deviceId, file);
                        if(DebugFlags.isFileSystemLogging()) 
                        System.out.println("    File: " + filesList[j] + " : " + (System.currentTimeMillis() - dealTime));
                        vect.addElement(new Long(srcFileId));
                    } //do not consider empty files
                } catch (Exception e) {
                    String path = "NULLPath";
                    if (file != null)
                        path = file.getPath();
                    System.out.println("Error in adding a new fileID b: " + path + ": " + e);
                }
            }
        }
        System.out.println("getContentFileIDs 22: " + vect.size() + " : " + (System.currentTimeMillis() - startTime));
        if (vect.size() > 0)
            return vect.toLongArray();
        return new long[0];
    }

    /**
     * Compares in upper case: fixed name prefixes, then a few exact directory names starting with
     * WIN (with or without a trailing backslash), then SyncConstants.isTemporaryFile.
     */
    private boolean isIgnoredFile(String fileName) {
        String upr = fileName.toUpperCase();
        if (upr.startsWith("PAGEFILE.SYS") ||
                upr.startsWith("I386") ||
                upr.startsWith("SENVIDDATA") ||
                upr.startsWith("TEMPSENVIDDIR"))
            return true;
        if (upr.startsWith("WIN")) {
            if (upr.equals("WINNT") || upr.equals("WINDOWS") ||
                    upr.equals("WINNT\\") || upr.equals("WINDOWS\\"))
                return true;
        }
        return SyncConstants.isTemporaryFile(upr);
    }

    /**
     * low carries the start version or a fixed mode value, high the active version, and entries
     * the items to send, or null.
     */
    private SubscriptionResponse createResponse(int start, DiskData[] suites, int id) {
        SubscriptionResponse response = new SubscriptionResponse();
        response.low = start;
        response.entries = suites;
        response.high = id;
        return response;
    }

    /**
     * Moves the cached data of this group to the given file ID and updates the
     * name mapping and the parent directory's list of IDs.
     */
    public synchronized void discardFrom(long id) throws Exception {
        // Moves each chunk file to a name built from the new id and a fresh stamp, then removes
        // the CacheManager entry under the old id before fileId changes. It then notifies the
        // listener, stores under the new id, remaps the name in NameIDMapper and swaps the id in
        // the parent directory's ids. A failed rename throws before any of the later steps run.
        if (fileId == Long.MIN_VALUE)
            throw new Exception("Invalid file ID");
        String[] values = NameIDMapper.getInstance().getPathAndName(deviceId, fileId);
        if (values == null)
            throw new Exception("Invalid file name !!!");

        File file = null;
        long stamp = 0;
        long currFile = fileId;
        //rename all cache files to the new ID
        for (int j = 0; j < diskDatas.size(); j++) {
            file = ((DiskData) diskDatas.elementAt(j)).getFile();
            if (file == null) continue;
            stamp = getTotalBytes();
            if (file.renameTo(new File(CacheManager.getDataPath() + "/" + ChunkFileUtils.buildChunk2Name(
                    deviceId, id, stamp))) == false)
                throw new Exception("Can not rename file");
            ((DiskData) diskDatas.elementAt(j)).setFileStamp(stamp);
            ((DiskData) diskDatas.elementAt(j)).setFileKey(id);
        }

        //now update everything
        CacheManager.getInstance().deleteDiskDataGroup(deviceId, fileId);

        // From here on, getFile, store and the chunk names use the new id.
        fileId = id;
        if (overheadInfo != null)
            overheadInfo.firstId = id;
        //2. Set the current Id
        if (listener != null)
            listener.onUpdate(fileId);
        store(); //update changes
        //4.  Update mapping
        NameIDMapper.getInstance().setFileId(deviceId, currFile, id);

        long parentDirID = Long.MIN_VALUE;

        //find the parent file
        if (values[1] == null) {
            // For a directory, values[1] is null and its parent is the parent of its path; for a
            // file, values[0] is already the directory that holds it.
            parentDirID = NameIDMapper.getInstance().lookupFileId(deviceId, (new File(values[0])).getParent(), null);
        } else {
            parentDirID = NameIDMapper.getInstance().lookupFileId(deviceId, values[0], null);
        }

        if (parentDirID == Long.MIN_VALUE)
            throw new Exception("Invalid parent directory file ID");

        DiskDataGroup currGroup = CacheManager.getInstance()
                .getEntry(deviceId)
                .getDiskDataGroup(deviceId, parentDirID);
        //update the ids in the parent's directory info as well
        currGroup.removeRange(currFile, id); //will do a store as well
    }

    /**
     * Removes pending items whose mode is negative. They are collected first because addRange
     * changes the vector being scanned.
     */
    public synchronized void clearCache() {
        DiskData delta = null;
        Vector todos = new Vector();
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.isPending()) {
                if (delta.getMode() < 0) {
                    todos.addElement(delta);
                }
            }
        }

        for (int j = 0; j < todos.size(); j++) {
            try {
                delta = (DiskData) todos.elementAt(j);
                addRange(delta.getFileId(), delta.getFileKey(), delta.getMode(), delta.getStatus());
            } catch (Throwable th) {
            }
        }
        todos.removeAllElements();
        //use this opportunity to also print the current state of the data
        printDiskDatas();
    }

    /**
     * Returns the first pending item whose level equals the argument and whose mode is negative,
     * or null.
     */
    public synchronized DiskData getItemById(long referenceVersionNumber) {
        System.out.println("getUnsyncedDelta referenceVersionNumber 10: " + referenceVersionNumber);
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.isPending()) {
                System.out.println("getUnsyncedDelta referenceVersionNumber 11: " + delta.getLevel());
                System.out.println("getUnsyncedDelta referenceVersionNumber 12: " + delta.getMode());
                if ((delta.getLevel() == referenceVersionNumber) &&
                        (delta.getMode() < 0)) {
                    return delta;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first pending item with exactly the given level and mode.
     */
    private synchronized DiskData getDeltaByVersions(int lastVersion, int refVersion) {
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.isPending()) {
                if ((delta.getLevel() == lastVersion) && (delta.getMode() == refVersion))
                    return delta;
            }
        }
        return null;
    }


    /**
     * Returns the first item reporting isFailed() whose level equals refVersion; getIndexes uses
     * it to step from one version to the next.
     */
    private synchronized DiskData getDeltaByReference(int refVersion) {
        DiskData delta = null;
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            if (delta.isFailed()) {
                if (delta.getLevel() == refVersion)
                    //level = refVersion = reference version
                    return delta;
            }
        }
        return null;
    }

    /**
     * Returns CacheManager's next sequence number, which callers use as the stamp of a new chunk
     * file.
     */
    public long getTotalBytes() throws Exception {
        return CacheManager.getInstance().nextSequence();
    }

    /**
     * Builds the chunk path for the current ids and the given stamp; the file itself is not
     * created.
     */
    public File getFile(long stamp) throws Exception {
        String chunk2Name = ChunkFileUtils.buildChunk2Name(deviceId, fileId, stamp);
        return new File(CacheManager.getDataPath() + "/" + chunk2Name);
    }

    /**
     * Returns the idle reference item, or makes one by copying the active item's file into a new
     * chunk and adding it with status 0 and the active version. This requires an active item whose
     * content is valid. On failure the copy is deleted and null is returned.
     */
    public synchronized DiskData getNext() {
        DiskData delta = null;
        delta = getFirstItem();
        if (delta != null) return delta;

        DiskData last = null;
        File cloneFile = null;
        try {
            last = getLastItem();
            if (last == null) return null;
            if (!last.isContentValid())
                return null;

            File original = last.getFile();
            long newStamp = CacheManager.getInstance().nextSequence();
            String chunk2Name = ChunkFileUtils.buildChunk2Name(deviceId, fileId, newStamp);
            cloneFile = new File(CacheManager.getDataPath() + "/" + chunk2Name);
            boolean res = false;

            getTracker().clearFlag();
            for (int k = 0; k < 60; k++) {
                res = ChunkFileUtils.copyFile(original, cloneFile, getTracker());
                if (getTracker().isSet() == false)
                    break;//we are done
                getTracker().clearFlag();
                res = false;
                Thread.currentThread().sleep(1000);
            } //timeout 60 secs will wait

            if (res) {
                delta = new DiskData();
                delta.initialize(deviceId, fileId, last.getMode(), 0, cloneFile.length());
                delta.setFileStamp(newStamp);
                addItem(delta);
                return delta;
            }
        } catch (Exception e) {
            System.out.println("Error in createReferenceDiskDataFromOriginalFile: " + e);
            e.printStackTrace();
        }
        if (cloneFile != null) {
            try {
                cloneFile.delete();
            } catch (Throwable eth) {
                eth.printStackTrace();
            }
        }
        if (delta != null) {
            try {
                addRange(delta.getFileId(), delta.getFileKey(), delta.getMode(), delta.getStatus());
            } catch (Throwable eth) {
                eth.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the active item, or rebuilds one from the idle reference: its file is copied into a
     * new chunk and added with status 1 and refVersion as its version.
     */
    public synchronized DiskData getItemAt(int refVersion) {
        DiskData delta = null;
        delta = getLastItem();
        if (delta != null) return delta;

        File cloneFile = null;
        DiskData first = null;
        try {
            first = getFirstItem();
            if (first == null) return null;

            File oFile = first.getFile();

            if (oFile == null)
                return null;
            long newStamp = CacheManager.getInstance().nextSequence();
            cloneFile = getFile(newStamp);
            boolean res = false;

            getTracker().clearFlag();
            for (int k = 0; k < 60; k++) {
                res = ChunkFileUtils.copyFile(oFile, cloneFile, getTracker());
                if (getTracker().isSet() == false)
                    break;//we are done
                getTracker().clearFlag();
                res = false;
                Thread.currentThread().sleep(1000);
            } //timeout 60 secs will wait

            if (res) {
                delta = new DiskData();
                delta.initialize(deviceId, fileId, refVersion, 1, cloneFile.length());
                delta.setFileStamp(newStamp);
                addItem(delta);
                return delta;
            }
        } catch (Exception e) {
            System.out.println("Error in createReferenceDiskDataFromOriginalFile: " + e);
            e.printStackTrace();
        }
        if (cloneFile != null) {
            try {
                cloneFile.delete();
            } catch (Throwable eth) {
                eth.printStackTrace();
            }
        }
        if (delta != null) {
            try {
                addRange(delta.getFileId(), delta.getFileKey(), delta.getMode(), delta.getStatus());
            } catch (Throwable eth) {
                eth.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Copies the original file into a new chunk; this applies only to a file mapping (values[1]
     * non-null) whose file exists. Returns an item with status 1 and a fresh version from
     * getFileCount(). The item is not added here; getCurrent does that.
     */
    private synchronized DiskData createReferenceFromOriginal() {
        File cloneFile = null;
        try {
            String[] values = NameIDMapper.getInstance().getPathAndName(deviceId, fileId);
            if (values == null)
                return null;
            if (values[0] == null)
                return null;
            if (values[1] == null)
                return null;

            File oFile = new File(values[0], values[1]);

            if (oFile.exists() == false)
                return null;
            long newStamp = CacheManager.getInstance().nextSequence();
            String chunk2Name = ChunkFileUtils.buildChunk2Name(deviceId, fileId, newStamp);
            cloneFile = new File(CacheManager.getDataPath() + "/" + chunk2Name);
            boolean res = false;
            getTracker().clearFlag();
            for (int k = 0; k < 60; k++) {
                res = ChunkFileUtils.copyFile(oFile, cloneFile, getTracker());
                if (getTracker().isSet() == false)
                    break;//we are done
                getTracker().clearFlag();
                res = false;
                Thread.currentThread().sleep(1000);
            } //timeout 60 secs will wait

            if (res) {
                DiskData delta = new DiskData();
                // getFileCount() advances and stores the counter, so a version number is used up
                // even if the item is later rejected.
                delta.initialize(deviceId, fileId, getFileCount(), 1, cloneFile.length());
                delta.setFileStamp(newStamp);
                return delta;
            } else {
                cloneFile.delete();
                return null;
            }
        } catch (Exception e) {
            System.out.println("Error in createReferenceDiskDataFromOriginalFile: " + e);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * When subscribed is set, puts this id back into the parent directory's ids, clears the flag
     * and stores. Returns true at once when the flag is not set, and false when the mapping or the
     * parent is unknown.
     */
    public synchronized boolean isReady() throws Exception {
        //need to add all the fileIds into the parent object
        if (subscribed == false)
            return true;
        String[] values = NameIDMapper.getInstance().getPathAndName(deviceId, fileId);
        if (values == null)
            return false;
        //update prev parent
        long parentFileId = Long.MIN_VALUE;
        //find the parent file
        if (values[1] == null) {
            parentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, (new File(values[0])).getParent(), null);
        } else {
            parentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, values[0], null);
        }

        if (parentFileId == Long.MIN_VALUE)
            return false;

        DiskDataGroup prevParent = CacheManager.getInstance()
                .getEntry(deviceId)
                .getDiskDataGroup(deviceId, parentFileId);
        prevParent.truncateFrom(fileId);
        subscribed = false;
        store();
        return true;
    }

    /**
     * Counterpart of isReady: removes this id from the parent's ids, sets subscribed and stores,
     * returning false when the mapping or parent is unknown.
     */
    public synchronized boolean verifyIntegrity() throws Exception {
        //need to remove all the fileIds into the parent object
        String[] values = NameIDMapper.getInstance().getPathAndName(deviceId, fileId);
        if (values == null)
            return false;

        //update prev parent
        long parentFileId = Long.MIN_VALUE;

        //find the parent file
        if (values[1] == null) {
            parentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, (new File(values[0])).getParent(), null);
        } else {
            parentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, values[0], null);
        }

        if (parentFileId == Long.MIN_VALUE)
            return false;

        DiskDataGroup prevParent = CacheManager.getInstance()
                .getEntry(deviceId)
                .getDiskDataGroup(deviceId, parentFileId);
        prevParent.removeBefore(fileId);
        subscribed = true;
        store();
        return true;
    }


    /**
     * Removes this file or directory. It optionally deletes the item on disk, and a failed delete
     * returns false with nothing else changed. It then drops the id from the parent and deletes
     * the group through CacheEntry2. File.delete removes only empty directories, so a directory
     * with content returns false when removeFiles is set.
     */
    public synchronized boolean checkComplete(boolean removeFiles) throws Exception {
        //need to remove all the fileIds into the parent object
        String[] values = NameIDMapper.getInstance().getPathAndName(deviceId, fileId);
        if (values == null)
            return false;


        if (removeFiles) {
            //1. Lets get rid of all the files
            File file = null;
            if (values[1] == null)
                file = new File(values[0]);
            else
                file = new File(values[0], values[1]);
            if (file.exists()) {
                if (file.delete() == false)
                    return false;
            }   
        } //if remove files

        //2. The main fileId has to be removed from the parent directory as well

        //update prev parent
        long parentFileId = Long.MIN_VALUE;

        //find the parent file
        if (values[1] == null) {
            parentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, (new File(values[0])).getParent(), null);
        } else {
            parentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, values[0], null);
        }

        if (parentFileId == Long.MIN_VALUE)
            return false;

        //3. Remove from the prev parent cache and the size
        CacheEntry2 currGroupSet = CacheManager.getInstance()
                .getEntry(deviceId);
        DiskDataGroup prevParent = currGroupSet.getDiskDataGroup(deviceId, parentFileId);
        prevParent.removeBefore(fileId);

        System.out.println("LLLLLLLLOOOOOOOOOOOLLLLLLLLL 1: " + currGroupSet.getSize() + ":" + NameIDMapper.getInstance().size());

        //clean things up in the group list directly
        currGroupSet.deleteGroupFromDisk(fileId);
        System.out.println("LLLLLLLLOOOOOOOOOOOLLLLLLLLL 2: " + currGroupSet.getSize() + ":" + NameIDMapper.getInstance().size());

        return true;
    }

    /**
     * Renames or moves this entry to newValues, which are normalized in place so the caller's
     * array changes, optionally renaming on disk first. If the parent changes, the id moves from
     * the old parent's ids to the new one's, and a status array of length 2 receives both parent
     * ids. The name mapping and overheadInfo are then updated and descendants renamed through
     * renameSubfiles before the group is stored.
     */
    public synchronized boolean loadFiles(String[] newValues, boolean isFile, long[] status) throws Exception {
        String[] oldValues = NameIDMapper.getInstance().getPathAndName(deviceId, fileId);
        if (oldValues == null)
            return false;
        if (newValues[0] != null)
            newValues[0] = NameIDMapper.normalizePath(newValues[0]);
        if (newValues[1] != null)
            newValues[1] = NameIDMapper.normalizePath(newValues[1]);

        if (isFile) {
            //1. Rename the file or directory
            File oFile = null;
            File nFile = null;
            if (newValues[1] == null) {
                oFile = new File(oldValues[0]);
                nFile = new File(newValues[0]);
            } else {
                oFile = new File(oldValues[0], oldValues[1]);
                nFile = new File(newValues[0], newValues[1]);
            }

            //you must be able to rename them also
            if (oFile.renameTo(nFile) == false)
                return false;
        }

        //2. The main fileId has to be removed from the parent directory + add it to the new one (must exist)

        //update prev parent
        long prevParentFileId = Long.MIN_VALUE;
        long currParentFileId = Long.MIN_VALUE;
        //find the parent file
        if (newValues[1] == null) {
            String prevPath = (new File(oldValues[0])).getParent();
            prevParentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, prevPath, null);
            String currPath = (new File(newValues[0])).getParent();
            currParentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, currPath, null);
        } else {
            prevParentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, oldValues[0], null);
            currParentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, newValues[0], null);
        }

        if (prevParentFileId == Long.MIN_VALUE)
            return false;

        if (currParentFileId == Long.MIN_VALUE)
            return false;

        CacheEntry2 currGroupSet = CacheManager.getInstance()
                .getEntry(deviceId);

        DiskDataGroup prevParent = currGroupSet.getDiskDataGroup(deviceId, prevParentFileId);
        DiskDataGroup currParent = currGroupSet.getDiskDataGroup(deviceId, currParentFileId);

        //3. Take care of the local parents if needed (must exist)
        if ((status != null) && (status.length == 2)) {
            status[0] = prevParent.getLastId();
            status[1] = currParent.getLastId();
        }

        // Equal ids mean a rename within the same directory, so the parent lists stay as they are.
        if (prevParent.getLastId() != currParent.getLastId()) {
            //update the parent caches as well
            prevParent.removeBefore(fileId);
            currParent.truncateFrom(fileId);
        }

        //4. Set the new names + store it
        NameIDMapper.getInstance().setFileName(deviceId, fileId,
                newValues[0],
                newValues[1]);

        //also update the overheadInfo
        overheadInfo.name = newValues[0];
        overheadInfo.location = newValues[1];

        //6. CHECK THE CHILDREN HERE
        if ((overheadInfo.ids == null) || (overheadInfo.ids.length == 0)) {
            store();
            return true;
        }

        String[] values = null;
        DiskDataGroup childInfo = null;
        for (int j = 0; j < overheadInfo.ids.length; j++) {
            values = NameIDMapper.getInstance().getPathAndName(deviceId, overheadInfo.ids[j]);
            if (values == null) continue;
            childInfo = currGroupSet.getDiskDataGroup(deviceId, overheadInfo.ids[j]);
            if (childInfo == null) continue;

            renameSubfiles(oldValues[0], newValues[0], childInfo, currGroupSet);
        } //for j

        store();
        return true;
    }

    /**
     * This method renames all the files in a directory when a rename operation has occurred
     * and updates the appropriate data structures accordingly
     */
    private void renameSubfiles(String oldName, String newName, DiskDataGroup gr, CacheEntry2 ds) {
        // Depth first: renames gr itself, then recurses into each child id that has both a mapping
        // and a group. A failing child is printed, and its siblings are still handled.
        FileEntry inf = gr.getInfo();
        renameSubfile(gr, inf, oldName, newName);
        if (inf == null)
            return;
        if ((inf.ids == null) || (inf.ids.length == 0)) {
            return; //nothing more to do
        }
        //update all the children
        for (int j = 0; j < inf.ids.length; j++) {
            try {
                String[] values = NameIDMapper.getInstance().getPathAndName(deviceId, inf.ids[j]);
                if (values == null) continue;
                DiskDataGroup childInfo = ds.getDiskDataGroup(deviceId, inf.ids[j]);
                if (childInfo == null) continue;
                //keep moving down
                renameSubfiles(oldName, newName, childInfo, ds);
            } catch (Exception ex) {
                System.out.println("Error in renameSubfilesAndSubdirectory: " + ex);
                ex.printStackTrace();
            }
        } //for j
    }

    private void renameSubfile(DiskDataGroup currGroup, FileEntry inf, String oldParentPath, String currPath) {
        try {
            String[] currValues = NameIDMapper.getInstance().getPathAndName(deviceId, currGroup.getLastId());
            if (currValues == null)
                return;
            //now remove the parent cut
            String subPath = "";
            // The new path is currPath plus whatever follows the first oldParentPath.length()
            // characters: with old /a/b, new /a/c and a child at /a/b/x, the child becomes /a/c/x.
            // A child path no longer than the old one becomes currPath itself. The prefix is cut
            // by length only and is never compared.
            if (oldParentPath.length() < currValues[0].length())
                subPath = currValues[0].substring(oldParentPath.length(), currValues[0].length());
            NameIDMapper.getInstance().setFileName(deviceId, currGroup.getLastId(),
                    currPath + subPath,
                    currValues[1]);

            //also update the overheadInfo - if it exists
            if (inf != null) {
                inf.name = currPath + subPath;
                currGroup.setInfo(inf);
            }

        } catch (Exception ex) {
            System.out.println("Error in renameSubfilesAndSubdirectory: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Makes this group the directory entry for parentAbsName when the path has no id yet. It
     * optionally creates the directory, requires a mapped parent whose entry has itemCount 16,
     * adds this id to that parent, and sets a directory overheadInfo and the name mapping. Returns
     * true at once if the path already has an id. This group's own overheadInfo is not stored by
     * this method.
     */
    public synchronized boolean writeTo(String parentAbsName, boolean newDirectory) throws Exception {
        if (parentAbsName == null) return false;
        parentAbsName = NameIDMapper.normalizePath(parentAbsName);
        //1. Check if the given directory is already mapped
        long existingFileId = NameIDMapper.getInstance().lookupFileId(deviceId, parentAbsName, null);
        if (existingFileId != Long.MIN_VALUE)
            return true; //we are done

        try {
            if (newDirectory) {
                File dir = new File(parentAbsName);
                if (dir.exists()) {
                    if (dir.isDirectory() == false)
                        throw new Exception("Error: a file with the same name already exists locally.");
                } else {
                    if (dir.mkdirs() == false)
                        throw new Exception("Error in creating new directory locally.");
                }
            }

            //2. Find the pointer to the parent object
            long parentFileId = NameIDMapper.getInstance().lookupFileId(deviceId, (new File(parentAbsName)).getParent(), null);
            if (parentFileId == Long.MIN_VALUE)
                return false;
            DiskDataGroup ref = CacheManager.getInstance()
                    .getEntry(deviceId)
                    .getDiskDataGroup(deviceId, parentFileId);
            if (ref == null)
                return false;

            //3. The parent must be a directory
            FileEntry info = ref.getInfo();
            if ((info == null) || (info.itemCount != 16))
                return false;

            //looks good
            ref.truncateFrom(fileId);
            // Create the new one
            overheadInfo = new FileEntry();
            overheadInfo.name = parentAbsName;
            overheadInfo.location = null;
            overheadInfo.firstId = fileId;
            overheadInfo.lastId = 0;
            overheadInfo.itemCount = 16;
            overheadInfo.totalBytes = System.currentTimeMillis();
            overheadInfo.ids = new long[0];
            NameIDMapper.getInstance().setFileName(deviceId, fileId, parentAbsName, null);
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false; //something bad happened here
        }
    }

    /**
     * Returns true without a listener; otherwise returns whatever isAlive() reports.
     */
    public synchronized boolean isListenerIdle() {
        if (listener == null)
            return true;
        return listener.isAlive();
    }

    /**
     * A live listener gets onDeleted() and is dropped, returning true. A listener that is not
     * alive is kept and false is returned.
     */
    public synchronized boolean releaseListener() {
        if (listener == null)
            return true;
        if (listener.isAlive()) {
            listener.onDeleted();
            listener = null;
            return true;//we are OK for disposal
        }
        return false;
    }


    /**
     * Debug dump of the ids and each item's own debug output.
     */
    public void printState() {
        System.out.println("DiskDataGroup print ***********");
        System.out.println("DiskDataGroup print: " + deviceId + ":" + fileId + ":" + diskDatas.size());
        for (int j = 0; j < diskDatas.size(); j++) {
            ((DiskData) diskDatas.elementAt(j)).printDebugInfo();
        }
    }

    /**
     * Prints one line per item: key, stamp, mode, level, status and total length.
     */
    private synchronized void printDiskDatas() {
        DiskData delta = null;
        System.out.println("------------111 Disk Data Group: " + deviceId + ":" +
                diskDatas.size());
        for (int j = 0; j < diskDatas.size(); j++) {
            delta = ((DiskData) diskDatas.elementAt(j));
            System.out.println("------------000 Disk Data Group: " + delta.getFileKey() + ":" + delta.getFileStamp() +
                    ":" + delta.getMode() + ":" + delta.getLevel() + ":" + delta.getStatus()
                    + ":" + delta.getTotalLength());
        }
    }


    /**
     * Debug listing of C:/ that prints each visible entry and its path with forward slashes; the
     * args parameter is not read.
     */
    public static void printRootDirectory(String[] args) {
        String prefix = "C:/";
        File file = new File(prefix);

        System.out.println("DDDDDDDDDDDDD: " + prefix);
        System.out.println("DDDDDDDDDDDDD: " + file.getPath());
        String[] files = file.list();
        File currFile = null;
        File tempFile = null;
        for (int j = 0; j < files.length; j++) {
            if (files[j].equalsIgnoreCase("PAGEFILE.SYS"))
                continue; //we don't care about these cases
            currFile = new File(file, files[j]);
            if (currFile.isHidden())
                continue;
            if (currFile.isDirectory() || (currFile.list() != null)) {
                //Full directory
                System.out.println("Dir 1*: " + files[j]);
                String realLoc = FileName.convertSeperators(currFile.getAbsolutePath(), '/');
                if (realLoc.endsWith("/"))
                    realLoc = realLoc.substring(0, realLoc.length() - 2);
                System.out.println("Dir 2*: " + realLoc);
            } else {
                //File
                System.out.println("    File 1: " + files[j]);
                String realLoc = currFile.getParent();
                realLoc = FileName.convertSeperators(realLoc, '/');
                if (realLoc.endsWith("/"))
                    realLoc = realLoc.substring(0, realLoc.length() - 1);
                System.out.println("    File 2: " + realLoc);
                System.out.println("    File 3: " + currFile.getName());
            }
        }//for j

    }

    public synchronized boolean isNew() {
        return created;
    }

    /**
     * Stores the group after changing the flag.
     */
    public synchronized void setNew(boolean created) throws Exception {
        this.created = created;
        store();
    }

    public synchronized boolean isDeleted() {
        return deleted;
    }

    /**
     * markDeleted and undelete only change the flag and store; no files or mappings are touched.
     */
    public synchronized boolean markDeleted() throws Exception {
        deleted = true;
        store();
        return true;
    }

    public synchronized boolean undelete() throws Exception {
        deleted = false;
        store();
        return true;
    }

    /**
     * A new file is dropped from the name map and the cache; its chunks go too unless keepContent.
     */
    public boolean deleteNew(boolean keepContent) throws Exception {
        // Only a group flagged as created is removed. It leaves CacheManager either way:
        // close(false) deletes it itself, while close(true) only stores it and the next line
        // deletes it, leaving the chunk files in place.
        if (!isNew())
            return false;
        NameIDMapper.getInstance().removeEntry(deviceId, fileId);
        close(keepContent);
        if (keepContent)
            CacheManager.getInstance().deleteDiskDataGroup(deviceId, fileId);
        return true;
    }

    /**
     * Sets a new path and name. The mapping gets details as given, while overheadInfo (or a new
     * entry) gets the normalized path and is saved through setInfo. When oldIds has two or more
     * slots, it receives the ids looked up for the previous path and the new one, with
     * Long.MIN_VALUE in oldIds[0] when there was no previous path.
     */
    public synchronized boolean rename(String[] details, boolean keepOld, long[] oldIds) throws Exception {
        if (details == null || details[0] == null)
            return false;
        FileEntry info = getInfo();
        if (info == null)
            info = new FileEntry();
        if (oldIds != null && oldIds.length >= 2) {
            oldIds[0] = (info.name == null) ? Long.MIN_VALUE
                    : NameIDMapper.getInstance().lookupFileId(deviceId, info.name, null);
            oldIds[1] = NameIDMapper.getInstance().lookupFileId(deviceId, details[0], null);
        }
        NameIDMapper.getInstance().setFileName(deviceId, fileId, details[0], details[1]);
        info.name = NameIDMapper.normalizePath(details[0]);
        info.location = details[1];
        setInfo(info);
        return true;
    }
}
