/*
 * Turns file system callbacks into cache updates for one DiskDataGroupUserManager. It registers
 * watched paths with ChangeDispatcher, and each callback filters out excluded paths and resolves
 * the path to a file id through NameIDMapper. For a tracked entry it builds a ChangeSet for the
 * FileRecordKey listeners of the affected group and passes it to
 * LocalChangeWorker.dispatchChanges. logInfo handles an entry that now exists, logWarning one that
 * is gone, logEntry a rename and logDebug a content change. Content changes to known files go to a
 * background LocalChangeWorker per group id, and Long.MIN_VALUE is the not-found result of every
 * id lookup.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

/**
 * Receives local file system changes and forwards them to the cache and its listeners.
 */
public class LocalChangeDetector implements EventReporter {
	/**
	 * File kinds returned by classifyFile.
	 */
	private static final byte KIND_MISSING = 1;
	private static final byte KIND_FILE = 2;
	private static final byte KIND_DIRECTORY = 3;

	private DiskDataGroupUserManager cache = null;
	/**
	 * Internal id of the cache, passed as the first key to every NameIDMapper lookup and as the
	 * third argument of the replace and insert entries.
	 */
	private long cacheId = Long.MIN_VALUE;
	/**
	 * Copied from cacheId at construction and never changed; workers pass it together with
	 * DEFAULT_ID when claiming a group in the ActiveSyncerManager, and compare it against an
	 * existing entry's sub id.
	 */
	private long version = Long.MIN_VALUE;

	/**
	 * Paired with version as this detector's identity in the syncer store.
	 */
	public static final long DEFAULT_ID = -9223372036854774574L;

	//--------------------------------------------------------------------------
	private Vector workers = null;

	//--------------------------------------------------------------------------
	public LocalChangeDetector(DiskDataGroupUserManager cache) {
		this.cache = cache;

		// The cache must be non-null, because its internal id is read immediately.
		this.cacheId = this.cache.getInternalId();
		this.version = this.cacheId;

		// Pending workers, at most one per group id as scheduleWorker ensures; scheduleWorker and
		// removeWorker hold this object's lock while changing it.
		workers = new Vector(8, 8);
	}

	//--------------------------------------------------------------------------
	public boolean registerPath(String path) {
		System.out.println(" Local Detection Init: ADD LISTENER " + path);
		// The dispatcher keeps one reporter per path, so registering again replaces any earlier
		// reporter; the result of addPath is ignored and true is always returned.
		ChangeDispatcher.addPath(path, this);
		return true;
	}

	//--------------------------------------------------------------------------
	public void unregisterPath(String path) {
		System.out.println(" Local Detection Terminate: REMOVE LISTENER " + path);
		ChangeDispatcher.removePath(path);

		// Stops every worker, not only those for files under this path.
		stopWorkers();
	}

	//--------------------------------------------------------------------------
	private void stopWorkers() {
		// Iterates over a snapshot because stopped workers later call removeWorker on the same
		// vector from their own threads.
		Object[] workerArray = workers.toArray();
		for (int i = 0; i < workerArray.length; i++) {
			((LocalChangeWorker) workerArray[i]).stop();
		}
		// Clears the list directly, so a later removeWorker from a stopping worker finds nothing
		// to remove.
		workers.removeAllElements();
	}

	//--------------------------------------------------------------------------
	public long getVersion() {
		return this.version;
	}
	public long getDefaultId() {
		return DEFAULT_ID;
	}

