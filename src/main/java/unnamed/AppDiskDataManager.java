package unnamed;

import com.starla.server.filesys.DiskInterface;

import java.io.File;
import java.util.Vector;

/**
 * Per-device registry of open file entries (CachedNetworkFile) for one session. It links the share
 * table, the disk cache, the deletion journal and the pending rename cache. Entries belong to this
 * manager only when their storage id equals deviceId, and every lookup filters on that.
 */
public class AppDiskDataManager implements ItemSource {

    private long deviceId = -1;
    private long sessionId = -1;

    private DiskClientComm fileCache = null;
    private DiskCacheManager storage = null;
    private ShareTable diskAccess = null;

    private DeletionQueue journal = null;
    private RenameCache pendingRenames = null;

    private Vector entries = null;
    private ObserverList waiters = null;
    private boolean active = false;

    private Vector pendingEvents = null;
    private DeviceRegistryWatcher sweeper = null;

    private DiskDataRunManager statistics = null;

    /**
     * The manager is marked active first, so that calls arriving while construction is still under
     * way are not refused as if shutdown had begun.
     */
    public AppDiskDataManager(long deviceID, long sessionID, String userName, RateLimiter controls) throws Exception {
        this.active = true;
        this.entries = new Vector(1024, 1024);
        this.deviceId = deviceID;
        this.sessionId = sessionID;

        // The cache manager is created before the client comm because it is passed to subscribe as
        // the receiver.
        storage = new DiskCacheManager(this);
        fileCache = new DiskClientComm();
        fileCache.subscribe(deviceId, userName, sessionId, storage);
        diskAccess = new ShareTable(this, controls);

        waiters = new ObserverList();
        journal = new DeletionQueue(this);
        pendingRenames = new RenameCache(this);

        sweeper = new DeviceRegistryWatcher(this.fileCache, this);

        statistics = new DiskDataRunManager();
    }

    public DiskDataRunManager getStatistics() { return statistics; }

    public DeletionQueue getJournal() { return journal; }
    public RenameCache getPendingRenames() { return pendingRenames; }

    public TransmissionQueue2 createHandle(DiskData[] diskDatas, long start, long current, int priority, int flags, CacheFileEntry instance) {
        return storage.allocate(diskDatas, start, current, priority, flags, instance);
    }
    public void releaseHandle(TransmissionQueue2 transmissionQueue2) {
        storage.release(transmissionQueue2);
    }

    public void createEntry(String sharePath, String hostName, String password, long volumeId) {
        diskAccess.addMapping(sharePath, hostName, password, volumeId);
    }

    public boolean hasFile(long diskSpace) {
        return diskAccess.isReadyRemoteDisk(diskSpace);
    }

    public void removeDirectory(String volumeName) {
        diskAccess.removeMappingByName(volumeName);
    }

    public void copyFile(String hostName, String password) {
        diskAccess.removeMapping(hostName, password);
    }

    public boolean existsPath(String path) { return diskAccess.hasName(path); }

    public boolean hasOpenFile(long fileId) { return diskAccess.hasId(fileId); }

    /**
     * The active flag is cleared before listeners are notified. Threads waiting in getFinalEntry
     * then wake, see the flag and return null instead of waiting out their interval.
     */
    public void shutdown() {
        diskAccess.shutdown();
        this.active = false;
        this.waiters.notifyListeners();
        this.waiters.notifyListeners();
        // Each component is stopped in its own try block, so a failure in one still lets the
        // remaining ones stop.
        try {
            sweeper.stop();
        }
        catch(Exception ex) {}
        try {
            fileCache.stop();
        }
        catch(Exception ex) {}
        try {
            storage.close();
        }
        catch(Exception ex) {}
        try {
            journal.stop();
        }
        catch(Exception ex) {}
        try {
            pendingRenames.clear();
        }
        catch(Exception ex) {}
        try {
            statistics.stop();
        }
        catch(Exception ex) {}

        // After this the cache and comm references are null, so calls that reach them after
        // shutdown will fail. Methods that check active return early instead.
        this.fileCache = null;
        this.storage = null;
        this.entries.removeAllElements();
    }

    public DiskInterface getDiskInterface() { return diskAccess; }

    public long getSessionId() { return sessionId; }

    public long getId() {
        return deviceId;
    }

    /**
     * True only for an entry already held in memory. Registry and journal state are not consulted.
     */
    public boolean hasId(long fileId) {
        CachedNetworkFile appDiskData = findEntryById(fileId);
        if(appDiskData != null) return true;
        return false;
    }

    /**
     * Only negative handles are looked up. Zero, positive values and Long.MIN_VALUE, which is used
     * throughout as "no id", return null.
     */
    public synchronized CachedNetworkFile findEntryByHandle(long fsFileHandle) {
        if(fsFileHandle >= 0)
            return null;
        if(fsFileHandle == java.lang.Long.MIN_VALUE)
            return null;
        CachedNetworkFile appDiskData = null;
        // The scan runs from the newest entry backwards, so recently added entries are found
        // first.
        for(int i=entries.size()-1;i>=0;i--) {
            appDiskData = (CachedNetworkFile)entries.elementAt(i);
            if(appDiskData.getStorageId() == this.deviceId && appDiskData.getBaseId() == fsFileHandle)
                return appDiskData;
        }
        return null;
    }

