/*
 * Keeps one group's AppDiskDataManager entries, found by file id, and routes block reads, block
 * operations, renames and path changes to the matching entry. While it exists it is registered
 * with the JlanServerManager and DeviceManager3 singletons; close unregisters it and shuts every
 * entry down. openEntry creates entries lazily, all sharing one RateLimiter, and the entries'
 * pending-rename workers start only after setOfflineInitialized.
 */
package unnamed;

import java.util.Vector;

import lorlelin.webTop.client.apps.TheApp;

public class ItemGroup2 {
	//Id of this group
	private long id = -1;
	//AppDiskDataManager entries of this group
	private Vector entries = null; 
	//Whether the rename workers of the entries have been started yet
	private boolean offlineInitialized = false; 
	/**
	 * Created once per group and handed to every entry that openEntry creates, so refresh disables
	 * it for all of them at once.
	 */
	private RateLimiter view = null;

	public ItemGroup2(long id) {
		this.id = id;
		entries = new Vector(8,8);

		// close passes null to both of these setters to undo this registration.
		JlanServerManager.getInstance().setDiskShareRegistry(this);
		DeviceManager3.getInstance().setActiveDevice(this);
		this.view = new RateLimiter();
	}

	public void refresh() {
		view.disable();
	}

	public long getId() {
		return id;
	}

	public void close() {
		// Reset so that a later setOfflineInitialized call starts rename workers again instead of
		// returning early.
		offlineInitialized = false;
		JlanServerManager.getInstance().setDiskShareRegistry((ItemGroup2) null);
		DeviceManager3.getInstance().setActiveDevice((ItemGroup2) null);

		AppDiskDataManager entry = null;
		for (int index = 0; index < entries.size(); index++) {
			entry = (AppDiskDataManager) entries.elementAt(index);
			entry.shutdown();
		}
		entries.removeAllElements();
	}

	/**
	 * Returns null when no entry has fileId; otherwise the entry builds the result from blockId
	 * and length.
	 */
	public CachedNetworkFile getBlockAt(long fileId, long blockId, int length) {
		AppDiskDataManager aEntry = findById(fileId);
		if (aEntry == null) {
			return null;
		} else {
			return aEntry.getFinalEntry(blockId, length);
		}
	}

	public boolean setBlocks(long fileId, long[] blockIds, int operation) {
		AppDiskDataManager aEntry = findById(fileId);
		if (aEntry == null) {
			return false;
		} else {
			return aEntry.lockFiles(blockIds, operation);
		}
	}

	public synchronized AppDiskDataManager findByName(String templateFilename) {
		AppDiskDataManager aEntry = null;
		for (int index = 0; index < entries.size(); index++) {
			aEntry = (AppDiskDataManager) entries.elementAt(index);
			if (aEntry.existsPath(templateFilename)) {
				return aEntry;
			}
		}
		return null;
	}

	/** Open file*/
	public void openEntry(long fileId, String aPath, long fileSize, String aUrlIn, String aUrlOut, String sync) throws Exception {

        ServerSettings aApp = TheApp.getTheApp();
        if (aApp.isExitPending()) {
            return;
        }

		AppDiskDataManager aEntry = findById(fileId);
		
		// A second call with the same fileId reuses the existing entry, and only a non-null path
		// adds to it.
		if (aEntry == null) {
			aEntry = new AppDiskDataManager(fileId, id, sync, view);
			addEntry(aEntry);
		}
	
		if (aPath != null) {
			aEntry.createEntry(aPath, aUrlIn, aUrlOut, fileSize);
		}
	}
	
	/**
	 * Unlike the other lookups, this finds the entry that reports fileId as an open file and
	 * returns its hasFile answer; it returns false when no entry has it open.
	 */
	public boolean cancelItem(long fileId) {
		AppDiskDataManager aEntry = findByKey(fileId);
		if (aEntry == null) {
			return false;
		} else {
			return aEntry.hasFile(fileId);
		}
	}
	
	public void setEntryName(long fileId, String newName) {
		
		AppDiskDataManager aEntry = findById(fileId);
		if (aEntry == null) {
			return;
		}
		
		// A non-null name is passed to removeDirectory; null drops the entry from the list and
		// shuts it down.
		if (newName != null) {
			aEntry.removeDirectory(newName);
		} else {
			removeEntry(aEntry.getId());
			aEntry.shutdown();
		}	
	}
	
	public void setEntryPaths(long fileId, String newInPath, String newOutPath) { 
		AppDiskDataManager aEntry = findById(fileId);

		if (aEntry == null) {
			return;
		}

		// A non-null in path is copied to the out path through the entry; null drops the entry and
		// shuts it down, as setEntryName does.
		if (newInPath != null) {
			aEntry.copyFile(newInPath, newOutPath);
		} else { 
			removeEntry(aEntry.getId());
			aEntry.shutdown();
		}	
	}		   

	private synchronized AppDiskDataManager removeEntry(long aId) {

		for (int index = 0; index < entries.size(); index++) {
			AppDiskDataManager aEntry = (AppDiskDataManager) entries.elementAt(index);
			if (aEntry.getId() == aId) {
				entries.removeElementAt(index);
			}
		}
		return null;		   	
	}

	private synchronized void addEntry(AppDiskDataManager aAdd) {
		// Entries added after setOfflineInitialized start their rename worker here, because that
		// method only starts the workers of entries already in the list.
		if (offlineInitialized) {
			aAdd.getPendingRenames().start();
		}
		// An entry whose id is already listed is not added again.
		if (findById(aAdd.getId()) == null) {
			entries.addElement(aAdd);
		}
	} 

	public synchronized AppDiskDataManager findById(long aId) {
		AppDiskDataManager aEntry = null;
		for (int index = 0; index < entries.size(); index++) {
			aEntry = (AppDiskDataManager) entries.elementAt(index);
			if (aEntry.getId() == aId) {
				return aEntry;
			}
		}
		return null;	
	}

	private synchronized AppDiskDataManager findByKey(long aKey) {
		AppDiskDataManager aEntry = null;
		for (int index = 0; index < entries.size(); index++) {
			aEntry = (AppDiskDataManager) entries.elementAt(index);
			if (aEntry.hasOpenFile(aKey)) {
				return aEntry;
			}
		}
		return null;		
	}

	/**
	 * Starts the pending rename workers of all entries, only once.
	 */
	public synchronized void setOfflineInitialized() {
		if (offlineInitialized) {
			return;
		}
		offlineInitialized = true;
		System.out.println("setOfflineInitializedForRenameWorkers ### @@@ ### @@@ ###");
		AppDiskDataManager watchedEntry = null;
		for (int index = 0; index < entries.size(); index++) {
			watchedEntry = (AppDiskDataManager) entries.elementAt(index);
			watchedEntry.getPendingRenames().start();
		}
	}
}
