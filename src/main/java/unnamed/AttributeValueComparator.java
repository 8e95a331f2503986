/*
 * Orders AttributeValue objects either by their numeric index or by the right name that
 * SharePermissions gives for that index, and multiplies the result by the chosen direction.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

public class AttributeValueComparator implements Comparator, Serializable {

    public static final int BY_NAME = 1;

    public static final int BY_VALUE = 2;

    private int direction;
    private int sortKey;

    public AttributeValueComparator(int key, boolean dir) {
        sortKey = key;
        // A true flag keeps the natural order with multiplier 1; false multiplies every result by
        // -1.
        direction = dir ? 1 : -1;
    }

    public int compare(Object o1, Object o2) {
        // Anything that is not an AttributeValue compares equal to everything, and an unknown sort
        // key also leaves the result at 0.
        if (!(o1 instanceof AttributeValue)) return 0;
        if (!(o2 instanceof AttributeValue)) return 0;
        AttributeValue value1 = (AttributeValue)o1;
        AttributeValue value2 = (AttributeValue)o2;
        int result = 0;
        switch (sortKey) {
            case BY_VALUE:
                int i1 = value1.getIndex();
                int i2 = value2.getIndex();
                if (i1 > i2) result = 1;
                if (i1 < i2) result = -1;

                break;
            case BY_NAME:
                result = SharePermissions.getRightName(value1.getIndex())
                        .compareTo(SharePermissions.getRightName(value2.getIndex()) );

        }
        return result * direction;
    }
}
