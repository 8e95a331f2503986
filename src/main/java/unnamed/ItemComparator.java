package unnamed;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sorts shared items (ShareItem) by one field: 1 name, 2 status (active first), 3 device kind
 * (rankOf), 4 lock (writable first). rankOf also orders the device rows by kind.
 */
public class ItemComparator implements Comparator, Serializable {

    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_STATUS = 2;
    public static final int SORT_BY_DEVICE = 3;
    public static final int SORT_BY_LOCK = 4;

    private final int sortField;
    private final int direction;

    public ItemComparator(int sortField, boolean ascending) {
        this.sortField = sortField;
        this.direction = ascending ? 1 : -1;
    }

    /** The place of a device type in lists: desktop (10), drive (14), folder (11), camera (12), then the rest. */
    public static int rankOf(int type) {
        switch (type) {
            case 10: return 0;
            case 14: return 1;
            case 11: return 2;
            case 12: return 3;
            default: return 4;
        }
    }

    public int compare(Object o1, Object o2) {
        if (!(o1 instanceof ShareItem) || !(o2 instanceof ShareItem))
            return 0;
        ShareItem a = (ShareItem) o1;
        ShareItem b = (ShareItem) o2;
        int x = 0;
        switch (sortField) {
            case SORT_BY_NAME:
                x = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
                break;
            case SORT_BY_STATUS:
                x = compareFlags(a.isActive(), b.isActive());
                break;
            case SORT_BY_DEVICE:
                x = rankOf(a.getType()) - rankOf(b.getType());
                break;
            case SORT_BY_LOCK:
                x = compareFlags(!a.isReadOnly(), !b.isReadOnly());
                break;
        }
        return Integer.signum(x) * direction;
    }

    static int compareFlags(boolean first, boolean second) {
        return first == second ? 0 : (first ? -1 : 1);
    }
}
