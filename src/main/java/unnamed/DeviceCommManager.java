/*
 * Singleton hub that owns the registered devices, their subscriptions and a general thread pool,
 * and answers subscription messages sent by clients. getInstance builds the lists and pool and
 * initializes DeviceRegistry; registerDevice and terminateDevice add or remove devices in both
 * DeviceList and DeviceRegistry according to the status code the device returns. routeMessage
 * picks a handler by the pair of message UID and message ID; the handlers read source id, source
 * type, service id, flags and embedded messages through DeviceCommSubscriptions, and answer with
 * either a response message or an error notify message. dispatchMessage forwards incoming messages
 * to the matching subscription's queue or to the thread pool, and receiveData sends an
 * end-of-subscription request to subscribers.
 */
package unnamed;

import lorlelin.service.messaging.Message;

public class DeviceCommManager implements ServiceHandler, DataReceiver {

	/**
	 * Id of the device this manager runs on; -1 until setDeviceId is called, and it is the sender
	 * id used by receiveData.
	 */
	private long deviceId = -1;

	private DeviceList deviceList = null;
	private SubscriptionList subscriptionList = null;
	private ObjectDispenser threadPool = null;

	public DeviceCommManager() {
		// Loads the communication mode before any list or pool exists; getInstance then calls
		// initialize separately.
		CommManager.loadCommMode();
	}

	// singleton pattern
	private static DeviceCommManager instance = null;
	public static DeviceCommManager getInstance() {
		if (instance == null) {
			instance = new DeviceCommManager();
			// initialize must run before DeviceRegistry.initialize and before any routing, because
			// every handler uses deviceList, subscriptionList or threadPool.
			instance.initialize();
			DeviceRegistry.initialize();
		}
		return instance;
	}

	private void initialize() {
		deviceList = new DeviceList();
		deviceList.init();
		subscriptionList = new SubscriptionList();
		subscriptionList.init();
		// This manager is registered as a listener on the pool that dispatchMessage feeds with
		// unmatched messages.
		threadPool = new ObjectDispenser("GENERAL_SERVICE_THREAD_POOL_M100");
		threadPool.addListener(this);
	}

	public void shutdown() {
		// Nothing to release when no singleton exists.
		if (instance == null) return;

		if (deviceList != null) {
			VideoSubscriptionHandler[] devices = deviceList.getDevices();
			// close the devices
			for (int i=0; i<devices.length; i++) {
				try {
					terminateDevice(devices[i]);
				} catch (Throwable e){
					e.printStackTrace();
				}
			}
			// The list is cleared even when some devices failed to close, so after shutdown no
			// device stays registered here.
			deviceList.clearDevices();
		}
		if (subscriptionList != null) {
			subscriptionList.clear();
		}
		if (threadPool != null) {
			threadPool.stop();
		}

		// Dropping the singleton makes the next getInstance build a new manager with fresh lists
		// and pool.
		instance = null;
		System.out.println("Terminate DeviceCommManager: " + deviceId);
	}

	/**
	 * Restarts the client's request listening and makes it DeviceRegistry's primary connection.
	 */
	public void unregisterListener(LabClient client) {

		// turn on listener for requests again
		client.start();

		// set lab client as primaryConnection for DR
		DeviceRegistry.getInstance().setPrimaryConnection(client);
	}

	// id of the device on which this manager is running,
	// used when creating new messages to subscriptions
	public void setDeviceId(long id) {
		this.deviceId = id;
		DeviceRegistry.getInstance().addDevice(this);	// register this manager once the id is set
	}
	public long getCurrentId() {
		return deviceId;
	}

