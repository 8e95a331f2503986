/*
 * Stores ints as boxed Integer elements in a raw Vector and converts between that form and plain
 * int arrays. Instance methods box each int on write and cast each element back to Integer on
 * read, so every element must be an Integer for the int readers to work. The static helpers work
 * on int arrays alone and return either a new array or null, never their input, except sort, which
 * reorders its argument in place. Several of them return null instead of a zero-length array for
 * empty results, so callers must check for null.
 */
package lorlelin.util.typeSpecificVector;

import java.util.Vector;

/**
 * Vector holding Integer values, with helper methods for working with ints and int arrays.
 */
public class IntVector extends Vector {
     
    public static final long serialVersionUID = 5531751432834971710L;


	public IntVector(int initialCapacity, int capacityIncrement){
		super(initialCapacity,  capacityIncrement) ;
	}

	public IntVector(int initialCapacity){
		super(initialCapacity) ;
	}
	
	public IntVector(){
		super();
	}
	
	/**
	 * Scans from the end, so when a value repeats it returns the last matching index, while
	 * getIndex scans forward and returns the first.
	 */
	public int indexOf( int anInt) {
		Integer value;
		for(int x=size()-1; x>-1; x--) {
			value = (Integer) elementAt(x);
			if(value.intValue() == anInt) {return(x);}
		}
		return(-1);
	}
	
	public void setInt(int n, int atIndex) {
		this.setElementAt(new Integer(n), atIndex);
	}
	
	/**
	 * Each value is checked against this vector as it grows, so values repeated inside data are
	 * also added just once; the cost grows with this size times the data size.
	 */
	public void addNonDuplicates(IntVector data) {
		int value;
		for(int x=0; x<data.size(); x++) {
			value = data.getInt(x);
			if(indexOf(value) == -1) {add(value);}
		}
	}
	
	public void addNonDuplicates(int[] data) {
		if(data == null) {return;}
		for(int x=0; x<data.length; x++) {
			if(indexOf(data[x]) == -1) {add(data[x]);}
		}
	}
	
	/**
	 * Unlike addNonDuplicates(int[]), a null array is not accepted here, because reading n.length
	 * throws NullPointerException.
	 */
	public void add(int[] n) {
		int length;
		length = n.length;
		for(int x=0; x<length; x++) {addElement(new Integer(n[x]));}
	}
	
	public void add(int n) {
		addElement(new Integer(n));
	}
	
	public void removeValue(int value) {
		int index;
		index = indexOf(value);
		if(index >= 0) {this.removeElementAt(index);}
	}
	
	public void setIntAt(int n, int index) {
		setElementAt(new Integer(n), index);
	}
	
	public int getInt(int index) {
		return(((Integer)elementAt(index)).intValue());
	}
	
	public int getIndex(int anInt) {
		return(getIndex(anInt, 0, size()));
	}
	
	/**
	 * Searches the half-open range from startIndex up to endIndex minus one, so endIndex must not
	 * exceed size().
	 */
	public int getIndex(int anInt, int startIndex, int endIndex) {
		int data;
		for(int x=startIndex; x<endIndex; x++) {
			data = ((Integer)elementAt(x)).intValue();
			if(data == anInt) {return(x);}
		}
		return(-1);
	}
	
	public int[] getArray() {
		final int vectorSize;
		vectorSize = size();
		// An empty vector yields null rather than a zero-length array.
		if(vectorSize == 0) {return(null);}
		final int[] data = new int[vectorSize];
		for(int x=0; x<vectorSize; x++) {
			data[x] = ((Integer)elementAt(x)).intValue();
		}
		return(data);
	}
	
	public IntVector getUniqueSubset() {
		final int[] data, subSet;
		IntVector subSetVector;
		data = getArray();
		// getArray returns null for an empty vector
		subSet = (data == null) ? new int[0] : removeDuplicates(data);
		// The copy takes this vector's size as its initial capacity and reuses its
		// capacityIncrement.
		subSetVector = new IntVector(this.size(), capacityIncrement);
		subSetVector.add(subSet);
		return(subSetVector);
	}
	
	public static int[] copyArray(int[] src) {
		final int length;
		final int[] data;
		data = new int[length = src.length];
		for(int x=0; x<length; x++) {
			data[x] = src[x];
		}
		return(data);
	}
	
	public static int[] addArray(int[] x, int[] y) {
		int xLength;
		int yLength;
		int[] data;
		if((x == null) && (y == null)) {return(null);}
		if(x == null) {return(copyArray(y));}
		if(y == null) {return(copyArray(x));}
		// both arrays exist
		xLength = x.length;
		yLength = y.length;
		data = new int[xLength + yLength];
		for(int i=0; i<xLength; i++) {
			data[i] = x[i];
		}
		for(int j=0; j<yLength; j++) {
			data[j + xLength] = y[j];
		}
		return(data);
	}
	
