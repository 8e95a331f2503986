package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads or writes the pickled byte format. The byte-array constructor makes a reading context; the
 * no-arg one makes a writing context with a reference table, whose output exists only after
 * resetOutput.
 */
public final class PickleContext {

	public static final boolean DEBUG = false;

 
	
	public static boolean debug = false;

	
	private ByteArrayOutputStream output;

	
	private InputStream input;

	
	/**
	 * Scratch buffer shared by reads and writes; 5 bytes fits the long-length flag plus a
	 * four-byte length. Its contents last only until the next call.
	 */
	private byte[] header = new byte[5];

	
	private Hashtable objectRefs;

	
	/**
	 * Flag values 252 to 255 sit above MAX_SHORT_LENGTH (245), so a one-byte length is never taken
	 * for a flag.
	 */
	public static short NULL_FLAG = (short) 255;


	public static short LONG_LENGTH_FLAG = (short) 254;


	public static short REF_FLAG = (short) 253;


	public static short BYTES_FLAG = (short) 252;


	public static short MAX_SHORT_LENGTH = (short) 245;


	/**
	 * Primary flag bits: payload 128, continuation 64, fixed 32, array 16, numeric 8, LOB 4, text
	 * 2, bool 1.
	 */
	public static short PAYLOAD_BIT = (short) 128;


	public static short CONTINUATION_BIT = (short) 64;


	public static short FIXED_BIT = (short) (CONTINUATION_BIT >> 1);

	public static short ARRAY_BIT = (short) (FIXED_BIT >> 1);


	public static short NUMERIC_BIT = (short) (ARRAY_BIT >> 1);


	public static short LOB_BIT = (short) (NUMERIC_BIT >> 1);


	public static short TEXT_BIT = (short) (LOB_BIT >> 1);


	public static short BOOL_BIT = (short) (TEXT_BIT >> 1);


	public static short SECONDARY_TEXT_BIT = (short) 64;


	public static short SECONDARY_FIXED_BIT = (short) (SECONDARY_TEXT_BIT >> 1);


	public static short SECONDARY_ARRAY_BIT = (short) (SECONDARY_FIXED_BIT >> 1);


	public static short SECONDARY_NUMERIC_BIT = (short) (SECONDARY_ARRAY_BIT >> 1);


	/**
	 * Shifting by 3 makes this 1 (8 >> 3), not 4.
	 */
	public static short SECONDARY_BOOL_BIT = (short) (SECONDARY_NUMERIC_BIT >> 3);



	/**
	 * Create a new unpickle context initialized with a byte array.
	 * 
	 * @param buffer the array of bytes to unpickle from
	 */
	public PickleContext(byte[] buffer) {
		input = new ByteArrayInputStream(buffer);
	}


	/**
	 * Create a new pickle context.
	 */
	public PickleContext() {
		objectRefs = new Hashtable();
	}


	/**
	 * Report the reference id for the object.
	 * 
	 * @param object the object whose reference id is to be found
	 * @return the reference id
	 */
	public int getRefId(Datum object) {
		// An object never passed to putRef gives a NullPointerException when the missing Integer
		// is unboxed.
		return ((Integer) objectRefs.get(object)).intValue();
	}

	
	/**
	 * Report if the argument lacks the LOB flag.
	 * 
	 * @param extendedFlag the byte to test
	 * @return true if the LOB flag is clear, false otherwise
	 */
	public boolean isAbsentFlag(byte extendedFlag) {
		if ((ImageUtil.toUnsigned(extendedFlag) & LOB_BIT) != 0)
			return false;
		
		return true;
	}


	public void resetOutput(int initCapacity) {
		this.output = new ByteArrayOutputStream(initCapacity);
	}


	/**
	 * Report if the argument contains the payload flag.
	 * 
	 * @param flag the byte to test for the payload flag
	 * @return true if the payload flag is set, false otherwise
	 */
	public boolean hasPayload(byte flag) {
		if (((ImageUtil.toUnsigned(flag) & PAYLOAD_BIT) != 0))
			return true;
		
		return false;
	}


