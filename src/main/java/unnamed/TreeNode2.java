package unnamed;

import java.util.Vector;

/**
 * Navigation tree node.  This node can be a group-root or a path in a group.
 */
public class TreeNode2 {

    /**
     * Kinds are sent in directory messages. 16 and 17 mark group roots, 32 to 34 the special
     * folders, and 48 plain subfolders.
     */
    public static final int ROOT = 0;
    public static final int ONLINE_NODE = 16;
    public static final int OFFLINE_NODE = 17;
    public static final int PERSONAL = 32;
    public static final int DESKTOP = 33;
    public static final int NAS_FOLDER = 34;
    public static final int SUBFOLDER = 48;

    private boolean loaded = false;
    private GroupNode node;
    private int kind;
    private String path;
    private String displayName;
    private TreeNode2[] children = null;

    public TreeNode2(GroupNode node, int kind, String path, String displayName) {
        this.node = node;
        this.kind = kind;
        this.path = path;
        this.displayName = displayName;
    }

    public int getKind() {
        return kind;
    }

    public GroupNode getNode() {
        return node;
    }

    public String getPath() {
        return path;
    }

    /**
     * Find or create the share using this folder as the root of the share.
     * @param sess      The device manager.
     * @return          The new or existing share.
     */
    public ShareItem findShare(DeviceManager sess) {
        return findOrCreateShare(sess, getNode(), getPath());
    }

    /**
     * Find or create the share using this folder as the root of the share.
     * @param sess      The device manager.
     * @param node      The PC node.
     * @param location  The folder path.
     * @return          The new or existing share.
     */
    public static ShareItem findOrCreateShare(DeviceManager sess, GroupNode node, String location) {
        if (location == null)
            return null;

        GroupNode currentNode = sess.getNodes().getNode(node.getId());

        System.out.println("User selected new share: " + location);

        // First check to see if the selected folder exists.
        Vector list = sess.getNodes().getNode(currentNode.getId()).getChildNodes();
        for (int i = 0; i < list.size(); i++) {
            ShareItem item = (ShareItem)list.elementAt(i);
            // A share of type 14 or 11 at an equal path is reused rather than created again.
            if ((item.getType() == 14 || item.getType() == 11) && StringUtil.equalsPath(item.getLocation(), location))
                return item;
        }

        // Get the name.
        String name = getBaseName(location);

        // This is a new share location. Create a new source on the PC node.
        return sess.getDevices().addShare(currentNode, location, name, false, name);
    }

    public static String getBaseName(String location) {
        int p1 = location.lastIndexOf('/');
        int p2 = location.lastIndexOf('\\');
        // Splits at the later of either separator. No separator returns the whole string, and a
        // trailing separator returns "": "C:\" gives "".
        int p = p2 > p1 ? p2 : p1;
        if (p == -1)
            return location;
        return location.substring(p + 1, location.length());
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }

    /**
     * loaded is set before fetching, so a failed load gives 0 and is never retried. The lock keeps
     * concurrent callers to one fetch.
     */
    public synchronized int getChildCount() {
        if (!loaded) {
            loaded = true;
            if (children == null)
                children = NodeDirectoryCache.getInstance().getChildren(this);
        }
        return children == null ? 0 : children.length;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Null until getChildCount has loaded the children.
     */
    public TreeNode2[] getChildren() {
        return children;
    }

    public String toString() {
        return displayName;
    }

}