	public void registerDevice(VideoSubscriptionHandler device, long requestorId, String requestorName) throws Exception {
		// The device's initialize returns a status code: 1 adds it to both this list and
		// DeviceRegistry, 10 to 12 raise the named errors, and any other code raises the generic
		// one.
		switch (device.initialize(requestorId, requestorName)) {
		case 1:
			deviceList.addDevice(device);
			DeviceRegistry.getInstance().addDevice(device);

			break;

		case 10:
			throw new Exception("Error in registering device: CODE_OPEN_ERROR_DEVICE_NOT_FOUND");

		case 11:
			throw new Exception("Error in registering device: CODE_OPEN_ERROR_DEVICE_BUSY");

		case 12:
			throw new Exception("Error in registering device: CODE_OPEN_ERROR_BAD_DEVICE_STATE");

		default:
			throw new Exception("Error in registering device: CODE_OPEN_ERROR UNKNOWN CODE");
		}
	}

	public boolean terminateAllDevices() {
		// getDevices returns a copy, so removing devices in the loop does not disturb the
		// iteration.
		VideoSubscriptionHandler[] devices = deviceList.getDevices();
		if (devices == null) return true;

		boolean success = true;
		// close the devices
		for (int i=0; i<devices.length; i++) {
			VideoSubscriptionHandler device = devices[i];
			try {
				terminateDevice(device);
			} catch (Exception e) {
				System.out.println("Error: Terminating device: ID=" + device.getId() + " Exception = " + e);
				success = false;
			}
		}
		return success;
	}

	public void terminateDevice(VideoSubscriptionHandler device) throws Exception {
		// Only closing code 20 removes the device from both lists; 21 and any other code throw and
		// leave it registered.
		switch (device.closeDevice()) {
		case 20:
			deviceList.removeDevice(device.getId());
			DeviceRegistry.getInstance().removeDevice(device);
			break;

		case 21:
			throw new Exception("Error in terminating device: CODE_CLOSE_ERROR_DEVICE_BUSY");

		default:
			throw new Exception("Error in terminating device: CODE_CLOSE_ERROR UNKNOWN CODE");

		}
	}

	public DeviceCommSubscription[] getSubscriptions(long deviceId) {
		return subscriptionList.findSubscriptionsForDevice(deviceId);
	}

	public void removeSubscription(DeviceCommSubscription subscription) {
		// Removes by subscription id, so any stored subscription with the same id is removed.
		subscriptionList.removeSubscriptionById(subscription.getSubscriptionId());
	}

	public boolean isAvailable() {
		return DeviceManager2.getInstance().isConnectedNow();
	}

	// enable or disable all devices
	public void setDevicesEnabled(boolean value) {
		if (deviceList != null) {
			deviceList.setAllEnabled(value);
		}
	}

	// level setting stored for the device
	public void setDeviceLevel(VideoSubscriptionHandler device, int value) {
		// Stores the level in the settings slot of the device whose current id matches; unknown
		// devices are left unchanged.
		deviceList.setSetting(device.getId(), value);
	}
	//--------------------------------


	//----------- routing of most MetaServices -----------
	public Message routeMessage(long clientId, long messageUID, Message message, UpdateListener context) {
		// Each request is matched by its UID and message ID together; for example UID 1010 with
		// message ID 1011 creates a subscription, and a pair that matches none of these returns
		// null.
		if (messageUID == 1010L && message.getMessageID() == 1011L) {
			return createSubscription(clientId, message);
		} else if (messageUID == 1020L && message.getMessageID() == 1021L) {
			return findOrCreateSubscription(clientId, message);
		} else if (messageUID == 1030L && message.getMessageID() == 1031L) {
			return listSubscriptions(clientId, message);
		} else if (messageUID == 1040L && message.getMessageID() == 1041L) {
			return activateSubscription(clientId, message);
		} else if (messageUID == 1100L && message.getMessageID() == 1101L) {
			return handleSubscriptionRequest(clientId, message, true);
		} else if (messageUID == 1110L && message.getMessageID() == 1111L) {
			return handleSubscriptionRequest(clientId, message, false);
		} else if (messageUID == 1025L && message.getMessageID() == 1026L) {
			return checkSubscription(clientId, message);
		}
		return null;
	}