	/**
	 * Report if the argument is the reference flag.
	 * 
	 * @param flag the byte to test for the ref flag
	 * @return true if the argument is the ref flag, false otherwise
	 */
	public boolean isRefMarker(byte flag) {
		return (ImageUtil.toUnsigned(flag) == REF_FLAG);
	}


	/**
	 * Report if the argument contains the numeric flag.
	 * 
	 * @param flag the byte to test for the numeric flag
	 * @return true if the numeric flag is set, false otherwise
	 */
	public boolean hasNumeric(byte flag) {
		if (((ImageUtil.toUnsigned(flag) & NUMERIC_BIT) != 0))
			return true;
		
		return false;
	}


	/**
	 * Report if the argument contains the array flag.
	 * 
	 * @param flag the byte to test for the array flag
	 * @return true if the array is set, false otherwise
	 */
	public boolean hasArray(byte flag) {
	
		if (((ImageUtil.toUnsigned(flag) & ARRAY_BIT) != 0))
			return true;
		
		return false;
	}


	/**
	 * Report if the argument indicates a null value follows.
	 * 
	 * @param flag the byte to test for the NULL_FLAG value
	 * @return true if the NULL_FLAG is matched, false otherwise
	 */
	public boolean isNullFlag(byte flag) {
		return (ImageUtil.toUnsigned(flag) == NULL_FLAG);
	}


	
	public boolean isBytesFlag(byte flag) {
		return (ImageUtil.toUnsigned(flag) == BYTES_FLAG);
	}


	/**
	 * Report the number of bytes needed to write the length of a byte array field.
	 * 
	 * @param size the number of bytes in the field to write
	 * @return the number of bytes needed to encode the length of the field
	 */
	public int encodedLengthSize(int size) {
		// Mirrors writeLength: 245 needs 1 byte, 246 needs 5.
		if (size <= MAX_SHORT_LENGTH)
			return 1;
		
		return 5;
	}


	/**
	 * Read the next byte and report if its value is not greater than SECONDARY_BOOL_BIT.
	 * 
	 * @return true if the byte read is not greater than SECONDARY_BOOL_BIT, false otherwise
	 */
	public boolean isEmptyFlag() {
		// Consumes a byte; only 0 and 1 count as empty.
		if (ImageUtil.toUnsigned(readByte()) <= SECONDARY_BOOL_BIT)
			return true;
		
		return false;
	}


	/**
	 * Read the byte at the current input mark.
	 * 
	 * @return the byte at the current input mark
	 */
	public byte readByte() {
		// At end of input or on a read failure header[0] is left as it was, so the previous byte
		// comes back again.
		try {
			input.read(header, 0, 1);
		} catch (IOException e) {
			if (debug)
				e.printStackTrace();
		}	
		return header[0];
	}


	/**
	 * Read a byte array encoded with a null flag followed by a length, followed by the bytes.
	 * 
	 * @return the bytes decoded from the context
	 */
	public byte[] readNullableBytes() {
		byte flag = readByte();
		if (isNullFlag(flag))
			return null;

		return readLengthPrefixedBytes(flag);
	}


	/**
	 * Read a length value from the stream and return the next number of bytes.
	 * 
	 * @param flag the flag if the length is encoded within the flag
	 * @return the bytes read from the stream
	 */
	public byte[] readLengthPrefixedBytes(byte flag) {
		int len = readExtendedLength(flag);
		checkLength(len);
		byte[] buffer = new byte[len];
		
		try {
			input.read(buffer, 0, len);
		} catch (IOException e) {
			if (debug)
				e.printStackTrace();
		}	
		return buffer;
	}


	/**
	 * Read the number of bytes specified in size from the input position.
	 * 
	 * @param size the number of bytes to return
	 * @return the bytes read from the stream
	 */
	public byte[] readBytes(int size) {
		// No bounds check: if fewer than size bytes remain, the tail of the result stays zero.
		byte[] buffer = null;

		buffer = new byte[size];
		
		try {
			input.read(buffer, 0, size);
		} catch (IOException e) {
			if (debug)
				e.printStackTrace();
		}
		return buffer;
	}


