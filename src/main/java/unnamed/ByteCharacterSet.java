/*
 * Converts between Java strings and a one-byte encoding in which each byte value equals the
 * character's code point, so only characters up to U+00FF fit. Encoding runs through encodeChars,
 * which copies or substitutes each character, and decoding widens each byte back to a char. Other
 * converters test the single-byte form code set in the constructor to take a copy-only shortcut.
 */
package unnamed;

import java.sql.SQLException;

/*
 * Converter for single-byte character sets whose Unicode codepoints all fit in 
 * the first byte.
 */
public class ByteCharacterSet
    extends CharsetConverter
    implements CharsetForm
{
    public ByteCharacterSet(int i)
    {
        super(i);
        this.form = FORM_SINGLE_BYTE;
    }

    /**
     * There is one byte per char: 'é' (U+00E9) becomes 0xE9, while '€' (U+20AC) is above 0xFF and
     * gets the replacement byte.
     */
    public static byte[] encodeChars(char chars[], byte replacement)
        throws SQLException
    {
        byte bytes[] = new byte[chars.length];
        for(int i = 0; i < chars.length; i++)
            if(chars[i] > '\u00FF')
            {
                bytes[i] = replacement;
                // a zero replacement means an unmappable character is an error
                if(replacement == 0)
                    DbError.raise(31);
            } else
            {
                bytes[i] = (byte)chars[i];
            }

        return bytes;
    }

    public byte[] toBytes(String s)
        throws SQLException
    {
        int length = s.length();
        char chars[] = new char[s.length()];
        s.getChars(0, length, chars, 0);
        return encodeChars(chars, (byte)0);
    }

    public byte[] convert(CharsetConverter other, byte bytes[], int offset, int count)
        throws SQLException
    {
        byte result[];
        // Bytes already in single-byte form are copied through trimBytes; UTF-8 and other forms
        // are decoded to chars, then strictly encoded.
        if(other.form == FORM_SINGLE_BYTE)
            result = trimBytes(bytes, offset, count);
        else
        if(other.form == FORM_UTF8)
            result = encodeChars(decodeUtf8(bytes, offset, count), (byte)0);
        else
            result = encodeChars(other.toStringStrict(bytes, offset, count).toCharArray(), (byte)0);
        return result;
    }

    public byte[] toBytesReplacing(String s)
    {
        int length = s.length();
        char chars[] = new char[s.length()];
        s.getChars(0, length, chars, 0);
        byte bytes[];
        try
        {
            // Replacement 63 is '?', so DbError.raise, which is reached only with a zero
            // replacement, is not called here.
            bytes = encodeChars(chars, (byte)63);
        }
        catch(SQLException e)
        {
            bytes = new byte[0];
        }
        return bytes;
    }

    public int readChar(ByteCursor cursor)
    {
        // Masking keeps bytes above 0x7F in the range 0–255 instead of letting them turn negative.
        int i = cursor.bytes[cursor.position] & 0xff;
        cursor.position++;
        return i;
    }

    public void writeChar(OutputBuffer out, int i)
        throws SQLException
    {
        ensureCapacity(out, 1);
        // Values of 256 or more write nothing.
        if(i < 256)
        {
            out.buffer[out.count] = (byte)i;
            out.count++;
        }
    }

    public boolean isCompatibleForm(CharsetConverter other)
    {
        return other.form <= FORM_LIMIT;
    }

    public boolean isIncompatibleForm(CharsetConverter other)
    {
        return other.form != FORM_SINGLE_BYTE;
    }

    public String toStringStrict(byte bytes[], int offset, int count)
        throws SQLException
    {
        return decodeWith(bytes, offset, count, '\0');
    }

    private String decodeWith(byte bytes[], int offset, int count, char replacement)
        throws SQLException
    {
        // With a high byte of zero, this String constructor maps each byte to the char of the same
        // value.
        return new String(bytes, 0, offset, count);
    }

    public String toStringReplacing(byte bytes[], int offset, int count)
    {
        String s;
        try
        {
            s = decodeWith(bytes, offset, count, '?');
        }
        catch(SQLException e)
        {
            throw new Error("CharacterSetByte.toString");
        }
        return s;
    }
}
