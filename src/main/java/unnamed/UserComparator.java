/*
 * Orders Person objects for sorting, ignoring case, either by display name or by type, and flips
 * the sign for descending order. Arguments that are not Person objects, and any unknown sort
 * field, compare as equal.
 */
package unnamed;

import java.io.Serializable;
import java.util.Comparator;

public class UserComparator implements Comparator, Serializable {

    public static final boolean ASCENDING = true;
    public static final boolean DESCENDING = ! ASCENDING;
    
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_CODE = 2;

    
    /**
     * Sort order: 1 for ascending, -1 for descending.
     */
    private int direction = 1;

    /**
     * The field to sort by.
     */
    private int sortField = SORT_BY_NAME;

    
    public UserComparator( int sortField, boolean direction) {
        this.sortField = sortField;
        // true maps to 1 and false to -1; every comparison result is multiplied by this factor.
        this.direction = (direction ? 1 : -1);
    }
    
    
    // **********************************************************************
    // Comparator methods
    // **********************************************************************
    
    public int compare( Object o1, Object o2) {
        int    x;

        // A non-Person on either side returns 0, so such elements keep no particular order.
        if (!(o1 instanceof Person)) {
            return 0;
        }
        if (!(o2 instanceof Person)) {
            return 0;
        }

        Person b1 = (Person) o1;
        Person b2 = (Person) o2;
        x = 0;
        
        switch (sortField) {

            /*
             * Default.
             */
        case SORT_BY_NAME:
            // "Alice" against "bob" compares "ALICE" with "BOB", which is negative, so ascending
            // order puts Alice first and descending order reverses that.
            x = b1.getDisplayName().toUpperCase().compareTo( b2.getDisplayName().toUpperCase());
            break;

        case SORT_BY_CODE:
            x = b1.getType().toUpperCase().compareTo( b2.getType().toUpperCase());
            break;

        default:
            break;
        }

        return x * direction;
    }
}
