/*
 * Runs a device-side client as a service under the Tanuki wrapper: main loads native libraries and
 * properties, hands this singleton to WrapperManager, waits until a node ID is registered, then
 * brings up communication, the cache, the node description and the node's devices. The node
 * description is a message that connectNode fetches from the server or, offline, reads from a file
 * written by saveMessage; the file holds an int id, an int version and the serialized message, in
 * that order. processService sends incoming calls to file handling, a ping echo, or node updates
 * that rewrite the cached message and re-run addDevices. receiveRemoteDeviceConnectionInfo
 * reconnects the node when the service becomes available and closes windows of vanished remote
 * connections, while doProgramExit shuts the subsystems down in a fixed order.
 */
package lorlelin.webTop.client.apps;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.tanukisoftware.wrapper.WrapperActionServer;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

import lorlelin.nativeCode.AddressTranslator;
import lorlelin.nativeCode.ChangeNotifyNative;
import lorlelin.nativeCode.Detector;
import lorlelin.nativeCode.ProxySettingsNative;
import lorlelin.nativeCode.WindowsRegistryNative;
import lorlelin.nativeCode.WindowsUtil;
import lorlelin.nativeCode.WindowsUtil2005;
import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

import unnamed.GroupNode;
import unnamed.MessageFactory;
import unnamed.CommManager;
import unnamed.ServiceHandler;
import unnamed.DeviceAppCommunicator;
import unnamed.NetworkAddressTranslator;
import unnamed.UpdateManager;
import unnamed.ActionLoggingManager;
import unnamed.LongVector;
import unnamed.TimerManager;
import unnamed.Authentication;
import unnamed.DeviceManager;
import unnamed.DeviceConnectionListener;
import unnamed.ChangeNotifier;
import unnamed.ConnectionObtainerImpl;
import unnamed.LabClient;
import unnamed.DeviceRegistry;
import unnamed.DeviceManager2;
import unnamed.DeviceTable;
import unnamed.TaskStats;
import unnamed.ClientCommManager;
import unnamed.CommunicationChannel;
import unnamed.InternalCallProcessor;
import unnamed.CacheManager;
import unnamed.ServerSettings;
import unnamed.WebDiskMessages;
import unnamed.FileUtil;
import unnamed.UiStrings;
import unnamed.ShareItem;
import unnamed.TaggedId;
import unnamed.VideoDevice;
import unnamed.VideoSubscriptionHandler;
import unnamed.DesktopDevice;
import unnamed.TrackingManager2;
import unnamed.DiskDevice;
import unnamed.ThreadUtil;
import unnamed.SpatialBlockSet;
import unnamed.UiTheme;
import unnamed.Dialogs;
import unnamed.Icons;
import unnamed.VideoEncoder;
import unnamed.Subscription;
import unnamed.RemoteWindow;
import unnamed.SessionListener;
import unnamed.VideoFrame;
import unnamed.FileDifference;
import unnamed.TrayIcon;
import unnamed.FileProtocol;
import unnamed.FileRequestHandler;
import unnamed.NodeDirectoryCache;
import unnamed.WebCamCapture;
import unnamed.UpdateListener;
import unnamed.WindowControl;
import unnamed.FileUtils;
import unnamed.WebtopProperties;
import unnamed.SettingsHolder;
import unnamed.FileLogger;
import unnamed.RegistrationPanel;
import unnamed.IpcRouter;

public class WebtopClientApp implements DeviceConnectionListener, WrapperListener, InternalCallProcessor, ServerSettings {
	
	/**
	 * Public flag that is set nowhere in this class.
	 */
	public static boolean isDeveloperRun = false;

	/**
	 * Lazily created singleton returned by getWebtopClientApp; main installs it as the wrapper
	 * listener, the call processor and the remote device listener, so all three roles share this
	 * one object.
	 */
	private static WebtopClientApp webtopClientApp = null;
	/**
	 * Service availability seen on the last receiveRemoteDeviceConnectionInfo call that got past
	 * the node-ID check; a false-to-true change triggers connectNode.
	 */
	public boolean wasConnected = false;
	/**
	 * Start times of the enabled connections from the previous connection report; these times
	 * serve as connection identities when working out which connections have gone.
	 */
	public long[] previouslyConnectedDevices = new long[0];
	/**
	 * Time the service was first seen as available, or -1 until then.
	 */
	private long firstConnectionTime = -1;

	/**
	 * Set by the first doProgramExit call; later calls return at once, and waitForRegistration and
	 * main stop waiting once it is set.
	 */
	private boolean isExitDone = false;
	

	/**
	 * Get the singleton instance.
	 */
	public synchronized static WebtopClientApp getWebtopClientApp() {
		// The method is synchronized, so two threads calling at the same time cannot create two
		// instances.
		if (webtopClientApp != null) {
			return webtopClientApp;
		}
		webtopClientApp = new WebtopClientApp();
		return webtopClientApp;
	}
	
	private static final String cacheDataDirName = "CacheData";
	private static final String cacheSystemDirName = "CacheSystem";
	
	/**
	 * Startup stages in increasing order; main moves startupState from BEGINNING to INITIALIZING
	 * once a node is registered, and to NORMAL after the last startup step, so getStartupState
	 * shows how far startup got.
	 */
	private static final int STARTUP_STATE_BEGINNING    = 10;
	private static final int STARTUP_STATE_INITIALIZING = 60;
	private static final int STARTUP_STATE_NORMAL       = 70;
	private static int startupState = STARTUP_STATE_BEGINNING;
	/**
	 * Wall-clock start time recorded in main, -1 before main runs.
	 */
	private static long startupTime = -1;
	
