/*
 * Represents a signed decimal number as a short byte array: a first byte that carries the sign and
 * a base-100 exponent, then up to 20 base-100 digits, with a terminating 102 on negative values of
 * fewer than 20 digits. BigDecimal, BigInteger and decimal text are converted to and from that
 * form in Java here, using encode and decode to switch between the stored bytes and a plain array
 * whose element 0 is the exponent. Integer and floating-point conversions and every arithmetic,
 * rounding, trigonometric and formatting call go to one NumericEngine that getEngine creates on
 * first use and all instances share.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

import oracle.sql.LnxLibServer;

/**
 * Keeps its encoded bytes through the Datum accessors rawBytes, getBytes and setBytes; the
 * arithmetic and math methods return a new instance built from the bytes the engine hands back.
 */
public class OracleNumber extends Datum {
    public OracleNumber() { super(zeroBytes()); }
    public OracleNumber(byte value) { super(fromByte(value)); }
    public OracleNumber(double value) throws SQLException { super(fromDouble(value)); }
    public OracleNumber(float value) { super(fromFloat(value)); }
    public OracleNumber(int value) { super(fromInt(value)); }
    public OracleNumber(long value) { super(fromLong(value)); }

    /**
     * Picks the converter by runtime type with instanceof, so subclasses of BigInteger and
     * BigDecimal are accepted; Short and Byte objects are not in the list and, like any other type
     * or null, end in the SQLException. Strings go to fromString with scale 0, which reads the
     * whole text as having no fractional digits.
     */
    public OracleNumber(Object objectValue) throws SQLException {
        if (objectValue instanceof Integer)
            setBytes(fromInt(((Integer)objectValue).intValue()));
        else if (objectValue instanceof Long)
            setBytes(fromLong(((Long)objectValue).longValue()));
        else if (objectValue instanceof Float)
            setBytes(fromFloat(((Float)objectValue).floatValue()));
        else if (objectValue instanceof Double)
            setBytes(fromDouble(((Double)objectValue).doubleValue()));
        else if (objectValue instanceof BigInteger)
            setBytes(fromBigInteger((BigInteger)objectValue));
        else if (objectValue instanceof BigDecimal)
            setBytes(fromBigDecimal((BigDecimal)objectValue));
        else if (objectValue instanceof String)
            setBytes(fromString((String)objectValue, 0));
        else if(objectValue instanceof Boolean)
            setBytes(fromBoolean(((Boolean)objectValue).booleanValue()));
        else
            throw new SQLException("Initialization failed");
    }

    /**
     * The int is the scale handed to fromString: the count of digits after the decimal point in
     * the text.
     */
    public OracleNumber(String stringValue, int value) throws SQLException { super(fromString(stringValue, value)); }
    public OracleNumber(BigDecimal bigDecimalValue) throws SQLException { super(fromBigDecimal(bigDecimalValue)); }
    public OracleNumber(BigInteger bigIntegerValue) throws SQLException { super(fromBigInteger(bigIntegerValue)); }
    public OracleNumber(short value) { super(fromShort(value)); }
    public OracleNumber(boolean value) { super(fromBoolean(value)); }
    /**
     * No check is made here; isValidBytes can test an array first, and callers must supply a
     * well-formed encoding such as one produced by encode or the engine.
     */
    public OracleNumber(byte rawBytes[]) { super(rawBytes); }

    public static final byte MAX_DIGIT_BYTES = 22;
    /**
     * SIGN_OFFSET and EXPONENT_BIAS add up to the 193 that encode adds to a positive exponent;
     * SIGN_OFFSET is also the bit isPositiveBytes tests.
     */
    public static final int SIGN_OFFSET = 128;
    /**
     * The 20-digit limit appears as the literal 20 (21 counting the exponent byte) in encode,
     * decode, isValidBytes and the rounding in the from-conversions.
     */
    public static final byte MAX_MANTISSA_LENGTH = 20;
    public static final byte EXPONENT_BIAS = 65;
    public static final double HUNDRED_DOUBLE = 100.0;
    public static final int HUNDRED = 100;
    public static final byte MAX_EXPONENT_DIGITS = 15;
    public static final byte GROUP_DIGITS = 6;
    /**
     * These bounds match the literal checks on the base-100 exponent in fromBigDecimal,
     * fromBigInteger and fromString; 62 encodes to a positive first byte of 255.
     */
    public static final int MAX_EXPONENT = 62;
    public static final int MIN_EXPONENT = -65;
    public static final byte MAX_BYTE = 127;
    public static final byte MIN_BYTE = -128;
    public static final short MAX_SHORT = 32767;
    public static final short MIN_SHORT = -32768;
    /**
     * Built through fromLong, so class initialization already creates the engine; toLongValue
     * compares against these two arrays to reject values outside the long range before calling the
     * engine.
     */
    public static byte MAX_LONG_BYTES[] = fromLong(Long.MAX_VALUE);
    public static byte MIN_LONG_BYTES[] = fromLong(Long.MIN_VALUE);
    /**
     * The '0' character code; writeDigits and writeTwoDigits use the same 48 as a literal.
     */
    private static final int ASCII_ZERO = 48;
    private static final BigDecimal NEGATIVE_ZERO_VALUE;
    private static final BigDecimal ZERO_DECIMAL;
    private static final BigDecimal ONE_DECIMAL;
    private static final BigInteger ZERO_INTEGER;
    private static final BigInteger HUNDRED_INTEGER;
    /**
     * LAST_GROUP_INDEX, BYTE_BUFFER_SIZE, LONG_BUFFER_SIZE and GROUP_BUFFER_SIZE equal the
     * literals 21, 66, 54 and 22 that size the buffers in fromBigDecimal and fromBigInteger, and
     * SHORT_MAX_INDEX equals the top group index 9 in toBigDecimalValue and toBigIntegerValue.
     */
    private static final byte LAST_GROUP_INDEX = 21;
    private static final byte SHORT_MAX_INDEX = 9;
    private static final int BYTE_BUFFER_SIZE = 66;
    private static final int LONG_BUFFER_SIZE = 54;
    // log base 100 of 2: base-100 digits per bit
    private static final double LOG100_OF_TWO = 0.1505149978319906;
    private static final int GROUP_BUFFER_SIZE = 22;
    /**
     * Ready-made encoded values returned by pi(), e() and ln10(); each factory passes this shared
     * array straight to the byte-array constructor.
     */
    private static final byte PI_BYTES[] = {-63, 4, 15, 16, 93, 66, 36, 90, 80, 33, 39, 47, 27, 44, 39, 33, 80, 51, 29, 85, 21};
    private static final byte E_BYTES[] = {-63, 3, 72, 83, 82, 83, 85, 60, 5, 53, 36, 37, 3, 88, 48, 14, 53, 67, 25, 98, 77};
    private static final byte LN10_BYTES[] = {-63, 3, 31, 26, 86, 10, 30, 95, 5, 57, 85, 2, 80, 92, 46, 47, 85, 37, 43, 8, 61};
    /**
     * Assigned on the first getEngine call, which happens while MAX_LONG_BYTES is initialized;
     * since this field has no initializer of its own, the textual initialization order does not
     * reset it afterwards.
     */
    private static NumericEngine engine;
    /**
     * True only while getEngine constructs an engine; its own initializer runs after
     * MAX_LONG_BYTES, so it ends class initialization false either way.
     */
    private static boolean engineLoading = false;

    static  {
        // BigDecimal and BigInteger constants used by the zero and one comparisons in the
        // conversions and by toBigIntegerValue's power of 100.
        NEGATIVE_ZERO_VALUE = new BigDecimal("-0");
        ZERO_DECIMAL = BigDecimal.valueOf(0L);
        ONE_DECIMAL = BigDecimal.valueOf(1L);
        ZERO_INTEGER = BigInteger.valueOf(0L);
        HUNDRED_INTEGER = BigInteger.valueOf(100L);
    }

    /**
     * Prints the length, a colon and then each byte as a signed decimal, all on one line of
     * standard output.
     */
    private static void printBytes(byte rawBytes[]) {
        int number = rawBytes.length;
        System.out.print((new StringBuffer(String.valueOf(number))).append(": ").toString());
        for(int i = 0; i < number; i++)
            System.out.print((new StringBuffer(String.valueOf(rawBytes[i]))).append(" ").toString());

        System.out.println();
    }

