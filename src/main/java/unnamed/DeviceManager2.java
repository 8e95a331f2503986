package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

/**
 * The client's registry of what it can reach: its own devices (service handlers by id), the
 * devices other nodes reported with the connection each is reached on, and its connection-server
 * links (the primary one and secondary ones to single nodes). Remote calls are dispatched here,
 * and the messages that arrive on its links are put back together and handed on here.
 */
public class DeviceManager2 implements RemoteServiceHandler
{
	private static DeviceManager2 instance = null;

	private final Map devices = new LinkedHashMap();
	private final Map entries = new LinkedHashMap();
	private final Vector connections = new Vector();
	private NodeChannel primary = null;
	private ConnectionObtainer obtainer = null;
	private final MonitorCallerManager registry = new MonitorCallerManager();
	private final MonitorReceiverManager events = new MonitorReceiverManager();
	/** A message builder per sending connection. */
	private final Map builders = new HashMap();
	/** The calls sent to other nodes that wait for a reply: call key -> { MessageBuffer, slot }. */
	private final Map remoteCalls = new HashMap();
	private long lastCallKey = 0;
	/** The discovery engine of each link (LabClient -> RemoteDiscoveryEngine). */
	private final Map engines = new HashMap();

	private DeviceManager2()
	{
		registry.initialize();
		events.start();
	}

	public static synchronized DeviceManager2 getInstance()
	{
		if (instance == null)
			instance = new DeviceManager2();
		return instance;
	}

	// ---- local devices

