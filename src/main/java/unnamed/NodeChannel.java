package unnamed;

/**
 * This node's link to the connection server: the node id set when a session starts, and the
 * primary LabClient. Ids handed out by nextId are unique within the node.
 */
public class NodeChannel
{
	private static long nodeId = -1;
	private static long lastId = 0;

	private final LabClient connection;

	public NodeChannel(LabClient connection)
	{
		this.connection = connection;
	}

	public static synchronized void setNodeId(long id)
	{
		nodeId = id;
	}

	/** Forgets the node id and closes the primary connection. */
	public static void shutdown()
	{
		setNodeId(-1);
		NodeChannel primary = DeviceManager2.getInstance().getPrimaryConnection();
		if (primary != null && primary.getConnection() != null)
			primary.getConnection().close();
	}

	public LabClient getConnection()
	{
		return connection;
	}

	public synchronized long getId()
	{
		return nodeId;
	}

	/** A new id, never one handed out before: the clock's milliseconds or one more than the last. */
	public long nextId()
	{
		synchronized (NodeChannel.class)
		{
			lastId = Math.max(lastId + 1, System.currentTimeMillis());
			return lastId;
		}
	}

	public boolean isEnabled()
	{
		return connection != null && connection.isEnabled();
	}
}
