package unnamed;

import java.util.Vector;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

/**
 *
 * Device monitor caller which notifies its subscribers (observer pattern)
 */

public class MonitorCaller implements Monitor {
	/**
	 * Upper bound checked by addSubscriber before the count reaches it, so at most 32 subscribers
	 * are held.
	 */
	private final static int MAX_SUBSCRIBERS = 32;

	/**
	 * Stays UNSET_ID until the receiver's reply in sendAddNewMonitorRequest or assignMonitorId
	 * sets it; assignMonitorId never overwrites a set value.
	 */
	private long monitorId = UNSET_ID;
	private String monitorName = null;
	private long serviceId = UNSET_ID;
	private long callerId = UNSET_ID;
	private Message inputMessage = null;
	private long receiverId = UNSET_ID;
	/**
	 * Milliseconds are not enforced here; setRefreshPeriod and start only require a value of at
	 * least 1.
	 */
	private int refreshPeriod = 2000;
	private LongVector monitoredIds = new LongVector(3, 3);
	private long updateCallerId = UNSET_ID;
	private boolean allowOthersToJoin = true;
	private boolean started = false;
	private boolean autoRefresh = false;
	/**
	 * Read once at construction, so DeviceManager2 must already have a primary connection when a
	 * MonitorCaller is created.
	 */
	private final long localId = DeviceManager2.getInstance()
			.getPrimaryConnection().getId();
	private long startCallerId = Long.MIN_VALUE;
	/**
	 * Holds MonitorSubscriber objects; membership is decided by hashCode in indexOfSubscriber, not
	 * by equals or identity.
	 */
	private Vector subscribers = new Vector(3, 3);

	/**
	 * Test if the monitor has been started
	 */

	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * Start the monitor
	 * 
	 * @throws Exception
	 *             if monitor was not setup properly
	 */
	public void start() throws Exception {
		// Starting twice is a no-op rather than an error, so repeated calls do not register the
		// monitor or contact the receiver again.
		if (isStarted()) {
			return;
		}
		// All required fields are checked before any state changes, so a failed check leaves the
		// monitor unstarted and unregistered.
		if (subscribers.size() == 0) {
			throw new Exception(
					"Error in starting a monitor: please add at least one subscriber");
		}
		if (monitorName == null) {
			throw new Exception(
					"Error in starting a monitor: please specify monitor name");
		}
		if (serviceId == UNSET_ID) {
			throw new Exception(
					"Error in starting a monitor: please specify the service ID to be monitored");
		}
		if (callerId == UNSET_ID) {
			throw new Exception(
					"Error in starting a monitor: please specify the caller ID");
		}
		if (inputMessage == null) {
			throw new Exception(
					"Error in starting a monitor: please specify input message");
		}
		if (receiverId == UNSET_ID) {
			throw new Exception(
					"Error in starting a monitor: please specify receiverID");
		}
		if (autoRefresh && (refreshPeriod < 1)) {
			throw new Exception(
					"Error in starting a monitor: invalid period for auto-refresh");
		}

		// Started is set and the registry entry added before the receiver is asked, so replies
		// routed through the registry can reach this object while the request is in flight.
		startCallerId = callerId;
		setStarted();
		updateCallerId = callerId;
		System.out.println("Monitor Start 100:");
		// Register this monitor with the registry
		DeviceManager2.getInstance().getRegistry().addMonitor(this);
		System.out.println("addMonitorCaller addMonitorCaller addMonitorCaller ");

		// On refusal both the started flag and the registry entry are rolled back so start can be
		// retried after fixing the setup.
		if (!sendAddNewMonitorRequest()) {
			started = false;
			DeviceManager2.getInstance().getRegistry().removeMonitor(this);
			throw new Exception(
					"Monitor request can not be momenteraly started by the receiver.");
		}
		System.out.println("Monitor Start 200:");

	}

