package unnamed;

import java.net.DatagramSocket;

/**
 * Runs one task of the tunnel discovery on a thread of its own: 0 a keep-alive check of a node
 * (args: its id), 1 the search for the best local address, 2 receiving on a socket until it is
 * closed (args: the socket).
 */
public class TaskThread extends Thread
{
	private final TunnelDiscoveryImpl owner;
	private final int type;
	private final Object[] args;

	public TaskThread(TunnelDiscoveryImpl owner, int type, Object[] args)
	{
		super("TunnelDiscovery task " + type);
		setDaemon(true);
		this.owner = owner;
		this.type = type;
		this.args = args;
	}

	public void run()
	{
		switch (type)
		{
			case 0:
				owner.sendKeepAlive(((Long) args[0]).longValue());
				break;
			case 1:
				owner.findBestNicWork();
				break;
			case 2:
				DatagramSocket socket = (DatagramSocket) args[0];
				while (!socket.isClosed())
					owner.receiveOnSocket(socket);
				break;
			default:
		}
	}
}
