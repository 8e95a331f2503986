/*
 * Compares two objects cast to String by character value, optionally ignoring case. A non-String
 * argument throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

/**
  A selectable case-sensitive/insensitive String comparator.
  */
public class StringComparator implements Comparator {
  public boolean ignoreCase;
  
  public StringComparator(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
    }
  
  public int compare(Object t1, Object t2) {
    String s1 = (String) t1;
    String s2 = (String) t2;
    if (this.ignoreCase)
      return s1.compareToIgnoreCase(s2);
    else
      return s1.compareTo(s2);
    }
  }