    // Turns an exponent/base-100 digit array into the stored sign-encoded form
    public static byte[] encode(byte mantissa[], boolean positive) {
        // Expects element 0 to be the base-100 exponent and the rest digits 0..99. Worked example
        // for 123, array {1, 1, 23}: positive gives {-62, 2, 24}, since 1 + 193 = 194 wraps to -62
        // and each digit is stored plus one; negative gives {61, 100, 78, 102}, the complemented
        // first byte, each digit as 101 minus it, and a trailing 102.
        byte rawBytes[];
        int index;
        int length = mantissa.length;
        if(positive) {
            rawBytes = new byte[length];
            rawBytes[0] = (byte)(mantissa[0] + 128 + 65);
            for(int i = 1; i < length; i++)
                rawBytes[i] = (byte)(mantissa[i] + 1);

            return rawBytes;
        }
        // A negative value with fewer than 20 digits gets one extra byte for the 102 terminator;
        // at 20 digits there is no terminator, which is how decode and isValidBytes tell the two
        // cases apart.
        if(length - 1 < 20)
            rawBytes = new byte[length + 1];
        else
            rawBytes = new byte[length];
        rawBytes[0] = (byte)~((mantissa[0] + 128 + 65));
        for(index = 1; index < length; index++)
            rawBytes[index] = (byte)(101 - mantissa[index]);

        if(index <= 20)
            rawBytes[index] = 102;
        return rawBytes;
    }

    // Turns the stored sign-encoded form back into an exponent/base-100 digit array
    public static byte[] decode(byte rawBytes[]) {
        int number = rawBytes.length;
        if(!isPositiveBytes(rawBytes)) {
            byte mantissa[];
            // For negative arrays the last byte is treated as the terminator and dropped, except
            // for a 21-byte array whose last byte is not 102, which holds 20 digits and no
            // terminator.
            if((number - 1) == 20 && rawBytes[number - 1] != 102)
                mantissa = new byte[number];
            else
                mantissa = new byte[number - 1];
            // The int arithmetic goes past a byte, but the final cast keeps only the low eight
            // bits: for first byte 61 from the encode example, ~61 is -62, clearing bit 7 gives
            // -190, minus 65 is -255, whose low byte is the exponent 1.
            mantissa[0] = (byte)((~rawBytes[0] & ~0x80) - 65);
            for(int i = 1; i < mantissa.length; i++)
                mantissa[i] = (byte)(101 - rawBytes[i]);

            return mantissa;
        } else {
            byte mantissa[] = new byte[number];
            mantissa[0] = (byte)((rawBytes[0] & ~0x80) - 65);
            for(int i = 1; i < number; i++)
                mantissa[i] = (byte)(rawBytes[i] - 1);

            return mantissa;
        }
    }

    /**
     * Lets other code see that getEngine is in the middle of constructing the engine.
     */
    public static boolean isEngineLoading() {
        return engineLoading;
    }

    /**
     * Returns the cached engine, creating it on the first call; every conversion and operation
     * that needs the engine goes through here.
     */
    private static NumericEngine getEngine() {
        if(engine == null)
            try {
                engineLoading = true;
                // LnxLibServer is chosen only when the version system property named here is
                // present; if reading it throws SecurityException, DefaultNumericEngine is used
                // instead.
                if(System.getProperty("oracle.jserver.version") != null)
                    engine = new LnxLibServer();
                else
                    engine = new DefaultNumericEngine();
            } catch(SecurityException se) {
                engine = new DefaultNumericEngine();
            } finally {
                // The finally clause clears the flag even when a constructor throws something
                // other than SecurityException, which then propagates out of getEngine.
                engineLoading = false;
            }
        return engine;
    }

    /**
     * Infinities count as nonzero; only the single-byte zero returns false.
     */
    public static boolean isNonZeroBytes(byte rawBytes[])
    {
        return !isZero(rawBytes);
    }

    /**
     * Accepts zero, either infinity, or at most 20 in-range digits with nonzero first and last
     * digit, plus for negative values the 102 terminator unless there are exactly 20 digits.
     */
    public static boolean isValidBytes(byte rawBytes[])
    {
        int number = (byte)rawBytes.length;
        if(isPositiveBytes(rawBytes)) {
            // A positive one-byte array is valid only as zero, since a finite number needs at
            // least one digit.
            if(number == 1)
                return isZero(rawBytes);
            // Positive infinity's 101 would fail the digit range below, so it is accepted here,
            // and only at exactly two bytes.
            if(rawBytes[0] == -1 && rawBytes[1] == 101)
                return number == 2;
            if(number > 21)
                return false;
            // Stored byte 1 means digit 0, so a leading or trailing zero digit is rejected: {-63,
            // 2, 1}, exponent 0 with digits 1 and 0, is invalid.
            if(rawBytes[1] < 2 || rawBytes[number - 1] < 2)
                return false;
            for(int i = 1; i < number; i++)
                if(rawBytes[i] < 1 || rawBytes[i] > 100)
                    return false;

            return true;
        }
        // Negative values need exponent, one digit and terminator, three bytes; shorter arrays are
        // valid only as the one-byte negative infinity.
        if(number < 3)
            return isNegativeInfinity(rawBytes);
        if(number > 21)
            return false;
        // Without a terminator the array must be exactly 21 bytes, 20 digits; with one, the count
        // is shortened so the terminator is left out of the digit checks.
        if(rawBytes[number - 1] != 102) {
            if(number <= 20)
                return false;
        } else {
            number--;
        }
        // Stored 101 means digit 0, so this rejects leading and trailing zero digits as in the
        // positive branch.
        if(rawBytes[1] > 100 || rawBytes[number - 1] > 100)
            return false;
        for(int i = 1; i < number; i++)
            if(rawBytes[i] < 2 || rawBytes[i] > 101)
                return false;

        return true;
    }

    /**
     * Writes exactly two characters with a leading zero, e.g. 7 as "07", and "00" for values
     * outside 0..99; used for pairs after the first so interior zeros are kept.
     */
    private static void writeTwoDigits(byte number, char string[], int startIndex) {
        if(number < 0) {
            string[startIndex] = '0';
            string[startIndex + 1] = '0';
        } else
        if(number < 10) {
            string[startIndex] = '0';
            string[startIndex + 1] = (char)(48 + number);
        } else
        if(number < 100) {
            string[startIndex] = (char)(48 + number / 10);
            string[startIndex + 1] = (char)(48 + number % 10);
        } else {
            string[startIndex] = '0';
            string[startIndex + 1] = '0';
        }
    }

    /**
     * Writes a pair without leading zero and returns how many characters it wrote, which callers
     * add to their position: 7 gives one, 45 gives two, 100 to 127 give three with a leading '1',
     * and a negative value writes nothing and returns 0.
     */
    private static int writeDigits(byte number, char string[], int startIndex) {
        if(number < 0)
            return 0;
        if(number < 10) {
            string[startIndex] = (char)(48 + number);
            return 1;
        }
        if(number < 100) {
            string[startIndex] = (char)(48 + number / 10);
            string[startIndex + 1] = (char)(48 + number % 10);
            return 2;
        } else {
            string[startIndex] = '1';
            string[startIndex + 1] = (char)(48 + number / 10 - 10);
            string[startIndex + 2] = (char)(48 + number % 10);
            return 3;
        }
    }

