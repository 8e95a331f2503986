package unnamed;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Used to map RAW and LONG RAW values into Java
 */

public class RawValue extends Datum
{

    /**
     * Create an empty RawValue, suitable for later being assigned a value
     * with setValue or from a ResultSet.
     */

    public RawValue()
    {
    }

    /**
     * Create a RawValue from a byte array or a String.
     */

    public RawValue(Object object) throws SQLException
    {
        this();

        if (object instanceof byte[])
            setBytes((byte[])object);
        else if (object instanceof String)
        {
            String s = (String)object;
            byte[] b = new byte[s.length()];
            // This deprecated call keeps only the low eight bits of each char, giving one byte per
            // char.
            s.getBytes(0, s.length(), b, 0);
            setBytes(b);
        }
        else
            DbError.raise (59, object);
    }

    /**
     * Create a pre-initialized RawValue.
     */

    public RawValue(byte[] data)
    {
        super(data);
    }

    /**
     * Convert to a stream of hex digits as ASCII bytes
     */

    public InputStream openBinaryStream() throws SQLException
    {
        // Each byte becomes two hex digits, so output is twice the length: 3 bytes give 6 ASCII
        // bytes.
        int length = (int)getLength();
        char [] hexBuffer = new char [length*2];
        DBConversion.hexBytesToJavaChars (getRawBytes(), length, hexBuffer);
        byte [] byteBuffer = new byte [length*2];
        DBConversion.javaCharsToAsciiBytes (hexBuffer, length*2, byteBuffer);
        return new ByteArrayInputStream (byteBuffer);
    }

    public InputStream openStream() throws SQLException
    {
         return getStream();
    }


    /**
     * Convert to a reader of hex digits
     */
    public Reader openCharReader() throws SQLException
    {
        int length = (int)getLength();
        char [] charBuffer = new char [length*2];
        DBConversion.hexBytesToJavaChars (getRawBytes(), length, charBuffer);
        return new CharArrayReader (charBuffer);
    }


    /**
     * Only supports String, InputStream and Reader
     */

    public boolean isSupportedClass (Class javaClass)
    {
        String name = javaClass.getName();
        // Only these exact classes match; subclasses are not accepted.
        if (name.compareTo("java.lang.String") == 0)
            return true;
        if (name.compareTo("java.io.InputStream") == 0)
            return true;
        if (name.compareTo("java.io.Reader") == 0)
            return true;

        return false;
    }


    public Object newArray(int length)
    {
        // Elements are byte arrays because toJavaObject returns the raw bytes.
        return (new byte[length][]);
    }

    /**
     * Convert to a hex String
     */

    public String stringValue()
    {
        return (HexDigits.bytesToHex(getBytes()));
    }

    public InputStream binaryStreamValue() throws SQLException
    {
        return getStream();
    }

    public InputStream asciiStreamValue() throws SQLException
    {
        return openBinaryStream();
    }

    public Reader characterStreamValue() throws SQLException
    {
        return openCharReader();
    }

    public Object toJdbc() throws SQLException
    {
        return getBytes();
    }

    public Object toJavaObject() throws SQLException
    {
        return getBytes();
    }
}
