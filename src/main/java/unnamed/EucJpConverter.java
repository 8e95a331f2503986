package unnamed;

/**
 * EUC-JP converter. ASCII bytes are single codes, a byte above 127 starts a two-byte code, and
 * prefix 0x8F (143) starts a three-byte JIS X 0212 code. Three-byte codes are looked up in the
 * second half of blockOffsets, starting at 1 << upperBits.
 */
public abstract class EucJpConverter extends TableConverter
{

public static final int JIS0212_PREFIX = 143;

//
// -*- constructor -*-
//

public EucJpConverter()
  {
  super.kind = 3;
  }


//
// -*- decodeChar -*-
//

public char decodeChar( int code ) throws java.sql.SQLException
  {
  // Calculate hyper offset
  int index = 0;

  // In this method a three-byte code carries the 143 prefix in bits 16 and up, which selects the
  // second table half.
  if ((code >> 16 & 0x0000FFFF) == JIS0212_PREFIX )
    index = 1 << upperBits;

  // Calculate location within this table
  index += ((code >> lowBits)) & upperMask;

  // Calculate location in sub table
  int location = code & lowMask;

  // Calculate secondary offset
  index = blockOffsets[index];

  // Get char
  char chr = charData[index + location];

  // If unmapped
  if (chr == unmappedChar)
    throw new java.sql.SQLException("Cannot map Oracle character to Unicode." );

  return chr;
  }

//
// -*- toStringStrict -*-
//

public String toStringStrict( byte[] bytes, int pos, int len )
  throws java.sql.SQLException
  {
  if (len < 1 || bytes.length < 1)
    return new String();

  // Loop through string converting double and single bytes
  char[] chars = new char[len];
  int offset = 0;

  while (len > 0) {
    
     int index = 0;
     // The input is consumed by the byte length of each code (shift), not by one byte per step.
     // The chars array sized len is therefore always large enough.
     int code = bytes[pos] & 0x000ff;
     int shift;

    // If prefix byte, read the next two bytes
    if (code == JIS0212_PREFIX )
      {
      // Two more bytes must be available
      if (len <  3)
        throw new java.sql.SQLException(
                               "Cannot map Oracle character to Unicode." );

      // Put one hyper index.  then save two byte value
      index = 1 << upperBits;

      shift = 3;

      // Get second byte
      code = ((bytes[pos+1] << 8) & 0x0000ff00) | (bytes[pos+2] & 0x000000ff);
      }
    else if (code > 127 )
      {
      // Second byte must be available
      if (len < 2)
        throw new java.sql.SQLException(
                               "Cannot map Oracle character to Unicode." );

      shift = 2;

      // Get second byte
      code = ((bytes[pos] << 8) & 0x0000ff00) | (bytes[pos+1] & 0x000000ff);
      }
    else
      shift = 1;

    // Calculate location within this table
    index += ((code >> lowBits)) & upperMask;

    // Calculate location in sub table
    int location = code & lowMask;

    // Calculate secondary offset
    index = blockOffsets[index];

    // Lookup character
    char chr = charData[index + location];

    // If not found, throw sql exception
    if (chr == unmappedChar)
      throw new java.sql.SQLException("Cannot map Oracle character to Unicode." );

    // Add character to output stream
    chars[offset++] = chr;

    // Done with any extra bytes
    len -= shift;
    pos += shift;
  }


  // Return created string
  return new String(chars,0,offset); 
  }

//
// -*- toStringReplacing -*-
//

public String toStringReplacing( byte[] bytes, int pos, int len )
  {
  
  if (len < 1 || bytes.length < 1)
    return new String();

  // Loop through string converting double and single bytes
  char[] chars = new char[len];
  int offset = 0;

  while (len > 0) 
  {
    
     int index = 0;
     int code = bytes[pos] & 0x000ff;
     int shift;

    // If prefix byte, read the next two bytes
    if (code == JIS0212_PREFIX )
      {
      // Two more bytes must be available
      if (len <  3)
        break;

      // Put one hyper index.  then save two byte value
      index = 1 << upperBits;

      shift = 3;

      // Get second byte
      code = ((bytes[pos+1] << 8) & 0x0000ff00) | (bytes[pos+2] & 0x000000ff);
      }
    else if (code > 127 )
      {
      // Second byte must be available
      if (len < 2)
        break;

      shift = 2;

      // Get second byte
      code = ((bytes[pos] << 8) & 0x0000ff00) | (bytes[pos+1] & 0x000000ff);
      }
    else
      shift = 1;

    // Calculate location within this table
    index += ((code >> lowBits)) & upperMask;

    // Calculate location in sub table
    int location = code & lowMask;

    // Calculate secondary offset
    index = blockOffsets[index];

    // Add character to output stream
    chars[offset++] = charData[index + location];

    // Done with any extra bytes
    len -= shift;
    pos += shift;
  }


  // Return created string
  return new String(chars,0,offset); 
  }


//
// -*- decodeCharLenient -*-
//

public char decodeCharLenient( int code )
  {
  // Calculate hyper offset
  int index = 0;

  if ((code >> 16 & 0x0000FFFF) == JIS0212_PREFIX )
    index = 1 << upperBits;

  // Calculate location within this table
  index += ((code >> lowBits)) & upperMask;

  // Calculate location in sub table
  int location = code & lowMask;

  // Calculate secondary offset
  index = blockOffsets[index];

  // Get character
  char chr = charData[index + location];

  return chr;
  }
}
