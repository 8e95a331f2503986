/*
 * Keeps a list of drive objects that mirrors the shares the signed-in user may mount. It gives
 * each one a drive letter through DriveMountingManager and records matching entries in a per-user
 * ItemGroup2 depot. Updates run as timer tasks that call the synchronized internalUpdate. That
 * method marks every entry stale, rescans the device table and re-marks what it finds, then
 * removes stale folders, drops unused drives and gives new ones letters and depot entries. The
 * singleton also listens for drive changes, posts UI refreshes to the Swing thread and shows each
 * distinct message once on a worker thread.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

import lorlelin.nativeCode.WindowsUtil;
import lorlelin.webTop.client.apps.TheApp;

/**
 * Assigns drive letters to the shared drives of the current user
 * and keeps the disk depot in sync with them.
 */
public class DiskNameTracker implements DriveListener {

    /**
     * Depot of the currently mounted user; internalUpdate creates it when a user is mounted, and
     * it is closed and nulled on a user change or in unmountAndRemoveAll.
     */
    private static  ItemGroup2          diskDepot = null;
    /**
     * User id whose drives are currently set up; -1 means none, and internalUpdate compares it
     * with the current id to detect sign-in, sign-out and user switches.
     */
    private static  int                 mountedId = -1;
    /**
     * Holds SingleDeviceDrive, MultiDeviceDrive and FileDrive objects; addNewDrives and the lookup
     * methods cast every element to EditableDrive, so anything added must be one.
     */
    private         Vector              drives    = new Vector(20);
    /**
     * Monitor that notifyUser holds while posting its UI runnables.
     */
    public          Object              lock      = new Object();
    /**
     * Singleton created lazily by getInstance.
     */
    private static  DiskNameTracker     instance  = null;
    /**
     * Number of update tasks currently inside their run method; a task skips the update once this
     * reaches 2.
     */
    private         int                 mountDepth = 0;
    /**
     * Value 0, meaning a drive has no letter; DriveMountingManager also returns it when no letter
     * is free.
     */
    public  static final char           NO_DRIVE_LETTER = 0;
    /**
     * Dialog texts waiting to be shown; the notifier thread takes them from the end of the list.
     */
    private         Vector              pendingMessages = new Vector(1, 10);
    /**
     * Texts already shown, so enqueueMessage does not queue the same text again until
     * clearMessageLists empties both lists.
     */
    private         Vector              shownMessages = new Vector(1, 10);
    /**
     * True while a notifier thread is draining pendingMessages, so enqueueMessage only appends
     * instead of starting another thread.
     */
    private         boolean             notifying = false;

//
// constructor =========================================================================
//
    public static DiskNameTracker getInstance() {
        // The first call creates the instance, registers it for drive change callbacks and
        // detaches virtual drives; later calls return the same object.
        if (instance == null) {
            instance = new DiskNameTracker();
            DriveMountingManager.addListener(instance);
            mountVirtualDrives();
        }
        return instance;
    }

//
// debug =========================================================================
//
    public void printDrives(String text) {
        System.out.println(text);
        for (int n = 0; n < drives.size(); n++) {
            // Each entry is cast to EditableDrive, which every drive type in the list must be.
            EditableDrive drive = (EditableDrive) drives.elementAt(n);
            System.out.println("   Drive: " + drive.getName());
        }
    }

//
// background mounter ============================================================
//

    /**
     * Called once, when the instance is created.
     * Tries to detach every virtual drive.
     */
    private static void mountVirtualDrives() {
        // Each letter from A to Z that WindowsUtil reports as virtual gets up to four detach
        // attempts, with a 100 pause after every failed attempt, so a drive that never detaches
        // costs four tries and four pauses.
        for (char driveLetter='A'; driveLetter <= 'Z'; driveLetter++) {
            if (WindowsUtil.isVirtualDrive(driveLetter)) {
                for (int i=0; i<4; i++) {
                    if (WindowsUtil.detachDrive(driveLetter)) {
                        break;
                    }
                    ThreadUtil.sleep(100);
                }
            }
        }
    }

