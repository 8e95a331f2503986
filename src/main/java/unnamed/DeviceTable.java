package unnamed;

import java.util.Vector;

/**
 * Table of the share items (drives, folders, groups) a DeviceManager knows, keyed by id. New items
 * are created locally under a temporary id and appended to the journal, like the other tables.
 */
public class DeviceTable extends RecordTable {

    /** Journal table number of the devices, their place in the manager's tables. */
    public static final int TABLE_DEVICES = 0;

    public static final int TYPE_FOLDER = 11;
    public static final int TYPE_DRIVE = 14;

    public BaseItem newEntry() {
        return new ShareItem();
    }

    // QUERY

    public ShareItem findById(int id) {
        return (ShareItem) super.findById(id);
    }

    public ShareItem getDeviceById(int id) {
        return findById(id);
    }

    public ShareItem getById(int id) {
        return getDeviceById(id);
    }

    public ShareItem get(int id) {
        return getDeviceById(id);
    }

    public ShareItem getItem(int id) {
        return getDeviceById(id);
    }

    public ShareItem getDeviceAt(int id) {
        return getDeviceById(id);
    }

    public ShareItem findDevice(int id) {
        return getDeviceById(id);
    }

    /** Never null: an unknown id gets an empty item that a later parse fills in. */
    public ShareItem ensureDevice(int id) {
        return (ShareItem) getOrCreate(id, owner);
    }

    /** The items not marked deleted. */
    public Vector getItems() {
        Vector v = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            ShareItem item = (ShareItem) entries.elementAt(i);
            if (!item.deleted)
                v.addElement(item);
        }
        return v;
    }

    public Vector getAllDevices() {
        return getItems();
    }

    /** The items of one node (computer or group). */
    public Vector getDevicesOfNode(GroupNode node) {
        Vector v = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            ShareItem item = (ShareItem) entries.elementAt(i);
            if (!item.deleted && item.parent != null && item.parent.equals(node))
                v.addElement(item);
        }
        return v;
    }

    public Vector getDevicesFor(GroupNode node) {
        return getDevicesOfNode(node);
    }

    public Vector listFor(GroupNode node) {
        return getDevicesOfNode(node);
    }

    /** The items of all the given nodes. */
    public Vector getDevicesOf(Vector nodes) {
        Vector v = new Vector();
        for (int i = 0; i < nodes.size(); i++) {
            Vector part = getDevicesOfNode((GroupNode) nodes.elementAt(i));
            for (int j = 0; j < part.size(); j++)
                v.addElement(part.elementAt(j));
        }
        return v;
    }

    /** The items of the groups (nodes) a user belongs to. */
    public Vector getDevicesInGroups(Vector groups) {
        return getDevicesOf(groups);
    }

    /** The item with this id in the signed in user's session; null when it has none. */
    public static ShareItem getDeviceFromCurrentSession(int id) {
        return DeviceManager.getUserInstance().getDevices().getDeviceById(id);
    }

    /** The items on the nodes the user owns. */
    public Vector getDevicesOfUser(Person user) {
        Vector v = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            ShareItem item = (ShareItem) entries.elementAt(i);
            if (!item.deleted && item.parent != null && user.equals(item.parent.getOwner()))
                v.addElement(item);
        }
        return v;
    }

    /**
     * The drive that holds the item: the item itself for a drive, else the drive of the same node
     * whose location starts its location; null if there is none.
     */
    public static ShareItem getLocationOf(ShareItem item) {
        if (item == null)
            return null;
        if (item.type == TYPE_DRIVE)
            return item;
        return findLocation(item.getLocation(), item.parent);
    }

    /**
     * The drive of node whose location holds location (the longest such location), or null.
     */
    public static ShareItem findLocation(String location, GroupNode node) {
        if (location == null || node == null || node.manager == null)
            return null;
        String path = normalize(location);
        ShareItem best = null;
        Vector items = node.manager.getDevices().getDevicesOfNode(node);
        for (int i = 0; i < items.size(); i++) {
            ShareItem drive = (ShareItem) items.elementAt(i);
            if (drive.type != TYPE_DRIVE || drive.getLocation() == null)
                continue;
            String root = normalize(drive.getLocation());
            if (path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/")) {
                if (best == null || root.length() > normalize(best.getLocation()).length())
                    best = drive;
            }
        }
        return best;
    }

    private static String normalize(String path) {
        String p = path.replace('\\', '/').toLowerCase();
        if (p.length() > 1 && p.endsWith("/") && !p.endsWith(":/"))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    // UPDATE

    /**
     * Creates an item under a temporary id and appends its insert to the journal: type, node,
     * name, description, flags, key. The three flags are active (1), read-only (2) and shared.
     */
    public ShareItem createDevice(int type, GroupNode node, String name, String description,
            boolean active, boolean readOnly, boolean shared, String key) {
        int flags = (active ? 1 : 0) | (readOnly ? 2 : 0) | (shared ? ShareItem.FLAG_SHARED : 0);
        int id = DeviceManager.nextTempId();

        TransactionRequest request = this.owner.getJournal();
        request.appendInsert2(TABLE_DEVICES, id);
        request.appendInt(type);
        request.appendInt(node.getId());
        request.appendString(name);
        request.appendString(description);
        request.appendInt(flags);
        request.appendString(key);

        ShareItem item = ensureDevice(id);
        item.type = type;
        item.parent = node;
        item.name = name;
        item.description = description;
        item.flags = flags;
        item.key = key;
        return item;
    }

    /** Creates an item whose key holds location. */
    public ShareItem addItem(int type, GroupNode node, String name, String description,
            boolean active, boolean readOnly, boolean shared, String location) {
        return createDevice(type, node, name, description, active, readOnly, shared,
                TaggedText.setString("", "location", location, null));
    }

    /** Shares a folder of the node: an active, shared folder item, with its owner's grant (right 0). */
    public ShareItem addShare(GroupNode node, String location, String name, boolean readOnly, String description) {
        ShareItem share = addItem(TYPE_FOLDER, node, name, description, true, readOnly, true, location);
        this.owner.getBindings().grantPermission(this.owner.getLinks().grantPending(share, node.getOwner()), 0);
        return share;
    }

    public ShareItem createLocationDevice(GroupNode node, String location, String name, boolean readOnly, String description) {
        return addShare(node, location, name, readOnly, description);
    }
}