	public static IpcRouter ipcRouter = null;
	

	public void initializeInternalCallProcessor() {
	}

	public void terminateInternalCallProcessor() {
	}

	/**
	 * Checks file protocol IDs first, then the ping request ID that PingTask sends, and passes
	 * everything else to processUpdateMessage, which may return null for unknown IDs.
	 */
	public Message processService(long from, long to, Message message,
			UpdateListener listener) {
		if (FileProtocol.isFileMessageId(message.getMessageID())){
			return FileRequestHandler.handleRequest(message, DeviceManager.getNodeId());
		} else if (message.getMessageID() == 135178L){
			// The ping request carries its payload length first; the echo rebuilds a payload of
			// that length instead of copying the received bytes. A negative length makes the array
			// allocation throw NegativeArraySizeException.
			int dataSize = message.getParameterInt(0);
			byte[] testData = new byte[dataSize];
			for (int i=0;i<dataSize;i++){
				// Fills bytes with the index modulo 256, the same pattern PingTask sends; for a
				// size of 300 that is 0 to 255 followed by 0 to 43.
				testData[i] = (byte)(i &0xff);
			}
			// 135179L is the reply ID PingTask waits for in sendMessageWithReplyId.
			Message responseMessage = MessageFactory.createResponseMessage(135179L);
			responseMessage.addParameterByteArray(testData);
			return responseMessage;
		}
		return processUpdateMessage(message);
	}
	
	/**
	 * If the last message for the given nodeID has been written do disk,
	 * return the version number for that node.
	 * Otherwise return -1.
	 **/
	public static int getNodeCacheVersion(int nodeID){
		// All node versions share the single NodeMessage.bin file, so a cached version is found
		// only when the stored id equals nodeID.
		return getCacheVersion(nodeID, getNodeMessageFileStr());
	}
	
	/**
	 * Return the cached version number for the given id.
	 * If the correct message is not cached on local disk, return -1.
	 **/
	private static int getCacheVersion(int id, String fileStr){
		// Reads only the two leading ints that saveMessage writes before the message; any
		// IOException, including a missing file, counts as no cache and yields -1.
		try {
			FileInputStream fis = new FileInputStream(fileStr);
			ObjectInputStream oisTemp = new ObjectInputStream(fis);
			int tempID = oisTemp.readInt();
			// A file written for a different id is treated as no cache.
			if (tempID != id){
				return -1;
			}
			
			
			int tempVersion = oisTemp.readInt();
			oisTemp.close();
			fis.close();
			return tempVersion;
		} catch (IOException e){
			return -1;
		}
	}
	
	public static Message getNodeCacheMessage(int nodeID){
		return getCacheMessage(nodeID, getNodeMessageFileStr());
	}