    /**
     * Converts in stages: finds the decimal exponent, turns the unscaled integer's bytes into
     * base-1,000,000 groups, splits the groups into base-100 pairs, shifts them by one decimal
     * digit when the scale is odd, rounds to 20 pairs and derives the base-100 exponent. Throws
     * SQLException when the unscaled value needs more than 54 bytes or the exponent is out of
     * range.
     */
    public static byte[] fromBigDecimal(BigDecimal bigDecimalValue) throws SQLException {
        byte rawBytes[] = new byte[66];
        long tempBuffer[] = new long[54];
        long magnitudeBuffer[] = new long[22];
        int tempBufferNumber = 0;
        byte magnitudeBufferNumber = 21;
        byte mantissaBufferNumber = magnitudeBufferNumber;
        int mantissaNumber = 0;
        BigDecimal absBigDecimal = bigDecimalValue.abs();
        // compareTo ignores scale, so 0.000 and 0E+5 also take the zero branch.
        if(bigDecimalValue.compareTo(ZERO_DECIMAL) != 0 && bigDecimalValue.compareTo(NEGATIVE_ZERO_VALUE) != 0) {
            boolean positive = bigDecimalValue.signum() != -1;
            int ds = bigDecimalValue.scale();
            int shift = 0;
            // decimal exponent: count of integer digits, or negative count for fractions
            int exponent;
            // The loop counts decimal places to the first significant digit: 123 stops at shift 3
            // (0.123), giving exponent 3; 0.05 stops at shift 2 (5), giving -2.
            if(absBigDecimal.compareTo(ONE_DECIMAL) == -1) {
                do
                    shift++;
                while(absBigDecimal.movePointRight(shift).compareTo(ONE_DECIMAL) < 0);
                exponent = -shift;
            } else {
                do
                    shift++;
                while(absBigDecimal.movePointLeft(shift).compareTo(ONE_DECIMAL) >= 0);
                exponent = shift;
            }

            // movePointRight by the scale yields the unscaled value for positive and negative
            // scales alike: 1.5 (unscaled 15, scale 1) gives 15 and 1E+19 gives 1. toByteArray is
            // big-endian and may start with a zero sign byte.
            byte mantissa[] = absBigDecimal.movePointRight(ds).toBigInteger().toByteArray();
            // 54 bytes is tempBuffer's size; a longer magnitude would not fit, and the same error
            // as an oversized exponent is raised.
            if(mantissa.length > 54)
                throw new SQLException(ErrorMessages.getMessage((byte)3));
            // Bytes are widened as unsigned 0..255 so the shifts below combine them correctly.
            for(int i = 0; i < mantissa.length; i++)
                if(mantissa[i] < 0)
                    tempBuffer[i] = mantissa[i] + 256;
                else
                    tempBuffer[i] = mantissa[i];

            // convert the binary magnitude into base-1000000 groups
            int mantissaLength = mantissa.length;
            // Takes length mod 3 leading bytes first so the rest come in whole 3-byte blocks; with
            // a multiple of 3 it takes a full block, whose value up to 16,777,215 can exceed one
            // group and is split into two.
            switch(mantissaLength % 3) {
            case 1:
                magnitudeBuffer[magnitudeBufferNumber] = tempBuffer[tempBufferNumber++];
                mantissaLength--;
                break;

            case 2:
                magnitudeBuffer[magnitudeBufferNumber] = tempBuffer[tempBufferNumber] << 8;
                magnitudeBuffer[magnitudeBufferNumber] += tempBuffer[++tempBufferNumber];
                tempBufferNumber++;
                mantissaLength -= 2;
                break;

            default:
                long temp = tempBuffer[tempBufferNumber] << 16;
                temp += tempBuffer[++tempBufferNumber] << 8;
                temp += tempBuffer[++tempBufferNumber];
                magnitudeBuffer[magnitudeBufferNumber] = temp % 1000000L;
                magnitudeBuffer[magnitudeBufferNumber - 1] = temp / 1000000L;
                mantissaBufferNumber -= magnitudeBuffer[magnitudeBufferNumber - 1] != 0L ? 1 : 0;
                tempBufferNumber++;
                mantissaLength -= 3;
                break;
            }
            // Each 3-byte block is folded in as two 12-bit pieces: every existing group is
            // multiplied by 4096 and the piece added, with carries passed upward in base
            // 1,000,000; 999,999 times 4096 plus a carry stays far inside a long.
            for(; mantissaLength != 0; mantissaLength -= 3) {
                long work1 = tempBuffer[tempBufferNumber] << 4;
                work1 += tempBuffer[tempBufferNumber + 1] >> 4;
                for(byte groupIndex = 21; groupIndex >= mantissaBufferNumber; groupIndex--) {
                    work1 += magnitudeBuffer[groupIndex] << 12;
                    magnitudeBuffer[groupIndex] = work1 % 1000000L;
                    work1 /= 1000000L;
                }

                // A leftover carry becomes a new most significant group, so mantissaBufferNumber
                // keeps indexing the top group.
                if(work1 != 0L) {
                    mantissaBufferNumber--;
                    magnitudeBuffer[mantissaBufferNumber] = work1;
                }
                work1 = tempBuffer[tempBufferNumber + 1] & 15L;
                work1 <<= 8;
                work1 += tempBuffer[tempBufferNumber + 2];
                for(byte groupIndex = 21; groupIndex >= mantissaBufferNumber; groupIndex--) {
                    work1 += magnitudeBuffer[groupIndex] << 12;
                    magnitudeBuffer[groupIndex] = work1 % 1000000L;
                    work1 /= 1000000L;
                }

                if(work1 != 0L) {
                    mantissaBufferNumber--;
                    magnitudeBuffer[mantissaBufferNumber] = work1;
                }
                tempBufferNumber += 3;
            }

            int mantissaBufferFilled;
            // The top group may hold one to three nonzero pairs, so its leading zero pairs are
            // skipped: 12345 gives 1, 23, 45 and a count of 3*(21-index)+3, while 2345 gives 23,
            // 45 and +2. Lower groups always contribute three pairs each.
            if((rawBytes[mantissaNumber] = (byte)(magnitudeBuffer[mantissaBufferNumber] / 10000L)) != 0) {
                mantissaBufferFilled = 3 * (21 - mantissaBufferNumber) + 3;
                rawBytes[mantissaNumber + 1] = (byte)(magnitudeBuffer[mantissaBufferNumber] % 10000L / 100L);
                rawBytes[mantissaNumber + 2] = (byte)(magnitudeBuffer[mantissaBufferNumber] % 100L);
                mantissaNumber += 3;
            } else
            if((rawBytes[mantissaNumber] = (byte)(magnitudeBuffer[mantissaBufferNumber] % 10000L / 100L)) != 0) {
                mantissaBufferFilled = 3 * (21 - mantissaBufferNumber) + 2;
                rawBytes[mantissaNumber + 1] = (byte)(magnitudeBuffer[mantissaBufferNumber] % 100L);
                mantissaNumber += 2;
            } else {
                rawBytes[mantissaNumber] = (byte)magnitudeBuffer[mantissaBufferNumber];
                mantissaBufferFilled = 3 * (21 - mantissaBufferNumber) + 1;
                mantissaNumber++;
            }
            for(byte groupIndex = (byte)(mantissaBufferNumber + 1); groupIndex <= 21; groupIndex++) {
                rawBytes[mantissaNumber] = (byte)(magnitudeBuffer[groupIndex] / 10000L);
                rawBytes[mantissaNumber + 1] = (byte)(magnitudeBuffer[groupIndex] % 10000L / 100L);
                rawBytes[mantissaNumber + 2] = (byte)(magnitudeBuffer[groupIndex] % 100L);
                mantissaNumber += 3;
            }

            // Trailing zero pairs only shrink the count; their bytes stay in rawBytes.
            for(int i = mantissaNumber - 1; i >= 0 && rawBytes[i] == 0; i--)
                mantissaBufferFilled--;

            // an odd scale, negative ones too (1E+19), leaves the digits off by one decimal place
            if((ds & 1) != 0) {
                // Pairs were cut from the right end of the unscaled integer, so with an odd scale
                // each decimal digit sits one place off its pair. Example 1.5: unscaled 15, scale
                // 1, pairs {15}, which the right shift below turns into {1, 50}, read with base
                // exponent 0 as 1 + 50/100.
                byte mantissaRounded[] = new byte[mantissaBufferFilled + 1];
                int locationNumber;
                // A leading pair above 9 has two digits, so every digit moves one place right:
                // each new pair takes the tens of its own pair and the units of the pair before,
                // and a new last pair holds the old last units digit, counted only if nonzero.
                if(rawBytes[0] > 9) {
                    mantissaRounded[mantissaBufferFilled] = (byte)((rawBytes[mantissaBufferFilled - 1] % 10) * 10);
                    for(locationNumber = mantissaBufferFilled - 1; locationNumber > 0; locationNumber--)
                        mantissaRounded[locationNumber] = (byte)(rawBytes[locationNumber] / 10 + (rawBytes[locationNumber - 1] % 10) * 10);

                    mantissaRounded[locationNumber] = (byte)(rawBytes[locationNumber] / 10);
                    if(mantissaRounded[mantissaBufferFilled] > 0)
                        mantissaBufferFilled++;
                } else {
                    // A one-digit leading pair moves every digit one place left instead: 0.5 has
                    // unscaled 5, scale 1 and pairs {5}, which become {50}; a new last pair of 0
                    // is dropped from the count.
                    for(locationNumber = 0; locationNumber < mantissaBufferFilled - 1; locationNumber++)
                        mantissaRounded[locationNumber] = (byte)((rawBytes[locationNumber] % 10) * 10 + rawBytes[locationNumber + 1] / 10);

                    mantissaRounded[locationNumber] = (byte)((rawBytes[locationNumber] % 10) * 10);
                    if(mantissaRounded[mantissaBufferFilled - 1] == 0)
                        mantissaBufferFilled--;
                }
                System.arraycopy(mantissaRounded, 0, rawBytes, 0, mantissaBufferFilled);
            }
            // Keeps 20 pairs and rounds half up on the 21st: a pair that reaches 100 becomes 0 and
            // carries left, and an overflow of pair 0 sets it to 1 and raises the decimal
            // exponent. For instance 20 pairs of 99 followed by 50 collapse to the single pair 1
            // once trailing zeros are trimmed.
            if(mantissaBufferFilled > 20) {
                int locationNumber = 20;
                mantissaBufferFilled = 20;
                if(rawBytes[locationNumber] >= 50) {
                    locationNumber--;
                    rawBytes[locationNumber]++;
                    while(rawBytes[locationNumber] == 100) {
                        if(locationNumber == 0) {
                            exponent++;
                            rawBytes[locationNumber] = 1;
                            break;
                        }
                        rawBytes[locationNumber] = 0;
                        locationNumber--;
                        rawBytes[locationNumber]++;
                    }

                    for(int i = mantissaBufferFilled - 1; i >= 0 && rawBytes[i] == 0; i--)
                        mantissaBufferFilled--;

                }
            }
            // Turns the decimal exponent into a base-100 one with truncating division; for
            // fractions the first pair shows whether the first significant digit is the tens or
            // units digit of its pair. Examples: 123 has 3, giving (3-1)/2 = 1; 0.05 has -2 and
            // first pair 5, giving -(4)/2+1 = -1; 0.15 has -1 and first pair 15, giving -(3)/2 =
            // -1.
            int baseExponent;
            if(exponent <= 0) {
                if(rawBytes[0] < 10)
                    baseExponent = -(2 - exponent) / 2 + 1;
                else
                    baseExponent = -(2 - exponent) / 2;
            } else {
                baseExponent = (exponent - 1) / 2;
            }
            if(baseExponent > 62)
                throw new SQLException(ErrorMessages.getMessage((byte)3));
            // Exponents of -65 and below are refused; -65 itself would produce first byte 128, the
            // pattern of zero.
            if(baseExponent <= -65)
                throw new SQLException(ErrorMessages.getMessage((byte)2));
            // Builds the array encode expects: element 0 the base-100 exponent, then the kept
            // pairs.
            byte digits[] = new byte[mantissaBufferFilled + 1];
            digits[0] = (byte)baseExponent;
            System.arraycopy(rawBytes, 0, digits, 1, mantissaBufferFilled);
            return encode(digits, positive);
        } else {
            return zeroBytes();
        }
    }

