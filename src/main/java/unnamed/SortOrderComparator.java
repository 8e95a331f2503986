package unnamed;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sorts grants (Attribute) by one field: 1 item name, 2 holder's name, 3 item status (active
 * first), 4 item kind (ItemComparator.rankOf), 5 lock (unlocked first).
 */
public class SortOrderComparator implements Comparator, Serializable {

    private final int sortField;
    private final int direction;

    public SortOrderComparator(int sortField, boolean ascending) {
        this.sortField = sortField;
        this.direction = ascending ? 1 : -1;
    }

    public int compare(Object o1, Object o2) {
        if (!(o1 instanceof Attribute) || !(o2 instanceof Attribute))
            return 0;
        Attribute a = (Attribute) o1;
        Attribute b = (Attribute) o2;
        int x = 0;
        switch (sortField) {
            case 1:
                x = String.valueOf(a.getCategory().getName()).compareToIgnoreCase(String.valueOf(b.getCategory().getName()));
                break;
            case 2:
                x = String.valueOf(a.getOwner().getDisplayName()).compareToIgnoreCase(String.valueOf(b.getOwner().getDisplayName()));
                break;
            case 3:
                x = ItemComparator.compareFlags(a.getCategory().isActive(), b.getCategory().isActive());
                break;
            case 4:
                x = ItemComparator.rankOf(a.getCategory().getType()) - ItemComparator.rankOf(b.getCategory().getType());
                break;
            case 5:
                x = ItemComparator.compareFlags(a.isUnlocked(), b.isUnlocked());
                break;
        }
        return Integer.signum(x) * direction;
    }
}
