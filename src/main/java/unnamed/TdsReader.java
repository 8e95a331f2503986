package unnamed;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Reads a type descriptor segment: the types read their headers from it in order, taking the
 * record's null-flag and length slots from its counters, and schedule the sub-types whose
 * descriptions sit further on (object types and collections) with their offsets.
 */
public class TdsReader {
    public int nullFlagCount;
    public int lengthCount;
    private final byte[] data;
    private int position;
    /** Scheduled entries: {Long offset, SqlType type, Byte code}, in the order they came. */
    public final Vector scheduled = new Vector();

    public TdsReader(byte[] data) {
        this.data = data;
    }

    private long read(int size) throws SQLException {
        if (position + size > data.length)
            DbError.raiseError(68, "type descriptor ends at " + data.length);
        long value = 0;
        for (int i = 0; i < size; i++)
            value = value << 8 | (data[position++] & 0xff);
        return value;
    }

    public byte readByte() throws SQLException {
        return (byte) read(1);
    }

    public int readUInt16() throws SQLException {
        return (int) read(2);
    }

    public long readLong() throws SQLException {
        return read(4);
    }

    public void scheduleUpt(long offset, byte code, UptType type) {
        scheduled.addElement(new Object[] { Long.valueOf(offset), type, Byte.valueOf(code) });
    }

    public void scheduleCollection(long offset, SubAdtType type) {
        scheduled.addElement(new Object[] { Long.valueOf(offset), type, null });
    }
}
