package unnamed;

import java.util.Vector;

/**
 * The folders one disk device watches, by device id and folder id; the folder's path comes from
 * the NameIDMapper and is watched through the WatchTreeModifier.
 */
public class WatchTreeManager {

    private Vector folders = new Vector();

    /** Watches the folder; unknown ids and folders already watched are ignored. */
    public synchronized void addFolder(long deviceId, long folderId) {
        String path = pathOf(deviceId, folderId);
        if (path == null || folders.contains(path))
            return;
        folders.addElement(path);
        WatchTreeModifier.getInstance().addFolder(path);
    }

    public synchronized void removeFolder(long deviceId, long folderId) {
        String path = pathOf(deviceId, folderId);
        if (path == null || !folders.removeElement(path))
            return;
        WatchTreeModifier.getInstance().removeFolder(path);
    }

    public synchronized void removeAll() {
        for (int i = 0; i < folders.size(); i++)
            WatchTreeModifier.getInstance().removeFolder((String) folders.elementAt(i));
        folders.removeAllElements();
    }

    /** The folder's path; null for ids the mapper does not know or that name a file. */
    private static String pathOf(long deviceId, long folderId) {
        NameIDMapper map = NameIDMapper.getInstance();
        if (map == null)
            return null;
        String[] pn = map.getPathAndName(deviceId, folderId);
        if (pn == null || pn[1] != null)
            return null;
        return pn[0];
    }
}
