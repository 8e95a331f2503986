package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class RawValueTest {

    @Test
    void rawValuesAndRowIdsReadAsHexAndText() throws Exception {
        RawValue raw = new RawValue(new byte[] { 0x0A, (byte) 0xFF, 0x10 });
        assertEquals("0AFF10", raw.stringValue());
        InputStream hex = raw.openBinaryStream();
        assertEquals("0AFF10", new String(hex.readAllBytes(), "US-ASCII"));
        Reader chars = raw.openCharReader();
        char[] buf = new char[6];
        assertEquals(6, chars.read(buf));
        assertEquals("0AFF10", new String(buf));
        assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF, 0x10 }, HexDigits.hexToBytes("0aff10".getBytes("US-ASCII")));
        assertArrayEquals("AB".getBytes("ISO-8859-1"), new RawValue("AB").getBytes());
        assertThrows(SQLException.class, () -> new RawValue(Integer.valueOf(1)));

        RowIdLocator rowId = new RowIdLocator("AAAR3sAAEAAAACXAAA".getBytes("ISO-8859-1"));
        assertEquals("AAAR3sAAEAAAACXAAA", rowId.stringValue());
        assertEquals(HexDigits.bytesToHex("AAAR3sAAEAAAACXAAA".getBytes("ISO-8859-1")), rowId.toHexString());
    }
}