	private Message checkSubscription(long clientId, Message message) {
		// The source type read here is matched against the subscription id by
		// SubscriptionList.findSubscription, so it names the subscription on that source.
		long subscriptionSourceId = DeviceCommSubscriptions.getSourceId(message);
		long serviceId = DeviceCommSubscriptions.getServiceId(message);
		long flags = DeviceCommSubscriptions.getFlags(message);
		int locSource = DeviceCommSubscriptions.getSourceType(message);

		DeviceCommSubscription subscription = subscriptionList.findSubscription(subscriptionSourceId, locSource);
		// Short-circuit evaluation skips addSubscriberToStart when no subscription matches, so
		// both a missing subscription and a refused start produce notify 1029.
		boolean result = ((subscription!=null) && subscription.addSubscriberToStart(serviceId, flags));
		if(result)
		return MessageFactory.createResponseMessage(1027L);
		
		//< send error notification
		return MessageFactory.createNotifyMessage(1029L);
	}
	
	//----------- handle subscription request from client -----------
	// data request (requestMsgId = 1101) or command (requestMsgId = 1111)

	private Message handleSubscriptionRequest(long clientId, Message message, boolean data) {
		DeviceCommSubscription subscription = null;

		long subscriptionSourceId = DeviceCommSubscriptions.getSourceId(message);
		int locSource = DeviceCommSubscriptions.getSourceType(message);
		final long serviceId = DeviceCommSubscriptions.getServiceId(message);
		final long flags = DeviceCommSubscriptions.getFlags(message);

		// Both checks must pass before the device is called: the subscription must exist, and the
		// service must already be one of its subscribers.
		subscription = subscriptionList.findSubscription(subscriptionSourceId, locSource);
		if (subscription == null) {
			//< wrong request
			Message errorResponse;
			// Error ids differ by request kind: 1103 or 1104 for data requests, 1113 or 1114 for
			// commands.
			if (data) errorResponse = MessageFactory.createNotifyMessage(1103L);
			else errorResponse = MessageFactory.createNotifyMessage(1113L);
			errorResponse.addParameterString("Subscription can not be found");
			return errorResponse;
		} else {
			final boolean isStarted = subscription.hasSubscriber(serviceId);
			if (!isStarted) {
				//< wrong request
				Message errorResponse;
				if (data) errorResponse = MessageFactory.createNotifyMessage(1104L);
				else errorResponse = MessageFactory.createNotifyMessage(1114L);
				errorResponse.addParameterString("The subscription has not been subscribed.");
				return errorResponse;
			}
		}

		Message response = null;

		if (data) {
			Message pMsg = DeviceCommSubscriptions.getEmbeddedMessage(message, 0);
			// Verbose logging only; it needs the subscription, which the checks above have already
			// found.
			if (CommunicationChannel.verbose) {
				String msgID = "NULL_ID";
				if (pMsg != null) msgID = pMsg.getMessageID() + "";
				LogManager2.getLogger(CommunicationChannel.logName).logWarning(CommunicationChannel.elapsedSinceStart() + " DCoS_RV3: " + flags + ", pMsgID: " + msgID + ", class: " + subscription.getDevice().getClass().getName());
			}

			// the data request is answered by the device
			Message pResponse = subscription.getDevice().handleInfoRequest(new DataRequest(serviceId, flags), subscription, DeviceCommSubscriptions.getEmbeddedMessage(message, 0));
			response = MessageFactory.createResponseMessage(1102L);
			// The device's answer is wrapped in response 1102 together with the same source,
			// source type, service and client ids so the caller can match it.
			DeviceCommSubscriptions.packSubscriptionParams(response, subscriptionSourceId, locSource, serviceId, clientId, new Message[]{pResponse});
		} else {
			// the command is handed to the device as an event
			Message pResponse = subscription.getDevice().routeMessage(clientId, -1L, DeviceCommSubscriptions.getEmbeddedMessage(message, 0), null);
			response = MessageFactory.createResponseMessage(1112L);
			DeviceCommSubscriptions.packSubscriptionParams(response, subscriptionSourceId, locSource, serviceId, clientId, new Message[]{pResponse});
		}

		return response;
	}