    /**
     * Follows the same byte-to-group-to-pair path as fromBigDecimal, with no scale to align; the
     * base-100 exponent is estimated from the bit length rather than searched for, then bounded by
     * the pair count.
     */
    public static byte[] fromBigInteger(BigInteger bigIntegerValue) throws SQLException {
        byte rawBytes[] = new byte[66];
        long tempBuffer[] = new long[54];
        long magnitudeBuffer[] = new long[22];
        int tempBufferNumber = 0;
        byte magnitudeBufferNumber = 21;
        byte mantissaBufferNumber = magnitudeBufferNumber;
        int mantissaNumber = 0;
        boolean positive = true;
        // Zero has no bit length to estimate from, so it returns the zero encoding first.
        if(bigIntegerValue.compareTo(ZERO_INTEGER) == 0)
            return zeroBytes();
        byte absMantissa[];
        int exponent;
        if(bigIntegerValue.signum() == -1) {
            BigInteger absBigInteger = bigIntegerValue.abs();
            positive = false;
            absMantissa = absBigInteger.toByteArray();
            // floor(bitLength times log100 2) estimates the base-100 exponent: 100 has 7 bits, and
            // 7 times 0.1505 floors to 1.
            exponent = (int)Math.floor(absBigInteger.bitLength() * LOG100_OF_TWO);
        } else {
            absMantissa = bigIntegerValue.toByteArray();
            exponent = (int)Math.floor(bigIntegerValue.bitLength() * LOG100_OF_TWO);
        }
        // Same 54-byte bound as fromBigDecimal, tied to tempBuffer's size.
        if(absMantissa.length > 54)
            throw new SQLException(ErrorMessages.getMessage((byte)3));
        for(int i = 0; i < absMantissa.length; i++)
            if(absMantissa[i] < 0)
                tempBuffer[i] = absMantissa[i] + 256;
            else
                tempBuffer[i] = absMantissa[i];

        // convert the binary magnitude into base-1000000 groups
        int mantissaLength = absMantissa.length;
        switch(mantissaLength % 3) {
        case 1:
            magnitudeBuffer[magnitudeBufferNumber] = tempBuffer[tempBufferNumber++];
            mantissaLength--;
            break;

        case 2:
            magnitudeBuffer[magnitudeBufferNumber] = tempBuffer[tempBufferNumber] << 8;
            magnitudeBuffer[magnitudeBufferNumber] += tempBuffer[++tempBufferNumber];
            tempBufferNumber++;
            mantissaLength -= 2;
            break;

        default:
            long temp = tempBuffer[tempBufferNumber] << 16;
            temp += tempBuffer[++tempBufferNumber] << 8;
            temp += tempBuffer[++tempBufferNumber];
            magnitudeBuffer[magnitudeBufferNumber] = temp % 1000000L;
            magnitudeBuffer[magnitudeBufferNumber - 1] = temp / 1000000L;
            mantissaBufferNumber -= magnitudeBuffer[magnitudeBufferNumber - 1] != 0L ? 1 : 0;
            tempBufferNumber++;
            mantissaLength -= 3;
            break;
        }
        for(; mantissaLength != 0; mantissaLength -= 3) {
            long work1 = tempBuffer[tempBufferNumber] << 4;
            work1 += tempBuffer[tempBufferNumber + 1] >> 4;
            for(byte groupIndex = 21; groupIndex >= mantissaBufferNumber; groupIndex--) {
                work1 += magnitudeBuffer[groupIndex] << 12;
                magnitudeBuffer[groupIndex] = work1 % 1000000L;
                work1 /= 1000000L;
            }

            if(work1 != 0L) {
                mantissaBufferNumber--;
                magnitudeBuffer[mantissaBufferNumber] = work1;
            }
            work1 = tempBuffer[tempBufferNumber + 1] & 15L;
            work1 <<= 8;
            work1 += tempBuffer[tempBufferNumber + 2];
            for(byte groupIndex = 21; groupIndex >= mantissaBufferNumber; groupIndex--) {
                work1 += magnitudeBuffer[groupIndex] << 12;
                magnitudeBuffer[groupIndex] = work1 % 1000000L;
                work1 /= 1000000L;
            }

            if(work1 != 0L) {
                mantissaBufferNumber--;
                magnitudeBuffer[mantissaBufferNumber] = work1;
            }
            tempBufferNumber += 3;
        }

        int mantissaLengthBeforeShift;
        // Same top-group unpacking as in fromBigDecimal; mantissaLengthBeforeShift counts pairs
        // before trailing zeros are dropped.
        if((rawBytes[mantissaNumber] = (byte)(magnitudeBuffer[mantissaBufferNumber] / 10000L)) != 0) {
            mantissaLengthBeforeShift = 3 * (21 - mantissaBufferNumber) + 3;
            rawBytes[mantissaNumber + 1] = (byte)(magnitudeBuffer[mantissaBufferNumber] % 10000L / 100L);
            rawBytes[mantissaNumber + 2] = (byte)(magnitudeBuffer[mantissaBufferNumber] % 100L);
            mantissaNumber += 3;
        } else
        if((rawBytes[mantissaNumber] = (byte)(magnitudeBuffer[mantissaBufferNumber] % 10000L / 100L)) != 0) {
            mantissaLengthBeforeShift = 3 * (21 - mantissaBufferNumber) + 2;
            rawBytes[mantissaNumber + 1] = (byte)(magnitudeBuffer[mantissaBufferNumber] % 100L);
            mantissaNumber += 2;
        } else {
            rawBytes[mantissaNumber] = (byte)magnitudeBuffer[mantissaBufferNumber];
            mantissaLengthBeforeShift = 3 * (21 - mantissaBufferNumber) + 1;
            mantissaNumber++;
        }
        for(byte groupIndex = (byte)(mantissaBufferNumber + 1); groupIndex <= 21; groupIndex++) {
            rawBytes[mantissaNumber] = (byte)(magnitudeBuffer[groupIndex] / 10000L);
            rawBytes[mantissaNumber + 1] = (byte)(magnitudeBuffer[groupIndex] % 10000L / 100L);
            rawBytes[mantissaNumber + 2] = (byte)(magnitudeBuffer[groupIndex] % 100L);
            mantissaNumber += 3;
        }

        // the bit-length estimate can be one too high; the digit count bounds it
        if(exponent >= mantissaLengthBeforeShift)
            exponent = mantissaLengthBeforeShift - 1;

        for(int i = mantissaNumber - 1; i >= 0 && rawBytes[i] == 0; i--)
            mantissaLengthBeforeShift--;

        // This limit is 20 digits, as in fromBigDecimal. Rounding reads the digit at index 20
        // while keeping 20.
        if(mantissaLengthBeforeShift > 20) {
            int locationNumber = 20;
            mantissaLengthBeforeShift = 20;
            // Same half-up rounding on the 21st pair as fromBigDecimal; here the carry raises an
            // exponent that is already base 100.
            if(rawBytes[locationNumber] >= 50) {
                locationNumber--;
                rawBytes[locationNumber]++;
                while(rawBytes[locationNumber] == 100) {
                    if(locationNumber == 0) {
                        exponent++;
                        rawBytes[locationNumber] = 1;
                        break;
                    }
                    rawBytes[locationNumber] = 0;
                    locationNumber--;
                    rawBytes[locationNumber]++;
                }

                for(int i = mantissaLengthBeforeShift - 1; i >= 0 && rawBytes[i] == 0; i--)
                    mantissaLengthBeforeShift--;

            }
        }
        // No lower bound check: a nonzero integer always has base-100 exponent 0 or more.
        if(exponent > 62)
            throw new SQLException(ErrorMessages.getMessage((byte)3));
        byte mantissa[] = new byte[mantissaLengthBeforeShift + 1];
        mantissa[0] = (byte)exponent;
        System.arraycopy(rawBytes, 0, mantissa, 1, mantissaLengthBeforeShift);
        return encode(mantissa, positive);
    }