	/**
	 * Get the cached message corresponding to id and fileStr from the disk.
	 * If the correct message is not cached on local disk, return null.
	 **/
	private synchronized static Message getCacheMessage(int id, String fileStr){
		// Reads the same layout as getCacheVersion but also deserializes the message; the version
		// int is read and discarded only to move past it.
		try {
			
			FileInputStream fis = new FileInputStream(fileStr);
			ObjectInputStream ois = new ObjectInputStream(fis);
			int messageID = ois.readInt();
			ois.readInt();
			if (messageID != id){
				System.out.println("Cached message not loaded from "+ fileStr +" due to ID cached: "+ messageID +", needed: "+ id );
				return null;
			}
			// Any exception, including a failed cast to InternalMessage or a missing class, ends
			// in the catch below and returns null.
			Message cachedMessage = (InternalMessage)ois.readObject();
			ois.close();
			fis.close();
			return cachedMessage ;
		} catch (Exception e){
			System.out.println("Cached message not found for file: "+ fileStr);
			return null;
		}
	}
	

	
	/**
	 * Write a message to the disk.
	 **/
	public synchronized static boolean saveMessage(int id, int version, Message message, String fileStr){
		// Negative ids are rejected and the stack trace is logged so the caller can be found; -1
		// is also the value the readers use for no cache.
		if (id < 0){
			System.out.println("SaveMessage: ERROR: called with invalid ID: "+ id +" versionNumber: "+ version);
			System.out.println(ThreadUtil.getStackTrace());
			return false;
		}
		try{
			// FileOutputStream truncates the file, so each save replaces the single cached
			// message; the write order id, version, message must match getCacheVersion and
			// getCacheMessage.
			FileOutputStream fos = new FileOutputStream(fileStr);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeInt(id);
			oos.writeInt(version);
			oos.writeObject(message);
			oos.close();
			fos.close();
			System.out.println("SaveMessage: Message Saved with ID: "+ id+
		        " version: "+ version +" file: "+ fileStr);
			return true;
		} catch (IOException e){
			System.out.println("SaveMessage: ERROR: Exception thrown ");
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Attempt to connect to the server.
	 **/
	public static boolean connectNode(){
		// Returns false without touching the network when the properties have no node ID, which is
		// the case before registration.
		int nodeID = WebtopProperties.getInstance().getNodeID(-1);
	    if (nodeID == -1) {
	      System.out.println("NodeID not found in property file.");
	      return false;
	    }
	    
	    int cachedMessageVersion = -1;
	    
    	Message nodeMessage;
    	if (Authentication.isServiceAvailable()){
    	    	    	System.out.println("Online node info retrieval: "+ nodeID );
    	    	  	Message nodeInfoRequest = MessageFactory.createRequestMessage(10002L);
    			nodeInfoRequest.addParameterInt(nodeID);

    			// Sends the locally cached version with the request, or -1 when nothing matching
    			// is cached.
    			cachedMessageVersion = getNodeCacheVersion(nodeID);
    			nodeInfoRequest.addParameterInt(cachedMessageVersion);
    			Message nodeInfoResponse = null;
    			nodeInfoResponse = WebDiskMessages.sendMessageDefault(nodeInfoRequest, 10002L, 10003L);
    			if (nodeInfoResponse == null || nodeInfoResponse.getMessageType() == Message.MESSAGE_TYPE_EXCEPTION) {
    				if (nodeInfoResponse == null) {
    					System.out.println("Got bad response: null message");
    				} else {
    					// This exception ID stops the wrapper and exits the JVM instead of
    					// returning false.
    					if (nodeInfoResponse.getMessageID() == 100028L) {
    						WrapperManager.stop(0);
    						System.exit(0);
    					}
    					System.out.println("Got exception: "+ nodeInfoResponse.getMessageID());
    				}
    				return false;
    			}
    			else if (nodeInfoResponse.getMessageID() == 10003L) {
    				nodeMessage = nodeInfoResponse;
    			}
    			else {
    				System.out.println("Got wrong messageID: id="+ nodeInfoResponse.getMessageID());
    				return false;
    			}
    		
    			//if the message is not valid then use the cached message
    		if (!DeviceManager.validateMessage(nodeMessage)){
    			nodeMessage = getNodeCacheMessage(nodeID);
    			DeviceManager.setNodeId(nodeID);
    			DeviceManager nodeManager = DeviceManager.getNodeInstance();
    			if (DeviceManager.getNodeId() < 0 || nodeManager.getCurrentValue() != cachedMessageVersion){
    				nodeManager.processNodeMessage(nodeMessage);
    			}
    		} else {
    			// A valid reply is processed and then saved under the version the node manager
    			// reports after processing, so the next request can send that version.
    			DeviceManager.setNodeId(nodeID);
    			DeviceManager nodeManager = DeviceManager.getNodeInstance();
    			System.out.println("Processing new node message");
    			nodeManager.processNodeMessage(nodeMessage);
    			cachedMessageVersion = nodeManager.getCurrentValue();
    			saveMessage(nodeID, cachedMessageVersion, nodeMessage, getNodeMessageFileStr());
    		}

    	} else {
    		System.out.println("Offline node info retrieval: "+ nodeID);
    		// Offline, the cached file is the only source; without a matching cache the connection
    		// fails.
    		nodeMessage = getNodeCacheMessage(nodeID);
    		if (nodeMessage == null){
    			System.out.println("   Cached node message not found.  Node connection failed.");
    			return false;
    		} else {
    			DeviceManager.setNodeId(nodeID);
    			DeviceManager.getNodeInstance().processNodeMessage(nodeMessage);
    		}
    	}
		
	
	    // At this point a valid user and node exist
	    GroupNode myNode = DeviceManager.getCurrentNode();

	    System.out.println("-----------------------------------------------------------");
	    System.out.println("NodeID    : "+ myNode.getId());
	    System.out.println("Node Name : "+ myNode.getName());
	    System.out.println("Node Owner: "+ myNode.getOwner().getName()+"("+myNode.getOwner().getLoginName()+")");
	    System.out.println("-----------------------------------------------------------");
	    return true;
	  }

	
	/**
	 * Returns null both when no device is registered under globalID and when the registered
	 * handler is not a VideoSubscriptionHandler.
	 */
	public static VideoSubscriptionHandler getDeviceComm(long globalID){
		ServiceHandler foundComm = DeviceManager2.getInstance().getDevice(globalID);
		if (foundComm == null) return null;
		else if (!(foundComm instanceof VideoSubscriptionHandler)) return null;
		else return (VideoSubscriptionHandler)foundComm;
	}

	

	/**
	 * Add the current nodes devices.
	 **/
	public synchronized static void addDevices(){
		// Reconciles registered devices with the share items of the current node: known items get
		// their title applied and unknown ones are registered. It is synchronized because both
		// main and node updates from processUpdateMessage call it.
		System.out.println("WebtopClientApp: Adding Devices Started");
		DeviceManager nodeManager = DeviceManager.getNodeInstance();
		Vector nodeShareItems = nodeManager.getDevices().listFor(nodeManager.findCurrentNode());
		for (int i=0; i < nodeShareItems.size(); i++){
			ShareItem item = (ShareItem)nodeShareItems.elementAt(i);
			int type = item.getType();
			// Share item ids are tagged with withTag3 to form the global ID under which devices
			// are registered and looked up.
			long globalID = TaggedId.withTag3(item.getId());
			String title = item.getKey();
			VideoSubscriptionHandler currentComm = getDeviceComm(globalID);
			if (currentComm != null){
				// For an already registered device only types 10 and 12 are refreshed with the
				// item's key; other types are left as they are.
				switch (type){
					case 10:
						((DesktopDevice)currentComm).logStatus(title);
						break;
					case 12:
						((VideoDevice)currentComm).setLabel(title);
						break;
				}
			} else {
				switch (type){
					case 10:
						DesktopDevice newDesktop = new DesktopDevice();
						try {
							CommManager.getDeviceComm().registerDevice(newDesktop, globalID, title);
						} catch (Exception e){
							System.out.println("Exception thrown while adding desktop device: " + i +". " + 	item.getId());
							e.printStackTrace();
						}
						break;
					case 12:
						VideoDevice newVideoDevice = new VideoDevice();
						try {
							CommManager.getDeviceComm().registerDevice(newVideoDevice, globalID, title);
						} catch (Exception e){
							System.out.println("Exception thrown while adding video device: " + i +". " + 	item.getId());
							e.printStackTrace();
						}
						break;
					// A drive starts TrackingManager2 with the system cache directory and the
					// tagged owner ID before its DiskDevice is registered.
					case DeviceTable.TYPE_DRIVE:
						try{
					      long ownerID = TaggedId.withTag1(DeviceManager.getCurrentNode().getOwner().getId());
					      TrackingManager2.start(getCacheSystemDir(), ownerID);
					      DiskDevice diskDevice = new DiskDevice();
					      CommManager.getDeviceComm().registerDevice(diskDevice, globalID, item.getKey());
					      System.out.println("      Registered Drive with globalID: " + globalID);
						} catch (Exception e){
							System.out.println("Exception thrown while adding folder device: " + i +". " + 	item.getId());
							e.printStackTrace();
						}
						break;
				}
			}
		}
		System.out.println("WebtopClientApp: Adding Devices Done");
	}
		

	public static Message processUpdateMessage(Message messageIn){
		Message responseMessage = null;
		// 10028L goes to the directory cache; 10008L is a node update; any other ID gets a null
		// response.
		if (messageIn.getMessageID() == 10028L){
			responseMessage = NodeDirectoryCache.handleAddDirectories(messageIn);
		} else if (messageIn.getMessageID() == 10008L){
			System.out.println("PROCESSING NODE UPDATE");
			try{
				DeviceManager nodeManager = DeviceManager.getNodeInstance();
				nodeManager.processNodeMessage(messageIn);
				// The update is saved under the version the node manager reports after processing,
				// so a later connectNode can send it as the cached version.
				saveMessage(DeviceManager.getNodeId(), nodeManager.getCurrentValue(), messageIn, getNodeMessageFileStr());
				// addDevices reads the device list from the node manager, so it must run after
				// processNodeMessage to see the new devices.
				addDevices(); //make sure this is after node updating.
			} catch (Throwable t){
				t.printStackTrace();
			}
			// The acknowledgement 10009L is returned even when processing above threw, since the
			// Throwable is only printed.
			responseMessage = MessageFactory.createResponseMessage(10009L);
		}
		return responseMessage;

	}
		
	private void initializeCommunication() {
		long start = System.currentTimeMillis();
    // The CommunicationChannel flags are static and are set before the LabClient is built so the
    // new connection picks them up.
    CommunicationChannel.enableTimeouts = false;
		CommunicationChannel.useEncryption = true;
		CommunicationChannel.enableCompression = false;
		
		WebtopProperties props = WebtopProperties.getInstance();
		System.out.println("Done reading property file.");

		String securityServerURL = TheApp.getTheApp().getSecurityServerURL();
		ConnectionObtainerImpl.setLocalAddress(securityServerURL);
		// Each connection setting falls back to null or -1 when absent from the properties; those
		// defaults are passed on to LabClient unchanged.
		String csAddress = props.getCsName(null);
		int csPort = props.getCsPort(-1);
		int connectionID = props.getConnectionID(-1);
		int canUserTypeID = props.getCanUserTypeID(-1);
		int canID = props.getCanID(-1);
		int authCode = props.getAuthCode(-1);
		int keyID = props.getKeyID(-1);

		System.out.println("Connecting to CS with csAddress = "+ csAddress +" and connectionID = "+ connectionID);

		
		LabClient labClient = new LabClient(securityServerURL, csAddress, csPort, connectionID, canUserTypeID, canID, authCode, keyID);
		CommManager.getInstance().handleCall(labClient);

		// The session starts only after LabClient has been handed to CommManager, and the
		// connection obtainer is installed after the session starts.
		CommManager.getInstance().startSession(SettingsHolder.getInstance().getGlobalDeviceID());
		CommManager.getClientComm().setConnectionObtainer(new ConnectionObtainerImpl());
		long stop = System.currentTimeMillis();
		System.out.println("Comm Initialized: "+ (stop - start));
	}
	
	private void startPinging(){
		// Pinging is off unless a PingNode setting exists; size and period default to 1024 bytes
		// and 5000 ms.
		int pingNodeID = SettingsHolder.getInstance().getIntValue("PingNode",-1);
		int pingBytes = SettingsHolder.getInstance().getIntValue("PingSize", 1024);
		int pingPeriod = SettingsHolder.getInstance().getIntValue("PingPeriod", 5000);
		if (pingNodeID != -1){
			new PingTask(pingNodeID, pingBytes, pingPeriod);
		}
	}
	
	/**
	 * Periodically sends a ping request of pingSize patterned bytes to one node and logs the
	 * round-trip time; the constructor schedules the task, so creating it starts the pinging.
	 */
	class PingTask implements Runnable {
		private int nodeID;
		private int pingSize;
		private int pingCount;
		
		public PingTask(int pingNodeID, int pingSize, int pingPeriod){
			nodeID = pingNodeID;
			this.pingSize = pingSize;
			pingCount = 0;
			System.out.println("Ping started: "+ pingNodeID+", " + pingSize +", "+ pingPeriod);
			// The period is passed both as the initial delay and as the repeat interval.
			TimerManager.getInstance().scheduleDelayed(this, pingPeriod, pingPeriod);
		}
		
		public void run(){
			pingCount++;
			Message pingRequest = MessageFactory.createRequestMessage(135178L);
			byte[] testData = new byte[pingSize];
			for (int i=0;i<pingSize;i++){
				testData[i] = (byte)(i &0xff);
			}
			// The size goes first because processService reads parameter 0 as the size of the echo
			// it builds.
			pingRequest.addParameterInt(pingSize);
			pingRequest.addParameterByteArray(testData);
			
			Message pingResponse = null;
			int dt = -1;
			long timeStart = System.currentTimeMillis();
			// The node ID is tagged with withTag2 to address the node; the call is timed as it
			// runs, so dt is measured and logged even when no response arrives.
			pingResponse = WebDiskMessages.sendMessageWithReplyId(pingRequest, 135178L, TaggedId.withTag2(nodeID), 135179L);
			dt = (int)(System.currentTimeMillis() - timeStart);
			if (pingResponse == null){
				System.out.println("Null response message");
			}
			System.out.println("Ping "+ pingCount +": dt: "+ dt);
		}
	}
	
	/**
	 * Called with the current connection state of the remote devices.
	 **/
	public void receiveRemoteDeviceConnectionInfo(TaskStats[] stats) {
		// Called with task stats for remote connections; a false-to-true change of service
		// availability triggers connectNode before anything else.
		boolean isNowConnected = Authentication.isServiceAvailable();
		if (isNowConnected && firstConnectionTime == -1){
			firstConnectionTime = System.currentTimeMillis();
		}
		if (isNowConnected && !wasConnected){
			System.out.println("WebtopClientApp: transition from disconnected to connected");
			connectNode();
		}
		// While no node ID is set, wasConnected is not updated, so every call keeps retrying
		// connectNode until a node connects.
		if (DeviceManager.getNodeId() == -1) return;  //If the node is not available yet, do not clear out video frames or remote windows
		wasConnected = isNowConnected;
		int numberOfConnections = 0;
		if (stats != null){
			numberOfConnections = stats.length;
		}
		int numberOfEnabledConnections = 0;
		for (int j=0; j< numberOfConnections; j++){
			if (stats[j].enabled){ numberOfEnabledConnections++; }
		}
		// Collects the start times of enabled stats only; disabled ones count as disconnected. A
		// null stats array gives an empty list.
		long[] currentlyConnectedDevices = new long[numberOfEnabledConnections];
		int currentlyConnectedDevicesCounter = 0; 
		for (int z=0; z < numberOfConnections; z++){
			TaskStats currentStat = stats[z];
			if (!currentStat.enabled) continue;
			currentlyConnectedDevices[currentlyConnectedDevicesCounter++] = currentStat.startTime;
		}
    // Connections present last time but missing now are the ones whose windows get closed; for
    // example with previous times {100, 200, 300} and current {200, 400}, the connections with
    // times 100 and 300 are expected to come out as disconnected.
    long[] disconnectedDevices = LongVector.subtract(previouslyConnectedDevices,
        currentlyConnectedDevices);
		// Stored before the closing loop, so the next call compares against this report.
		previouslyConnectedDevices = currentlyConnectedDevices;
		
		ClientCommManager clientComm = ClientCommManager.getInstance();
		int numberOfDisconnections = 0;
		if (disconnectedDevices != null){
			numberOfDisconnections = disconnectedDevices.length;
		}
		for (int j=0;j<numberOfDisconnections;j++){
			// Each subscription of a vanished connection is looked up by its start time, and any
			// subscriber that is a VideoFrame or RemoteWindow is closed; other listener types are
			// left open.
			Subscription[] removals = clientComm.getSubscriptionList(disconnectedDevices[j]);

			int numberOfSubs = 0;
			if (removals != null){
				numberOfSubs = removals.length;
			}
			for (int k=0; k < numberOfSubs; k++){
				SessionListener[] sessionListeners = removals[k].getSubscribers();
				int numberOfSessionListeners = 0;
				if (sessionListeners != null){
					numberOfSessionListeners = sessionListeners.length;
				}
				for (int z=0; z < numberOfSessionListeners; z++){
					SessionListener vl = sessionListeners[z];
					if (vl instanceof VideoFrame){
						((VideoFrame)vl).close();
					} else if (vl instanceof RemoteWindow){
						((RemoteWindow)vl).close();
					}
				}
			}
		}
	}

	/**
	 * Reports isExitDone, which is already true while shutdown is still running.
	 */
	public boolean isExitPending(){
		return isExitDone;
	}
	
	/**
	 * Stop communication and announce to all clients that this client is leaving.
	 **/
	public void doProgramExit(boolean shouldExitJVM){
		// The flag is set before any shutdown step, so a later call from stop or controlEvent
		// returns at once.
		if (isExitDone) return;
		isExitDone = true;

		System.out.println("   doProgramExit: Start");
		System.out.println("   doProgramExit: No longer ready for client to start");
		// The ready flag is cleared first and stop is announced next, before device, communication
		// and registry shutdown; communication is shut down after the devices are terminated.
		WindowsUtil2005.setServiceReadyForClientToStart(false);

		System.out.println("   doProgramExit: announceStop(0)");
		DeviceAppCommunicator.getInstance().announceStop(0);
		
		System.out.println("   doProgramExit: stopChangeNotfiy");
		ChangeNotifier.shutdown();
		
		System.out.println("   doProgramExit: stopTranslator (network address translation)");
		NetworkAddressTranslator.stopTranslator();

		System.out.println("   doProgramExit: getDeviceCommManager().terminateAllDevices");
		CommManager.getDeviceComm().terminateAllDevices();
		
		System.out.println("   doProgramExit: getCommManager().terminate");
		CommManager.getInstance().shutdown();
		
		System.out.println("   doProgramExit: DeviceRegistry.stop");
		DeviceRegistry.shutdown();
		
		System.out.println("   doProgramExit: Signalling wrapper");
		// Reports stop to the wrapper; the JVM exits here only when the caller asks for it.
		WrapperManager.signalStopped(1);

		if (shouldExitJVM){
			System.out.println("   doProgramExit: stopping JVM");
			System.exit(0);
		}
		System.out.println("   doProgramExit: done");
	}

	// WrapperListener Methods


  /**
   * Called when the application is started.
   */

  public Integer start(java.lang.String[] args){
    // Starts a thread that only sleeps five seconds and then ends.
    new Thread(){
      public void run(){
        ThreadUtil.sleep(5000);
      }
    }.start();
		System.out.println("WebtopClientApp.start  Received start message from windows service.");
		try{
			// The action server listens on port 9999 and allows shutdown, expected halt, restart
			// and thread dump, but not unexpected halt or access violation; failing to open it is
			// only logged and startup goes on.
			WrapperActionServer wrapperActionServer = new WrapperActionServer(9999);
			wrapperActionServer.enableShutdownAction(true);
			wrapperActionServer.enableHaltExpectedAction(true);
			wrapperActionServer.enableRestartAction(true);
			wrapperActionServer.enableThreadDumpAction(true);
			
			wrapperActionServer.enableHaltUnexpectedAction(false);
			wrapperActionServer.enableAccessViolationAction(false);
			wrapperActionServer.start();
		} catch (Throwable t){
			System.out.println("Unable to open the action server socket: "+ t.getMessage());
		}
    System.out.println("Got Start from service exiting");
		// Returning null tells the wrapper the start succeeded; the real startup continues in
		// main.
		return null;
  }

	/**
	 * Cleanup and stop the application.
	 */
  public int stop(int exitCode){
  	System.out.println("WRAPPER CALLED STOP!! with exit code: "+ exitCode);
  	System.out.println("   STOP: doProgramExit");
  	doProgramExit(false);
  	System.out.println("   STOP: finished stop");
  	return exitCode;
	}

  /**
   * This method is called when a control event is generated, there are many events
   *  that need to be handled here.
   */
	public void controlEvent(int event){
  	System.out.println("Got Control Event from service");
    switch (event){
      // Ctrl-C and close shut down and then exit the JVM; a logoff is only logged so the service
      // keeps running; a system shutdown only calls stop.
      case WrapperManager.WRAPPER_CTRL_C_EVENT:
        System.out.println("  Got Ctrl-C event from service");
        stop(0);
        System.exit(0);
        break;

      case WrapperManager.WRAPPER_CTRL_CLOSE_EVENT:
        System.out.println("  Got close event from service");
        stop(0);
        System.exit(0);
        break;

      case WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT:
        System.out.println("  Got logoff event from service");
        break;

      case WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT:
        System.out.println("  Got Shutdown event from service");
        stop(0);
        break;

      default:
        // do nothing
        break;
    }
	}

  /**
   * Whether a node ID is stored in the properties.
   */
  private static boolean isRegistered(){
    // Registered means a node ID of zero or more is stored; -1 is the missing value.
    return (WebtopProperties.getInstance().getNodeID(-1) >= 0);
  }

  public static void deleteFileSystemCache(){
    // Removes both the current and the deprecated cache directories.
    FileUtil.deleteDirectory(getCacheDataDir());
    FileUtil.deleteDirectory(getCacheSystemDir());
    FileUtil.deleteDirectory(getDeprecatedCacheDataDir());
    FileUtil.deleteDirectory(getDeprecatedCacheSystemDir());
  }
	
	/**
	 * Return the application's data cache directory.
	 **/
	public static String getCacheDataDir(){
		// Cache paths are built from the application directory, for example base + separator +
		// "CacheData".
		return TheApp.getApplicationDirectoryStr() + File.separatorChar + cacheDataDirName;
	}
	
	/**
	 * Return the application's system cache directory.
	 **/
	public static String getCacheSystemDir(){
		return TheApp.getApplicationDirectoryStr() + File.separatorChar + cacheSystemDirName;
	}
	
	/**
	 * Return the location of the node information message.
	 **/
	public static String getNodeMessageFileStr(){
		return TheApp.getApplicationDirectoryStr() + File.separatorChar + "NodeMessage.bin";
	}
	public static String getDeprecatedCacheDataDir(){
		return TheApp.getDeprecatedApplicationDirectoryStr() + File.separatorChar + cacheDataDirName;
	}
	public static String getDeprecatedCacheSystemDir(){
		return TheApp.getDeprecatedApplicationDirectoryStr() + File.separatorChar + cacheSystemDirName;
	}
	public static String getDeprecatedNodeMessageFileStr(){
		return TheApp.getDeprecatedApplicationDirectoryStr() + File.separatorChar + "NodeMessage.bin";
	}

  public void openDevice(ShareItem d) {
  }

  public Frame getTopLevelFrame() {
    return null;
  }

  public Window getTopLevelWindow() {
    return null;
  }

  public void openURL(String url, boolean isHtml) {
  }
  public void openHelp() {
  }
  public void openMyComputer(boolean isOnline) {
  }

  public void startUI(){
  }

  public void restartUI(){
  }

  public String getSecurityServerURL(){
    // The security server URL comes from the properties; initializeCommunication reads it through
    // TheApp.
    return WebtopProperties.getInstance().getSecurityServerURL();
  }
  public String getMarketingURL(){
  	return null;
  }

  public String getInitialAlliance() {
    // Defaults to "A1", the same default updateAllianceInfo stores.
    return WebtopProperties.getInstance().getAlliance("A1");
  }

  public int getApplicationType() {
    return TheApp.APPLICATION_TYPE_APPLICATION;
  }



  /**
   * Reconciles the alliance from the registration settings with the one in the properties: an
   * empty or equal (ignoring case) registration value keeps the property, filling in "A1" if the
   * property is empty; any other value replaces the property. For example a registration value
   * "B2" over property "A1" stores "B2"; an empty value over an empty property stores "A1".
   */
  public static void updateAllianceInfo(){
    final String blank = "";
    WebtopProperties props = WebtopProperties.getInstance();
    String alliance = blank;
    String setPropsFileAlliance = RegistrationPanel.readAllianceSetting(alliance);
    String propsAlliance = props.getAlliance(alliance);

    // setPropsFileAlliance overrides the alliance setting in the properties
    if (setPropsFileAlliance.equalsIgnoreCase(blank) ||
        setPropsFileAlliance.equalsIgnoreCase(propsAlliance)){
      // no change for alliance
      if (propsAlliance.equalsIgnoreCase(blank)){
        // not initialized yet
        props.setAlliance("A1");
        props.saveStore();
      }
      return;
    }else{
      // alliance has changed
      // set alliance in property file
      props.setAlliance(setPropsFileAlliance);
      props.saveStore();
      return;
    }
  }


  /**
   * Blocks the startup thread, polling once a second, until a node ID appears in the properties or
   * exit starts; main returns if exit started.
   */
  private void waitForRegistration() {
		boolean wasNodeRegistered = isNodeRegistered();
		System.out.println("WebtopClientApp.waitForRegistration wasNodeRegistered: "+ wasNodeRegistered );
		while (!isNodeRegistered() && !isExitPending()){
			ThreadUtil.sleep(1000);
		}
		// After a registration that happened while waiting, the settings are reloaded once more
		// through SettingsHolder, which main set to the same WebtopProperties object.
		if (!wasNodeRegistered){
			try{
				((WebtopProperties)SettingsHolder.getInstance()).load();

			} catch (Exception e){
				e.printStackTrace();
			}
		}
  }
  
  /**
   * Reloads the properties on each call, so each polling step reads the file again; a failed load
   * is printed and the value loaded earlier is checked.
   */
  private boolean isNodeRegistered(){
		try{
			// Reload the property store so a newly written nodeID is seen.
			WebtopProperties.getInstance().load();

		} catch (Exception e){
			e.printStackTrace();
		}
		return (SettingsHolder.getInstance().getNodeID(-1) != -1);
  }
  
  public static int getStartupState(){
  	return startupState;
  }
  
  public static long getStartupTime(){
  	return startupTime;
  }

  /**
   * Writes the machine-wide Windows Run registry value only when it is missing or empty, pointing
   * it at the launcher in the install directory; an existing value is kept.
   */
  private static void addAutoStart(){
  	String nonTransitionRun = "nonTransitionRun";
    {
	  	String registryPath = "Software\\Microsoft\\Windows\\CurrentVersion\\Run";
	  	String registryKey = "MioNet";
	  	String currentValue = WindowsRegistryNative.getRegistryStringMachine(registryPath,registryKey, "");
	  	if (currentValue == null || currentValue.length() == 0){
	  		System.out.println("Registry: adding auto-start of MioNet");
	  		String path = TheApp.getInstallDirectoryStr();
	  		currentValue = path + File.separatorChar +"MioNetLauncher.exe /p";
	  		WindowsRegistryNative.setRegistryStringMachine(registryPath,registryKey, currentValue);
	  	} else {
	  		System.out.println("Registry: auto-start of MioNet already added (no action taken)");
	  	}
  	}
  	boolean isTransition = false;
  	WebtopProperties props = WebtopProperties.getInstance();
    // The first run without the stored marker of 1 counts as a transition: it saves the marker and
    // shows the transition message once; later runs skip it.
    if (props.getIntValue(nonTransitionRun,0) == 1){
      System.out.println("WebtopClientApp.addAutoStart NOT Transition");
    } else {
      System.out.println("WebtopClientApp.addAutoStart IS Transition");
      isTransition = true;
    	props.setIntValue(nonTransitionRun, 1);
      props.saveStore();
    }
    if (isTransition){
      showUpgradeTransitionMessage();
    }
  }

  public static void showUpgradeTransitionMessage(){
    // Runs on its own thread so startup is not blocked; theme, strings and icons are loaded before
    // the dialog because the dialog uses them.
    new Thread(){
      public void run(){
        UiTheme.refresh();
        UiStrings.initialize();
        Icons.load();
        Dialogs.showKeyedMessage(null,UiStrings.updateTransitionBody, UiStrings.updateTransitionTitle, -1);
      }
    }.start();
  }

  /**
   * Runs a bundled installer only once: it is renamed to a temp name before running, so a leftover
   * temp file on a later start means it already ran and only the cleanup is done.
   */
  private static void doMFCUpdate(){
  	String mfcUpdate = "vcredist_x86.exe";
  	String mfcUpdateTemp = "tempMFC.exe";

    File runMe = new File(mfcUpdate);
    File runMeIfYouMustTemp = new File(mfcUpdateTemp);

    if (runMeIfYouMustTemp.exists()){
    	FileUtil.deleteWithRetries(runMeIfYouMustTemp, 5, 2000, true);
    	return; //Already ran the update
    }
  	
    if (!runMe.exists()) return;
    // If the rename fails the installer is not run.
    if (!runMe.renameTo(runMeIfYouMustTemp)) return;
    
    try{
    	System.out.println("MFC Update Starting");
      // Runtime.exec starts the process and returns without waiting for it, so "Done" means
      // started; the temp file delete right after it goes through deleteWithRetries.
      Runtime.getRuntime().exec(mfcUpdateTemp);
    	System.out.println("MFC Update Done");
    }catch (Throwable t){
    	System.out.println("MFC Update Exception: "+ t);
    }
    FileUtil.deleteWithRetries(runMeIfYouMustTemp, 5, 2000, true);
  }
  /**
   * Starts an endless thread that runs the garbage collector and logs total, free and used memory
   * every 60 seconds.
   */
  private static void garbageGrabber(){
  	new Thread(){
  		public void run(){
  			while (true){
  				System.gc();
  				Runtime runtime = Runtime.getRuntime();
  				long totalMem = runtime.totalMemory();
  				long freeMem = runtime.freeMemory();
  				
  				System.out.println("Total Memory:"+ totalMem+"  Free mem:"+ freeMem+"  usedMemory:"+ (totalMem - freeMem));
  				try{
            Thread.sleep(60 * 1000);
  				}catch (InterruptedException e){
  				  e.printStackTrace();
          }
  			}
  		}
  	}.start();
  	
  }

	public static void main(String[] args) {
    doMFCUpdate();  //Run an installer that has had its name changed.
    System.out.println("WebtopClientApp.main starting MioNet's device-side java application.");
	  // Startup waits, checking every 10 seconds, while the marker file at this fixed path exists.
	  while (new File("c:\\pausemionet2.txt").exists()){
	  	System.out.println("Pausing for 10 seconds");
	  	ThreadUtil.sleep(10000);
	  }
	  System.out.println("Pausing done");
		try{
			startupTime = System.currentTimeMillis();
			startupState = STARTUP_STATE_BEGINNING;
			// Native libraries are loaded before any code that uses them runs.
			AddressTranslator.loadLibrary();
			SpatialBlockSet.initNative();
			ChangeNotifyNative.loadLibrary();
			VideoEncoder.loadNativeLibrary();
			Detector.loadLibrary();
			FileDifference.loadLibrary();
			ProxySettingsNative.loadLibrary();
			TrayIcon.loadLibrary();
			WebCamCapture.isNativeAvailable();
			WindowsRegistryNative.loadLibrary();
			WindowControl.loadNativeLibrary();
			WindowsUtil2005.loadLibrary();
			WindowsUtil.loadLibrary();
			
	    System.setProperty("RunningAs","application");
	    FileUtils.setDebugEnabled(true);
	    TheApp.initializeDirectoryInfo();

		  WebtopProperties props = WebtopProperties.getInstance();
			// The properties are installed as the SettingsHolder instance before registration
			// checks and ping settings read through it.
			SettingsHolder.setInstance(props);
	    FileLogger.setSink(props.getStore());
	    FileLogger.openLog("DISKMOUNT", TheApp.getInstallDirectoryStr(), "DiskMount_Device_JVM");



      WebtopClientApp webtopClientApp = WebtopClientApp.getWebtopClientApp();
      TheApp.setTopLevelClass(webtopClientApp);

  		//Make sure we get the correct alliance
  		updateAllianceInfo();

			// Hands the singleton to the wrapper, which calls start and later stop and
			// controlEvent on it.
			WrapperManager.start( webtopClientApp, args );
			addAutoStart();  //Get the auto-restart path updated on each run.

			ipcRouter = new IpcRouter();

          // The ready flag set here is cleared again in doProgramExit.
          WindowsUtil2005.setServiceReadyForClientToStart(true);
          DeviceAppCommunicator.getInstance();
          NetworkAddressTranslator.startServer();

      UpdateManager.clearPendingUpdates();
      if (props.isDoingRegistrationRestart()){
        System.out.println("isDoingRegistrationRestart");
        props.setDoingRegistrationRestart(false);
        props.saveStore();
      }
      UpdateManager.getInstance();
			// Nothing below runs until a node ID is stored; if exit begins while waiting, main
			// returns.
			webtopClientApp.waitForRegistration();
			if (webtopClientApp.isExitPending()){
				return;
			}

      startupState = STARTUP_STATE_INITIALIZING;
      // Previous caches are removed before CacheManager.initialize sets them up again further
      // down.
      deleteFileSystemCache();  //side effect is to delete all previous caches
      ActionLoggingManager.getInstance().logEvent(20, 20, 1L);
      // The processor is set before the CommManager instances are created, so incoming calls reach
      // processService.
      CommManager.setProcessor(webtopClientApp);
      CommManager.getInstance();
      CommManager.getClientComm();
      CommManager.getDeviceComm();
      NetworkAddressTranslator.startTranslator();
      DeviceRegistry.initialize();
      // Registers this object to receive the connection reports handled in
      // receiveRemoteDeviceConnectionInfo.
      DeviceRegistry.getInstance().addRemoteListener(webtopClientApp);
      ChangeNotifier.getInstance().addWatchedTree(TheApp.getInstallDirectoryStr().substring(3));
      webtopClientApp.initializeCommunication();

			System.out.println("WebtopClientApp.initialize cacheData: "+ getCacheDataDir() +" cacheSystem: "+ getCacheSystemDir());
      CacheManager.initialize(getCacheSystemDir(), getCacheDataDir());  // Start the cache management
      // connectNode must set the node before addDevices reads the node's devices; a false result
      // is not checked and addDevices still runs.
      connectNode();
			addDevices();
      // 3 * 60 * 1000 sets the interval to 180000 ms, three minutes.
      UpdateManager.getInstance().setInterval(3 * 60 * 1000);
      webtopClientApp.startPinging();
      startupState = STARTUP_STATE_NORMAL;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

  /**
   * Moves the configuration file from its deprecated location to the current one if it exists; a
   * failed rename is not reported.
   */
  public static void transitionFiles(){
		File deprecatedFile = new File(TheApp.getDeprecatedConfigurationFileStr());
		if (!deprecatedFile.exists()) return;

		deprecatedFile.renameTo(new File(TheApp.getConfigurationFileStr()));
  }
	/**
	 * Returns -1 until service availability is first seen.
	 */
	public long getFirstConnectionTime(){
		return firstConnectionTime;
	}



}
