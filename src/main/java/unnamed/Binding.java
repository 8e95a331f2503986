package unnamed;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Holds the items of one column.
 * This object can be either static or dynamic, where the static
 * mode is used to represent a fixed-size array of items, and the dynamic
 * mode is used to represent a list of items.
 */
public class Binding {
	/**
	 * Whether this object is in dynamic mode.
	 */
	private boolean dynamic = false;

	/**
	 * Holds the items when in static mode
	 */
	private ValueAccessor[] items = null;

	/**
	 * Holds the items when in dynamic mode
	 */
	private Vector list = null;

	/**
	 * Constructs a dynamic instance.
	 */
	public Binding() {
		if (Trace.enabled) {
			Trace.log(2, 2, 16, "DBData.DBData()");
		}

		dynamic = true;
		list = new Vector();
	}

	/**
	 * Constructs a static instance.
	 */
	public Binding(int nItems) {
		if (Trace.enabled) {
			Trace.log(2, 2, 16, "DBData.DBData(nItems=" + nItems + ")");
		}

		dynamic = false;
		items = new ValueAccessor[nItems];
	}

	//////////////////////////////////////////////////////////////////
	// Private methods
	//////////////////////////////////////////////////////////////////
	/**
	 * Checks that the index is in range.
	 */
	private void checkIndex(int rownum) throws SQLException {
		// Valid rows are 0 to size()-1; anything else raises error 46.
		if ((rownum < 0) || (rownum >= size())) {
			if (Trace.enabled) {
				Trace.log(2, 2, 2, "Invalid item number " + rownum + " (range 0.." + size() + ")");
			}

			DbError.raise(46);
		}
	}

	/** **********************************************************************
	 * This method cleans up everything and should be called when the
	 * object is no longer needed.
	 *********************************************************************** */
	public final void cleanup() {
		if (Trace.enabled) {
			Trace.log(2, 2, 16, "DBData.cleanup()");
		}

		// Items are dropped first, then the storage itself, so size() fails after cleanup.
		clear();
		list = null;
		items = null;
	}

	public final void clear() {
		if (dynamic) {
			if (list != null) {
				list.removeAllElements();
			}
		} else if (items != null) {
			for (int i = 0; i < items.length; i++) {
				items[i] = null;
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////
	/** **********************************************************************
	 * Gets the item at the given position. This call will cause an
	 * error when accessing outside the bounds of a static, fixed-size
	 * array.
	 * @param rownum Index of the requested item.
	 * @throws SQLException
	 *********************************************************************** */
	public ValueAccessor getItem(int rownum) throws SQLException {
		ValueAccessor item = null;

		if (dynamic) {
			// In dynamic mode, reading past the end returns null instead of raising; only negative
			// indexes raise.
			if (rownum < 0) {
				DbError.raise(46);
			} else if (rownum >= size()) {
				item = null;
			} else {
				item = (ValueAccessor) list.elementAt(rownum);
			}
		} else {
			// Static reads outside the fixed array raise error 46.
			checkIndex(rownum);
			item = items[rownum];
		}

		return item;
	}

	/** **********************************************************************
	 * Returns the number of elements in the array.
	 *********************************************************************** */
	public int size() {
		return dynamic ? list.size() : items.length;
	}

	/** **********************************************************************
	 * Returns whether this object is in dynamic mode.
	 *********************************************************************** */
	public final boolean isDynamic() {
		return dynamic;
	}

	/** **********************************************************************
	 * Removes the first element of the list. If the dataset is in static
	 * mode, this will cause an error.
	 *********************************************************************** */
	public void removeFirst() throws SQLException {
		if (!dynamic) {
			DbError.raise(89);
		}

		// Throws if the list is empty.
		list.removeElementAt(0);
	}

	/** **********************************************************************
	 * Adds an element to the dynamic list. If the object is in static
	 * mode, an error will be raised.
	 * @param element - the element to be added
	 * @return Returns the number of elements after adding
	 *********************************************************************** */
	public int addItem(ValueAccessor element) throws SQLException {
		if (!dynamic) {
			DbError.raise(89);
		}

		list.addElement(element);
		return list.size();
	}

	/** **********************************************************************
	 * Sets the item at the given position. This call will cause an
	 * error when accessing outside the bounds of a static, fixed-size
	 * array.
	 * @param position Index of the requested item.
	 * @param item The item object to store
	 * @throws SQLException
	 *********************************************************************** */
	public void setItem(int position, ValueAccessor item) throws SQLException {
		// Dynamic lists can only grow through addItem; they cannot be overwritten by index.
		if (dynamic) {
			DbError.raise(89);
		}

		checkIndex(position);
		items[position] = item;
	}
}
