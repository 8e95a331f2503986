/*
 * Reads unsigned, signed and single-bit values from a byte array, low bit of each byte first, with
 * byteIndex and bitIndex as the cursor. setData loads the first byte, so it must run before any
 * read and fails on an empty array.
 */
package unnamed;

public class BitReader implements BitSource
{
	private byte[] data;
    private int bitLength;
    
    public int byteIndex;
    public int bitIndex;
    
    public byte currentByte;
    
    private static final int BYTE_BITS = 8;
    private static final int BYTE_MASK = 0xFF;
    
    public int lastIndex = -1;
    
    public void load( byte[] data ) 
    {
        setData( data, data.length * BYTE_BITS );
    }
    
	public void setData( byte[] data, int bitLength ) 
	{
		this.data        = data;
		this.bitLength   = bitLength;
		
		this.byteIndex   = 0;
		this.bitIndex    = 0;
		
		this.currentByte = data[ byteIndex ];
        
        this.lastIndex = data.length - 1;
	}
    

    public int readBits( int numBits ) 
    {
        int result;
        
        int bitsLeft = BYTE_BITS - bitIndex;
        
        // Are we wholly within the current byte?
        if ( numBits <= bitsLeft )
        {
            // Shift the unread bits down and mask to numBits; the mask also drops the sign
            // extension of currentByte.
            result = ( currentByte >> bitIndex ) & ( ( 1 << numBits ) - 1 );
            bitIndex += numBits;
        }
        else
        {
            // Low bits come from the rest of this byte, high bits from the next one. Example:
            // bitIndex 6 and numBits 4 take 2 bits here and 2 from the next byte, leaving bitIndex
            // at 2.
            int lowerBits = ( currentByte & BYTE_MASK ) >>> bitIndex;
            
            currentByte = data[ ++byteIndex ];
            
            bitIndex = ( numBits - bitsLeft );
            
            int upperBits = ( currentByte << bitsLeft ) & ((1 << numBits) - 1 );
            
            result = lowerBits + upperBits;
        }

        // Move to the next byte once this one is used up; at the last byte the cursor stays at bit
        // 8.
        if (( bitIndex == BYTE_BITS ) && ( byteIndex != lastIndex ))
        {
            currentByte = data[ ++byteIndex ];
            bitIndex = 0;
        }

        return result;
    }



	public int readSignedBits ( int numBits )
	{
		int unsigned = readBits( numBits );

		// Two's complement: with numBits 4, 13 reaches 8 and becomes 13 - 16 = -3.
		if ( unsigned >= (1 << (numBits - 1)) )
		{
			return unsigned - (1 << numBits);
		}
		else
		{
			return unsigned;
		}
	}



    public boolean readBit() 
    {
        boolean result = ((currentByte >> bitIndex) & 0x1) != 0;
        
        ++bitIndex;
        
        if (( bitIndex == BYTE_BITS ) && ( byteIndex != lastIndex ))
        {
            currentByte = data[ ++byteIndex ];
            bitIndex = 0;
        }

        return result;
    }
}
