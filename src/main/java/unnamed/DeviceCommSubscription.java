/*
 * Keeps the set of (serviceId, subscriberId) pairs subscribed to one device subscription, sends
 * definitions, subscriber lists, data and end notices to them through DeviceCommSubscriptions, and
 * handles the messages that come back. The pairs live in two parallel LongVectors that are read
 * and changed only under this object's lock. Locally made events (1041, 1051) go onto an
 * ObjectDispenser with this object registered as its DataReceiver listener. receiveData dispatches
 * on message ID and keeps 1081 payloads in order per pair, using a ChannelState and a buffered
 * queue for each pair. sendInternal wraps outgoing data as a 1121 request, gathers the replies and
 * maps them back to the pairs that were asked for.
 */
package unnamed;

import lorlelin.service.messaging.Message;

public class DeviceCommSubscription implements DataReceiver {
	/**
	 * Holds -1 only until the constructor assigns a value from nextId.
	 */
	private int subscriptionId = -1;
	
	private Message message = null;
	private VideoSubscriptionHandler device = null;
	/**
	 * Index i of subscriberIds and of topicIds together form one pair: subscriberIds holds the
	 * first id (serviceId) and topicIds the second (subscriberId). Every add and remove changes
	 * both vectors at the same index under the lock, so they always stay the same length.
	 */
	private LongVector subscriberIds = new LongVector(8, 8);
	private LongVector topicIds = new LongVector(8, 8);
	/**
	 * Per-pair int values written into subscription list events. Entries are created on demand and
	 * dropped when the pair is removed.
	 */
	private PairRegistry requestCounts = null;
	/**
	 * Per-pair ChannelState holding the next expected sequence value for 1081 payloads. A state of
	 * -1 means no sequence has been adopted yet.
	 */
	private PairRegistry stateTable = null;
	/**
	 * Per-pair buffers that hold 1081 payloads arriving ahead of the expected sequence value. The
	 * pool is built over messageQueue.
	 */
	private ResourcePool subscriptionGroups = null;
	private ObjectDispenser messageQueue = null;
	
	/**
	 * Random starting point in the range 0 to 999,999,999, so ids differ between runs.
	 */
	private static int idSeed = (int) (1000000000 * Math.random());
	/**
	 * Static and synchronized, so subscriptions built at the same time get distinct ids. The seed
	 * resets to 0 once it is within 1000 of Integer.MAX_VALUE, so the increment can never
	 * overflow. For example, a seed of MAX_VALUE - 999 resets, and the method returns 1.
	 */
	private static synchronized int nextId() {
	    if (idSeed > Integer.MAX_VALUE - 1000)
	        idSeed = 0;
		idSeed += 1;
		return idSeed;
	}
	
	public DeviceCommSubscription(Message message, VideoSubscriptionHandler device) {
		this.message = message;
		this.device = device;
		subscriptionId = nextId();
		requestCounts = new PairRegistry();
		stateTable = new PairRegistry();
		messageQueue = new ObjectDispenser();
		// Registers this object as the queue's DataReceiver. Events added with enqueue and
		// messageQueue.addObject are meant for receiveData.
		messageQueue.addListener(this);
		subscriptionGroups = new ResourcePool(messageQueue);
	}
	
	public int getSubscriptionId() {
		return subscriptionId;
	}
	
	public VideoSubscriptionHandler getDevice() {
		return device;
	}

	public synchronized Message getMessage() {
		return message;
	}
	
	/**
	 * Stores the definition even when there are no subscribers, so later resends use it. When
	 * pairs exist, the definition is wrapped in a 1073 request and sent with 1072 to every second
	 * id. Failures are printed, not thrown.
	 */
	public void sendSubscriptionDefinition(Message definitionMessage) {
		if (definitionMessage == null)
			return;
		
		setMessage(definitionMessage);
		
		if (getSubscriberCount() > 0) {
			long[] topicIds = getTopicIds();
			if (topicIds.length == 0)
				return;

			try {
				Message event = MessageFactory.createRequestMessage(1073L);
				DeviceCommSubscriptions.packSubscriptionParams(
						event, device.getDeviceId(), subscriptionId, -1, -1, new Message[] { definitionMessage });
	
				DeviceCommSubscriptions.sendToSubscribers(
						DeviceCommManager.getInstance().getCurrentId(), event,
						1072L, topicIds, false);
			}
			catch(Exception ex) {
				System.out.println("Error in setSubscriptionDefinitionMessage: " + ex);
				ex.printStackTrace();
			}
		}
	}
	
