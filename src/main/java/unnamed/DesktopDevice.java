package unnamed;

import lorlelin.service.messaging.Message;

/**
 * Stand-in for the device service's desktop device (device type 10): sharing this computer's
 * screen needs the Windows screen capture library, which is not here. It registers under its id
 * and label like the other devices, and refuses every subscriber.
 */
public class DesktopDevice implements VideoSubscriptionHandler
{
	private long deviceId;
	private String label;

	public void logStatus(String title)
	{
		label = title;
		System.out.println("Desktop device " + deviceId + ": " + title);
	}

	public int initialize(long deviceId, String label)
	{
		this.deviceId = deviceId;
		this.label = label;
		return 1;
	}

	public int closeDevice()
	{
		return 20;
	}

	public long getCurrentId()
	{
		return deviceId;
	}

	public boolean allowSubscriber(KeyPair keyPair, DeviceCommSubscription subscription, int numberOfSubscribers)
	{
		return false;
	}

	public DeviceCommSubscription findSubscription(Message message, KeyPair keyPair)
	{
		return null;
	}

	public DeviceCommSubscription createSubscription2(Message message, KeyPair keyPair)
	{
		return null;
	}

	public Message handleInfoRequest(KeyPair keyPair, DeviceCommSubscription subscription, Message message)
	{
		return null;
	}

	public void handleMessage(KeyPair keyPair, DeviceCommSubscription subscription, Message message)
	{
	}

	public void handleEvent(long deviceID, Message message)
	{
	}

	public void setEnabled(boolean flag)
	{
	}

	public void onSubscriberAdded(KeyPair keyPair, DeviceCommSubscription subscription, int numberOfSubscribers)
	{
	}

	public void onSubscriberRemoved(KeyPair keyPair, DeviceCommSubscription subscription, int numberOfSubscribers)
	{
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

	public Message routeMessage(long fromId, long toId, Message message, UpdateListener listener)
	{
		return null;
	}
}
