package unnamed;

import lorlelin.service.messaging.Message;

/**
 *
 * The Monitor interface provides methods of Monitor class.
 */
public interface Monitor {
	/**
	 * Long.MIN_VALUE marks an ID that has not been set; every ID setter rejects it.
	 */
	public final static long UNSET_ID = Long.MIN_VALUE;

	/**
	 * Test if the monitor has been started
	 */

	public abstract boolean isStarted();

	/**
	 * Start the monitor
	 * 
	 * @throws Exception
	 *             if monitor was not setup properly
	 */
	public abstract void start() throws Exception;

	/**
	 * Stop the monitor request and notify the receiver
	 * 
	 */
	public abstract void stop() throws Exception;

	/**
	 * Submit monitor attribute to the receiver. Each subscriber can call this
	 * method
	 * 
	 */
	public abstract void submitAttributes(boolean withInputMessage)
			throws Exception;

	/**
	 * Set the service ID to be monitored
	 * 
	 * @param serviceId
	 *            service ID to be monitored
	 * @throws Exception
	 *             if monitor was already started or invalid service ID
	 */

	public abstract void setServiceId(long serviceId) throws Exception;

	public abstract long getServiceId();

	/**
	 * Set caller ID which will request the monitor events
	 * 
	 * @param callerId
	 *            caller ID which will receive message from receiver
	 * @throws Exception
	 */
	public abstract void setCallerId(long callerId) throws Exception;

	public abstract long getCallerId();

	/**
	 * Set receiver ID for this monitor
	 * 
	 * @param recvId
	 *            receiver from which all monitor events come from
	 * @throws Exception
	 *             if monitor has already started or receiver ID is invalid
	 */
	public abstract void setReceiverId(long recvId) throws Exception;

	public abstract long getReceiverId();

	/**
	 * Set the input message used to gather data
	 */
	public abstract void setInputMessage(Message inputMessage) throws Exception;

	/**
	 * 
	 * @return input message used to gather data
	 */
	public abstract Message getInputMessage();

	/**
	 * Set refresh period
	 * 
	 * @param period
	 *            new refresh period
	 * @throws Exception
	 *             if period is invalid
	 */
	public abstract void setRefreshPeriod(int period) throws Exception;

	public abstract int getRefreshPeriod();

	/**
	 * Rejects an empty name.
	 */
	public abstract void setMonitorName(String id) throws Exception;

	public abstract String getMonitorName();

	public abstract void setAutoRefresh(boolean timed) throws Exception;

	public abstract boolean isAutoRefresh();

	public abstract long[] getMonitoredIds();

	public abstract void addSubscriber(MonitorSubscriber caller)
			throws Exception;

	/**
	 * Removing the last subscriber releases the caller on the receiver.
	 */
	public abstract  void removeSubscriber(MonitorSubscriber caller);

	public abstract  void modifyExclusiveController(boolean exclusiveController)
			throws Exception;

	public abstract  long getUpdateCallerId();

	public abstract  void setAllowOthersToJoin(boolean allowed) throws Exception;

	public abstract  boolean isAllowOthersToJoin();
}
