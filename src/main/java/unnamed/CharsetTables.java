package unnamed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Fills the byte-to-Unicode tables of the table-driven converters from the JDK's charset of the
 * same encoding; each converter then builds its Unicode-to-byte tables from them. Codes up to
 * 0xFF are single bytes, larger ones a lead and a trail byte, after the plane's prefix bytes.
 */
final class CharsetTables {
    static final char UNMAPPED = '\uFFFD';
    private static final int BLOCK = 256;

    private CharsetTables() {
    }

    private static CharsetDecoder decoder(String name) {
        return Charset.forName(name).newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
    }

    private static char decode(CharsetDecoder decoder, byte[] bytes) {
        try {
            CharBuffer out = decoder.reset().decode(ByteBuffer.wrap(bytes));
            return out.length() == 1 ? out.get(0) : UNMAPPED;
        } catch (CharacterCodingException e) {
            return UNMAPPED;
        }
    }

    /** The characters of the codes 0..0xFFFF of one plane. */
    private static char[] plane(CharsetDecoder decoder, byte[] prefix) {
        char[] chars = new char[1 << 16];
        java.util.Arrays.fill(chars, UNMAPPED);
        for (int code = 0; code < chars.length; code++) {
            if (code <= 0xFF && prefix.length > 0 || code > 0xFF && code < 0x8000)
                continue;
            int n = code <= 0xFF ? 1 : 2;
            byte[] bytes = new byte[prefix.length + n];
            System.arraycopy(prefix, 0, bytes, 0, prefix.length);
            if (n == 2)
                bytes[prefix.length] = (byte) (code >> 8);
            bytes[bytes.length - 1] = (byte) code;
            chars[code] = decode(decoder, bytes);
        }
        return chars;
    }

    /**
     * Packs planes into blocks of 256 codes: index[plane * 256 + high byte] is where the block
     * starts in data; blocks with no character all share the empty block at 0.
     */
    private static char[][] pack(char[][] planes) {
        char[] index = new char[planes.length * BLOCK];
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < BLOCK; i++)
            data.append(UNMAPPED);
        for (int p = 0; p < planes.length; p++)
            for (int hi = 0; hi < BLOCK; hi++) {
                boolean used = false;
                for (int lo = 0; lo < BLOCK && !used; lo++)
                    used = planes[p][hi * BLOCK + lo] != UNMAPPED;
                if (!used)
                    continue;
                index[p * BLOCK + hi] = (char) data.length();
                data.append(planes[p], hi * BLOCK, BLOCK);
            }
        char[] chars = new char[data.length()];
        data.getChars(0, chars.length, chars, 0);
        return new char[][] { index, chars };
    }

    static void fillSingleByte(SingleByteConverter2 c, int charsetId, String name) {
        CharsetDecoder decoder = decoder(name);
        c.charsetId = charsetId;
        c.topBits = 8;
        c.unmappedChar = UNMAPPED;
        c.toUnicodeTable = new char[BLOCK];
        int unmappedByte = -1;
        for (int b = 0; b < BLOCK; b++) {
            c.toUnicodeTable[b] = decode(decoder, new byte[] { (byte) b });
            if (c.toUnicodeTable[b] == UNMAPPED && unmappedByte < 0)
                unmappedByte = b;
        }
        c.unmappedByte = (byte) Math.max(unmappedByte, 0);
        c.buildTables(null);
    }

    static void fillDoubleByte(DoubleByteConverter2 c, int charsetId, String name) {
        char[][] packed = pack(new char[][] { plane(decoder(name), new byte[0]) });
        c.charsetId = charsetId;
        c.topBits = 8;
        c.blockBits = 8;
        c.unmappedChar = UNMAPPED;
        c.defaultChar = '?';
        c.highDefaultChar = '?';
        c.decodeIndex = packed[0];
        c.decodeTable = packed[1];
        c.buildTables(null);
    }

    /** Plane 0 holds the one- and two-byte codes, each further plane the codes after its prefix. */
    static void fillTable(TableConverter c, int charsetId, String name, byte[]... prefixes) {
        CharsetDecoder decoder = decoder(name);
        char[][] planes = new char[prefixes.length + 1][];
        planes[0] = plane(decoder, new byte[0]);
        c.blockPairs = new char[prefixes.length + 1][];
        c.blockPairs[0] = new char[] { 0, 0 };
        for (int p = 0; p < prefixes.length; p++) {
            planes[p + 1] = plane(decoder, prefixes[p]);
            int lead = 0;
            for (byte b : prefixes[p])
                lead = lead << 8 | (b & 0xff);
            c.blockPairs[p + 1] = new char[] { (char) lead, (char) ((p + 1) * BLOCK) };
        }
        char[][] packed = pack(planes);
        c.charsetId = charsetId;
        c.upperBits = 8;
        c.midBits = 8;
        c.unmappedChar = UNMAPPED;
        c.defaultChar = '?';
        c.altDefaultChar = '?';
        c.blockOffsets = packed[0];
        c.charData = packed[1];
        c.buildTables(null);
    }
}
