package unnamed;

/**
 * A channel that carries whole byte messages in order.
 */
public interface StreamChannel
{
	public void writeBytes(byte[] data) throws Exception;

	public void writeRange(byte[] data, int offset, int length) throws Exception;

	public byte[] read() throws Exception;

	public byte[] readBytes(int timeoutMillis) throws Exception;

	public void close();

	public boolean isClosed();
}
