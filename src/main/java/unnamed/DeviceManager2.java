package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * The client's registry of what it can reach: its own devices (service handlers by id), the
 * devices other nodes reported with the connection each is reached on, and its connection-server
 * links (the primary one and secondary ones to single nodes). Remote calls are dispatched here.
 */
public class DeviceManager2
{
	private static DeviceManager2 instance = null;

	private final Map devices = new LinkedHashMap();
	private final Map entries = new LinkedHashMap();
	private final Vector connections = new Vector();
	private NodeChannel primary = null;
	private ConnectionObtainer obtainer = null;
	private final MonitorCallerManager registry = new MonitorCallerManager();
	private final MonitorReceiverManager events = new MonitorReceiverManager();

	private DeviceManager2()
	{
		registry.initialize();
	}

	public static synchronized DeviceManager2 getInstance()
	{
		if (instance == null)
			instance = new DeviceManager2();
		return instance;
	}

	// ---- local devices

	public synchronized void addDevice(ServiceHandler device)
	{
		devices.put(Long.valueOf(device.getCurrentId()), device);
	}

	public synchronized void removeDevice(ServiceHandler device)
	{
		for (Iterator it = devices.values().iterator(); it.hasNext();)
			if (it.next() == device)
				it.remove();
	}

	public synchronized ServiceHandler getDevice(long id)
	{
		return (ServiceHandler) devices.get(Long.valueOf(id));
	}

	public synchronized boolean hasDevice(long id)
	{
		return devices.containsKey(Long.valueOf(id));
	}

	/** Ids of this client's own devices; null when it has none. */
	public synchronized long[] getDeviceIds()
	{
		if (devices.isEmpty())
			return null;
		long[] ids = new long[devices.size()];
		int i = 0;
		for (Iterator it = devices.keySet().iterator(); it.hasNext();)
			ids[i++] = ((Long) it.next()).longValue();
		return ids;
	}

	// ---- devices of other nodes

	/** Ids of the known remote devices; null when there are none. */
	public synchronized long[] getEntryIds()
	{
		if (entries.isEmpty())
			return null;
		long[] ids = new long[entries.size()];
		int i = 0;
		for (Iterator it = entries.keySet().iterator(); it.hasNext();)
			ids[i++] = ((Long) it.next()).longValue();
		return ids;
	}

	/** The connection id each remote device of getEntryIds is reached through, in the same order. */
	public synchronized long[] getKeys2()
	{
		long[] ids = new long[entries.size()];
		int i = 0;
		for (Iterator it = entries.values().iterator(); it.hasNext();)
			ids[i++] = ((TaskStats) it.next()).limit;
		return ids;
	}

	/** The connection id a device is reached through, or -1 when the device is not known. */
	public synchronized int getTypeOf(long deviceId)
	{
		TaskStats t = (TaskStats) entries.get(Long.valueOf(deviceId));
		return t == null ? -1 : t.limit;
	}

	public synchronized boolean isAvailable(long deviceId)
	{
		TaskStats t = (TaskStats) entries.get(Long.valueOf(deviceId));
		return hasDevice(deviceId) || (t != null && t.enabled);
	}

	/** Copies of the remote device records. */
	public synchronized TaskStats[] collectItems()
	{
		TaskStats[] items = new TaskStats[entries.size()];
		int i = 0;
		for (Iterator it = entries.values().iterator(); it.hasNext();)
			items[i++] = new TaskStats((TaskStats) it.next());
		return items;
	}

	// ---- connections

	public synchronized void notifyConnectionChanged(LabClient client)
	{
		primary = new NodeChannel(client);
		registry.setClient(client);
		events.setErrorListener(client);
	}

	public synchronized NodeChannel getPrimaryConnection()
	{
		return primary;
	}

	public synchronized boolean isConnectedNow()
	{
		return primary != null && primary.isEnabled();
	}

	public boolean isConnected()
	{
		return isConnectedNow();
	}

	public synchronized void setListener(ConnectionObtainer obtainer)
	{
		this.obtainer = obtainer;
	}

	public synchronized void addConnection(LabClient client)
	{
		if (!connections.contains(client))
			connections.addElement(client);
	}

	public synchronized boolean containsConnection(LabClient client)
	{
		return connections.contains(client);
	}

	/** The secondary connections. */
	public synchronized LabClient[] getConnections()
	{
		return (LabClient[]) connections.toArray(new LabClient[connections.size()]);
	}

	/** A connection of the given type to the given node (or can); any type when type is -1. */
	public synchronized LabClient findConnection(int type, int nodeId)
	{
		for (int i = 0; i < connections.size(); i++)
		{
			LabClient c = (LabClient) connections.elementAt(i);
			if (c.lastArg2 == nodeId && (type == -1 || c.getConnectionType() == type))
				return c;
		}
		return null;
	}

	public boolean hasConnection(int nodeId)
	{
		return findConnection(-1, nodeId) != null;
	}

	public synchronized void removeSecondaryConnection(int nodeId, int connectionId)
	{
		for (int i = connections.size() - 1; i >= 0; i--)
		{
			LabClient c = (LabClient) connections.elementAt(i);
			if (c.lastArg2 == nodeId && c.lastCommand == connectionId)
			{
				connections.removeElementAt(i);
				c.close();
			}
		}
	}

	/** The monitors this client calls. */
	public MonitorCallerManager getRegistry()
	{
		return registry;
	}

	/** The monitors on this client's devices. */
	public MonitorReceiverManager getEvents()
	{
		return events;
	}

	// ---- calls

	/**
	 * Hands the call's message to each receiver that is a device of this client and stores its
	 * reply. A receiver that is not, gets no reply here, so the call ends at its timeout.
	 */
	public void processServiceCall(PendingCallImpl call, long[] receiverIds, long timeout, int retry)
	{
		MessageBuffer results = call.getPendingResults();
		for (int i = 0; i < receiverIds.length; i++)
		{
			ServiceHandler device = getDevice(receiverIds[i]);
			if (device == null)
				continue;
			Message reply = device.routeMessage(call.getSenderId(), receiverIds[i], call.getMessage(), call.getCallback());
			if (reply != null)
				results.storeAt(reply, i);
		}
	}

	public synchronized void terminate()
	{
		for (int i = 0; i < connections.size(); i++)
			((LabClient) connections.elementAt(i)).close();
		connections.removeAllElements();
		if (primary != null && primary.getConnection() != null)
			primary.getConnection().close();
		primary = null;
		devices.clear();
		entries.clear();
	}
}