    /**
     * Schedules an update, unless two updates are already running.
     */
    public void scheduleInternalUpdate() {
        // The task checks and changes mountDepth when the timer runs it, not when it is scheduled;
        // because internalUpdate is synchronized, a second running task waits for the first.
        Runnable task = new Runnable() {
            public void run() {
                if (mountDepth >= 2) {
                    return;
                }
                mountDepth++;
                try {
                    // Any Throwable is swallowed so that mountDepth is always decremented; without
                    // the catch, a failed update would leave the counter raised, and after two
                    // failures every later task would return at once.
                    internalUpdate();
                } catch (Throwable e) {
                }
                mountDepth--;
            }
        };
        TimerManager.getInstance().schedule(task);
    }

//
// update =======================================================================
//
    private synchronized void internalUpdate() {
        // A user who is not authenticated counts as no user (-1), which leads to the teardown
        // below.
        int id = DeviceManager.getUserId();
        if (!Authentication.isAuthenticated())
            id = -1;
        //
        // fast exit if no change
        //
        if ((id == -1) && (mountedId == -1)) {
            return;
        }
        //
        // management of transition times between unmounted disk, and mounted disk
        //
        if (mountedId != id) {
            DriveLetterCache.save(mountedId);
            DriveMountingManager.releaseAllDrives();
            //
            // close drivedepot
            if (diskDepot != null) {
                diskDepot.close();
                diskDepot = null;
            }
            //
            // --> will be reloaded
            drives.removeAllElements();
        }
        //
        //
        // management of "unmounted" disk: fast exit
        //
        if (id == -1) {
            // Signed out: record that nothing is mounted and stop, leaving the list empty.
            mountedId = -1;
            return;
        }
        //
        // prepare for finding what changes need to be made
        //
        if (mountedId != id) {
            // switching from "unmounted" to mounted
            // need to set up the depot
            long globalNamespace = SettingsHolder.getInstance().getGlobalSubscriberID();
            // A new user needs a fresh depot keyed by the global subscriber id, plus the letter
            // cache stored for that user, which getNextUnusedDriveLetter consults for reserved
            // letters.
            diskDepot = new ItemGroup2(globalNamespace);
            DriveLetterCache.load(id);
        }
        // Drops every entry to level 1, so anything the scan below does not re-mark is treated as
        // gone by removeStaleFolders and removeUnusedEntries.
        markAllEntriesStale();
        // calculate path table
        DeviceManager manager = DeviceManager.getUserInstance();
        // Reads the device table under a read lock with a limit of 60000; the lock is released on
        // both the success and the failure path of the scan.
        boolean isLocked = manager.acquireRead(60000);
        if (isLocked == false) {
            System.out.println("ERROR: Could not read user table set manager in MainUserFrame");
        }
        Vector hotDevices = null;
        // If the scan throws, the update stops before any removals: the stale marks stay set, no
        // drive is removed and mountedId keeps its old value.
        try {
            hotDevices = findDevicesToMount();
        } catch (Throwable t) {
            System.out.println("DiskNameTracker.internalUpdate getDevicesforMounting " + t);
            manager.releaseRead();
            return;
        }
        manager.releaseRead();
        // Each device takes one of three routes. A device whose parent group is hidden and allowed
        // by NasDriveManager becomes its own FileDrive, whatever its type. Otherwise a type 11
        // device is added to a MultiDeviceDrive keyed by its location, and a type 14 device
        // becomes a SingleDeviceDrive; other types are ignored.
        for (int i=0; i<hotDevices.size(); i++) {
            ShareItem d = (ShareItem) hotDevices.elementAt(i);
            // result variables
            GroupNode parent = d.getParent();
            int type = d.getType();
            // --- result logic
            boolean isCollections = parent.isHidden() && NasDriveManager.isAllowed(parent);
            if (isCollections) {
                // Collections folder presenting various sub-folders.  get or create the drive
                getOrCreateMountedFolder(d);
            } else {
                // normal folder --> create pending entry for the drive
                if (type == 11) {
                    ShareItem driveParent = DeviceTable.getLocationOf(d);
                    // A type 11 device with no location is logged and skipped, so it gets no drive
                    // in this round.
                    if (driveParent == null) {
                        System.out.println("ERROR: drive not found for folder: " + d.getName());
                        continue;
                    }
                    MultiDeviceDrive multi = getOrCreateFolderEntry(driveParent);
                    multi.addItem(d);
                }
                if (type == 14) {
                    getOrCreateMountedDrive(d);
                }
            }
        }
        //
        // finish by finding what changes to make
        //
        removeStaleFolders();
        // Runs after removeStaleFolders, so multi drives are judged after their stale folders were
        // taken out; addNewDrives runs last so letters go only to entries that survived.
        removeUnusedEntries();
        addNewDrives();
        // Set only after the list has been rebuilt, so an update that stops early keeps the old
        // id.
        mountedId = id;
        NasDriveManager.removeStaleDrivePermissions(false);
    }

