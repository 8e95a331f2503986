/*
 * Runs a background thread for one changed file group that pushes local content changes to the
 * group's listeners. The detector creates a worker through scheduleWorker and may set its pending
 * flag again later. The thread calls processChanges and waits up to three seconds between
 * attempts, until a pass reports the work done or stop is called, and then removes itself from the
 * detector. A pass updates the group's size and time and sends move entries to inactive listeners;
 * if it can claim the group in the ActiveSyncerManager, it also stores a difference file with
 * compressTemporal and notifies all listeners. The static dispatchChanges is shared with
 * LocalChangeDetector.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

public class LocalChangeWorker implements Runnable {
	private long groupId = -1;
	private File file = null;
	private DiskDataGroupUserManager cache = null;
	private LocalChangeDetector detector = null;
	/**
	 * Set at creation and by markChanged, and cleared under the lock by consumePending, so one
	 * pass covers all changes marked before it.
	 */
	private boolean changePending = false;
	/**
	 * Loop flag; stop clears it to end the loop after the current pass or wait.
	 */
	private boolean running = false;
	/**
	 * Signalled by stop; run waits on it between passes.
	 */
	private Signal wakeup = null;

	public LocalChangeWorker(long groupId, File file, DiskDataGroupUserManager cache, LocalChangeDetector detector) {
		this.groupId = groupId;
		this.file = file;
		this.cache = cache;
		this.detector = detector;

		// Starts pending so that the first pass treats the file as changed.
		wakeup = new Signal();
		changePending = true;
		// running is false on a new object, so the thread is always started here, inside the
		// constructor.
		if (running == false) {
			running = true;
			Thread t = new Thread(this, "LocalDetectionWorker");
			t.start();
		}
	}

	public synchronized void markChanged() {
		changePending = true;
	}

	/**
	 * Tests and clears under the lock, so a markChanged that races with a pass is either consumed
	 * by it or left for the next one.
	 */
	private synchronized boolean consumePending() {
		if (changePending != false) {
			changePending = false;
			return true;
		} else {
			return false;
		}
	}

	public void stop() {
		running = false;
		wakeup.signal();
		wakeup.signal();
		wakeup.signal();
	}

	public long getGroupId() {
		return groupId;
	}

	//----------------------------------------------------------------------------------------
	public void run() {
		while (running != false) {
			try {
				// A true result ends the loop; false waits up to 3000 ms and tries again.
				if (processChanges()) {
					break;
				}
				wakeup.awaitTimeout(3000L);
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					wakeup.awaitTimeout(3000L);
				} catch (Throwable t) {
				}
			}
		}
		// However the loop ended, the worker deregisters itself so the detector can start a new
		// one for this group.
		running = false;
		detector.removeWorker(groupId);
	}

	//----------------------------------------------------------------------------------------
	/**
	 * Returns true when the work for this group is done, false to retry later.
	 */
	private boolean processChanges() {
		// A closed group leaves nothing to do, and returning true ends the worker.
		DiskDataGroupHandle user = cache.getGroupUser(groupId);
		DiskDataHolder group = user.getGroup();
		if (group.isOpen() == false) {
			return true;
		}
		// A non-empty group is marked persistent before any notification.
		if (group.isEmpty() == false) {
			try {
				group.setPersistent(true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		Vector vector = group.getListeners();
		// With no listeners there is no one to tell, and the worker ends.
		if (vector == null) {
			return true;
		}
		if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 102");

		Vector conclusives = null;
		Vector dataHolder = null;

		/*-- Split Active from Conclusive Listeners --*/
		FileRecordKey listener = null;
		// Each vector stays null when no listener of its kind exists, and later steps use that to
		// skip their part.
		for (int i = 0; i < vector.size(); i++) {
			listener = (FileRecordKey) vector.elementAt(i);
			if (listener.isActive()) {
				if (dataHolder == null) {
					dataHolder = new Vector();
				}
				dataHolder.addElement(listener);
			} else {
				if (conclusives == null) {
					conclusives = new Vector();
				}
				conclusives.addElement(listener);
			}
		}
		// Only a pass that finds a pending change records the file's current length in lastId and
		// the current time in totalBytes, then tells the inactive listeners; retries of the active
		// part skip this.
		if (consumePending() != false) {
			if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 40");
			FileEntry groupInfo = group.getInfo();
			if (null != groupInfo) {
				if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 50");
				groupInfo.lastId = this.file.length();
				groupInfo.totalBytes = System.currentTimeMillis();
				try {
					group.setInfo(groupInfo);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (null != conclusives) {
				if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 60");
				ChangeSet chset = new ChangeSet();
				for (int i = 0; i < conclusives.size(); i++) {
					listener = (FileRecordKey) conclusives.elementAt(i);
					// only update when the content is not in the cache
					if (shouldUpdate(group, listener) != false) {
						chset.addMove(
							listener.getSourceId(),
							listener.getTargetId(),
							group.getFirstId(),
							group.getLastId());
						if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 64: update: " + listener.getSourceId() + " : " + listener.getTargetId());
					} else {
						if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 65: skip: " + listener.getSourceId() + " : " + listener.getTargetId());
					}
				}
				// Dispatched even when every listener was skipped, which leaves the change set
				// empty.
				dispatchChanges(chset, this.cache);
			}
			if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 70");
		}
		// Active listeners require the group to be claimed in the store under this detector's
		// version and default id. Once claimed, the difference is stored, the listeners are
		// notified only if that succeeded, and the claim is removed either way before the worker
		// ends.
		if (null != dataHolder) {
			if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 80");
			ActiveSyncerManager store = cache.getGroupManager().getStore();
			if (store.register(group.getFirstId(), group.getLastId(), this.detector.getVersion(), this.detector.getDefaultId()) != false) {
				if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 90");
				if (compressTemporal(group, this.file) != false) {
					applyChanges(group, dataHolder, conclusives);
				}
				store.removeEntry(store.findEntry(group.getFirstId(), group.getLastId()));

				return true;
			} else {
				if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 100");
				// check whether the active syncer is still alive
				FileSyncState state = store.findEntry(group.getFirstId(), group.getLastId());
				if (null != state) {
					if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 110: " + (System.currentTimeMillis() - state.getLastUpdateTime()));
					if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 111: " + state.getSubId() + ":" + state.getSubInternalId());
					// take over a stale entry of another syncer
					if ((System.currentTimeMillis() - state.getLastUpdateTime()) > 600000l) {
						if ((state.getSubId() != this.detector.getVersion()) || (state.getSubInternalId() != this.detector.getDefaultId())) {
							if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 120");
							System.out.println("SWAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAPPPPPPPPP Active Syncer.........(local 88)  !!!");
							// The stale holder's state is applied before claiming; if this second
							// register also fails, the pass falls through and returns false.
							cache.getGroupManager().applyUpdate(state);
							if (store.register(group.getFirstId(), group.getLastId(), this.detector.getVersion(), this.detector.getDefaultId()) != false) {
								if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 130");
								if (compressTemporal(group, this.file) != false) {
									applyChanges(group, dataHolder, conclusives);
								}
								store.removeEntry(store.findEntry(group.getFirstId(), group.getLastId()));
								return true;
							}
						}
					}
				}
				if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 150");
				// Returning false keeps the worker alive to try again after the wait.
				return false;
			}
		}
		if (true) System.out.println("processFileBinaryChanges &&&&&&&&&&&&&&&&&&&&& 160");

		// Reached when no listener is active; any inactive listeners were handled above.
		return true;
	}

	//-----------------------------------------------------------------------------------------------
	private boolean shouldUpdate(DiskDataHolder group, FileRecordKey listener) {
		// A move is needed unless the group's last item has a buffer whose range already covers
		// the listener's id pair; having no last item or no buffer counts as not covered.
		DiskData data = group.getLastItem();
		if (null == data) {
			return true;
		}
		if (false == data.hasBuffer()) {
			return true;
		}
		return (false == data.getBuffer().isInRange(listener.getSourceId(), listener.getTargetId()));
	}

	//--------------------------------------------------------------------------
	/**
	 * Stores the difference between the changed file and the group's last item as a new item.
	 */
	public static boolean compressTemporal(DiskDataHolder group, File file) {
		// A last item with a backing file is needed to compute a difference against; without one
		// nothing is written.
		DiskData data = group.getLastItem();
		if (null == data) {
			return false;
		}
		File source = data.getFile();
		if (null == source) {
			return false;
		}
		File prefer = null;
		long fileId = Long.MIN_VALUE;
		try {
			fileId = Long.MIN_VALUE;
			// The current file count becomes the new item's sequence, and the value of
			// getTotalBytes selects the output file through getFile.
			int sequence = group.getFileCount();
			fileId = group.getTotalBytes();
			prefer = group.getFile(fileId);
			System.out.println("TEMPORAL processFileBinaryChanges %%%%%%%%%%%%%%%%%%%%%%%%%%%%%% 10 ****: " + fileId);
			int differenceSize = -1;
			// retries
			for (int i = 0; i < 10; i++) {
				try {
					try {
						prefer.delete();
					} catch (Throwable t) {
					}
					differenceSize = FileDifference.subtractAbsFromAbs(file.getAbsolutePath(), source.getAbsolutePath(), prefer.getAbsolutePath());
					if (0 <= differenceSize) {
						break;
					}
					Thread.sleep(5000l);
					System.out.println("TEMPORAL processFileBinaryChanges %%%%%%%%%%%%%%%%%%%%%%%%%%%%%% 15 (retry) ****: " + differenceSize + ",: " + i);
				} catch (Throwable t) {
					System.out.println("Error in temporal comression: " + i + ",: " + t);
					t.printStackTrace();
				}
			}
			System.out.println("TEMPORAL processFileBinaryChanges %%%%%%%%%%%%%%%%%%%%%%%%%%%%%% 20 ****: " + differenceSize);
			// Emptiness is checked again here, and an empty group loses persistence.
			if (group.isEmpty()) {
				group.setPersistent(false);
			}
			// A size of zero counts as failure just like a negative one: the output is deleted and
			// no item is added. For example, ten failed attempts leave -1, and the method returns
			// false.
			if (0 >= differenceSize) {
				try {
					prefer.delete();
				} catch (Throwable t) {
				}
				return false;
			}
			// The new item reuses the group's ids, the sequence read earlier and the output file's
			// length, with the fixed value 2, and takes the previous item's mode as its level.
			DiskData delta = new DiskData();
			delta.initialize(
				group.getFirstId(),
				group.getLastId(),
				sequence,
				2,
				prefer.length());
			delta.setFileStamp(fileId);
			delta.setLevel(data.getMode());
			// The item is added before accept; only an accepted item reopens the group and
			// refreshes its stored length and time from the new last item's file.
			group.addItem(delta);
			if (group.accept(delta, sequence) != false) {
				group.reopen();
				FileEntry groupInfo = group.getInfo();
				if (null != groupInfo) {
					groupInfo.lastId = group.getLastItem().getFile().length();
					groupInfo.totalBytes = System.currentTimeMillis();
					group.setInfo(groupInfo);
				}
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
			System.out.println("Error processFileBinaryChanges: " + t);
			t.printStackTrace();
			return false;
		}
	}

	//--------------------------------------------------------------------------
	private void applyChanges(DiskDataHolder group, Vector active, Vector inactive) {
		FileRecordKey listener = null;
		// active listeners are served directly
		if (null != active) {
			for (int i = 0; i < active.size(); i++) {
				listener = (FileRecordKey) active.elementAt(i);
				cache.deliverLong(listener.getSourceId(), listener.getTargetId(), group.getLastId());
			}
		}
		// inactive listeners get a change set
		if (null != inactive) {
			ChangeSet chset = new ChangeSet();
			for (int i = 0; i < inactive.size(); i++) {
				listener = (FileRecordKey) inactive.elementAt(i);
				chset.addMove(
					listener.getSourceId(),
					listener.getTargetId(),
					group.getFirstId(),
					group.getLastId());
			}
			dispatchChanges(chset, this.cache);
		}
	}

	//--------------------------------------------------------------------------
	public static void dispatchChanges(ChangeSet changes, DiskDataGroupUserManager theCache) {
		Vector vector = null;
		DiskCommand command = null;
		// buildKeys must run before nextGroup. Each non-empty group is delivered in one
		// deliverVector call, keyed by the first and second values of its first command, and a
		// null group ends the loop.
		changes.buildKeys();
		while (true) {
			vector = changes.nextGroup();
			if (null == vector) {
				break;
			}
			if (vector.size() > 0) {
				command = (DiskCommand) vector.elementAt(0);
				theCache.deliverVector(command.getFirstValue(), command.getSecondValue(), vector);
			}
		}
	}
	//--------------------------------------------------------------------------
}
