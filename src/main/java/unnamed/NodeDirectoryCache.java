/*
 * Keeps a process-wide table of folder listings, keyed by group node id and path, from which the
 * navigation tree reads its children, and also answers the messages that fill that table.
 * getChildren builds the top level from the current user's groups and reads deeper levels from the
 * table. On a miss for a node that is not offline, it sends request 10028 to that node, waits for
 * reply 10029, stores each returned entry and reads the table again. handleAddDirectories builds
 * such a reply from the local file system, using the layout that readEntry parses: a result code,
 * an entry count, then per entry a path, a kind, a child path array and a child kind array.
 */
package unnamed;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import lorlelin.service.messaging.Message;

public class NodeDirectoryCache {
    private static NodeDirectoryCache instance = new NodeDirectoryCache();
    /**
     * Maps cacheKey strings to CachedEntry listings; each entry holds one folder's immediate
     * children as parallel names and kinds arrays.
     */
    private Hashtable cache = new Hashtable(50);
    public static final String NODE_ROOT_PATH = "NODE_ROOT_PATH";
    private static final int REQUEST_VERSION = 1;

    private class CachedEntry {
        public int nodeId;
        public String path;
        public int kind;
        public String[] names;
        public int[] kinds;

        public CachedEntry(int nodeId, String path, int kind, String[] names, int[] kinds) {
            // A null path is stored as empty, matching how cacheKey and the message writers treat
            // a missing path.
            if (path == null)
                path = "";
            this.nodeId = nodeId;
            this.path = path;
            this.kind = kind;
            this.names = names;
            this.kinds = kinds;
        }
    }

    public static synchronized NodeDirectoryCache getInstance() {
        if (instance == null) { instance = new NodeDirectoryCache(); }
        return instance;
    }

    private NodeDirectoryCache() {
    }

    public void clearCache() {
        // Swaps in a fresh table instead of clearing the old one, so every listing is fetched
        // again on its next miss.
        cache = new Hashtable(50);
    }

    public TreeNode2[] getChildren(TreeNode2 dir) {
        int kind = dir.getKind();
        if (kind == TreeNode2.ROOT)
            return getShareRoots();
        else {
            TreeNode2[] children = loadCachedChildren(dir);
            if (children != null)
                return children;
            // Offline nodes are never asked over the network, so an uncached offline folder yields
            // null, which TreeNode2 counts as zero children.
            if (kind == TreeNode2.OFFLINE_NODE)
                return null;
            fetchFromServer(dir);
            // This is still null if no reply arrived, the reply was rejected, or the reply held no
            // entry for this exact path.
            return loadCachedChildren(dir);
        }
    }

    private static TreeNode2[] getShareRoots() {
        Vector list = new Vector(10);

        Person user = DeviceManager.getCurrentUser();

        // Groups without active children are skipped unless the user's flags ask for all nodes.
        boolean hideInactive = !user.getFlagSet().showAllNodes();
        Vector nodes = user.getGroups();

        for (int i = 0; i < nodes.size(); i++) {
            GroupNode node = (GroupNode) nodes.elementAt(i);

            if (!hideInactive || node.hasActiveChildren()) {
                // another computer is online when the device registry has its service (as the device lists show it)
                boolean editable = node.isEditable() || node.isOnline();
                int kind = editable ? TreeNode2.ONLINE_NODE : TreeNode2.OFFLINE_NODE;
                String name = node.getName();
                // An offline group gets a label suffix, e.g. Work becomes Work (offline), and kind
                // OFFLINE_NODE so getChildren never fetches for it. Share roots carry a null path,
                // which maps to the empty-path cache key.
                if (!editable)
                    name = name + " (offline)";
                list.addElement(new TreeNode2(node, kind, null, name));
            }
        }
        return toArray(list);
    }

    private static TreeNode2[] getSpecialFolders() {
        GroupNode node = DeviceManager.getCurrentNode();
        Vector children;

        children = new Vector();

        // Get the desktop and personal folders.
        String desk = ShellFolders.getDesktopPath();
        if (desk != null) {
            // The display name is the text after the last platform separator, e.g. C:\Users\Docs
            // gives Docs.
            String name = desk.substring(desk.lastIndexOf(File.separatorChar) + 1, desk.length());
            children.addElement(new TreeNode2(node, TreeNode2.DESKTOP, desk, name));
        }

        String pers = ShellFolders.getPersonalPath();
        if (pers != null) {
            String name = pers.substring(pers.lastIndexOf(File.separatorChar) + 1, pers.length());
            children.addElement(new TreeNode2(node, TreeNode2.PERSONAL, pers, name));
        }

        // Add the node's shares of type 14 as NAS folders.
        Vector nodes = node.getChildNodes();
        for (int i = 0; i < nodes.size(); i++) {
            ShareItem nas = (ShareItem) nodes.elementAt(i);

            int type = nas.getType();
            if (type != 14)
                continue;

            String path = nas.getLocation();

            // Translate path to match the localized separator character
            path = PathUtils.toPlatformPath(path);

            String name = getFileName(path);

            System.out.println("" + "DirectoryInfo isNAS=" + node.isHidden() + ", name=" + nas.getName());
            // For a hidden node, the share's own name replaces the name taken from its location.
            if (node.isHidden()) {
                name = nas.getName();
            }
            children.addElement(new TreeNode2(node, TreeNode2.NAS_FOLDER, path, name));
        }

        return toArray(children);
    }

