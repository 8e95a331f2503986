package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens the TCP sockets of the address translation checks, with a connect timeout.
 */
public class NatSocketCreator
{
	/** A connected socket; an IOException when the port does not answer in time. */
	public static Socket createSocket(String host, int port, int connectTimeoutMs) throws IOException
	{
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(host, port), connectTimeoutMs);
		}
		catch (IOException e)
		{
			socket.close();
			throw e;
		}
		return socket;
	}
}
