/*
 * Orders DeviceRowSet objects by one chosen column: column 0 by device priority, column 1 by
 * ItemComparator rank of the type, and column 2 by full name ignoring case; any other column is
 * neutral. A DESC direction reverses only this first key. Ties fall back to computer name, type
 * rank and full name, each ascending.
 */
package unnamed;

import java.util.Comparator;

public class DeviceRowSetComparator implements Comparator {

    public static final int ASC = 1;
    public static final int NEUTRAL = 0;
    public static final int DESC_MARK = 1;
    public static final int SORT_NAME = 1;
    public static final int DESC = -1;

    private int direction;
    private int column;

    public DeviceRowSetComparator(int column, int direction) {
        super();
        this.column = column;
        this.direction = direction;
    }

    public int compare(Object o1, Object o2) {
        DeviceRowSet r1 = (DeviceRowSet) o1;
        DeviceRowSet r2 = (DeviceRowSet) o2;
        int result = NEUTRAL;
        int rank1;
        int rank2;
        switch (column) {
            case 0:
                  result = compareInts( r1.getOrder(), r2.getOrder());
                  break;
             case 1:
                  rank1 = ItemComparator.rankOf(r1.getType());
                  rank2 = ItemComparator.rankOf(r2.getType());
                  result = compareInts( rank1 , rank2);
                  break;
             case 2:
                  result = r1.getFullName()
                                  .compareToIgnoreCase( r2.getFullName() );
                  break;
        }
        // With direction -1 the sign flips: ranks 2 and 7 give -1 from compareInts, which becomes
        // 1.
        if (direction == DeviceRowSetComparator.DESC) result = (-1)*result;
        if (result == NEUTRAL)
          result = r1.getComputerName()
                          .compareToIgnoreCase( r2.getComputerName() );
        if (result == NEUTRAL) {
          rank1 = ItemComparator.rankOf(r1.getType());
          rank2 = ItemComparator.rankOf(r2.getType());
          result = compareInts( rank1 , rank2);
        }
        if (result == NEUTRAL)
          result = r1.getFullName()
                          .compareToIgnoreCase( r2.getFullName() );
        return result;
    }

    private int compareInts(int f1, int f2) {
      int result=NEUTRAL;
      // Yields 1 (DESC_MARK) when the first value is larger, -1 (DESC) when it is smaller and 0
      // when they are equal.
      if (f1 > f2) result= DESC_MARK;
      else if(f1 < f2) result = DESC;
      return result;
    }

}
