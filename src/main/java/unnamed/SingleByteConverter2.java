package unnamed;

/**
 * Single-byte character set converter. A byte is decoded by a direct lookup in toUnicodeTable
 * (indexed by byte value 0..255). A char is encoded through a two-level sparse table: blockIndex,
 * selected by the char's top bits, plus the low bits indexes into toByteTable.
 */
public abstract class SingleByteConverter2 extends CharacterConverter
{
  /**
   * 0xFF. Masking a signed byte with it gives an index from 0 to 255.
   */
  public static final int BYTE_MASK = (1 << 8) - 1;
  public static final int CHAR_BITS = 16;

  // Sparse Data Tables
  transient public int topBits;
  transient public int topShift;
  transient public int topMask;
  transient public int lowMask;

  transient public char[] toUnicodeTable;
  transient public char unmappedChar;

  transient public char[] blockIndex;
  transient public byte[] toByteTable;
  transient public byte unmappedByte;

  //
  // -*- constructor -*-
  //

  public SingleByteConverter2()
  {
  super.kind = 1;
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

    // Example: topBits 8 gives lowBits 8, so there are 256 blocks of 256 slots each.
    int blocks = 1 << topBits;

    // Build first table with flag byte and min, max range byte
    char index[] = new char[blocks];
    char minMax[][] = new char[blocks][2];

    for( int j = 0; j < blocks; j++ )
      {
      index[j] = 0;
      // min starts at the largest possible offset and max at 0, so the first char that lands in a
      // block sets both values.
      minMax[j][0] = (char)actualLowMask;
      minMax[j][1] = 0;
      }

    int amount = toUnicodeTable.length;
    char unmapped = unmappedChar;

    // Loop through table marking blocks with data
    for( int j = 0; j < amount; j++ )
      {
      char ch = toUnicodeTable[j];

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
    // The first blockSize slots are never assigned to a block. Unused blocks keep index 0, so they
    // point into this all-unmapped region, and a lookup for any unmapped char stays in bounds.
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

        // Example with 256-slot blocks: the first used block spans offsets 0x20 to 0x7e, so its
        // index is 256 - 0 = 256 and reclaimLast becomes 256 - 0x7e - 1 = 129. A next block
        // starting at 0x41 gets index 512 - 0x41 = 447, so its first used slot is exactly 512.
        index[j] = (char)(currentLength - reclaimFirst);
        currentLength = index[j] + blockSize;
        reclaimLast = blockSize - minMax[j][1]  - 1;
        }
      }

    byte unmappedC = unmappedByte;
    byte[] finalTable = new byte[currentLength];

    // Set all table values to unmapped
    for( int j = 0; j < currentLength; j++ )
      {
      finalTable[j] = unmappedC;
      }

    // Loop through mapped toUnicode and add to final table
    amount = toUnicodeTable.length;

    for( int j = 0; j < amount; j++ )
      {
      char ch = toUnicodeTable[j];

      if (ch != unmapped)
        {
        int offset = (ch >> lowBits) & actualTopMask;
        int plane = index[offset];
        int location = plane + (char) (ch & actualLowMask);

        // Ignore multiple codepoints mapping to same
        // single byte char by checking location
        if (finalTable[location] == unmappedC)
          finalTable[location] = (byte)j;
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

        // Ignore multiple codepoints mapping to same
        // single byte char by checking location
        if (finalTable[location] == unmappedC)
          finalTable[location] = (byte)exceptions[j][1];
        }
      }

    // Save final tables
    blockIndex = index;
    toByteTable = finalTable;
  }


  //
  // -*- encodeChar -*-
  //

  public byte encodeChar( char ch ) throws java.sql.SQLException
  {
    int offset = (ch >> topShift) & topMask;
    int plane = blockIndex[offset];
    int location = plane + (char) (ch & lowMask);

    byte b = toByteTable[location];

    if (b == unmappedByte)
      throw new java.sql.SQLException("Cannot map Unicode to Oracle character.");

    return b;
  }

  //
  // -*- encodeCharLenient -*-
  //

  public byte encodeCharLenient( char ch )
  {
    int offset = (ch >> topShift) & topMask;
    int plane = blockIndex[offset];
    int location = plane + (char) (ch & lowMask);

    return toByteTable[location];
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

    // Allocate byte array of same size
    byte[] bytes = new byte[length];

    // Loop through characters and populate char array
    for (int i=0; i<length; i++)
      {
      bytes[i] = encodeChar(chars[i]);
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

    // Allocate byte array of same size
    byte[] bytes = new byte[length];

    // Loop through characters and populate char array
    for (int i=0; i<length; i++)
      {
      bytes[i] = encodeCharLenient(chars[i]);
      }

    // Return byte array
    return bytes;
  }

  //
  // -*- decodeChar -*-
  //

  public char decodeChar( byte b ) throws java.sql.SQLException
  {
    // Keeps the index within 0 to 255, whatever the byte's sign.
    int code = (b & BYTE_MASK);

    char ch = toUnicodeTable[code];

    if (ch == unmappedChar)
      throw new java.sql.SQLException(
                                "Cannot map Oracle character to Unicode." );

    return ch;
  }


  //
  // -*- toStringStrict -*-
  //

  public String toStringStrict( byte[] bytes, int offset, int length )
    throws java.sql.SQLException
  {
    // Array to put converted characters into
    char[] chars = new char[length];

    // Loop through characters and convert them
    for( int i = 0; i < length; i++ )
      {
      chars[i] = toUnicodeTable[bytes[offset + i] & 0x00ff];

      if (chars[i] == unmappedChar)
        throw new java.sql.SQLException(
                                  "Cannot map Oracle character to Unicode." );
      }

    // Return converted string
    return new String(chars);
  }


  //
  // -*- toStringReplacing -*-
  //

  public String toStringReplacing( byte[] bytes, int offset, int length )
  {
    // Array to put converted characters into
    char[] chars = new char[length];

    // Loop through characters and convert them
    for( int i = 0; i < length; i++ )
      {
      chars[i] = toUnicodeTable[bytes[offset + i] & 0x00ff];
      }

    // Return converted string
    return new String(chars);
  }

  //
  // -*- decodeCharLenient -*-
  //

  public char decodeCharLenient(byte b )
  {
    int code = (b & BYTE_MASK);

    return toUnicodeTable[code];
  }
}