    /**
     * A linear scan under the instance lock. Every lookup costs O(entries) and the list grows in
     * steps of 1024.
     */
    private synchronized CachedNetworkFile findEntryById(long fileId) {
        CachedNetworkFile appDiskData = null;
        for(int i=entries.size()-1;i>=0;i--) {
            appDiskData = (CachedNetworkFile)entries.elementAt(i);
            if(appDiskData.getStorageId() == this.deviceId && appDiskData.getFileId() == fileId)
                return appDiskData;
        }
        return null;
    }
    /**
     * Removes the entry without shutting it down. removeItem is the variant that also shuts the
     * entry down.
     */
    private synchronized void dropEntry(long fileId) {
        CachedNetworkFile appDiskData = null;
        for(int i=entries.size()-1;i>=0;i--) {
            appDiskData = (CachedNetworkFile)entries.elementAt(i);
            if(appDiskData.getStorageId() == this.deviceId && appDiskData.getFileId() == fileId) {
                entries.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * The entry is taken out of the list before shutdown, so a lookup made during shutdown no
     * longer finds it.
     */
    public synchronized void removeItem(long fileId) {
        CachedNetworkFile appDiskData = null;
        for(int i=entries.size()-1;i>=0;i--) {
            appDiskData = (CachedNetworkFile)entries.elementAt(i);
            if(appDiskData.getStorageId() == this.deviceId && appDiskData.getFileId() == fileId) {
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("KkKK OOO LLL KKK OOO LLL KKK OOO 1: " + entries.size());
                entries.removeElementAt(i);
                appDiskData.shutdown();
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("KkKK OOO LLL KKK OOO LLL KKK OOO 2: " + entries.size());
                return;
            }
        }
    }
    /**
     * Holders whose session id differs from this deviceId are ignored. An existing entry for the
     * same id is reused and only its access time is refreshed, so duplicates are never added.
     */
    public synchronized void addItem(DiskDataHolder source) {
        if(source.getSessionId() != this.deviceId)
            return;
        CachedNetworkFile appDiskData = findEntryById(source.getId());
        if(appDiskData == null) {
            appDiskData = new CachedNetworkFile(source, this);
            entries.addElement(appDiskData);
        }
        appDiskData.updateLastAccessTime();
    }

    public void start() {
        waiters.notifyListeners();
    }

    public DiskClientComm getSource() { return fileCache; }

    /**
     * Readiness depends only on the global request handler connection, not on this device's state.
     */
    public boolean isReady() { return ClientCommManager.getInstance().isConnected(); }

    /**
     * The copy is made under the lock so that isOpen can call isReady on each entry without
     * holding the manager lock.
     */
    private synchronized Vector snapshotEntries() {
        Vector entriesCopy = new Vector(entries.size());
        for(int i=0;i<entries.size();i++)
            entriesCopy.addElement(entries.elementAt(i));
        return entriesCopy;
    }
    /**
     * True when every entry is ready, and also when there are no entries.
     */
    public boolean isOpen() {
        Vector entriesCopy = snapshotEntries();
        CachedNetworkFile appDiskData = null;
        for(int i=0;i<entriesCopy.size();i++) {
            appDiskData = (CachedNetworkFile)entriesCopy.elementAt(i);
            if(!appDiskData.isReady())
                return false;
        }
        return true;
    }

    /**
     * A failing shutdown is logged and the loop continues, so every entry gets its shutdown call
     * before the list is cleared.
     */
    public synchronized void reset() {
        CachedNetworkFile appDiskData = null;
        for(int i=0;i<entries.size();i++) {
            appDiskData = (CachedNetworkFile)entries.elementAt(i);
            try {
                appDiskData.shutdown();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            if(DebugFlags.isFileSystemLogging())
                System.out.println("  **Remove ALL inactive AppDiskData: " + appDiskData.getFileId() + ":" + (i+1) + "/" + entries.size());
        }
        entries.removeAllElements();
        if(DebugFlags.isFileSystemLogging())
            System.out.println("  **Remove ALL inactive AppDiskData (DONE): " + entries.size());
    }
    /**
     * Prunes entries that were not accessed recently and returns the remaining ones. It returns
     * null both when the list starts empty and when nothing survives the pruning.
     */
    public synchronized Vector getEntries() {
        if(entries.size() == 0)
            return null;
        Vector oldEntries = new Vector();
        CachedNetworkFile appDiskData = null;
        for(int i=0;i<entries.size();i++) {
            appDiskData = (CachedNetworkFile)entries.elementAt(i);
            if(!appDiskData.isRecentlyAccessed()) {
                appDiskData.shutdown();
                entries.removeElementAt(i);
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("  *Remove inactive AppDiskData: " + appDiskData.getFileId() + ":" + entries.size());
                // After removeElementAt, the next element has shifted into slot i, so i is stepped
                // back to avoid skipping it.
                i--;
                continue;
            }
            oldEntries.addElement(appDiskData);
        }
        if(oldEntries.size() == 0)
            return null;
        return oldEntries;
    }

    public synchronized Vector getChildren() {
        if(DebugFlags.isFileSystemLogging())
            System.out.println("  *extractAppDiskDatasForOverSubscriptions...10: " + entries.size());
        return null;
    }
    private void printEntries() {
        System.out.println("PRINT TEST ***");
        CachedNetworkFile appDiskData = null;
        for(int i=0;i<entries.size();i++) {
            appDiskData = (CachedNetworkFile)entries.elementAt(i);
            System.out.println(" deviceID:" + appDiskData.getStorageId() + " fileID:" + appDiskData.getFileId() + " fileActivity:" + appDiskData.getLastAccessTime());
        }
        System.out.println("PRINT TEST *** DONE");
    }

    /**
     * A null array is ignored, and so are ids with no entry. Only entries that are found get their
     * write time updated.
     */
    public synchronized void setIds(long fileIds[]) {
        if(fileIds == null)
            return;

        CachedNetworkFile appDiskData = null;
        for(int i=0;i<fileIds.length;i++) {
            appDiskData = findEntryById(fileIds[i]);
            if(appDiskData == null)
                continue;
            appDiskData.updateLastWriteTime();
        }
    }

    /**
     * The check compares the queue's session id with deviceId, mirroring addItem. Queues for files
     * without an entry are ignored.
     */
    public void registerHandler(TransmissionQueue2 transmissionQueue2) {
        if(transmissionQueue2.getSessionId() != this.deviceId)
            return;
        CachedNetworkFile appDiskData = findEntryById(transmissionQueue2.getFileId());
        if(appDiskData == null)
            return;
        appDiskData.setPendingResult(transmissionQueue2);
    }
    public void unregisterHandler(TransmissionQueue2 transmissionQueue2) {
        if(transmissionQueue2.getSessionId() != this.deviceId)
            return;
        CachedNetworkFile appDiskData = findEntryById(transmissionQueue2.getFileId());
        if(appDiskData == null)
            return;
        appDiskData.storePendingResult(transmissionQueue2);
    }

    public boolean isKnownFile(long fileId) {
        return isActive(fileId);
    }
    public boolean renameFile(long fileId, String fileDetails[]) {
        if(DebugFlags.isFileSystemLogging())
            System.out.println("RENAME RENAME RENAME RENAME RENAME 10: " + fileId + ":" + fileDetails[0] + ":::" + fileDetails[1]);

        // fileDetails holds the new path at index 0 and the new location at index 1. A missing
        // array or a missing path returns false.
        if(fileDetails == null)
            return false;

        if(fileDetails[0] == null)
            return false;

        // The path is normalised before any registry lookup so that it matches the stored form.
        // The array is changed in place, so the caller sees the normalised path.
        fileDetails[0] = NameIDMapper.normalizePath(fileDetails[0]);

        // A location equal to this fixed marker value is treated as no location.
        if(fileDetails[1] != null && fileDetails[1].equals("PDG21pyk93bkt02")) {
            fileDetails[1] = null;
        }

        CachedNetworkFile appDiskData = findEntryById(fileId);
        if(appDiskData == null)
            return false;

        try {
            if(DebugFlags.isFileSystemLogging())
                System.out.println("RENAME RENAME RENAME RENAME RENAME 20: " + fileId);

            // Lookup the new file id
            long newFileId = NameIDMapper.getInstance().lookupFileId(this.deviceId, fileDetails[0], fileDetails[1]);
            // The target name belongs to a file that is still active, for example one queued for
            // deletion. The content of this file is moved into that existing entry instead of
            // renaming.
            if(newFileId != java.lang.Long.MIN_VALUE && isActive(newFileId)) {
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("RENAME RENAME RENAME RENAME RENAME 50: " + fileId);

                // The new name belongs to an active file, so reuse that entry
                CachedNetworkFile appDiskDataToDelete = findEntryById(newFileId);
                if(appDiskDataToDelete == null)
                    return false;

                // Cancel any queued deletion of the target
                journal.remove(appDiskDataToDelete.getFileId());

                // Restore the target before moving content into it
                appDiskDataToDelete.getFileInfo().undelete();

                // Move the content from the original file
                File original = appDiskData.getFileInfo().getFirstItem().getFile();
                // The file and offset are read before resetState, so they can be handed to the
                // target entry after this entry has been reset.
                long offset = appDiskData.getCurrentOffset();

                appDiskData.resetState();
                if(original != null) appDiskDataToDelete.resetRandomAccessFile(original, offset);

                // A new file can be removed directly
                if(appDiskData.getFileInfo().isNew()) {
                    return appDiskData.getFileInfo().deleteNew(false);
                }

                // Mark the original as deleted
                if(!appDiskData.getFileInfo().markDeleted())
                    return false;

                // Queue the original for deletion
                journal.add(appDiskData.getFileId());
                return true;
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }

        if(DebugFlags.isFileSystemLogging())
            System.out.println("RENAME RENAME RENAME RENAME RENAME 75: " + fileId);

        try {
            // Unable to match the new name with an active file so check the pending renames
            // and see if it was in the pending list
            long matchingFileId = pendingRenames.findId(fileDetails);

            // The path was in the list
            if(matchingFileId != java.lang.Long.MIN_VALUE) {
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("RENAME RENAME RENAME RENAME RENAME 80: " + fileId + ":" + matchingFileId);

                pendingRenames.remove(matchingFileId);
                // The requested name was this file's own earlier name, so the rename simply
                // reverts it.
                if(fileId == matchingFileId) {
                    if(DebugFlags.isFileSystemLogging())
                        System.out.println("RENAME RENAME RENAME RENAME RENAME 81: " + fileId + ":" + matchingFileId);
                    return appDiskData.getFileInfo().rename(fileDetails, false, null);
                }

                // From here on the requested name belongs to another entry. The content of the two
                // files is swapped through a temporary copy.
                CachedNetworkFile swapDiskData = findEntryById(matchingFileId);
                // Move the file content (swap)
                FileEntry swapOverhead = swapDiskData.getFileInfo().getInfo();

                long swapOffset = swapDiskData.getCurrentOffset();
                long offset = appDiskData.getCurrentOffset();

                // Locate the content for the swap file
                File swapContent = null, originalContent = null;

                // The last item is used when there is no first item. With neither, the swap cannot
                // take place.
                DiskData replacementRelicFile = swapDiskData.getFileInfo().getFirstItem();
                if(replacementRelicFile == null)
                    replacementRelicFile = swapDiskData.getFileInfo().getLastItem();
                if(replacementRelicFile == null)
                    return false;

                swapContent = replacementRelicFile.getFile();
                if(swapContent == null)
                    return false;

                // Release the swap file
                swapDiskData.resetState();

                // Copy the contents of the swap file aside to allow the swap to take place
                File tempFile = null;
                // A random name in [0, Long.MAX_VALUE) is drawn until no file with that name
                // exists in the swap file's directory.
                do {
                    String tempFileName = NameIDMapper.normalizePath(swapContent.getParent() + "/" + "drtemp" + (long)(Math.random() * ((double)Long.MAX_VALUE)) + ".tmp");
                    tempFile = new File(tempFileName);
                } while(tempFile.exists());

                // The swap content is copied aside first, because the swap entry is next pointed
                // at the original content and must not lose its own.
                if(!ChunkFileUtils.copyFile(swapContent, tempFile, new ToggleFlag()))
                    return false;
                swapContent = tempFile;

                originalContent = null;

                DiskData fileInfo = appDiskData.getFileInfo().getFirstItem();
                if(fileInfo == null)
                    fileInfo = appDiskData.getFileInfo().getLastItem();
                if(fileInfo == null)
                    return false;

                originalContent = fileInfo.getFile();
                if(originalContent == null)
                    return false;

                // Give the swap file the requested name
                swapDiskData.getFileInfo().rename(fileDetails, false, null);

                // Prepare the files to be swapped
                appDiskData.resetState();
                // The swap entry takes over the original content at the original file's offset.
                // Later the original entry takes the copied swap content at the swap offset.
                swapDiskData.resetRandomAccessFile(originalContent, offset);

                // Give the original file the swap file's old name
                FileEntry overhead = appDiskData.getFileInfo().getInfo();
                String newDetails[] = { overhead.name, overhead.location };
                String oldDetails[] = { swapOverhead.name, swapOverhead.location };
                // rename fills oldIds, and replace records them together with both name pairs.
                long oldIds[] = new long[2];

                if(appDiskData.getFileInfo().rename(oldDetails, false, oldIds)) {
                    // Only a file that is not new needs the rename registered
                    if(!appDiskData.getFileInfo().isNew()) {
                        if(DebugFlags.isFileSystemLogging())
                            System.out.println("RENAME RENAME RENAME RENAME RENAME 88: " + fileId + ":" + newDetails[0] + ":" + newDetails[1]);
                        if(DebugFlags.isFileSystemLogging())
                            System.out.println("RENAME RENAME RENAME RENAME RENAME 89: " + fileId + ":" + oldDetails[0] + ":" + oldDetails[1]);
                        if(!pendingRenames.replace(fileId, newDetails, oldDetails, oldIds))
                            return false;
                    }
                    swapDiskData.resetState();
                    // The result of moving the content is only logged. The rename is already
                    // reported as successful once the names are swapped.
                    boolean wasMoved = appDiskData.resetRandomAccessFile(swapContent, swapOffset);

                    if(DebugFlags.isFileSystemLogging())
                        System.out.println("RENAME RENAME RENAME RENAME RENAME 90: " + fileId + ":" + wasMoved);
                    return true;
                }
            }
            else {
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("RENAME RENAME RENAME RENAME RENAME 100: " + fileId);
                // No pending rename matched, so rename the file directly
                FileEntry overhead = appDiskData.getFileInfo().getInfo();
                String oldDetails[] = { overhead.name, overhead.location };
                // The old path is normalised so that later findId lookups compare it in the same
                // form as new paths.
                oldDetails[0] = NameIDMapper.normalizePath(oldDetails[0]);
                long oldIds[] = new long[2];
                if(appDiskData.getFileInfo().rename(fileDetails, false, oldIds)) {
                    if(appDiskData.getFileInfo().isNew()) {
                        if(DebugFlags.isFileSystemLogging())
                            System.out.println("RENAME RENAME RENAME RENAME RENAME 101*: " + fileId);
                        // A new file is only marked as renamed. No pending rename is recorded for
                        // it.
                        appDiskData.markRenamed();
                        return true;
                    }
                    else {
                        // Record the rename in the pending rename cache
                        if(pendingRenames.replace(fileId, oldDetails, fileDetails, oldIds)) {
                            if(DebugFlags.isFileSystemLogging())
                                System.out.println("RENAME RENAME RENAME RENAME RENAME 102: " + fileId);
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if(DebugFlags.isFileSystemLogging())
            System.out.println("RENAME RENAME RENAME RENAME RENAME 120: " + fileId);
        // Reached when a rename or replace fails or an exception is thrown.
        return false;
    }

    public void evictRange(long startFileId, long endFileId) {
        storage.evictRange(startFileId, endFileId);
    }

    /**
     * The queued deletion is removed before undelete, so the journal does not remove the file
     * after it has been restored.
     */
    public boolean undeleteFile(long fileId) {
        if(DebugFlags.isFileSystemLogging())
            System.out.println("UNDELETE UNDELETE UNDELETE UNDELETE 10: " + fileId);
        CachedNetworkFile appDiskData = findEntryById(fileId);
        if(appDiskData == null)
            return false;
        if(DebugFlags.isFileSystemLogging())
            System.out.println("UNDELETE UNDELETE UNDELETE UNDELETE 20: " + fileId);
        try {
            journal.remove(fileId);
            if(DebugFlags.isFileSystemLogging())
                System.out.println("UNDELETE UNDELETE UNDELETE UNDELETE 30: " + fileId);
            return appDiskData.getFileInfo().undelete();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if(DebugFlags.isFileSystemLogging())
                System.out.println("UNDELETE UNDELETE UNDELETE UNDELETE 40: " + fileId);
        }
        return false;
    }

    public boolean deleteFile(long fileId) {
        if(DebugFlags.isFileSystemLogging())
            System.out.println("DELETE DELETE DELETE DELETE DELETE 10: " + fileId);

        CachedNetworkFile appDiskData = findEntryById(fileId);
        if(appDiskData == null)
            return false;

        if(DebugFlags.isFileSystemLogging())
            System.out.println("DELETE DELETE DELETE DELETE DELETE 20: " + fileId);
        if(appDiskData.getFileInfo().isNew()) {
            try {
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("DELETE DELETE DELETE DELETE DELETE 30: " + fileId);

                // Only a new file with a negative id is deleted directly. A new file with a
                // non-negative id follows the mark-and-queue path below.
                if(fileId < 0)
                    return appDiskData.getFileInfo().deleteNew(false);
            }
            catch(Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // The file is prefetched into the cache before it is marked deleted.
        storage.prefetch(appDiskData.getStorageId(), appDiskData.getFileId());

        if(DebugFlags.isFileSystemLogging())
            System.out.println("DELETE DELETE DELETE DELETE DELETE 40: " + fileId);
        try {
            if(DebugFlags.isFileSystemLogging())
                System.out.println("DELETE DELETE DELETE DELETE DELETE 50**: " + fileId);
            // The file is marked deleted and queued in the journal, so undeleteFile or a rename
            // onto its name can still restore it.
            if(!appDiskData.getFileInfo().markDeleted())
                return false;
            journal.add(fileId);
            if(DebugFlags.isFileSystemLogging())
                System.out.println("DELETE DELETE DELETE DELETE DELETE 60: " + fileId);

            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Creates a local proxy entry for the location, then binds it to the id the filer returns.
     */
    public boolean scheduleLookup(String location) {
        if(location == null)
            return false;

        // Create an entry for the internal set
        long fileId = storage.createEntry(location);
        if(fileId == java.lang.Long.MIN_VALUE)
            return false;

        // Get the proxy file
        CachedNetworkFile appDiskData = findEntryById(fileId);
        if(appDiskData == null)
            return false;

        // When the network is off, an offline record is submitted and true is returned, although
        // the proxy is not yet bound.
        if(!Authentication.isServiceAvailable()) {
            DiskRequest pendingDiskDataEvent = new DiskRequest(sessionId, deviceId, fileId);
            pendingDiskDataEvent.text = location;
            DeviceManager3.getInstance().submitRecord(pendingDiskDataEvent);
            return true;
        }
        // Contact the filer for the updated file id
        long replacementIds[] = fileCache.requestFileSubscriptionIds(new String[] {location}, 30000);
        // A null result or a Long.MIN_VALUE first id means the filer did not resolve the location.
        if(replacementIds == null)
            return false;
        if(replacementIds[0] == java.lang.Long.MIN_VALUE)
            return false;

        try {
            // Copy the item into the proxy
            appDiskData.getFileInfo().discardFrom(replacementIds[0]);
            appDiskData.getFileInfo().setActive(false);
            return true;
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }

        return false;
    }

    // Lookup request queue
    public void addPending(DiskRequest event) {
        if(pendingEvents == null)
            pendingEvents = new Vector();
        pendingEvents.addElement(event);
    }
    public void flushPending() {
        if(pendingEvents == null)
            return;
        if(pendingEvents.size() <= 0) {
            return;
        }
        // When the network is off, every queued event is handed back to DeviceManager3 and the
        // queue is dropped.
        if(!Authentication.isServiceAvailable()) {
            cancelPending();
            return;
        }

        String locations[] = new String[pendingEvents.size()];
        DiskRequest pendingDiskDataEvent = null;
        for(int i=0;i<pendingEvents.size();i++) {
            locations[i] = ((DiskRequest)pendingEvents.elementAt(i)).text;
        }

        // All queued locations go out in a single request. The returned ids are matched to
        // pendingEvents by index.
        long replacementIds[] = fileCache.requestFileSubscriptionIds(locations, 30000);
        if(replacementIds == null) {
            // A failed request keeps the queue for a later flush unless the network has gone off
            // meanwhile.
            if(!Authentication.isServiceAvailable())
                cancelPending();
            return;
        }

        DiskDataHolder newFileInstance = null;
        for(int i=0;i<replacementIds.length;i++) {
            try {
                // Unresolved entries and failures on a single event are skipped, but every event
                // is dropped from the queue afterwards.
                if(replacementIds[i] == java.lang.Long.MIN_VALUE)
                    continue;
                pendingDiskDataEvent = (DiskRequest)pendingEvents.elementAt(i);
                newFileInstance = storage.getFileInstance(pendingDiskDataEvent.getEndOffset());
                if(newFileInstance == null)
                    continue;

                // Copy the item into the proxy
                newFileInstance.discardFrom(replacementIds[i]);
                newFileInstance.setActive(false);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        pendingEvents.removeAllElements();
        pendingEvents = null;
    }
    private void cancelPending() {
        for(int i=0;i<pendingEvents.size();i++) {
            DeviceManager3.getInstance().submitRecord((DiskRequest)pendingEvents.elementAt(i));
        }
        pendingEvents.removeAllElements();
        pendingEvents = null;
    }

    /**
     * Returns null when the cache cannot create the file or no entry appears for it. Size and
     * attributes start at 0, and both dates are set to the current time.
     */
    public CachedNetworkFile createNamedEntry(String path, String name) {
        path = NameIDMapper.normalizePath(path);
        long storageFileId = storage.createFile(path, name);
        if(storageFileId == java.lang.Long.MIN_VALUE) return null;
        CachedNetworkFile appDiskData = findEntryById(storageFileId);
        if(appDiskData == null)
            return null;
        appDiskData.setName(name);
        appDiskData.setFileSize(0);
        appDiskData.setAttributes(0);
        appDiskData.setCreationDate(System.currentTimeMillis());
        appDiskData.setModifyDate(System.currentTimeMillis());
        return appDiskData;
    }

    /**
     * Returns the entry immediately when it is held. Otherwise it opens the file and waits up to
     * interval for the entry to be added.
     */
    public CachedNetworkFile getFinalEntry(long fileId, int interval) {

        // No file access while the system is shutting down
        if(!active)
            return null;

        CachedNetworkFile temp = findEntryById(fileId);
        if(temp != null) {
            if(DebugFlags.isFileSystemLogging())
                System.out.println("getFinalDiskDataInterface 10 (current): " + deviceId + ":" + fileId);
            temp.updateLastAccessTime();
            return temp;
        }

        // Load the file
        long start = System.currentTimeMillis();
        long timeLeft = 0L;

        boolean hasMore[] = new boolean[1];
        if(!storage.openFile(fileId, interval, hasMore)) {
            return null;
        }

        temp = findEntryById(fileId);
        if(temp != null)
            return temp;

        // Example: with interval 5000 and an open that took 4995, timeLeft is 5, so the method
        // returns without waiting.
        timeLeft = interval - (System.currentTimeMillis() - start);
        if(timeLeft < 10L)
            return null;

        // Wait for the file to be added
        ChangeListener2 listener = new ChangeListener2();
        // The listener is registered before the re-check in the loop, so an entry added between
        // the check and the wait still sends a notification.
        waiters.addListener(listener);
        // The loop ends when the entry appears, when less than 10 remains of interval, or when
        // shutdown clears active.
        while(active) {
            temp = findEntryById(fileId);
            if(temp != null)
                break;
            timeLeft = interval - (System.currentTimeMillis() - start);
            if(DebugFlags.isFileSystemLogging())
                System.out.println("getFinalDiskDataInterface 20 (wait): " + timeLeft);
            if(timeLeft < 10L)
                break;

            listener.awaitTimeout(timeLeft);
        }
        waiters.removeListener(listener);
        if(!active)
            return null;

        if(DebugFlags.isFileSystemLogging())
            System.out.println("getFinalDiskDataInterface 30: " + deviceId + ":" + fileId);
        return temp;
    }
    public DiskDataHolder lookupFile(long fileId) {
        return storage.getFileInstance(fileId);
    }
    /**
     * When the entry is missing, it is built from the cache instance through addItem. addItem
     * skips holders from another session, and then null is returned.
     */
    public CachedNetworkFile loadEntry(long fileId) {
        CachedNetworkFile appDiskData = findEntryById(fileId);
        if(appDiskData != null)
            return appDiskData;

        DiskDataHolder item = storage.getFileInstance(fileId);
        if(item == null)
            return null;

        addItem(item);
        return findEntryById(fileId);
    }
    public CachedNetworkFile getBlockAt(long fileId) {
        return findEntryById(fileId);
    }

    /**
     * A file queued for deletion still counts as active.
     */
    public boolean isActive(long fileId) {
        if(journal.contains(fileId)) return true;
        return DeviceManager3.getInstance().hasDeleteActivity(deviceId, fileId);
    }

    public boolean isDone(long fileId) {
        if(pendingRenames.contains(fileId)) return true;
        return DeviceManager3.getInstance().hasRenameActivity(deviceId, fileId);
    }

    /**
     * The rename ids come first and then the DeviceManager3 ids. The result is null when both
     * sources return null.
     */
    public long[] getRanges(long fileId) {
        long renameIds[] = pendingRenames.findByFirstExtra(fileId);
        long activeIds[] = DeviceManager3.getInstance().getIndexRange(deviceId, fileId);
        return mergeIds(renameIds, activeIds);
    }

    public long[] getRangesFor(long fileId) {
        long renameIds[] = pendingRenames.findBySecondExtra(fileId);
        long activeIds[] = DeviceManager3.getInstance().getRange(deviceId, fileId);
        return mergeIds(renameIds, activeIds);
    }

    /**
     * Returns a new array even when one input is null. Example: lengths 2 and 3 give 5 ids with
     * the first array's ids first.
     */
    private long[] mergeIds(long first[], long second[]) {
        if(first != null && second != null) {
            long allIds[] = new long[first.length + second.length];
            for(int i=0;i<first.length;i++) allIds[i] = first[i];
            for(int i=0;i<second.length;i++) allIds[i+first.length] = second[i];
            return allIds;
        }
        else if(first != null) {
            long allIds[] = new long[first.length];
            for(int i=0;i<first.length;i++) allIds[i] = first[i];
            return allIds;
        }
        else if(second != null) {
            long allIds[] = new long[second.length];
            for(int i=0;i<second.length;i++) allIds[i] = second[i];
            return allIds;
        }
        return null;
    }

    public CachedNetworkFile getEntryForUse(long fileId, int interval) {
        return getEntryForBinaryUsage(fileId, interval, false);
    }
    public CachedNetworkFile getEntryForBinaryUsage(long fileId, int interval, boolean readModel) {

        if(DebugFlags.isFileSystemLogging())
            System.out.println("getAppDiskDataForBinaryUsage ## ## ## ## ## ## ##: " + fileId);
        // No file access while the system is shutting down
        if(!active)
            return null;

        CachedNetworkFile appDiskData = findEntryById(fileId);
        if(appDiskData == null) {
            // getFileOverheadById is relied on to load the entry as a side effect. The newly
            // loaded entry starts out not busy.
            FileEntry overhead = getFileOverheadById(fileId);
            if(overhead == null) {
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKk  mmmmmmmmmmmmm xxxxxxxxx 10");
                return null;
            }
            appDiskData = findEntryById(fileId);
            appDiskData.setBusy(false);
        }
        appDiskData.updateLastAccessTime();

        // A busy entry is already open, so it is returned without opening it again.
        if(appDiskData.isBusy())
            return appDiskData;

        if(appDiskData.getFileInfo().isNew()) {
            if(DebugFlags.isFileSystemLogging())
                System.out.println("NEW FILE NEW FILE NEW FILE ******** &&&&&&: " + appDiskData.getStorageId() + ":::" + appDiskData.getFileId());
        }
        else {
            boolean leaseExpired[] = new boolean[1];
            // leaseExpired is set by the cache. Only an expired lease leads to the reopen through
            // the parent. Any other failure returns null.
            if(!storage.openFileWithFlag(fileId, interval, leaseExpired, readModel)) {
                if(!leaseExpired[0]) {
                    return null;
                }
                else {
                    // The lease has expired, so reopen the file through its parent directory
                    return openEntryForPath(fileId, interval, readModel);
                }
            }
        }

        // The entry is marked busy only after a successful open, or straight away for a new file.
        appDiskData.setBusy(true);
        return appDiskData;
    }

    public CachedNetworkFile getEntryForDirectory(long fileId, int interval) {
        return openEntryForPath(fileId, interval, false);
    }

    /**
     * Reloads the parent directory so the registry gives the file a fresh id, then opens the entry
     * under that id.
     */
    public CachedNetworkFile openEntryForPath(long fileId, int interval, boolean readModel) {
        // Look up the stored path and name of the file
        String nameAndPath[] = NameIDMapper.getInstance().getPathAndName(deviceId, fileId);
        if(nameAndPath == null) return null;
        if(nameAndPath[0] == null) return null;
        if(nameAndPath[1] == null) return null;

        File currentFile = new File(nameAndPath[0], nameAndPath[1]);
        String parentPath = currentFile.getParent();
        if(parentPath == null) return null;

        // Drop the cached parent entry so that it is reloaded
        long leasedParentId = NameIDMapper.getInstance().lookupFileId(deviceId, parentPath, null);
        // The cached parent is removed and shut down, so the next overhead lookup reloads it from
        // the cache.
        if(leasedParentId != java.lang.Long.MIN_VALUE) removeItem(leasedParentId);

        // Reload the parent directory
        FileEntry parentOverhead = getFileOverheadInfo(parentPath, null);
        if(parentOverhead == null) return null;

        // Lookup the new fileId for the expiring folder
        long expiringFileId =  NameIDMapper.getInstance().lookupFileId(deviceId, nameAndPath[0], nameAndPath[1]);
        if(expiringFileId == java.lang.Long.MIN_VALUE)
            return null;
        // The file id did not change
        if(expiringFileId == fileId)
            return null;

        if(findEntryById(expiringFileId) == null)
            return null;
        return getEntryForBinaryUsage(expiringFileId, interval, readModel);
    }

    /**
     * Returns false when both entries have the same id. Otherwise the refreshed entry takes over
     * the old file info and keeps its open file and offset when that file still exists.
     */
    public boolean transferFile(CachedNetworkFile appDiskData, CachedNetworkFile refreshedAppDiskData) {

        // If this is the same file nothing needs to be done
        if(appDiskData.getFileId() == refreshedAppDiskData.getFileId())
            return false;

        // The old entry is removed and shut down before its file info is handed over.
        removeItem(appDiskData.getFileId());

        // Try to keep the file access in place if the file has opened
        File file = refreshedAppDiskData.getFileInfo().getFirstItem().getFile();
        long offset = refreshedAppDiskData.getCurrentOffset();
        if(file != null && !file.exists()) file = null;
        refreshedAppDiskData.resetState();

        // Use the original data
        refreshedAppDiskData.setFileInfo(appDiskData.getFileInfo());

        if(file != null)
            return refreshedAppDiskData.resetRandomAccessFile(file, offset);
        return true;
    }

    public FileEntry getFileOverheadById(long fileId) {

        // No file overheads while the system is shutting down
        if(!active)
            return null;

        CachedNetworkFile appDiskData = findEntryById(fileId);
        if(appDiskData == null) {
            String nameAndLocation[] = NameIDMapper.getInstance().getPathAndName(deviceId, fileId);
            if(nameAndLocation == null) return null;
            String fileName = nameAndLocation[0];

            if(fileName == null) return storage.getFileInfo(fileId, null);

            activateParentDirectories(fileName, fileId);

            System.out.println("getFileOverheadInfo <><><><><> 10: " + nameAndLocation[0] + " : " + nameAndLocation[1]);
            FileEntry primaryAttempt = storage.getFileInfo(fileId, null);

            if(primaryAttempt == null) {
                if(nameAndLocation[0] != null && nameAndLocation[1] != null) {
                    System.out.println("getFileOverheadInfo <><><><><> 15: alternative load file");
                    primaryAttempt = getFileOverheadInfo(nameAndLocation[0], nameAndLocation[1]);
                }
            }
            System.out.println("getFileOverheadInfo <><><><><> 20: " + primaryAttempt);
            return primaryAttempt;
        }
        else {
            // When the network is off, a non-folder entry is removed and null is returned. Folders
            // stay available.
            if(!Authentication.isServiceAvailable() && !isFolder(appDiskData.getFileInfo())) {
                removeItem(appDiskData.getFileId());
                return null;
            }
        }
        appDiskData.updateLastAccessTime();
        return appDiskData.getFileInfo().getInfo();
    }

    /**
     * Loads info for every ancestor path the registry knows about, from the file itself up to the
     * root. Example: "/a/b/c" gives "/a/b/c", "/a/b", "/a" and "/".
     */
    private void activateParentDirectories(String fileName, long fileId) {

        // Lookup all the parent file paths
        Vector parents = new Vector();
        parents.addElement(fileName);
        String parent = fileName;
        while(true) {
            parent = (new File(parent)).getParent();
            if(parent == null) break;
            parents.addElement(parent);
        }

        System.out.println("activateParentDirectory <><><><><> ppp 0: " + parents.size());

        // Check if we have info for each parent and if not then load it
        String nextSibling = null;

        for(int i=0;i<parents.size();i++) {
            nextSibling = (String) parents.elementAt(i);
            long parentId = NameIDMapper.getInstance().lookupFileId(deviceId, nextSibling, null);
            // Ancestors without a registry id are skipped.
            if(parentId == java.lang.Long.MIN_VALUE) {
                System.out.println("activateParentDirectory <><><><><> ppp 20: " + nextSibling);
                continue;
            }
            // See if the parent has info
            CachedNetworkFile appDiskData = findEntryById(parentId);
            if(appDiskData == null) {
                // We need to open the parent in order to access this child or sibling
                System.out.println("activateParentDirectory <><><><><> ppp 40: " + nextSibling);
                FileEntry overhead = storage.getFileInfo(parentId, nextSibling);
                System.out.println("activateParentDirectory <><><><><> ppp 50: " + nextSibling);
            }
        }

        // If the file in question is still not active then access the children if there are any
        if(findEntryById(fileId) == null) {
            nextSibling = (String) parents.elementAt(0);
            boolean doNotRetrieveLocation = true;
            if(nextSibling != null) {
                long parentId = NameIDMapper.getInstance().lookupFileId(deviceId, nextSibling, null);
                if(parentId != java.lang.Long.MIN_VALUE) {
                    CachedNetworkFile parentDiskData = findEntryById(parentId);
                    if(parentDiskData != null) {
                        FileEntry overhead = parentDiskData.getFileInfo().getInfo();
                        if(overhead != null) {
                            long childIds[] = overhead.ids;
                            if(childIds != null) {
                                for(int i=0;i<childIds.length;i++) {
                                    CachedNetworkFile childDiskData = findEntryById(childIds[i]);
                                    if(childDiskData == null)
                                        continue;
                                    if(childDiskData.getFileInfo().isNew()) {
                                        doNotRetrieveLocation = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            System.out.println("activateParentDirectory <><><><><> ppp 60: " + doNotRetrieveLocation);
            // Pass the path only when no child of the parent is new
            if(doNotRetrieveLocation) {
                FileEntry overhead = storage.getFileInfo(fileId, nextSibling);
            }
            else {
                FileEntry overhead = storage.getFileInfo(fileId, null);
            }
        }
    }

    public static boolean isFolder(DiskDataHolder fileInstance) {
        if(fileInstance == null)
            return false;

        FileEntry overhead = fileInstance.getInfo();
        if(overhead != null) {
            // 16 marks a directory
            if(overhead.itemCount == 16)
                return true;
        }

        // Without the directory count, an instance that has a first or last item is also treated
        // as a folder.
        if(fileInstance.getFirstItem() != null)
            return true;

        if(fileInstance.getLastItem() != null)
            return true;

        return false;
    }

    public FileEntry getFileOverheadInfo(String name, String location) {

        // No file overheads while the system is shutting down
        if(!active)
            return null;

        // Long.MIN_VALUE means the name is unknown to the registry, so the overhead is loaded from
        // the cache.
        long fileId = NameIDMapper.getInstance().lookupFileId(deviceId, name, location);
        if(fileId != java.lang.Long.MIN_VALUE) {
            CachedNetworkFile appDiskData = findEntryById(fileId);
            if(appDiskData == null) {
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("getFileOverheadInfo Search Search Serach BBBBBBBBBB: " + name + " :: " + location);
                return storage.getOverheadInfo(name, location);
            }
            else {
                if(DebugFlags.isFileSystemLogging())
                    System.out.println("getFileOverheadInfo Search Search Serach CCCCCCCCCC: " + name + " :: " + location);
                // we need to make sure all the children for this instance are present
                // before we allow the cache to present the overhead info
                FileEntry overhead = appDiskData.getFileInfo().getInfo();

                // Go through the ids and check to see if the file still exist
                if(overhead != null) {
                    // Only an entry without a location has its child ids checked. A positive child
                    // id that has neither an entry nor active status makes the cached info stale,
                    // so it is reloaded.
                    if(overhead.location == null) {
                        if(overhead.ids != null) {
                            for(int i=0;i<overhead.ids.length;i++) {
                                if(findEntryById(overhead.ids[i]) == null) {
                                    if(!isActive(overhead.ids[i])) {
                                        if(overhead.ids[i] > 0) {
                                            if(DebugFlags.isFileSystemLogging())
                                                System.out.println("getFileOverheadInfo Search Search Serach CCCCCCCCCC 2: " + name + " :: " + location);
                                            return storage.getOverheadInfo(name, location);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                appDiskData.updateLastAccessTime();
                return appDiskData.getFileInfo().getInfo();
            }
        }
        if(DebugFlags.isFileSystemLogging())
            System.out.println("getFileOverheadInfo Search Search Serach AAAAAAAAAAA: " + name + " :: " + location);
        return storage.getOverheadInfo(name, location);
    }

    /**
     * Every id is requested with mode 5. A null array throws NullPointerException.
     */
    public boolean lockFiles(long ids[], int interval) {

        int modes[] = new int[ids.length];
        for(int i=0;i<modes.length;i++) {
            modes[i] = 5;
        }

        return lockFilesWithModes(ids, modes, interval);
    }

    /**
     * Returns false after shutdown without contacting the cache.
     */
    private boolean lockFilesWithModes(long ids[], int modes[], int interval) {
        // No file overheads while the system is shutting down
        if(!active)
            return false;

        return storage.openBatch(ids, modes, interval);
    }
}
