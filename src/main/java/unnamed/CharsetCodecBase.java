/*
 * Converts between chars and a fixed four-byte encoding using lookup tables inherited from
 * TableConverter. Encoding indexes the tables with the high and low bits of the char, and adds a
 * 16-bit lead from blockPairs when one applies. Decoding reads a two-byte lead, finds the matching
 * blockPairs entry, and looks the trailing two bytes up in charData. Each direction has a strict
 * variant that throws SQLException on unmapped input and a lenient variant that substitutes a
 * value instead.
 */
package unnamed;

import java.sql.SQLException;

public abstract class CharsetCodecBase extends TableConverter {

    /**
     * Matches the four-byte stride that both decode loops consume per char.
     */
    public static final int SIZE_BYTES = 4;

    /**
     * Returned by encodeCharOrReplacement for chars that cannot be mapped; transient, so Java
     * serialization leaves it out.
     */
    public transient int replacement;

    public CharsetCodecBase() {
        super();
        this.kind = 5;
    }

    /**
     * Two-level lookup: the bits above midShift pick a row start in upperIndex and the low bits
     * offset into it. That index reads the 16-bit code from lowerIndex and a 4-bit selector from
     * packedIndices, which holds two selectors per entry: an even index uses bits 0–3 and an odd
     * index uses bits 4–7.
     */
    public int encodeChar(char ch) throws SQLException {
        int upper = ch >> midShift & midMask;
        int lower = ch & midLowMask;
        int index = upperIndex[upper] + lower;
        int code = lowerIndex[index];
        int pair = packedIndices[index / 2] >> index % 2 * 4 & 15;
        char lead = blockPairs[pair][0];
        if (lead != 0) {
            // A nonzero lead becomes the upper 16 bits; e.g. lead 0x81 with code 0x3041 yields
            // 0x813041.
            code |= lead << 16;
        }

        // The test is on the combined value, so 0xFFFF counts as unmapped only when no lead was
        // added.
        if (code == '\uffff') {
            throw new SQLException("Cannot map Unicode to Oracle character.");
        } else {
            return code;
        }
    }

    public int encodeCharOrReplacement(char ch) {
        int upper = ch >> midShift & midMask;
        int lower = ch & midLowMask;
        int index = upperIndex[upper] + lower;
        int code = lowerIndex[index];
        int pair = packedIndices[index / 2] >> index % 2 * 4 & 15;
        char lead = blockPairs[pair][0];
        if (lead != 0) {
            code |= lead << 16;
        }

        // unmapped characters become the replacement code
        return code == '\uffff' ? this.replacement : code;
    }

    /**
     * Decodes four bytes per char, so a char buffer sized to the byte length always has room. A
     * zero length or an empty array returns an empty string.
     */
    public String toStringStrict(byte[] bytes, int offset, int length) throws SQLException {
        if (length >= 1 && bytes.length >= 1) {
            char[] chars = new char[length];
            int count = 0;
            while (true) {
                // A leftover of one to three bytes is rejected rather than dropped; zero left
                // means every byte was consumed.
                if (length < 4) {
                    if (length != 0) {
                        throw new SQLException("Cannot map Oracle character to Unicode.");
                    } else {
                        return new String(chars, 0, count);
                    }
                }

                // The first two bytes form an unsigned 16-bit lead, with masking to undo sign
                // extension; e.g. bytes 0x81 and 0x30 give 0x8130.
                int lead = bytes[offset] << 8 & 0xff00 | bytes[offset + 1] & 255;
                boolean mapped = false;

                for (int pair = 0; pair < blockPairs.length; ++pair) {
                    if (lead == blockPairs[pair][0]) {
                        char blockBase = blockPairs[pair][1];
                        int code = bytes[offset + 2] << 8 & 0xff00 | bytes[offset + 3] & 255;
                        // The upper bits of the trailing code plus the pair's block base choose a
                        // block, and the low bits index into it through blockOffsets.
                        int block = (code >> lowBits & upperMask) + blockBase;
                        int low = code & lowMask;
                        char ch = charData[blockOffsets[block] + low];
                        if (ch == unmappedChar) {
                            throw new SQLException("Cannot map Oracle character to Unicode.");
                        }

                        chars[count++] = ch;
                        length -= 4;
                        offset += 4;
                        mapped = true;
                        break;
                    }
                }

                // A lead that matches no blockPairs entry has no decoding, so the whole call
                // fails.
                if (!mapped) {
                    throw new SQLException("Cannot map Oracle character to Unicode.");
                }
            }
        } else {
            return new String();
        }
    }

    /**
     * Decodes like toStringStrict, but a lead with no blockPairs match yields unmappedChar, table
     * values are copied as found, and a trailing fragment of fewer than four bytes is ignored.
     */
    public String toStringReplacing(byte[] bytes, int offset, int length) {
        if (length >= 1 && bytes.length >= 1) {
            char[] chars = new char[length];
            int count = 0;

            while (length >= 4) {
                int lead = bytes[offset] << 8 & 0xff00 | bytes[offset + 1] & 255;
                char decoded = this.unmappedChar;

                for (int pair = 0; pair < blockPairs.length; ++pair) {
                    if (lead == blockPairs[pair][0]) {
                        char blockBase = blockPairs[pair][1];
                        int code = bytes[offset + 2] << 8 & 0xff00 | bytes[offset + 3] & 255;
                        int block = (code >> lowBits & upperMask) + blockBase;
                        int low = code & lowMask;
                        decoded = charData[blockOffsets[block] + low];
                        break;
                    }
                }

                chars[count++] = decoded;
                length -= 4;
                offset += 4;
            }

            return new String(chars, 0, count);
        } else {
            return new String();
        }
    }

}
