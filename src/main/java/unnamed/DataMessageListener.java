package unnamed;

/**
 * Receives the commands that arrive in datagrams: the command type, the payload range after the
 * header, and the sender's address.
 */
public interface DataMessageListener
{
	public void onCommand(int cmdType, byte[] data, int offset, int len, String from);
}