	public static int[] addArray(int[] src, int element) {
		final int originalLength;
		final int[] newArray;
		originalLength = src.length;
		newArray = new int[originalLength + 1];
		for(int x=0; x<originalLength; x++) {
			newArray[x] = src[x];
		}
		newArray[originalLength] = element; 
		return(newArray);
	}
	
	/**
	 * Returns the elements of X that are not in Y.
	 */
	public static int[] subtractArray(int[] x, int[] y) {
		int xLength, yLength;
		boolean[] found;
		int foundCount;
		int[] data;
		if(x == null) {return(null);}
		if(y == null) {return(copyArray(x));}
		// both arrays exist
		xLength = x.length;
		yLength = y.length;
		found = new boolean[xLength];
		foundCount = 0;
		for(int i=0; i<xLength; i++) {
			for(int j=0; j<yLength; j++) {
				if(x[i] == y[j]) {found[i] = true; foundCount++; break;}
			}
		}
		// Returns null when every element of x occurs in y, for example x {1,2} with y {2,1,4};
		// repeats in x are each counted, so x {1,2,2,3} with y {2} gives {1,3}.
		if(xLength == foundCount) {return(null);}
		data = new int[xLength - foundCount];
		for(int i=0, j=0; i<xLength; i++) {
			if(!found[i]) {data[j++] = x[i];}
		}
		return(data);
	}
	
	public static int[] subtractArray(int[] src, int element) {
		final int srcLength, newLength, srcIndex;
		final int[] newArray;
		if(src == null) {return(null);}
		if((srcIndex = indexOf(element, src)) == -1) {return(copyArray(src));}
		// shortening the array
		srcLength = src.length;
		newLength = srcLength - 1;
		newArray = new int[newLength];
		for(int i=0; i<newLength; i++) {
			// Elements before srcIndex keep their position and later ones shift left by one, so
			// only the first occurrence is removed; for src {5,7,9} and element 7, srcIndex is 1
			// and the result is {5,9}.
			newArray[i] = src[i+((i>=srcIndex)?1:0)];
		}
		return(newArray);
	}
	
	/**
	 * Keeps the first occurrence of each value in its original order: {3,1,3,2,1} counts 2
	 * duplicates and gives {3,1,2}.
	 */
	public static int[] removeDuplicates(int[] data) {
		final int length, remainingLength;
		boolean found;
		int duplicates = 0;
		int[] temp, newData;
		temp = new int[length = data.length];
		for(int i=0, j=0; i<length; i++) {
			found = false;
			for(int k=0; k<i; k++) {
				if(data[k] == data[i]) {duplicates++; found = true; break;}
			}
			if(!found) {temp[j++] = data[i];}
		}
		remainingLength = length - duplicates;
		newData = new int[remainingLength];
		for(int i=0; i<remainingLength; i++) {
			newData[i] = temp[i];
		}
		return(newData);
	}
	
	/**
	 * Selection sort
	 */
	public static void sort(int[] data, boolean lowestFirst) {
		int length, targetValue;
		length = data.length;
		for(int i=0, targetIndex=0; i<length; i++) {
			targetIndex = i; 
			targetValue = data[i];
			for(int j=i+1; j<length; j++) {
				// With lowestFirst true, the XOR selects any data[j] not greater than the current
				// target, so the smallest value wins and ties move to the later index; with false,
				// it selects only strictly greater values, giving descending order.
				if(lowestFirst ^ (data[j]>targetValue)) {targetIndex = j; targetValue = data[j];}
			}
			// swap here
			data[targetIndex] = data[i];
			data[i] = targetValue;
		}
	}
	
	public static String getCSV(int[] n) {
		final int length;
		StringBuffer buffer;
		length = n.length;
		// An empty array yields null, while a single element gives just its digits with no
		// separator.
		if(length == 0) {return(null);}
		if(length == 1) {return(Integer.toString(n[0]));}
		buffer = new StringBuffer(100);
		buffer.append(n[0]); 
		for(int i=1; i<length; i++) {
			buffer.append(", ").append(n[i]);
		}
		return(buffer.toString());
	}
	
	public static int indexOf(int anInt, int data[]) {
		for(int i=0; i<data.length; i++) {
			if(anInt == data[i]) {return i;}
		}
		return(-1);
	}
	
	public static void displayArray(int[] result) {
		final int length;
		length = result.length;
		System.out.println("Size : " + length);
		for(int i=0; i<length; i++) {
			System.out.println("   [" + i + "] = " + result[i]);
		}
	}
	
	public boolean containsInt(int aInt) {
		// Uses Vector.indexOf(Object, int), which compares with equals, so any Integer element
		// with the same value matches.
		return(indexOf(new Integer(aInt), 0) >= 0);
	}
}
