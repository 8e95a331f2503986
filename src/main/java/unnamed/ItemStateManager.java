package unnamed;

import java.util.Vector;

/**
 * Where running transfers are reported: adding a transfer marks it started and tells the state
 * listeners, removing it marks it finished and tells them again.
 */
public class ItemStateManager {

    private static ItemStateManager instance = null;
    private static Vector listeners = new Vector();

    public static synchronized ItemStateManager getInstance() {
        if (instance == null)
            instance = new ItemStateManager();
        return instance;
    }

    public static synchronized void addStateListener(ItemStateListener listener) {
        if (!listeners.contains(listener))
            listeners.addElement(listener);
    }

    private static synchronized ItemStateListener[] copyListeners() {
        ItemStateListener[] copy = new ItemStateListener[listeners.size()];
        listeners.copyInto(copy);
        return copy;
    }

    /** Reports a transfer as started. */
    public void addStateListener(TransferItem item) {
        if (item == null)
            return;
        item.setStarted(true);
        ItemStateListener[] all = copyListeners();
        for (int i = 0; i < all.length; i++)
            all[i].onItemStarted(item);
    }

    /** Reports a transfer as stopped; one never reported as started is ignored. */
    public void removeStateListener(TransferItem item) {
        if (item == null || !item.isStarted() || item.isFinished())
            return;
        item.setFinished(true);
        ItemStateListener[] all = copyListeners();
        for (int i = 0; i < all.length; i++)
            all[i].onItemStopped(item);
    }
}
