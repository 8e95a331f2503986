/*
 * Converts between Java strings and UTF-8 bytes, and reads or writes single UTF-16 units from a
 * byte cursor. Whole strings are encoded with toUtf8Bytes and decoded with decodeUtf8. readChar
 * handles sequences of up to three bytes, so each result fits in a char. The strict decode
 * delegates to the replacing one, so a failed decode yields replacement text instead of an
 * exception.
 */
package unnamed;

import java.sql.SQLException;

public class Utf8CharacterSet
    extends CharsetConverter
    implements CharsetForm
{
    public Utf8CharacterSet(int i)
    {
        super(i);
        form = FORM_UTF8;
    }

    public byte[] toBytes(String s)
        throws SQLException
    {
        return toUtf8Bytes(s);
    }

    public byte[] convert(CharsetConverter other, byte bytes[], int offset, int count)
        throws SQLException
    {
        byte result[];
        // Bytes already in UTF-8 are copied through; the source converter strictly decodes any
        // other form, and the result is re-encoded.
        if(other.form == FORM_UTF8)
            result = trimBytes(bytes, offset, count);
        else
            result = toUtf8Bytes(other.toStringStrict(bytes, offset, count));
        return result;
    }

    public byte[] toBytesReplacing(String s)
    {
        return toUtf8Bytes(s);
    }

    public int readChar(ByteCursor cursor)
        throws SQLException
    {
        byte bytes[] = cursor.bytes;
        int pos = cursor.position;
        int limit = cursor.limit;
        if(pos >= limit)
            throwUtfConversionError();
        byte lead = bytes[pos++];
        int ch;
        // The high nibble of the lead byte picks the length: 0–7 means one byte, 12–13 two and 14
        // three, while continuation bytes (8–11) and four-byte leads (15) are rejected.
        switch((lead & 0xf0) / 16)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            ch = lead;
            break;
        //0x0c
        case 12: 
        //0x0d
        case 13: 
            if(pos >= limit)
                throwUtfConversionError();
            byte second = bytes[pos++];
            if((second & 0xc0) != 128)
                throwUtfConversionError();
            // For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            ch = (lead & 0x1f) << 6 | second & 0x3f;
            break;
        //0x0e
        case 14: 
            if(pos + 1 >= limit)
                throwUtfConversionError();
            byte middle = bytes[pos++];
            byte last = bytes[pos++];
            if((middle & 0xc0) != 128 || (last & 0xc0) != 128)
                throwUtfConversionError();
            // For example, E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
            ch = (lead & 0xf) << 12 | (middle & 0x3f) << 6 | last & 0x3f;
            break;

        default:
            throwUtfConversionError();
            // The compiler requires ch to be assigned on this path as well.
            ch = 0;
            break;
        }
        // The cursor advances only after the whole sequence has been read and checked.
        cursor.position = pos;
        return ch;
    }

    public void writeChar(OutputBuffer out, int i)
        throws SQLException
    {
        if(i > 0xffff)
        {
            throwUtfConversionError();
        } else
        {
            // One char needs at most three UTF-8 bytes.
            ensureCapacity(out, 3);
            char chars[] = new char[1];
            chars[0] = (char)i;
            int written = encodeJavaChars(chars, 0, 1, out.buffer, out.count);
            out.count += written;
        }
    }

    public boolean isCompatibleForm(CharsetConverter other)
    {
        return other.form == FORM_SINGLE_BYTE || other.form == FORM_UTF8;
    }

    public boolean isIncompatibleForm(CharsetConverter other)
    {
        return !(other.form == FORM_SINGLE_BYTE || other.form == FORM_UTF8);
    }

    public String toStringStrict(byte bytes[], int offset, int count)
        throws SQLException
    {
        return toStringReplacing(bytes, offset, count);
    }

    public String toStringReplacing(byte bytes[], int offset, int count)
    {
        char chars[];
        try
        {
            chars = decodeUtf8(bytes, offset, count);
        }
        catch(SQLException e)
        {
            // Any decode failure yields three question marks, whatever the input length.
            chars = (new char[] {
                '?', '?', '?'
            });
        }
        return new String(chars);
    }
}