    /**
     * Parses plain decimal text with an optional leading minus. scale must equal the number of
     * digits after the decimal point, since the integer part's length is computed from it; text
     * starting with "0." takes a separate path that ignores scale. More than 40 significant digits
     * are cut and rounded. An empty string makes charAt throw StringIndexOutOfBoundsException.
     */
    public static byte[] fromString(String stringValue, int scale) throws SQLException {
        int index = 0;
        byte number[] = new byte[22];
        int mantissaNumber = 0;
        boolean positive = true;
        int truncated = 0;
        int fpFlag = 0;
        int exponent = 0;
        int digitCount = 0;
        int skippedDigits = 0;
        int maxDigits = 40;
        int roundDigitIndex = 0;
        int start = 0;
        int length = stringValue.length();
        // The sign is consumed here and string holds only the characters after it, so later
        // indexes are relative to the digits.
        if(stringValue.charAt(0) == '-') {
            length--;
            positive = false;
            start = 1;
        }
        int end = length;
        char string[] = new char[length];
        stringValue.getChars(start, length + start, string, 0);
        // Values below 1 written as "0." take this path; trailing zeros are removed first so the
        // digit count is exact.
        if(length >= 2 && string[0] == '0' && string[1] == '.') {
            while(end > 0 && string[end - 1] == '0')
                end--;
            int stringStart = 2;
            // Only zeros after the point, like "0.000", give the zero encoding.
            if(stringStart == end)
                return zeroBytes();
            // The exponent starts at -1 and drops by one per leading "00" pair. Worked example
            // "0.0012": one zero pair is skipped, the exponent becomes -2, and "12" fills digit 0,
            // giving 12 times 100^-2.
            exponent--;
            for(; stringStart < end - 1 && string[stringStart] == '0' && string[stringStart + 1] == '0'; stringStart += 2) {
                exponent--;
                skippedDigits += 2;
            }

            if(exponent <= -65)
                throw new SQLException(ErrorMessages.getMessage((byte)2));
            // Keeps 40 significant digits after the skipped zero pairs; roundDigitIndex marks the
            // first dropped character, read later for rounding.
            if(end - stringStart > maxDigits) {
                int cutOff = 2 + maxDigits;
                if(skippedDigits > 0)
                    cutOff += skippedDigits;
                if(cutOff <= end)
                    end = cutOff;
                roundDigitIndex = end;
                truncated = 1;
            }
            // fill the digit pairs from the end backwards
            int slot = (end - stringStart) >> 1;
            // With an odd digit count the last digit fills a pair alone as its tens digit: "0.5"
            // gives the pair 50 at slot 0 with exponent -1.
            if((end - stringStart) % 2 != 0) {
                number[slot] = (byte)(Integer.parseInt(new String(string, end - 1, 1)) * 10);
                digitCount++;
                end--;
            }
            while(end > stringStart) {
                slot--;
                number[slot] = (byte)Integer.parseInt(new String(string, end - 2, 2));
                end -= 2;
                digitCount++;
            }
        } else {
            // Trailing fraction zeros are dropped while scale counts them down: "12.30" with scale
            // 2 becomes "12.3" with scale 1.
            while(scale > 0 && end > 0 && string[end - 1] == '0') {
                end--;
                scale--;
            }

            // Once no fraction remains, a bare trailing point is removed and each trailing "00"
            // pair raises the exponent instead: "1200" becomes "12" with exponent 1.
            if(scale == 0 && end > 1) {
                if(string[end - 1] == '.')
                    end--;
                while(end > 1 && string[end - 2] == '0' && string[end - 1] == '0') {
                    end -= 2;
                    exponent++;
                }
            }
            if(exponent > 62)
                throw new SQLException(ErrorMessages.getMessage((byte)3));
            // fpFlag records whether a '.' appears anywhere in the original text, so the
            // truncation below counts that character as not a digit.
            for(int i = 0; i < length; i++)
                if(string[i] == '.') {
                    fpFlag = 1;
                    break;
                }

            // Cuts to 40 digits plus the point, lowers scale by the characters dropped (not below
            // 0) and marks the first dropped character for rounding.
            if(end - index - (fpFlag != 0 ? 1 : 0) > maxDigits) {
                int keptLength = maxDigits + (fpFlag != 0 ? 1 : 0);
                int droppedCount = end - keptLength;
                end = keptLength;
                scale -= droppedCount;
                if(scale < 0)
                    scale = 0;
                truncated = 1;
                roundDigitIndex = end;
            }
            // Integer part length: all kept characters when scale is 0, otherwise everything
            // before the point; for "12.3" with scale 1 that is 4 - 1 - 1 = 2.
            int integerDigits = scale == 0 ? end : end - scale - 1;
            int firstPair;
            // An odd number of integer digits puts a single digit in the first pair so the rest
            // pair up toward the point: "12345" becomes 1, 23, 45 with exponent 2.
            if(integerDigits % 2 != 0) {
                firstPair = Integer.parseInt(new String(string, index, 1));
                index++;
                integerDigits--;
                // When that single leading digit comes with 41 kept characters, the last one is
                // dropped as well, scale drops by one, and that character becomes the rounding
                // digit.
                if(end - 1 == maxDigits) {
                    scale--;
                    end--;
                    truncated = 1;
                    roundDigitIndex = end;
                }
            } else {
                firstPair = Integer.parseInt(new String(string, index, 2));
                index += 2;
                integerDigits -= 2;
            }
            number[mantissaNumber] = (byte)firstPair;
            mantissaNumber++;
            digitCount++;
            // Each further integer pair raises the exponent by one, on top of any "00" pairs
            // stripped earlier.
            while(integerDigits > 0) {
                number[mantissaNumber] = (byte)Integer.parseInt(new String(string, index, 2));
                mantissaNumber++;
                index += 2;
                exponent++;
                integerDigits -= 2;
                digitCount++;
            }
            // fractional digits are read from the end backwards
            if(index < end) {
                // Fraction pairs are written from the rightmost slot back toward the integer
                // pairs. An odd scale means the last fraction digit stands alone as a tens digit:
                // "12.3" puts 30 in slot 1, giving pairs 12, 30 and exponent 0.
                if(scale % 2 != 0) {
                    mantissaNumber += scale / 2;
                    number[mantissaNumber] = (byte)(Integer.parseInt(new String(string, end - 1, 1)) * 10);
                    end--;
                    scale--;
                } else {
                    mantissaNumber += scale / 2 - 1;
                    number[mantissaNumber] = (byte)Integer.parseInt(new String(string, end - 2, 2));
                    end -= 2;
                    scale -= 2;
                }
                digitCount++;
                mantissaNumber--;
            }
            // Remaining fraction digits go two at a time, each into the slot left of the previous
            // one.
            while(scale > 0) {
                number[mantissaNumber] = (byte)Integer.parseInt(new String(string, end - 2, 2));
                mantissaNumber--;
                end -= 2;
                scale -= 2;
                digitCount++;
            }
        }
        // If the first dropped decimal digit is 5 or more, the last kept pair is increased by one
        // with carries as in the other converters; an overflow of pair 0 sets it to 1 and raises
        // the base-100 exponent, then trailing zero pairs are trimmed.
        if(truncated != 0) {
            int roundIndex = digitCount;
            if(Integer.parseInt(new String(string, roundDigitIndex, 1)) >= 5) {
                roundIndex--;
                number[roundIndex]++;
                while(number[roundIndex] == 100) {
                    if(roundIndex == 0) {
                        exponent++;
                        number[roundIndex] = 1;
                        break;
                    }
                    number[roundIndex] = 0;
                    roundIndex--;
                    number[roundIndex]++;
                }
                for(int i = digitCount - 1; i >= 0 && number[i] == 0; i--)
                    digitCount--;

            }
        }
        byte mantissa[] = new byte[digitCount + 1];
        mantissa[0] = (byte)exponent;
        System.arraycopy(number, 0, mantissa, 1, digitCount);
        return encode(mantissa, positive);
    }

    /**
     * Builds a value from separate sign, exponent, precision and digit text entirely in the
     * engine; the two boolean arguments are passed through unchanged.
     */
    public static OracleNumber fromComponents(String sign, boolean checkInvalid, int exponent, boolean checkOverflow, int precision, String snumber) throws SQLException {
        return new OracleNumber(getEngine().lnxcpn(sign, checkInvalid, exponent, checkOverflow, precision, snumber));
    }

    /**
     * Like the other arithmetic and math methods, passes the encoded bytes of this value, and of
     * the other operand where there is one, to the shared engine and wraps the bytes it returns in
     * a new instance.
     */
    public OracleNumber modValue(OracleNumber number) throws SQLException {
        return new OracleNumber(getEngine().lnxmod(rawBytes(), number.rawBytes()));
    }