	//----------- turn inactive subscription to active -----------

	private Message activateSubscription(long clientId, Message message) {
		DeviceCommSubscription subscription = null;

		long subscriptionSourceId = DeviceCommSubscriptions.getSourceId(message);
		int locSource = DeviceCommSubscriptions.getSourceType(message);
		long serviceId = DeviceCommSubscriptions.getServiceId(message);
		long flags = DeviceCommSubscriptions.getFlags(message);

		// Activation never creates a subscription; one that was not found yields notify 1043.
		subscription = subscriptionList.findSubscription(subscriptionSourceId, locSource);
		Message response = null;
		if (subscription == null) {
			// must find the subscription

			//< send error.. subscription not found
			Message errorResponse = MessageFactory.createNotifyMessage(1043L);
			errorResponse.addParameterString("Subscription can not be found");
			return errorResponse;
		} else {
			// Passing true adds the service to the existing subscription; if the subscription
			// rejects it, the caller gets notify 1044 instead.
			if (subscription.addSubscriber(serviceId, flags, true)) {

				response = MessageFactory.createResponseMessage(1042L);
				DeviceCommSubscriptions.packSubscriptionParams(response, subscriptionSourceId, locSource, serviceId, clientId, new Message[]{subscription.getMessage()});
			} else {
				//< send error.. rejected
				Message errorResponse = MessageFactory.createNotifyMessage(1044L);
				errorResponse.addParameterString("the device has rejected the subscrption request.");
				return errorResponse;
			}
		}

		return response;
	}

	//----------- list subscriptions for service -----------

	private Message listSubscriptions(long clientId, Message message) {
		long subscriptionSourceId = DeviceCommSubscriptions.getSourceId(message);
		final long serviceId = DeviceCommSubscriptions.getServiceId(message);

		// Gathers every stored subscription whose device id equals the requested source id.
		final DeviceCommSubscription[] subscriptions = subscriptionList.findSubscriptionsForDevice(subscriptionSourceId);
		// Slot 0 holds the id list and slots 1 to n each subscription's message; for example ids 3
		// and 7 give three slots: the list of 3 and 7, then the message for 3, then the message
		// for 7.
		Message[] embeddedMessages = new Message[subscriptions.length + 1];
		if (subscriptions.length > 0) {
			Message listMessage = MessageFactory.createResponseMessage();
			int[] subscriptionIds = new int[subscriptions.length];
			for(int i=0; i<subscriptionIds.length; i++) {
				subscriptionIds[i] = subscriptions[i].getSubscriptionId();
			}
			listMessage.addParameterIntArray(subscriptionIds);
			embeddedMessages[0] = listMessage;
			for (int i=0; i<subscriptionIds.length; i++) {
				embeddedMessages[i+1] = subscriptions[i].getMessage();
			}
		} else {
			Message listMessage = MessageFactory.createResponseMessage();
			// With no subscriptions the single id -1 marks an empty list, and the array keeps only
			// slot 0.
			listMessage.addParameterIntArray(new int[]{-1});
			embeddedMessages[0] = listMessage;
		}

		//< send list response
		Message response = MessageFactory.createResponseMessage(1031L);
		// Source type is sent as -1 because the list covers every subscription of the device.
		DeviceCommSubscriptions.packSubscriptionParams(response, subscriptionSourceId, -1, serviceId, clientId, embeddedMessages);
		return response;
	}

