/*
 * Reads and writes Japanese EUC characters packed into an int with the first byte highest, using
 * the wrapped converter for whole strings. Bytes up to 127 stand alone, the SS3 lead (143) starts
 * a three-byte character, and any other lead above 127 starts a two-byte one.
 */
package unnamed;

import java.sql.SQLException;

/*
 * Converter for Japanese EUC charsets.
 */
public class JaEucConverter
    extends ConverterCharacterSet
{
    public JaEucConverter(int i, EucJpConverter eucjpconverter)
    {
        super(i, eucjpconverter);
    }

    public int readChar(ByteCursor cursor)
        throws SQLException
    {
        int i = cursor.bytes[cursor.position] & 0xff;
        cursor.position++;
        if(i > ASCII_MAX)
            if(i == SS3_LEAD)
            {
                // SS3 lead byte: up to two more bytes follow
                int j = 0;
                do
                {
                    // At most two trailing bytes are taken, or fewer without error if the array
                    // ends; for example, 0x8F 0xB0 0xA1 reads as 0x8FB0A1.
                    if(j >= 2)
                        break;
                    if(cursor.bytes.length > cursor.position)
                    {
                        i = i << 8 | cursor.bytes[cursor.position] & 0xff;
                        cursor.position++;
                    }
                    j++;
                } while(true);
            } else
            if(cursor.bytes.length > cursor.position)
            {
                i = i << 8 | cursor.bytes[cursor.position] & 0xff;
                cursor.position++;
            }
        return i;
    }

    /**
     * Writes bytes from the highest non-zero byte downward to the lowest.
     */
    public void writeChar(OutputBuffer out, int i)
        throws SQLException
    {
        // Writing starts at the highest non-zero byte among bits 0–23, so 0x8FB0A1 writes 8F B0 A1
        // and 0xB0A1 writes B0 A1; bits above 23 are not written.
        int shift = (i & 0xff0000) != 0 ? 16 : ((i & 0xff00) != 0 ? 8 : 0);
        for(; shift >= 0; shift -= 8)
        {
            ensureCapacity(out, 1);
            out.buffer[out.count] = (byte)(i >> shift);
            out.count++;
        }

    }

    public static JaEucConverter createJaEuc(int i, CharacterConverter characterconverter)
    {
        if(characterconverter.getKind() == 3)
            return new JaEucConverter(i, (EucJpConverter)characterconverter);
        else
            return null;
    }

    public static final String CLASS_NAME = "oracle.sql.converter.CharacterConverterJAEUC";
    public static final transient short ASCII_MAX = 127;
    public static final transient short SS3_LEAD = 143;
    public static Class converterClass;
}
