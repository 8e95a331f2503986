package unnamed;

import java.util.Vector;

/**
 * A drive for the location of shared folders (item type 11): it shows each folder shared from that
 * location as a folder of the drive. Each folder has a level like a drive's: 1 stale, 2 new (its
 * depot entry still to be written), 3 found again.
 */
public class MultiDeviceDrive extends EditableDrive {
    private Vector items = new Vector(4);
    private Vector levels = new Vector(4);

    public MultiDeviceDrive(ShareItem location) {
        super(location);
    }

    protected boolean isRoot() { return false; }

    public synchronized void addItem(ShareItem folder) {
        int index = items.indexOf(folder);
        if (index >= 0) {
            levels.setElementAt(new Integer(3), index);
            return;
        }
        items.addElement(folder);
        levels.addElement(new Integer(2));
    }

    public synchronized void setStatusOfAll(int level) {
        for (int i = 0; i < levels.size(); i++)
            levels.setElementAt(new Integer(level), i);
    }

    /** The folders that the last update did not find again. */
    public synchronized Vector getPendingItems() {
        return withLevel(1);
    }

    public synchronized void removePendingItems() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (((Integer) levels.elementAt(i)).intValue() == 1) {
                items.removeElementAt(i);
                levels.removeElementAt(i);
            }
        }
    }

    /** The new folders; they count as written to the depot once handed out. */
    public synchronized Vector getDoneItems() {
        Vector result = withLevel(2);
        for (int i = 0; i < levels.size(); i++)
            if (((Integer) levels.elementAt(i)).intValue() == 2)
                levels.setElementAt(new Integer(3), i);
        return result;
    }

    public synchronized int count() {
        return items.size();
    }

    private Vector withLevel(int level) {
        Vector result = new Vector();
        for (int i = 0; i < items.size(); i++)
            if (((Integer) levels.elementAt(i)).intValue() == level)
                result.addElement(items.elementAt(i));
        return result;
    }
}
