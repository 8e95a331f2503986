package unnamed;

import java.util.Vector;

/**
 * Utilities that we need to get frequently
 */
public class VectorUtils {
  
  /**
   * Adds to vector1 all elements of vector2 that vector1 does not contain yet
   *
   * @param vector1 The vector to add to
   * @param vector2 The vector whose elements are added
   */
  public static void addAllMissing(Vector vector1, Vector vector2) {
    // Uses equals through indexOf, so each step scans vector1; duplicates within vector2 are added
    // only once.
    for (int i=0; i<vector2.size(); i++) {
        Object attempt = vector2.elementAt(i);
        int index = vector1.indexOf(attempt);
        if (index == -1) {
            vector1.addElement(attempt);
        }
    }
  }
}
