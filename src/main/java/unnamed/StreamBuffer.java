/*
 * Declares a buffer with a rate, a position, a length and a capacity, byte input and writing, and
 * key and delta frame encoding.
 */
package unnamed;

public interface StreamBuffer
{
	void setRate(float rate);

	void setPosition(int position);

	float getRate();

	int getPosition();

	void reset();

	boolean encodeKeyFrame();

	boolean encodeDeltaFrame();

	int getLength();

	boolean writeBytes(byte[] data);

	void setInput(byte[] data);

	void setLength(int length);

	int getCapacity();
}
