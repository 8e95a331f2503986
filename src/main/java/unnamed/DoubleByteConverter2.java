package unnamed;

/**
 * Double-byte converter. Decoding goes through decodeIndex and decodeTable (split by topBits).
 * Encoding goes through encodeIndex and encodeTable (split by blockBits). An encoded value above
 * 0xFF is written as two bytes, high byte first.
 */
public abstract class DoubleByteConverter2 extends CharacterConverter
{
  public static final int BYTE_MASK = (1 << 8) - 1;
  public static final int SHORT_BITS = 16;
  public static final int CHAR_BITS = 16;
  public static final int BYTE_BITS = 8;
  public static final int HIGH_BYTE_MASK = ((1 << 8) - 1) << 8;
  public static final int LOW_BYTE_MASK = ((1 << 8) - 1);
  public static final int HIGH_CHAR_LIMIT = 0x2fff;
  /**
   * 0xFFFF. In encodeTable it marks an unmapped slot, so the code 0xFFFF itself can never be
   * stored as an encoding.
   */
  public static final int CHAR_MASK =  (1 << 16) - 1;

  // Data Tables
  transient public int topBits;
  transient public int topShift;
  transient public int topMask;
  transient public int lowMask;

  transient public int blockBits;
  transient public int lowShift;
  transient public int blockMask;
  transient public int offsetMask;

  transient public char[] decodeIndex;
  transient public char[] decodeTable;
  transient public char unmappedChar;

  transient public char[] encodeIndex;
  transient public char[] encodeTable;
  transient public char defaultChar;
  transient public char highDefaultChar;

  transient public final static int ASCII_MAX = 0x007f;

  //
  // -*- constructor -*-
  //

  public DoubleByteConverter2()
  {
  super.kind = 2;
  }

  //
  // -*- buildTables -*-
  //
  
  public void buildTables( char[][] exceptions )
  {
    // calculate masks
    int lowBits = CHAR_BITS - topBits;
    int actualTopMask = (1 << topBits) - 1;
    int actualLowMask = (1 << lowBits) - 1;

    // save masks
    topShift = lowBits;
    topMask = actualTopMask;
    lowMask = actualLowMask;


    // calculate remaining encoding masks
    lowBits = CHAR_BITS - blockBits;
    actualTopMask = (1 << blockBits) - 1;
    actualLowMask = (1 << lowBits) - 1;

    // save encoding masks
    lowShift = lowBits;
    blockMask = actualTopMask;
    offsetMask = actualLowMask;

    int blocks = 1 << blockBits;

    // Build first table with flag byte and min, max range byte
    char index[] = new char[blocks];
    char minMax[][] = new char[blocks][2];

    for( int j = 0; j < blocks; j++ )
      {
      index[j] = 0;
      minMax[j][0] = (char)actualLowMask;
      minMax[j][1] = 0;
      }

    int amount = 1 << SHORT_BITS;
    char unmapped = unmappedChar;

    // Loop through table marking blocks with data
    for( int j = 0; j < amount; j++ )
      {
      char ch = decodeCharLenient(j);

      if (ch != unmapped)
        {
        int offset = (char) ((ch >> lowBits) & actualTopMask);
        index[offset] = (char)1;

        int mappedBlock = (char) (ch & actualLowMask);

        if (mappedBlock < minMax[offset][0])
          minMax[offset][0] = (char)mappedBlock;

        if (mappedBlock > minMax[offset][1])
          minMax[offset][1] = (char)mappedBlock;
        }
      }

    // Handle exception chars not in toUnicode table
    if (exceptions != null)
      {
      for( char []r : exceptions)
        {
        char ch = r[0];

        int offset = (char) ((ch >> lowBits) & actualTopMask);
        index[offset] = (char)1;

        int mappedBlock = (char) (ch & actualLowMask);

        if (mappedBlock < minMax[offset][0])
          minMax[offset][0] = (char)mappedBlock;

        if (mappedBlock > minMax[offset][1])
          minMax[offset][1] = (char)mappedBlock;
        }
      }

    // Count the number of bytes
    int blockSize = actualLowMask + 1;
    // Slots 0 to blockSize-1 stay all-unmapped. Blocks with no chars keep index 0 and point there.
    int currentLength = blockSize;
    int reclaimLast = 0;

    for( int j = 0; j < blocks; j++ )
      {
      if (index[j] != 0)
        {
        int reclaimFirst = minMax[j][0];

        // Take minimum of block symmetry and currentLength symmetry
        if (reclaimLast < reclaimFirst)
          reclaimFirst = reclaimLast;

        index[j] = (char)(currentLength - reclaimFirst);
        currentLength = index[j] + blockSize;
        reclaimLast = blockSize - minMax[j][1]  - 1;
        }
      }

    char[] finalTable = new char[currentLength];

    // Set all table values to unmapped
    for( int j = 0; j < currentLength; j++ )
      finalTable[j] = (char) CHAR_MASK;

    // Loop through mapped toUnicode and add to final table
    amount = 1 << SHORT_BITS;

    for( int j = 0; j < amount; j++ )
      {
      char ch = decodeCharLenient(j);

      if (ch != unmapped)
        {
        int offset = (ch >> lowBits) & actualTopMask;
        int plane = index[offset];
        int location = plane + (char) (ch & actualLowMask);

        // Ignore multiple codepoints mapping to same double
        // byte char by checking location
        if (finalTable[location] == CHAR_MASK)
          finalTable[location] = (char)j;
        }
      }

    // Loop through exception table and add to final table
    if (exceptions != null)
      {
      amount = exceptions.length;

      for( int j = 0; j < amount; j++ )
        {
        char ch = exceptions[j][0];

        int offset = (ch >> lowBits) & actualTopMask;
        int plane = index[offset];
        int location = plane + (char) (ch & actualLowMask);

        // Ignore multiple codepoints mapping to same double
        // byte char by checking location
        if (finalTable[location] == CHAR_MASK)
          finalTable[location] = exceptions[j][1];
        }
      }

    // Save final tables
    encodeIndex = index;
    encodeTable = finalTable;
  }

