package unnamed;

import java.sql.SQLException;

/*
 * Converter for Traditional Chinese EUC charsets 
 */
public class ZhtEucConverter
    extends ConverterCharacterSet
{
    /**
     * Keeps the decoder's lead pairs, which mark four-byte characters.
     */
    public ZhtEucConverter(int i, CharsetDecoderBase decoder)
    {
        super(i, decoder);
        leadChars = decoder.getSourceChars();
    }

    public int readChar(ByteCursor cursor)
        throws SQLException
    {
        // Needs at least one byte left; a lead pair is only looked for when two bytes remain.
        if(cursor.bytes.length - cursor.position < 1)
            throw new SQLException();
        int i = cursor.bytes.length - cursor.position < 2 ? -1 : ((cursor.bytes[cursor.position] & 0xff) << 8 | cursor.bytes[cursor.position + 1] & 0xff);
        // a known lead pair starts a four-byte character, which needs all four bytes
        for(int j = 0; j < leadChars.length; j++)
            if(i == leadChars[j])
            {
                if(cursor.bytes.length - cursor.position < 4)
                    throw new SQLException();
                int k = 0;
                // The four bytes are packed big-endian into one int.
                for(int l = 0; l < 4; l++)
                    k = k << 8 | cursor.bytes[cursor.position++] & 0xff;

                return k;
            }

        // Otherwise bytes above 127 lead a two-byte char.
        i = cursor.bytes[cursor.position] & 0xff;
        cursor.position++;
        if(i > ASCII_MAX)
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
     * Only values whose top 16 bits match a lead pair can be written; all others throw. Bytes are
     * written highest first, as readChar packs them.
     */
    public void writeChar(OutputBuffer out, int i)
        throws SQLException
    {
        int j = i >>> 16;
        for(int k = 0; k < leadChars.length; k++)
            if(j == leadChars[k])
            {
                ensureCapacity(out, 4);
                for(int l = 0; l < 4; l++)
                {
                    out.buffer[out.count++] = (byte)(i >> 24);
                    i <<= 8;
                }

                return;
            }

        throw new SQLException();
    }

    /**
     * Returns null unless the converter kind is 7.
     */
    public static ZhtEucConverter createZhtEuc(int i, CharacterConverter characterconverter)
    {
        if(characterconverter.getKind() == 7)
            return new ZhtEucConverter(i, (CharsetDecoderBase)characterconverter);
        else
            return null;
    }

    public static final String CLASS_NAME = "oracle.sql.converter.CharacterConverterZHTEUC";
    public static final int ASCII_MAX = 127;
    public static final int PAIR_LENGTH = 4;
    public static Class converterClass;
    public char leadChars[];
}
