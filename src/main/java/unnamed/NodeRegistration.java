package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Base64;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.nas.NASApp;

/**
 * Registers a node of the user's account to this machine. The security server answers the
 * registration servlet with the node's registration: its id (0 or less when refused), connection
 * id, can id, can user type id, auth code, key id, the connection server's host and port, the
 * alliance, the node message's version and the serialized node message. The tray application
 * hands it to the device service (isValid); the NAS daemon keeps it itself (saveNodeMessage,
 * submitNodeInfo).
 */
public class NodeRegistration
{
	public static final String REGISTER_SERVLET = "servlet/lorlelin.webTop.server.registration.RegisterNode";

	private final String serverUrl;
	private int nodeID = -1;
	private int connectionID;
	private int canID;
	private int canUserTypeID;
	private int authCode;
	private int keyID;
	private String csName;
	private int csPort;
	private String alliance;
	private int version;
	private byte[] nodeMessage;

	/**
	 * @param serverUrl the security server's URL, ending in "/"
	 */
	public NodeRegistration(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	/** Registers the given node for the signed-in user. */
	public boolean registerWithDefaults(int nodeId)
	{
		try
		{
			registerNode(nodeId, -1, Authentication.getUsername(), Authentication.getPassword());
			return true;
		}
		catch (Exception e)
		{
			System.out.println("NodeRegistration: " + e);
			return false;
		}
	}

	public void registerNode(int nodeId, int deviceId, String username, String password) throws Exception
	{
		byte[] reply = UrlFetcher.fetchBytesWithPost(serverUrl + REGISTER_SERVLET, "username=" + TextUtils.urlEncode(username)
				+ "&password=" + TextUtils.urlEncode(password) + "&nodeID=" + nodeId + "&deviceID=" + deviceId);
		if (reply == null)
			throw new Exception("No answer from the security server");
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(reply));
		int id = dis.readInt();
		if (id <= 0)
			throw new Exception("Registration refused: " + id);
		connectionID = dis.readInt();
		canID = dis.readInt();
		canUserTypeID = dis.readInt();
		authCode = dis.readInt();
		keyID = dis.readInt();
		csName = dis.readUTF();
		csPort = dis.readInt();
		alliance = dis.readUTF();
		version = dis.readInt();
		byte[] message = new byte[dis.readInt()];
		dis.readFully(message);
		if (deserializeMessage(message) == null)
			throw new Exception("Bad node message");
		nodeMessage = message;
		nodeID = id;
	}

	/**
	 * Hands the registration to the device service, which saves it to its settings; true when
	 * the service answered.
	 */
	public boolean isValid()
	{
		if (nodeID <= 0)
			return false;
		UserAppCommunicator uac = UserAppCommunicator.getInstance();
		IpcXmlMessage message = uac.createMessage(AppCommunicator.MIONET_DEVICE, AppCommunicator.DO_REGISTRATION);
		message.setIntValue("ValueKey1", nodeID);
		message.setIntValue("ValueKey2", connectionID);
		message.setIntValue("ValueKey3", canID);
		message.setIntValue("ValueKey4", canUserTypeID);
		message.setIntValue("ValueKey5", authCode);
		message.setIntValue("ValueKey6", keyID);
		message.setStringValue("ValueKey7", csName);
		message.setIntValue("ValueKey8", csPort);
		message.setStringValue("ValueKey9", alliance);
		message.setIntValue("ValueKey10", version);
		message.setStringValue("ValueKey11", Base64.getEncoder().encodeToString(nodeMessage));
		return uac.sendRequest(message, UserAppCommunicator.REQUEST_TIMEOUT_MS) != null;
	}

	/** The NAS daemon keeps the node message in its data folder. */
	public boolean saveNodeMessage()
	{
		ensureAppDirectory();
		return NASApp.saveMessage(nodeID, version, deserializeMessage(nodeMessage), NASApp.nodeMessageFileStr);
	}

	/** The NAS daemon keeps the registration in its settings file. */
	public boolean submitNodeInfo()
	{
		WebtopProperties props = WebtopProperties.getInstance();
		props.setNodeID(nodeID);
		props.setConnectionID(connectionID);
		props.setCanID(canID);
		props.setCanUserTypeID(canUserTypeID);
		props.setAuthCode(authCode);
		props.setKeyID(keyID);
		props.setCsName(csName);
		props.setCsPort(csPort);
		if (alliance != null && alliance.length() > 0)
			props.setAlliance(alliance);
		return props.saveStore();
	}

	/**
	 * The node message from its serialized bytes, or null when they hold none. Only the classes of
	 * the node message (an InternalMessage of boxed values, strings and arrays) are read.
	 */
	public static Message deserializeMessage(byte[] bytes)
	{
		try
		{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"lorlelin.service.internal.InternalMessage;lorlelin.util.typeSpecificVector.IntVector;java.util.Vector;java.lang.*;!*"));
			Message message = (Message) ois.readObject();
			ois.close();
			return message;
		}
		catch (Exception e)
		{
			System.out.println("NodeRegistration: bad node message: " + e);
			return null;
		}
	}

	public static void ensureAppDirectory()
	{
		new File(TheApp.getApplicationDirectoryStr()).mkdirs();
	}
}
