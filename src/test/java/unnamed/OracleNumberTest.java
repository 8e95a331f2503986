package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class OracleNumberTest {

    @Test
    void numbersConvertBothWaysAndCalculate() throws SQLException {
        OracleNumber n = new OracleNumber(123);
        assertArrayEquals(new byte[] { -62, 2, 24 }, n.toBytes());
        assertEquals(123, n.toInt());
        assertEquals(-9876543210L, new OracleNumber(-9876543210L).toLong());
        assertEquals(Long.MIN_VALUE, new OracleNumber(Long.MIN_VALUE).toLong());
        assertEquals(0.25, new OracleNumber(0.25).toDouble());
        assertEquals(0, new BigDecimal("-12.345").compareTo(new OracleNumber(new BigDecimal("-12.345")).toBigDecimal()));
        assertEquals("10000000000000000000", new OracleNumber(new BigDecimal("1E+19")).toDecimalString());
        assertEquals("-0.0012", new OracleNumber(new OracleNumber("-0.0012", 4).toBytes()).toDecimalString());

        OracleNumber a = new OracleNumber(new BigDecimal("10.5"));
        OracleNumber b = new OracleNumber(-4);
        assertEquals("6.5", a.add(b).toDecimalString());
        assertEquals("14.5", a.subtract(b).toDecimalString());
        assertEquals("-42", a.multiply(b).toDecimalString());
        assertEquals("-2.625", a.divide(b).toDecimalString());
        assertEquals("2.5", a.modValue(b).toDecimalString());
        assertEquals("10", a.truncate(0).toDecimalString());
        assertEquals("11", a.round(0).toDecimalString());
        assertEquals("3", new OracleNumber(9).sqrt().toDecimalString());
        assertTrue(b.compareTo(a) < 0);
        assertTrue(new OracleNumber(-1).compareTo(new OracleNumber(new BigDecimal("-1.5"))) > 0);
        assertTrue(OracleNumber.negativeInfinity().compareTo(b) < 0);
        assertEquals(0, new OracleNumber(7).compareTo(new OracleNumber(new BigDecimal("7.0"))));
    }

    @Test
    void resultsRoundHalfUpToFortyDigits() throws SQLException {
        OracleNumber third = new OracleNumber(1).divide(new OracleNumber(3));
        assertEquals("0." + "3".repeat(40), third.toDecimalString());
        OracleNumber twoThirds = new OracleNumber(2).divide(new OracleNumber(3));
        assertEquals("0." + "6".repeat(39) + "7", twoThirds.toDecimalString());
        assertEquals("1.23", new OracleNumber(new BigDecimal("1.225")).toPrecision(3).toDecimalString());
        boolean[] rounded = new boolean[1];
        assertEquals("12.35", new OracleNumber(new BigDecimal("12.345")).scale(4, 2, rounded).toDecimalString());
        assertTrue(rounded[0]);
    }

    @Test
    void aLongIntegerKeepsAllItsDigits() throws SQLException {
        BigInteger big = new BigInteger("123456789012345678901234567890123456789");
        assertEquals(big, new OracleNumber(big).toBigInteger());
    }

    @Test
    void valuesOutOfRangeOverflow() throws SQLException {
        OracleNumber big = new OracleNumber(new BigDecimal("9e125"));
        assertThrows(SQLException.class, () -> big.multiply(new OracleNumber(100)));
        assertThrows(SQLException.class, () -> new OracleNumber(new BigDecimal("1e130")));
        assertThrows(SQLException.class, () -> new OracleNumber(1L << 40).toInt());
        assertThrows(SQLException.class, () -> new OracleNumber(new BigDecimal("1e19")).toLong());
        assertThrows(SQLException.class, () -> new OracleNumber(new BigDecimal("123.4")).scale(3, 1, new boolean[1]));
        assertThrows(SQLException.class, () -> new OracleNumber(1).divide(new OracleNumber(0)));
        assertThrows(SQLException.class, () -> OracleNumber.positiveInfinity().toBigDecimal());
    }
}
