package unnamed;

import lorlelin.nativeCode.WindowsUtil2005;
import lorlelin.webTop.client.apps.TheApp;
import lorlelin.webTop.client.apps.main.MainUserApp;

/**
 * The user application's end of the IPC channel to the device service (DeviceAppCommunicator):
 * each call sends a request to the service's channel and waits for its answer.
 */
public class UserAppCommunicator extends AppCommunicator
{
	public static final int REQUEST_TIMEOUT_MS = 5000;

	private static UserAppCommunicator instance = null;
	private static boolean debugEnabled = false;

	public static synchronized UserAppCommunicator nextRequestId()
	{
		if (instance == null)
		{
			instance = new UserAppCommunicator();
		}
		return instance;
	}

	public static UserAppCommunicator getInstance()
	{
		return nextRequestId();
	}

	/**
	 * Closes the channel; the next call makes a new one.
	 */
	public static synchronized void releaseInstance()
	{
		if (instance != null)
		{
			WindowsUtil2005.ipcChannelRemoveListener(instance.channelAddress, instance);
			WindowsUtil2005.ipcChannelCloseExisting(instance.channelAddress);
			instance = null;
		}
	}

	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	/**
	 * The user channel under its number (mioNetUserName), as the device service looks for the
	 * tray client (numbers 0 to 9); this one user's is the first.
	 */
	public String getChannelName()
	{
		return mioNetUserName(0);
	}

	public void onEvent(IpcXmlMessage message)
	{
		if (message.getIntValue(MESSAGE_TYPE_KEY, -1) == TYPE_RESPONSE)
		{
			pendingResponses.addElement(message);
			synchronized (this)
			{
				notifyAll();
			}
		}
		else if ("CHOOSE_UPDATE_DELAY".equals(message.getAction()))
		{
			final IpcXmlMessage request = message;
			new Thread("Update prompt")
			{
				public void run()
				{
					UpdateDelayChooser chooser = new UpdateDelayChooser();
					chooser.awaitFinish();
					IpcXmlMessage response = new IpcXmlMessage(getChannelName(), request.getSourceId(), request.getAction());
					response.setIntValue(VALUE_KEY, chooser.getDelayMillis());
					respond(response, request);
				}
			}.start();
		}
		else if (ANNOUNCE_MIONET_STOP.equals(message.getAction()))
		{
			// the device service stops (the tray menu's Stop): the tray client ends with it
			respond(new IpcXmlMessage(getChannelName(), message.getSourceId(), message.getAction()), message);
			if (TheApp.getTheApp() instanceof MainUserApp)
				((MainUserApp) TheApp.getTheApp()).doProgramExit(false);
		}
		else if (debugEnabled)
		{
			System.out.println("UserAppCommunicator: ignoring request " + message.getAction());
		}
	}

	private IpcXmlMessage request(String action, int value)
	{
		IpcXmlMessage message = createMessage(MIONET_DEVICE, action);
		if (value != Integer.MIN_VALUE)
		{
			message.setIntValue(VALUE_KEY, value);
		}
		IpcXmlMessage response = sendRequest(message, REQUEST_TIMEOUT_MS);
		if (debugEnabled)
		{
			System.out.println("UserAppCommunicator " + action + ": " + (response == null ? "no answer" : response.toString()));
		}
		return response;
	}

	private IpcXmlMessage request(String action)
	{
		return request(action, Integer.MIN_VALUE);
	}

	/**
	 * The node id of this computer as the device service holds it, or defaultValue.
	 */
	public int getNodeId(int defaultValue)
	{
		IpcXmlMessage response = request(NODE_ID);
		return response == null ? defaultValue : response.getIntValue(VALUE_KEY, defaultValue);
	}

	public String getRootNodeName()
	{
		IpcXmlMessage response = request(ROOT_NODE_NAME);
		return response == null ? null : response.getStringValue(VALUE_KEY);
	}

	public String getRootNodeOwnerFullName()
	{
		IpcXmlMessage response = request(ROOT_NODE_OWNER_FULL_NAME);
		return response == null ? null : response.getStringValue(VALUE_KEY);
	}

	/**
	 * The name of the owner of this computer.
	 */
	public String getUserName()
	{
		return getRootNodeOwnerFullName();
	}

	public boolean isNatHealthy(boolean defaultValue)
	{
		IpcXmlMessage response = request(NAT_HEALTH);
		return response == null ? defaultValue : response.getBooleanValue(VALUE_KEY, defaultValue);
	}

	/**
	 * Asks the device service of the node to stop; true when it agreed.
	 */
	public boolean triggerMioNetStop(int nodeId)
	{
		IpcXmlMessage response = request(TRIGGER_MIONET_STOP, nodeId);
		return response != null && response.getBooleanValue(VALUE_KEY, false);
	}

	/**
	 * Whether the device service's channel is there and the service holds this computer's node
	 * (it opens its channel before the registration, which it then waits for).
	 */
	public boolean isMioNetConnected(boolean defaultValue)
	{
		return isChannelConnected(MIONET_DEVICE, defaultValue) && getNodeId(-1) >= 0;
	}

	/**
	 * Whether another user application already holds the user channel.
	 */
	public boolean doesDuplicateUserAppExist(boolean defaultValue)
	{
		return isChannelConnected(getChannelName(), defaultValue);
	}

	/**
	 * 1 up to date, 2 an update is there, -1 when the service cannot tell.
	 */
	public int getVersionStatus()
	{
		IpcXmlMessage response = request(GET_VERSION_STATUS);
		return response == null ? -1 : response.getIntValue(VALUE_KEY, -1);
	}

	public boolean beginDownload()
	{
		return request(BEGIN_DOWNLOAD) != null;
	}

	public int getUpdateProgressPercent()
	{
		IpcXmlMessage response = request(GET_UPDATE_PROGRESS_PERCENT);
		return response == null ? -1 : response.getIntValue(VALUE_KEY, -1);
	}

	public boolean createUpdateScript()
	{
		return request(CREATE_UPDATE_SCRIPT) != null;
	}

	public boolean executeUpdate()
	{
		return request(EXECUTE_UPDATE) != null;
	}
}
