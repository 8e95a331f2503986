/*
 * Reads and writes Shift-JIS characters as ints with the lead byte high, relying on the wrapped
 * converter for string conversion. A byte is a single-byte character when it is at most ASCII_MAX
 * (127) or lies between KANA_START and KANA_END (161–223). Any other byte leads a two-byte
 * character.
 */
package unnamed;

import java.sql.SQLException;

/**
 * Converter for Shift-JIS charsets.
 */
public class ShiftJisConverter
    extends ConverterCharacterSet
{
    public ShiftJisConverter(int charsetId, ShiftJisConverter2 converter)
    {
        super(charsetId, converter);
    }

    public int readChar(ByteCursor cursor)
        throws SQLException
    {
        int i = cursor.bytes[cursor.position] & 0xff;
        cursor.position++;
        // For example, 0x41 and 0xB1 read alone, while 0x82 0xA0 reads as 0x82A0; a lead byte at
        // the end of the array fails.
        if(i > KANA_END || (i > ASCII_MAX) & (i < KANA_START))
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
     * Writes the next byte up first if it is non-zero, then the low byte.
     */
    public void writeChar(OutputBuffer out, int i)
        throws SQLException
    {
        int j = i >> 8 & 0xff;
        if(j != 0)
        {
            // Capacity is checked before each byte, so both bytes of a two-byte character fit.
            ensureCapacity(out, 1);
            out.buffer[out.count] = (byte)j;
            out.count++;
        }
        ensureCapacity(out, 1);
        out.buffer[out.count] = (byte)i;
        out.count++;
    }

    public static ShiftJisConverter createShiftJis(int charsetId, CharacterConverter converter)
    {
        if(converter.getKind() == 6)
            return new ShiftJisConverter(charsetId, (ShiftJisConverter2)converter);
        else
            return null;
    }

    public static final String CLASS_NAME = "oracle.sql.converter.CharacterConverterSJIS";
    public static final transient short ASCII_MAX = 127;
    public static final transient short KANA_START = 161;
    public static final transient short KANA_END = 223;
    public static Class converterClass;
}
