/*
 * MD5 hash state: four chaining words at the standard initial values, a 64-byte block buffer and a
 * count.
 */
package unnamed;

public class MD5Context {
	public int state[];
	public long count;
	public byte buffer[];
	
	public MD5Context() {
		buffer = new byte[64];
		count = 0;
		state = new int[4];
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}
	
	/**
	 * Copies the arrays element by element, so the two contexts then change independently.
	 */
	public MD5Context(MD5Context c) {
		this();
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = c.buffer[i];
		for (int i = 0; i < state.length; i++)
			state[i] = c.state[i];
		count = c.count;
	}
}