	/**
	 * Extract the length of the byte sequence to follow.
	 * 
	 * @return the length of the following bytes or -1 to indicate a NULL is contained in the stream
	 * @exception Error thrown if the byte is not a valid length or the null flag
	 */
	public int readLength() throws Error {
		// 0 to 245 is the length itself, 255 means null (-1), 254 is followed by a four-byte
		// length, and 246 to 253 throw.
		byte flag = readByte();
		int value = ImageUtil.toUnsigned(flag);
		if (value > MAX_SHORT_LENGTH) {
			if (value == NULL_FLAG) {
				return -1;
			} else {
				if (value != LONG_LENGTH_FLAG)
					throw new Error("Invalid null flag read");

				return readExtendedLength(flag);
			}
		}

		return value;
	}


	/**
	 * Read a length value from the stream and return the next number of bytes.
	 * 
	 * @return the bytes read from the stream
	 */
	public byte[] readBytesPrefixed() {
		byte[] buffer = null;

		int size = readLength();
		// A null marker arrives as -1 and is rejected by checkLength; readNullableBytes is the
		// reader that allows null.
		checkLength(size);

		buffer = new byte[size];
		
		try {
			input.read(buffer, 0, size);
		} catch (IOException e) {
			if (debug)
				e.printStackTrace();
		}
		
		return buffer;
	}


	/**
	 * Extract the length of the byte sequence to follow.
	 * 
	 * @param flag the length byte, or the long length flag followed by a four byte length
	 * @return the unsigned value of the flag, or the four byte length read after the long length flag
	 */
	public int readExtendedLength(byte flag) {
		int value = ImageUtil.toUnsigned(flag);
		
		if (value != LONG_LENGTH_FLAG)
			return value;
		
		try {
			input.read(header, 0, 4);
		} catch (IOException e) {
			if (debug)
				e.printStackTrace();
		}

		// Big-endian: bytes 00 00 01 2C give 300. A set top bit yields a negative int, which
		// checkLength rejects.
		return (ImageUtil.toUnsigned(header[3]))
				+ (ImageUtil.toUnsigned(header[2]) << 8)
				+ (ImageUtil.toUnsigned(header[1]) << 16)
				+ (ImageUtil.toUnsigned(header[0]) << 24);
	}


	/**
	 * Verify that a length read from the stream is not negative and does not exceed the remaining input.
	 * 
	 * @param len the length to verify
	 * @exception Error thrown if the length cannot be satisfied by the input
	 */
	private void checkLength(int len) {
		int remaining = 0;
		try {
			remaining = input.available();
		} catch (IOException e) {
			if (debug)
				e.printStackTrace();
		}
		// For a ByteArrayInputStream available() is the exact count left, so a corrupted length
		// fails here before a huge array is allocated.
		if (len < 0 || len > remaining)
			throw new Error("Invalid length read");
	}


	/**
	 * Store the reference for the object indicated.
	 * 
	 * @param object the object to store in the context
	 */
	public void putRef(Datum object, int refId) {
		objectRefs.put(object, new Integer(refId));
	}


	/**
	 * Return a byte array of the pickle context.
	 * 
	 * @return the byte array
	 */
	public byte[] toByteArray() {
		return output.toByteArray();
	}


	/**
	 * Write a byte to denote that a ref marker is about to be read and return 1.
	 * 
	 * @return the number of bytes written to the stream. In this case, size is 1
	 */
	public int writeRefMarker() {
		output.write(REF_FLAG);
		return 1;
	}


	/**
	 * Write a byte to denote that a NULL value will follow and return 1.
	 * 
	 * @return the size of the flag in bytes
	 */
	public int writeNullFlag() {
		output.write(NULL_FLAG);
		return 1;
	}


