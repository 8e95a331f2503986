package unnamed;

import java.util.Base64;

/**
 * The device service's IPC with the desktop executable (the desktop channel): desktop
 * packets go to it in order, and pings measure the round trip to the service's own channel or to
 * the desktop.
 */
public class DesktopCommands
{
	public static final String PING = "PING";
	public static final String DESKTOP_DATA = "DESKTOP_DATA";
	public static final int PING_TIMEOUT_MS = 5000;

	/**
	 * Milliseconds a PING request takes to be answered by the device channel (0) or the desktop
	 * (1); -1 when no answer comes within PING_TIMEOUT_MS.
	 */
	public static long getPingTime(int target)
	{
		DeviceAppCommunicator comm = DeviceAppCommunicator.getInstance();
		String destination = target == 0 ? comm.getChannelName() : AppCommunicator.MIONET_DESKTOP;
		long start = System.currentTimeMillis();
		IpcXmlMessage reply = comm.sendRequest(comm.createMessage(destination, PING), PING_TIMEOUT_MS);
		return reply == null ? -1 : System.currentTimeMillis() - start;
	}

	/** Posts a desktop packet to the desktop executable; the bytes travel as Base64 text. */
	public static void sendData(byte[] packet)
	{
		DeviceAppCommunicator comm = DeviceAppCommunicator.getInstance();
		IpcXmlMessage message = comm.createMessage(AppCommunicator.MIONET_DESKTOP, DESKTOP_DATA);
		message.setStringValue(AppCommunicator.VALUE_KEY, Base64.getEncoder().encodeToString(packet));
		comm.postMessage(message);
	}
}
