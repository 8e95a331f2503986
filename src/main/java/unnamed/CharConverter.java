package unnamed;

import java.sql.SQLException;

/**
 * Fixed-width converter: every character takes exactly BYTES_PER_CHAR (4) bytes, and only
 * characters whose high part appears in charTable are accepted.
 */
public class CharConverter extends ConverterCharacterSet {

    public CharConverter(int charset, CharsetCodecBase converter) {
        super(charset,converter);
        this.charTable = converter.getSourceChars();
    }

    /**
     * Needs at least 4 bytes left even though only the first 2 are compared, so a match can always
     * read the full character. On success the cursor moves 4 bytes; on failure it does not move.
     */
    public int readChar(ByteCursor bp) throws SQLException {
        if (bp.bytes.length-bp.position<4)
            throw new SQLException();
        // The bytes are signed, so each is masked to 0..255 before use; otherwise a byte of 0x80
        // or more would sign-extend and set high bits.
        int ch1 = (bp.bytes[bp.position]&0xff)<<8 | (bp.bytes[bp.position+1]&0xff);
        for (int i=0; i<charTable.length; i++) {
            if (ch1==charTable[i]) {
                int c = 0;
                for (int j=0; j<CharConverter.BYTES_PER_CHAR; j++) {
                    // Assembles big-endian. For example, bytes 00 41 00 42 give 0x00410042.
                    c <<= 8; c |= bp.bytes[bp.position++]&0xff;
                }
                return c;
            }
        }
        throw new SQLException();
    }

    public void writeChar(OutputBuffer out, int codePoint) throws SQLException {
        // The top 16 bits are matched against charTable, the same half that decode compares.
        int cp = codePoint >>> 16;
        for (int i=0; i<charTable.length; i++) {
            if (cp==charTable[i]) {
                // Room for all 4 bytes is reserved before any write, so the loop cannot overrun
                // out.buffer.
                CharsetConverter.ensureCapacity(out, CharConverter.BYTES_PER_CHAR);
                for (int j=0; j<CharConverter.BYTES_PER_CHAR; j++) {
                    // Writes the high byte first, matching decode's big-endian order. For
                    // example, 0x00410042 is written as 00 41 00 42.
                    out.buffer[out.count++] = (byte)(codePoint >> 24);
                    codePoint <<= 8;
                }
                return;
            }
        }
        throw new SQLException();
    }
    /**
     * Returns null for any converter kind other than 5, so callers must check the result.
     */
    public static CharConverter create(int charset, CharacterConverter converter) {
        // only converters of kind 5 are handled here
        switch (converter.getKind()) {
        case 5:
            CharsetCodecBase cc = (CharsetCodecBase)converter;
            return new CharConverter(charset, cc);
        }
        return null;
    }

    public char[] charTable;
    public final static String CONVERTER_CLASS_NAME="oracle.sql.converter.CharacterConverterLCFixed";

    public static Class converterClass;

    public static final int BYTES_PER_CHAR=4;
}
