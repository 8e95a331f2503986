package unnamed;

import java.sql.SQLException;

/*
 * Table-driven converter; the Unicode-to-Oracle tables are built at run time
 * from the Oracle-to-Unicode tables.
 */
public abstract class TableConverter
    extends CharacterConverter
{
    public TableConverter()
    {
        kind = 4;
    }

    /**
     * Builds the Unicode-to-Oracle tables; each extra mapping holds a Unicode
     * character and its Oracle code.
     */
    public void buildTables(int extraMappings[][])
    {
        lowBits = 16 - upperBits;
        upperMask = (1 << upperBits) - 1;
        lowMask = (1 << lowBits) - 1;
        int bits = midBits;
        int shift = 16 - bits;
        int mask = (1 << bits) - 1;
        int blockLowMask = (1 << shift) - 1;
        midShift = shift;
        midMask = mask;
        midLowMask = blockLowMask;
        int blockCount = 1 << bits;
        char offsets[] = new char[blockCount];
        char ranges[][] = new char[blockCount][2];
        for(int b = 0; b < blockCount; b++)
        {
            offsets[b] = '\0';
            ranges[b][0] = (char)blockLowMask;
            ranges[b][1] = '\0';
        }

        // mark used blocks and the lowest and highest low part used in each
        int codeCount = 0x10000;
        char unmapped = unmappedChar;
        for(int p = 0; p < blockPairs.length; p++)
        {
            char lead = blockPairs[p][0];
            for(int code = 0; code < codeCount; code++)
            {
                char uc = decodeCharOrReplacement(code | lead << 16);
                if(uc == unmapped)
                    continue;
                int block = uc >> shift & mask;
                offsets[block] = '\u0001';
                int low = uc & blockLowMask;
                if(low < ranges[block][0])
                    ranges[block][0] = (char)low;
                if(low > ranges[block][1])
                    ranges[block][1] = (char)low;
            }

        }

        if(extraMappings != null)
        {
            for(int[] mapping : extraMappings)
            {
                int uc = mapping[0];
                int block = uc >> shift & mask;
                offsets[block] = '\u0001';
                int low = uc & blockLowMask;
                if(low < ranges[block][0])
                    ranges[block][0] = (char)low;
                if(low > ranges[block][1])
                    ranges[block][1] = (char)low;
            }

        }

        // overlap used blocks so that their used ranges share the table
        int blockSize = blockLowMask + 1;
        int end = blockSize;
        int gap = 0;
        for(int b = 0; b < blockCount; b++)
            if(offsets[b] != '\0')
            {
                char first = ranges[b][0];
                offsets[b] = (char)(end - (gap < first ? gap : (int)first));
                end = offsets[b] + blockSize;
                gap = blockSize - ranges[b][1] - 1;
            }

        char codes[] = new char[end];
        byte leadIndices[] = new byte[(end + 1) / 2];
        for(int n = 0; n < end; n++)
        {
            codes[n] = '\uFFFF';
            if(n % 2 == 0)
                leadIndices[n / 2] = 0;
        }

        // fill in the low code parts and the packed lead pair indices
        int codeLimit = 0x10000;
        for(int p = 0; p < blockPairs.length; p++)
        {
            char lead = blockPairs[p][0];
            for(int code = 0; code < codeLimit; code++)
            {
                char uc = decodeCharOrReplacement(lead << 16 | code);
                if(uc == unmapped)
                    continue;
                int slot = offsets[uc >> shift & mask] + (uc & blockLowMask);
                if(codes[slot] == '\uFFFF')
                    codes[slot] = (char)code;
                leadIndices[slot / 2] |= p << slot % 2 * 4;
            }

        }

        if(extraMappings != null)
        {
            int length = extraMappings.length;
            for(int n = 0; n < length; n++)
            {
                int uc = extraMappings[n][0];
                int slot = offsets[uc >> shift & mask] + (uc & blockLowMask);
                if(codes[slot] == '\uFFFF')
                    codes[slot] = (char)extraMappings[n][1];
                int lead = extraMappings[n][1] >> 16 & 0xffff;
                for(int p = 0; p < blockPairs.length; p++)
                    if(lead == blockPairs[p][0])
                    {
                        leadIndices[slot / 2] |= p << slot % 2 * 4;
                        break;
                    }

            }

        }
        upperIndex = offsets;
        lowerIndex = codes;
        packedIndices = leadIndices;
    }

    public char[] getSourceChars()
    {
        char chars[] = new char[blockPairs.length];
        for(int i = 0; i < chars.length; i++)
            chars[i] = blockPairs[i][0];

        return chars;
    }

    public int encodeChar(char c)
        throws SQLException
    {
        int block = c >> midShift & midMask;
        int low = c & midLowMask;
        int slot = upperIndex[block] + low;
        int code = lowerIndex[slot];
        int leadIndex = packedIndices[slot / 2] >> slot % 2 * 4 & 0xf;
        char lead = blockPairs[leadIndex][0];
        if(lead != 0)
            code |= lead << 16;
        if(code == 0xffff)
            throw new SQLException(UNICODE_TO_ORACLE_ERROR);
        else
            return code;
    }

    public int encodeCharOrReplacement(char c)
    {
        int block = c >> midShift & midMask;
        int low = c & midLowMask;
        int slot = upperIndex[block] + low;
        int code = lowerIndex[slot];
        int leadIndex = packedIndices[slot / 2] >> slot % 2 * 4 & 0xf;
        char lead = blockPairs[leadIndex][0];
        if(lead != 0)
            code |= lead << 16;
        if(code == 0xffff)
            if(c > '\u2FFF')
                return altDefaultChar;
            else
                return defaultChar;
        else
            return code;
    }

    public byte[] toBytes(String s)
        throws SQLException
    {
        int length = s.length();
        if(length == 0)
            return new byte[0];
        char chars[] = new char[length];
        s.getChars(0, length, chars, 0);
        byte bytes[] = new byte[length * 4];
        int pos = 0;
        for(int k = 0; k < length; k++)
        {
            int code = encodeChar(chars[k]);
            int lead;
            if((lead = code >> 16 & 0xffff) != 0)
            {
                int high;
                if((high = lead & 0xff00) != 0)
                    bytes[pos++] = (byte)(high >> 8);
                bytes[pos++] = (byte)lead;
                bytes[pos++] = (byte)(code >> 8);
            } else
            {
                int high;
                if((high = code & 0xff00) != 0)
                    bytes[pos++] = (byte)(high >> 8);
            }
            bytes[pos++] = (byte)code;
        }

        if(pos < bytes.length)
        {
            byte trimmed[] = new byte[pos];
            System.arraycopy(bytes, 0, trimmed, 0, pos);
            return trimmed;
        } else
        {
            return bytes;
        }
    }

    public byte[] toBytesReplacing(String s)
    {
        int length = s.length();
        if(length == 0)
            return new byte[0];
        char chars[] = new char[length];
        s.getChars(0, length, chars, 0);
        byte bytes[] = new byte[length * 4];
        int pos = 0;
        for(int k = 0; k < length; k++)
        {
            int code = encodeCharOrReplacement(chars[k]);
            int lead;
            if((lead = code >> 16 & 0xffff) != 0)
            {
                int high;
                if((high = lead & 0xff00) != 0)
                    bytes[pos++] = (byte)(high >> 8);
                bytes[pos++] = (byte)lead;
                bytes[pos++] = (byte)(code >> 8);
            } else
            {
                int high;
                if((high = code & 0xff00) != 0)
                    bytes[pos++] = (byte)(high >> 8);
            }
            bytes[pos++] = (byte)code;
        }

        if(pos < bytes.length)
        {
            byte trimmed[] = new byte[pos];
            System.arraycopy(bytes, 0, trimmed, 0, pos);
            return trimmed;
        } else
        {
            return bytes;
        }
    }

    public char decodeChar(int i)
        throws SQLException
    {
        int j = i >> 16 & 0xffff;
        char c = '\0';
        int k;
        for(k = 0; k < blockPairs.length; k++)
            if(j == blockPairs[k][0])
            {
                c = blockPairs[k][1];
                break;
            }

        if(k == blockPairs.length)
            throw new SQLException(ORACLE_TO_UNICODE_ERROR);
        int block = (i >> lowBits & upperMask) + c;
        int low = i & lowMask;
        char c1 = charData[blockOffsets[block] + low];
        if(c1 == unmappedChar)
            throw new SQLException(ORACLE_TO_UNICODE_ERROR);
        else
            return c1;
    }

    /**
     * Decode a character, returning the replacement character if the data
     * is unmapped
     */
    public char decodeCharOrReplacement(int i)
    {
        int j = i >> 16 & 0xffff;
        char c = '\0';
        int k;
        for(k = 0; k < blockPairs.length; k++)
            if(j == blockPairs[k][0])
            {
                c = blockPairs[k][1];
                break;
            }

        if(k == blockPairs.length)
            return unmappedChar;
        int l = (i >> lowBits & upperMask) + c;
        i = i & lowMask;
        return charData[blockOffsets[l] + i];
    }

    public static final int ASCII_MAX = 127;
    public static final int BYTE_MAX = 255;
    public static final int CHAR_BITS = 16;
    public static final int UNIT_BITS = 16;
    public static final int INT_BITS = 32;
    public static final int BYTE_BITS = 8;
    public static final int HIGH_BYTE_MASK = 65280;
    public static final int LOW_BYTE_MASK = 255;
    public static final int CHAR_MASK = 65535;
    public static final int UNICODE_SPECIAL_LIMIT = 12287;
    public static final int MAX_CHAR = 65535;
    public static final int ROOT_TABLE_BITS = 16;
    public static final int LEAF_TABLE_BITS = 16;
    public static final int NO_CHAR_MASK = 65535;
    public static final int MAX_ENCODED_BYTES = 4;
    public static final int NIBBLE_MASK = 15;
    public static final int PAIR_BYTES = 2;
    public static final int ENCODED_PAIR_BYTES = 4;
    public transient int upperBits;
    public transient int midBits;
    public transient char blockPairs[][];
    public transient char blockOffsets[];
    public transient char charData[];
    public transient char unmappedChar;
    public transient char defaultChar;
    public transient char altDefaultChar;
    public transient int lowBits;
    public transient int upperMask;
    public transient int lowMask;
    public transient int midShift;
    public transient int midMask;
    public transient int midLowMask;
    public transient char upperIndex[];
    public transient char lowerIndex[];
    public transient byte packedIndices[];
}
