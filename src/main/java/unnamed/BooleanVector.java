package unnamed;

import java.util.Vector;

/**
 *  Implements a useful subclass of the Vector base class to hold only objects <br>
 *  of class Boolean. It provides a small set of augmented methods and supplements <br>
 *  some more cases of typesafety.
 *
 */

public class BooleanVector extends Vector {

    /**
     *  Creates a new vector, starting with the given capacity and <br>
     *  increment it in steps per demand.
     *
     *  @param capacity the initial capacity
     *  @param increment the increment of each extension
     *
     */

    public BooleanVector(int capacity, int increment) {
        super(capacity, increment);
    }

    /**
     *  Creates a new vector, starting with the given initial capacity. <br>
     *  The vector will be extended if the stored object count grows <br>
     *  larger than this.
     *
     *  @param capacity the initial size of the vector
     *
     */

    public BooleanVector(int capacity) {
        super(capacity);
    }

    /**
     *  Creates a new vector, using default properties regarding <br>
     *  the initial size and any later extensions.
     *
     */

    public BooleanVector() {
        super();
    }

    /**
     *  Tries to find a given value in the vector and returns its position. <br>
     *  If the value cannot be found, <code>-1</code> is returned instead.
     *
     *  @param  value  the value to look for
     *
     *  @return  the position of the element or <code>-1</code> if not found
     */

    public int findFirst(boolean value) {
        // Boolean.equals compares by value, so any stored Boolean with the same value matches, not
        // only the same instance. The result equals that of findFromStart.
        return indexOf(new Boolean(value));
    }

    /**
     *  Adjusts the value at a given position to <blockquote><pre>
     *  value</pre></blockquote>. If no such object exists, an exception is thrown.
     *
     *  @param  value  the element to add
     *  @param  pos  the position of the object
     */

    public void setAt(boolean value, int pos) {
        // Vector.setElementAt throws ArrayIndexOutOfBoundsException when pos is negative or not
        // below size(). The vector never grows here.
        setElementAt(new Boolean(value), pos);
    }

    /**
     *  Appends all values from the given array to this vector object.
     *
     *  @param  data  all values to add to the vector
     */

    public void appendAll(boolean[] data) {
        // A null array throws NullPointerException, and an empty one leaves the vector unchanged.
        for (int i = 0; i < data.length; i++) {
            addElement(new Boolean(data[ i]));
        }
    }

    /**
     *  Adds  <code>value</code> to the end of the vector. The size of the <br>
     *  vector is extended by one. The insertion index of the object is <br>
     *  thus  <code>size() - 1</code>.
     *
     *  @param  value  the object to append
     */

    public void appendValue(boolean value) {
        addElement(new Boolean(value));
    }

    /**
     *  Returns the value at a specified position. This avoids annoying <br>
     *  type casts. If the requested index does not exist, an exception <br>
     *  is thrown.
     *
     *  @param  pos  the position of the object
     *
     *  @return  the value at the position
     */

    public boolean getAt(int pos) {
        // Every stored element must be a Boolean. The raw Vector also accepts other objects
        // through inherited methods, and those fail here with ClassCastException.
        return ((Boolean) (elementAt(pos))).booleanValue();
    }

    /**
     *  Returns the position (starting with index zero) of the specified value. <br>
     *  If this cannot be found, <code>-1</code> is returned instead.
     *
     *  @param  value  the value to look for
     *
     *  @return  the position or <code>-1</code> if not found
     */

    public int findFromStart(boolean value) {
        return findInRange(value, 0, size());
    }

    /**
     *  Tries to find a given value in the vector and returns its position. <br>
     *  If the value could not be found, <code>-1</code> is returned instead.
     *
     *  @param  value  the value to look for
     *  @param  min  the lowest position to scan (scanning goes upwards)
     *  @param  max  the maximum for any match position
     *
     *  @return  the position of the element or <code>-1</code> if not found
     */

    public int findInRange(boolean value, int min, int max) {
        // min is inclusive and max exclusive. When min >= max, -1 is returned without scanning. A
        // max above size() throws once the scan reaches size().
        for (int i = min; i < max; i++) {
            if (((Boolean) elementAt(i)).booleanValue() == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     *  Returns the stored values as a boolean array, or <code>null</code> <br>
     *  if the vector is empty.
     *
     */

    public boolean[] toBooleanArray() {
        int count = size();

        // An empty vector yields null rather than a zero-length array, so callers must handle
        // null.
        if (count == 0) {
            return null;
        }

        boolean[] array = new boolean[ count];

        for (int i = 0; i < count; i++) {
            array[ i] = ((Boolean) elementAt(i)).booleanValue();
        }
        return array;
    }

    /**
     *  Clones a given array by copying it element by element. The original <br>
     *  array is unmodified.
     *
     *  @param  data the source array to clone
     *
     *  @return  the new array with the same contents as the source one
     */

    public static boolean[] copyArray(boolean[] data) {
        // A null source throws NullPointerException, and the copy never shares storage with data.
        int size = data.length;
        boolean[] result = new boolean[size];

        for (int i = 0; i < size; i++) {
            result[ i] = data[ i];
        }
        return result;
    }


    /**
     *  Appends all values from one boolean array to another one and <br>
     *  creates a new result. The length equals the sum of the input <br>
     *  lengths. The returned array is no reference to any other one.
     *
     *  @param  head the first boolean array
     *  @param  tail the second boolean array
     *
     *  @return  the combined array with all items
     */

    public static boolean[] concatArrays(boolean[] head,
            boolean[] tail) {
        // Null stands for an absent array. Both null give null, and one null gives a copy of the
        // other, so the result never aliases an input.
        if (head == null && tail == null) {
            return null;
        }
        if (head == null) {
            return copyArray(tail);
        } else if (tail == null) {
            return copyArray(head);
        }

        int len1 = head.length;
        int len2 = tail.length;

        boolean[] result = new boolean[ len1 + len2];

        for (int i = 0; i < len1; i++) {
            result[ i] = head[ i];
        }
        for (int i = 0; i < len2; i++) {
            // Tail entries follow head. For example, lengths 2 and 3 give 5 entries with tail[0]
            // at index 2.
            result[ i + len1] = tail[ i];
        }
        return result;
    }


    /**
     *  Appends a single value to an array and returns this new one. The <br>
     *  length of the created array will equal the one of the input array <br>
     *  plus one. The original array remains unmodified.
     *
     *  @param data the source boolean array
     *  @param extra the value to append
     *
     *  @return  the combined array with all items
     */

    public static boolean[] appendToArray(boolean[] data, boolean extra) {
        int len1 = data.length;
        boolean[] result = new boolean[ len1 + 1];

        for (int i = 0; i < len1; i++) {
            result[ i] = data[ i];
        }
        // A 3-element input gives 4 entries with extra at index 3. A null data throws
        // NullPointerException.
        result[ len1] = extra;
        return result;
    }
}