	private synchronized void setMessage(Message message) {
		this.message = message;
	}
	
	/**
	 * The device decides first, given the current pair count. Only when sync is true is the pair
	 * recorded and a 1041 event queued; with sync false, true is returned but nothing is recorded.
	 * Returns false on refusal or on any exception.
	 */
	public boolean addSubscriber(long serviceId, long subscriberId, boolean sync) {
		try {
			if (!device.allowSubscriber(new KeyPair(serviceId, subscriberId), this, getSubscriberCount()))
				return false;
			
			if (sync) {
				addSubscription(serviceId, subscriberId);
				
				Message requestEvent = MessageFactory.createRequestMessage(1041L);
				DeviceCommSubscriptions.packSubscriptionParams(
						requestEvent, device.getDeviceId(), subscriptionId, serviceId, subscriberId, null);
				enqueue(requestEvent);
			}
			
			return true;
		}
		catch(Exception ex) {
			System.out.println("Error in addSubscriber: " + ex);
			ex.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Records the pair and queues the 1041 event without asking the device for permission.
	 */
	public boolean addSubscriberToStart(long serviceId, long subscriberId) {
		try {
			int count = addSubscription(serviceId, subscriberId);
			System.out.println("DeviceCommSubs (subscribe) * () b: " + getSubscriptionId() + ": "+ serviceId + ": " + subscriberId + ": " + count);
			
			Message requestEvent = MessageFactory.createRequestMessage(1041L);
			DeviceCommSubscriptions.packSubscriptionParams(
					requestEvent, device.getDeviceId(), subscriptionId, serviceId, subscriberId, null);
			
			enqueue(requestEvent);
			return true;
		}
		catch(Exception ex) {
			System.out.println("Error in addSubscriberToStart: " + ex);
			ex.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * A duplicate pair is not added again. Either way the method returns the pair count
	 * afterwards: adding a new pair to 2 existing ones returns 3, and adding a duplicate returns
	 * 2.
	 */
	private synchronized int addSubscription(long serviceId, long subscriberId) {
		for (int i = 0; i < subscriberIds.size(); i++) {
			if ((((Long) subscriberIds.elementAt(i)).longValue() == serviceId)
					&& (((Long) topicIds.elementAt(i)).longValue() == subscriberId))
				return (subscriberIds.size());
		}
		
		subscriberIds.addElement(new Long(serviceId));
		topicIds.addElement(new Long(subscriberId));
		return (subscriberIds.size());
	}
	
	/**
	 * The device is told how many pairs remain. Counts, sequence state and buffers for the pair
	 * are released even if the pair was not present.
	 */
	public boolean removeSubscriber(long serviceId, long subscriberId) {
		try {
			// Matches on both ids, so only the pair asked for is removed.
			int count = removeSubscription(serviceId, subscriberId);
			device.onSubscriberRemoved(new KeyPair(serviceId, subscriberId), this, count);
			requestCounts.remove(serviceId, subscriberId);
			stateTable.remove(serviceId, subscriberId);
			subscriptionGroups.release(serviceId, subscriberId);
			return true;
		}
		catch(Exception ex) {
			System.out.println("Error in removeSubscriber: " + ex);
			ex.printStackTrace();
		}
		
		return false;
	}
	
	private synchronized int removeSubscription(long serviceId, long subscriberId) {
		for (int i = 0; i < subscriberIds.size(); i++) {
			if ((((Long) subscriberIds.elementAt(i)).longValue() == serviceId)
					&& (((Long) topicIds.elementAt(i)).longValue() == subscriberId)) {
				subscriberIds.removeElementAt(i);
				topicIds.removeElementAt(i);
				// Stepping back re-checks the element that shifted into slot i, so every copy of
				// the pair is removed.
				i--;
			}
		}
		
		return subscriberIds.size();
	}
	
	/**
	 * Returns a copy of the second ids taken under the lock, so callers can use it without holding
	 * the lock.
	 */
	private synchronized long[] getTopicIds() {
		long[] t = new long[topicIds.size()];
		for (int i = 0; i < topicIds.size(); i++) {
			t[i] = topicIds.getLong(i);
		}
		
		return t;
	}
	
	/**
	 * Snapshot of all pairs, in insertion order.
	 */
	public synchronized KeyPair[] getSubscriptionPairs() {
		KeyPair[] pairs = new KeyPair[subscriberIds.size()];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new KeyPair(subscriberIds.getLong(i), topicIds.getLong(i));
		}
		
		return pairs;
	}
	
	/**
	 * Same snapshot as getSubscriptionPairs, as rows of {first, second}. The row order matches
	 * getTopicIds.
	 */
	public synchronized long[][] getSubscriptionMatrix() {
		long[][] pairs = new long[subscriberIds.size()][2];
		for (int i = 0; i <  subscriberIds.size(); i++) {
			pairs[i][0] = subscriberIds.getLong(i);
			pairs[i][1] = topicIds.getLong(i);
		}
		
		return pairs;
	}
	
	public synchronized int getSubscriberCount() {
		return subscriberIds.size();
	}
	
	/**
	 * Checks only the first id; any second id paired with it counts.
	 */
	public synchronized boolean hasSubscriber(long serviceId) {
		if (subscriberIds.indexOfLong(serviceId) < 0)
			return false;
		else
			return true;
	}
	
	/**
	 * True only when the exact pair is subscribed and DeviceRegistry knows an enabled remote
	 * device for the second id.
	 */
	public synchronized boolean isActive(KeyPair subscription) {
		if (!containsSubscription(subscription.first, subscription.second))
			return false;
		
		TaskStats info = DeviceRegistry.getInstance().findRemoteDevice(subscription.second);
		if (info == null)
			return false;

		return info.enabled;
	}
	
	private synchronized boolean containsSubscription(long serviceId, long subscriberId) {
		for (int i = 0; i <  topicIds.size(); i++) {
			if (((Long) topicIds.elementAt(i)).longValue() == subscriberId &&
					((Long) subscriberIds.elementAt(i)).longValue() == serviceId)
				return true;
		}
		
		return false;
	}
	
	/**
	 * A count of -1 takes the receiveAll path in sendInternal.
	 */
	public Message[] sendToAll(Message message) throws Exception {
		return sendInternal(message, null, -1);
	}
	
	public Message[] sendWithCount(Message message, int count) throws Exception {
		return sendInternal(message, null, count);
	}
	
	/**
	 * A null array gives an empty result without sending anything.
	 */
	public Message[] sendToSubscribers(Message message,
			KeyPair[] subscribers) throws Exception {
		return sendToSubscriberIds(message, toPairArray(subscribers));
	}
	
	private Message[] sendToSubscriberIds(Message message,
			long[][] subscribers) throws Exception {
		if (subscribers == null)
			return new Message[0];
		return sendInternal(message, subscribers, -1);
	}
	
	public Message[] sendToSubscribersCount(Message message,
			KeyPair[] subscribers, int count) throws Exception {
		return sendToSubscriberIdsCount(message, toPairArray(subscribers), count);
	}
	
	private Message[] sendToSubscriberIdsCount(Message message,
			long[][] subscribers, int count) throws Exception {
		if (subscribers == null)
			return new Message[0];
		
		return sendInternal(message, subscribers, count);
	}
	
	/**
	 * Returns null for a null message. With no explicit list, every current pair is a target; when
	 * there are no pairs, an empty array is returned without sending. With an explicit list, only
	 * subscribed pairs are sent to; if none are, each requested slot gets a 1123 notify message
	 * and nothing is sent. A count above zero goes through CallRunner; zero or less uses
	 * receiveAll.
	 */
	private Message[] sendInternal(Message message,
			long[][] subscribers, int count) throws Exception {
		if (message == null)
			return null;
		
		long[][] requestSubscribers = null;
		long[][] validSubscribers = null;
		if (subscribers == null) {
			if (getSubscriberCount() == 0)
				return new Message[0];
			
			validSubscribers = getSubscriptionMatrix();
		}
		else {
			validSubscribers = filterSubscribed(subscribers);
			if (validSubscribers == null) {
				Message[] responses = new Message[subscribers.length];
				for (int i = 0; i < responses.length; i++) {
					responses[i] = MessageFactory.createNotifyMessage(1123L);
				}

				return responses;
			}
		}
		
		Message event = MessageFactory.createRequestMessage(1121L);

		DeviceCommSubscriptions.packSubscriptionParams(event, device.getDeviceId(),
						subscriptionId, -1, -1, new Message[] { message });

		PendingCall pc = CallFactory.newCall(device.getDeviceId(),
									1120L, event);

		// Replies are addressed by each pair's second id, in the order of validSubscribers.
		long[] topicIds = new long[validSubscribers.length];
		for (int i = 0; i < topicIds.length; i++) {
			topicIds[i] = validSubscribers[i][1];
		}

		Object[] calls = null;
		Message[] responses = null;
		if (count > 0) {
			responses = new CallRunner().call(pc, topicIds, count);
		}
		else {
			responses = pc.receiveAll(topicIds);
		}

		// With the implicit target list, the replies are returned in matrix order. An explicit
		// list is re-expanded so that each requested pair gets one slot.
		if (subscribers == null)
			return processResponses(responses);
		else
			return mapResponses(subscribers, validSubscribers, responses);
	}
	
	/**
	 * Relies on validSubscribers being requestSubscribers in the same order with unsubscribed
	 * pairs removed, which is what filterSubscribed returns, and on responses lining up with
	 * validSubscribers. That allows one forward scan from vCount. Example: request [A,B,C] with B
	 * unsubscribed gives valid [A,C] and replies [rA,rC]; A matches j=0, B finds nothing from j=1
	 * and gets 1123, and C matches j=1.
	 */
	private Message[] mapResponses(long[][] requestSubscribers,
			long[][] validSubscribers, Message[] responses) {
		Message[] requestedResponses = new Message[requestSubscribers.length];
		boolean found;
		int vCount = 0;
		int rCount = 0;
		for (int i = 0; i < requestedResponses.length; i++) {
			found = false;
			for (int j = vCount; j < responses.length; j++) {
				if (requestSubscribers[i][0] != validSubscribers[j][0] ||
						requestSubscribers[i][1] != validSubscribers[j][1])
					continue;
				
				found = true;
				vCount += 1;
				// Type 1 replies carry the subscriber's answer as embedded message 0, which is
				// unwrapped.
				if (responses[j].getMessageType() == 1) {
					requestedResponses[i] = DeviceCommSubscriptions.getEmbeddedMessage(responses[j], 0);
				}
				else {
					requestedResponses[i] = responses[j];
	
					// A 1123 reply queues a 1051 event carrying the reply's service id and flags.
					// receiveData then removes that pair.
					if (responses[j].getMessageID() == 1123L) {
						Message requestEvent = MessageFactory.createRequestMessage(1051L);

						DeviceCommSubscriptions.packSubscriptionParams(
								requestEvent, getDevice().getDeviceId(),
								subscriptionId, DeviceCommSubscriptions.getServiceId(responses[j]),
								DeviceCommSubscriptions.getFlags(responses[j]), null);
						messageQueue.addObject(requestEvent);
					}
				}
				break;
			}
			
			if (!found)
				requestedResponses[i] = MessageFactory.createNotifyMessage(1123L);
		}
		
		return requestedResponses;
	}
	
	/**
	 * Same unwrapping and 1123 handling as mapResponses, but by position, one result per reply.
	 */
	private Message[] processResponses(Message[] responses) {
		Message[] unpackedResponses = new Message[responses.length];
		
		for (int i = 0; i < responses.length; i++) {
			if (responses[i].getMessageType() == 1) {
				unpackedResponses[i] = DeviceCommSubscriptions.getEmbeddedMessage(responses[i], 0);
			}
			else {
				unpackedResponses[i] = responses[i];

				if (responses[i].getMessageID() == 1123L) {
					Message requestEvent = MessageFactory.createRequestMessage(1051L);

					DeviceCommSubscriptions.packSubscriptionParams(
							requestEvent, getDevice().getDeviceId(),
							subscriptionId, DeviceCommSubscriptions.getServiceId(responses[i]),
							DeviceCommSubscriptions.getFlags(responses[i]), null);
					messageQueue.addObject(requestEvent);
				}
			}
		}

		return unpackedResponses;
	}
	
	private long[][] toPairArray(KeyPair[] subscribers) {
		if (subscribers == null)
			return null;
		
		long[][] pairs = new long[subscribers.length][2];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i][0] = subscribers[i].first;
			pairs[i][1] = subscribers[i].second;
		}
		
		return pairs;
	}
	
	/**
	 * Sends only to the second ids of requested pairs that are currently subscribed, and returns
	 * without sending if none are. After the embedded definition, the event carries, for every
	 * requested pair, its first id, second id and request count, then the number of pairs and a
	 * fixed int marker. It is sent as 1071 with 1070.
	 */
	public void sendSubscriptionList(Message definitionMessage,
			KeyPair[] subscribers) throws Exception {
		if (definitionMessage == null)
			return;
		
		long[][] pairs = filterSubscribed(toPairArray(subscribers));
		if (pairs == null)
			return;
		
		long[] topicIds = new long[pairs.length];
		for (int i = 0; i < topicIds.length; i++) {
			topicIds[i] = pairs[i][1];
		}
		
		Message event = MessageFactory.createRequestMessage(1071L);

		DeviceCommSubscriptions.packSubscriptionParams(event, device.getDeviceId(),
				subscriptionId, -1, -1, new Message[] { definitionMessage });

		KeyPair key = null;
		// Iterates the caller's full array, not the filtered pairs, so unsubscribed pairs still
		// get request count entries.
		for (int i = 0; i <  subscribers.length; i++) {
			key = subscribers[i];
			event.addParameterLong(key.first);
			event.addParameterLong(key.second);
			event.addParameterInt(requestCounts.getOrCreateValue(key.first, key.second));
		}

		event.addParameterInt(subscribers.length);
		event.addParameterInt(836452130);
		
		DeviceCommSubscriptions.sendToSubscribers(
				DeviceCommManager.getInstance().getCurrentId(), event,
				1070L, topicIds, false);
	}
	
	/**
	 * Returns null for null or empty input, when there are no subscriptions, or when no pair
	 * matches. Returns the same array when every pair matches; otherwise returns a new array with
	 * the matching pairs in input order.
	 */
	private long[][] filterSubscribed(long[][] pairs) {
		if (pairs == null)
			return null;
		
		if (pairs.length == 0)
			return null;
		
		if (getSubscriberCount() == 0)
			return null;
		
		boolean[] found = new boolean[pairs.length];
		int missingCount = 0;
		for (int i = 0; i < pairs.length; i++) {
			found[i] = containsSubscription(pairs[i][0], pairs[i][1]);
			// missingCount counts pairs that were not found.
			if (!found[i])
				missingCount += 1;
		}
		
		if (missingCount == 0)
			return pairs;
		else if (missingCount == pairs.length)
			return null;
		
		long[][] subscribed = new long[pairs.length - missingCount][2];
		int currentPosition = 0;
		for (int i = 0; i < pairs.length; i++) {
			if (!found[i])
				continue;

			subscribed[currentPosition][0] = pairs[i][0];
			subscribed[currentPosition][1] = pairs[i][1];
			currentPosition += 1;
		}
		
		return subscribed;
	}
	
	/**
	 * Uses the same parameter layout as sendSubscriptionList, but over every current pair. Returns
	 * without sending when there are none.
	 */
	public void resendSubscriptions(Message definitionMessage) throws Exception {
		if (definitionMessage == null)
			return;
			
		long[] topicIds = getTopicIds();
		if (topicIds.length == 0)
			return;
		
		Message event = MessageFactory.createRequestMessage(1071L);

		DeviceCommSubscriptions.packSubscriptionParams(event, device.getDeviceId(),
				subscriptionId, -1, -1, new Message[] { definitionMessage });
		
		KeyPair[] subscribers = getSubscriptionPairs();
		KeyPair key = null;
		for (int i = 0; i <  subscribers.length; i++) {
			key = subscribers[i];
			event.addParameterLong(key.first);
			event.addParameterLong(key.second);
			event.addParameterInt(requestCounts.getOrCreateValue(key.first, key.second));
		}

		event.addParameterInt(subscribers.length);
		event.addParameterInt(836452130);
		
		DeviceCommSubscriptions.sendToSubscribers(
				DeviceCommManager.getInstance().getCurrentId(), event,
				1070L, topicIds, false);
	}
	
	/**
	 * Unregisters from the manager first, then sends 1061 to every second id with the final flag
	 * true, ignoring failures. Finally it stops the event queue and closes all per-pair buffers.
	 */
	public void endSubscription() {
		System.out.println("DeviceCommSub.endSubscription deviceID=" + device.getDeviceId() + " subID=" + subscriptionId);
		DeviceCommManager.getInstance().removeSubscription(this);
		
		try {
			Message event = MessageFactory.createRequestMessage(1061L);
			DeviceCommSubscriptions.packSubscriptionParams(
					event, device.getDeviceId(), subscriptionId, -1, -1, null);
	
			DeviceCommSubscriptions.sendToSubscribers(
					DeviceCommManager.getInstance().getCurrentId(), event,
					1060L, getTopicIds(), true);
		} catch(Exception ex) {
			// Do Nothing
		}
		
		messageQueue.stop();
		subscriptionGroups.closeAll();
	}
	
	/**
	 * Answers only the sender (queueSource) with a 1063 event. Used when a message arrives for a
	 * service id that has no subscriber here.
	 */
	private void sendUnSubscribeMessage(long subscriberId, long queueSource) {
		System.out.println("DeviceCommSub.sendUnSubscribeMessage deviceID=" + device.getDeviceId() + " subID=" + subscriptionId + " subscriberDeviceID=" + subscriberId);
		try{
			Message event = MessageFactory.createRequestMessage(1063L);
			DeviceCommSubscriptions.packSubscriptionParams(event, device.getDeviceId(), subscriptionId,
					subscriberId, queueSource, null);
	
			DeviceCommSubscriptions.sendToSubscribers(DeviceCommManager.getInstance().getCurrentId(), event,
					1062L, new long[] { queueSource }, false);
		} catch(Exception ex) {
			// Do Nothing
		}
	}
	
	public void enqueue(Message event) {
		messageQueue.addObject(event);
	}

	/**
	 * An array of QueuedMessage resets each target's sequence state to -1 and delivers every
	 * message as is. Any other data is treated as a Message and dispatched on its ID. Exceptions,
	 * including a failed cast, are printed.
	 */
	public void receiveData(Object data) {
		try {
			if (data instanceof QueuedMessage[]) {
				System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m2 0 (intervention)");
				
				Message event = null;
				QueuedMessage[] messages = (QueuedMessage[]) data;
				for (int i = 0; i < messages.length; i++) {
					ChannelState state = stateTable.getOrCreate(messages[i].getTarget().first,
							messages[i].getTarget().second);
					if (state != null)
						state.setState(-1);
					
					deliverToDevice(device, messages[i].getTarget(), this, messages[i].getMessage());
					System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m2 1 (intervention), s:" + messages[i].getPriority());
				}
				
				return;
			}

			Message message = (Message) data;
			// 1051 events come from the reply handling above, or from elsewhere, and remove the
			// pair they name.
			if (message.getMessageID() == 1051L) {
				System.out.println("DeviceCommSubs (unsubscribe): " + getSubscriptionId() + " : " + DeviceCommSubscriptions.getServiceId(message));
				removeSubscriber(DeviceCommSubscriptions.getServiceId(message), DeviceCommSubscriptions.getFlags(message));
			}
			else if (message.getMessageID() == 1041L) {
				KeyPair subscriber = new KeyPair(
						DeviceCommSubscriptions.getServiceId(message), DeviceCommSubscriptions.getFlags(message));
	
				device.onSubscriberAdded(subscriber, this, getSubscriberCount());
			}
			else if (message.getMessageID() == 1081L) {
				long serviceId = DeviceCommSubscriptions.getServiceId(message);
				long fromId = DeviceCommSubscriptions.getFlags(message);
	
				// A service id with no subscriber gets an unsubscribe reply, and the payload is
				// dropped.
				if (!hasSubscriber(serviceId)) {
					sendUnSubscribeMessage(serviceId, fromId);
					return;
				}
	
				BufferedMessageQueue queue = subscriptionGroups.getOrCreate(serviceId, fromId);
				ChannelState state = stateTable.getOrCreate(serviceId, fromId);
	
				int g = DeviceCommSubscriptions.findEmbeddedMessageIndex(message, 
						state.getFirstId(), state.getSecondId());
	
				if ((state != null) && (g != -1)) {
					// With no sequence yet, g is adopted as the start: the buffer is cleared, then
					// the payload is delivered.
					if (state.getState() == -1) {
						System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m2 10, g:" + g);
						state.setState(g);
						state.advanceState();
						queue.clear();
						deliverToDevice(device, new KeyPair(serviceId, fromId), this,
								DeviceCommSubscriptions.getEmbeddedMessage(message, 0));
					}
					else if (state.getState() == g) {
						state.advanceState();
						deliverToDevice(device, new KeyPair(serviceId, fromId), this,
								DeviceCommSubscriptions.getEmbeddedMessage(message, 0));
	
						// deliver any buffered messages that are now in sequence
						QueuedMessage storedMessage = null;
						do {
							storedMessage = queue.removeMessageById(state.getState());
	
		                    if (storedMessage == null)
		                        break;
	
							state.advanceState();
		                    System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m2 22 (*), b:" + storedMessage.getPriority() + " e:" + state.getState());
							deliverToDevice(device, storedMessage.getTarget(), this, storedMessage.getMessage());
						} while (true);
					}
					else if (SequenceNumbers.compareSeq(state.getState(), g) > 0) {
						queue.addMessage(new QueuedMessage(
								DeviceCommSubscriptions.getEmbeddedMessage(message, 0),
								g, new KeyPair(serviceId, fromId)));
						System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m2 30, (store) g:" + g + " e:" + state.getState() +
								" c:" + SequenceNumbers.compareSeq(state.getState(), g));
					}
					else {
						System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m2 40, (early order!!!) g:" + g + " e:" + state.getState() +
								" c:" + SequenceNumbers.compareSeq(state.getState(), g));
						
						// Any other ordering resets the sequence to -1, so the next payload for
						// this pair starts a fresh one, and the current payload is delivered at
						// once.
						state.setState(-1);
						queue.clear();
						deliverToDevice(device, new KeyPair(serviceId, fromId), this,
								DeviceCommSubscriptions.getEmbeddedMessage(message, 0));
					}
				}
				else {
					deliverToDevice(device, new KeyPair(serviceId, fromId), this,
							DeviceCommSubscriptions.getEmbeddedMessage(message, 0));
				}
			}
			else if (message.getMessageID() == 1091L) {
	            long serviceId = DeviceCommSubscriptions.getServiceId(message);
	            long endpoint = DeviceCommSubscriptions.getFlags(message);
	
	            if (hasSubscriber(serviceId)) {
					Message embedded = DeviceCommSubscriptions.getEmbeddedMessage(message, 0);
					if(CommunicationChannel.verbose){
						String msgID = "NULL_ID";
						if(embedded!=null) msgID = embedded.getMessageID()+"";
						LogManager2.getLogger(CommunicationChannel.logName).log(CommunicationChannel.elapsedSinceStart()+" DCoS_RV1: "+endpoint+", pMsgID: "+msgID+", class: "+device.getClass().getName());
					}
					device.handleEvent(endpoint, embedded);
	            }
	            else
	                sendUnSubscribeMessage(serviceId, endpoint);
	        }
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Single path for handing payloads to the device's handleMessage, with optional verbose
	 * logging first.
	 */
	private void deliverToDevice(VideoSubscriptionHandler device, KeyPair subscriber,
			DeviceCommSubscription subscription, Message message) {
		if(CommunicationChannel.verbose){
			String msgID = "NULL_ID";
			if(message!=null) msgID = message.getMessageID()+"";
			LogManager2.getLogger(CommunicationChannel.logName).log(CommunicationChannel.elapsedSinceStart()+" DCoS_RV2: "+subscriber.second+", pMsgID: "+msgID+", class: "+device.getClass().getName());
		}
		device.handleMessage(subscriber, subscription, message);
	}
}
