package unnamed;

/**
 * A source or sink of raw frames (a camera, a datagram link): frames are sized with checkRange and
 * moved as int pixels or bytes.
 */
public interface PacketChannel
{
	public boolean checkRange(int width, int height);

	public boolean sendInts(int[] data);

	public boolean sendBytes(byte[] data);

	public boolean writeBytes(byte[] data);

	public void resetChannel();

	/** Sends a group of frames. */
	public default boolean send(byte[] data)
	{
		return sendBytes(data);
	}
}
