package unnamed;

import java.io.PrintStream;
import java.sql.SQLException;

/**
 * ParamSet holds a set of data columns together with their types.
 */
public class ParamSet {
	public static final int NONE = 0;

	/**
	 * The connection supplies the value factory used when filling a column and when copying items
	 * in setColumn.
	 */
	private DbConnection connection;
	private boolean dynamic = false;
	/**
	 * Row count of every static column; reset to 0 whenever the set turns dynamic.
	 */
	private int arrayDepth = 0; // valid only when dynamic=false

	public Binding[] data;
	public ColumnDef[] types;

	//////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Constructs an empty, static dataset object.
	 * Columns and types must be set individually.
	 */
	public ParamSet(DbConnection conn, int nrows) {
		if (Trace.enabled) {
			Trace.log(conn, 2, 2, 16, "DBDataSet.DBDataSet(conn, nrows=" + nrows + ")");
		}

		connection = conn;
		dynamic = false;
		arrayDepth = nrows;
		data = null;
		types = null;
	}

	/**
	 * nrows of 0 selects dynamic mode and a negative count raises error 89; both arrays get ncols
	 * slots, all null until allocated or set.
	 */
	public ParamSet(DbConnection conn, int ncols, int nrows) throws SQLException {
		if (Trace.enabled) {
			Trace.log(conn, 2, 2, 16, "DBDataSet.DBDataSet(conn, ncols=" + ncols + ", nrows=" + nrows + ")");
		}

		if (nrows < 0) {
			DbError.raiseWithDetail(89, "argument nrows is " + nrows);
		}

		if (nrows == 0) { // dynamic
			dynamic = true;
			arrayDepth = 0;
		} else {
			dynamic = false;
			arrayDepth = nrows;
		}

		connection = conn;
		data = new Binding[ncols];
		types = new ColumnDef[ncols];
	}

	/**
	 * Appends one item to the column's data. This will cause an error if the dataset is
	 * handling static data.
	 * @param item The item object to be appended.
	 * @param colnum The column number to receive the item.
	 * @throws SQLException
	 */
	public final int addItem(ValueAccessor item, int colnum) throws SQLException {
		// Only dynamic sets grow by appending; static sets are written with setItem or setColumn
		// instead.
		if (!dynamic) {
			DbError.raise(89);
		}

		// The column must have been allocated first; appending never creates it.
		if (data[colnum] == null) {
			DbError.raise(44);
		}

		// Returns the column's item count after the append.
		return data[colnum].addItem(item);
	}

	/**
	 * Allocates a new data column according to the dynamic attribute. If
	 * the column was already allocated, it simply does not change it.
	 */

	public final void allocColumn(int colnum) {
		// Keeps an existing column and its items, so calling this twice is harmless.
		if (data[colnum] != null) {
			return;
		}

		data[colnum] = (dynamic ? new Binding() : new Binding(arrayDepth));
	}

	/**
	 * Allocates and initializes the column with new values per column type.
	 * If dynamic is set to true, it will cause an error.
	 */
	public final void initColumn(int colnum) throws SQLException {
		// Dynamic columns start empty, so there are no rows to fill.
		if (dynamic) {
			DbError.raise(89);
		}

		allocColumn(colnum);
		fillColumn(colnum);
	}

	/**
	 * Fills the column with new values created for the column type
	 */
	private void fillColumn(int colnum) throws SQLException {
		// Requires types[colnum] to be set; a null type fails on the first row.
		int i = 0;
		int n = data[colnum].size();
		ColumnDef type = types[colnum];

		for (i = 0; i < n; i++) {
			// Each row gets its own fresh value from the connection's factory, so rows never share
			// an object.
			data[colnum].setItem(i, connection.protocol.newValue(type));

			// named and REF types, and flagged types, are not initialized here
			if (!(type.isLong || type.type == ColumnDef.NAMED_TYPE || type.type == ColumnDef.REF_TYPE))
			{
				// Only after the value is stored does init run, and only for types not excluded
				// above.
				data[colnum].getItem(i).allocate();
			}
		}
	}

