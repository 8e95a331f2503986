/*
 * Collects the attribute values that an SQLData object's writeSQL hands over, then packs them into
 * a StructDatum for the type described by the RefDescriptor. Each write method stores its argument
 * in the next slot of an Object array and advances a shared index, so calls must come in the
 * type's attribute order. Primitives are boxed, and streams and readers are read to the end and
 * stored as Strings. A nested SQLData value is written through its own DatumOutput, built from its
 * own descriptor, and stored as a StructDatum. The caller takes the result from toDatum once
 * writeSQL has returned.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLOutput;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Called to carry out the WriteSQL of a custom object.
 */

public class DatumOutput implements SQLOutput
{
    /**
     * The array length is the descriptor's attribute count. Writing more values than that throws
     * ArrayIndexOutOfBoundsException at values[index++].
     */
    public DatumOutput(RefDescriptor type, DbConnection c) throws SQLException
    {
        this.type = type;
        this.values = new Object[type.getAttributeCount()];
        this.connection = c;
        index = 0;
    }

    /**
     * Passes the values array as filled so far. Any attribute slot that no write reached stays
     * null.
     */
    public StructDatum toDatum() throws SQLException 
    { 
        return new StructDatum(type, connection, values);
    }

    public void writeArray(Array x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeNumberDatum(StructImpl x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeAsciiStream(InputStream x) throws SQLException 
    {
        // Reads the stream to the end in chunks of up to 100 bytes and keeps the whole content as
        // one String. For example, the byte -23 masks to 233 and becomes the char U+00E9.
        StringBuffer sb = new StringBuffer();
        // Each byte is widened to a char without charset decoding or sign extension; bytes of
        // 0x80 and above become chars from U+0080 to U+00FF.
        byte[] bbuf = new byte[100];
        char[] chbuf = new char[100];
        int len = 0;
        try
        {
            // read may return fewer than 100 bytes, so only the first len converted chars are
            // appended on each pass.
            while ((len = x.read(bbuf)) != -1)
            {
                // make characters from bytes
                for ( int i = 0; i < len; i++)
                    chbuf[i] = (char)(bbuf[i] & 0xFF);

                // append to string buffer
                sb.append(chbuf, 0, len);
            }
        }
        catch (IOException e)
        {
            DbError.wrap(e);
        }

        // get a String representation
        String asciiString = sb.toString();

        values[index++] = asciiString; 
    }

    public void writeAttributeDatum(OracleNumber x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeURL(java.net.URL x) throws SQLException
    {
        values[index++] = x;
    }

    public void writeNString(String x) throws SQLException
    {
        values[index++] = x;
    }

    public void writeNClob(java.sql.NClob x) throws SQLException
    {
        values[index++] = x;
    }

    public void writeRowId(java.sql.RowId x) throws SQLException
    {
        values[index++] = x;
    }

    public void writeSQLXML(java.sql.SQLXML x) throws SQLException
    {
        values[index++] = x;
    }

    public void writeBigDecimal(BigDecimal x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeBinaryStream(InputStream x) throws SQLException 
    {   
        // Binary data is stored as a String of byte-valued chars, the same as ASCII data, not as a
        // byte array.
        writeAsciiStream(x);
    }

    public void writeBlob(Blob x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeIntervalDatum(BlobLocator x) throws SQLException 
    {   
        values[index++] = x; 
    }
    
    public void writeBoolean(boolean x) throws SQLException 
    {   
        // use boolean object
        values[index++] = new Boolean(x);
    }

    public void writeByte(byte x) throws SQLException 
    {   
        // A byte is stored as an Integer, not a Byte; writeShort does the same.
        values[index++] = new Integer(x);
    }

    public void writeBytes(byte[] bytes) throws SQLException 
    {   
        values[index++] = bytes;
    }

    public void writeCharDatum(CharValue x) throws SQLException 
    {   
        values[index++] = x;
    }

    /**
     * Drains the reader in chunks of up to 100 chars and stores the full text as one String.
     */
    public void writeCharacterStream(Reader x) throws SQLException 
    {
        StringBuffer sb = new StringBuffer();
        char[] chbuf = new char[100];
        int len = 0;
        try
        {
            while ((len = x.read(chbuf)) != -1)
            {
                // append to string buffer
                sb.append(chbuf, 0, len);
            }
        }
        catch (IOException e)
        {
            DbError.wrap(e);
        }

        String s = sb.toString();
        values[index++] = s; 
    }

    public void writeClob(Clob x) throws SQLException 
    {
        values[index++] = x;
    }

    public void writeTimestampDatum(ClobLocator x) throws SQLException 
    {
        values[index++] = x;
    }

    public void writeRowIdDatum(DateValue x) throws SQLException 
    {
        values[index++] = x;
    }

    public void writeDate(Date x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeDouble(double x) throws SQLException 
    {   
        values[index++] = new Double(x);
    }

    public void writeFloat(float x) throws SQLException 
    {   
        values[index++] = new Float(x);
    }

    public void writeInt(int x) throws SQLException 
    {   
        values[index++] = new Integer(x);
    }

    public void writeLong(long x) throws SQLException 
    {   
        values[index++] = new Long(x);
    }

    public void writeArrayDatum(OracleNumber x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeObject(Object x) throws SQLException 
    {   
        // A null, or any object that is not SQLData, is stored as given. Only SQLData instances
        // take the struct-building path.
        if (x == null || !(x instanceof SQLData))
        {
	    values[index++] = x;
        }
	else
	{
            writeObject((SQLData)x);
	}
    }

    /**
     * Builds a nested StructDatum for an SQLData value. A null argument still takes one slot,
     * because null is passed on to writeStructDatum.
     */
    public void writeObject(SQLData x) throws SQLException
    {   
        StructDatum datum = null;

        if (x != null)
        {
            String typeName = x.getSQLTypeName();
            // The descriptor is looked up by the value's own SQL type name on this output's
            // connection, so the nested type can differ from this one.
            RefDescriptor descriptor = RefDescriptor.lookup(typeName, 
                                                             connection);
            SQLOutput outstream = descriptor.createOutput();
            x.writeSQL(outstream);
            // The cast needs createOutput to return a DatumOutput; any other SQLOutput throws
            // ClassCastException here.
            datum = ((DatumOutput) outstream).toDatum();
        }

        writeStructDatum(datum);
    }

    public void writeDatum(Datum x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeRawDatum(RawValue x) throws SQLException 
    {   
        values[index++] = x;
    }

    public void writeBlobDatum(RowIdLocator x) throws SQLException 
    {   
        values[index++] = x;
    }

    public void writeRef(Ref x) throws SQLException 
    {   
        values[index++] = x;
    }

    public void writeRefDatum(RefValue x) throws SQLException 
    {   
        values[index++] = x;
    }

    public void writeShort(short x) throws SQLException 
    {   
        values[index++] = new Integer(x);
    }

    public void writeString(String x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeStruct (Struct x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeStructDatum(StructDatum x) throws SQLException 
    {   
        values[index++] = x; 
    }

    public void writeTime(Time x) throws SQLException 
    {   
        values[index++] = x;
    }

    public void writeTimestamp(Timestamp x) throws SQLException 
    {   
        values[index++] = x;
    }

    // data
    private Object[] values;
    /**
     * Index of the next free slot, which is also the count of values written so far.
     */
    private int index;

    // descriptor of type
    private RefDescriptor type;

    // connection
    private DbConnection connection;
}