    // mounting objects --> object is created when it will be mounted
    private FileDrive getOrCreateMountedFolder(ShareItem driveParent) {
        // Matches the item by object identity, not equals. A match is raised to level 3 so the
        // stale pass keeps it; a new FileDrive is appended with whatever level its constructor
        // gives.
        for (int n = 0; n < drives.size(); n++) {
            DriveStatus drive = (DriveStatus) drives.elementAt(n);
            if (!(drive instanceof FileDrive))
                continue;
            FileDrive existing = (FileDrive) drive;
            if (existing.getItem() == driveParent) {
                existing.setLevel(3);
                return existing;
            }
        }
        FileDrive drive = new FileDrive(driveParent);
        drives.addElement(drive);
        return drive;
    }

    /**
     * Same identity lookup as getOrCreateMountedFolder, but for SingleDeviceDrive; a new one is
     * bound to the current diskDepot, which internalUpdate opens before any scan.
     */
    private SingleDeviceDrive getOrCreateMountedDrive(ShareItem driveRoot) {
        for (int n = 0; n < drives.size(); n++) {
            DriveStatus drive = (DriveStatus) drives.elementAt(n);
            if (!(drive instanceof SingleDeviceDrive))
                continue;
            SingleDeviceDrive existing = (SingleDeviceDrive) drive;
            if (existing.getItem() == driveRoot) {
                existing.setLevel(3);
                return existing;
            }
        }
        SingleDeviceDrive drive = new SingleDeviceDrive(driveRoot, diskDepot);
        drives.addElement(drive);
        return drive;
    }

    // mounting objects --> object is created when it will be mounted
    private MultiDeviceDrive getOrCreateFolderEntry(ShareItem driveParent) {
        // Unlike the other two lookups, this one does not re-level a found MultiDeviceDrive; its
        // freshness is tracked per folder through addItem and setStatusOfAll.
        for (int n = 0; n < drives.size(); n++) {
            DriveStatus drive = (DriveStatus) drives.elementAt(n);
            if (!(drive instanceof MultiDeviceDrive))
                continue;
            MultiDeviceDrive existing = (MultiDeviceDrive) drive;
            if (existing.getItem() == driveParent)
                return existing;
        }
        MultiDeviceDrive drive = new MultiDeviceDrive(driveParent);
        drives.addElement(drive);
        return drive;
    }

