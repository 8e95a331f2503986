package unnamed;

import java.util.Vector;

/**
 * This is a couple utility methods that handle inserting
 * <code>Sequenced</code> elements into a vector sorted in order of
 * increasing sequence numbers.
 */
public class BufferInserter {

  /**
   * Insert a <code>Sequenced</code> element into a sorted vector.  The
   * boolean <code>reject_duplicates</code> controls the behavior for
   * duplicate elements (same sequence numbers).
   */
  public static boolean insertSorted(Vector b, Sequenced s, boolean reject_duplicates) {

    // Vectors with zero or one element go to insertSingle, because the narrowing below needs at
    // least two elements to bracket.
    if(b.size() <= 1) return insertSingle(b, s, reject_duplicates);

    int low = 0;
    int high = b.size() - 1;
    int[] range = new int[] { low, high };

    // The loop narrows range until it is one wide, which brackets the insert point, or zero wide,
    // which means an equal element was found.
    while((range[1] - range[0]) > 1) {
      narrowRange(b, s, range);
    }

    switch(range[1] - range[0]) {
      // A zero-wide range means narrowRange found an element equal to s.
      case 0:
        if(!reject_duplicates) {
          b.add(range[0], s);
          return true;
        }
        return false;
      case 1:
        Sequenced lo = (Sequenced)b.elementAt(range[0]);
        // s is below the lower bound, which only happens when it precedes element 0.
        if(s.compareTo(lo) == -1) {
          b.add(range[0], s);
          return true;
        } else if(s.compareTo(lo) == 0) {
          if(!reject_duplicates) {
            b.add(range[0], s);
            return true;
          } else {
            return false;
          }
        }

        Sequenced hi = (Sequenced)b.elementAt(range[1]);
        // s is above the upper bound, which only happens at the end of the vector.
        if(s.compareTo(hi) == 1) {
          if((range[1] + 1) == b.size()) {
            b.addElement(s);
          } else {
            b.add(range[1] + 1, s);
          }
          return true;
        } else if(s.compareTo(hi) == 0) {
          if(!reject_duplicates) {
            b.add(range[1], s);
            return true;
          } else {
            return false;
          }
        } else {
          // s lies strictly between the two bounds.
          b.add(range[0] + 1, s);
          return true;
        }
    }
    return false;
  }

  private static void narrowRange(Vector b, Sequenced s, int[] range) {
    // Midpoint rounded up; for example, range [0,3] gives 0 + 4/2 = 2.
    int index = range[0] + (range[1] + 1 - range[0]) / 2;
    Sequenced t = (Sequenced)b.elementAt(index);
    if(s.compareTo(t) == 1) {
      range[0] = index;
    } else if(s.compareTo(t) == -1) {
      range[1] = index;
    } else {
      // An equal element collapses the range to that index, which ends the loop in the caller.
      range[0] = index;
      range[1] = index;
    }
  }

  /**
   * Insert a <code>Sequenced</code> object into the buffer.  Boolean
   * <code>reject_duplicates</code> is used to decide what to do with
   * elements with the same sequence numbers.
   */
  private static boolean insertSingle(Vector b, Sequenced s, boolean reject_duplicates) {
    Sequenced t = null;
    if(b.size() == 0) {
      b.addElement(s);
      return true;
    } else if(b.size() == 1) {
      t = (Sequenced)b.elementAt(0);
      if(s.compareTo(t) == 1) {
        b.addElement(s);
        return true;
      } else if(s.compareTo(t) == -1) {
        b.add(0, s);
        return true;
      } else {
        // A duplicate goes after the existing element, or is refused when reject_duplicates is
        // set.
        if(!reject_duplicates) {
          b.addElement(s);
          return true;
        }
      }
    }
    return false;
  }

}

/* end of source file */