	/**
	 * Submit monitor attribute to the receiver. Each subscriber can call this
	 * method
	 * 
	 */
	public void submitAttributes(boolean withInputMessage) throws Exception {
		if (!isStarted()) {
			throw new Exception("Please start the monitor.");
		}
		if (autoRefresh && (refreshPeriod < 1)) {
			throw new Exception("Invalid period for autorefresh.");
		}
		if (getSubscriberCount() == 0) {
			throw new Exception("Please subscriber to this monitor");
		}
		if (callerId == UNSET_ID) {
			throw new Exception("Please subscriber to this monitor");
		}
		// Every failure, including a refused reply, is rethrown as the same generic message; the
		// original cause is only printed.
		try {
			Message message = MessageFactory
					.createRequestMessage(1200000006L);
			message.addParameterLong(monitorId);
			message.addParameterLong(receiverId);
			message.addParameterString(monitorName);
			message.addParameterLong(serviceId);
			message.addParameterInt(refreshPeriod);
			message.addParameterBoolean(allowOthersToJoin);
			message.addParameterLong(updateCallerId);
			message.addParameterBoolean(autoRefresh);
			// Auto-refresh always forces the input message to be sent, whatever the caller passed.
			if (autoRefresh) {
				withInputMessage = true;
			}
			message.addParameterBoolean(withInputMessage);
			if (withInputMessage == true) {

				NestedMessageCodec.appendMessageParams(message, inputMessage);
			}

			PendingCall pc = CallFactory.newCall(callerId,
					1400000010L, message);
			CallRunner cr = new CallRunner();

			// Waits up to 30000 ms for the receiver; only reply[0] is inspected.
			Message reply[] = cr.call(pc, new long[] { receiverId }, 30000);
			if (reply[0].getMessageID() != 1300000009L) {
				throw new Exception(
						"Monitor attribute(s) can not be set at this time.");

			}
		} catch (Exception e) {
			System.out
					.println("Error in submitMonitorAttributes ::: " + e);
			throw new Exception(
					"Monitor attribute(s) can not be set at this time.");
		}
	}

	/**
	 * Stop the monitor request and notify the receiver
	 * 
	 */
	public void stop() throws Exception {
		if (isStarted()) {

			// Local copy shadows the field, so the stop request goes out under the fallback ID
			// without changing this.callerId.
			long callerId = UNSET_ID;
			if (this.callerId != UNSET_ID) {
				callerId = this.callerId;
			} else {
				callerId = ProtocolConstants.getBaseTime();
			}
			// Without a monitor ID from the receiver there is nothing to stop remotely, so the
			// method returns silently.
			if (monitorId == UNSET_ID) {
				return;
			}
			try {
				Message message = MessageFactory
						.createRequestMessage(1200000011L);
				message.addParameterLong(monitorId);
				message.addParameterLong(receiverId);
				message.addParameterLong(callerId);
				PendingCall pc = CallFactory.newCall(callerId,
						1400000015L, message);
				CallRunner cr = new CallRunner();
				Message reply[] = cr
						.call(pc, new long[] { receiverId }, 15000);
				if (reply[0].getMessageID() != 1300000014L) {
					throw new Exception(
							"Error in sending stop monitor message");
				}
			} catch (Exception e) {
				// The started flag is not cleared when the request fails.
				throw new Exception("Error in sending stop monitor message");
			}
			started = false;
			DeviceManager2.getInstance().getRegistry().removeMonitor(this);
		}

	}

	/**
	 * 
	 * @return monitored service ID
	 */
	public synchronized long getServiceId() {
		return serviceId;
	}

	/**
	 * Set the auto-refresh flag. If this is set to true, receiver will send
	 * message updates regularly
	 * 
	 * @param autoRefresh
	 */
	public void setAutoRefresh(boolean autoRefresh) throws Exception {
		this.autoRefresh = autoRefresh;
	}

	/**
	 * Set the service ID to be monitored
	 * 
	 * @param serviceId
	 *            service ID to be monitored
	 * @throws Exception
	 *             if monitor was already started or invalid service ID
	 */

	public void setServiceId(long serviceId) throws Exception {
		if (isStarted()) {
			throw new Exception(
					"Monitor has already started, can not set new service.");
		}
		if (serviceId == UNSET_ID) {
			throw new Exception("Invalid service ID.");
		} else {
			this.serviceId = serviceId;
		}
	}

