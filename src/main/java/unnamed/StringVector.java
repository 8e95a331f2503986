package unnamed;

import java.util.Vector;

/**
 * A Vector that holds only Strings; the getters cast and fail on other element types.
 */
public class StringVector extends Vector {
  /**
    Creates a vector of strings.
  */
  public StringVector(int n, int capacity) {
    super(n, capacity);
  }

  public StringVector(int n) {
    super(n);
  }

  public StringVector() {
    super();
  }

  public void addString(String string) {
    addElement(string);
  }

  /**
    Adds all of the strings in 'strings' to the vector
  */
  public void addAllStrings(String[] strings) {
    for (int i=0; i<strings.length; i++)
      addElement(strings[i]);
  }

  /** The strings in order, as the callers read them. */
  public synchronized String[] toArray() {
    return (String[]) toArray(new String[size()]);
  }

  public void setStringAt(String string, int index) {
    setElementAt(string, index);
  }

  public String getString(int n) {
    return (String) elementAt(n);
  }

  /**
    Find a string in the vector if it exists.
  */
  public int indexOfString(String target) {
    return indexOfStringFrom(target, 0, size());
  }

  /**
    Searches from startIndex up to, but not including, index count.
  */
  public int indexOfStringFrom(String target, int startIndex, int count) {
    // count is an end index, not a length; a null element throws when compared.
    for (int i = startIndex; i < count; i++) {
      String str = (String) elementAt(i);
      if (str.equals(target)) {
        return i;
      }
    }

    return -1;
  }

  /**
    Returns the strings as an array, or null when the vector is empty.
  */
  public String[] toStringArray() {
    int size = size();
    // An empty vector gives null, not an empty array.
    if (size == 0) return null;
    String[] array = new String[size];
    for (int i = 0; i < size; i++) {
      array[i] = (String) elementAt(i);
    }
    return array;
  }

  public static String[] copyArray(String[] array) {
    int n = array.length;
    String[] newArray = new String[n];
    for (int i=0; i<n; i++) {
      // Every element is copied with new String, so null elements throw.
      newArray[i] = new String(array[i]);
    }
    return newArray;
  }

  /**
   * If both arrays are null, null is returned; if one is null, the other is copied; otherwise
   * elements are shared.
   */
  public static String[] concatArrays(String[] array1, String[] array2) {
    if (array1 == null && array2 == null) {
      return null;
    } else if (array1 == null) {
      return copyArray(array2);
    } else if (array2 == null) {
      return copyArray(array1);
    }

    int arraySize1 = array1.length;
    int arraySize2 = array2.length;
    String[] newArray = new String[arraySize1 + arraySize2];
    for (int i=0; i<arraySize1; i++) {
      newArray[i] = array1[i];
    }
    for (int i=0; i<arraySize2; i++) {
      newArray[i+arraySize1] = array2[i];
    }
    return newArray;
  }

  public static int[] appendInt(int[] array, int i) {
    int n = array.length;
    int[] newArray = new int[n+1];
    for (int j=0; j<n; j++) {
      newArray[j] = array[j];
    }
    newArray[n] = i;
    return newArray;
  }

  public static String joinWithComma(String[] array) {
    String s = "";
    int size = array.length;
    // Returns null for an empty array; {"a","b"} gives "a, b" after dropping the leading ", ".
    if (size == 0) return null;
    for (int i=0; i<size; i++) {
      s = s + ", " + array[i];
    }
    return s.substring(2);
  }

  /**
    Joins with ", ", appends the given character and drops the first
    two characters.
  */
  public static String joinWithSeparator(String[] array, char separator) {
    String s = "";
    // delim is built but never used.
    String delim = new StringBuffer().append(separator).append(", ").append(separator).toString();
    int size = array.length;
    if (size == 0) return null;
    for (int i=0; i<size; i++) {
      s = s + ", " + array[i];
    }
    // {"a","b"} with ';' gives ", a, b;" and then "a, b;" after two characters are removed.
    return new StringBuffer().append(s).append(separator).toString().substring(2);
  }

  /**
    Used by sortStrings below.
  */
  private static void swap(String[] array, int i, int j) {
    String temp = array[i];
    array[i] = array[j];
    array[j] = temp;
  }

  /**
    A simple selection sort in place.
  */
  public static void sortStrings(String[] theStrings, boolean descending) {
    int i, j, which, nCount = theStrings.length;
    String which_str;

    for (i = 0; i < nCount; i++) {
      which = i;
      which_str= theStrings[i];

      for (j = i + 1; j < nCount; j++) {
        // XOR with descending flips the test; with equal strings compareTo is 0, so descending
        // picks equal later items and so moves them, making the sort unstable.
        if ((theStrings[j].compareTo(which_str) < 0) ^ descending) {
          which = j;
          which_str = theStrings[j];
        }
      }
      if (which != i)
        swap(theStrings, i, which);
    }
  }
}
