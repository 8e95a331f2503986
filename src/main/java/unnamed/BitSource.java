/*
 * Contract for reading unsigned, signed and single-bit values from a bit stream.
 */
package unnamed;

public interface BitSource
{
    public int readBits( int bits );
	public int readSignedBits( int bits );
    public boolean readBit();
}