	/**
	 * Set caller ID which will request the monitor events
	 * 
	 * @param callerId
	 *            caller ID which will receive message from receiver
	 * @throws Exception
	 */

	public void setCallerId(long callerId) throws Exception {

		// Order matters: UNSET_ID is rejected first, then a change while started, then an ID
		// unknown to DeviceManager2.
		if (callerId == UNSET_ID) {

			throw new Exception("Invalid callerID: " + UNSET_ID);
		} else

		if ((isStarted()) && (this.callerId != UNSET_ID)) {
			throw new Exception(
					"Monitor has already started, can not set new callerID");
		} else

		if (DeviceManager2.getInstance().hasDevice(callerId) == false) {
			throw new Exception("Invalid callerID, unlisted!");
		}

		this.callerId = callerId;
	}

	/**
	 * Set receiver ID for this monitor
	 * 
	 * @param receiverId
	 *            receiver from which all monitor events come from
	 * @throws Exception
	 *             if monitor has already started or receiver ID is invalid
	 */
	public void setReceiverId(long receiverId) throws Exception {
		if (isStarted()) {
			throw new Exception(
					"Monitor has already started, can not set new receiverID");
		}
		if (receiverId == UNSET_ID) {
			throw new Exception("Invalid receiver ID.");
		}
		this.receiverId = receiverId;
	}

	/**
	 * 
	 * @param inputMessage
	 *            input message that is used to gather data
	 * @throws Exception
	 *             if the monitor has started and the message ID differs from
	 *             the current input message
	 */
	public synchronized void setInputMessage(Message inputMessage)
			throws Exception {
		if (!isStarted()) {
			this.inputMessage = inputMessage;
		} else {
			// After start only the content may change; the message ID must stay the one the
			// receiver was set up with. A null argument here throws NullPointerException.
			if (this.inputMessage.getMessageID() != inputMessage.getMessageID()) {
				throw new Exception(
						"Message ID of the input message does not match the monitoring input message: "
								+ this.inputMessage.getMessageID());
			}
			this.inputMessage = inputMessage;
		}
	}

	/**
	 * 
	 * @return input message used to gather data
	 */

	public synchronized Message getInputMessage() {
		return inputMessage;
	}

	/**
	 * Get the caller ID
	 * 
	 */
	public long getCallerId() {
		return callerId;
	}


	/**
	 * 
	 * @return whether the auto-refresh mode is set
	 */

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * Get the receiver ID of this monitor
	 * 
	 * @return receiver ID
	 */

	public long getReceiverId() {
		return receiverId;
	}



	/**
	 * Get the receiver refresh period
	 * 
	 * @return refresh period
	 */
	public int getRefreshPeriod() {
		return refreshPeriod;
	}

	/**
	 * Set refresh period
	 * 
	 * @param refreshPeriod
	 *            new refresh period
	 * @throws Exception
	 *             if period is invalid
	 */
	public synchronized void setRefreshPeriod(int refreshPeriod)
			throws Exception {

		if (refreshPeriod < 1) {
			throw new Exception("Invalid monitoring period: " + refreshPeriod);
		}
		this.refreshPeriod = refreshPeriod;
	}

	/**
	 * Get monitor name
	 * 
	 * @return monitor name
	 */

	public synchronized String getMonitorName() {
		return monitorName;
	}

	/**
	 * Set name for this monitor
	 * 
	 * @param monitorName
	 *            monitor name
	 * @throws Exception
	 *             if the name is empty
	 */

	public void setMonitorName(String monitorName) throws Exception {
		// A null name throws NullPointerException here rather than the Exception with a message.
		if (monitorName.length() == 0) {
			throw new Exception("Invalid monitor name.");
		} else {
			this.monitorName = monitorName;
		}
	}

	/**
	 * 
	 * Get the ID of all devices which were subscribed to
	 * 
	 * @return array of monitored IDs
	 */
	public synchronized long[] getMonitoredIds() {
		return monitoredIds.toLongArray();

	}