  //
  // -*- encodeChar -*-
  //

  public char encodeChar( char ch ) throws java.sql.SQLException
  {
    int offset = (ch >> lowShift) & blockMask;
    int plane = encodeIndex[offset];
    int location = plane + (char) (ch & offsetMask);

    char chr = encodeTable[location];

    if (chr == CHAR_MASK)
      throw new java.sql.SQLException("Cannot map Unicode to Oracle character." );

    return chr;
  }


  //
  // -*- encodeCharLenient -*-
  //

  public char encodeCharLenient( char ch )
  {
    int offset = (ch >> lowShift) & blockMask;
    int plane = encodeIndex[offset];
    int location = plane + (char) (ch & offsetMask);

    char chr = encodeTable[location];

    // If mapped return unicode
    if (chr != CHAR_MASK)
      return chr;

    // If high char return the high default char
    if (ch > HIGH_CHAR_LIMIT)
      return highDefaultChar;

    // Else return the default char
    return defaultChar;
  }


  //
  // -*- toBytes -*-
  //

  public byte[] toBytes( String str ) throws java.sql.SQLException
  {
    int length = str.length();

    // If no characters return empty byte array
    if (length == 0)
      return new byte[0];

    // Allocate unicode array, and copy string to it
    char[] chars = new char[length];
    str.getChars(0, length, chars, 0);

    // Allocate byte array double the size
    // (covers if all two byte chars)
    byte[] bytes = new byte[length * 2];

    // Current location in output array
    int current = 0;

    // Loop through characters and populate char array
    for (int i=0; i<length; i++)
      {
      int chr = encodeChar(chars[i]) & 0xffff;

      // If high byte set, place in array and move onward
      int byt;
      // Example: 0x8140 writes 0x81 then 0x40. A code of 0x00XX writes only one byte.
      if ((byt = chr & HIGH_BYTE_MASK) != 0)
        {
        bytes[current++] = (byte) ((byt >> BYTE_BITS) & LOW_BYTE_MASK);
        }

      // Always place low byte in array
      bytes[current++] = (byte) (chr & LOW_BYTE_MASK);
      }

    // Re-allocate if less than needed
    if (current < bytes.length)
      {
      byte[] newBytes = new byte[current];
      System.arraycopy(bytes, 0, newBytes, 0, current);
      return newBytes;
      }

    // Return byte array
    return bytes;
  }


  //
  // -*- toBytesReplacing -*-
  //

  public byte[] toBytesReplacing( String str )
  {
    int length = str.length();

    // If no characters return empty byte array
    if (length == 0)
      return new byte[0];

    // Allocate unicode array, and copy string to it
    char[] chars = new char[length];
    str.getChars(0, length, chars, 0);

    // Allocate byte array double the size
    // (covers if all two byte chars)
    byte[] bytes = new byte[length * 2];

    // Current location in output array
    int current = 0;

    // Loop through characters and populate char array
    for (int i=0; i<length; i++)
      {
      int chr = encodeCharLenient(chars[i]) & 0xffff;

      // If high byte set, place in array and move onward
      int byt;
      if ((byt = chr & HIGH_BYTE_MASK) != 0)
        {
        bytes[current++] = (byte) ((byt >> BYTE_BITS) & LOW_BYTE_MASK);
        }

      // Always place low byte in array
      bytes[current++] = (byte) (chr & LOW_BYTE_MASK);
      }

    // Re-allocate if less than needed
    if (current < bytes.length)
      {
      byte[] newBytes = new byte[current];
      System.arraycopy(bytes, 0, newBytes, 0, current);
      return newBytes;
      }

    // Return byte array
    return bytes;
  }

  //
  // -*- decodeChar -*-
  //

  public char decodeChar( int code ) throws java.sql.SQLException
  {
    int offset = (code >> topShift) & topMask;
    int plane = decodeIndex[offset];
    int location = plane + (char) (code & lowMask);

    char ch = decodeTable[location];

    if (ch == unmappedChar)
      throw new java.sql.SQLException("Cannot map Oracle character to Unicode." );

    return ch;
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

      // If high bit set, read a second byte
      if (code > ASCII_MAX)
        {
        // A trailing lead byte with no second byte is rejected.
        if (i >= len-1)
          throw new java.sql.SQLException(
                                 "Cannot map Oracle character to Unicode." );

        // Get second byte
        code = ((bytes[offset+i] << BYTE_BITS) & HIGH_BYTE_MASK) | (bytes[offset+i+1] & BYTE_MASK);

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

      // If high bit set, read a second byte
      if (code > ASCII_MAX)
        {
        // If off end of string, no chars left
        if (len - i < 2)
          break;

        // Get second byte
        code = ((bytes[offset+i] << BYTE_BITS) & HIGH_BYTE_MASK) | (bytes[offset+i+1] & BYTE_MASK);

        // Increment past second byte
        i++;
        }

      // Decode the two byte char or single byte
      chars[pos++] = decodeCharLenient(code);
      }

    return new String(chars, 0, pos);
  }


  //
  // -*- decodeCharLenient -*-
  //

  public char decodeCharLenient(int code)
  {
    int offset = (code >> topShift) & topMask;
    int plane = decodeIndex[offset];
    int location = plane + (char) (code & lowMask);

    return decodeTable[location];
  }
}