    public OracleNumber negateValue() throws SQLException {
        return new OracleNumber(getEngine().lnxneg(rawBytes()));
    }

    public OracleNumber subtract(OracleNumber number) throws SQLException {
        return new OracleNumber(getEngine().lnxsub(rawBytes(), number.rawBytes()));
    }

    /**
     * Zero is tested first because its first byte has the sign bit set and isPositiveBytes would
     * call it positive; negative infinity gives -1 and positive infinity 1.
     */
    public int signum() {
        if(isZero(rawBytes()))
            return 0;
        return !isPositiveBytes(rawBytes()) ? -1 : 1;
    }

    /**
     * True encodes as 1 and false as zero, both through the engine's long conversion.
     */
    public static byte[] fromBoolean(boolean booleanValue) {
        if(booleanValue)
            return fromLong(1L);
        else
            return fromLong(0L);
    }

    /**
     * Bit 7 of the first byte is the sign: set for positive values, zero and positive infinity,
     * clear for negative values and negative infinity.
     */
    public static boolean isPositiveBytes(byte rawBytes[]) {
        return (rawBytes[0] & SIGN_OFFSET) != 0;
    }

    public static boolean isZero(byte rawBytes[]) {
        return rawBytes[0] == MIN_BYTE && rawBytes.length == 1;
    }

    /**
     * True for either infinity pattern, each matched by exact bytes and length.
     */
    public static boolean isInfinity(byte rawBytes[]) {
        return rawBytes.length == 2 && rawBytes[0] == -1 && rawBytes[1] == 101 || rawBytes[0] == 0 && rawBytes.length == 1;
    }

    public static boolean isNegativeInfinity(byte rawBytes[]) {
        return rawBytes[0] == 0 && rawBytes.length == 1;
    }

    public static boolean isPositiveInfinity(byte rawBytes[]) {
        return rawBytes.length == 2 && rawBytes[0] == -1 && rawBytes[1] == 101;
    }

    /**
     * First byte 255 followed by 101, a digit byte that finite positive values never use.
     */
    public static byte[] positiveInfinityBytes() {
        byte rawBytes[] = new byte[2];
        rawBytes[0] = -1;
        rawBytes[1] = 101;
        return rawBytes;
    }

    public static byte[] negativeInfinityBytes() {
        byte rawBytes[] = new byte[1];
        rawBytes[0] = 0;
        return rawBytes;
    }

    /**
     * A single byte 0x80 with no digits, the only one-byte positive pattern isValidBytes accepts.
     */
    public static byte[] zeroBytes() {
        byte rawBytes[] = new byte[1];
        rawBytes[0] = MIN_BYTE;
        return rawBytes;
    }

    public static byte[] fromByte(byte byteValue) {
        return fromLong(byteValue);
    }

    /**
     * Zero and negative zero compare equal, so both become the zero encoding; infinities get the
     * fixed patterns and all other values are converted by the engine.
     */
    public static byte[] fromDouble(double doubleValue) throws SQLException {
        if(doubleValue != 0.0D && doubleValue != -0D) {
            if(doubleValue == (1.0D / 0.0D))
                return positiveInfinityBytes();
            if(doubleValue == (-1.0D / 0.0D))
                return negativeInfinityBytes();
            else
                return getEngine().lnxren(doubleValue);
        } else {
            return zeroBytes();
        }
    }

    /**
     * Same cases as fromDouble, with the float passed to the engine's lnxren.
     */
    public static byte[] fromFloat(float floatValue) {
        if(floatValue != 0.0F && floatValue != -0F) {
            if(floatValue == (1.0F / 0.0F))
                return positiveInfinityBytes();
            if(floatValue == (-1.0F / 0.0F))
                return negativeInfinityBytes();
            else
                return getEngine().lnxren(floatValue);
        } else {
            return zeroBytes();
        }
    }

    public static byte[] fromInt(int intValue) {
        return fromLong(intValue);
    }

    /**
     * All integer conversions funnel through the engine here; byte, short, int and boolean widen
     * to long first.
     */
    public static byte[] fromLong(long longValue) {
        return getEngine().lnxmin(longValue);
    }

    public static byte[] fromShort(short shortValue) {
        return fromLong(shortValue);
    }

    /**
     * Zero and the infinities are mapped directly, so the engine only sees finite nonzero values.
     */
    public static double toDoubleValue(byte rawBytes[]) {
        if(isZero(rawBytes))
            return 0.0D;
        if(isPositiveInfinity(rawBytes))
            return (1.0D / 0.0D);
        if(isNegativeInfinity(rawBytes))
            return (-1.0D / 0.0D);
        else
            return getEngine().lnxnur(rawBytes);
    }

    /**
     * Computes the double and narrows it, so the float result can round or overflow to infinity.
     */
    public static float toFloatValue(byte rawBytes[]) {
        return (float)toDoubleValue(rawBytes);
    }

    /**
     * Goes through toLongValue, so values outside the long range fail there; this adds the int
     * range check, 0xffffffff80000000L being Integer.MIN_VALUE as a long.
     */
    public static int toIntValue(byte rawBytes[]) throws SQLException {
        long i = toLongValue(rawBytes);
        if(i > 0x7fffffffL || i < 0xffffffff80000000L)
            throw new SQLException(ErrorMessages.getMessage((byte)3));
        else
            return (int)i;
    }

    /**
     * Zero returns early; infinities and values above MAX_LONG_BYTES or below MIN_LONG_BYTES by
     * compareBytes raise SQLException, so only values within the long range reach the engine.
     */
    public static long toLongValue(byte rawBytes[]) throws SQLException {
        if(isZero(rawBytes))
            return 0L;
        if(isInfinity(rawBytes) || compareBytes(rawBytes, MAX_LONG_BYTES) > 0 || compareBytes(rawBytes, MIN_LONG_BYTES) < 0)
            throw new SQLException(ErrorMessages.getMessage((byte)3));
        else
            return getEngine().lnxsni(rawBytes);
    }

    public static short toShortValue(byte rawBytes[]) throws SQLException {
        long i = toLongValue(rawBytes);
        if(i > 32767L || i < -32768L)
            throw new SQLException(ErrorMessages.getMessage((byte)3));
        else
            return (short)(int)i;
    }

    public static byte toByteValue(byte rawBytes[]) throws SQLException {
        long byteValue = toLongValue(rawBytes);
        if(byteValue > 127L || byteValue < -128L)
            throw new SQLException(ErrorMessages.getMessage((byte)3));
        else
            return (byte)(int)byteValue;
    }

    /**
     * An encoding is an integer when its digit count is at most exponent + 1, the number of pairs
     * left of the point: 1200 is {12} with exponent 1 (1 is at most 2), 1.5 is {1, 50} with
     * exponent 0 (2 exceeds 1), and 0.5 with exponent -1 allows no pairs.
     */
    private static boolean isIntegerBytes(byte rawBytes[]) {
        if(isZero(rawBytes))
            return true;
        if(isInfinity(rawBytes))
            return false;
        byte number[] = decode(rawBytes);
        if((byte)(number.length - 1) > number[0] + 1)
            return false;
        else
            return true;
    }