	/**
	 * This method adds a subscriber to this monitor and notifies the receiver
	 * 
	 * @param subscriber
	 *            subscriber which is requesting this monitor
	 * @throws Exception
	 *             caller ID not set or maximum number of subscribers has
	 *             been reached.
	 */
	public void addSubscriber(MonitorSubscriber subscriber) throws Exception {
		// The limit is checked before the duplicate test, so re-adding a known subscriber at the
		// limit still throws.
		if (getSubscriberCount() >= MAX_SUBSCRIBERS) {
			throw new Exception(
					"Number of subscribers has reached maximum limit.");
		}
		if (callerId == UNSET_ID) {
			throw new Exception("Caller ID has not been set");
		}
		// Adding an already present subscriber is silently ignored.
		if (indexOfSubscriber(subscribers, subscriber) != -1) {
			return;
		}
		// new request. need to notify the network
		if (isStarted() && (getSubscriberCount() == 0)) {
			try {
				addSubscriberEntry(subscriber);
				Message message = MessageFactory
						.createRequestMessage(1200000007L);
				message.addParameterLong(monitorId);
				message.addParameterLong(receiverId);
				message.addParameterLong(callerId);
				PendingCall pc = CallFactory.newCall(callerId,
						1400000011L,
						message);
				CallRunner cr = new CallRunner();
				Message reply[] = cr.call(pc, new long[] { receiverId }, 30000);
				if (reply[0].getMessageID() != 1300000010L) {
					removeSubscriberEntry(subscriber);
					throw new Exception(
							"Monitor can not be joined at this time.");
				}
			} catch (Exception e) {
				removeSubscriberEntry(subscriber);
				throw new Exception(
						"Monitor can not be joined at this time.");
			}
		} else { 
			//this is not the new request. No need to inform the network
			addSubscriberEntry(subscriber);
		}
	}

	public synchronized int getSubscriberCount() {
		return subscribers.size();
	}

	private synchronized void addSubscriberEntry(MonitorSubscriber subscriber) {
		subscribers.addElement(subscriber);
	}

    private synchronized void removeSubscriberEntry(MonitorSubscriber subscriber) {
        int index = indexOfSubscriber(subscribers, subscriber);
        if (index != -1) {
            subscribers.removeElementAt(index);
        }
    }

    private synchronized void clearSubscribers() {
        subscribers.removeAllElements();
    }

	private synchronized int indexOfSubscriber(Vector v, Object o) {
		for (int i = 0; i < v.size(); i++) {
			// Equal hash codes count as the same subscriber, so two distinct objects with equal
			// hashes cannot both join.
			if (v.elementAt(i).hashCode() == o.hashCode()) {
				return i;
			}
		}
		return -1;
	}



	/**
	 * Remove subscriber from list of subscribers. When no subscriber is left,
	 * the caller is removed from the receiver
	 * 
	 * @param s
	 *            subscriber to be removed
	 */
	public  void removeSubscriber(MonitorSubscriber s) {
		removeSubscriberEntry(s);

		// Leaving the last subscriber sends the remove request and, via sendRemoveSubscriber,
		// clears callerId.
		if (getSubscriberCount() == 0) {
			sendRemoveSubscriber(monitorId, receiverId, new long[] {callerId});
		}

	}

	/**
	 * Sends the remove-subscriber request to the target and clears the caller
	 * ID.
	 * 
	 * @param mID
	 *            monitor ID
	 * @param target
	 *            receiver of the request
	 * @param ids
	 *            ids to be removed
	 * @return true if the receiver confirmed the removal
	 */
	private boolean sendRemoveSubscriber(long mID, long target, long[] ids) {

		try {
			PendingCall p = MonitorCaller.createRemoveSubscriberRequest(mID, target,
					ids);
			// callerId is cleared before the call, so it is reset even when the request cannot be
			// built or sent.
			callerId = UNSET_ID;
			if (p == null) {
				// invalid subscriber
				return false;
			}
			CallRunner cr = new CallRunner();
			Message reply[] = cr.call(p, new long[] { target }, 15000);
			if (reply[0].getMessageID() == 1300000011L) {
				return true;
			} else
				return false;
		}

		catch (Exception e) {
			System.out.println("Error in sendRemoveSubscriber: " + e);
			return false;
		}
	}

