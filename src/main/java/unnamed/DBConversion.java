/*
 * Converts values between Java types and the byte forms used on a database connection: text in one
 * of several character sets, seven-byte date and time values, and numbers through a number object.
 * An instance is fixed to an access character set chosen at construction, and each text method
 * switches on it to pick a UCS-2, UTF-8, single-byte or converter-based path. When the access set
 * is DBCS_CHARSET, the server's CharsetConverter does the work instead. Numeric conversions are
 * static and only wrap a number object's constructors and accessors. Decoders check buffer sizes
 * up front through checkByteLength and checkCharLength and report failures through DbError.raise,
 * and tracing is guarded by Trace.enabled throughout.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class DBConversion
{
  /**
   * DBCS_CHARSET is not decoded by a fixed algorithm here; selecting it routes text through the
   * server converter in every switch below.
   */
  public static final short DBCS_CHARSET = -1;
  public static final short UCS2_CHARSET = -5;
  public static final short ASCII_CHARSET = 1;
  public static final short ASCII_ALT_CHARSET = 31;
  public static final short UTF8_CHARSET = 870;
  public static final short UTF8_ALT_CHARSET = 871;
  /**
   * serverCharSet builds serverConverter, and accessCharSet drives every switch in the instance
   * methods. Both fields are public and not final, but the converters are built only in the
   * constructor, so changing a field later leaves the converters matching the old value.
   */
  public short serverCharSet;
  public short accessCharSet;
  private CharsetConverter serverConverter;
  private CharsetConverter accessConverter;
  /**
   * Created lazily on the first DBCS call to asciiBytesToCharBytes and reused after that.
   */
  private CharsetConverter asciiConverter;

  public DBConversion(short serverCharSet, short accessCharSet)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.DBConversion( svrCharSet=").append(serverCharSet).append(", accessCharSet=").append(accessCharSet).append(")").toString());
    // Only the access set is checked against the six known ids; the server set is passed straight
    // to CharsetConverter.forId.
    switch (accessCharSet)
    {
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
    case UCS2_CHARSET:
    case DBCS_CHARSET:
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      break;
    default:
      throwUnexpectedCharSet(accessCharSet);
    }
    this.serverCharSet = serverCharSet;
    this.accessCharSet = accessCharSet;
    this.serverConverter = CharsetConverter.forId(this.serverCharSet);
    // With DBCS access both converter fields refer to the same object, so getAccessConverter and
    // getServerConverter return one instance.
    if (accessCharSet == DBCS_CHARSET)
      this.accessConverter = this.serverConverter;
    else
      this.accessConverter = CharsetConverter.forId(this.accessCharSet);
  }

  public static byte[] decimalToBytes(BigDecimal decimal)
    throws SQLException
  {
    // A null input gives a null result, unlike the primitive encoders below, which always produce
    // bytes.
    if (decimal == null)
      return null;
    return new OracleNumber(decimal).getBytes();
  }

  public static byte[] booleanToBytes(boolean value)
  {
    int i;
    // true is stored as the number 1 and false as 0; bytesToBoolean reads any non-zero number back
    // as true.
    if (value)
      i = 1;
    else
      i = 0;
    return new OracleNumber(i).getBytes();
  }

  public static byte[] byteToBytes(byte value)
  {
    return new OracleNumber(value).getBytes();
  }

  /**
   * Decodes one character at byteIndex through charBytesToJavaCharAt and drops the returned next
   * index.
   */
  public char charBytesToJavaChar(byte[] bytes, int byteIndex)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 64, new StringBuffer("DBConversion.CHARBytesToJavaChar(bytes[], byteIndex=").append(byteIndex).append(")").toString());
    char[] chars = new char[1];
    charBytesToJavaCharAt(bytes, byteIndex, chars, 0);
    return chars[0];
  }

  public int charBytesToJavaCharAt(byte[] bytes, int byteIndex, char[] chars, int charIndex)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 64, new StringBuffer("DBConversion.CHARBytesToJavaChar(bytes[], byteIndex=").append(byteIndex).append(", chars[], charIndex=").append(charIndex).append(")").toString());
    char c = '\0';
    int i = 0;
    int k = 0;
    // The byte width i depends on the set: 2 for UCS-2 and 1 for ASCII. For UTF-8 it is recomputed
    // from the decoded char, so C3 A9 decodes to 0xE9 with width 2. DBCS has no single-char path
    // here and goes to throwUnexpectedCharSet.
    switch (this.accessCharSet)
    {
    case UCS2_CHARSET:
      c = ucs2BytesToChar(bytes, byteIndex);
      i = 2;
      break;
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
      c = utf8BytesToChar(bytes, byteIndex);
      i = charUtf8Length(c);
      break;
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      c = asciiByteToChar(bytes[byteIndex]);
      i = 1;
      break;
    case DBCS_CHARSET:
    default:
      throwUnexpectedCharSet(this.accessCharSet);
    }
    chars[charIndex] = c;
    // Returns the index just past the consumed bytes, so a caller can feed it back as byteIndex to
    // step through a buffer.
    int next = byteIndex + i;
    if (Trace.enabled)
    {
      byte[] accessBytes = new byte[i];
      for (int j = 0; j < i; j++)
        accessBytes[j] = bytes[(byteIndex + j)];
      char[] single = new char[1];
      single[k] = c;
      byte[] ucs2Bytes = Trace.charsToBytes(single);
      Trace.trace(4, 64, new StringBuffer("DBAccess byte:        ").append(Trace.dump(accessBytes, i, null)).toString());
      Trace.trace(4, 64, new StringBuffer("UCS-2 character byte: ").append(Trace.dump(ucs2Bytes, 1, null)).toString());
    }
    return next;
  }

  public int charBytesToJavaChars(byte[] bytes, int nbytes, char[] chars)
    throws SQLException
  {
    if (Trace.enabled)
    {
      Trace.trace(4, 16, new StringBuffer("DBConversion.CHARBytesToJavaChars(bytes[], nbytes=").append(nbytes).append("chars[])").toString());
      Trace.trace(4, 64, Trace.dump("DBAccess bytes:", bytes, nbytes));
    }
    int i = 0;
    // Returns the count of chars written; each helper below does its own bounds checks against
    // nbytes and chars.
    switch (this.accessCharSet)
    {
    case UCS2_CHARSET:
      i = ucs2BytesToJavaChars(bytes, nbytes, chars);
      break;
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
      i = utf8BytesToJavaChars(bytes, nbytes, chars);
      break;
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      i = asciiBytesToJavaChars(bytes, nbytes, chars);
      break;
    case DBCS_CHARSET:
      i = dbCsBytesToJavaChars(bytes, nbytes, chars);
      break;
    default:
      throwUnexpectedCharSet(this.accessCharSet);
    }
    if (Trace.enabled)
      Trace.trace(4, 64, Trace.dump("UCS-2 bytes", Trace.dumpChars(chars, i)));
    return i;
  }

  /**
   * nbytes is an in-out cell: it carries the available byte count in and the count of trailing
   * undecoded bytes out.
   */
  public int charBytesToJavaCharsCounted(byte[] bytes, int[] nbytes, char[] chars)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.CHARBytesToJavaChars(bytes[], nbytes=").append(nbytes).append("chars[])").toString());
    int i = 0;
    switch (this.accessCharSet)
    {
    case UCS2_CHARSET:
      i = ucs2BytesToJavaChars(bytes, nbytes[0], chars);
      // UCS-2 consumes bytes in pairs, so an odd count leaves one byte over: 5 bytes decode to 2
      // chars and nbytes[0] becomes 1.
      nbytes[0] %= 2;
      break;
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
      i = utf8BytesToJavaCharsCounted(bytes, nbytes, chars);
      break;
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      i = asciiBytesToJavaChars(bytes, nbytes[0], chars);
      // The ASCII and DBCS paths hand every byte to the decoder, so the leftover count is set to
      // zero.
      nbytes[0] = 0;
      break;
    case DBCS_CHARSET:
      i = dbCsBytesToJavaChars(bytes, nbytes[0], chars);
      nbytes[0] = 0;
      break;
    default:
      throwUnexpectedCharSet(this.accessCharSet);
    }
    return i;
  }

  public String charBytesToString(byte[] bytes, int nbytes)
    throws SQLException
  {
    if (Trace.enabled)
    {
      Trace.trace(4, 16, new StringBuffer("DBConversion.CharBytesToString(bytes[], nbytes=").append(nbytes).append(")").toString());
      Trace.trace(4, 64, Trace.dump("DBAccess bytes:", bytes, nbytes));
    }
    String str = null;
    switch (this.accessCharSet)
    {
    case UCS2_CHARSET:
      str = ucs2BytesToString(bytes, nbytes);
      break;
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
      str = utf8BytesToString(bytes, nbytes);
      break;
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      // The deprecated String(byte[], hibyte, offset, count) constructor with hibyte 0 maps each
      // byte b to the char b & 0xFF, the same mapping as asciiByteToChar.
      str = new String(bytes, 0, 0, nbytes);
      break;
    case DBCS_CHARSET:
      // DBCS text is decoded by the server converter, the same path that dbCsBytesToJavaChars
      // uses.
      str = this.serverConverter.decode(bytes, 0, nbytes);
      break;
    default:
      throwUnexpectedCharSet(this.accessCharSet);
    }
    if (Trace.enabled)
      Trace.trace(4, 64, Trace.dump("UCS-2 bytes", Trace.dumpString(str)));
    return str;
  }

  public Reader toCharReader(InputStream stream, int length)
    throws SQLException
  {
    // The reader and the wrapping streams below each receive this instance, so they follow its
    // access character set.
    return new CharBytesReader(this, stream, length);
  }

  public InputStream wrapInputStream(InputStream stream, int length)
  {
    return new ConvertingInputStream(this, stream, length);
  }

  public InputStream wrapInputStreamRange(InputStream stream, int length, int flags)
  {
    return new ConvertingInputStream(this, stream, length, flags);
  }

  public InputStream wrapReaderAsStream(Reader reader, int length, int flags)
  {
    return new ConvertingInputStream(this, reader, length, flags);
  }

  // 7-byte layout: century+100, year+100, month, day, hour+1, minute+1, second+1
  public Date bytesToDate(byte[] bytes, int length)
  {
    // Seven bytes are always read, so bytes must hold at least seven. Java bytes are signed, so
    // stored values over 127 arrive negative and 256 is added back: a year byte of 199 arrives as
    // -57 and is restored to 199.
    int[] values = new int[7];
    for (int i = 0; i < 7; i++)
    {
      if (bytes[i] < 0)
        values[i] = (bytes[i] + 256);
      else
        values[i] = bytes[i];
    }
    // Removes the +100 offsets and subtracts 1900, because the deprecated Date(year, month, day)
    // constructor counts years from 1900 and months from zero. For example, century byte 120 and
    // year byte 105 give 20*100 + 5 - 1900 = 105.
    int j = (values[0] - 100) * 100 + (values[1] - 100) - 1900;
    return new Date(j, values[2] - 1, values[3]);
  }

  public Time bytesToTime(byte[] bytes, int length)
  {
    int[] values = new int[7];
    for (int i = 0; i < 7; i++)
    {
      if (bytes[i] < 0)
        values[i] = (bytes[i] + 256);
      else
        values[i] = bytes[i];
    }
    // Only the last three bytes are used, and each stored value is one more than the field, so
    // byte 14 gives hour 13.
    return new Time(values[4] - 1, values[5] - 1, values[6] - 1);
  }

  public Timestamp bytesToTimestamp(byte[] bytes, int length)
  {
    int[] values = new int[7];
    for (int i = 0; i < 7; i++)
    {
      if (bytes[i] < 0)
        values[i] = (bytes[i] + 256);
      else
        values[i] = bytes[i];
    }
    int j = (values[0] - 100) * 100 + (values[1] - 100) - 1900;
    // Uses the same year and month arithmetic as bytesToDate, plus the time bytes as in
    // bytesToTime; nanoseconds are always 0 because the layout has no field for them.
    return new Timestamp(j, values[2] - 1, values[3], values[4] - 1, values[5] - 1, values[6] - 1, 0);
  }

  public byte[] dateToBytes(Date date)
  {
    if (date == null)
      return null;
    byte[] bytes = new byte[7];
    // Inverse of bytesToDate: a full year of 2005 is stored as 100 + 20 = 120 and 5 + 100 = 105,
    // and 1 is added because getMonth is zero-based.
    int i = date.getYear() + 1900;
    bytes[0] = (byte)(100 + i / 100);
    bytes[1] = (byte)(i % 100 + 100);
    bytes[2] = (byte)(date.getMonth() + 1);
    bytes[3] = (byte)date.getDate();
    // The time-of-day bytes hold 1, the offset form of zero, so the value decodes as midnight.
    bytes[4] = 1;
    bytes[5] = 1;
    bytes[6] = 1;
    return bytes;
  }

  /**
   * Each numeric encoder and decoder in this group builds a new number object and returns its byte
   * form or the matching accessor's result.
   */
  public static byte[] doubleToBytes(double value)
    throws SQLException
  {
    return new OracleNumber(value).getBytes();
  }

  public static byte[] floatToBytes(float value)
  {
    return new OracleNumber(value).getBytes();
  }

  public static byte[] intToBytes(int value)
  {
    return new OracleNumber(value).getBytes();
  }

  public static byte[] longToBytes(long value)
  {
    return new OracleNumber(value).getBytes();
  }

  public static BigDecimal bytesToDecimal(byte[] bytes, int length)
    throws SQLException
  {
    return new OracleNumber(bytes).toBigDecimal();
  }

  public static boolean bytesToBoolean(byte[] bytes, int length)
    throws SQLException
  {
    // Any non-zero stored number reads as true, not only the 1 that booleanToBytes writes.
    return new OracleNumber(bytes).isNonZero();
  }

  public static byte bytesToByte(byte[] bytes, int length)
    throws SQLException
  {
    return new OracleNumber(bytes).toByte();
  }

  public static double bytesToDouble(byte[] bytes, int length)
  {
    return new OracleNumber(bytes).toDouble();
  }

  public static float bytesToFloat(byte[] bytes, int length)
  {
    return new OracleNumber(bytes).toFloat();
  }

  public static int bytesToInt(byte[] bytes, int length)
    throws SQLException
  {
    return new OracleNumber(bytes).toInt();
  }

  public static long bytesToLong(byte[] bytes, int length)
    throws SQLException
  {
    return new OracleNumber(bytes).toLong();
  }

  public static short bytesToShort(byte[] bytes, int length)
    throws SQLException
  {
    return new OracleNumber(bytes).toShort();
  }

  /**
   * Writes two chars per byte, high nibble first, so chars needs 2 * nbytes slots and that count
   * is returned; no bounds check is made here. The & 0xF after the signed shift drops
   * sign-extension bits, so byte 0xA5 passes nibbles 10 and 5 to HexDigits.toHexChar.
   */
  public static int hexBytesToJavaChars(byte[] bytes, int nbytes, char[] chars)
  {
    int i = 0;
    for (int j = 0; j < nbytes; j++)
    {
      chars[(i++)] = (char)HexDigits.toHexChar((byte)(bytes[j] >> 4 & 0xF));
      chars[(i++)] = (char)HexDigits.toHexChar((byte)(bytes[j] & 0xF));
    }
    return i;
  }

  public static byte[] shortToBytes(short value)
  {
    return new OracleNumber(value).getBytes();
  }

  public byte[] stringToCharBytes(String str)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, "DBConversion.StringToCharBytes(str)");
    // The static stringToAccessCharBytes path has no converter and rejects DBCS, so DBCS is
    // encoded here through serverConverter.
    if (this.accessCharSet == DBCS_CHARSET)
    {
      byte[] bytes = this.serverConverter.encode(str);
      if (Trace.enabled)
      {
        Trace.trace(4, 64, Trace.dump("UCS-2 bytes", Trace.dumpString(str)));
        Trace.trace(4, 64, Trace.dump("DBAccess bytes", bytes));
      }
      return bytes;
    }
    return stringToAccessCharBytes(str, this.accessCharSet);
  }

  public byte[] timeToBytes(Time time)
  {
    if (time == null)
      return null;
    byte[] bytes = new byte[7];
    // Fixed date part: under the seven-byte layout, 119 and 100 decode through bytesToDate to
    // (19*100 + 0) - 1900 = 0 years, with month index 0 and day 1.
    bytes[0] = 119;
    bytes[1] = 100;
    bytes[2] = 1;
    bytes[3] = 1;
    bytes[4] = (byte)(time.getHours() + 1);
    bytes[5] = (byte)(time.getMinutes() + 1);
    bytes[6] = (byte)(time.getSeconds() + 1);
    return bytes;
  }

  public byte[] timestampToBytes(Timestamp timestamp)
  {
    if (timestamp == null)
      return null;
    byte[] bytes = new byte[7];
    int i = timestamp.getYear() + 1900;
    bytes[0] = (byte)(100 + i / 100);
    bytes[1] = (byte)(i % 100 + 100);
    bytes[2] = (byte)(timestamp.getMonth() + 1);
    bytes[3] = (byte)timestamp.getDate();
    bytes[4] = (byte)(timestamp.getHours() + 1);
    bytes[5] = (byte)(timestamp.getMinutes() + 1);
    bytes[6] = (byte)(timestamp.getSeconds() + 1);
    return bytes;
  }

  public byte[] asciiBytesToCharBytes(byte[] asciiBytes)
  {
    byte[] result = null;
    if (Trace.enabled)
    {
      Trace.trace(4, 16, "DBConversion.asciiBytesToCHARBytes(bytes[])");
      Trace.trace(4, 64, Trace.dump("ASCII bytes:", asciiBytes));
    }
    switch (this.accessCharSet)
    {
    case UCS2_CHARSET:
      // UCS-2 big-endian with a zero high byte, so "AB" becomes 00 41 00 42.
      result = new byte[asciiBytes.length * 2];
      int i = 0;
      for (int m = 0; m < asciiBytes.length; m++)
      {
        result[(i++)] = 0;
        result[(i++)] = asciiBytes[m];
      }
      break;
    case DBCS_CHARSET:
      // 1 is the ASCII_CHARSET id. The ASCII converter is the source, and serverConverter.convert
      // re-encodes the bytes into the server set.
      if (this.asciiConverter == null)
        this.asciiConverter = CharsetConverter.forId(1);
      try
      {
        result = this.serverConverter.convert(this.asciiConverter, asciiBytes, 0, asciiBytes.length);
      }
      catch (SQLException e)
      {
        Trace.trace(4, 8, new StringBuffer("DBCS_CHARSET case got exception: ").append(e.getMessage()).toString());
      }
      break;
    default:
      // UTF-8 and the single-byte sets leave ASCII bytes unchanged, so the input array itself is
      // returned, not a copy.
      result = asciiBytes;
    }
    if (Trace.enabled)
      Trace.trace(4, 64, Trace.dump("DBAccess bytes:", result));
    return result;
  }

  public static int asciiBytesToJavaChars(byte[] bytes, int nbytes, char[] chars)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.asciiBytesToJavaChars(bytes[], nbytes=").append(nbytes).append(", chars[])").toString());
    checkByteLength(bytes, nbytes);
    checkCharLength(chars, nbytes);
    for (int i = 0; i < nbytes; i++)
      chars[i] = asciiByteToChar(bytes[i]);
    return nbytes;
  }

  private static char asciiByteToChar(byte b)
  {
    // Masking with 0xFF reads the byte as unsigned, so byte -23 becomes char 233 instead of
    // sign-extending to 0xFFE9.
    return (char)(0xFF & b);
  }

  public static void checkByteLength(byte[] bytes, int expected)
    throws SQLException
  {
    // Only an upper bound is checked: expected equal to the array length passes, because the
    // callers' data starts at offset zero.
    if (expected > bytes.length)
    {
      if (Trace.enabled)
        Trace.trace(4, 2, new StringBuffer("Invalid byte array length of ").append(bytes.length).append("(expected ").append(expected).append(")").toString());
      DbError.raise(39, "catchBytesLen");
    }
  }

  public static void checkCharLength(char[] chars, int expected)
    throws SQLException
  {
    if (expected > chars.length)
    {
      if (Trace.enabled)
        Trace.trace(4, 2, new StringBuffer("Invalid char array length of ").append(chars.length).append("(expected ").append(expected).append(")").toString());
      DbError.raise(39, "catchCharsLen");
    }
  }

  public int dbCsBytesToJavaChars(byte[] bytes, int nbytes, char[] chars)
    throws SQLException
  {
    int i = 0;
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.dbCsBytesToJavaChars(bytes[], nbytes=").append(nbytes).append(", chars[])").toString());
    checkByteLength(bytes, nbytes);
    // If the converter returns null, no chars are written and 0 is returned.
    String str = this.serverConverter.decode(bytes, 0, nbytes);
    if (str != null)
    {
      i = str.length();
      // The char count is known only after decoding, so the output is checked against the decoded
      // length, not nbytes.
      checkCharLength(chars, i);
      str.getChars(0, i, chars, 0);
      str = null;
    }
    return i;
  }

  private static void failUtf8Conversion()
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 8, "Error occurred during the UTF-8 conversion process");
    DbError.raise(37, "failUTF8Conv");
  }

  /**
   * Reports the set that actually governs the bytes, which is the server's set when access is
   * DBCS_CHARSET.
   */
  public short getEffectiveCharSet()
  {
    if (this.accessCharSet == DBCS_CHARSET)
      return this.serverCharSet;
    return this.accessCharSet;
  }

  public CharsetConverter getAccessConverter()
  {
    return this.accessConverter;
  }

  public short getServerCharSet()
  {
    return this.serverCharSet;
  }

  public CharsetConverter getServerConverter()
  {
    return this.serverConverter;
  }

  /**
   * Gives the most bytes one char takes in the access encoding: for example, the UTF-8 encoders
   * here emit at most three bytes per char. Unknown ids fall back to 1.
   */
  public int getCharSize()
  {
    switch (this.accessCharSet)
    {
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
      return 3;
    case UCS2_CHARSET:
      return 2;
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      return 1;
    case DBCS_CHARSET:
      return 4;
    }
    return 1;
  }

  public static int charUtf8Length(char c)
  {
    int i;
    // Mask 0xFF80 is zero only below 0x80, and 0xF800 only below 0x800, so 'A' takes 1 byte, 0xE9
    // takes 2 and 0x20AC takes 3. utf8ByteCount and both encoders use the same thresholds, so the
    // sizes and the output agree.
    if ((c & 0xFF80) == 0)
      i = 1;
    else if ((c & 0xF800) == 0)
      i = 2;
    else
      i = 3;
    return i;
  }

  /**
   * Accepts exactly the six ids that the constructor accepts.
   */
  public static boolean isSupportedCharSet(short charSet)
  {
    switch (charSet)
    {
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
    case UCS2_CHARSET:
    case DBCS_CHARSET:
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      return true;
    }
    return false;
  }

  /**
   * Unrecognised ids return false, the same as the single-byte sets.
   */
  public static boolean isMultiByteCharSet(short charSet)
  {
    switch (charSet)
    {
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
    case UCS2_CHARSET:
    case DBCS_CHARSET:
      return true;
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      return false;
    }
    return false;
  }

  public boolean isUcs2CharSet()
  {
    return this.accessCharSet == UCS2_CHARSET;
  }

  public static int javaCharsToAsciiBytes(char[] chars, int nchars, byte[] bytes)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.javaCharsToAsciiBytes(chars[], nchars=").append(nchars).append(", bytes[])").toString());
    checkCharLength(chars, nchars);
    checkByteLength(bytes, nchars);
    for (int i = 0; i < nchars; i++)
      bytes[i] = (byte)chars[i];
    return nchars;
  }

  public int javaCharsToCharBytes(char[] chars, int nchars, byte[] bytes)
    throws SQLException
  {
    int i = 0;
    if (Trace.enabled)
    {
      Trace.trace(4, 16, new StringBuffer("DBConversion.javaCharsToCHARBytes(chars[], nchars=").append(nchars).append(", bytes[])").toString());
      Trace.trace(4, 64, Trace.dump("UCS-2 bytes", Trace.dumpChars(chars, nchars)));
    }
    // Returns the bytes written. bytes must already be large enough, since each path either checks
    // its length or stops at it.
    switch (this.accessCharSet)
    {
    case UCS2_CHARSET:
      i = javaCharsToUcs2Bytes(chars, nchars, bytes);
      break;
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
      i = javaCharsToUtf8BytesLimited(chars, nchars, bytes);
      break;
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      i = javaCharsToAsciiBytes(chars, nchars, bytes);
      break;
    case DBCS_CHARSET:
      i = javaCharsToDbCsBytes(chars, nchars, bytes);
      break;
    default:
      throwUnexpectedCharSet(this.accessCharSet);
    }
    if (Trace.enabled)
      Trace.trace(4, 64, Trace.dump("DBAccess bytes:", bytes, i));
    return i;
  }

  public int javaCharsToDbCsBytes(char[] chars, int nchars, byte[] bytes)
    throws SQLException
  {
    int i = 0;
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.javaCharsToDbCsBytes(chars[], nchars=").append(nchars).append(", bytes[])").toString());
    checkCharLength(chars, nchars);
    // Only the first nchars chars are encoded, and checkByteLength then makes sure the whole
    // encoded result fits before any copying.
    String str = new String(chars, 0, nchars);
    byte[] encoded = this.serverConverter.encode(str);
    str = null;
    if (encoded != null)
    {
      i = encoded.length;
      checkByteLength(bytes, i);
      for (int j = 0; j < i; j++)
        bytes[j] = encoded[j];
      encoded = null;
    }
    return i;
  }

  public static int javaCharsToUcs2Bytes(char[] chars, int nchars, byte[] bytes)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.javaCharsToUcs2Bytes(chars[], nchars=").append(nchars).append(", bytes[])").toString());
    checkCharLength(chars, nchars);
    checkByteLength(bytes, nchars * 2);
    int i = 0;
    for (int j = 0; j < nchars; j++)
    {
      // Big-endian, high byte first, so 0x20AC is written as 20 AC.
      bytes[(i++)] = (byte)(chars[j] >> 8 & 0xFF);
      bytes[(i++)] = (byte)(chars[j] & 0xFF);
    }
    return i;
  }

  private static byte[] javaCharsToUtf8Bytes(char[] chars)
  {
    if (Trace.enabled)
      Trace.trace(4, 16, "DBConversion.javaCharsToUtf8Bytes(chars[])");
    int i = chars.length;
    // The array is sized exactly by a first pass over the chars, so the loop below fills it to the
    // end without bounds checks.
    byte[] bytes = new byte[utf8ByteCount(chars)];
    int j = 0;
    for (int k = 0; k < i; k++)
    {
      char c = chars[k];
      if ((c & 0xFF80) == 0)
      {
        bytes[(j++)] = (byte)c;
      }
      else if ((c & 0xF800) == 0)
      {
        bytes[(j++)] = (byte)(0xC0 | c >> 6 & 0x1F);
        bytes[(j++)] = (byte)(0x80 | c & 0x3F);
      }
      else
      {
        // Three-byte form: 0x20AC gives E0|2 = E2, then 80|02 = 82, then 80|2C = AC.
        bytes[(j++)] = (byte)(0xE0 | c >> 12 & 0xF);
        bytes[(j++)] = (byte)(0x80 | c >> 6 & 0x3F);
        bytes[(j++)] = (byte)(0x80 | c & 0x3F);
      }
    }
    return bytes;
  }

  // Encodes as many whole characters as fit; fails if the output buffer is too small
  private static int javaCharsToUtf8BytesLimited(char[] chars, int nchars, byte[] bytes)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.javaCharsToUtf8Bytes(chars[], nchars=").append(nchars).append(", bytes[])").toString());
    // i is the full capacity of the output array rather than a limit passed by the caller.
    int i = bytes.length;
    checkCharLength(chars, nchars);
    int j = 0;
    int k = 0;
    int c;
    while (j < nchars)
    {
      c = chars[j];
      if ((c & 0xFF80) == 0)
      {
        // Each branch checks that its whole sequence fits before writing any of it, so the loop
        // stops on a char boundary and never leaves a partial sequence.
        if (k >= i)
          break;
        bytes[(k++)] = (byte)c;
      }
      else if ((c & 0xF800) == 0)
      {
        if (k + 1 >= i)
          break;
        bytes[(k++)] = (byte)(0xC0 | c >> 6 & 0x1F);
        bytes[(k++)] = (byte)(0x80 | c & 0x3F);
      }
      else
      {
        if (k + 2 >= i)
          break;
        bytes[(k++)] = (byte)(0xE0 | c >> 12 & 0xF);
        bytes[(k++)] = (byte)(0x80 | c >> 6 & 0x3F);
        bytes[(k++)] = (byte)(0x80 | c & 0x3F);
      }
      j++;
    }
    if (j < nchars)
    {
      if (Trace.enabled)
        Trace.trace(4, 2, new StringBuffer("Output buffer of ").append(i).append(" bytes is too small for ").append(nchars).append(" characters").toString());
      DbError.raise(39, "javaCharsToUtf8Bytes");
    }
    return k;
  }

  /**
   * Integer division truncates, so 7 in mode 1 gives 3. Modes 0 and 5, and any unlisted mode,
   * return length unchanged.
   */
  public static int convertLength(int length, int mode)
  {
    switch (mode)
    {
    case 0:
      return length;
    case 4:
      return length * 2;
    case 1:
      return length / 2;
    case 2:
      return length / 2;
    case 3:
      return length / 4;
    case 5:
      return length;
    }
    return length;
  }

  public static byte[] stringToAccessCharBytes(String str, short charSet)
    throws SQLException
  {
    if (Trace.enabled)
    {
      Trace.trace(4, 16, new StringBuffer("DBConversion.stringToAcessCharBytes(str, charset=").append(charSet).append(")").toString());
      Trace.trace(4, 64, Trace.dump("UCS-2 bytes", Trace.dumpString(str)));
    }
    // A null string gives null bytes. DBCS and any other id reach throwUnexpectedCharSet, because
    // this static path has no converter.
    if (str == null)
      return null;
    byte[] bytes = null;
    switch (charSet)
    {
    case UCS2_CHARSET:
      bytes = stringToUcs2Bytes(str);
      break;
    case UTF8_CHARSET:
    case UTF8_ALT_CHARSET:
      bytes = stringToUtf8Bytes(str);
      break;
    case ASCII_CHARSET:
    case ASCII_ALT_CHARSET:
      bytes = stringToAsciiBytes(str);
      break;
    default:
      throwUnexpectedCharSet(charSet);
    }
    if (Trace.enabled)
      Trace.trace(4, 64, Trace.dump("DBAccess bytes", bytes));
    return bytes;
  }

  public static byte[] stringToAsciiBytes(String str)
  {
    if (Trace.enabled)
      Trace.trace(4, 16, "DBConversion.stringToAsciiBytes(str)");
    byte[] bytes = new byte[str.length()];
    // The deprecated String.getBytes(int, int, byte[], int) keeps only the low 8 bits of each
    // char.
    str.getBytes(0, str.length(), bytes, 0);
    return bytes;
  }

  public static byte[] stringToUcs2Bytes(String str)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, "DBConversion.stringToUcs2Bytes(str)");
    char[] chars = str.toCharArray();
    int i = chars.length;
    // Two bytes per char, which is exactly the size javaCharsToUcs2Bytes checks for.
    byte[] bytes = new byte[2 * i];
    javaCharsToUcs2Bytes(chars, i, bytes);
    return bytes;
  }

  private static byte[] stringToUtf8Bytes(String str)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, "DBConversion.stringToUtf8Bytes(str)");
    int i = str.length();
    char[] chars = new char[i];
    str.getChars(0, i, chars, 0);
    return javaCharsToUtf8Bytes(chars);
  }

  private static int utf8ByteCount(char[] chars)
  {
    int i = 0;
    for (char c : chars)
      if ((c & 0xFF80) == 0)
        i++;
      else if ((c & 0xF800) == 0)
        i += 2;
      else
        i += 3;
    return i;
  }

  public static char ucs2BytesToChar(byte[] bytes, int index)
  {
    // Reads the pair at index and index+1 as big-endian, so 00 E9 gives 0xE9.
    return (char)((bytes[index] & 0xFF) << 8 | 0xFF & bytes[(index + 1)]);
  }

  public static int ucs2BytesToJavaChars(byte[] bytes, int nbytes, char[] chars)
    throws SQLException
  {
    // The char count is nbytes / 2, so an odd trailing byte is ignored.
    int i = nbytes / 2;
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.ucs2BytesToJavaChars(bytes[], nbytes=").append(nbytes).append(", chars[])").toString());
    checkByteLength(bytes, nbytes);
    checkCharLength(chars, i);
    int j = 0;
    for (int k = 0; k < i; k++)
      chars[k] = (char)((bytes[(j++)] & 0xFF) << 8 | 0xFF & bytes[(j++)]);
    return i;
  }

  public static String ucs2BytesToString(byte[] bytes, int nbytes)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.ucs2BytesToString(bytes[], nbytes=").append(nbytes).append(")").toString());
    // The array is exactly nbytes / 2 long, the number of chars that ucs2BytesToJavaChars writes.
    char[] chars = new char[nbytes / 2];
    ucs2BytesToJavaChars(bytes, nbytes, chars);
    return new String(chars);
  }

  public static void throwUnexpectedCharSet(short charSet)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 2, new StringBuffer("Unexpected character set ").append(charSet).append("is encountered").toString());
    DbError.raise(35, "DBConversion");
  }

  private static char utf8BytesToChar(byte[] bytes, int index)
    throws SQLException
  {
    int i = index;
    int j = bytes.length;
    char c;
    // The lead byte picks the length: top bit clear means one byte; otherwise bit 0x20 clear means
    // a two-byte form, else three bytes. Continuation bytes must have the top bit set, and the
    // sequence must lie inside the array. C3 A9 gives (03<<6)|29 = 0xE9.
    if ((bytes[i] & 0x80) == 0)
      c = (char)bytes[i];
    else if ((bytes[i] & 0x20) == 0)
    {
      if ((j < i + 2) || ((bytes[(i + 1)] & 0x80) != 128))
        failUtf8Conversion();
      c = (char)((bytes[i] & 0x1F) << 6 | bytes[(i + 1)] & 0x3F);
    }
    else
    {
      if ((j < i + 3) || ((bytes[(i + 1)] & 0x80) != 128) || ((bytes[(i + 2)] & 0x80) != 128))
        failUtf8Conversion();
      c = (char)((bytes[i] & 0xF) << 12 | (bytes[(i + 1)] & 0x3F) << 6 | bytes[(i + 2)] & 0x3F);
    }
    return c;
  }

  private static int utf8BytesToJavaChars(byte[] bytes, int nbytes, char[] chars)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.utf8BytesToChars(bytes[], nbytes=").append(nbytes).append(", chars[])").toString());
    // Unlike the counted variant, a sequence cut off at nbytes raises an error here instead of
    // being left over.
    int i = nbytes;
    int j = 0;
    int k = 0;
    while (k < i)
    {
      // Checked before each char, so a full output array raises an error instead of overflowing.
      if (j >= chars.length)
        DbError.raise(39, "JavaCharsToCHARBytes");
      if ((bytes[k] & 0x80) == 0)
      {
        chars[j] = (char)bytes[k];
        k++;
      }
      else if ((bytes[k] & 0x20) == 0)
      {
        if ((nbytes < k + 2) || ((bytes[(k + 1)] & 0x80) != 128))
          failUtf8Conversion();
        chars[j] = (char)((bytes[k] & 0x1F) << 6 | bytes[(k + 1)] & 0x3F);
        k += 2;
      }
      else
      {
        if ((nbytes < k + 3) || ((bytes[(k + 1)] & 0x80) != 128) || ((bytes[(k + 2)] & 0x80) != 128))
          failUtf8Conversion();
        chars[j] = (char)((bytes[k] & 0xF) << 12 | (bytes[(k + 1)] & 0x3F) << 6 | bytes[(k + 2)] & 0x3F);
        k += 3;
      }
      j++;
    }
    return j;
  }

  // Stops at an incomplete trailing sequence and leaves its byte count in nbytes[0]
  private static int utf8BytesToJavaCharsCounted(byte[] bytes, int[] nbytes, char[] chars)
    throws SQLException
  {
    int i = nbytes[0];
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.utf8BytesToChars(bytes[], nbytes=").append(i).append(", chars[])").toString());
    int j = 0;
    int k = 0;
    while (k < i)
    {
      if (j >= chars.length)
        DbError.raise(39, "JavaCharsToCHARBytes");
      if ((bytes[k] & 0x80) == 0)
      {
        chars[j] = (char)bytes[k];
        k++;
      }
      else if ((bytes[k] & 0x20) == 0)
      {
        // A lead byte whose sequence would run past i ends the loop before its continuation bytes
        // are read, so those bytes stay unconsumed.
        if (k + 2 > i)
          break;
        if ((bytes[(k + 1)] & 0x80) != 128)
          failUtf8Conversion();
        chars[j] = (char)((bytes[k] & 0x1F) << 6 | bytes[(k + 1)] & 0x3F);
        k += 2;
      }
      else
      {
        if (k + 3 > i)
          break;
        if (((bytes[(k + 1)] & 0x80) != 128) || ((bytes[(k + 2)] & 0x80) != 128))
          failUtf8Conversion();
        chars[j] = (char)((bytes[k] & 0xF) << 12 | (bytes[(k + 1)] & 0x3F) << 6 | bytes[(k + 2)] & 0x3F);
        k += 3;
      }
      j++;
    }
    // Reports how many trailing bytes were not decoded. For 41 E2 82 with i = 3, 'A' is decoded,
    // the three-byte lead at k = 1 breaks the loop, nbytes[0] becomes 2 and 1 is returned.
    nbytes[0] = (i - k);
    return j;
  }

  private static String utf8BytesToString(byte[] bytes, int nbytes)
    throws SQLException
  {
    if (Trace.enabled)
      Trace.trace(4, 16, new StringBuffer("DBConversion.utf8BytesToString(bytes[], nbytes=").append(nbytes).append(")").toString());
    // Each char takes at least one byte, so nbytes chars always suffice, and the String uses only
    // the i chars actually filled.
    char[] chars = new char[nbytes];
    int i = utf8BytesToJavaChars(bytes, nbytes, chars);
    return new String(chars, 0, i);
  }
}
