package unnamed;

/**
 * Receives what a UrlCommWorker gets back from the HTTP tunnel: a reply frame (its 4-byte length
 * included), an error triplet [code, p1, p2], or the payload that could not be delivered.
 */
public interface ReceiveHandler
{
	public void receive(byte[] data);

	public void onErrorCode(int[] result);

	public void onClose(byte[] unsent);
}
