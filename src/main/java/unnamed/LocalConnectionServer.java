package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The local peer servers of this client's connections: for each connection id, the port it
 * listens on for peers on the LAN and the key a peer must show.
 */
public class LocalConnectionServer
{
	private static final LocalConnectionServer instance = new LocalConnectionServer();

	private final Map servers = new HashMap();

	public static LocalConnectionServer getInstance()
	{
		return instance;
	}

	public synchronized void registerServer(int connectionId, int port, int key)
	{
		servers.put(Integer.valueOf(connectionId), new int[] { port, key });
	}
}
