/*
 * Keeps long values as boxed Long elements of a Vector, with typed methods that box on the way in
 * and unbox on the way out, plus static helpers on plain long arrays for joining, set-like
 * subtraction and intersection, sorting, deduplication, comparison and formatting. Several helpers
 * return null instead of an empty array when the result would hold no values. Instance methods
 * cast each element to Long, so they need the vector to hold only Long elements.
 */
package unnamed;

import java.util.Vector;

public class LongVector extends Vector {

	public LongVector(int capacity, int increment) {
		super(capacity, increment);
	}

	public LongVector(int capacity) {
		super(capacity);
	}

	public LongVector() {
		super();
	}	
	
	/**
	 * Presizes the vector to the array length, then boxes each value in order.
	 */
	public LongVector(long[] initials) {
		super(initials.length);
		for (int i = 0; i < initials.length; i++) {
			long l = initials[i];
			this.add(new Long(l));
		}
	}
	
	/**
	 * Scans from the end, so for {4, 7, 4} and 4 it returns 2.
	 */
	public int lastIndexOfLong(long theLong) {
		for (int i = size() - 1; i >= 0; i--) {
			if (((Long)elementAt(i)).longValue() == theLong) {
				return i;
			}
		}
		return -1;
	}

	public void setLongAt(long aLong, int index) {
		setElementAt(new Long(aLong), index);
	}
	
	public void addLongs(long[] longs) {
		for (int i = 0; i < longs.length; i++) {
			addElement(new Long(longs[i]));
		}
	}
	
	public void addLong(long theLong) {
		addElement(new Long(theLong));
	}
	
	/**
	 * A null element is reported as -1, which matches a stored value of -1.
	 */
	public long getLong(int i) {
		try {
			return ((Long)elementAt(i)).longValue();
		}catch(NullPointerException ex) {
			return -1;
		}
	}

	public int indexOfLong(long value) {
		return indexOfLongInRange (value, 0, size ());
	}

	/**
	 * Checks from inclusive up to to exclusive and returns the first match.
	 */
	public int indexOfLongInRange(long value, int from, int to) {
		for (int i = from; i < to; i++) {
			if (((Long)elementAt(i)).longValue() == value) {
				return i;
			}
		}
		return -1;
	}

	public long[] toLongArray() {
		int size = size();
		// An empty vector gives null, not a zero-length array.
		if (size == 0) {
			return null;
		}
		long[] longs = new long[size];
		for (int i = 0; i < size; i++) {
			longs[i] = ((Long)elementAt(i)).longValue();
		}
		return longs;	
	}

	public int[] toIntArray(){
		int size = size();
		if (size == 0) {
			return null;
		}
		int[] ints = new int[size];
		for (int i = 0; i < size; i++) {
			// The int cast keeps only the low 32 bits of each value.
			ints[i] = (int)((Long)elementAt(i)).longValue();
		}
		return ints;		
	}

	//---------------------------------------------------------------------------------------------
	// Static routines
	// ----------------
	
	public static long[] concatenate(long[] parts0, long[] parts1) {
		// With one side null the result is a copy of the other side, so the caller never gets back
		// an input array.
		if (parts0 == null && parts1 == null) {
			return null;
		}
		if (parts0 == null) {
			return copy(parts1);
		}
		if (parts1 == null) {
			return copy(parts0);
		}
		int len0   = parts0.length;
		int len1   = parts1.length;
		long[] result = new long[len0 + len1];
		for (int i = 0; i < len0; i++) {
			result[i] = parts0[i];
		}
		for (int i = 0; i < len1; i++) {
			result[len0 + i] = parts1[i];
		}
		return result;
	}
	
	public static long[] append(long[] parts0, long newLong) {
		// Needs a non-null array; the result is always one longer, e.g. {1, 2} plus 5 gives {1, 2,
		// 5}.
		int len0   = parts0.length;
		long[] result = new long[len0 + 1];
		for (int i = 0; i < len0; i++) {
			result[i] = parts0[i];
		}
		result[len0] = newLong;
		return result;
	}
	
	/**
	 *	This creates a copy of the passed array
	 */
	public static long[] copy(long[] parts0) {
		int len0   = parts0.length;
		long[] result = new long[len0];
		for (int i = 0; i < len0; i++) {
			result[i] = parts0[i];
		}
		return result;
	}

