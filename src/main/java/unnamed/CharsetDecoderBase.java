/*
 * Decodes a variable-width byte encoding to a String using lookup tables inherited from
 * TableConverter. Bytes up to 127 stand alone, and a higher first byte starts a two-byte code. A
 * two-byte code equal to a blockPairs lead is followed by two more bytes, which are looked up in
 * that pair's block range. The strict method throws SQLException on truncated or unmapped input;
 * the lenient one stops at truncation and keeps whatever charData holds.
 */
package unnamed;

import java.sql.SQLException;

public abstract class CharsetDecoderBase extends TableConverter {

    public CharsetDecoderBase() {
        super();
        this.kind = 7;
    }
    
    public String toStringStrict(byte[] bytes, int offset, int length) throws SQLException {
        if (length >= 1 && bytes.length >= 1) {
            // Each char consumes at least one byte, so a buffer sized to the byte length cannot
            // overflow.
            char[] chars = new char[length];
            int count = 0;
            while (length > 0) {
                int code = bytes[offset] & 255;
                int width = 1;
                char blockBase = 0;
                // A value above 127 has the high bit set and takes the next byte too; e.g. 0xA4
                // followed by 0x41 forms 0xA441.
                if (code > 127) {
                    if (length < 2) {
                        throw new SQLException("Cannot map Oracle character to Unicode.");
                    }

                    code = code << 8 | bytes[offset + 1] & 255;
                    width = 2;

                    for (int pair = 0; pair < blockPairs.length; ++pair) {
                        if (code == blockPairs[pair][0]) {
                            // A code that names a four-byte sequence needs all four bytes present;
                            // otherwise the input is treated as truncated.
                            if (length < 4) {
                                throw new SQLException("Cannot map Oracle character to Unicode.");
                            }

                            blockBase = blockPairs[pair][1];
                            code = bytes[offset + 2] << 8 & 0xff00 | bytes[offset + 3] & 255;
                            width = 4;
                            break;
                        }
                    }
                }

                // The block base is zero for one- and two-byte codes and comes from the pair for
                // four-byte codes, so one split serves every width. The bits above lowBits, masked
                // by upperMask, give the block, and the bits under lowMask give the offset.
                int block = (code >> lowBits & upperMask) + blockBase;
                int low = code & lowMask;
                char ch = charData[blockOffsets[block] + low];
                if (ch == unmappedChar) {
                    throw new SQLException("Cannot map Oracle character to Unicode.");
                }

                chars[count++] = ch;
                // Advancing by width, which is 1, 2 or 4, keeps offset on a code boundary.
                length -= width;
                offset += width;
            }

            return new String(chars, 0, count);
        } else {
            return new String();
        }
    }

    /**
     * Unlike the strict version, an incomplete two- or four-byte code ends the loop and returns
     * the chars decoded so far. Table values, including unmappedChar, are returned as found.
     */
    public String toStringReplacing(byte[] bytes, int offset, int length) {
        if (length >= 1 && bytes.length >= 1) {
            char[] chars = new char[length];
            int count = 0;

            while (length > 0) {
                int code = bytes[offset] & 255;
                int width = 1;
                char blockBase = 0;
                if (code > 127) {
                    if (length < 2) {
                        // A single high byte at the very end is dropped.
                        break;
                    }

                    code = code << 8 | bytes[offset + 1] & 255;
                    width = 2;

                    boolean truncated = false;
                    for (int pair = 0; pair < blockPairs.length; ++pair) {
                        if (code == blockPairs[pair][0]) {
                            blockBase = blockPairs[pair][1];
                            if (length >= 4) {
                                code = bytes[offset + 2] << 8 & 0xff00 | bytes[offset + 3] & 255;
                                width = 4;
                            } else {
                                truncated = true;
                            }
                            break;
                        }
                    }

                    // a four-byte sequence cut short ends the conversion
                    if (truncated) {
                        break;
                    }
                }

                int block = (code >> lowBits & upperMask) + blockBase;
                int low = code & lowMask;
                chars[count++] = charData[blockOffsets[block] + low];
                length -= width;
                offset += width;
            }

            return new String(chars, 0, count);
        } else {
            return new String();
        }
    }

}
