package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * A CHAR or VARCHAR2 value: its bytes in the character set of its converter.
 */
public class CharValue extends Datum {
    public CharsetConverter converter;

    public CharValue() {
    }

    public CharValue(byte[] bytes, CharsetConverter converter) {
        super(bytes);
        this.converter = converter;
    }

    private String text() throws SQLException {
        String s = stringValue();
        if (s == null)
            DbError.raise(59, "null");
        return s.trim();
    }

    /** Text that is no number is an invalid conversion (error 59). */
    public BigDecimal bigDecimalValue() throws SQLException {
        try {
            return new BigDecimal(text());
        } catch (NumberFormatException e) {
            DbError.raise(59, stringValue());
            return null;
        }
    }

    public boolean booleanValue() throws SQLException { return bigDecimalValue().signum() != 0; }
    public byte byteValue() throws SQLException { return bigDecimalValue().byteValueExact(); }
    public int intValue() throws SQLException { return bigDecimalValue().intValue(); }
    public long longValue() throws SQLException { return bigDecimalValue().longValue(); }
    public float floatValue() throws SQLException { return bigDecimalValue().floatValue(); }
    public double doubleValue() throws SQLException { return bigDecimalValue().doubleValue(); }

    public Reader characterStreamValue() throws SQLException {
        return new StringReader(stringValue());
    }

    public InputStream asciiStreamValue() throws SQLException {
        return new ByteArrayInputStream(stringValue().getBytes(StandardCharsets.US_ASCII));
    }

    public Object toJdbc() throws SQLException {
        return stringValue();
    }

    /** The text; bytes that map to no character give the replacement character. */
    public String stringValue() {
        byte[] bytes = getRawBytes();
        return bytes == null ? null : converter.decode(bytes, 0, bytes.length);
    }
}