    /**
     * Packs all base-100 digits into one integer through base-65536 groups, then moves the decimal
     * point by twice the base-100 position of the last pair.
     */
    public static BigDecimal toBigDecimalValue(byte rawBytes[]) throws SQLException {
        long groups[] = new long[10];
        int lastGroup = 9;
        int digitIndex = 1;
        int outIndex = 0;
        if(isZero(rawBytes))
            return ZERO_DECIMAL;
        if(isInfinity(rawBytes))
            throw new SQLException(ErrorMessages.getMessage((byte)3));
        boolean positive = isPositiveBytes(rawBytes);
        byte mantissa[] = decode(rawBytes);
        int digitCount;
        int remaining = digitCount = mantissa.length - 1;
        byte position;
        // An odd pair count starts with one pair so every later step takes two pairs, a 0..9999
        // chunk.
        if((digitCount & 1) == 1) {
            groups[lastGroup] = mantissa[digitIndex];
            position = (byte)(digitIndex + 1);
            remaining--;
        } else {
            groups[lastGroup] = mantissa[digitIndex] * 100 + mantissa[digitIndex + 1];
            position = (byte)(digitIndex + 2);
            remaining -= 2;
        }
        // convert base-10000 digit pairs into base-65536 groups
        byte firstGroup = (byte)lastGroup;
        // Each chunk multiplies all groups by 10,000 and adds, carrying 16 bits upward, and always
        // opens a new top group for the carry even when it is 0; at most 20 pairs give 10 chunks,
        // so firstGroup stops at 0. Example 123.45, pairs {1, 23, 45}: groups[9] starts at 1,
        // chunk 2345 makes it 12,345, and groups[8] gets carry 0.
        for(; remaining != 0; remaining -= 2) {
            long carry = mantissa[position] * 100 + mantissa[position + 1];
            for(byte groupIndex = 9; groupIndex >= firstGroup; groupIndex--) {
                long value = carry + groups[groupIndex] * 10000L;
                groups[groupIndex] = value & 0xffffL;
                carry = value >> 16;
            }
            firstGroup--;
            groups[firstGroup] = carry;
            position += 2;
        }
        int byteCount;
        // The top group decides whether the magnitude starts with one or two bytes; a leading zero
        // byte is ignored by the BigInteger constructor. For 123.45 this gives 3 bytes {0, 0x30,
        // 0x39}.
        if(groups[firstGroup] >> 8 != 0L)
            byteCount = 2 * (9 - firstGroup) + 2;
        else
            byteCount = 2 * (9 - firstGroup) + 1;
        byte magnitude[] = new byte[byteCount];
        if((byteCount & 1) == 1) {
            magnitude[outIndex] = (byte)groups[firstGroup];
            outIndex++;
        } else {
            magnitude[outIndex] = (byte)(groups[firstGroup] >> 8);
            outIndex++;
            magnitude[outIndex] = (byte)(groups[firstGroup] & 0xffL);
            outIndex++;
        }
        for(byte groupIndex = (byte)(firstGroup + 1); groupIndex <= 9; groupIndex++) {
            magnitude[outIndex] = (byte)(groups[groupIndex] >> 8);
            magnitude[outIndex + 1] = (byte)(groups[groupIndex] & 0xffL);
            outIndex += 2;
        }
        BigInteger unscaled = new BigInteger(positive ? 1 : -1, magnitude);
        // The last pair sits at base-100 position exponent - (digitCount - 1), twice that in
        // decimal places: 123.45 gives (1 - 3 + 1) times 2 = -2, turning 12,345 into 123.45.
        return new BigDecimal(unscaled).movePointRight((mantissa[0] - digitCount + 1) * 2);
    }

    /**
     * Same packing as toBigDecimalValue, but only pairs left of the point are used, so fractions
     * are truncated toward zero, and dropped trailing zero pairs are restored by a power of 100.
     */
    public static BigInteger toBigIntegerValue(byte rawBytes[]) throws SQLException {
        long groups[] = new long[10];
        int lastGroup = 9;
        int digitIndex = 1;
        int outIndex = 0;
        if(isZero(rawBytes))
            return ZERO_INTEGER;
        if(isInfinity(rawBytes))
            throw new SQLException(ErrorMessages.getMessage((byte)3));
        boolean positive = isPositiveBytes(rawBytes);
        byte mantissa[] = decode(rawBytes);
        // A negative exponent means a magnitude below 1, so the result is 0 for either sign.
        if(mantissa[0] < 0)
            return ZERO_INTEGER;
        // For 123.45 ({1, 23, 45}, exponent 1) this keeps 2 pairs, 123; for 1200 ({12}, exponent
        // 1) it keeps the only pair.
        int integerDigits = Math.min(mantissa[0] + 1, mantissa.length - 1);
        int remaining = integerDigits;
        byte position;
        if((integerDigits & 1) == 1) {
            groups[lastGroup] = mantissa[digitIndex];
            position = (byte)(digitIndex + 1);
            remaining--;
        } else {
            groups[lastGroup] = mantissa[digitIndex] * 100 + mantissa[digitIndex + 1];
            position = (byte)(digitIndex + 2);
            remaining -= 2;
        }
        // convert base-10000 digit pairs into base-65536 groups
        byte firstGroup = (byte)lastGroup;
        for(; remaining != 0; remaining -= 2) {
            long carry = mantissa[position] * 100 + mantissa[position + 1];
            for(byte groupIndex = 9; groupIndex >= firstGroup; groupIndex--) {
                long value = carry + groups[groupIndex] * 10000L;
                groups[groupIndex] = value & 0xffffL;
                carry = value >> 16;
            }
            firstGroup--;
            groups[firstGroup] = carry;
            position += 2;
        }
        int byteCount;
        if(groups[firstGroup] >> 8 != 0L)
            byteCount = 2 * (9 - firstGroup) + 2;
        else
            byteCount = 2 * (9 - firstGroup) + 1;
        byte magnitude[] = new byte[byteCount];
        if((byteCount & 1) == 1) {
            magnitude[outIndex] = (byte)groups[firstGroup];
            outIndex++;
        } else {
            magnitude[outIndex] = (byte)(groups[firstGroup] >> 8);
            outIndex++;
            magnitude[outIndex] = (byte)(groups[firstGroup] & 0xffL);
            outIndex++;
        }
        for(byte groupIndex = (byte)(firstGroup + 1); groupIndex <= 9; groupIndex++) {
            magnitude[outIndex] = (byte)(groups[groupIndex] >> 8);
            magnitude[outIndex + 1] = (byte)(groups[groupIndex] & 0xffL);
            outIndex += 2;
        }
        BigInteger integer = new BigInteger(positive ? 1 : -1, magnitude);
        // Zero pairs left out of the encoding come back here: 1200 has trailingPairs = 1 - 0 = 1,
        // so 12 times 100 = 1200; for 123.45 it is 0.
        int trailingPairs = mantissa[0] - (integerDigits - 1);
        return integer.multiply(HUNDRED_INTEGER.pow(trailingPairs));
    }

    /**
     * Writes plain decimal text without exponent notation: the first pair without leading zero,
     * later pairs as two digits, and a final fraction pair without its trailing zero. Zero and the
     * infinities take fixed strings, the latter from Double's toString.
     */
    public static String toStringValue(byte rawBytes[]) {
        int position = 0;
        if(isZero(rawBytes))
            return new String("0");
        if(isPositiveInfinity(rawBytes))
            return new Double(Double.POSITIVE_INFINITY).toString();
        if(isNegativeInfinity(rawBytes))
            return new Double(Double.NEGATIVE_INFINITY).toString();
        byte mantissa[] = decode(rawBytes);
        int exponent = mantissa[0];
        int digitCount = mantissa.length - 1;
        int trailingPairs = exponent - (digitCount - 1);
        // The longest text here is a sign, a point, up to 40 digits and at most 126 padding zeros,
        // well inside 512 characters.
        char string[] = new char[512];
        if(!isPositiveBytes(rawBytes))
            string[position++] = '-';
        // No fraction: pairs are written left to right, each lowering exponent, and any exponent
        // left over becomes "00" pairs; 1200 ({12}, exponent 1) writes "12" then "00".
        if(trailingPairs >= 0) {
            position += writeDigits(mantissa[1], string, position);
            int index = 2;
            while(index <= digitCount) {
                writeTwoDigits(mantissa[index], string, position);
                position += 2;
                index++;
                exponent--;
            }
            if(exponent > 0) {
                for(; exponent > 0; exponent--) {
                    string[position++] = '0';
                    string[position++] = '0';
                }
            }
        } else {
            // integerPairs is exponent + 1, the pairs before the point. 123.45 ({1, 23, 45},
            // exponent 1) writes "1", "23", the point after the second pair, then "45"; 1.5 ({1,
            // 50}, exponent 0) puts the point right after "1".
            int integerPairs = digitCount + trailingPairs;
            if(integerPairs > 0) {
                position += writeDigits(mantissa[1], string, position);
                if(integerPairs == 1)
                    string[position++] = '.';
                int index;
                for(index = 2; index < digitCount; index++) {
                    writeTwoDigits(mantissa[index], string, position);
                    position += 2;
                    if(integerPairs == index)
                        string[position++] = '.';
                }
                // A last pair ending in 0 writes only its tens digit, so 1.5 prints as "1.5"
                // rather than "1.50".
                if(mantissa[index] % 10 == 0) {
                    position += writeDigits((byte)(mantissa[index] / 10), string, position);
                } else {
                    writeTwoDigits(mantissa[index], string, position);
                    position += 2;
                }
            } else {
                // Magnitude below 1: "0.", one "00" for each pair between the point and the first
                // digit, then the digits; 0.0012 ({12}, exponent -2, integerPairs -1) gives "0." +
                // "00" + "12".
                string[position++] = '0';
                string[position++] = '.';
                for(; integerPairs < 0; integerPairs++) {
                    string[position++] = '0';
                    string[position++] = '0';
                }
                int index;
                for(index = 1; index < digitCount; index++) {
                    writeTwoDigits(mantissa[index], string, position);
                    position += 2;
                }
                if(mantissa[index] % 10 == 0) {
                    position += writeDigits((byte)(mantissa[index] / 10), string, position);
                } else {
                    writeTwoDigits(mantissa[index], string, position);
                    position += 2;
                }
            }
        }
        return new String(string, 0, position);
    }

    public static OracleNumber zero() {
        return new OracleNumber(zeroBytes());
    }

    public static OracleNumber e() {
        return new OracleNumber(E_BYTES);
    }

    public static OracleNumber ln10() {
        return new OracleNumber(LN10_BYTES);
    }

