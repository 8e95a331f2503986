package unnamed;

/**
 * Shift_JIS variant. Bytes 0x00 to 0x7F and the half-width kana range 0xA1 to 0xDF are single-byte
 * codes. Any other byte is a lead byte and is combined with the next byte into a 16-bit code.
 */
public abstract class ShiftJisConverter2 extends DoubleByteConverter2
{
  static public transient final short ASCII_MAX2 = 0x007f;

  static public transient final short KANA_MIN = 0x00a1;
  static public transient final short KANA_MAX = 0x00df;

  //
  // -*- constructor -*-
  //

  public ShiftJisConverter2()
  {	  
  super.kind = 6;
  }


  //
  // -*- toStringStrict -*-
  //

  public String toStringStrict( byte[] bytes, int offset, int len )
    throws java.sql.SQLException
  {
    if (len < 1 || bytes.length < 1)
      return new String();

    // Output is variable size, input size input length is max. output length
    char[] chars = new char[len];
    int pos = 0;

    // Loop through string converting double and single bytes
    for (int i = 0; i < len; i++)
      {
      int code = bytes[offset+i] & 0x000ff;

      // If lead byte, read a second byte
      if (code > KANA_MAX || (code > ASCII_MAX2 && code < KANA_MIN))
        {
        // A lead byte as the last byte of the range has no trail byte, so strict decoding rejects
        // it.
        if (i >= len-1)
          throw new java.sql.SQLException(
                                 "Cannot map Oracle character to Unicode." );

        // Get second byte
        code = ((bytes[offset+i] << 8) & 0x0000ff00) | (bytes[offset+i+1] & 0x000000ff);

        // Increment past second byte
        i++;
        }

      // Decode the two byte char or single byte
      chars[pos++] = decodeChar(code);
      }

    return new String(chars,0,pos);
  }


  //
  // -*- toStringReplacing -*-
  //

  public String toStringReplacing( byte[] bytes, int offset, int len )
  {
    if (len < 1 || bytes.length < 1)
      return new String();

    // Output is variable size, input size input length is max. output length
    char[] chars = new char[len];
    int pos = 0;

    // Loop through string converting double and single bytes
    for (int i = 0; i < len; i++)
      {
      int code = bytes[offset+i] & 0x000ff;

      // If lead byte, read a second byte
      if ((code > KANA_MAX || (code > ASCII_MAX2 && code < KANA_MIN))
          && i < len-1)
        {
        // Get second byte
        code = ((bytes[offset+i] << 8) & 0x0000ff00) | (bytes[offset+i+1] & 0x000000ff);

        // Increment past second byte
        i++;
        }

      // Decode the two byte char or single byte
      chars[pos++] = decodeCharLenient(code);
      }

    return new String(chars,0,pos);
  }

}
