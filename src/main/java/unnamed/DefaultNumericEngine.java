package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The NUMBER arithmetic in Java: each call turns the byte forms into exact decimals, works on
 * them, and stores the result back, rounded half up to the 20 base-100 digits that a NUMBER
 * holds. Functions that have no exact decimal form (trigonometry, logarithms) go through double.
 */
public class DefaultNumericEngine implements NumericEngine {
    private static final BigInteger HUNDRED = BigInteger.valueOf(100);
    private static final int MAX_DIGITS = 20;
    private static final int MAX_EXPONENT = 62;
    private static final int MIN_EXPONENT = -64;
    private static final MathContext DIVISION = new MathContext(44, RoundingMode.HALF_UP);

    static SQLException error(int code) {
        return new SQLException(ErrorMessages.getMessage((byte) code));
    }

    /** The exact value of a byte form; the infinities have none. */
    static BigDecimal value(byte[] n) throws SQLException {
        if (OracleNumber.isZero(n))
            return BigDecimal.ZERO;
        if (OracleNumber.isInfinity(n))
            throw error(3);
        byte[] m = OracleNumber.decode(n);
        BigInteger u = BigInteger.ZERO;
        for (int i = 1; i < m.length; i++)
            u = u.multiply(HUNDRED).add(BigInteger.valueOf(m[i]));
        BigDecimal v = new BigDecimal(u, -2 * (m[0] - (m.length - 2)));
        return OracleNumber.isPositiveBytes(n) ? v : v.negate();
    }