	/**
	 * Creates the remove-subscriber request, or null if the first ID is unset
	 * 
	 * @param monitorID
	 * @param deviceID
	 * @param removedIds
	 */
	public static PendingCall createRemoveSubscriberRequest(long monitorID,
			long deviceID, long removedIds[]) {
		try {
			// A first ID of Long.MIN_VALUE (UNSET_ID) means no caller to remove, so no request is
			// built. An empty array throws and also yields null.
			if (removedIds[0] == Long.MIN_VALUE) {
				return null;
			}
			Message message = MessageFactory.createRequestMessage(1200000008L);
			message.addParameterLong(monitorID);
			message.addParameterLong(deviceID);
			// add the removed IDs
			message.addParameterLongArray(removedIds);

			// The first removed ID is used as the sender of the request.
			PendingCall p = CallFactory.newCall(removedIds[0],
					1400000012L, message);
			return p;

		} catch (Exception e) {
			System.out
					.println("Error in createRemoveSubscriberService: " + e);
			return null;
		}
	}

	/**
	 * Request or release exclusive control of the monitor for the caller
	 * 
	 * @param exclusiveController
	 *            whether the caller becomes the exclusive controller
	 * @throws Exception
	 *             if the option cannot be changed
	 */
	public void modifyExclusiveController(boolean exclusiveController)
			throws Exception {
		if (isStarted()) {
			if (getSubscriberCount() == 0) {
				throw new Exception("Please subcriber to this monitor");
			}
			if (callerId == UNSET_ID) {
				throw new Exception("Please set the caller ID");
			}
			try {
				Message message = MessageFactory
						.createRequestMessage(1200000009L);
				message.addParameterLong(monitorId);
				message.addParameterLong(receiverId);
				// Releasing control sends UNSET_ID in place of the caller ID.
				if (exclusiveController) {
					message.addParameterLong(callerId);
				} else {
					message.addParameterLong(UNSET_ID);
				}
				PendingCall pc = CallFactory.newCall(callerId,
						1400000013L, message);
				CallRunner cr = new CallRunner();

				Message reply[] = cr.call(pc, new long[] { receiverId }, 15000);
				if (reply[0].getMessageID() != 1300000012L) {
					throw new Exception(
							"Can not modify exclusive controlled at this time.");
				}
			} catch (Exception e) {
				System.out
						.println("Error in modifyExclusiveController ::: "
								+ e);
				throw new Exception(
						"Can not modify exclusive controlled at this time.");
			}
		}
	}

	public synchronized long getUpdateCallerId() {
		return updateCallerId;
	}

	/**
	 * Allow or forbid others to join this monitor
	 * 
	 * @param allow
	 *            permit join or not
	 * @throws Exception
	 *             if cannot change the option
	 */

	public void setAllowOthersToJoin(boolean allow) throws Exception {
		// Before start the flag is stored locally and sent with the start request; after start it
		// is only changed on the receiver, and the local copy follows via handleUpdateInfo.
		if (isStarted()) {
			if (getSubscriberCount() == 0) {
				throw new Exception("Please subcriber to this monitor");
			}
			if (callerId == UNSET_ID) {
				throw new Exception("Please set the caller ID");
			}
			try {
				Message message = MessageFactory
						.createRequestMessage(1200000010L);
				message.addParameterLong(monitorId);
				message.addParameterLong(receiverId);
				message.addParameterBoolean(allow);
				PendingCall pc = CallFactory.newCall(callerId,
						1400000014L,
						message);
				CallRunner cr = new CallRunner();

				Message reply[] = cr.call(pc, new long[] { receiverId }, 15000);
				if (reply[0].getMessageID() != 1300000013L) {
					throw new Exception(
							"Can not modify 'allow others to join' parameter at this time.");
				}
			} catch (Exception e) {
				System.out
						.println("Error in modifyAllowOthersToJoinStatus ::: "
								+ e);
				throw new Exception(
						"Can not modify 'allow others to join' parameter at this time.");
			}
		} else {
			this.allowOthersToJoin = allow;
		}
	}

