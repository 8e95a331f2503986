/*
 * Reads and writes characters of a charset in which a byte above 127 leads a two-byte character,
 * packing both bytes into one int with the lead byte high. Whole-string conversion comes from the
 * wrapped converter.
 */
package unnamed;

import java.sql.SQLException;

/*
 * Character set whose bytes above 127 start a two-byte character.
 */
public class DoubleByteConverter
    extends ConverterCharacterSet
{
    public DoubleByteConverter(int i, DoubleByteConverter2 converter)
    {
        super(i, converter);
    }

    public int readChar(ByteCursor cursor)
        throws SQLException
    {
        int i = cursor.bytes[cursor.position] & 0xff;
        cursor.position++;
        // A lead byte with nothing after it in the array fails; for example, 0xB0 0xA1 reads as
        // 0xB0A1 and 0x41 as 0x41.
        if(i > SINGLE_BYTE_MAX)
            if(cursor.bytes.length <= cursor.position)
            {
                throw new SQLException();
            }
            else
            {
                i = i << 8 | cursor.bytes[cursor.position] & 0xff;
                cursor.position++;
            }
        return i;
    }

    /**
     * Lead byte first, only when non-zero, then the low byte.
     */
    public void writeChar(OutputBuffer out, int i)
        throws SQLException
    {
        ensureCapacity(out, 1);
        // Bits 8–15 are written first, and only when non-zero, so 0xB0A1 gives B0 A1 and 0x41
        // gives a single byte.
        int j = i >> 8 & 0xff;
        if(j != 0)
        {
            out.buffer[out.count] = (byte)j;
            out.count++;
            ensureCapacity(out, 1);
        }
        out.buffer[out.count] = (byte)i;
        out.count++;
    }

    public static DoubleByteConverter createDoubleByte(int i, CharacterConverter converter)
    {
        if(converter.getKind() == 2)
            return new DoubleByteConverter(i, (DoubleByteConverter2)converter);
        else
            return null;
    }

    public static final String CLASS_NAME = "oracle.sql.converter.CharacterConverter12Byte";
    public static final int SINGLE_BYTE_MAX = 127;
    public static Class converterClass;
}
