/*
 * Reads and writes one byte per character for charsets whose wrapped converter reports kind 1,
 * while whole-string conversion goes through that converter.
 */
package unnamed;

import java.sql.SQLException;

/**
 * Character set backed by a single-byte converter.
 */
public class SingleByteConverter
    extends ConverterCharacterSet
{
    public SingleByteConverter(int charsetId, SingleByteConverter2 converter)
    {
        super(charsetId, converter);
    }

    public int readChar(ByteCursor cursor)
        throws SQLException
    {
        int i = cursor.bytes[cursor.position] & 0xff;
        cursor.position++;
        return i;
    }

    public void writeChar(OutputBuffer out, int i)
        throws SQLException
    {
        ensureCapacity(out, 1);
        // Values of 256 or more are dropped, with no byte written and no error.
        if(i < 256)
        {
            out.buffer[out.count] = (byte)i;
            out.count++;
        }
    }

    public static SingleByteConverter createSingleByte(int charsetId, CharacterConverter converter)
    {
        // Any other kind yields null, which lets forCharsetId try the next factory.
        if(converter.getKind() == 1)
            return new SingleByteConverter(charsetId, (SingleByteConverter2)converter);
        else
            return null;
    }

    public static final String CLASS_NAME = "oracle.sql.converter.CharacterConverter1Byte";
    public static Class converterClass;
}