	//--------------------------------------------------------------------------
	public void logInfo(String path) {
		// Excluded paths are dropped before any file system access.
		if (isExcluded(path)) {
			return;
		}
		if (DebugFlags.isFileChangeLogging()) {
			System.out.println("Local Detection *** > " + "notifyCreated 0: " + path);
		}
		File target = new File(path);
		byte kind = classifyFile(target);
		// Nothing happens when the path is already gone again by the time the callback runs.
		if (kind == KIND_MISSING) {
			return;
		}
		else if (kind == KIND_FILE) {
			// Empty files are ignored, and a file with content is handled as a content change
			// through logDebug.
			if (target.length() <= 0) {
				return;
			}
			this.logDebug(path);
			return;
		}
		// From here on the path is a directory.
		long targetSourceId = Long.MIN_VALUE;
		long targetId = Long.MIN_VALUE;

		String[] sourceNames = new String[2];
		sourceNames[0] = target.getParent();
		sourceNames[1] = target.getName();
		// The parent directory must already be tracked; otherwise the new directory lies outside
		// the cache and is ignored.
		targetSourceId = NameIDMapper.getInstance().lookupFileId(this.cacheId, sourceNames[0], null);
		if (targetSourceId == Long.MIN_VALUE) {
			return;
		}

		// A directory that already maps to an id is not created twice.
		targetId = NameIDMapper.getInstance().lookupFileId(this.cacheId, path, null);
		if (targetId != Long.MIN_VALUE) {
			return;
		}

		try {

			// A new group user is made under the next CacheManager sequence, and the directory is
			// written into its group; the parent's listeners are told only if the write succeeds.
			DiskDataGroupHandle user = this.cache.getGroupUser(CacheManager.getInstance().nextSequence());
			DiskDataHolder group = user.getGroup();

			boolean success = group.writeTo(path, false);
			if (success == true) {
				Object listeners = null;
				ChangeSet chset = new ChangeSet();

				// notify the listeners of the parent directory
				listeners = this.cache.getGroupUser(targetSourceId).getGroup().getListeners();
				if (null != listeners) {
					Vector vector = (Vector) listeners;
					for (int i = 0; i < vector.size(); i++) {
						FileRecordKey listener = (FileRecordKey) vector.elementAt(i);
						// Each listener of the parent receives an update carrying the new group's
						// id pair, and the new group records that listener's range, stamped with
						// the current time.
						chset.addUpdate(
							listener.getSourceId(),
							listener.getTargetId(),
							group.getFirstId(),
							group.getLastId());
						group.updateRange(
							listener.getSourceId(),
							listener.getTargetId(),
							System.currentTimeMillis(),
							false,
							Integer.MIN_VALUE);
					}
				}
				// Dispatched even when the parent has no listeners, in which case the change set
				// is empty.
				LocalChangeWorker.dispatchChanges(chset, this.cache);
			}

			if (DebugFlags.isFileChangeLogging()) {
				System.out.println("Local Detection *** > " + "Created 10: " + path);
			}
		}
		catch (Throwable e) {
			// Any Throwable is printed and the event is dropped.
			System.out.println("Error in Creating directory 111222: " + e);
			e.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------
	public void logWarning(String path) {
		if (DebugFlags.isFileChangeLogging()) {
			System.out.println("Local Detection *** > " + "notifyDelete 0: " + path);
		}
		if (isExcluded(path)) {
			return;
		}
		File target = new File(path);
		// A path that exists again is not treated as removed.
		if (target.exists()) {
			return;
		}

		long targetId = Long.MIN_VALUE;

		String[] sourceNames = new String[2];
		sourceNames[0] = target.getParent();
		sourceNames[1] = target.getName();
		// Looks the entry up first as a named child of its parent, then by full path with no name,
		// which is the form logInfo uses for directories; without either id the removal is
		// ignored.
		targetId = NameIDMapper.getInstance().lookupFileId(this.cacheId, sourceNames[0], sourceNames[1]);
		if (targetId == Long.MIN_VALUE) {
			targetId = NameIDMapper.getInstance().lookupFileId(this.cacheId, path, null);
			if (targetId == Long.MIN_VALUE) {
				return;
			}
		}

		DiskDataGroupHandle user = this.cache.getGroupUser(targetId);
		DiskDataHolder group = user.getGroup();
		FileSyncState entry = null;

		if (null != group) {
			ActiveSyncerManager store = this.cache.getGroupManager().getStore();
			entry = store.findEntry(group.getFirstId(), group.getLastId());
		}

		// keep the file in the cache while a syncer is still active
		if (null != entry) {
			System.out.println("There is an active syncer, do not delete the file in cache system");
			return;
		}
		if (null == group) {
			return;
		}

		try {
			// A failure of checkComplete is only printed, and the listeners are still notified.
			group.checkComplete(false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Vector vector = group.getListeners();
		if (vector != null) {
			ChangeSet chset = new ChangeSet();
			FileRecordKey listener = null;
			for (int i = 0; i < vector.size(); i++) {
				listener = (FileRecordKey) vector.elementAt(i);
				// Each listener of the removed entry receives a replace entry keyed by the cache
				// id and the removed entry's id.
				chset.addReplace(listener.getSourceId(), listener.getTargetId(), this.cacheId, targetId);
			}
			LocalChangeWorker.dispatchChanges(chset, this.cache);
			if (DebugFlags.isFileChangeLogging()) {
				System.out.println("Local Detection *** > " + "Deleted 10: " + path);
			}
		}
		else {
			if (DebugFlags.isFileChangeLogging()) {
				System.out.println("Local Detection *** > " + "Deleted 20: " + path);
			}
		}
	}

	//--------------------------------------------------------------------------
	public void logEntry(String oldSourcePath, String newTargetPath) {
		if (DebugFlags.isFileChangeLogging()) {
			System.out.println("Local Detection *** > " + "notifyMoved  0: " + oldSourcePath);
		}
		if (DebugFlags.isFileChangeLogging()) {
			System.out.println("Local Detection *** > " + "notifyMoved  1: " + newTargetPath);
		}

		File source = new File(oldSourcePath);
		String[] sourceNames = null;
		long sourceId = Long.MIN_VALUE;

		// Finds the source in the same order as logWarning: named child first, then full path.
		sourceId = NameIDMapper.getInstance().lookupFileId(this.cacheId, source.getParent(), source.getName());
		if (sourceId == Long.MIN_VALUE) {
			sourceId = NameIDMapper.getInstance().lookupFileId(this.cacheId, oldSourcePath, null);
			if (sourceId == Long.MIN_VALUE) {
				// unknown source: treat the target as newly created
				File target = new File(newTargetPath);
				if (target.exists()) {
					this.logInfo(newTargetPath);
				}
				return;
			}
			// A source found only by full path makes the target be looked up and loaded by full
			// path with no name as well.
			sourceNames = new String[2];
			sourceNames[0] = newTargetPath;
			sourceNames[1] = null;
		}
		else {
			// A source found as a named child gives a target split into parent and name.
			File target = new File(newTargetPath);
			sourceNames = new String[2];
			sourceNames[0] = target.getParent();
			sourceNames[1] = target.getName();
		}
		// Do not add the path if it already exists in the cache
		if (Long.MIN_VALUE != NameIDMapper.getInstance().lookupFileId(this.cacheId, sourceNames[0], sourceNames[1])) {
			return;
		}
		try {
			// The group of the source id is reused for the target, so the entries sent below carry
			// the old id.
			DiskDataGroupHandle user = this.cache.getGroupUser(sourceId);
			DiskDataHolder group = null;

			group = user.getGroup();

			boolean success = group.loadFiles(sourceNames, false, null);
			if (success == true) {
				boolean sizeChanged = false;
				// Only a named file has its size compared. If the lastId stored in the group's
				// FileEntry differs from the file's current length, it is overwritten; for
				// example, a stored 100 and a new length of 120 stores 120 and sets sizeChanged.
				if ((null != sourceNames[1])) {
					try {
						File node = new File(sourceNames[0], sourceNames[1]);
						long newSize = node.length();
						FileEntry info = group.getInfo();
						if (null != info) {
							if (info.lastId != newSize) {
								info.lastId = newSize;
								group.setInfo(info);
								sizeChanged = true;
								if (DebugFlags.isFileChangeLogging()) {
									System.out.println("ATTRIBUTE CHANGE @@@@@@@#########@@@@@@@@@#########");
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				Vector vector = group.getListeners();

				if (null != vector) {
					ChangeSet chset = new ChangeSet();
					FileRecordKey listener = null;
					for (int i = 0; i < vector.size(); i++) {
						listener = (FileRecordKey) vector.elementAt(i);
						// Every listener of the group gets an insert keyed by the cache id and the
						// source id.
						chset.addInsert(listener.getSourceId(), listener.getTargetId(), this.cacheId, sourceId);
						if (sizeChanged) {
							// the size changed as well, so the content is moved too
							chset.addMove(listener.getSourceId(), listener.getTargetId(), this.cacheId, sourceId);
						}
					}
					LocalChangeWorker.dispatchChanges(chset, this.cache);
				}

				if (DebugFlags.isFileChangeLogging()) {
					System.out.println("Local Detection *** > " + "Moved 10: " + oldSourcePath + " to " + newTargetPath);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------
	public void logError(String path) {
		// Only filters and logs; it changes no cache state.
		if (isExcluded(path)) {
			return;
		}
		if (DebugFlags.isFileChangeLogging()) {
			System.out.println("Local Detection *** > " + "notifyAdminDataChange 0: " + path);
		}
	}

	//--------------------------------------------------------------------------
	public void logDebug(String path) {
		if (isExcluded(path)) {
			return;
		}
		if (DebugFlags.isFileChangeLogging()) {
			System.out.println("Local Detection *** > " + "notifyContentDataChange 0: " + path);
		}

		File file = new File(path);
		long sourceId = Long.MIN_VALUE;

		long fileSize = 0l;
		long directoryId = Long.MIN_VALUE;
		String[] pathNames = null;

		byte kind = classifyFile(file);
		// Directories are not synced
		if (kind == KIND_DIRECTORY) {
			return;
		}
		// A missing path is not skipped here, so a vanished file goes on to the lookups with a
		// length of 0.
		pathNames = new String[2];
		pathNames[0] = file.getParent();
		pathNames[1] = file.getName();

		sourceId = NameIDMapper.getInstance().lookupFileId(this.cacheId, pathNames[0], pathNames[1]);
		if (sourceId == Long.MIN_VALUE) {
			// the file is not known yet, its creation may not have been observed
			fileSize = file.length();

			// The parent directory must be tracked; an unknown file in an untracked directory is
			// ignored.
			directoryId = NameIDMapper.getInstance().lookupFileId(this.cacheId, pathNames[0], null);
			if (directoryId == Long.MIN_VALUE) {
				return;
			}

			DiskDataHolder group = null;

			// Registers the file under its parent and name with its current size; a null result
			// means no listener is told.
			group = DiskGroupRegistry.registerNamedEntry(this.cache, pathNames[0], pathNames[1], fileSize);
			if (null != group) {
				Object listeners = null;

				// notify the listeners of the parent directory
				listeners = this.cache.getGroupUser(directoryId).getGroup().getListeners();
				if (null != listeners) {
					ChangeSet chset = new ChangeSet();
					Vector vector = (Vector) listeners;
					FileRecordKey listener = null;
					for (int i = 0; i < vector.size(); i++) {
						listener = (FileRecordKey) vector.elementAt(i);
						// As in logInfo, each listener of the parent gets an update with the new
						// group's ids and a time-stamped range on the group.
						chset.addUpdate(
							listener.getSourceId(),
							listener.getTargetId(),
							group.getFirstId(),
							group.getLastId());
						group.updateRange(
							listener.getSourceId(),
							listener.getTargetId(),
							System.currentTimeMillis(),
							false,
							Integer.MIN_VALUE);
					}
					LocalChangeWorker.dispatchChanges(chset, this.cache);
				}
				if (DebugFlags.isFileChangeLogging()) {
					System.out.println("Local Detection *** > " + "Content Data Change 10: " + path);
				}
			}
		}
		else {
			// Known files are passed to a background worker instead of being processed in the
			// notifier's callback.
			scheduleWorker(sourceId, file, this.cache);
			if (DebugFlags.isFileChangeLogging()) {
				System.out.println("Local Detection *** > " + "Content Data Change 20: " + path);
			}
		}
	}

	private synchronized void scheduleWorker(long groupId, File file, DiskDataGroupUserManager manager) {
		// Keeps at most one worker per group id: a repeated change only sets the existing worker's
		// pending flag, so a burst of events on one file is merged into that worker's next pass.
		LocalChangeWorker worker = null;
		LocalChangeWorker holder = null;

		for (int i = 0; i < workers.size(); i++) {
			worker = (LocalChangeWorker) workers.elementAt(i);

			if (worker.getGroupId() == groupId) {
				holder = worker;
				holder.markChanged();
				return;
			}
		}

		// The worker's constructor starts its thread right away.
		worker = new LocalChangeWorker(groupId, file, manager, this);
		workers.addElement(worker);
	}

	public synchronized void removeWorker(long groupId) {
		// Called by a worker when its loop ends; removes only the first entry with that group id,
		// and does nothing if stopWorkers has already cleared it.
		for (int i = 0; i < workers.size(); i++) {
			if (((LocalChangeWorker) workers.elementAt(i)).getGroupId() == groupId) {
				workers.removeElementAt(i);

				if (DebugFlags.isFileChangeLogging()) {
					System.out.println("remove Local Detection Worker ()()()(): " + workers.size());
				}
				return;
			}
		}
	}

	private boolean isExcluded(String path) {
		// A null path counts as excluded, so no callback ever handles it.
		if (path == null) {
			return true;
		}
		// Lowercasing first makes the prefix and substring tests case-insensitive; the exact-path
		// tests use equalsIgnoreCase as well.
		path = path.toLowerCase();
		path = NameIDMapper.normalizePath(path);

		// Fixed directory prefixes and path fragments are skipped outright.
		if (path.startsWith("c:/aacmesync/diskdatacache1")) {
			return true;
		}
		if (path.startsWith("c:/aacmesync/diskdatacache2")) {
			return true;
		}
		if (path.startsWith("c:/aacmesync/diskdatacache3")) {
			return true;
		}
		if (path.startsWith("c:/program files/acmesync")) {
			return true;
		}
		if (StringUtil.indexOfIgnoreCase(path, "/acmesync/logfile.txt", 0) != -1) {
			return true;
		}
		if (StringUtil.indexOfIgnoreCase(path, "/acmesyncdata", 0) != -1) {
			return true;
		}

		// A fixed set of system and profile files is skipped by exact path.
		if (path.equalsIgnoreCase("C:/WINNT/System32/Config/SOFTWARE.LOG")) {
			return true;
		}
		if (path.equalsIgnoreCase("C:/WINNT/System32/Config/SOFTWARE")) {
			return true;
		}
		if (path.equalsIgnoreCase("C:/Documents and Settings/administrator/ntuser.dat.LOG")) {
			return true;
		}
		if (path.equalsIgnoreCase("C:/Documents and Settings/administrator/NTUSER.DAT")) {
			return true;
		}
		// Any file whose name SyncConstants treats as temporary is skipped, whatever directory it
		// is in.
		if (SyncConstants.isTemporaryFile(new File(path).getName())) {
			return true;
		}
		return false;
	}

	//--------------------------------------------------------------------------
	private byte classifyFile(File file) {
		// A path that does not exist is KIND_MISSING. An existing path is KIND_DIRECTORY when
		// isDirectory says so or when list() returns an array, and KIND_FILE only when list()
		// returns null.
		if (file.exists()) {
			if (file.isDirectory()) {
				return KIND_DIRECTORY;
			}

			else if (file.list() == null) {
				return KIND_FILE;
			}

			else {
				return KIND_DIRECTORY;
			}
		}
		else {
			return KIND_MISSING;
		}
	}
	//--------------------------------------------------------------------------
}