    public static TreeNode2[] getSubfolders(TreeNode2 dir) {
        String path = dir.getPath();
        String[] names = listSubdirectories(path);
        // Returns null, not an empty array, when the folder has no subfolders or cannot be listed.
        if (names == null || names.length == 0)
            return null;
        int nFolders = names.length;
        GroupNode node = dir.getNode();
        TreeNode2[] dirs = new TreeNode2[nFolders];
        for (int i = 0; i < nFolders; i++) {
            path = names[i];
            dirs[i] = new TreeNode2(node, TreeNode2.SUBFOLDER, path, getFileName(path));
        }
        return dirs;
    }

    private static String[] listSubdirectories(String path) {
        if (path == null)
            return null;
        path = withTrailingSeparator(path);
        // Convert to platform separator.
        path = PathUtils.toPlatformPath(path);
        System.out.println("Getting: " + path);
        File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable folder, and that null is passed on
        // to the caller.
        if (files == null)
            return null;
        StringVector list = new StringVector(30);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                list.addString(file.getAbsolutePath());
            }
        }
        return list.toArray();
    }

    public static String withTrailingSeparator(String path) {
        if (path == null)
            return null;
        int len = path.length();
        if (len == 0)
            return path;
        char ch = path.charAt(len - 1);
        if (ch == '/' || ch == '\\') {
            return path;
        }
        return path + File.separatorChar;
    }

    private static TreeNode2[] toArray(Vector list) {
        int nItems = list.size();
        TreeNode2[] items = new TreeNode2[nItems];
        for (int i = 0; i < nItems; i++) {
            items[i] = (TreeNode2) list.elementAt(i);
        }
        return items;
    }

    public static String getFileName(String path) {
        if (path == null)
            return null;
        int len = path.length();
        if (len == 0)
            return "";

        int iSlash = lastSeparatorIndex(path);
        // A single trailing separator is dropped first, so C:\Docs\ gives Docs and C:\ gives C:. A
        // path with no separator is returned whole, since the index is -1.
        if (iSlash == len - 1) {
            path = path.substring(0, len - 1);
            len--;
            iSlash = lastSeparatorIndex(path);
        }
        return path.substring(iSlash + 1, len);
    }

    private static int lastSeparatorIndex(String path) {
        // Takes whichever of \ or / occurs last, so a mixed path like C:\a/b splits at the /.
        // Returns -1 when neither appears.
        int iSlash1 = path.lastIndexOf('\\');
        int iSlash2 = path.lastIndexOf('/');
        if (iSlash1 == -1)
            return iSlash2;
        if (iSlash2 == -1)
            return iSlash1;
        if (iSlash1 > iSlash2)
            return iSlash1;
        return iSlash2;
    }

    private static void addNodeParams(Message message, TreeNode2 node) {
        String path = node.getPath();
        if (path == null)
            path = "";
        // Each entry starts with its path (empty for a node root) and its kind, in the order
        // readEntry reads them back.
        message.addParameterString(path);
        message.addParameterInt(node.getKind());
    }

    private static void addNodeArrays(Message message, TreeNode2[] children) {
        // A folder with no subfolders is sent as two empty arrays, which the reader caches as a
        // known empty listing rather than a miss.
        if (children == null)
            children = new TreeNode2[0];
        int nChildren = children.length;
        String[] names = new String[nChildren];
        int[] kinds = new int[nChildren];
        for (int i = 0; i < nChildren; i++) {
            TreeNode2 item = children[i];
            String path = item.getPath();
            if (path == null)
                path = "";
            names[i] = path;
            kinds[i] = item.getKind();
        }
        message.addParameterStringArray(names);
        message.addParameterIntArray(kinds);
    }

    private TreeNode2[] loadCachedChildren(TreeNode2 dir) {
        GroupNode node = dir.getNode();
        // The lookup uses the folder's own path, so a node root with a null path finds the entry
        // that the reply stored under the empty path.
        CachedEntry entry = lookupEntry(node, dir.getPath());
        if (entry == null)
            return null;
        int len = entry.names.length;
        TreeNode2[] children = new TreeNode2[len];
        for (int i = 0; i < len; i++) {
            String name = entry.names[i];
            int kind = entry.kinds[i];
            String str = getFileName(name);
            str = UiStrings.wrapHtml(str);
            // On hidden nodes, the exact path /shares/internal is labelled with the drive type
            // name instead of its wrapped file name.
            if (node.isHidden()) {
                String nasPath = "/shares/internal";
                if (name.equals(nasPath))
                    str = ExternalNASDriveManager.getDriveTypeName(name);
            }
            children[i] = new TreeNode2(node, kind, name, str);
        }
        return children;
    }

    private CachedEntry lookupEntry(GroupNode node, String path) {
        String key = cacheKey(node.getId(), path);
        Object obj = cache.get(key);
        return (CachedEntry)obj;
    }

    public static Message handleAddDirectories(Message request) {
        int i = 0;
        // Parameters are read in the order fetchFromServer writes them: an int, the path, the kind
        // and two booleans.
        int nodeID = request.getParameterInt(i++);
        String path = request.getParameterString(i++);
        int kind = request.getParameterInt(i++);
        boolean clearCache = request.getParameterBoolean(i++);
        // When true, a subfolder request lists all folders of the path's parent.
        boolean recursive = request.getParameterBoolean(i++);

        Message response = MessageFactory.createResponseMessage(10029L);
        response.addParameterInt(1); // Result code
        response.addParameterInt(-1); // Entry count, filled in below

        TreeNode2 child;

        GroupNode node = DeviceManager.getCurrentNode();

        System.out.println("Started adding for " + path);

        int count = 0;
        // A node root answers with exactly one entry: an empty path, the node's kind, and the
        // special folders as its children, so count is 1.
        if (kind == TreeNode2.ONLINE_NODE) {
            TreeNode2[] subChildren;
            // Add root and special folders (Desktop, Personal and NAS folders)
            child = new TreeNode2(node, kind, null, node.getName());
            subChildren = getSpecialFolders();
            addNodeParams(response, child);
            addNodeArrays(response, subChildren);
            count++;
        } else {

            Vector children = new Vector(50);

            // A recursive subfolder request sends the whole level: every sibling folder under the
            // path's parent, each with its own subfolders. For example, a request for C:\A\B
            // returns an entry for every folder in C:\A. A path with no parent lists nothing and
            // returns zero entries.
            if (kind == TreeNode2.SUBFOLDER && recursive) {
                File f = new File(path);
                String parent = f.getParent();

                String[] names = listSubdirectories(parent);
                if (names != null) {
                    for (int n = 0; n < names.length; n++) {
                        String name = names[n];
                        child = new TreeNode2(node, kind, name, getFileName(name));
                        children.addElement(child);
                    }
                }
            } else {
                child = new TreeNode2(node, kind, path, getFileName(path));
                children.addElement(child);
            }

            // Add all child sub folders
            for (int n = 0; n < children.size(); n++) {
                child = (TreeNode2) children.elementAt(n);

                TreeNode2[] subChildren = getSubfolders(child);

                addNodeParams(response, child);
                addNodeArrays(response, subChildren);
                System.out.println("  Adding directory: " + child.getPath());
                count++;
            }
        }
        System.out.println("Done adding for " + path + ", " + count);

        // Result count.
        response.setParameterInt(count, 1);
        return response;
    }

    private void fetchFromServer(TreeNode2 dir) {
        boolean refresh = false;
        boolean isFile  = true;
        Message request = MessageFactory.createRequestMessage(10028L);
        request.addParameterInt(1);
        String path = dir.getPath();
        if (path == null)
            path = "";
        request.addParameterString(path);
        int kind = dir.getKind(); // kind
        request.addParameterInt(kind);
        request.addParameterBoolean(refresh);
        request.addParameterBoolean(isFile);
        GroupNode node = dir.getNode();

        Message response = WebDiskMessages.sendAndAwaitReply(request, 10028L, node, 10029L, 10000);
        // A null reply or a reply of message type 2 leaves the table unchanged, so the second
        // lookup in getChildren misses.
        if (response == null)
            return;
        if (response.getMessageType() == 2)
            return;
        applyResponse(dir.getNode(), response);
    }

    private void applyResponse(GroupNode node, Message response) {
        int p = 0;
        int resultCode = response.getParameterInt(p++);
        // Entries are read only when the result code is 1; any other code leaves the table as it
        // was.
        if (resultCode == 1) {
            int n = response.getParameterInt(p++);
            readEntries(node, n, response, p);
        }
        // Add subfolders/files to cache
    }

    private void readEntries(GroupNode node, int n, Message response, int p) {
        for (int i = 0; i < n; i++) {
            // Each readEntry call returns the position after its four parameters, and the next
            // call starts from there.
            p = readEntry(node, response, p);
        }
    }

    private int readEntry(GroupNode node, Message response, int p) {
        String path = response.getParameterString(p++);
        int kind = response.getParameterInt(p++);
        String[] names = response.getParameterStringArray(p++);
        int[] kinds = response.getParameterIntArray(p++);
        // Entries are stored under the path the reply names, not the requested one, so one reply
        // can fill several folders. An existing entry with the same key is replaced.
        String key = cacheKey(node.getId(), path);
        CachedEntry entry = new CachedEntry(node.getId(), path, kind, names, kinds);
        cache.put(key, entry);
        return p;
    }

    private String cacheKey(int nodeId, String path) {
        if (path == null)
            path = "";
        // Keys ignore case and one trailing separator and end with the node id. For example,
        // C:\Docs\ and c:\docs on node 5 give the same key, while the same path on node 6 does
        // not.
        String key = path.toLowerCase();
        int len = key.length();
        if (len > 0) {
            char c = key.charAt(len-1);
            if (c == '\\' || c == '/')
                key = key.substring(0, len - 1);
        }
        return key + "\\\\\\\\" + nodeId;
    }

}