	/**
	 * An id keeps the handler registered first: the device and client comm managers register
	 * under the session id of CommManager, which routes to them.
	 */
	public synchronized void addDevice(ServiceHandler device)
	{
		if (!devices.containsKey(Long.valueOf(device.getCurrentId())))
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
	public synchronized long[] getEntryConnectionIds()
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

	/** Ids of the remote devices reached through the given connection (of the engine's link); null when none. */
	public synchronized long[] getEntryIdsFor(long connectionId, long instanceId)
	{
		LongVector ids = new LongVector();
		for (Iterator it = entries.values().iterator(); it.hasNext();)
		{
			TaskStats t = (TaskStats) it.next();
			if (t.limit == connectionId)
				ids.addElement(Long.valueOf(t.startTime));
		}
		return ids.size() == 0 ? null : ids.toLongArray();
	}

	/** The end time of each device's record; Long.MIN_VALUE (not set) for this client's own devices. */
	public synchronized long[] resetIds(long[] deviceIds)
	{
		long[] times = new long[deviceIds.length];
		for (int i = 0; i < deviceIds.length; i++)
		{
			TaskStats t = (TaskStats) entries.get(Long.valueOf(deviceIds[i]));
			times[i] = t == null ? Long.MIN_VALUE : t.endTime;
		}
		return times;
	}

	/** A label for each device: a remote device's reported label, the handler's class name for this client's own. */
	public synchronized String[] describeDevices(long[] deviceIds)
	{
		String[] labels = new String[deviceIds.length];
		for (int i = 0; i < deviceIds.length; i++)
		{
			TaskStats t = (TaskStats) entries.get(Long.valueOf(deviceIds[i]));
			ServiceHandler device = getDevice(deviceIds[i]);
			labels[i] = t != null && t.label != null ? t.label : device != null ? device.getClass().getName() : "";
		}
		return labels;
	}

	/** Forgets a remote device that was reached through the given connection. */
	public synchronized void removeEntry(long deviceId, long connectionId, long instanceId)
	{
		TaskStats t = (TaskStats) entries.get(Long.valueOf(deviceId));
		if (t != null && t.limit == connectionId)
			entries.remove(Long.valueOf(deviceId));
	}

	/**
	 * Stores the devices that another node's discovery engine reported (message 1200000012:
	 * generation, its connection id, device ids, end times, labels, the connections it has no
	 * devices of) as reached through its connection, and has this link's engine take them up;
	 * when this link is among the connections it lacks, the engine sends it this node's devices.
	 */
	private void storeEntries(MessageEnvelope envelope)
	{
		Message m = envelope.getMessage();
		long source = m.getParameterLong(1);
		LabClient client = clientFor((int) source);
		RemoteDiscoveryEngine engine;
		synchronized (this)
		{
			engine = client == null ? null : (RemoteDiscoveryEngine) engines.get(client);
			if (engine == null || source == client.lastCommand)
				return;
			long[] ids = m.getParameterLongArray(2);
			long[] times = m.getParameterLongArray(3);
			String[] labels = m.getParameterStringArray(4);
			long[] known = getEntryIdsFor(source, engine.getInstanceId());
			for (int i = 0; known != null && i < known.length; i++)
				removeEntry(known[i], source, engine.getInstanceId());
			for (int i = 0; i < ids.length; i++)
			{
				if (ids[i] == MonitorRecord.NOT_SET_NEXT || hasDevice(ids[i]))
					continue;
				TaskStats t = new TaskStats();
				t.startTime = ids[i];
				t.endTime = times[i];
				t.label = labels[i];
				t.limit = t.count = (int) source;
				t.enabled = true;
				entries.put(Long.valueOf(ids[i]), t);
			}
		}
		engine.postRequest(source);
		long[] lacking = m.getParameterLongArray(5);
		for (int i = 0; i < lacking.length; i++)
			if (lacking[i] == client.lastCommand)
				engine.resetDeviceValue(source);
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
		if (primary != null)
			stopEngine(primary.getConnection());
		primary = new NodeChannel(client);
		client.addInstructionListener(this);
		startEngine(client);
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
		{
			connections.addElement(client);
			client.addInstructionListener(this);
			startEngine(client);
		}
	}

	/** Starts the engine that reports this node's devices to the link's can and learns theirs. */
	private synchronized void startEngine(LabClient client)
	{
		RemoteDiscoveryEngine engine = new RemoteDiscoveryEngine();
		engine.setClient(client);
		try
		{
			engine.init(client.lastCommand);
			engines.put(client, engine);
		}
		catch (Exception e)
		{
			engine.stop();
		}
	}

	private synchronized void stopEngine(LabClient client)
	{
		RemoteDiscoveryEngine engine = (RemoteDiscoveryEngine) engines.remove(client);
		if (engine != null)
			engine.stop();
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
				stopEngine(c);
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
	 * reply; sends it to each other receiver through the connection that reaches it, and its reply
	 * is stored when it comes back. A receiver with no reply or no route ends at the call's timeout.
	 */
	public void processServiceCall(PendingCallImpl call, long[] receiverIds, long timeout, int retry)
	{
		MessageBuffer results = call.getPendingResults();
		for (int i = 0; i < receiverIds.length; i++)
		{
			if (!hasDevice(receiverIds[i]))
			{
				sendCall(call, receiverIds[i], results, i);
				continue;
			}
			Message reply = serve(call.getSenderId(), receiverIds[i], call.getReceiverId(), call.getMessage(), call.getCallback());
			if (reply != null)
				results.storeAt(reply, i);
		}
	}

	/** Runs a call (service id, message) on a device of this client: monitor requests go to its monitors. */
	private Message serve(long senderId, long deviceId, long serviceId, Message message, UpdateListener callback)
	{
		if (serviceId == 1400000005L || (serviceId >= 1400000010L && serviceId <= 1400000015L))
		{
			MessageBuffer reply = new MessageBuffer(new long[] { deviceId });
			events.receiveMonitorRequest(CallFactory.newCall(senderId, serviceId, message), reply);
			return reply.getAt(0);
		}
		ServiceHandler device = getDevice(deviceId);
		Message reply = device == null ? null : device.routeMessage(senderId, serviceId, message, callback);
		// the subscription services of this client's devices (1010..1110) are answered by its router
		return reply != null ? reply : CommManager.getInstance().routeMessage(senderId, serviceId, message, callback);
	}

	/**
	 * Sends a call to a device of another node: on the link whose can has the device's connection
	 * (else the primary one) when that connection is known, else on a connection the obtainer
	 * opens into the can of the device's node, to the node's connection (node table).
	 */
	private void sendCall(PendingCallImpl call, long receiverId, MessageBuffer results, int slot)
	{
		LabClient client = null;
		int destination = getTypeOf(receiverId);
		if (destination != -1)
			client = clientFor(destination);
		else if (obtainer != null)
		{
			long node = nodeOf(receiverId);
			LabClient obtained = obtainer.obtainConnection(call.getSenderId(), node);
			if (obtained != null)
			{
				ClientCommManager.getInstance().addSecondaryConnection(obtained);
				client = findConnection(-1, obtained.lastArg2);
				destination = DeviceManager.getUserInstance().getNodes().getNodeById((int) TaggedId.getPayload(node)).getLevel();
			}
		}
		if (client == null)
			return;
		for (int i = 0; i < 200 && !client.isReady() && !call.getMessage().isCancelled(); i++)
			ThreadUtil.sleep(50);
		Long key;
		synchronized (remoteCalls)
		{
			for (Iterator it = remoteCalls.values().iterator(); it.hasNext();)
			{
				Object[] waiting = (Object[]) it.next();
				if (((MessageBuffer) waiting[0]).hasMessageAt(((Integer) waiting[1]).intValue()))
					it.remove();
			}
			key = Long.valueOf(++lastCallKey);
			remoteCalls.put(key, new Object[] { results, Integer.valueOf(slot) });
		}
		try
		{
			client.sendPacket(JobFactory.encode(client.lastCommand, destination, receiverId, call.getSenderId(),
					call.getReceiverId(), (InternalMessage) call.getMessage(), Integer.MIN_VALUE, true, -1, -1,
					Long.MIN_VALUE, key.longValue()));
		}
		catch (Exception e)
		{
			System.out.println("Error in sending a call to " + receiverId + ": " + e);
		}
	}

	/** The node (tagged) of a device of the user's tables; any other receiver is taken as a node. */
	private static long nodeOf(long receiverId)
	{
		ShareItem device = TaggedId.getTag(receiverId) == TaggedId.TAG_3 ? DeviceManager.getUserInstance().getDevices().getDeviceById((int) TaggedId.getPayload(receiverId)) : null;
		return device == null || device.getParent() == null ? receiverId : TaggedId.withTag2(device.getParent().getId());
	}

	// ---- what arrives on the links

	public boolean isConfirmation(DataPacket3 packet)
	{
		return false;
	}

	/** Adds the instruction to its connection's message; a whole message is handed on. */
	public boolean executeInstruction(DataPacket3 packet)
	{
		MessageEnvelope envelope = null;
		synchronized (builders)
		{
			Integer source = Integer.valueOf(packet.getSessionId());
			MessageBuilder builder = (MessageBuilder) builders.get(source);
			if (builder == null)
				builders.put(source, builder = new MessageBuilder());
			try
			{
				builder.decode(packet);
			}
			catch (Exception e)
			{
				System.out.println("Error in decoding a message from " + source + ": " + e);
				return false;
			}
			if (packet.getMagic() == ProtocolConstants.VERSION_CODE && packet.getCommandId() == 14)
				envelope = builder.build();
		}
		if (envelope != null)
			receiveMessage(envelope);
		return true;
	}

	/**
	 * A secondary connection whose link closed (level 1) is dropped; the next call opens another.
	 * The remote devices of a connection that is online (-12, -13) or left the can (-14) are
	 * marked so.
	 */
	public void onEvent(int level, int connectionId, int groupId, int canId)
	{
		if (level == 1)
			removeSecondaryConnection(canId, connectionId);
		else if (level == -12 || level == -13 || level == -14)
			synchronized (this)
			{
				for (Iterator it = entries.values().iterator(); it.hasNext();)
				{
					TaskStats t = (TaskStats) it.next();
					if (t.limit == connectionId)
						t.enabled = level != -14;
				}
			}
	}

	/**
	 * Monitor traffic goes to the monitors, a call to the devices it is for (on a pool thread),
	 * a reply to the call that waits for it, the rest to the subscriptions (MessageRouter).
	 */
	private void receiveMessage(final MessageEnvelope envelope)
	{
		long service = envelope.getServiceId();
		if (service == 1400000016L)
			storeEntries(envelope);
		else if (service == 1400000006L || service == 1400000007L || service == 1400000008L)
			registry.forwardEvent(envelope);
		else if (service == 1400000009L)
			events.enqueueMessage(envelope);
		else if (envelope.isRequiresAck())
			ThreadPoolManager.submitTask(ThreadPoolManager.GENERAL_POOL, new Runnable()
			{
				public void run()
				{
					answerCall(envelope);
				}
			});
		else if (!storeReply(envelope))
			MessageRouter.route(envelope);
	}

	/** Runs a call from another node on each of its receivers that is a device here, and sends back each reply. */
	private void answerCall(MessageEnvelope envelope)
	{
		long[] ids = envelope.getPayloadIds();
		int source = envelope.getMessageType();
		for (int i = 0; ids != null && i < ids.length; i++)
		{
			if (!hasDevice(ids[i]))
				continue;
			Message reply = serve(envelope.getBaseTime(), ids[i], envelope.getServiceId(), envelope.getMessage(), null);
			LabClient client = clientFor(source);
			if (reply == null || client == null)
				continue;
			try
			{
				client.sendPacket(JobFactory.encode(client.lastCommand, source, envelope.getBaseTime(), ids[i],
						envelope.getServiceId(), (InternalMessage) reply, Integer.MIN_VALUE, false, -1, -1,
						Long.MIN_VALUE, envelope.getEndTime()));
			}
			catch (Exception e)
			{
				System.out.println("Error in answering a call from " + source + ": " + e);
			}
		}
	}

	/** Stores a reply in the slot of the call it answers (by the call key it carries); false when none waits. */
	private boolean storeReply(MessageEnvelope envelope)
	{
		Object[] waiting;
		synchronized (remoteCalls)
		{
			waiting = (Object[]) remoteCalls.remove(Long.valueOf(envelope.getEndTime()));
		}
		if (waiting == null)
			return false;
		((MessageBuffer) waiting[0]).storeAt(envelope.getMessage(), ((Integer) waiting[1]).intValue());
		return true;
	}

	/** The connection whose can has the given connection online; else the primary one. */
	private synchronized LabClient clientFor(int connectionId)
	{
		for (int i = 0; i < connections.size(); i++)
			if (((LabClient) connections.elementAt(i)).registry.contains(connectionId))
				return (LabClient) connections.elementAt(i);
		return primary == null ? null : primary.getConnection();
	}

	public synchronized void terminate()
	{
		for (int i = 0; i < connections.size(); i++)
			((LabClient) connections.elementAt(i)).close();
		connections.removeAllElements();
		for (Iterator it = engines.values().iterator(); it.hasNext();)
			((RemoteDiscoveryEngine) it.next()).stop();
		engines.clear();
		if (primary != null && primary.getConnection() != null)
			primary.getConnection().close();
		primary = null;
		devices.clear();
		entries.clear();
	}
}
