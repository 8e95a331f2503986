package unnamed;

/**
 * The rights that a grant gives a user on a shared item (the permission codes stored in
 * GrantPermission), their names, which rights each kind of item offers, and which rights come
 * with which.
 */
public class SharePermissions {
    public static final int OWNER = 0;
    public static final int ADMINISTRATOR = 1;
    public static final int ALL = 2;
    public static final int DESKTOP_CONTROL = 3;
    public static final int DESKTOP_VIEW_AND_MOUSE_MOVE = 4;
    public static final int DESKTOP_VIEW = 6;
    public static final int VIDEO_VIEW = 7;
    public static final int VIDEO_MOVE = 8;
    public static final int VIDEO_CHANGE_SETTINGS = 9;
    public static final int FOLDER_READ = 10;
    public static final int FOLDER_READ_AND_WRITE = 11;
    public static final int GROUP_MEMBERSHIP = 80;

    /** Item types, as ShareItem.getType() gives them. */
    private static final int TYPE_DESKTOP = 10;
    private static final int TYPE_FOLDER = 11;
    private static final int TYPE_WEBCAM = 12;
    private static final int TYPE_DRIVE = 14;

    private static final int[] DESKTOP_RIGHTS = { OWNER, ADMINISTRATOR, ALL, DESKTOP_CONTROL, DESKTOP_VIEW_AND_MOUSE_MOVE, DESKTOP_VIEW };
    private static final int[] WEBCAM_RIGHTS = { OWNER, ADMINISTRATOR, ALL, VIDEO_VIEW, VIDEO_MOVE, VIDEO_CHANGE_SETTINGS };
    private static final int[] FOLDER_RIGHTS = { OWNER, ADMINISTRATOR, ALL, FOLDER_READ, FOLDER_READ_AND_WRITE };
    private static final int[] GENERAL_RIGHTS = { OWNER, ADMINISTRATOR, ALL };

    /** Every right that stands for a use of an item, which ALL and the ones above it give. */
    private static final int[] USE_RIGHTS = { DESKTOP_CONTROL, DESKTOP_VIEW_AND_MOUSE_MOVE, DESKTOP_VIEW, VIDEO_VIEW,
            VIDEO_MOVE, VIDEO_CHANGE_SETTINGS, FOLDER_READ, FOLDER_READ_AND_WRITE };

    public static String getRightName(int right) {
        switch (right) {
        case OWNER: return "Owner";
        case ADMINISTRATOR: return "Administrator";
        case ALL: return "All";
        case DESKTOP_CONTROL: return "Desktop control";
        case DESKTOP_VIEW_AND_MOUSE_MOVE: return "Desktop view and mouse move";
        case DESKTOP_VIEW: return "Desktop view";
        case VIDEO_VIEW: return "Video view";
        case VIDEO_MOVE: return "Video move";
        case VIDEO_CHANGE_SETTINGS: return "Video change settings";
        case FOLDER_READ: return "Folder read";
        case FOLDER_READ_AND_WRITE: return "Folder read and write";
        case GROUP_MEMBERSHIP: return "Group membership";
        default: return String.valueOf(right);
        }
    }

    /** The rights that an item of the given type offers, the general ones first. */
    public static int[] getRightsForType(int itemType) {
        switch (itemType) {
        case TYPE_DESKTOP: return DESKTOP_RIGHTS.clone();
        case TYPE_WEBCAM: return WEBCAM_RIGHTS.clone();
        case TYPE_FOLDER:
        case TYPE_DRIVE: return FOLDER_RIGHTS.clone();
        default: return GENERAL_RIGHTS.clone();
        }
    }

    /** The other rights that come with the given right (and are granted with it). */
    public static int[] getImpliedRights(int right) {
        switch (right) {
        case OWNER: return concat(new int[] { ADMINISTRATOR, ALL }, USE_RIGHTS);
        case ADMINISTRATOR: return concat(new int[] { ALL }, USE_RIGHTS);
        case ALL: return USE_RIGHTS.clone();
        case DESKTOP_CONTROL: return new int[] { DESKTOP_VIEW_AND_MOUSE_MOVE, DESKTOP_VIEW };
        case DESKTOP_VIEW_AND_MOUSE_MOVE: return new int[] { DESKTOP_VIEW };
        case VIDEO_MOVE:
        case VIDEO_CHANGE_SETTINGS: return new int[] { VIDEO_VIEW };
        case FOLDER_READ_AND_WRITE: return new int[] { FOLDER_READ };
        default: return new int[0];
        }
    }

    /** The rights that bring the given right with them. */
    public static int[] getRightsImplying(int right) {
        int[] all = concat(GENERAL_RIGHTS, USE_RIGHTS);
        int[] result = new int[all.length];
        int n = 0;
        for (int i = 0; i < all.length; i++) {
            if (contains(getImpliedRights(all[i]), right))
                result[n++] = all[i];
        }
        int[] implying = new int[n];
        System.arraycopy(result, 0, implying, 0, n);
        return implying;
    }

    /** Whether the user holds exactly this right on the item, through a grant. */
    public static boolean hasExactRight(Person user, ShareItem item, int right, DeviceManager manager) {
        return manager.getBindings().findPermission(user, item, right) != null;
    }

    /** Whether the user holds the right on the item, itself or through a right that brings it. */
    public static boolean hasRight(Person user, ShareItem item, int right, DeviceManager manager) {
        if (hasExactRight(user, item, right, manager))
            return true;
        int[] implying = getRightsImplying(right);
        for (int i = 0; i < implying.length; i++) {
            if (hasExactRight(user, item, implying[i], manager))
                return true;
        }
        return false;
    }

    /** The device service's file requests ask through its context, which stands over the node's manager. */
    public static boolean hasRight(Person user, ShareItem item, int right, ServiceContext context) {
        return hasRight(user, item, right, DeviceManager.getNodeSession());
    }

    /** Whether the current user holds the right on the shared item with the given id. */
    public static boolean isAccessAllowed(int itemId, int right) {
        DeviceManager manager = DeviceManager.getInstance();
        Person user = DeviceManager.getCurrentUser();
        ShareItem item = manager.getDevices().getDeviceById(itemId);
        return user != null && item != null && hasRight(user, item, right, manager);
    }

    /** The names of the grant's rights, without those that another of them brings. */
    public static String describeRights(Attribute grant) {
        if (grant == null || grant.getSession() == null)
            return "";
        java.util.Vector permissions = grant.getSession().getBindings().getPermissionsForGrant(grant);
        int[] held = new int[permissions.size()];
        for (int i = 0; i < held.length; i++)
            held[i] = ((AttributeValue) permissions.elementAt(i)).getIndex();
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < held.length; i++) {
            boolean implied = false;
            for (int j = 0; j < held.length && !implied; j++)
                implied = held[j] != held[i] && contains(getImpliedRights(held[j]), held[i]);
            if (!implied) {
                if (names.length() > 0)
                    names.append(", ");
                names.append(getRightName(held[i]));
            }
        }
        return names.toString();
    }

    private static boolean contains(int[] rights, int right) {
        for (int i = 0; i < rights.length; i++) {
            if (rights[i] == right)
                return true;
        }
        return false;
    }

    private static int[] concat(int[] a, int[] b) {
        int[] r = new int[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
