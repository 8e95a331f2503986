package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.Charset;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class CharsetConverterTest {

    private static void roundTrip(int id, String text, String jdkName) throws SQLException {
        CharsetConverter c = CharsetConverter.forId(id);
        byte[] bytes = c.toBytes(text);
        assertArrayEquals(text.getBytes(Charset.forName(jdkName)), bytes, "charset " + id);
        assertEquals(text, c.toStringStrict(bytes, 0, bytes.length));
    }

    @Test
    void textConvertsToAndFromBytesByCharsetId() throws SQLException {
        roundTrip(1, "plain ASCII", "US-ASCII");
        roundTrip(31, "caf\u00e9", "ISO-8859-1");
        roundTrip(871, "caf\u00e9 \u20ac", "UTF-8");
        roundTrip(178, "\u20ac5 na\u00efve", "windows-1252");
        roundTrip(832, "A\u65e5\u672c\uff71", "Shift_JIS");
        roundTrip(830, "A\u65e5\u672c\uff71\u4e28", "EUC-JP");
        roundTrip(860, "A\u4e2d\u6587\u4e42", "x-EUC-TW");

        CharsetConverter sjis = CharsetConverter.forId(832);
        CharsetConverter euc = CharsetConverter.forId(830);
        byte[] sjisBytes = sjis.toBytes("\u65e5\u672c");
        assertArrayEquals("\u65e5\u672c".getBytes(Charset.forName("EUC-JP")), euc.convert(sjis, sjisBytes, 0, sjisBytes.length));

        OutputBuffer out = new OutputBuffer(CharsetConverter.forId(871));
        out.writeValue(0x41);
        out.writeValue(0x20ac);
        assertArrayEquals("A\u20ac".getBytes(Charset.forName("UTF-8")), out.toByteArray());
        ByteCursor cursor = new ByteCursor(CharsetConverter.forId(871), out.toByteArray(), 0, 4);
        assertEquals(0x41, cursor.nextChar());
        assertEquals(0x20ac, cursor.nextChar());
        assertFalse(cursor.hasRemaining());
    }

    @Test
    void aTwoByteCharacterIsWrittenLeadByteFirst() throws SQLException {
        CharsetConverter sjis = CharsetConverter.forId(832);
        OutputBuffer out = new OutputBuffer(sjis);
        out.writeValue(0x93fa);
        assertArrayEquals("\u65e5".getBytes(Charset.forName("Shift_JIS")), out.toByteArray());
        assertEquals(0x93fa, new ByteCursor(sjis, out.toByteArray(), 0, 2).nextChar());
    }

    @Test
    void eucTwBytesAreReadToTheLastCharacter() {
        byte[] bytes = "\u4e42A\u4e2d".getBytes(Charset.forName("x-EUC-TW"));
        ByteCursor cursor = new ByteCursor(CharsetConverter.forId(860), bytes, 0, bytes.length);
        assertEquals(0x8ea2a1a1, cursor.nextChar());
        assertEquals(0x41, cursor.nextChar());
        assertEquals(0xc4e3, cursor.nextChar());
        assertFalse(cursor.hasRemaining());
    }

    @Test
    void anUnsupportedCharsetIdIsRefused() {
        CharsetConverter c = CharsetConverter.forId(9999 - 9000);
        assertTrue(c instanceof UnsupportedConverter);
        SQLException e = assertThrows(SQLException.class, () -> c.toBytes("x"));
        assertEquals(56, e.getErrorCode());
        assertThrows(SQLException.class, () -> c.convert(CharsetConverter.forId(1), new byte[] { 65 }, 0, 1));
    }

    @Test
    void aByteThatMapsToNoCharacterFailsStrictDecoding() throws SQLException {
        CharsetConverter cp1252 = CharsetConverter.forId(178);
        byte[] unmapped = { 65, (byte) 0x81 };
        assertThrows(SQLException.class, () -> cp1252.toStringStrict(unmapped, 0, 2));
        assertEquals("A\ufffd", cp1252.decode(unmapped, 0, 2));
        assertThrows(SQLException.class, () -> cp1252.toBytes("\u4e2d"));

        CharsetConverter sjis = CharsetConverter.forId(832);
        assertThrows(SQLException.class, () -> sjis.toStringStrict(new byte[] { 65, (byte) 0x88 }, 0, 2));
    }
}