    /** The byte form of a value, rounded half up to 20 base-100 digits. */
    static byte[] bytes(BigDecimal v) throws SQLException {
        if (v.signum() == 0)
            return new byte[] { (byte) 0x80 };
        BigDecimal a = v.abs().stripTrailingZeros();
        BigInteger u = a.unscaledValue();
        int scale = a.scale();
        if ((scale & 1) != 0) {
            u = u.multiply(BigInteger.TEN);
            scale++;
        }
        int n = (u.toString().length() + 1) / 2;
        if (n > MAX_DIGITS) {
            BigInteger unit = HUNDRED.pow(n - MAX_DIGITS);
            BigInteger[] qr = u.divideAndRemainder(unit);
            u = qr[0];
            if (qr[1].shiftLeft(1).compareTo(unit) >= 0)
                u = u.add(BigInteger.ONE);
            scale -= 2 * (n - MAX_DIGITS);
        }
        while (u.mod(HUNDRED).signum() == 0) {
            u = u.divide(HUNDRED);
            scale -= 2;
        }
        String s = u.toString();
        if ((s.length() & 1) != 0)
            s = "0" + s;
        n = s.length() / 2;
        int exponent = n - 1 - scale / 2;
        if (exponent > MAX_EXPONENT)
            throw error(3);
        if (exponent < MIN_EXPONENT)
            throw error(2);
        byte[] mantissa = new byte[n + 1];
        mantissa[0] = (byte) exponent;
        for (int i = 0; i < n; i++)
            mantissa[i + 1] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2));
        return OracleNumber.encode(mantissa, v.signum() > 0);
    }

    private static byte[] fromDouble(double d) throws SQLException {
        if (Double.isNaN(d) || Double.isInfinite(d))
            throw error(6);
        return d == 0 ? bytes(BigDecimal.ZERO) : bytes(BigDecimal.valueOf(d));
    }

    private static double toDouble(byte[] n) throws SQLException {
        return value(n).doubleValue();
    }

    public byte[] lnxabs(byte[] n) throws SQLException { return bytes(value(n).abs()); }
    public byte[] lnxneg(byte[] n) throws SQLException { return bytes(value(n).negate()); }
    public byte[] lnxadd(byte[] a, byte[] b) throws SQLException { return bytes(value(a).add(value(b))); }
    public byte[] lnxsub(byte[] a, byte[] b) throws SQLException { return bytes(value(a).subtract(value(b))); }
    public byte[] lnxmul(byte[] a, byte[] b) throws SQLException { return bytes(value(a).multiply(value(b))); }
    public byte[] lnxinc(byte[] n) throws SQLException { return bytes(value(n).add(BigDecimal.ONE)); }
    public byte[] lnxdec(byte[] n) throws SQLException { return bytes(value(n).subtract(BigDecimal.ONE)); }

    public byte[] lnxdiv(byte[] a, byte[] b) throws SQLException {
        BigDecimal divisor = value(b);
        if (divisor.signum() == 0)
            throw error(5);
        return bytes(value(a).divide(divisor, DIVISION));
    }

    /** The remainder takes the sign of the dividend; a zero divisor leaves the dividend. */
    public byte[] lnxmod(byte[] a, byte[] b) throws SQLException {
        BigDecimal divisor = value(b);
        if (divisor.signum() == 0)
            return bytes(value(a));
        return bytes(value(a).remainder(divisor));
    }

    public byte[] lnxflo(byte[] n) throws SQLException { return bytes(value(n).setScale(0, RoundingMode.FLOOR)); }
    public byte[] lnxceil(byte[] n) throws SQLException { return bytes(value(n).setScale(0, RoundingMode.CEILING)); }
    public byte[] lnxtru(byte[] n, int places) throws SQLException { return bytes(value(n).setScale(places, RoundingMode.DOWN)); }
    public byte[] lnxrou(byte[] n, int places) throws SQLException { return bytes(value(n).setScale(places, RoundingMode.HALF_UP)); }
    public byte[] lnxshift(byte[] n, int places) throws SQLException { return bytes(value(n).movePointRight(places)); }

    /** Rounds to the given count of significant digits. */
    public byte[] lnxfpr(byte[] n, int precision) throws SQLException {
        if (precision <= 0)
            throw error(6);
        return bytes(value(n).round(new MathContext(precision, RoundingMode.HALF_UP)));
    }

    /**
     * Fits the value to NUMBER(precision, scale): rounds half up to the scale, tells through
     * rounded[0] whether that changed the value, and fails when the integer part is too long.
     */
    public byte[] lnxsca(byte[] n, int precision, int scale, boolean[] rounded) throws SQLException {
        BigDecimal v = value(n);
        BigDecimal r = v.setScale(scale, RoundingMode.HALF_UP);
        if (rounded != null && rounded.length > 0)
            rounded[0] = r.compareTo(v) != 0;
        if (r.signum() != 0 && r.precision() - r.scale() > precision - scale)
            throw error(3);
        return bytes(r);
    }

    public byte[] lnxsqr(byte[] n) throws SQLException {
        BigDecimal v = value(n);
        if (v.signum() < 0)
            throw error(6);
        return bytes(v.sqrt(DIVISION));
    }

    public byte[] lnxpow(byte[] n, int exponent) throws SQLException {
        BigDecimal v = value(n);
        if (exponent < 0 && v.signum() == 0)
            throw error(5);
        return bytes(v.pow(exponent, DIVISION));
    }

    /** The first value raised to the power of the second. */
    public byte[] lnxbex(byte[] a, byte[] b) throws SQLException {
        BigDecimal e = value(b);
        if (e.signum() == 0 || e.stripTrailingZeros().scale() <= 0 && e.abs().compareTo(BigDecimal.valueOf(999999999)) <= 0)
            return lnxpow(a, e.intValue());
        return fromDouble(Math.pow(toDouble(a), e.doubleValue()));
    }

    public byte[] lnxsin(byte[] n) throws SQLException { return fromDouble(Math.sin(toDouble(n))); }
    public byte[] lnxcos(byte[] n) throws SQLException { return fromDouble(Math.cos(toDouble(n))); }
    public byte[] lnxtan(byte[] n) throws SQLException { return fromDouble(Math.tan(toDouble(n))); }
    public byte[] lnxasin(byte[] n) throws SQLException { return fromDouble(Math.asin(toDouble(n))); }
    public byte[] lnxacos(byte[] n) throws SQLException { return fromDouble(Math.acos(toDouble(n))); }
    public byte[] lnxatan(byte[] n) throws SQLException { return fromDouble(Math.atan(toDouble(n))); }
    public byte[] lnxatan2(byte[] a, byte[] b) throws SQLException { return fromDouble(Math.atan2(toDouble(a), toDouble(b))); }
    public byte[] lnxsnh(byte[] n) throws SQLException { return fromDouble(Math.sinh(toDouble(n))); }
    public byte[] lnxcsh(byte[] n) throws SQLException { return fromDouble(Math.cosh(toDouble(n))); }
    public byte[] lnxtnh(byte[] n) throws SQLException { return fromDouble(Math.tanh(toDouble(n))); }
    public byte[] lnxexp(byte[] n) throws SQLException { return fromDouble(Math.exp(toDouble(n))); }

    public byte[] lnxln(byte[] n) throws SQLException {
        double d = toDouble(n);
        if (d <= 0)
            throw error(6);
        return fromDouble(Math.log(d));
    }

    /** The logarithm of the first value to the base of the second. */
    public byte[] lnxlog(byte[] n, byte[] base) throws SQLException {
        double d = toDouble(n), b = toDouble(base);
        if (d <= 0 || b <= 0 || b == 1)
            throw error(6);
        return fromDouble(Math.log(d) / Math.log(b));
    }

    /**
     * Builds digits x 10^exponent with the given sign ("-" is negative), kept to the given count
     * of significant digits when that is above 0. Other characters than digits fail when
     * checkInvalid is set and are skipped otherwise; a value out of range fails when
     * checkOverflow is set and becomes an infinity otherwise.
     */
    public byte[] lnxcpn(String sign, boolean checkInvalid, int exponent, boolean checkOverflow, int precision, String digits) throws SQLException {
        StringBuffer clean = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c >= '0' && c <= '9')
                clean.append(c);
            else if (checkInvalid)
                throw error(4);
        }
        if (clean.length() == 0)
            return bytes(BigDecimal.ZERO);
        BigDecimal v = new BigDecimal(new BigInteger(clean.toString()), -exponent);
        if (precision > 0)
            v = v.round(new MathContext(precision, RoundingMode.HALF_UP));
        boolean negative = "-".equals(sign);
        if (negative)
            v = v.negate();
        try {
            return bytes(v);
        } catch (SQLException e) {
            if (checkOverflow || v.abs().compareTo(BigDecimal.ONE) < 0)
                throw e;
            return negative ? OracleNumber.negativeInfinityBytes() : OracleNumber.positiveInfinityBytes();
        }
    }

    /**
     * Reads a number written in the given format: group separators, currency signs, blanks and
     * a trailing minus ("MI") are taken off before the digits are read.
     */
    public byte[] lnxfcn(String function, String input, String format) throws SQLException {
        String s = input == null ? "" : input.trim();
        boolean negative = false;
        if (format != null) {
            s = s.replace(",", "").replace("$", "").replace(" ", "");
            if (s.endsWith("-")) {
                negative = true;
                s = s.substring(0, s.length() - 1);
            }
        }
        try {
            BigDecimal v = new BigDecimal(s);
            return bytes(negative ? v.negate() : v);
        } catch (NumberFormatException e) {
            throw error(4);
        }
    }

    /**
     * Writes the number in a format of 9 (digit or blank), 0 (digit), "," or G (group), "." or D
     * (decimal point), $ or L (currency), leading S (sign), trailing MI (minus) and leading FM
     * (no padding). A value too long for the format gives "#" characters.
     */
    public String lnxnfn(byte[] n, String format, String language) throws SQLException {
        if (format == null || format.length() == 0)
            return OracleNumber.toStringValue(n);
        String f = format.toUpperCase();
        boolean fill = !f.startsWith("FM");
        if (!fill)
            f = f.substring(2);
        boolean signLead = f.startsWith("S");
        if (signLead)
            f = f.substring(1);
        boolean minusTrail = f.endsWith("MI");
        if (minusTrail)
            f = f.substring(0, f.length() - 2);
        String currency = "";
        if (f.startsWith("$") || f.startsWith("L")) {
            currency = "$";
            f = f.substring(1);
        }
        f = f.replace('G', ',').replace('D', '.');
        int point = f.indexOf('.');
        String intPart = point < 0 ? f : f.substring(0, point);
        String fracPart = point < 0 ? "" : f.substring(point + 1);
        BigDecimal v = value(n).setScale(fracPart.length(), RoundingMode.HALF_UP);
        String pattern = intPart.replace('9', '#');
        if (pattern.indexOf('0') < 0 && pattern.length() > 0)
            pattern = pattern.substring(0, pattern.length() - 1) + "0";
        if (fracPart.length() > 0)
            pattern += "." + fracPart.replace('9', '0');
        String body = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(v.abs());
        int intDigits = intPart.replace(",", "").length();
        String whole = point < 0 ? body : body.substring(0, body.indexOf('.'));
        if (whole.replace(",", "").length() > intDigits) {
            char[] hashes = new char[format.length() + 1];
            java.util.Arrays.fill(hashes, '#');
            return new String(hashes);
        }
        String signText = v.signum() < 0 ? "-" : (signLead ? "+" : (minusTrail || !fill ? "" : " "));
        String text = minusTrail ? currency + body + (v.signum() < 0 ? "-" : (fill ? " " : ""))
                : signText + currency + body;
        if (fill && !minusTrail) {
            int width = format.length() + (signLead ? 0 : 1);
            while (text.length() < width)
                text = " " + text;
        }
        return text;
    }

    /** The value with two decimals and group separators, after the currency text. */
    public String lnxnuc(byte[] n, String currency) throws SQLException {
        BigDecimal v = value(n).setScale(2, RoundingMode.HALF_UP);
        String body = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(v.abs());
        return (v.signum() < 0 ? "-" : "") + (currency == null ? "" : currency) + body;
    }

    /** Doubles beyond the NUMBER range become the infinities, those too small zero. */
    public byte[] lnxren(double d) {
        if (Double.isInfinite(d))
            return d > 0 ? OracleNumber.positiveInfinityBytes() : OracleNumber.negativeInfinityBytes();
        try {
            return bytes(BigDecimal.valueOf(d));
        } catch (SQLException e) {
            if (Math.abs(d) < 1)
                return OracleNumber.zeroBytes();
            return d > 0 ? OracleNumber.positiveInfinityBytes() : OracleNumber.negativeInfinityBytes();
        }
    }

    public double lnxnur(byte[] n) {
        if (OracleNumber.isPositiveInfinity(n))
            return Double.POSITIVE_INFINITY;
        if (OracleNumber.isNegativeInfinity(n))
            return Double.NEGATIVE_INFINITY;
        try {
            return value(n).doubleValue();
        } catch (SQLException e) {
            return Double.NaN;
        }
    }

    public byte[] lnxmin(long l) {
        try {
            return bytes(BigDecimal.valueOf(l));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The integer part of the value. */
    public long lnxsni(byte[] n) throws SQLException {
        return value(n).longValue();
    }
}
