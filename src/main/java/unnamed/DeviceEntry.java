/*
 * Holds one device record: its owner, parent entry, state, timestamps and admin status, backed by
 * the manager inherited from BaseItem. The two setters and unregister write to the manager's
 * journal before changing local state, so each change is recorded as a transaction entry.
 * lookupEntry and lookupStatus resolve the record against the manager's device list and the
 * current user's grants.
 */
package unnamed;

public class DeviceEntry extends BaseItem {

    public DeviceEntry parent;
    public String deviceId;
    public Person owner;
    public int state;
    public long lastUpdate;
    public int sequence;
    public String name;

    public static final int CODE_120          = 0x078;
    public static final int CODE_110          = 0x06e;
    public static final int CODE_101          = 0x065;
    public static final int CODE_102          = 0x066;
    public static final int CODE_100          = 0x064;
    public static final int CODE_3000         = 0xbb8;
    /**
     * CODE_1000, CODE_1000_B and CODE_1000_C share 0x03e8, and CODE_2000 and CODE_2000_B share
     * 0x7d0, so these cannot be told apart by value.
     */
    public static final int CODE_2000_B       = 0x07d0;
    public static final int CODE_1000_B       = 0x03e8;
    public static final int CODE_1000_C       = 0x03e8;
    public static final int CODE_1000         = 0x03e8;
    public static final int CODE_1500         = 0x05dc;
    public static final int CODE_2000         = 0x7d0;

    public int adminStatus;


    public Person getOwner() {
        return owner;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public int getSequence() {
        return sequence;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getAdminStatus() {
        return adminStatus;
    }

    public DeviceEntry getParent() {
        return parent;
    }

    public void setDeviceId(String deviceId) {
        TransactionRequest transaction = manager.getJournal();
        // The update is tagged with byte 5 and followed by the new string. setAdminStatus passes
        // the same first argument 5 with tag 6 and then an int.
        transaction.appendUpdate(5, this, new byte[]{5});
        transaction.appendString(deviceId);
        this.deviceId = deviceId;
    }

    public void setAdminStatus(int status) {
        TransactionRequest transaction = manager.getJournal();
        transaction.appendUpdate(5, this, new byte[]{6});
        transaction.appendInt(status);
        this.adminStatus = status;
    }

    public void unregister() {
        TransactionRequest request = manager.getJournal();
        // Records the removal in the journal, then drops this object from the extras list. The
        // object's own fields are left unchanged.
        request.appendRow(5, this);
        manager.getExtras().entries.removeElement(this);
    }

    public ShareItem lookupEntry() {
        // Reads the integer stored under the deviceID key of the tagged deviceId text. A result of
        // -1 is treated as no id and yields null without a device lookup.
        int eid = TaggedText.getIntValue(deviceId, "deviceID", null);
        return eid != -1 ? manager.getDevices().findById(eid) : null;
    }

    /**
     * Returns null when the device entry or the current user cannot be found; otherwise returns
     * whatever findGrant gives for that user and item.
     */
    public Attribute lookupStatus() {
        ShareItem item = lookupEntry();
        if (item == null) return null;
        // The grant is looked up for the current session's user, not for this entry's owner field.
        Person owner = manager.getUsers().getUser(DeviceManager.getUserId());
        if (owner == null) return null;
        return manager.getLinks().findGrant(owner, item);
    }
}