	private Message findOrCreateSubscription(long clientId, Message message) {
		DeviceCommSubscription subscription = null;

		long subscriptionSourceId = DeviceCommSubscriptions.getSourceId(message);
		final long serviceId = DeviceCommSubscriptions.getServiceId(message);
		final long flags = DeviceCommSubscriptions.getFlags(message);
		// Embedded messages by position: 0 describes a new subscription, 1 filters existing ones,
		// and 2 optionally asks for a start.
		Message desMsg = DeviceCommSubscriptions.getEmbeddedMessage(message, 0);
		Message filterMsg = DeviceCommSubscriptions.getEmbeddedMessage(message, 1);
		Message startMsg = DeviceCommSubscriptions.getEmbeddedMessage(message, 2);

		// Unregistered source device yields notify 1023 before the device is asked anything.
		VideoSubscriptionHandler device = deviceList.findDevice(subscriptionSourceId);
		if (device == null) {
			//1.1 The requested device has not been registered
			Message errorResponse = MessageFactory.createNotifyMessage(1023L);
			errorResponse.addParameterString("Subcription find or create error: provider device not found");
			return errorResponse;
		}

		Message response = null;
		// An existing subscription is reused only when this manager already stores it; otherwise
		// the device is asked to create one from the description.
		subscription = device.findSubscription(filterMsg, new DataRequest(serviceId, flags));
		if(subscription==null || !subscriptionList.containsSubscription(subscription))
			subscription = device.createSubscription2(desMsg, new DataRequest(serviceId, flags));
		if (subscription == null) {

			//device not understand the subscription description
			Message errorResponse = MessageFactory.createNotifyMessage(1024L);
			errorResponse.addParameterString("Subcription find or create error: rejected by the device.");
			return errorResponse;
		}

		// A start message with ID 1028 makes the subscriber join with false as its last argument,
		// and the reply then carries an extra 1028 response after the subscription's message.
		if(startMsg!=null && startMsg.getMessageID() == 1028L)
		{
			System.out.println("findOrcreateSubcription findOrcreateSubcription : requestStart");
			
			boolean result = subscription.addSubscriber(serviceId, flags, false);
			
			if(result)
			{
				response = MessageFactory.createResponseMessage(1022L);
				// The subscription id goes in the source-type position, matching how
				// findSubscription later looks it up.
				DeviceCommSubscriptions.packSubscriptionParams(response, subscriptionSourceId, subscription.getSubscriptionId(), serviceId, clientId, new Message[]{subscription.getMessage(), MessageFactory.createResponseMessage(1028L)});
				// Stored only after the subscriber is accepted; addSubscription ignores a
				// subscription whose id is already stored.
				subscriptionList.addSubscription(subscription);
				return response;
			}
		}
		else
		{
			System.out.println("findOrcreateSubcription findOrcreateSubcription : no requestStart");
			boolean result = subscription.addSubscriber(serviceId, flags, true);
			
			if (result) {			
				response = MessageFactory.createResponseMessage(1022L);
				DeviceCommSubscriptions.packSubscriptionParams(response, subscriptionSourceId, subscription.getSubscriptionId(), serviceId, clientId, new Message[]{subscription.getMessage()});
				subscriptionList.addSubscription(subscription);
				return response;
			}			
		}
		
		//< the device rejected the subscription
		Message errorResponse = MessageFactory.createNotifyMessage(1024L);
		errorResponse.addParameterString("Subcription find or create error: rejected by the device.");
		return errorResponse;
	}

	//----------- create new subscription -----------

