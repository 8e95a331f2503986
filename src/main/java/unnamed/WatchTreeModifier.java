package unnamed;

import java.util.Vector;

/**
 * The folder trees watched for changes: adds and removes them on the ChangeNotifier, counting
 * how many users watch each tree, and adds them all again when the watcher restarts.
 */
public class WatchTreeModifier {

    private static WatchTreeModifier instance = null;

    private Vector paths = new Vector();
    private Vector counts = new Vector();

    public static synchronized WatchTreeModifier getInstance() {
        if (instance == null)
            instance = new WatchTreeModifier();
        return instance;
    }

    /** Watches the tree; a tree already watched only gets one more user. */
    public synchronized void addFolder(String path) {
        int i = paths.indexOf(path);
        if (i >= 0) {
            counts.setElementAt(new Integer(((Integer) counts.elementAt(i)).intValue() + 1), i);
            return;
        }
        paths.addElement(path);
        counts.addElement(new Integer(1));
        ChangeNotifier.getInstance().addWatchedTree(path);
    }

    /** Stops watching the tree once its last user removed it. */
    public synchronized void removeFolder(String path) {
        int i = paths.indexOf(path);
        if (i < 0)
            return;
        int n = ((Integer) counts.elementAt(i)).intValue() - 1;
        if (n > 0) {
            counts.setElementAt(new Integer(n), i);
            return;
        }
        paths.removeElementAt(i);
        counts.removeElementAt(i);
        ChangeNotifier.getInstance().removeWatchedTree(path, true);
    }

    public synchronized boolean isWatched(String path) {
        return paths.contains(path);
    }

    /** Adds every watched tree to the ChangeNotifier again, as after the watcher reconnects. */
    public synchronized void addAllFoldersAgain() {
        for (int i = 0; i < paths.size(); i++)
            ChangeNotifier.getInstance().addWatchedTree((String) paths.elementAt(i));
    }
}
