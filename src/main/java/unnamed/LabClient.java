package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * A client's connection to the connection server: it logs in with its connection id, can id and
 * credentials, sends packets to other connections through the server, and hands each received
 * instruction and can notice to its instruction listeners. The online connections of the can are
 * kept in registry.
 */
public class LabClient extends CommunicationChannel implements Runnable
{
	/** Communication mode read from the settings (0 to 3), applied to new connections. */
	public static int pendingMode = 0;

	public RegistryType registry = new RegistryType();
	public RegistryType lookup = registry;

	private final String securityUrl;
	private final String server;
	private final int port;
	private final int authCode;
	private final int keyId;
	private final int commMode;
	private final Vector listeners = new Vector();
	private Socket socket = null;
	private volatile boolean closed = false;
	private int connectTimeoutMs = 20000;
	private final ConfirmDataManagement streamManager = new ConfirmDataManagement(this);
	/** True while the link is logged in and reading. */
	public volatile boolean active = false;

	public LabClient(String securityUrl, String server, int port, int connectionId, int connectionType,
			int canId, int authCode, int keyId)
	{
		this.securityUrl = securityUrl;
		this.server = server;
		this.port = port;
		this.lastCommand = connectionId;
		this.lastArg3 = connectionType;
		this.lastArg2 = canId;
		this.authCode = authCode;
		this.keyId = keyId;
		this.commMode = pendingMode;
	}

	/** As above, with a listener that gets the link's instructions and can notices from the start. */
	public LabClient(String securityUrl, String server, int port, int connectionId, int connectionType,
			int canId, int authCode, int keyId, RemoteServiceHandler listener)
	{
		this(securityUrl, server, port, connectionId, connectionType, canId, authCode, keyId);
		addInstructionListener(listener);
	}

	/** Connects and logs in on a thread of its own, which then reads until the link closes. */
	public void start()
	{
		Thread t = new Thread(this, "LabClient " + lastCommand);
		t.setDaemon(true);
		t.start();
	}

	public void run()
	{
		DataInputStream in = null;
		try
		{
			Socket s = new Socket();
			s.connect(new InetSocketAddress(server, port), connectTimeoutMs);
			s.setTcpNoDelay(true);
			socket = s;
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(MAGIC);
			out.writeInt(lastCommand);
			out.writeInt(lastArg3);
			out.writeInt(lastArg2);
			out.writeInt(authCode);
			out.writeInt(keyId);
			out.flush();
			in = new DataInputStream(s.getInputStream());
			if (in.readInt() != ACCEPTED)
				throw new IOException("Login refused by " + server + ":" + port);
			lastArg1 = in.readInt();
			output = out;
			ready = true;
			handshakeDone = true;
			active = true;
			logDebug("connected " + lastCommand + " to " + server + ":" + port);
			while (!closed)
				receiveFrame(CommunicationChannel.readFrame(in));
		}
		catch (IOException e)
		{
			if (!closed)
				logDebug("LabClient " + lastCommand + " link closed: " + e);
		}
		finally
		{
			boolean wasReady = ready;
			close();
			if (wasReady)
				notifyEvent(1, lastCommand, lastArg1, lastArg2);
		}
	}

	private void receiveFrame(byte[] frame) throws IOException
	{
		readCounter.add(frame.length);
		int source = getSource(frame);
		int offset = getPayloadOffset(frame);
		if (source < 0)
		{
			int connectionId = intAt(frame, offset);
			int groupId = intAt(frame, offset + 4);
			int canId = intAt(frame, offset + 8);
			// a -12 notice lists several connections, one frame each, back to back
			if (source == -12 || source == -13)
				registry.put(connectionId, groupId);
			else if (source == -14)
				registry.remove(connectionId);
			notifyEvent(source, connectionId, groupId, canId);
			return;
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(frame, offset, frame.length - offset));
		int count = dis.readUnsignedShort();
		for (int i = 0; i < count; i++)
		{
			DataPacket3 instruction = DataPacket3.read(dis, source);
			RemoteServiceHandler[] l = getListeners();
			for (int j = 0; j < l.length; j++)
			{
				try
				{
					if (!l[j].isConfirmation(instruction) && l[j].executeInstruction(instruction))
						break;
				}
				catch (Exception e)
				{
					System.out.println("Error in LabClient instruction listener: " + e);
				}
			}
		}
	}

	private void notifyEvent(int level, int connectionId, int groupId, int canId)
	{
		RemoteServiceHandler[] l = getListeners();
		for (int j = 0; j < l.length; j++)
			l[j].onEvent(level, connectionId, groupId, canId);
	}

	private RemoteServiceHandler[] getListeners()
	{
		synchronized (listeners)
		{
			return (RemoteServiceHandler[]) listeners.toArray(new RemoteServiceHandler[listeners.size()]);
		}
	}

	public void addInstructionListener(RemoteServiceHandler listener)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}

	/** Sends the packet's instructions to its destinations through the server. */
	public void sendPacket(DataPacket2 packet) throws Exception
	{
		if (packet == null || packet.getInstructionCount() <= 0 || packet.destinationIds.size() <= 0)
			throw new Exception("Error in sendDataPacket: empty packet or destination list");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeShort(packet.getInstructionCount());
		for (int i = 0; i < packet.instructions.size(); i++)
			dos.write((byte[]) packet.instructions.elementAt(i));
		int[] dest = new int[packet.destinationIds.size()];
		for (int i = 0; i < dest.length; i++)
			dest[i] = packet.destinationIds.getInt(i);
		byte[] frame = frame(dest, lastCommand, bos.toByteArray());
		if (!isReady() || !sendDataChecked(frame, 0, frame.length))
			throw new Exception("Can not send data: connection " + lastCommand + " is not ready");
	}

	public void send(DataPacket2 packet) throws Exception
	{
		sendPacket(packet);
	}

	/** Sends the packet as a confirmed stream, resent until its destinations confirm; returns its id. */
	public int sendConfirmed(DataPacket2 packet) throws Exception
	{
		return streamManager.addConfirmDataStream(packet);
	}

	/** Sends a command for the server itself (no destinations). */
	public boolean sendCommand(int command, int arg1, int arg2, int arg3)
	{
		byte[] frame = frame(new int[0], command, intsToBytes(new int[] { arg1, arg2, arg3 }));
		return isReady() && sendDataChecked(frame, 0, frame.length);
	}

	public boolean isEnabled()
	{
		return ready && !closed;
	}

	/** Whether the link also runs straight over the LAN; this one goes through the connection server only. */
	public boolean isLanEnabled()
	{
		return false;
	}

	/** Whether the link also runs straight over UDP; this one goes through the connection server only. */
	public boolean isUdpEnabled()
	{
		return false;
	}

	public void close()
	{
		closed = true;
		ready = false;
		active = false;
		output = null;
		registry.clear();
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
		}
	}

	public String getServer()
	{
		return server;
	}

	public int getPort()
	{
		return port;
	}

	public int getCommMode()
	{
		return commMode;
	}

	/** The confirmed data streams of this link. */
	public ConfirmDataManagement getStreamManager()
	{
		return streamManager;
	}

	public int getConnectionType()
	{
		return lastArg3;
	}

	/** Writes are not queued: a packet is on the socket when sendPacket returns. */
	public int getPacketCount()
	{
		return 0;
	}

	public int getBufferedBytes()
	{
		return 0;
	}
}
