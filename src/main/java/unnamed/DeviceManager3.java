package unnamed;

import java.util.Vector;

/**
 * Keeps what the disk side does while offline, for all remote disks and local devices: the
 * offline activities (lookups, deletes and renames, in an OfflineActivityManager), the disk group
 * whose shares the SMB server shows, and the local devices whose changes are synced.
 */
public class DeviceManager3 {
    private static DeviceManager3 instance = null;

    private final OfflineActivityManager activities;
    private ItemGroup2 activeDevice = null;
    private final Vector devices = new Vector(4, 4);

    public static synchronized DeviceManager3 getInstance() {
        if (instance == null)
            instance = new DeviceManager3();
        return instance;
    }

    private DeviceManager3() {
        activities = new OfflineActivityManager(CacheManager.getInstance());
    }

    public OfflineActivityManager getActivities() { return activities; }

    public synchronized void setActiveDevice(ItemGroup2 group) { this.activeDevice = group; }
    public synchronized ItemGroup2 getActiveDevice() { return activeDevice; }

    /** Adds a local device whose offline activities are to be synced, and starts its sync. */
    public synchronized void enqueue(DiskDataGroupUserManager device) {
        if (!devices.contains(device))
            devices.addElement(device);
        activities.startSync(device);
    }

    /** Records a lookup made while offline (its location in text). */
    public void submitRecord(DiskRequest record) {
        activities.addCreateActivity(record);
    }

    /** Records a batch of renames made while offline: the names before, after and the ids. */
    public void submitBatch(long sessionId, long deviceId, long[] ids, Vector oldNames, Vector newNames, Vector extras) {
        activities.addRenameActivities(sessionId, deviceId, ids, oldNames, newNames, extras);
    }

    /** True when the file has a delete made offline. */
    public boolean hasDeleteActivity(long deviceId, long fileId) {
        return activities.hasDeleteActivity(deviceId, fileId);
    }

    /** True when the file has a rename made offline. */
    public boolean hasRenameActivity(long deviceId, long fileId) {
        return activities.hasRenameActivity(deviceId, fileId);
    }

    public long[] getIndexRange(long deviceId, long fileId) {
        return activities.getRenameIdsAt1(deviceId, fileId);
    }

    public long[] getRange(long deviceId, long fileId) {
        return activities.getRenameIdsAt0(deviceId, fileId);
    }
}
