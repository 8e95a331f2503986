package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A value in the database's own byte form (NUMBER, RAW, ROWID, LOB locators, REFs). The kinds
 * below keep the bytes and convert them to Java values.
 */
public abstract class Datum implements Serializable {
    private byte[] data;

    public Datum() {
    }

    public Datum(byte[] data) {
        this.data = data;
    }

    /** A copy of the bytes. */
    public byte[] getBytes() {
        if (data == null)
            return null;
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    /** A copy of the given bytes becomes the value. */
    public void setBytes(byte[] bytes) {
        if (bytes == null) {
            data = null;
            return;
        }
        data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
    }

    public byte[] toBytes() {
        return getBytes();
    }

    /** The bytes themselves, shared with this datum. */
    public byte[] getRawBytes() {
        return data;
    }

    public byte[] rawBytes() {
        return data;
    }

    public void setRawBytes(byte[] bytes) {
        data = bytes;
    }

    public long getLength() {
        return data == null ? 0 : data.length;
    }

    public InputStream getStream() throws SQLException {
        return new ByteArrayInputStream(data == null ? new byte[0] : data);
    }

    public String stringValue() throws SQLException {
        DbError.raise(4, "stringValue");
        return null;
    }

    /*
     * The conversions of the result sets' getters. A kind converts to what it can; any other
     * conversion is an invalid column type (error 4).
     */
    private Object noConversion(String to) throws SQLException {
        DbError.raise(4, getClass().getName() + " to " + to);
        return null;
    }

    public BigDecimal bigDecimalValue() throws SQLException { return (BigDecimal) noConversion("BigDecimal"); }
    public boolean booleanValue() throws SQLException { noConversion("boolean"); return false; }
    public byte byteValue() throws SQLException { noConversion("byte"); return 0; }
    public int intValue() throws SQLException { noConversion("int"); return 0; }
    public long longValue() throws SQLException { noConversion("long"); return 0; }
    public float floatValue() throws SQLException { noConversion("float"); return 0; }
    public double doubleValue() throws SQLException { noConversion("double"); return 0; }
    public Date dateValue() throws SQLException { return (Date) noConversion("Date"); }
    public Time timeValue() throws SQLException { return (Time) noConversion("Time"); }
    public Timestamp timestampValue() throws SQLException { return (Timestamp) noConversion("Timestamp"); }
    public InputStream asciiStreamValue() throws SQLException { return (InputStream) noConversion("ASCII stream"); }
    public InputStream binaryStreamValue() throws SQLException { return (InputStream) noConversion("binary stream"); }
    public Reader characterStreamValue() throws SQLException { return (Reader) noConversion("character stream"); }
    public InputStream asAsciiStream() throws SQLException { return asciiStreamValue(); }
    public InputStream asBinaryStream() throws SQLException { return binaryStreamValue(); }
    public Reader asCharStream() throws SQLException { return characterStreamValue(); }

    /** The value as JDBC hands it out: the datum itself unless its kind says otherwise. */
    public Object toJdbc() throws SQLException {
        return this;
    }

    /**
     * Orders byte forms as unsigned bytes, first difference first; a form that is the start of
     * the other sorts first. NUMBER forms sort as their values this way.
     */
    public static int compareBytes(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int x = a[i] & 0xff, y = b[i] & 0xff;
            if (x != y)
                return x < y ? -1 : 1;
        }
        return a.length == b.length ? 0 : (a.length < b.length ? -1 : 1);
    }
}
