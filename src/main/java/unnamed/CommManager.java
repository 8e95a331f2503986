/*
 * Central service handler that fans communication out to the device manager, client manager and
 * node channel. getInstance lazily initializes DeviceRegistry, builds one shared instance (whose
 * constructor loads the communication mode from settings), and initializes the static processor if
 * one was already set, so setProcessor must come before the first getInstance for that step to
 * run. startSession passes one session id to the registry and to each side, and shutdown stops the
 * processor, devices, client and node in that order. routeMessage offers a message to the
 * processor, then devices, then clients, and returns the first non-null reply.
 */
package unnamed;

import lorlelin.service.messaging.Message;

public class CommManager implements ServiceHandler
{
	/**
	 * Stays -1 until startSession stores the session id, which getCurrentId then reports.
	 */
	private long currentId = -1;
	private static CommManager instance = null;
	/**
	 * Shared by every instance and may stay null, so each use checks it first.
	 */
	private static InternalCallProcessor processor = null;

	public CommManager()
	{
		super();
        //set mode on load 
        loadCommMode();
	}

	/**
	 * Only the first call initializes DeviceRegistry and the processor; later calls return the
	 * stored instance, so a processor set after that point is not initialized here.
	 */
	public static CommManager getInstance()
	{
		if (instance == null)
		{
			DeviceRegistry.initialize();
			instance = new CommManager();
			if (processor != null)
			{
				processor.initializeInternalCallProcessor();
			}
		}
		return instance;
	}

	public static void setProcessor(InternalCallProcessor processor)
	{
		CommManager.processor = processor;
	}

	public static DeviceCommManager getDeviceComm()
	{
		return DeviceCommManager.getInstance();
	}

	public static ClientCommManager getClientComm()
	{
		return ClientCommManager.getInstance();
	}

	public void shutdown()
	{
		//shutdown processor
		if (processor != null)
		{
			processor.terminateInternalCallProcessor();
		}

		//shutdown devices
		DeviceCommManager.getInstance().shutdown();

		//shutdown client
		ClientCommManager.getInstance().terminate();

		//shutdown node
		NodeChannel.shutdown();
	}

	/**
	 * The client must also be a CommunicationChannel, or the casts throw ClassCastException. After
	 * the client is started and made the primary connection, its lastCommand and lastArg4 are
	 * registered with a random int from 0 to just under Integer.MAX_VALUE.
	 */
	public void handleCall(LabClient client)
	{
		client.start();
		DeviceRegistry.getInstance().setPrimaryConnection(client);
		LocalConnectionServer.getInstance().registerServer(((CommunicationChannel) client).lastCommand,
						((CommunicationChannel) client).lastArg4,
						(int) (Integer.MAX_VALUE * Math.random()));
		DeviceRegistry2.initialize();
	}

	public void startSession(long sessionId)
	{
		currentId = sessionId;

		//register comm manager with the registry
		DeviceRegistry.getInstance().addDevice(this);

		//start devices
		DeviceCommManager.getInstance().setDeviceId(sessionId);

		//start client
		ClientCommManager.getInstance().setConnectionId(sessionId);

		//start node
		NodeChannel.setNodeId(sessionId);
	}

	public long getCurrentId()
	{
		return currentId;
	}

	/**
	 * The order decides which handler answers: a processor reply wins even if a device or client
	 * could answer, and null comes back only when all three return null; verbose logging tags each
	 * outcome RECV_SV1 to RECV_SV4.
	 */
	public Message routeMessage(long fromId, long toId, Message msg, UpdateListener listener)
	{
		Message reply = null;

		//process all service requests
		if (processor != null)
		{
			reply = processor.processService(fromId, toId, msg, listener);
		}
		if (reply != null)
		{
			if (CommunicationChannel.verbose)
			{
				LogManager2.getLogger(CommunicationChannel.logName).debug(
								CommunicationChannel.elapsedSinceStart() + " RECV_SV1: " + fromId + ", svcID: "
												+ toId + ", msgID: " + msg.getMessageID() + ", dev: "
												+ processor.getClass().getName());
			}
			return reply;
		}

		//route to device
		reply = DeviceCommManager.getInstance().routeMessage(fromId, toId, msg, listener);
		if (reply != null)
		{
			if (CommunicationChannel.verbose)
			{
				LogManager2.getLogger(CommunicationChannel.logName).debug(
								CommunicationChannel.elapsedSinceStart() + " RECV_SV2: " + fromId + ", svcID: "
												+ toId + ", msgID: " + msg.getMessageID() + ", dev: DeviceCommManager");
			}
			return reply;
		}

		//route to client      
		reply = ClientCommManager.getInstance().routeMessage(fromId, toId, msg, listener);
		if (reply != null)
		{
			if (CommunicationChannel.verbose)
			{
				LogManager2.getLogger(CommunicationChannel.logName).debug(
								CommunicationChannel.elapsedSinceStart() + " RECV_SV3: " + fromId + ", svcID: "
												+ toId + ", msgID: " + msg.getMessageID() + ", dev: ClientCommManager");
			}
			return reply;
		}
		if (CommunicationChannel.verbose)
		{
			LogManager2.getLogger(CommunicationChannel.logName).debug(
							CommunicationChannel.elapsedSinceStart() + " RECV_SV4: " + fromId + ", svcID: " + toId
											+ ", msgID: " + msg.getMessageID() + ", dev: NULL");
		}
		return null;
	}

	public void refreshCommMode()
	{
		//set whether to enable devices/clients depending on connection state
		boolean connected = DeviceManager2.getInstance().isConnectedNow();
		DeviceCommManager.getInstance().setDevicesEnabled(connected);
		ClientCommManager.getInstance().setEnabled(connected);
	}

	public void initialize(TypedValues[] values) throws Exception
	{
	}

	public void start() throws Exception
	{
	}

	public void stop() throws Exception
	{
	}

	public static void loadCommMode()
	{
		try
		{
			// An unset setting yields -1, which falls outside 0 to 3 and leaves
			// LabClient.pendingMode unchanged; any Throwable is printed so that construction still
			// completes.
			int mode =
							SettingsHolder.getInstance().getIntValue("communicationMode",
											-1);
			System.out.println("loadCommunicationMode loadCommunicationMode: " + mode);
			if (mode == 0 
					|| mode == 1
					|| mode == 2
					|| mode == 3)
			{
				LabClient.pendingMode = mode;
			}
		}
		catch (Throwable e)
		{
			System.out.println("Error in loading CommunicationMode: " + e);
		}
	}
}