	/**
	 * Test whether or not allow other devices to join
	 * 
	 * @return allow others to join this monitor or not
	 */

	public synchronized boolean isAllowOthersToJoin() {
		return allowOthersToJoin;
	}

	/**
	 * First assignment wins; later IDs are ignored.
	 */
	public synchronized void assignMonitorId(long monitorId) {
		if (this.monitorId != UNSET_ID) {
			return;
		}
		this.monitorId = monitorId;

	}

	/**
	 * Return the current unique local ID
	 * 
	 * @return unique local ID
	 */

	public long getOwnId() {
		return localId;
	}

    /*
     * Called only when this controller ask for a new monitor.
     */

	private boolean sendAddNewMonitorRequest() {

		try {
			Message message = MessageFactory
					.createRequestMessage(1200000005L);

			message.addParameterString(monitorName);
			message.addParameterLong(serviceId);

			message.addParameterInt(refreshPeriod);
			message.addParameterBoolean(allowOthersToJoin);
			message.addParameterLong(updateCallerId);
			// localId is the ID of this instance of the class and therefore
			// cannot be set
			message.addParameterLong(localId);
			message.addParameterBoolean(autoRefresh);
			NestedMessageCodec.appendMessageParams(message, inputMessage);
			PendingCall pc = CallFactory.newCall(callerId,
					1400000005L, message);
			CallRunner cr = new CallRunner();
			Message reply[] = cr.call(pc, new long[] { receiverId }, 30000);
			// Success needs both a reply type of 1 and the expected reply ID; the new monitor ID
			// is parameter 0 of the reply.
			if (reply[0].getMessageType() != 1
					|| reply[0].getMessageID() != 1300000004L) {
				return false;
			}
			monitorId = reply[0].getParameterLong(0);
			return true;
		}

		catch (Exception e) {
			System.out.println("Error in sendAddNewMonitorRequest: " + e);
			return false;
		}

	}

	/**
	 * Set the started flag
	 */
	public synchronized void setStarted() {
		started = true;
	}

	/**
	 * This method will receive the signal from the device manager and will
	 * invoke and distribute the method to proper object.
	 * 
	 */

	public void dispatch(long code, Message message) {
		// Codes other than these two are ignored.
		if (code == 1400000006L) {
			// monitored data
			distributeData(message);
		} else if (code == 1400000008L) {
			// monitor information update
			handleUpdateInfo(message);
		}

	}

	/**
	 * This object will handle all events from the selected receivers. It will
	 * forward the the events to their destination
	 * 
	 */

	private void distributeData(Message message) {
		try {
			// identify the message
			if (message.getMessageID() != 1300000005L) {
				return;
			}

			// check new monitor ID first
			if (message.getParameterLong(0) != monitorId) {
				return;
			}

			long monitorId = message.getParameterLong(1);
			long receiverId = message.getParameterLong(2);
			long serviceId = message.getParameterLong(3);
			if (serviceId != this.serviceId) {
				return;
			}
			Message embededMsg = NestedMessageCodec.extractEmbeddedMessage(
					message, 4);
			if (embededMsg == null) {
				return;
			}
			// Subscribers are iterated without holding the lock, so changes during dispatch can
			// skip or repeat an entry.
			for (int i = 0; i < subscribers.size(); i++) {
				MonitorSubscriber s = (MonitorSubscriber) subscribers
						.elementAt(i);
				s.onData(this, embededMsg, monitorId, receiverId);
			}
		} catch (Exception e) {
			System.out.println("error in distributing data IntMonCaller: " + e);
		}
	}

	public long getMonitorId() {
		return monitorId;
	}