	/**
	 * Deletes all the objects in the data array
	 */
	private final void releaseData() {
		if (data == null) {
			return;
		}

		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				data[i].cleanup();
				data[i] = null;
			}
		}
	}

	/**
	 * Undefines all the objects in the types array
	 */
	private final void releaseTypes() {
		if (types == null) {
			return;
		}

		for (int i = 0; i < types.length; i++) {
			types[i] = null;
		}
	}

	/**
	 * Generic cleanup method
	 */
	public final void cleanup() {
		// Types are dropped before data; each allocated column is cleaned before its slot is
		// nulled.
		releaseTypes();
		types = null;
		releaseData();
		data = null;
	}

	/**
	 * Empties the columns but keeps them allocated: static columns keep their length with null
	 * slots, dynamic lists become empty.
	 */
	public final void clearData() {
		if (data == null) {
			return;
		}

		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				data[i].clear();
			}
		}
	}

	/**
	 * Allocate space for 'nrows' rows. This cannot be called in dynamic
	 * mode, and requires that the 'types' array, that defines the number
	 * of columns, was already initalized.
	 */
	public final void allocateRows(int nrows) throws SQLException {
		if (dynamic) {
			DbError.raise(89);
		}

		// The types array fixes the column count, so it must exist and be non-empty first.
		if ((types == null) || (types.length == 0)) {
			DbError.raise(21);
		}

		arrayDepth = nrows;

		int i, n = types.length;
		// Replaces the whole data array, so every earlier column and item is discarded and not
		// cleaned up.
		data = new Binding[n];

		for (i = 0; i < n; i++) {
			data[i] = new Binding(arrayDepth);
		}
	}

	/**
	 * Returns the bytes of an item.
	 * @param rowNum The item number in the column
	 * @param position The column number
	 * @return the bytes of the item
	 */
	public final byte[] getBytes(int position, int rowNum) throws SQLException {
		// Only positions above data.length return null; position == data.length still throws, as
		// does a null column.
		if (data.length < position) {
			return null;
		}

		return data[position].getItem(rowNum).getData();
	}

	/**
	 * Gets an item from the column's data.
	 * @param position The column number
	 * @param rowNum The item number in the column
	 * @throws SQLException
	 */
	public final ValueAccessor getItem(int position, int rowNum) throws SQLException {
		// Unlike getBytes, a missing data array or unallocated column gives null instead of
		// throwing.
		if (data == null || data[position] == null) {
			return null;
		} else {
			return data[position].getItem(rowNum);
		}
	}

	/**
	 * Returns the data of a column
	 */
	public final Binding getColumn(int colnum) {
		// Same bound as getBytes: colnum == data.length is not caught here.
		if (data.length < colnum) {
			return null;
		}

		return data[colnum];
	}

	public final String dump() throws SQLException {
		StringBuffer buf = new StringBuffer("");
		int i, j;

		buf.append(this + "\n"
						+ "  DBDataSet.m_dynamic=" + dynamic + "\n" + "  DBDataSet.m_arrayDepth=" + arrayDepth
						+ " (valid only when m_dynamic=false)\n");

		if (types != null) {
			buf.append("  DBDataSet.types.length=" + types.length);

			for (i = 0; i < types.length; i++) {
				if (types[i] == null) {
					buf.append("\n" + "    types[" + i + "]=null");
				} else {
					buf.append("\n" + "    types[" + i + "].type=" + (ColumnDef.typeName(types[i].type)) + " (max_length=" + types[i].maxLength + ")");
				}
			}
		} else {
			buf.append("  DBDataSet.types is null");
		}

		buf.append("\n");

		if (data != null) {
			buf.append("  DBDataSet.data.length=" + data.length);

			for (i = 0; i < data.length; i++) {
				if (data[i] != null) {
					for (j = 0; j < data[i].size(); j++) {
						ValueAccessor item = data[i].getItem(j);

						if (item == null) {
							buf.append("\n" + "    data[" + i + "].items[" + j + "]=null");
						} else {
							buf.append("\n" + "    data[" + i + "].items[" + j + "] has " + item.length + " bytes:" + "\n");

							// Items without a buffer list only their length, with no hex dump.
							if (item.data != null) {
								buf.append(Trace.hexDump(item.data, item.length, "    "));
							}
						}
					}
				} else {
					buf.append("\n" + "    data[" + i + "]=null");
				}
			}
		} else {
			buf.append("  DBDataSet.data is null");
		}

		return buf.toString();
	}

	/**
	 * Returns the type for a column
	 */
	public final ColumnDef getType(int colnum) {
		// Out-of-range or unset types give null rather than an error.
		if ((types == null) || (colnum < 0) || (colnum >= types.length)) {
			return null;
		}

		return types[colnum];
	}

	public final boolean isDynamic() {
		return dynamic;
	}

	public final boolean isItemFlagged(int position, int rowNum) throws SQLException {
		return data[position].getItem(rowNum).isNull;
	}

	public final void print(PrintStream out) throws SQLException {
		// The stream argument is unused; output goes to the trace log, and only when tracing is
		// on.
		if (Trace.enabled) {
			Trace.log(2, 2, 32, "Printing " + dump());
		}
	}

	/**
	 * Sets the data item at the required position. This will cause an error if the dataset is
	 * handling dynamic data.
	 * @param item The item to set the value to.
	 * @param colnum The column number
	 * @param rownum The item number in the column
	 * @throws SQLException
	 */
	public final void setItem(ValueAccessor item, int colnum, int rownum) throws SQLException {
		// Static only; the column must exist and rownum is checked against its fixed size.
		if (dynamic) {
			DbError.raise(89);
		}

		if (data[colnum] == null) {
			DbError.raise(44);
		}

		data[colnum].setItem(rownum, item);
	}

	/**
	 * Sets the item in the first row of the column and copies of it
	 * in all other rows.
	 */
	public final void setColumn(int colnum, ValueAccessor item) throws SQLException {
		if (dynamic) {
			DbError.raise(89);
		}

		// The given item itself fills row 0; rows 1 to arrayDepth-1 each get a separate copy.
		data[colnum].setItem(0, item);

		for (int i = 1; i < arrayDepth; i++) {
			// Copying needs the column type, so types[colnum] must be set when arrayDepth is above
			// 1.
			ValueAccessor clone = item.copyWith(types[colnum], connection.protocol);
			data[colnum].setItem(i, clone);
		}
	}

	/**
	 * Sets the data type for a column. Has no effect if the column
	 * number is out of range.
	 */
	public final void setType(int colnum, ColumnDef type) {
		if ((types == null) || (colnum < 0) || (colnum >= types.length)) {
			return;
		}

		types[colnum] = type;
	}

	public void transformToDynamic() {
		if (Trace.enabled) {
			Trace.log(connection, 2, 2, 16, "DBDataSet.transformToDynamic()");
		}

		if ((data == null) || (types == null)) {
			if (Trace.enabled) {
				Trace.log(connection, 2, 2, 8, "Possible problem: data=" + data + ", types=" + types);
			}
		}

		// Flags are switched before the columns are rebuilt so that allocColumn creates dynamic
		// lists.
		dynamic = true;
		arrayDepth = 0;

		// All static columns and their items are discarded; the types stay in place.
		releaseData();

		// A null types array throws here, even though the check above only traces it.
		for (int i = 0; i < types.length; i++) {
			allocColumn(i); // will alloc a dynamic list for this type
		}
	}
}