	private Message createSubscription(long clientId, Message message) {
		DeviceCommSubscription subscription = null;

		long subscriptionSourceId = DeviceCommSubscriptions.getSourceId(message);
		final long serviceId = DeviceCommSubscriptions.getServiceId(message);
		final long flags = DeviceCommSubscriptions.getFlags(message);
		// Embedded message 0 is the description and 1 is the optional start request; requestStart
		// is true only for a start message with ID 1028.
		Message desMsg = DeviceCommSubscriptions.getEmbeddedMessage(message, 0);
		Message startMsg = DeviceCommSubscriptions.getEmbeddedMessage(message, 1);
		boolean requestStart=false;
		if(startMsg!=null)
			requestStart = (startMsg.getMessageID()==1028L);

		// Unregistered source device yields notify 1013.
		VideoSubscriptionHandler device = deviceList.findDevice(subscriptionSourceId);
		if (device == null) {
			//1.1 The requested device has not been registered
			Message errorResponse = MessageFactory.createNotifyMessage(1013L);
			errorResponse.addParameterString("Subcription creation error: provider device not found");
			return errorResponse;
		}

		Message response = null;
		// Unlike findOrCreateSubscription, a new subscription is always requested from the device
		// here.
		subscription = device.createSubscription2(desMsg, new DataRequest(serviceId, flags));
		boolean result=false;
		if(subscription!=null)
			result = subscription.addSubscriber(serviceId, flags, !requestStart);
			
		
		// A null subscription and a refused subscriber both end in notify 1014.
		if (subscription != null && result) {
			//1.1 return subscription information to the caller
			response = MessageFactory.createResponseMessage(1012L);
			if (requestStart) {
				System.out.println("createSubcription createSubcription : requestStart");
				DeviceCommSubscriptions.packSubscriptionParams(response, subscriptionSourceId, subscription.getSubscriptionId(), serviceId, clientId, 
																new Message[]{subscription.getMessage(), MessageFactory.createResponseMessage(1028L)});
				
			} else {
				System.out.println("createSubcription createSubcription : no requestStart");
				DeviceCommSubscriptions.packSubscriptionParams(response, subscriptionSourceId, subscription.getSubscriptionId(), serviceId, clientId, new Message[]{subscription.getMessage()});
			}
			
			// Only successful subscriptions are stored, and a duplicate id is ignored by the list.
			subscriptionList.addSubscription(subscription);
			return response;
		} else {
			//< device can not understand the subscription description
			Message errorResponse = MessageFactory.createNotifyMessage(1014L);
			errorResponse.addParameterString("Subcription creation error: rejected by the device.");
			return errorResponse;
		}
	}

	//----------- dispatch branched messages to source devices -----------
	public void dispatchMessage(Message message) {
		// The source type is used as the subscription id in the lookup below.
		long subscriptionSourceId = DeviceCommSubscriptions.getSourceId(message);
		int locSource = DeviceCommSubscriptions.getSourceType(message);
		
		DeviceCommSubscription subscription = subscriptionList.findSubscription(subscriptionSourceId, locSource);
		if (subscription != null) {
			// A matching subscription queues the message itself.
			subscription.enqueue(message);
		} else if (message.getMessageID() != 1051L) {
			// no matching subscription: hand the message to the thread pool
			threadPool.addObject(message);
		}
	}
	//-----------

	//----------- announce the end of a subscription to its subscribers -----------
	public void receiveData(Object dataObj) {
		try {
			// The cast fails for anything other than a Message, and that failure is swallowed by
			// the empty catch at the end.
			Message notifyMessage = (Message)dataObj;
			long subscriptionSourceId = DeviceCommSubscriptions.getSourceId(notifyMessage);
			int locSource = DeviceCommSubscriptions.getSourceType(notifyMessage);
			long flags = DeviceCommSubscriptions.getFlags(notifyMessage);
			
			Message dispatchMsg = MessageFactory.createRequestMessage(1061L);
			// Builds request 1061 with service id -1 and the notify message's flags placed in the
			// client-id slot.
			DeviceCommSubscriptions.packSubscriptionParams(dispatchMsg, subscriptionSourceId, locSource, -1, flags, null);
			long[] flagList = new long[1];
			flagList[0] = flags;
			// Sent with UID 1060 under the id of the device this manager runs on, read through the
			// singleton.
			DeviceCommSubscriptions.sendToSubscribers(getInstance().getCurrentId(), dispatchMsg, 1060L, flagList, false);
			System.out.println("SEND END SUBCRIPTION: "+locSource + ":"+ flags);
		} catch (Exception e) { }
	}

	/**
	 * Lifecycle hooks of ServiceHandler; all three do nothing here, because setup happens in
	 * getInstance and teardown in shutdown.
	 */
	public void initialize(TypedValues[] configArgs) throws Exception { }

	public void start() throws Exception { }

	public void stop() { }

}