	/**
	 * Write a byte to denote that a bytes value will follow along with the length byte, and return 2.
	 * 
	 * @return the size of the flag in bytes
	 */
	public int writeBytesFlag(byte length) {
		header[0] = (byte) BYTES_FLAG;
		header[1] = length;
		output.write(header, 0, 2);

		return 2;
	}


	/**
	 * Writes the payload and LOB flags followed by a second flag byte, then the length, and returns the number
	 * of bytes written.
	 * 
	 * @param length the length of the lob value to follow
	 * @return the number of bytes written to the stream
	 */
	public int writeFlaggedLength(int length) {
		int size = 2;

		// Flag bytes 132 (payload | LOB) and 1, then the length; returns 3 or 7.
		header[0] = (byte) (PAYLOAD_BIT | LOB_BIT);
		header[1] = (byte) SECONDARY_BOOL_BIT;
		output.write(header, 0, 2);

		// Now write out the length
		size += writeLength(length);

		return size;
	}


	/**
	 * Write two values that are specifying a range of an indexed entity.
	 * 
	 * @param startIndex the beginning or base index for the range
	 * @param length the length of the range
	 * @return the number of bytes needed to write the specified range
	 */
	public int writeRange(int startIndex, int length) {
		// The 5 counts the two flag bytes, the two 1 bytes and the zero byte; the total is 7 when
		// both values are at most 245, and 15 at most.
		int size = 5;

		header[0] = (byte) (PAYLOAD_BIT | NUMERIC_BIT);
		header[1] = (byte) SECONDARY_BOOL_BIT;
		output.write(header, 0, 2);
		size += writeLength(startIndex);

		header[0] = 1;
		header[1] = 1;
		output.write(header, 0, 2);
		header[0] = 0;
		output.write(header, 0, 1);
		size += writeLength(length);

		return size;
	}


	/**
	 * Write the flags, the field index, the length of the field plus one, a zero byte and the field bytes.
	 * 
	 * @param fieldIndex the index or handle of the field to write
	 * @param buffer the bytes of the field to write
	 * @return the total number of bytes written to the stream
	 */
	public int writeFieldBytes(int fieldIndex, byte[] buffer) {
		int size = buffer.length;
		// 3 counts the two flag bytes and the zero byte; the encoded length is size + 1 to cover
		// that zero byte. Index 3 with 10 bytes writes 2 + 1 + 1 + 1 + 10 = 15.
		int length = 3 + size;

		header[0] = (byte) (PAYLOAD_BIT | ARRAY_BIT);

		header[1] = (byte) SECONDARY_BOOL_BIT;
		output.write(header, 0, 2);

		// Now write out the length
		length += writeLength(fieldIndex);
		length += writeLength(size + 1);

		header[0] = 0;
		output.write(header, 0, 1);
		output.write(buffer, 0, size);

		return length;
	}


	/**
	 * Write a length value to the stream.
	 * 
	 * @param length the value to write to the stream
	 * @return the number of bytes written, 1 for short values, or 5 for long types
	 */
	public int writeLength(int length) {
		// length must be non-negative; a negative value takes this branch and only its low 8 bits
		// are written.
		if (length <= MAX_SHORT_LENGTH) {
			output.write((byte) length);
			return 1;
		}

		// 300 is written as FE 00 00 01 2C.
		header[0] = (byte) LONG_LENGTH_FLAG;
		header[1] = (byte) (length >> 24);
		length = length & 0x00ffffff; // clear the one byte we just set
		header[2] = (byte) (length >> 16);
		length = length & 0x0000ffff;
		header[3] = (byte) (length >> 8);
		length = length & 0x000000ff;
		header[4] = (byte) length;

		try {
			output.write(header);
		} catch (IOException e) {
			if (debug)
				e.printStackTrace();
		}

		return 5;
	}


	/**
	 * Place the argument bytes in the context.
	 * 
	 * @param bytes the array to write to the output stream
	 * @return the number of bytes written to the stream
	 */
	public int writeRaw(byte[] bytes) {
		try {
			output.write(bytes);
		} catch (IOException e) {
			if (debug) {
				e.printStackTrace();
			}
		}

		return bytes.length;
	}
}