	/**
	 *	This simply returns the contents of the first array that doesn't exist in the second
	 *	array.
	 */
	public static long[] subtract(long[] parts0, long[] parts1) {
		if (parts0 == null) {
			return null;
		}
		if (parts1 == null) {
			return copy(parts0);
		}
		int len0   = parts0.length;
		int len1   = parts1.length;
		// skip marks entries of parts0 found anywhere in parts1, and lenr counts them; e.g. {1, 2,
		// 3} minus {2} marks index 1 and gives {1, 3}.
		boolean[] skip = new boolean[len0];
		int lenr = 0;
		for (int i = 0; i < len0; i++) {
			for (int j = 0; j < len1; j++) {
				if (parts0[i] == parts1[j]) {
					skip[i] = true;
					lenr++;
					break;
				}
			}
		}
		// don't return a non-null result with no values
		if (len0 == lenr) {
			// This also covers an empty parts0, where both counts are zero.
			return null;
		}
		long[] result = new long[len0 - lenr];
		for (int i = 0, n = 0; i < len0; i++) {
			if (skip[i]) {
				continue;
			}
			result[n++] = parts0[i];
		}
		return result;
	}
	
	/**
	 *	This simply returns the contents that exist in both passed arrays.
	 */
	public static long[] intersect(long[] parts0, long[] parts1) {
		if (parts0 == null) {
			return null;
		}
		if (parts1 == null) {
			return null;
		}
		int len0   = parts0.length;
		int len1   = parts1.length;
		// Duplicates in parts0 are each kept if present in parts1, so {2, 2, 5} with {2} gives {2,
		// 2}.
		boolean[] shared  = new boolean[len0];
		int lenr = 0;
		
		for (int i = 0; i < len0; i++) {
			for (int j = 0; j < len1; j++) {
				if (parts0[i] == parts1[j]) {
					shared[i] = true;
					lenr++;
					break;
				}
			}
		}
		if (lenr == 0) {
			return null;
		}
		long[] result = new long[lenr];
		for (int i = 0, n = 0; i < len0; i++) {
			if (!shared[i]) {
				continue;
			}
			result[n++] = parts0[i];
		}
		return result;
	}
	
	/**
	 *	Selection sort in place, in ascending or descending order.
	 */
	public static void sortLongs(long[] values, boolean ascending) {
		int size = values.length;
		for (int i = 0; i < size; i++) {
			int low = i;
			long lowValue = values[i];
			for (int j = i + 1; j < size; j++) {
				// XOR with ascending picks values <= the current one when ascending, the last
				// smallest on ties, and strictly larger values when descending.
				if ((values[j] > lowValue) ^ ascending) {
					low = j;
					lowValue = values[j];
				}
			}
			// swap the low with the ith value
			values[low] = values[i];
			values[i] = lowValue;
		}
	}

	/**
	 *	This removes any duplicate long values by resizing.
	 */
	public static long[] removeDuplicates(long[] fullSet) {
		int size = fullSet.length;
		long[] uniques = new long[size];
		int kept  = 0;
		int dups = 0;
		for (int i = 0; i < size; i++) {
			// check the earlier entries for the same value
			boolean dup = false;
			// Only earlier entries are checked, so the first occurrence of each value is kept in
			// order: {3, 1, 3, 2} gives {3, 1, 2}.
			for (int j = 0; j < i; j++) {
				if (fullSet[j] == fullSet[i]) {
					dup = true;
					dups++;
					break;
				}
			}
			if (!dup) {
				uniques[kept++] = fullSet[i];
			}
		}
		// recompute the size
		size = size - dups;
		// uniques holds kept values at the front; this copy trims the unused tail.
		long[] result = new long[size];
		for (int i = 0; i < size; i++) {
			result[i] = uniques[i];
		}
		return result;
	}
	
	/**
	 * Two nulls are equal; otherwise arrays must match in length and order.
	 */
	public static boolean arrayEquals(long[] source, long[] target) {
		if (source == null && target == null) {
			return true;
		}
		if (source == null || target == null) {
			return false;
		}
		int len = source.length;
		if (len != target.length) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (source[i] != target[i]) {
				return false;
			}
		}
		return true;
	}
	
	public static void printLongs(long[] values) {
		int size = values.length;
		System.out.println("Size : " + size);
		for (int i = 0; i < size; i++) {
			System.out.println("   [" + i + "] = " + values[i]);
		}
	}
	
	public static String joinLongs(long[] values) {
		if (values == null) {
			return null;
		}
		int size = values.length;
		// Null and empty arrays both give null; more values give a comma-and-space list such as
		// "1, 2, 3".
		if (size == 0) {
			return null;
		}
		if (size == 1) {
			return Long.toString(values[0]);
		}
		StringBuffer buffer = new StringBuffer(100);
		
		buffer.append(values[0]);
		for (int i = 1; i < size; i++) {
			buffer.append(", ");
			buffer.append(values[i]);
		}
		return buffer.toString();
	}
	
	public static int indexOfLongIn(long value, long[] values) {
		if (values == null) {
			return -1;
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

}