    public static OracleNumber pi() {
        return new OracleNumber(PI_BYTES);
    }

    public static OracleNumber positiveInfinity() {
        return new OracleNumber(positiveInfinityBytes());
    }

    public static OracleNumber negativeInfinity() {
        return new OracleNumber(negativeInfinityBytes());
    }

    public OracleNumber truncate(int placesValue) throws SQLException {
        return new OracleNumber(getEngine().lnxtru(rawBytes(), placesValue));
    }

    public OracleNumber round(int placesValue) throws SQLException {
        return new OracleNumber(getEngine().lnxrou(rawBytes(), placesValue));
    }

    public OracleNumber floorOracleNumber() throws SQLException {
        return new OracleNumber(getEngine().lnxflo(rawBytes()));
    }

    public OracleNumber ceilingOracleNumber() throws SQLException {
        return new OracleNumber(getEngine().lnxceil(rawBytes()));
    }

    public OracleNumber scale(int scalePrecision, int scaleNumber, boolean roundFlag[]) throws SQLException {
        return new OracleNumber(getEngine().lnxsca(rawBytes(), scalePrecision, scaleNumber, roundFlag));
    }

    public OracleNumber shift(int shiftValue) throws SQLException {
        return new OracleNumber(getEngine().lnxshift(rawBytes(), shiftValue));
    }

    public OracleNumber increment() throws SQLException {
        return new OracleNumber(getEngine().lnxinc(rawBytes()));
    }

    public OracleNumber decrement() throws SQLException {
        return new OracleNumber(getEngine().lnxdec(rawBytes()));
    }

    public OracleNumber sqrt() throws SQLException {
        return new OracleNumber(getEngine().lnxsqr(rawBytes()));
    }

    public OracleNumber power(int exponent) throws SQLException {
        return new OracleNumber(getEngine().lnxpow(rawBytes(), exponent));
    }

    public OracleNumber atan2(OracleNumber otherOracleNumber) throws SQLException {
        return new OracleNumber(getEngine().lnxatan2(rawBytes(), otherOracleNumber.rawBytes()));
    }

    public OracleNumber bitExtract(OracleNumber otherOracleNumber) throws SQLException {
        return new OracleNumber(getEngine().lnxbex(rawBytes(), otherOracleNumber.rawBytes()));
    }

    public OracleNumber sineValue() throws SQLException {
        return new OracleNumber(getEngine().lnxsin(rawBytes()));
    }

    public OracleNumber arcsineValue() throws SQLException {
        return new OracleNumber(getEngine().lnxasin(rawBytes()));
    }

    public OracleNumber hyperbolicSineValue() throws SQLException {
        return new OracleNumber(getEngine().lnxsnh(rawBytes()));
    }

    public OracleNumber cosineValue() throws SQLException {
        return new OracleNumber(getEngine().lnxcos(rawBytes()));
    }

    public OracleNumber arccosineValue() throws SQLException {
        return new OracleNumber(getEngine().lnxacos(rawBytes()));
    }

    public OracleNumber hyperbolicCosineValue() throws SQLException {
        return new OracleNumber(getEngine().lnxcsh(rawBytes()));
    }

    public OracleNumber tangentValue() throws SQLException {
        return new OracleNumber(getEngine().lnxtan(rawBytes()));
    }

    public OracleNumber arctangentValue() throws SQLException {
        return new OracleNumber(getEngine().lnxatan(rawBytes()));
    }

    public OracleNumber hyperbolicTangentValue() throws SQLException {
        return new OracleNumber(getEngine().lnxtnh(rawBytes()));
    }

    public OracleNumber absValue() throws SQLException {
        return new OracleNumber(getEngine().lnxabs(rawBytes()));
    }

    public OracleNumber exp() throws SQLException {
        return new OracleNumber(getEngine().lnxexp(rawBytes()));
    }

    public OracleNumber ln() throws SQLException {
        return new OracleNumber(getEngine().lnxln(rawBytes()));
    }

    public OracleNumber toPrecision(int precisionValue) throws SQLException {
        return new OracleNumber(getEngine().lnxfpr(rawBytes(), precisionValue));
    }

    public OracleNumber logBaseValue(OracleNumber otherOracleNumber) throws SQLException {
        return new OracleNumber(getEngine().lnxlog(rawBytes(), otherOracleNumber.rawBytes()));
    }

    public String toDecimalString() {
        return toStringValue(rawBytes());
    }

    public String stringValue() {
        return toDecimalString();
    }

    public BigDecimal bigDecimalValue() throws SQLException { return toBigDecimal(); }
    /**
     * Any nonzero encoding, infinities included, is true.
     */
    public boolean booleanValue() { return !isZeroValue(); }
    public byte byteValue() throws SQLException { return toByte(); }
    public int intValue() throws SQLException { return toInt(); }
    public long longValue() throws SQLException { return toLong(); }
    /**
     * The float and double accessors declare no exception; zero and the infinities are mapped
     * directly and other values go to the engine.
     */
    public float floatValue() { return toFloat(); }
    public double doubleValue() { return toDouble(); }

    public BigInteger toBigInteger() throws SQLException {
        return toBigIntegerValue(rawBytes());
    }

    public BigDecimal toBigDecimal() throws SQLException {
        return toBigDecimalValue(rawBytes());
    }

    public int toInt() throws SQLException {
        return toIntValue(rawBytes());
    }

    public short toShort() throws SQLException {
        return toShortValue(rawBytes());
    }

    public float toFloat() {
        return toFloatValue(rawBytes());
    }

    public double toDouble() {
        return toDoubleValue(rawBytes());
    }

    public byte toByte() throws SQLException {
        return toByteValue(rawBytes());
    }

    public long toLong() throws SQLException {
        return toLongValue(rawBytes());
    }

    public boolean isNonZero() {
        return isNonZeroBytes(rawBytes());
    }

    public boolean isIntegerValue() {
        return isIntegerBytes(rawBytes());
    }

    public boolean isInfinityValue() {
        return isInfinity(rawBytes());
    }

    public boolean isNegativeInfinityValue() {
        return isNegativeInfinity(rawBytes());
    }

    public boolean isPositiveInfinityValue() {
        return isPositiveInfinity(rawBytes());
    }

    public boolean isZeroValue() {
        return isZero(rawBytes());
    }

    public OracleNumber multiply(OracleNumber otherOracleNumber) throws SQLException {
        return new OracleNumber(getEngine().lnxmul(rawBytes(), otherOracleNumber.rawBytes()));
    }

    public OracleNumber divide(OracleNumber otherOracleNumber) throws SQLException {
        return new OracleNumber(getEngine().lnxdiv(rawBytes(), otherOracleNumber.rawBytes()));
    }

    public OracleNumber add(OracleNumber otherOracleNumber) throws SQLException {
        return new OracleNumber(getEngine().lnxadd(rawBytes(), otherOracleNumber.rawBytes()));
    }

    /**
     * Array type matching the BigDecimal that toJdbc produces.
     */
    public Object newDecimalArray(int length) {
        return new BigDecimal[length];
    }

    /**
     * Orders by compareBytes on the encodings, the same comparison toLongValue uses for its range
     * check.
     */
    public int compareTo(OracleNumber other) {
        return compareBytes(rawBytes(), other.rawBytes());
    }

    /**
     * Matches exact class names only, the same eight types the Object constructor handles; a
     * subclass of BigDecimal or BigInteger, which the constructor accepts through instanceof, is
     * reported unsupported here.
     */
    public boolean isSupportedClass(Class classObject) {
        String className = classObject.getName();
        if(className.compareTo("java.lang.Integer") == 0 || className.compareTo("java.lang.Long") == 0 || className.compareTo("java.lang.Float") == 0 || className.compareTo("java.lang.Double") == 0 || className.compareTo("java.math.BigInteger") == 0 || className.compareTo("java.math.BigDecimal") == 0 || className.compareTo("java.lang.String") == 0 || className.compareTo("java.lang.Boolean") == 0)
            return true;
        else
            return false;
    }

    public Object toJdbc() throws SQLException {
        try {
            return toBigDecimal();
        } catch(SQLException e) {
            return new SQLException(e.getMessage());
        }
    }

    public byte[] toBytes() {
        return getBytes();
    }

    /**
     * Formatting is done entirely by the engine from the encoded bytes and the given format and
     * language text.
     */
    public String formatNumber(String formatString, String languageString) throws SQLException {
        return getEngine().lnxnfn(rawBytes(), formatString, languageString);
    }

    public String formatCurrency(String currencyString) throws SQLException {
        return getEngine().lnxnuc(rawBytes(), currencyString);
    }

    /**
     * Builds a value from text through the named engine function and a format string; the engine
     * interprets all three arguments.
     */
    public static OracleNumber applyFunction(String functionName, String inputString, String formatString) throws SQLException {
        return new OracleNumber(getEngine().lnxfcn(functionName, inputString, formatString));
    }
}
