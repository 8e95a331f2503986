package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * The client end of a storage device's registration server (RegistrationServer): asks the device
 * for its registration status and registers it to the signed-in user's account. While the
 * connection is open the device serves no one else.
 */
public class UnregisteredNasConnection
{
	private final Socket socket;
	private final DataInputStream dis;
	private final DataOutputStream dos;
	private int status = -1;
	private String statusMessage = "";

	private UnregisteredNasConnection(Socket socket) throws Exception
	{
		this.socket = socket;
		socket.setSoTimeout(RegistrationServer.SOCKET_TIMEOUT_MS);
		dis = new DataInputStream(socket.getInputStream());
		dos = new DataOutputStream(socket.getOutputStream());
	}

	/** A connection to the storage device on the local network, or null when there is none. */
	public static UnregisteredNasConnection connect()
	{
		Socket socket = RegistrationServer.connectToServer();
		if (socket == null)
			return null;
		try
		{
			return new UnregisteredNasConnection(socket);
		}
		catch (Exception e)
		{
			System.out.println("UnregisteredNasConnection.connect: " + e);
			return null;
		}
	}

	/**
	 * Asks for the status: 51 ready, 52 registration in progress, 53 update in progress, 54 no
	 * connection to the internet (with the device's network report).
	 */
	public void refreshStatus()
	{
		try
		{
			dos.writeInt(LanProtocol.COMMAND_50);
			dos.flush();
			status = dis.readInt();
			if (status == LanProtocol.COMMAND_53)
				statusMessage = "" + dis.readInt();
			else
				dis.readInt();
			if (status == LanProtocol.COMMAND_54)
				statusMessage = dis.readUTF();
		}
		catch (Exception e)
		{
			System.out.println("UnregisteredNasConnection.refreshStatus: " + e);
			status = -1;
		}
	}

	public boolean isStatus51()
	{
		return status == LanProtocol.COMMAND_51;
	}

	public boolean isStatus52()
	{
		return status == LanProtocol.COMMAND_52;
	}

	public boolean isStatus53()
	{
		return status == LanProtocol.COMMAND_53;
	}

	public boolean isStatus54()
	{
		return status == LanProtocol.COMMAND_54;
	}

	/** The device is updating itself and must finish before it can be registered. */
	public boolean requiresUpdate()
	{
		return isStatus53();
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	/**
	 * Adds a node named deviceName to the signed-in user's account and has the device register
	 * itself as that node.
	 *
	 * @return 43 when the device registered, -1 when it failed
	 */
	public int registerWithServer(String deviceName)
	{
		int nodeId = AddNodeRequest.addNodeWithDefaults(deviceName, AppContext.getSecurityServerUrl());
		if (nodeId <= 0)
			return -1;
		try
		{
			dos.writeInt(LanProtocol.COMMAND_42);
			dos.writeUTF(Authentication.getUsername());
			dos.writeUTF(Authentication.getPassword());
			dos.writeInt(nodeId);
			dos.writeUTF(deviceName);
			dos.writeInt(nodeId);
			dos.writeUTF(deviceName);
			dos.flush();
			return dis.readInt() == LanProtocol.COMMAND_43 ? LanProtocol.COMMAND_43 : -1;
		}
		catch (Exception e)
		{
			System.out.println("UnregisteredNasConnection.registerWithServer: " + e);
			return -1;
		}
	}

	/** Ends the session, which frees the device for others. */
	public void close()
	{
		try
		{
			LanProtocol.closeSession(dis, dos);
		}
		catch (Exception e)
		{
		}
		try
		{
			socket.close();
		}
		catch (Exception e)
		{
		}
	}
}
