package unnamed;

/**
 * Where messages for an id go: to a service of this client (hasService), or through a relay
 * connection to the node that reported the id (findRoute). The routes come from the device
 * manager's records of the remote devices; the messages go out on the primary connection
 * (entry 0).
 */
public class MessageInboxMap
{
	/** A client that sends messages for the ids routed to it. */
	public static class Entry
	{
		private final LabClient client;

		public Entry(LabClient client)
		{
			this.client = client;
		}

		public LabClient getClient()
		{
			return client;
		}
	}

	public static final int PRIMARY = 0;

	private static final MessageInboxMap instance = new MessageInboxMap();

	public static MessageInboxMap getInstance()
	{
		return instance;
	}

	/** True when the id is a service (device) of this client. */
	public boolean hasService(long id)
	{
		return DeviceManager2.getInstance().hasDevice(id);
	}

	/**
	 * The route to a remote id: { entry index, this end's connection id, the connection id the id
	 * is reached through }; null when the id is not known or there is no connection.
	 * A route is never being switched here, so the one-value (wait) answer is not given.
	 */
	public int[] findRoute(long id, boolean create)
	{
		DeviceManager2 manager = DeviceManager2.getInstance();
		int connectionId = manager.getTypeOf(id);
		LabClient client = getEntry(PRIMARY).getClient();
		if (connectionId == -1 || client == null)
			return null;
		return new int[] { PRIMARY, client.lastCommand, connectionId };
	}

	public Entry getEntry(long index)
	{
		NodeChannel primary = DeviceManager2.getInstance().getPrimaryConnection();
		return new Entry(index == PRIMARY && primary != null ? primary.getConnection() : null);
	}
}
