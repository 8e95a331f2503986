package unnamed;

/**
 *  DataBlock contains a logical "page" of file data.
 */

public class DataBlock implements Comparable {

//	Logical start offset of the data block
	private long startOffset = -1;

//	Raw data block
	private byte[] data = null;

	/**
	 *  Constructor
	 */
	public DataBlock(long fileoff) {
		// A new block holds no data, so its length is 0 and its end offset equals its start until
		// the first write.
		startOffset = fileoff;
	}

	/**
	 * 	Compare one data block to another based on offset
	 */
	public int compareTo(Object obj) {
		if (startOffset < ((DataBlock) obj).getStartOffset())
			return -1;
		else if (startOffset == ((DataBlock) obj).getStartOffset())
			return 0;
		else
			return 1;
	}

	/**
	 *  Truncate the data block to a new end offset
	 */
	public boolean truncate(long newEndOffset) {
		if (data == null)
			return false;
		// The new end is exclusive, so the last kept byte is newEndOffset - 1. With start 100 and
		// newEndOffset 104, four bytes are kept.
		if (containsOffset(newEndOffset - 1) == false)
			return false;
		byte[] newData = new byte[(int) (newEndOffset - startOffset)];
		for (int i = 0; i < newData.length; i++) newData[i] = data[i];
		data = newData;
		return true;
	}

	/**
	 *  Determine if the data block contains the specified offset
	 */
	public boolean containsOffset(long fileoff) {
		if (startOffset <= fileoff && getEndOffset() >= fileoff)
			return true;
		return false;
	}

	/**
	 *  Get the start offset for this data block
	 */
	public long getStartOffset() {
		return startOffset;
	}

	/**
	 *  Get the end offset for this data block
	 */
	public long getEndOffset() {
		// An empty block reports its end as its start, so containsOffset still matches the start
		// offset itself.
		if (getLength() == 0)
			return startOffset;
		else
			return startOffset + getLength() - 1;
	}

	/**
	 *  Get the length of the data block
	 */
	private long getLength() {
		if (data == null)
			return 0;
		else
			return data.length;
	}

	/**
	 *  Get the data block
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 *  Read data from the data block into the specified buffer.
	 */
	public int readInto(byte[] buf, long fileoff, int position, int len) {

		if (buf == null)
			return 0;
		if (position < 0)
			return 0;
		if (len <= 0)
			return 0;

		// The loop copies len bytes without checking the end of the block, so callers must keep
		// fileoff + len within it.
		if (data == null || containsOffset(fileoff) == false)
			return 0;

		int bytesRead = 0;
		for (int i = 0; i < len; i++) {
			buf[position + i] = data[((int) fileoff) - (int) startOffset + i];
			bytesRead++;
		}
		return bytesRead;
	}

	/**
	 *  Write data into the data block, extends the size of the data block if
	 *  necessary.
	 */
	public int writeFrom(byte[] buf, long fileoff, int position, int len) {
		if (buf == null)
			return 0;
		if (position < 0)
			return 0;
		if (len <= 0)
			return 0;

		int bytesWritten = 0;
		if (data == null) {
			// The first write must begin exactly at the block start, since there are no earlier
			// bytes to fill a gap.
			if (startOffset != fileoff)
				return 0;
			data = new byte[len];

			for (int i = 0; i < len; i++) {
				data[i] = buf[position + i];
				bytesWritten++;
			}
			return bytesWritten;
		}

		byte[] oldData = data;

		// The array grows only when the write runs past the current end. Start 0, length 10, a
		// write of 4 at 8 gives a 12 byte array.
		if (((fileoff - startOffset) + len) > data.length) {
			data = new byte[(int) ((fileoff - startOffset) + len)];
		}

		// Only bytes before the write offset are copied back from the old array. Old bytes after
		// the write's end are not carried into a newly grown array.
		for (int i = 0; i < (fileoff - startOffset); i++)
			data[i] = oldData[i];

		for (int i = 0; i < len; i++) {
			data[((int) (fileoff - startOffset)) + i] = buf[position + i];
			bytesWritten++;
		}
		return bytesWritten;

	}

	/**
	 *  Return data in byte string format for debugging
	 */
	public String dumpData() {
		return formatBytes(data);
	}

	/**
	 *  Return data as a readable string
	 */
	public static String formatBytes(byte[] data) {
		if (data == null)
			return "[ NULL ]";
		String s = "[ ";
		for (int i = 0; i < data.length; i++) {
			// Bytes print as signed decimal values, from -128 to 127.
			s = s + data[i] + " ";
		}
		s = s + "]";
		return s;
	}
}
