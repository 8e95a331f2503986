/*
 * Holds one value as a byte array or an input stream, along with a null flag, a used length, a
 * read position and a desired capacity. Buffers are allocated lazily: initCapacity records the
 * size and allocate later creates the array.
 */
package unnamed;

import java.io.InputStream;
import java.sql.SQLException;

public class ValueAccessor implements Cloneable {
	public byte[] data;
	public boolean isNull;
	public InputStream stream;
	public int length;
	public int position;
	public int capacity;
	public ValueAccessor() {
	}
	public ValueAccessor(int lenForBinding) {
		initCapacity(lenForBinding);
	}
	public void allocate() {
		if (data == null || data.length != capacity) {
			growTo(capacity);
		}
	}
	/**
	 * Replaces data only when it is missing or too small, so a larger existing array is kept; for
	 * the same reason, growTo(0) in setEmpty never frees it.
	 */
	private void growTo(int capacity) {
		if (data == null || data.length < capacity) {
			data = new byte[capacity];
		}
	}
	public void reset() {
		isNull = false;
		data = null;
		stream = null;
		length = 0;
		position = 0;
	}
	/**
	 * The clone comes from the wire protocol for the given column and copies the flags and
	 * counters. Its data, however, is a new zero-filled array of the same length, and the stream
	 * is dropped.
	 */
	public ValueAccessor copyWith(ColumnDef def, WireProtocol wire) {
		ValueAccessor theClone = wire.newValue(def);
		theClone.isNull = this.isNull;
		if (this.data != null) {
			theClone.data = new byte[this.data.length];
		} else {
			theClone.data = null;
		}
		theClone.stream = null;
		theClone.length = this.length;
		theClone.position = this.position;
		theClone.capacity = this.capacity;
		return theClone;
	}
	public void setStream(InputStream stream) {
		length = 0;
		this.stream = stream;
	}
	public byte[] getData() {
		return this.data;
	}
	public int getCapacity() {
		return data == null ? 0 : this.data.length;
	}
	public void initCapacity(int capacity) {
		isNull = false;
		data = null;
		stream = null;
		length = 0;
		position = 0;
		this.capacity = capacity;
	}
	/**
	 * Null data is stored as an empty array with length 0, so getData returns a non-null array
	 * after this call.
	 */
	public void setData(boolean isNull, byte[] data) throws SQLException {
		this.isNull = isNull;
		if (data != null) {
			this.length = data.length;
			this.data = data;
		} else {
			this.data = new byte[0];
			length = 0;
		}
	}
	public void setEmpty() {
		this.isNull = true;
		length = 0;
		growTo(0);
	}
	public void setStreamData(boolean isNull, int length, InputStream is) {
		this.isNull = isNull;
		this.stream = is;
		this.length = length;
		this.capacity = length;
	}
}
