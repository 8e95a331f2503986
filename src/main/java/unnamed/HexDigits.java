/*
 * Converts between bytes and upper-case hexadecimal ASCII, and prints hex forms of bytes, shorts,
 * ints and longs to standard output. toHexChar turns a 4-bit value into its digit and
 * hexDigitValue reverses it, accepting either case. Every other method splits values into nibbles,
 * high nibble first, and goes through one of these two.
 */
package unnamed;

public class HexDigits
{

  public static byte hexDigitValue(byte digit)
  {
    byte value;
    if(digit >= 97 && digit <= 102)
      value = (byte)((digit - 97) + 10);
    else
    if(digit >= 65 && digit <= 70)
      value = (byte)((digit - 65) + 10);
    else
    if(digit >= 48 && digit <= 57)
      value = (byte)(digit - 48);
    else
      value = digit;
    // Non-hex input comes back unchanged, so hexToBytes does not reject bad digits.
    return value;
  }

  public static String bytesToHex(byte bytes[])
  {
    StringBuffer buffer = new StringBuffer(bytes.length * 2);
    for(int i = 0; i < bytes.length; i++)
    {
      buffer.append((char)toHexChar((byte)((bytes[i] & 240) >> 4)));
      buffer.append((char)toHexChar((byte)(bytes[i] & 15)));
    }

    return buffer.toString();
  }

  /**
   * hex must have room for twice as many bytes as the input.
   */
  public static void encodeHexInto(byte bytes[], byte hex[])
  {
    for(int i = 0; i < bytes.length; i++)
    {
      hex[i * 2] = toHexChar((byte)((bytes[i] & 240) >> 4));
      hex[i * 2 + 1] = toHexChar((byte)(bytes[i] & 15));
    }

  }

  public static byte toHexChar(byte nibble)
  {
    nibble = (byte)(nibble & 0xf);
    // E.g. 11 becomes 65 + 1, the letter B, and 7 becomes 48 + 7, the digit 7.
    return (byte)(nibble >= 10 ? (nibble + 65) - 10 : nibble + 48);
  }

  public static byte[] hexToBytes(byte hex[])
  {
    // With an odd length, the last digit is dropped because the length is halved down.
    byte bytes[] = new byte[hex.length / 2];
    for(int i = 0; i < bytes.length; i++)
    {
      bytes[i] = (byte)(hexDigitValue(hex[i * 2]) << 4);
      bytes[i] |= hexDigitValue(hex[i * 2 + 1]);
    }

    return bytes;
  }

  public static void printHexByte(byte value)
  {
    System.out.print((char)toHexChar((byte)((value & 0xf0) >> 4)));
    System.out.print((char)toHexChar((byte)(value & 0xf)));
  }

  public static void printHexInt(int i)
  {
    byte hex[] = intToHexBytes(i);
    // The zero high byte turns each ASCII digit byte into the matching char.
    System.out.print(new String(hex, 0));
  }

  public static void printHexLong(long l)
  {
    byte hex[] = longToHexBytes(l);
    System.out.print(new String(hex, 0));
  }

  public static void printHexShort(short value)
  {
    byte hex[] = shortToHexBytes(value);
    System.out.print(new String(hex, 0));
  }

  public static byte[] intToHexBytes(int i)
  {
    byte hex[] = new byte[8];
    // Fills from the right, so the result is always eight digits, zero-padded; e.g. 255 gives
    // 000000FF.
    for(int j = hex.length - 1; j >= 0; j--)
    {
      hex[j] = toHexChar((byte)(i & 0xf));
      i >>= 4;
    }

    return hex;
  }

  public static byte[] longToHexBytes(long l)
  {
    byte hex[] = new byte[16];
    for(int i = hex.length - 1; i >= 0; i--)
    {
      hex[i] = toHexChar((byte)(l & 15L));
      l >>= 4;
    }

    return hex;
  }

  public static byte[] shortToHexBytes(short value)
  {
    byte hex[] = new byte[4];
    for(int i = hex.length - 1; i >= 0; i--)
    {
      hex[i] = toHexChar((byte)(value & 0xf));
      value >>= 4;
    }

    return hex;
  }
}
