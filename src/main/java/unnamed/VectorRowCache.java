/*
 * Keeps cached cells in memory as a Vector of row Vectors, translating 1-based row and column
 * numbers into 0-based indexes.
 */
package unnamed;

import java.util.Vector;

public class VectorRowCache implements StatementCallback
{
	public static final boolean verbose = false;

    /**
     * Initial capacity of each row for the no-argument constructor; defaultCapacity sizes the
     * outer vector of rows.
     */
    private static int defaultSize = 5;
    private static int defaultCapacity = 5;

	/** Initial capacity of each row's column vector */
	public int rowCapacity;

    /** The collection of rows and associated column values */
    public Vector rows = null;

    public VectorRowCache() {
		this(defaultSize);
	}

    /**
     * A capacity of 0 or less leaves rowCapacity at 0, which new row vectors then start with.
     */
    public VectorRowCache(int rowCapacity) {
		if(rowCapacity > 0)
			this.rowCapacity = rowCapacity;
		rows = new Vector(defaultCapacity);
    }

    /**
     * An in-memory cache has nothing to open or close.
     */
    public void open() {}

    public void close() {}

    public int getSize() {return 0;}

	public static void selfTest(String args[])
	{
		VectorRowCache cache = new VectorRowCache();
		cache.setValue(1, 1, "(1, 1)");
		cache.setValue(1, 2, "(1, 2)");
		cache.setValue(2, 1, "(2, 1)");
	    cache.printCache();
		System.out.println(new StringBuffer().append("cache.get (1, 1) = ").append((String)cache.getValue(1, 1)).toString());
		System.out.println(new StringBuffer().append("cache.get (1, 2) = ").append((String)cache.getValue(1, 2)).toString());
		System.out.println(new StringBuffer().append("cache.get (2, 1) = ").append((String)cache.getValue(2, 1)).toString());
	}

	public void printCache() {
		
		for(int i = 0; i < rows.size(); i++)
		{
			Vector row = (Vector)rows.elementAt(i);
			for(int j = 0; j < row.size(); j++)
				System.out.println(new StringBuffer().append("(").append(i + 1).append(", ").append(j + 1).append(")=").append(row.elementAt(j)).toString());
		}
	}
    /**
     * Reading a row or column that was never reached throws ArrayIndexOutOfBoundsException from
     * Vector.elementAt; a padded slot returns null.
     */
    public Object getValue(int row, int col)
    {
    	Vector vector = (Vector)rows.elementAt(row - 1);
    	return vector.elementAt(col - 1);
    }
     
    /**
     * Grows the table as needed. Example: on an empty cache, setValue(2, 3, x) adds two empty
     * rows, pads row 2 with three nulls and puts x in its third slot.
     */
    public void setValue(int row, int col, Object obj)
    {
    	while(rows.size() < row) 
    	{
    		Vector vector = new Vector(rowCapacity);
    		rows.addElement(vector);
    	}
    	Vector rowVector = (Vector)rows.elementAt(row - 1);
    	while(rowVector.size() < col) 
    		rowVector.addElement(null);
    	rowVector.setElementAt(obj, col - 1);
    }
 
    /**
     * Later rows move down one number, so row 3 becomes row 2.
     */
    public void removeRow(int row) {
    	rows.removeElementAt(row - 1);
    }

    public void deleteRow(int row, int col) {
    	rows.removeElementAt(row - 1);
    }

}