	private synchronized void applyUpdate(String name, long[] monitoredIds,
			int period, boolean timed, long updaterID,
			boolean allowOthersToJoin, Message inputMsg, long callerID) {

		this.monitorName = name;
		this.monitoredIds.removeAllElements();
		// A single-element array holding UNSET_ID clears the list, e.g. {UNSET_ID} gives no IDs
		// while {UNSET_ID, 5} keeps both.
		if (monitoredIds.length != 1 || monitoredIds[0] != UNSET_ID) {
			// 1 and unset id in long array means removal of all IDs
			for (int i = 0; i < monitoredIds.length; i++) {
				this.monitoredIds.addElement(new Long(monitoredIds[i]));
			}
		}
		this.refreshPeriod = period;
		this.autoRefresh = timed;
		this.updateCallerId = updaterID;
		this.allowOthersToJoin = allowOthersToJoin;
		this.inputMessage = inputMsg;
		// The value passed in is the update count from parameter 12, and subscribers receive it
		// through onVersion.
		startCallerId = callerID;
		setStarted();
	}

	/**
	 * this method will receive the update event from the receiver and apply the
	 * changes. All the subscribers will be notified.
	 * 
	 * @param message
	 */

	private void handleUpdateInfo(Message message) {
		// All parameters are read before the ownership checks, so a short message throws even when
		// it is not for this monitor.
		long senderID = message.getParameterLong(0);
		long monitorID = message.getParameterLong(1);
		String name = message.getParameterString(2);
		long serviceID = message.getParameterLong(3);
		long receiverID = message.getParameterLong(4);
		long[] monitoredIds = message.getParameterLongArray(5);
		int period = message.getParameterInt(6);
		long updaterID = message.getParameterLong(7);
		boolean allowOthersToJoin = message.getParameterBoolean(8);
		boolean timed = message.getParameterBoolean(9);
		final long displayInterval = message.getParameterLong(10);
		final long lastSent = message.getParameterLong(11);
		final long numberupdates = message.getParameterLong(12);
		Message inputMsg = NestedMessageCodec
				.extractEmbeddedMessage(message, 13);
		if (monitorID != monitorId) {
			// not my monitor
			return;
		}
		if (serviceID != serviceId) {
			return;
		}
		if (receiverID != receiverId) {
			return;
		}
		// The update also marks the monitor started, even if start was never called here.
		applyUpdate(name, monitoredIds, period, timed, updaterID,
				allowOthersToJoin, inputMsg, numberupdates);

		// notify all subscribers that the internal variable has changed
		for (int i = 0; i < subscribers.size(); i++) {
			MonitorSubscriber s = (MonitorSubscriber) subscribers.elementAt(i);
			s.onVersion(this, startCallerId);
			s.onChanged(this);
		}

		// send out the modified signal so others will be informed that the
		// monitor has been modified
		sendUpdateMonitorInfo(senderID, monitorID, receiverID);
	}

	public static void sendUpdateMonitorInfo(long senderID, long monitorID, long receiverID) {
		LabClient mc = DeviceManager2.getInstance().getRegistry().getClient();

		if (mc == null) {
			return;
		}
		// obtain the device type of the monitor receiver
		long deviceType = DeviceManager2.getInstance().getTypeOf(receiverID);
		// -1 means the receiver's device type is unknown, so nothing is broadcast.
		if (deviceType == -1) {
			return;
		}

		try {
			long[] ids = DeviceManager2.getInstance().getDeviceIds();
			// check the sanity of the list
			if (ids == null) {
				return;
			}
			if (ids.length == 0) {
				return;
			}
			// do the broadcast
			Message message = MessageFactory
					.createResponseMessage(1300000007L);
			// monitor ID, receiver ID and sender ID followed by the device list
			message.addParameterLong(monitorID);
			message.addParameterLong(receiverID);

			message.addParameterLong(senderID);
			message.addParameterLongArray(ids);

			DataPacket2 dp = JobFactory.encode(mc.lastCommand, deviceType,
					-1002L, -1001L,
					1400000009L, (InternalMessage) message,
					Integer.MIN_VALUE, false, -1, -1, Long.MIN_VALUE, monitorID);
			if (dp != null) {
				mc.sendPacket(dp);
			}
		}

		catch (Exception e) {
			System.out
					.println("Error in sendUpdateMonitorInfo by monitor receiver: "
							+ e);
		}

	}

	/**
	 * Clears the caller ID and all subscribers
	 */

	public synchronized void reset() {
		// Does not send anything to the receiver or clear the started flag.
		callerId = UNSET_ID;
		subscribers.removeAllElements();
	}
}
