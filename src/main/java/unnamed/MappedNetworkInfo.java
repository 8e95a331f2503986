package unnamed;

/**
 * An open tunnel to another node: the address its packets come from as seen through the NATs,
 * the discovery server that mapped it, and when the other node was last heard from.
 */
public class MappedNetworkInfo
{
	private final long remoteId;
	private final String host;
	private final int port;
	private final String serverHost;
	private final int serverPort;
	private long lastSeen = System.currentTimeMillis();

	public MappedNetworkInfo(long remoteId, String host, int port, String serverHost, int serverPort)
	{
		this.remoteId = remoteId;
		this.host = host;
		this.port = port;
		this.serverHost = serverHost;
		this.serverPort = serverPort;
	}

	/** Tunnels are identified by the node they lead to. */
	public long getTunnelId()
	{
		return remoteId;
	}

	public long getRemoteId()
	{
		return remoteId;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getServerHost()
	{
		return serverHost;
	}

	public int getServerPort()
	{
		return serverPort;
	}

	public synchronized long getLastSeen()
	{
		return lastSeen;
	}

	public synchronized void setLastSeen(long time)
	{
		lastSeen = time;
	}

	public String toString()
	{
		return "node " + remoteId + " at " + host + ":" + port + " via " + serverHost + ":" + serverPort;
	}
}
