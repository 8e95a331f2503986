/*
 * Finds the Windows Desktop and Personal folders through the registry and, after a delay, shares
 * them on the current node. scheduleFolderCreation queues a task that calls createFolders only if
 * the node has no shared location other than a drive root and the user is assigned to the current
 * user. createFolders needs both paths to resolve to fixed drives before it adds either share.
 */
package unnamed;

import java.util.Vector;

import lorlelin.nativeCode.WindowsRegistryNative;
import lorlelin.nativeCode.WindowsUtil;

public class ShellFolders {

    public static void scheduleFolderCreation (int delay) {
        Runnable r = new Runnable() {
            public void run() {
                // Both conditions are checked when the timer fires, not when the task is
                // scheduled.
                if (!hasNonShortDrive() && DeviceManager.getCurrentUser().isAssignedToCurrentUser())
                    createFolders();
            }
        };

        TimerManager.getInstance().scheduleDelayed(r, delay, -1L);
    }

    public static boolean hasNonShortDrive() {
        GroupNode group = DeviceManager.getCurrentNode();
        Vector nodes  = group.getChildNodes();
        for (int i = 0; i < nodes.size(); i++) {
            ShareItem item = (ShareItem)nodes.elementAt(i);
            String path = item.getLocation();
            if (path == null)
                continue;
            // A location of one to three characters, such as C:\, counts as a drive root; C:\Data
            // does not.
            boolean isDriveRoot = path.length() > 0 && path.length() <= 3;
            boolean isShare = item.isShared();
            if (isShare && !isDriveRoot)
                return true;
        }
        return false;
    }

    public static String folderName (String path) {
        if(path == null)
            return null;

        // Only backslash separators are considered, e.g. a path ending in \Desktop gives Desktop
        // Folder; other names pass through unchanged.
        String name = path.substring(path.lastIndexOf('\\')+1,path.length());
        // If the file name equals 'desktop'
        if(name.equalsIgnoreCase("Desktop"))
            name = name + " " + "Folder";
        return name;
    }


    private static boolean isFixedDrivePath(String path) {
        int len = path.length();
        // The registry lookups default to an empty string, so a missing value ends here as not
        // fixed and the caller returns null.
        if (len == 0)
            return false;
        char driveLetter = path.charAt(0);
        driveLetter = Character.toUpperCase(driveLetter);
        // Paths without a drive letter are not used.
        if (driveLetter == '/')
            return false;
        if (driveLetter == '\\')
            return false;
        // Only drive letters B to Z are checked.
        if (driveLetter < 'B' || driveLetter > 'Z')
            return false;
        return WindowsUtil.isDriveFixed(driveLetter);
    }

    private static boolean isWindows() {
        String os_name = System.getProperty("os.name").toUpperCase();
        // Matches any os.name that contains WIN, ignoring case.
        return os_name.indexOf("WIN") != -1;
    }

    public static String getDesktopPath() {
        if (!isWindows())
            return null;
        String path = WindowsRegistryNative.getRegistryString(
                "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders",
                "Desktop", "");
        if (!isFixedDrivePath(path))
            return null;
        return path;
    }

    public static String getPersonalPath() {
        if (!isWindows())
            return null;
        String path = WindowsRegistryNative.getRegistryString(
                "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders",
                "Personal", "");
        if (!isFixedDrivePath(path))
            return null;
        return path;
    }


    public static boolean createFolders() {
        String desktopDir;
        String desktopName;

        desktopDir = getDesktopPath();
        // Returns false before adding anything if either path is missing, so neither share is
        // added unless both paths resolve.
        if (desktopDir == null)
            return false;
        desktopName = folderName(desktopDir);

        String personalDir = getPersonalPath();
        if (personalDir == null)
            return false;
        String personalName = folderName(personalDir);

        // create the folders on the current node
        DeviceManager sess = DeviceManager.getUserSession();
        // The target node is looked up by the current node id in the session's node list.
        GroupNode node = sess.getNodes().getNode(DeviceManager.getNodeId());

        System.out.println("Creating folders in node: " + node.getName() + ", "+ node.getId());
        System.out.println("   Dir: " + desktopDir);
        System.out.println("   Dir: " + personalDir);

        // Adds both shares, then returns whatever the journal flush reports.
        sess.getDevices().addShare(node, desktopDir, desktopName, true, desktopName);
        sess.getDevices().addShare(node, personalDir, personalName, true, personalName);

        // flush the journal
        return sess.getJournal().flush(false);
    }

}
