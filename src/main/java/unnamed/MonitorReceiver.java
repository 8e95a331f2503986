package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

/**
 * A monitor on this client's device: what it watches (title, service, protocol, refresh), who
 * subscribes to it, and the caller that holds it exclusively (pending id, Long.MIN_VALUE when
 * none). Its idle handler keeps the subscribers' copies of the monitor up to date.
 */
public class MonitorReceiver
{
	public final InfoUpdater idleHandler = new InfoUpdater();

	private long monitorID = Long.MIN_VALUE;
	private long targetID = Long.MIN_VALUE;
	private final Vector serviceIDs = new Vector();
	private String name = null;
	private long serviceID = Long.MIN_VALUE;
	private int protocolType = -1;
	private boolean timed = false;
	private int refreshInterval = 0;
	private boolean autoRefresh = false;
	private Message monitorMessage = null;
	private long pendingID = Long.MIN_VALUE;
	private long lastSent = Long.MIN_VALUE;
	private long count = 0;
	private boolean active = false;

	public synchronized long getMonitorID()
	{
		return monitorID;
	}

	public synchronized void setMonitorID(long monitorID)
	{
		this.monitorID = monitorID;
	}

	public synchronized long getTargetID()
	{
		return targetID;
	}

	public synchronized void setTargetID(long targetID)
	{
		this.targetID = targetID;
	}

	public synchronized void addServiceID(long id)
	{
		Long key = Long.valueOf(id);
		if (!serviceIDs.contains(key))
			serviceIDs.addElement(key);
	}

	public synchronized void removeServiceID(long id)
	{
		serviceIDs.removeElement(Long.valueOf(id));
	}

	public synchronized long[] getServiceIDs()
	{
		long[] ids = new long[serviceIDs.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((Long) serviceIDs.elementAt(i)).longValue();
		return ids;
	}

	/** The caller that created the monitor and the count it starts from. */
	public synchronized void setCounters(long lastSent, long count)
	{
		this.lastSent = lastSent;
		this.count = count;
	}

	/** False, with nothing changed, when the title is missing or the interval negative. */
	public synchronized boolean setMonitorInfo(String title, long serviceID, int protocolType, boolean timed,
			long interval, boolean autoRefresh, Message template)
	{
		if (title == null || interval < 0)
			return false;
		this.name = title;
		this.serviceID = serviceID;
		this.protocolType = protocolType;
		this.timed = timed;
		this.refreshInterval = (int) interval;
		this.autoRefresh = autoRefresh;
		if (template != null)
			this.monitorMessage = template;
		return true;
	}

	public synchronized String getName()
	{
		return name;
	}

	public synchronized long getServiceID()
	{
		return serviceID;
	}

	public synchronized int getRefreshInterval()
	{
		return refreshInterval;
	}

	public synchronized boolean isTimed()
	{
		return timed;
	}

	public synchronized Message getMonitorMessage()
	{
		return monitorMessage;
	}

	public synchronized long getPendingID()
	{
		return pendingID;
	}

	public synchronized void setPendingID(long pendingID)
	{
		this.pendingID = pendingID;
	}

	public synchronized boolean isAutoRefresh()
	{
		return autoRefresh;
	}

	public synchronized void setAutoRefresh(boolean autoRefresh)
	{
		this.autoRefresh = autoRefresh;
	}

	public synchronized long getLastSent()
	{
		return lastSent;
	}

	public synchronized long getCount()
	{
		return count;
	}

	public synchronized void setActive(boolean active)
	{
		this.active = active;
	}

	/** Starts keeping the subscribers up to date. */
	public void start(MonitorReceiverManager manager)
	{
		setActive(true);
		idleHandler.start(this);
	}

	public void stop()
	{
		setActive(false);
	}

	/**
	 * An acknowledgement from a caller (1300000007: monitor id, receiver id, the version it holds,
	 * the ids of its devices) records the version those devices have.
	 */
	public void onEvent(MessageEnvelope envelope)
	{
		Message msg = envelope.getMessage();
		if (msg.getMessageID() == 1300000007L)
			idleHandler.updateVersions(msg.getParameterLongArray(3), msg.getParameterLong(2));
	}
}