    //
    // depot =========================================================================
    //
    /**
     * Adds a folder entry to the file depot for the drive.
     */
    private boolean addFolderToDepot(ShareItem folder, String driveName) {
        try {
            // The entry is keyed by the tagged id of the folder's location and also carries the
            // folder's own tagged id, its safe name and both path names. If the folder has no
            // location, getKey throws, the exception is printed and false is returned.
            ShareItem relativeGroup = DeviceTable.getLocationOf(folder);
            String absoluteName = folder.getLocation();
            String relativeName = relativeGroup.getKey();
            long absoluteId  = TaggedId.withTag3(folder.getId());
            long relativeId  = TaggedId.withTag3(relativeGroup.getId());
            String folderName = folder.getSafeName();
            //
            diskDepot.openEntry(relativeId, driveName, absoluteId, folderName, absoluteName, relativeName);
            FileLogger.writeLine("DISKMOUNT", "DiskNameTracker:addFolderToDiskDepot() ADDING: " + relativeId + ", " + folder.getName() + " on " + folder.getParent().getName() + "(" + driveName + ", " + absoluteId + ", " + folderName + ", " + absoluteName + ")");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean removeFolderFromDepot(ShareItem folder, String driveName) {
        try {
            // Finds the entry by the same tagged location id that addFolderToDepot uses and passes
            // the drive and folder names to setEntryPaths; any exception is printed and reported
            // as false.
            ShareItem relativeGroup = DeviceTable.getLocationOf(folder);
            long relativeId  = TaggedId.withTag3(relativeGroup.getId());
            //
            String folderName = folder.getSafeName();
            diskDepot.setEntryPaths(relativeId, driveName, folderName);
            System.out.println("REMOVING: " + relativeId + ", " + driveName + ", " + folderName + ", " + folder.getLocation());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds an entry for the drive itself to the file depot, with an empty folder name.
     */
    private boolean addDriveToDepot(ShareItem driveEntry, String driveName) {
        try {
            String absoluteName = driveEntry.getLocation();
            String relativeName = driveEntry.getKey();
            // The drive's own tagged id serves as both the relative and the absolute id of the
            // entry.
            long id  = TaggedId.withTag3(driveEntry.getId());
            //
            diskDepot.openEntry(id, driveName, id, "", absoluteName, relativeName);
            FileLogger.writeLine("DISKMOUNT", "DiskNameTracker:addDriveToDiskDepot() ADDING: " + id + ", " + driveName + ", " + absoluteName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the entry of the drive from the file depot.
     */
    private boolean removeDriveFromDepot(ShareItem driveEntry, String driveName) {
        try {
            // Uses the same tagged id as addDriveToDepot and hands the drive name to setEntryName.
            long id  = TaggedId.withTag3(driveEntry.getId());
            diskDepot.setEntryName(id, driveName);
            System.out.println("REMOVING: " + id + ", " + driveName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

//
// internal update  ==============================================================
//
    // level 1 marks an entry as stale until it is found again
    private void markAllEntriesStale() {
        // Single and file drives carry one level each; a multi drive instead sets the status of
        // each of its folder items.
        for (int i = 0; i < drives.size(); i++) {
            DriveStatus drive = (DriveStatus) drives.elementAt(i);
            if (drive instanceof SingleDeviceDrive) {
                SingleDeviceDrive mySingleDrive = (SingleDeviceDrive) drive;
                mySingleDrive.setLevel(1);
            }
            if (drive instanceof FileDrive) {
                FileDrive myFileDrive = (FileDrive) drive;
                myFileDrive.setLevel(1);
            }
            if (drive instanceof MultiDeviceDrive) {
                MultiDeviceDrive myMultiDrive = (MultiDeviceDrive) drive;
                myMultiDrive.setStatusOfAll(1);
            }
        }
    }

    /**
     * Removes the folders that were not found again in the last update
     * from the file depot.
     */
    private void removeStaleFolders() {
        for (int i = 0; i < drives.size(); i++) {
            DriveStatus drive = (DriveStatus) drives.elementAt(i);
            if (!(drive instanceof MultiDeviceDrive))
                continue;
            MultiDeviceDrive object = (MultiDeviceDrive) drive;
            // For each multi drive, the pending items are read before removePendingItems clears
            // them, so the list still holds them when their depot entries are updated under the
            // drive's file name.
            Vector deletedPaths = object.getPendingItems();
            object.removePendingItems();
            for (int n = 0; n < deletedPaths.size(); n++) {
                ShareItem oneFolder = (ShareItem) deletedPaths.elementAt(n);
                removeFolderFromDepot(oneFolder, object.getFileName());
            }
        }
    }

    /**
     * Removes the drives that are no longer used.
     */
    private void removeUnusedEntries() {
        // Walks backwards so that removeElementAt(i) does not shift an unvisited entry into the
        // current index. Multi drives go when they hold no folders; single and file drives go when
        // they are still at level 1, that is, when the scan did not find them. Each removal first
        // releases the letter slot that targets the drive, then updates its depot entry.
        for (int i = drives.size() - 1; i >= 0; i--) {
            DriveStatus drive = (DriveStatus) drives.elementAt(i);
            if (drive instanceof MultiDeviceDrive) {
                MultiDeviceDrive object = (MultiDeviceDrive) drive;
                if (object.count() == 0) {
                    DriveMountingManager.releaseTarget(object);
                    removeDriveFromDepot(object.getItem(), object.getFileName());
                    drives.removeElementAt(i);
                }
            }
            if (drive instanceof SingleDeviceDrive) {
                SingleDeviceDrive object = (SingleDeviceDrive) drive;
                if (object.getLevel() == 1) {
                    DriveMountingManager.releaseTarget(object);
                    removeDriveFromDepot(object.getItem(), object.getFileName());
                    drives.removeElementAt(i);
                }
            }
            if (drive instanceof FileDrive) {
                FileDrive object = (FileDrive) drive;
                if (object.getLevel() == 1) {
                    DriveMountingManager.releaseTarget(object);
                    removeDriveFromDepot(object.getItem(), object.getFileName());
                    drives.removeElementAt(i);
                }
            }
        }
    }

//
// jobs ==========================================================================
//
    public Vector findDevicesToMount() {
        // find all devices that should be mounted
        DeviceManager manager = DeviceManager.getUserInstance();
        // Starts from the links of the current user, which are Attribute objects, and keeps only
        // the unlocked ones before turning them into devices.
        Person currentUser = (Person) manager.getUsers().findById(DeviceManager.getUserId());
        Vector devices = manager.getLinks().getDevicesOfUser(currentUser);
        //
        // remove those that are not unlocked
        //
        for (int i=devices.size()-1; i>=0; i--) {
            Attribute att = (Attribute) devices.elementAt(i);
            if (!att.isUnlocked())
                devices.removeElementAt(i);
        }
        // move Attribute vector to device vector
        devices = manager.getLinks().getDevicesOf(devices);
        //
        // remove those that should not be mounted
        //
        for ( int i=devices.size()-1; i>=0; i--) {
            // Walks backwards so removals keep the indices valid. A device is dropped if it is a
            // folder whose parent is owned by the current user, or if it is inactive, movable,
            // under a non-editable parent or on this device. The service check does not depend on
            // the device, so an unavailable service empties the whole list.
            ShareItem device = (ShareItem) devices.elementAt(i);
            if ((device.getType() == DeviceTable.TYPE_FOLDER) && device.getParent().getOwner().equals(DeviceManager.getCurrentUser())) {
                devices.removeElementAt(i);
                continue;
            }
            if (!device.isActive()) {
                devices.removeElementAt(i);
                continue;
            }
            if (device.canMove()) {
                devices.removeElementAt(i);
                continue;
            }
            if (!device.getParent().isEditable()) {
                devices.removeElementAt(i);
                continue;
            }
            if (!Authentication.isServiceAvailable()) {
                devices.removeElementAt(i);
                continue;
            }
            if (device.isOnCurrentDevice()) {
                devices.removeElementAt(i);
                continue;
            }
        }
        return devices;
    }

//
// drive letter alternatives ========================================
//
    /**
     * For each pending device without a drive letter, try to give it one,
     * and add the new depot entries.
     */
    public void addNewDrives() {
        for (int i = 0; i < drives.size(); i++) {
            EditableDrive drive = (EditableDrive) drives.elementAt(i);
            //
            // check if a new letter must be assigned
            //
            boolean mustFindLetter = (drive.isAvailable() && (drive.getLetter() == NO_DRIVE_LETTER));
            if (mustFindLetter) {
                System.out.println("DiskNameTracker.addNewDrives Finding letter drive: " + drive.getName());
            }
            if (mustFindLetter) {
                char prefLetter = drive.getDriveLetter();
                char newLetter = DriveMountingManager.getNextUnusedDriveLetter(prefLetter);
                drive.setDriveLetter(newLetter);
                System.out.println("DiskNameTracker.addNewDrives Storing result letter: " + newLetter + " drive: " + drive.getName());
                drive.setLetter(newLetter);
            }
            //
            // check if depot entries needs adding
            //
            if (drive instanceof SingleDeviceDrive) {
                SingleDeviceDrive singleDrive = (SingleDeviceDrive) drive;
                if (singleDrive.getLevel() == 2) {
                    addDriveToDepot(singleDrive.getItem(), singleDrive.getFileName());
                }
            }
            if (drive instanceof FileDrive) {
                FileDrive fileDrive = (FileDrive) drive;
                if (fileDrive.getLevel() == 2) {
                    addDriveToDepot(fileDrive.getItem(), fileDrive.getFileName());
                }
            }
            if (drive instanceof MultiDeviceDrive) {
                MultiDeviceDrive multiDrive = (MultiDeviceDrive) drive;
                Vector newPaths = multiDrive.getDoneItems();
                for (int n = 0; n < newPaths.size(); n++) {
                    addFolderToDepot((ShareItem) newPaths.elementAt(n), multiDrive.getFileName());
                }
            }
            // Only drives that got a letter in this call are handed to DriveMountingManager, which
            // creates the slot worker if needed; their depot entries were written just before.
            if (mustFindLetter) {
                char newLetter = drive.getLetter();
                FileLogger.writeLine("DISKMOUNT", "DiskNameTracker:addNewDrives() smbPath=" + drive.getPath() + " driveLetter=" + newLetter);
                DriveMountingManager.assignDrive(newLetter, drive);
            }
        }
    }

//
// navigation ====================================================================
//
    /**
     * Returns the mounting state of the drive that holds the item.
     */
    public int getDriveStateFor(ShareItem item) {
        // Looks the item up directly and, for a folder with no direct entry, through its location.
        // No entry or letter 0 gives STATE_FREE; otherwise the state comes from that letter's
        // slot.
        EditableDrive drive = getInstance().findDriveEntry(item);
        char driveLetter = (drive == null) ? (char) 0 : drive.getLetter();
        // maybe it is a folder within a multi drive, look up the drive of its location
        if (driveLetter == 0) {
            if (item.getType() == DeviceTable.TYPE_FOLDER) {
                ShareItem parent = DeviceTable.getLocationOf(item);
                drive = getInstance().findDriveEntry(parent);
                driveLetter = (drive == null) ? (char) 0 : drive.getLetter();
            }
        }
        if (driveLetter == 0) {
            return DriveMountingManager.STATE_FREE;
        }
        return DriveMountingManager.getDriveState(driveLetter);
    }

    /**
     * Unmounts and removes all drives.
     */
    public void unmountAndRemoveAll() {
        try {
            // Clears the message lists, releases every letter, closes the depot and resets
            // mountedId to -1 so the next internalUpdate sees a fresh sign-in; any Throwable is
            // only printed.
            clearMessageLists();
            //
            DriveMountingManager.releaseAllDrives();
            //
            if (diskDepot != null) {
                diskDepot.close();
                diskDepot = null;
            }
            mountedId = -1;
            //
            drives.removeAllElements();
        } catch (Throwable e) {
            System.out.println("ERROR: DiskNameTracker.unMountAndRemoveAllDrives " + e);
        }
    }

    private void buildNotification(EditableDrive drive) {
        // Builds an HTML message from localized strings: for single drives it names the device and
        // its computer, and for multi drives it also names the owner of the parent group. File
        // drives produce no message.
        if (drive instanceof SingleDeviceDrive) {
            SingleDeviceDrive dev = (SingleDeviceDrive) drive;
            String parentName = dev.getItem().getParent().getName();
            String deviceName = dev.getItem().getName();
            String message = "<html>" + UiStrings.getString(UiStrings.diskNameTrackerNotEnoughLetters1).toString() + "<br>" +
                         UiStrings.getFormattedString(UiStrings.diskNameTrackerNotEnoughLetters3,
                                    "DEVICE",  deviceName,
                                    "COMPUTER", parentName).toString() + "</html>";
            enqueueMessage(message);
        }
        if (drive instanceof MultiDeviceDrive) {
            ShareItem item = ((MultiDeviceDrive) drive).getItem();
            GroupNode parent = item.getParent();
            // device/folder info
            String parentName = parent.getName();
            String deviceName = item.getName();
            // person info
            String userName = parent.getOwner().getDisplayName();
            String message = "<html>" + UiStrings.getString(UiStrings.diskNameTrackerNotEnoughLetters1).toString() + "<br>" +
                         UiStrings.getFormattedString(UiStrings.diskNameTrackerNotEnoughLetters2,
                                    "DEVICE",  deviceName,
                                    "COMPUTER", parentName,
                                    "PERSON", userName).toString() + "</html>";
            enqueueMessage(message);
        }
    }

    private void clearMessageLists() {
        pendingMessages.removeAllElements();
        shownMessages.removeAllElements();
    }

    private void enqueueMessage(final String message) {
        // A text already pending or already shown is ignored, so each distinct text appears at
        // most once until clearMessageLists runs.
        if (pendingMessages.indexOf(message) >= 0) {
            return;
        }
        if (shownMessages.indexOf(message) >= 0) {
            return;
        }
        pendingMessages.addElement(message);
        if (notifying) {
            // messages will be polled by the worker thread
            return;
        }
        // The thread sets notifying, then takes messages from the end of the list, so the newest
        // pending text is shown first. Each one moves to shownMessages before its dialog opens; a
        // failing dialog is printed and the loop goes on.
        Thread notifier = new Thread() {
            public void run() {
                notifying = true;
                while (pendingMessages.size() > 0) {
                    try {
                        int index = pendingMessages.size() - 1;
                        String message = (String) pendingMessages.elementAt(index);
                        pendingMessages.removeElementAt(index);
                        shownMessages.addElement(message);
                        showDialog(message);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                notifying = false;
            }
        };
        notifier.start();
    }

    private void showDialog(final String message) {
        // The title is the localized could-not-connect text; the dialog's parent is the top-level
        // frame of the current app user.
        ResolvedName title      = new ResolvedName(UiStrings.getString(UiStrings.diskNameTrackerCouldNotConnect).toString());
        ResolvedName subject    = new ResolvedName(message);
        new MessageDialog(TheApp.getTheAppUser().getTopLevelFrame(), 2, 1, subject, title, null);
    }

    /**
     * Ignores the old letter and the new state; for each of the three drive types it passes the
     * drive's item to notifyUser, using separate ifs rather than else-ifs.
     */
    public void onDriveChanged(char oldLetter, DriveStatus drive, int newState) {
        if (drive instanceof SingleDeviceDrive) {
            SingleDeviceDrive one = (SingleDeviceDrive) drive;
            ShareItem item = one.getItem();
            notifyUser(item);
        } if (drive instanceof FileDrive) {
            FileDrive one = (FileDrive) drive;
            ShareItem item = one.getItem();
            notifyUser(item);
        } if (drive instanceof MultiDeviceDrive) {
            MultiDeviceDrive multi = (MultiDeviceDrive) drive;
            ShareItem item = multi.getItem();
            notifyUser(item);
        }
    }

    public static final void notifyMounted(final ShareItem item) {
        // Defers the work to the Swing event thread, where the item is shown in the shared panel
        // of the home frame.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                    HomeFrame home = HomeFrame.getInstance();
                           SharedPanelBase shared = home.getMainPanel().getSharedPanel();
                    shared.showItem(item);
            }
        });
    }

    public static final void notifyUnmounted(final ShareItem item) {
        // Like notifyMounted, but shows the item in the owned panel.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                OwnedPanelBase shared = HomeFrame.getInstance().getMainPanel().getOwnedPanel();
                shared.showItem(item);
            }
        });
    }

    public static final void refreshUi() {
        // Refreshes the sidebar on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                HomeFrame home = HomeFrame.getInstance();
                NavigatorBase nav = home.getMainPanel().getSidebar();
                nav.refresh();
            }
        });
    }

    public void notifyUser(final ShareItem item) {
        // Does nothing while no user id is set or before the home frame exists.
        if (DeviceManager.getUserId() == -1)
            return;
        if (HomeFrame.instance == null)
            return;
        try {
            // Items whose parent group is owned by the current user go to notifyMounted and all
            // others go to notifyUnmounted; the sidebar is refreshed either way. The lock covers
            // only the posting, because the runnables run later on the Swing thread.
            boolean isMine = item.getParent().getOwner().equals(DeviceManager.getCurrentUser());
            System.out.println("DiskNameTracker.notifyUser isMine=" + isMine + " ");
            //
            // the UI updates are posted to the Swing thread
            //
            synchronized(lock) {
                if(isMine) {
                    notifyMounted(item);
                } else {
                    notifyUnmounted(item);
                }
                refreshUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public char findFreeDriveLetter(char requestedLetter) {
        // look for the first letter whose drive is in use
        char letter = 'a';
        while (letter <= 'z') {
            int state = DriveMountingManager.getDriveState(letter);
            if (state == DriveMountingManager.STATE_IN_USE) {
                return letter;
            }
            letter++;
        }
        return requestedLetter;
    }

//
// convert names =================================================================
//
    /**
     * Maps a path below the location of the item to the same path below its drive.
     */
    public String buildPathFor(String oldPath, ShareItem d) {
        //
        String driveRoot = d.getLocation();
        oldPath = StringUtil.swapFileSeparators(oldPath);
        // nothing happens if the path is shorter than the path of the drive root
        driveRoot = StringUtil.stripTrailingSeparator(StringUtil.swapFileSeparators(driveRoot));
        // Example, with separators already swapped: the root 'C:/data/' is stripped to 'C:/data',
        // so pos is 7. The path 'c:/Data/x/y' matches ignoring case, has a separator at index 7
        // and yields the tail 'x/y'. The path 'C:/database' is rejected because index 7 holds 'b'.
        int pos = driveRoot.length();
        if (oldPath.length() < pos) {
            return null;
        }
        // like oldPath.startsWith(driveRoot) but case-insensitive
        String rootPart = oldPath.substring(0, pos);
        if (!rootPart.equalsIgnoreCase(driveRoot)) {
            return null;
        }
        if (pos < oldPath.length() && oldPath.charAt(pos) != '/' && oldPath.charAt(pos) != '\\') {
            return null;
        }
        // empty tail if the path equals the path of the drive root
        String tail = (pos == oldPath.length()) ? "" : oldPath.substring(pos + 1, oldPath.length());
        // relative path to be resolved
        String drivePath = getDrivePath(d);
        // The tail is appended to the item's drive path with the platform separator, so a path
        // equal to the root ends in a bare separator.
        return drivePath + File.separatorChar + tail;
    }

//
// consolidated lookup drive ========================================
//
    public EditableDrive findDriveEntry(ShareItem d) {
        // Returns the first match in list order. Single and file drives match only on their own
        // item, while a multi drive also matches when its item equals the location of d, so any
        // folder inside it finds it. Items are compared with equals, unlike the identity checks in
        // the getOrCreate methods.
        if (d == null) {
            return null;
        }
        for (int i = 0; i < drives.size(); i++) {
            EditableDrive check = (EditableDrive) drives.elementAt(i);
            if ((check instanceof SingleDeviceDrive)) {
                if (((SingleDeviceDrive) check).getItem().equals(d)) {
                    return check;
                }
            }
            if ((check instanceof MultiDeviceDrive)) {
                MultiDeviceDrive object = (MultiDeviceDrive) check;
                if (object.getItem().equals(d)) {
                    return check;
                }
                // folders find the location of the parent file
                if (object.getItem().equals(DeviceTable.getLocationOf(d))) {
                    return check;
                }
            }
            if ((check instanceof FileDrive)) {
                if (((FileDrive) check).getItem().equals(d)) {
                    return check;
                }
            }
        }
        return null;
    }

//
// calculate the "drive" ============================================
//
    /**
     * @return the local path of the item, a "X:\xxx" path on its mounted drive, or null
     */
    public String getDrivePath(ShareItem d) {
        // Only types 11 and 14 can get a path; a device on this machine keeps its own location,
        // and any other type yields null.
        switch (d.getType()) {
            case 11 : {
                if (d.isOnCurrentDevice()) {
                    return d.getLocation();
                }
                // need a virtual path, created from the table of drives
                char letter;
                EditableDrive drive;
                // A type 11 item without a location has no path.
                ShareItem parent = DeviceTable.getLocationOf(d);
                if (parent == null) {
                    return null;
                }
                drive = findDriveEntry(d);
                // A multi drive found only because it holds d's location is discarded, so d gets
                // 'X:' only as the drive's own item; otherwise the location lookup below yields
                // 'X:\name'. For example, the folder Photos inside a multi drive on K that is in
                // use gives 'K:\Photos'. Any letter not in STATE_IN_USE gives null.
                if (drive instanceof MultiDeviceDrive && !((MultiDeviceDrive) drive).getItem().equals(d)) {
                    drive = null;
                }
                if (drive != null) {
                    letter = drive.getLetter();
                    if (DriveMountingManager.getDriveState(letter) != DriveMountingManager.STATE_IN_USE) {
                        return null;
                    }
                    return letter + ":";
                }
                drive = findDriveEntry(parent);
                if (drive != null) {
                    letter = drive.getLetter();
                    if (DriveMountingManager.getDriveState(letter) != DriveMountingManager.STATE_IN_USE) {
                        return null;
                    }
                    return letter + ":\\" + d.getSafeName();
                }
                break;
            } case 14 : {
                if (d.isOnCurrentDevice())
                    return d.getLocation();
                // A type 14 item maps to the root of its own drive, such as 'M:', only while that
                // letter is in use; with no entry it falls through to null.
                EditableDrive drive = findDriveEntry(d);
                if (drive == null) {
                    break;
                }
                char letter = drive.getLetter();
                if (DriveMountingManager.getDriveState(letter) != DriveMountingManager.STATE_IN_USE)
                    return null;
                return letter + ":";
            }
            default : break;
        }
        return null;
    }
}
