/*
 * Runs a headless storage-node service. main prepares the cache directories and runs an
 * auto-update check loop, then waits for registration and loads the cached node description. After
 * that it starts the communication layer, connects the node, registers its drives and loops
 * forever printing memory statistics. The node description is kept in NodeMessage.bin, which
 * connectNode, processUpdateMessage and loadNodeTableSetManagerFromFile read or write so an
 * offline start can reuse the last one. As the processor given to CommManager, processService
 * answers file requests, ping requests and node updates; as a remote listener,
 * receiveRemoteDeviceConnectionInfo reconnects the node when it comes online and closes windows of
 * devices that dropped out.
 */
package lorlelin.webTop.client.apps.nas;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.TheApp;

import unnamed.MessageFactory;
import unnamed.CommManager;
import unnamed.ServiceHandler;
import unnamed.NetworkAddressTranslator;
import unnamed.NasVersionUpdateManager;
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
import unnamed.InternalCallProcessor;
import unnamed.CryptoProvider;
import unnamed.CommunicationChannel;
import unnamed.Logger2;
import unnamed.ServerSettings;
import unnamed.CacheManager;
import unnamed.WebDiskMessages;
import unnamed.SambaManager;
import unnamed.RegistrationServer;
import unnamed.RegistrationLogic;
import unnamed.UrlFetcher;
import unnamed.ShareItem;
import unnamed.TaggedId;
import unnamed.VideoSubscriptionHandler;
import unnamed.TrackingManager2;
import unnamed.DiskDataGroupUserManager;
import unnamed.DiskDevice;
import unnamed.ExternalNASDriveManager;
import unnamed.ProcessRunner;
import unnamed.WildcardFileMatcher;
import unnamed.ThreadUtil;
import unnamed.SmbPermissionWriter;
import unnamed.ActivityMonitor;
import unnamed.Subscription;
import unnamed.RemoteWindow;
import unnamed.SessionListener;
import unnamed.VideoFrame;
import unnamed.ProtocolConstants;
import unnamed.FileProtocol;
import unnamed.FileRequestHandler;
import unnamed.NodeDirectoryCache;
import unnamed.UpdateListener;
import unnamed.FileUtils;
import unnamed.WebtopProperties;
import unnamed.SettingsHolder;

public class NASApp implements DeviceConnectionListener, InternalCallProcessor, ServerSettings
{
    /**
     * Static initializers run in textual order, so this must stay above nodeMessageFileStr, which
     * is built from it.
     */
    public static String systemRootDir = FileUtils.getDataPath();
    /**
     * Written by saveMessage as an int node ID, then an int version, then the serialized message;
     * the readers expect the same order.
     */
    public static String nodeMessageFileStr = systemRootDir + File.separatorChar + "NodeMessage.bin";

    /**
     * Assigned in main only after the NASApp instance exists; connectNode, main's later steps and
     * getApplicationType dereference it, so none of them may run before that assignment.
     */
    private static WebtopProperties webtopProperties = null;

    public static boolean isDeveloperRun = false;
    public static int unusedWorkaround = -1;

    private static String cacheDir = null;
    private static String rootDir = null;

    /**
     * Online state seen on the previous connection callback; a change from false to true makes
     * receiveRemoteDeviceConnectionInfo call connectNode.
     */
    public boolean wasConnected = false;
    /**
     * startTime values of the enabled stats from the previous callback. It starts empty, so the
     * first callback finds no disconnected devices.
     */
    public long[] previouslyConnectedDevices = {};
    /**
     * Set once, on the first callback where the service is available, and never reset.
     */
    public long firstConnectionTime = -1;
    /**
     * Makes doProgramExit run its shutdown sequence at most once per instance.
     */
    private boolean isExitDone = false;

    /**
     * Stays -1 until main records the time just after the crypto provider and file matcher are
     * registered.
     */
    private static long startupTime = -1;

    private static SimpleDateFormat formatter = null;
    static
    {
        // The pattern gives month abbreviation, day, year, 24-hour time and zone name, and the
        // zone is forced to the PST ID so every heartbeat line uses the same clock.
        formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss z");
        formatter.setTimeZone(TimeZone.getTimeZone("PST"));
    }

    // directory / file management

    private static String getCacheDir()
    {
        // Computed lazily on the first call and then reused, so the directory is checked and
        // created at most once per run.
        if (cacheDir == null)
        {
            cacheDir = ExternalNASDriveManager.getInternalRoot() + File.separator + ".lorlelinData";
            File f = new File(cacheDir);
            if (false == f.exists())
            {
                // mkdir creates only the last path element, so the internal root must already
                // exist; its result is not checked.
                f.mkdir();
                try
                {
                    // The external chmod makes the new directory accessible only to its owner; if
                    // it cannot be started, the error is only printed.
                    Runtime.getRuntime().exec("chmod " + 700 + " " + cacheDir);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return cacheDir;
    }

    private static String getCacheSystemDir()
    {
        // clearCache deletes this directory at startup, and CacheManager.initialize and
        // TrackingManager2.start13 later receive it.
        return getCacheDir() + File.separator + "CacheSystem";
    }

    private static String getCacheDataDir()
    {
        // Deleted by clearCache at startup and later handed to CacheManager.initialize together
        // with the system directory.
        return getCacheDir() + File.separator + "CacheData";
    }

    public void initializeInternalCallProcessor()
    {
    }

    public void terminateInternalCallProcessor()
    {
    }

    /**
     * Checks file-protocol messages first, then the ping request 135178, and passes everything
     * else to processUpdateMessage, which returns null for IDs it does not handle.
     */
    public Message processService(long callerId, long serviceId, Message serviceRequest, UpdateListener context)
    {
        System.out.println("Processing service " + serviceId + " from callerID " + callerId);
        if(FileProtocol.isFileMessageId(serviceRequest.getMessageID()))
        {
            // File requests are answered on behalf of whatever node ID DeviceManager currently
            // holds.
            return FileRequestHandler.handleRequest(serviceRequest, DeviceManager.getNodeId());
        }
        if (serviceRequest.getMessageID() == 135178L)
        {
            // answer a ping with a byte pattern of the requested size
            int dataSize = serviceRequest.getParameterInt(0);
            // The size comes from the request's first int parameter; a negative value makes the
            // array allocation throw.
            byte [] testData = new byte[dataSize ];
            for (int i = 0; i < dataSize; ++i)
            {
                // Byte i holds i modulo 256; a size of 300 gives 0 to 255 followed by 0 to 43.
                // Pinger builds the same pattern when it sends the request.
                testData[i] = (byte) (0xFF & i);
            }
            // Response 135179 is the ID that Pinger waits for.
            Message resp = MessageFactory.createResponseMessage(135179L);
            resp.addParameterByteArray(testData );
            return resp;
        }
        return processUpdateMessage(serviceRequest);
    }

    public static int getNodeCacheVersion(int nodeId)
    {
        // Reads only the header of the cache file, not the serialized message.
        return getCacheVersion(nodeId, nodeMessageFileStr);
    }

    /**
     * Yields -1 when the file is missing or unreadable or was saved for another node ID, and
     * connectNode then sends -1 as the cached version.
     */
    private static int getCacheVersion(int nodeId, String nodeMessagePath)
    {
        int currentCachedVersion = -1;
        try
        {
            // look for cached file
            FileInputStream fis = new FileInputStream(nodeMessagePath);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Must be read in the same order saveMessage writes: node ID first, then version.
            int cachedNodeId = ois.readInt();
            if (cachedNodeId != nodeId)
            {
                return -1;
            }
            currentCachedVersion = ois.readInt();
            ois.close();
            fis.close();
        }
        catch(IOException ioe)
        {
            currentCachedVersion = -1;
        }
        return currentCachedVersion;
    }

    public static Message getNodeCacheMessage(int nodeId)
    {
        return getCacheMessage(nodeId, nodeMessageFileStr);
    }

    /**
     * Static synchronized, like saveMessage, so within this JVM a read cannot interleave with a
     * write of the same file.
     */
    private static synchronized Message getCacheMessage(int nodeId, String nodeMessagePath)
    {
        FileInputStream fis = null;
        Message msg = null;
        ObjectInputStream ois = null;
        try
        {
            // look for cached file
            fis = new FileInputStream(nodeMessagePath);
            ois = new ObjectInputStream(fis);
            int cachedNodeId = ois.readInt(); // nodeId
            // The version is read and discarded only to advance the stream to the serialized
            // message.
            ois.readInt(); // version
            if (cachedNodeId != nodeId)
            {
                System.out.println("Cached message not loaded from " + nodeMessagePath + " due to ID cached: " + cachedNodeId
                                   + ", needed: " + nodeId);
                return null;
            }
            // Any failure here, including a stored object that is not an InternalMessage, lands in
            // the catch below and yields null.
            msg = (InternalMessage) ois.readObject();
            ois.close();
            fis.close();
        }
        catch (Exception e)
        {
            msg = null;
            System.out.println("Cached message not found for file: " + nodeMessagePath);
            System.out.println("Error: " + e);
        }
        return msg;
    }

    /**
     * Replaces the whole file with the header and message. Node IDs below zero, such as the -1
     * DeviceManager reports before a node is set, are rejected with a stack trace so a bad record
     * never overwrites the cache.
     */
    public static synchronized boolean saveMessage(int nodeId, int version, Message m, String nodeMessagePath)
    {
        if (nodeId < 0)
        {
            System.out.println("SaveMessage: ERROR: called with invalid ID: " + nodeId + " versionNumber: " + version);
            System.out.println(ThreadUtil.getStackTrace());
            return false;
        }
        try
        {   // save new file
            FileOutputStream fos = new FileOutputStream(nodeMessagePath);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeInt(nodeId);
            oos.writeInt(version);
            oos.writeObject(m);
            oos.close();
            fos.close();
            System.out.println("SaveMessage: Message Saved with ID: " + nodeId + " version: " + version + " file: " + nodeMessagePath);
            return true;
        }
        catch(IOException ioe)
        {
            System.out.println("SaveMessage: ERROR: Exception thrown ");
            ioe.printStackTrace();
            return false;
        }
    }

    /**
     * When the service is available, requests node 10002 with the node ID and cached version and
     * expects 10003; otherwise it falls back to the cache file. It returns true online only when a
     * 10003 arrives, even if that message fails validation, and true offline only when the cache
     * loaded.
     */
    public static boolean connectNode()
    {
        boolean isConnected = false;
        // A missing node ID reads as -1 and ends the attempt before any network traffic.
        int nodeID = webtopProperties.getNodeID(-1);
        if (nodeID == -1)
        {
            System.out.println("NodeID not found in property file.");
            return isConnected;
        }
        if(Authentication.isServiceAvailable())
        {
            System.out.println("Online node info retrieval: " + nodeID);

            Message msgRequest = MessageFactory.createRequestMessage(10002L);
            msgRequest.addParameterInt(nodeID);

            int cacheVersion = getNodeCacheVersion(nodeID);
            // The cached version is -1 when no usable cache file exists for this node.
            msgRequest.addParameterInt(cacheVersion);

            Message msgResponse = WebDiskMessages.sendMessageDefault(msgRequest, 10002L, 10003L);
            if(msgResponse == null || msgResponse.getMessageType() == Message.MESSAGE_TYPE_EXCEPTION)
            {
            	if (msgResponse == null)
            		System.out.println("Got bad response: null message");
            	else {
            		// The exception ID 100028 ends the whole process with status 0 after printing
            		// a reinstall notice; other exception IDs are only printed.
            		if (msgResponse.getMessageID() == 100028L)
            		{
            			System.out.println("Registration information is not correct for MioNet.\\r\\nPlease uninstall MioNet and " +
                        		"then reinstall.\\r\\nMioNet will now exit.");
            			System.exit(0);
            		}
                    System.out.println("Got exception: " + msgResponse.getMessageID());
            	}
            }
            else if(msgResponse.getMessageID() != 10003L)
            {
                System.out.println("Got wrong messageID: id=" + msgResponse.getMessageID());
            }
            else
            {
                isConnected = true;
                // When the fresh message does not validate, the cached one is used instead. It is
                // processed only if the node ID is negative or the manager's current version
                // differs from the cached version; for example, a cached version of 7 with the
                // manager already at 7 skips reprocessing.
                boolean messageOK = DeviceManager.validateMessage(msgResponse);
                if(!messageOK)
                {
                    msgResponse = getNodeCacheMessage(nodeID);
                    DeviceManager.setNodeId(nodeID);
                    DeviceManager appContext = DeviceManager.getNodeInstance();
                    if(DeviceManager.getNodeId() < 0 || appContext.getCurrentValue() != cacheVersion)
                    {
                        appContext.processNodeMessage(msgResponse);
                    }
                }
                else
                {
                	DeviceManager.setNodeId(nodeID);
                    DeviceManager appContext = DeviceManager.getNodeInstance();
                    System.out.println("Processing new node message");
                    appContext.processNodeMessage(msgResponse);
                    // Saved with the version the manager reports after processing, so the next
                    // connect sends that version.
                    saveMessage(nodeID, appContext.getCurrentValue(), msgResponse, nodeMessageFileStr);
                }
                // Runs on both the validated and the fallback path of a 10003 response.
                ExternalNASDriveManager.scanForChanges();
            }
        }
        else
        {
            isConnected = loadNodeTableSetManagerFromFile(nodeID);
        }
        return isConnected;
    }

    /**
     * Returns false only when no cache message for this node can be read; otherwise it sets the
     * node ID, processes the message and returns true.
     */
    private static boolean loadNodeTableSetManagerFromFile(int nodeID)
    {
        boolean isNodeOK = true;
        System.out.println("NASApp.loadNodeTableSetManagerFromFile Starting nodeID=" + nodeID);
        Message msg = getNodeCacheMessage(nodeID);
        if (msg == null)
        {
        	 System.out.println("   Cached node message not found.  Loading of Node TableSetData failed.");
        	 return false;
        }
        else
        {
            DeviceManager.setNodeId(nodeID);
            DeviceManager appContext = DeviceManager.getNodeInstance();
            appContext.processNodeMessage(msg);
        }
        System.out.println("NASApp.loadNodeTableSetManagerFromFile Done nodeID=" + nodeID);
        return isNodeOK;
    }

    /**
     * A handler registered under the ID but of another type is treated like an absent one, and
     * addDevices takes null to mean the device still needs registering.
     */
    public static VideoSubscriptionHandler getDeviceComm(long globalDeviceId)
    {
        ServiceHandler comm = DeviceManager2.getInstance().getDevice(globalDeviceId);
        if (comm == null)
        {
            return null;
        }
        if (false == (comm instanceof VideoSubscriptionHandler))
        {
            return null;
        }
        return (VideoSubscriptionHandler) comm;
    }

    /**
     * Registers only drive-type devices of the current node that have no VideoSubscriptionHandler
     * yet, so repeated calls from main and from node updates skip drives already registered.
     * Synchronized so two callers cannot register the same drive at once.
     */
    public static synchronized void addDevices()
    {
        System.out.println("DemoApp: Adding Devices Started");
        DeviceManager appContext = DeviceManager.getNodeInstance();
        Vector thisNodeDevices = appContext.getDevices().listFor(appContext.findCurrentNode());
        for (int i = 0; i != thisNodeDevices.size(); ++i)
        {
            ShareItem device = (ShareItem) thisNodeDevices.elementAt(i);
            int deviceType = device.getType();
            // The same tagged ID is used for the lookup and the registration, which keeps the
            // already-registered check consistent.
            long globalDeviceID = TaggedId.withTag3(device.getId());
            VideoSubscriptionHandler dsl  = getDeviceComm(globalDeviceID);
            System.out.println("   Device: ID=" + device.getId() + ", Type=" + device.getType()
                               + ", Name=" + device.getName()+ ", new=" + String.valueOf(dsl == null));

            if (dsl == null)
            {
                switch (deviceType)
                {
                case DeviceTable.TYPE_DRIVE:
                    try
                    {
                        long currentUserIDTagged1 = TaggedId.withTag1(DeviceManager.getCurrentNode().getOwner().getId());
                        // Tracking starts for the current node owner's tagged ID and the cache
                        // system directory before the drive is registered.
                        TrackingManager2.start13(getCacheSystemDir(), currentUserIDTagged1);
                        DiskDevice d = new DiskDevice();
                        CommManager.getDeviceComm().registerDevice(d, globalDeviceID, device.getKey());
                        System.out.println("      Registered Drive with globalID: " + globalDeviceID + " location = \"" + device.getLocation() + "\"");
                        break;
                    }
                    catch (Exception e)
                    {
                        // A failure skips only this device; the loop continues with the next one.
                        System.out.println("Exception thrown while adding folder device: " + i + ". ID=" + device.getId() + " location = \"" + device.getLocation() + "\"");
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }
        System.out.println("DemoApp: Adding Devices Done");
    }

    public static Message processUpdateMessage(Message msg)
    {
        // 10028 goes to the directory cache and 10008 is a node update; 10010 and every other ID
        // leave the response null.
        Message response = null;
        if (msg.getMessageID() == 10028L)
        {
            response = NodeDirectoryCache.handleAddDirectories(msg);
        }
        else if (msg.getMessageID() == 10008L)
        {
            System.out.println("PROCESSING NODE UPDATE");

            try
            {
                DeviceManager appContext = DeviceManager.getNodeInstance();
                appContext.processNodeMessage(msg);
                // The update is saved with the manager's new version and drives are re-registered.
                // Any Throwable is only printed, so the 10009 acknowledgment below is still
                // returned.
                saveMessage(DeviceManager.getNodeId(), appContext.getCurrentValue(), msg, nodeMessageFileStr);
                addDevices();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            response = MessageFactory.createResponseMessage(10009L);
        }
        else if (msg.getMessageID() == 10010L)
        {
            System.out.println("Ignoring User Update Message");
        }
        return response;
    }

    private void initializeCommunication()
    {
        long start = System.currentTimeMillis();
        // Channel flags are static and are set before LabClient is built and the session starts.
        CommunicationChannel.enableTimeouts = false;
        CommunicationChannel.useEncryption = true;
        CommunicationChannel.enableCompression = false;

        WebtopProperties property = WebtopProperties.getInstance();
        System.out.println("Done reading property file.");

        String securityServerURL = getSecurityServerURL();
        ConnectionObtainerImpl.setLocalAddress(securityServerURL);

        String csName = property.getCsName(null);
        int csPort = property.getCsPort(-1);

        // Each connection value defaults to -1 when the property is missing, and the defaults are
        // passed on unchanged.
        int connectionID = property.getConnectionID( -1);
        int canID = property.getCanID( -1);
        int canUserTypeID = property.getCanUserTypeID( -1);
        int authCode = property.getAuthCode( -1);
        int keyID = property.getKeyID( -1);

        System.out.println("Connecting to CS with csAddress = "+ csName +  " and connectionID = "  + connectionID);

        LabClient canConnection = new LabClient(securityServerURL, csName, csPort,
            connectionID, canUserTypeID, canID, authCode, keyID);

        // The call is handed over first, the session is then started for the global device ID, and
        // only then is the connection obtainer installed.
        CommManager.getInstance().handleCall(canConnection);
        CommManager.getInstance().startSession(SettingsHolder.getInstance().getGlobalDeviceID());
        CommManager.getClientComm().setConnectionObtainer(new ConnectionObtainerImpl());
        long finish = System.currentTimeMillis();
        System.out.println("Comm Initialized: " + (finish - start));
    }

    public static String getRootDir()
    {
        return rootDir;
    }

    /**
     * Strips the bare file name from its absolute path to get the working directory with a
     * trailing separator, for example "/a/b/Lorlelin.txt" gives "/a/b/". The file does not need to
     * exist.
     */
    private static void setRootDir()
    {
        String fileName = "Lorlelin.txt";
        File f = new File(fileName);
        String path = f.getAbsolutePath();
        rootDir = path.substring(0, path.length() - fileName.length());
        System.out.println("RootDir: " + rootDir);
    }

    /**
     * Inner class whose constructor schedules the instance with TimerManager, using the period as
     * both the first delay and the interval. Each run then sends one ping request and prints the
     * round-trip time.
     */
    class Pinger implements Runnable
    {
        private int pingNode;
        private int pingSize;
        private int pingPeriod;
        private int pingCount;

        public Pinger(int pingNode, int pingSize, int pingPeriod)
        {
            this.pingNode = pingNode;
            this.pingSize = pingSize;
            this.pingPeriod = pingPeriod;
            pingCount = 0;
            System.out.println("Ping started: "  + pingNode + ", " + pingSize + ", " + pingPeriod);
            TimerManager.getInstance().scheduleDelayed(this, pingPeriod, pingPeriod);
        }

        public void run()
        {
            // Incremented before sending, so the first logged ping is number 1.
            ++pingCount;
            Message msgRequest = MessageFactory.createRequestMessage(135178L);
            byte [] testData = new byte[pingSize];
            for (int i = 0; i < pingSize; ++i)
            {
                testData[i] = (byte) (i & 0xFF);
            }
            msgRequest.addParameterInt(pingSize);
            msgRequest.addParameterByteArray(testData);
            int dt = -1;
            long t0 = System.currentTimeMillis();
            Message msgResponse = WebDiskMessages.sendMessageDefault(msgRequest, 135178L, 135179L);
            // Measures the whole blocking send-and-wait in milliseconds.
            dt = (int) (System.currentTimeMillis() - t0);

            // Only a null response is reported as an error here.
            if(msgResponse == null)
            {
                System.out.println("Ping " + pingCount + ": dt: " + dt + ": " + "Error");
            }
            else
            {
                System.out.println("Ping " + pingCount + ": dt: " + dt);
            }
        }
    }

    private void startPinging()
    {
        // Pinging is off unless PingNode is set; size and period default to 1024 bytes and 5000
        // ms.
        int pingNode = SettingsHolder.getInstance().getIntValue("PingNode", -1);
        int pingSize = SettingsHolder.getInstance().getIntValue("PingSize", 1024);
        int pingPeriod = SettingsHolder.getInstance().getIntValue("PingPeriod", 5000);
        if (pingNode != -1)
        {
                new Pinger(pingNode, pingSize, pingPeriod);
        }
    }

    public void receiveRemoteDeviceConnectionInfo(TaskStats[] stats)
    {
        // Called with the current connection statistics after main registers this object with
        // DeviceRegistry.
        boolean isOnline = Authentication.isServiceAvailable();

        if (isOnline && (firstConnectionTime == -1))
        {
            firstConnectionTime = System.currentTimeMillis();
        }

        if(isOnline && !wasConnected)
        {
            System.out.println("DemoApp: transition from disconnected to connected");
            connectNode();
        }
        // wasConnected is updated only after a node ID exists, so while the ID is still -1 every
        // online callback retries connectNode.
        if(DeviceManager.getNodeId() == -1)
        {
            return; // wait for node to connect
        }

        wasConnected = isOnline;

        // close the windows of devices that have disconnected
        int numberOfConnections = 0;
        if (stats != null)
        {
            numberOfConnections = stats.length;
        }
        int nActiveDevices = 0;
        // The first pass counts enabled entries so the second pass can fill an exactly sized
        // array.
        for (int i = 0; i < numberOfConnections; ++i)
        {
            TaskStats stat = stats[i];
            if (stat.enabled)
            {
                ++nActiveDevices;
            }
        }

        long[] activeDevices = new long[nActiveDevices];
        int nextActiveDevice = 0;
        for (int i = 0; i != numberOfConnections; ++i)
        {
            TaskStats stat = stats[i];
            if (stat.enabled)
            {
                // startTime of each enabled entry is what identifies an active device in this
                // comparison.
                activeDevices[nextActiveDevice++] = stat.startTime;
            }
        }

        // The current list replaces the previous one right after the comparison, so each dropped
        // device is handled on one callback only.
        long[] disconnectedDevices = LongVector.subtract(previouslyConnectedDevices, activeDevices);
        previouslyConnectedDevices = activeDevices;

        ClientCommManager clientComm = ClientCommManager.getInstance();
        int numberOfDisconnections = 0;
        if (disconnectedDevices != null)
        {
            numberOfDisconnections = disconnectedDevices.length;
        }
        // For each dropped device, every subscriber that is a VideoFrame or RemoteWindow is
        // closed; other listener types are left open.
        for (int i = 0; i != numberOfDisconnections; ++i)
        {
            Subscription[] subscriptions = clientComm.getSubscriptionList(disconnectedDevices[i]);
            int numberOfSubscriptions = 0;
            if (subscriptions != null)
            {
                numberOfSubscriptions = subscriptions.length;
            }
            for (int j = 0; j != numberOfSubscriptions; ++j)
            {
                Subscription subscription = subscriptions[j];
                SessionListener[] subscribers = subscription.getSubscribers();
                int nSub = 0;
                if (subscribers != null)
                {
                    nSub = subscribers.length;
                }
                for (int k = 0; k != nSub; ++k)
                {
                    SessionListener subscriber = subscribers[k];
                    if (subscriber instanceof VideoFrame)
                    {
                        ((VideoFrame) subscriber).close();
                    }
                    else if (subscriber instanceof RemoteWindow)
                    {
                        ((RemoteWindow) subscriber).close();
                    }
                }
            }
        }
    }

    /**
     * Shuts down in a fixed order: change notification, address translation, device comm, the comm
     * manager, then the device registry. It exits the JVM only when asked; later calls return at
     * once.
     */
    public void doProgramExit(final boolean doExitVM)
    {
        if (isExitDone)
        {
            return;
        }
        isExitDone = true;
        System.out.println("   doProgramExit: Start");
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
        if(doExitVM)
        {
            System.out.println("   doProgramExit: stopping JVM");
            System.exit(0);
        }
        System.out.println("   doProgramExit: done");
    }

    /**
     * Does nothing once the system clock is past a fixed threshold; otherwise it runs an external
     * date command with a fixed argument on a separate thread, so main does not wait for it.
     */
    private static void fixTimeBug()
    {
        if(System.currentTimeMillis() > 1164837594890L)
            return;
        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    String dateStr = "date 113012002006";
                    System.out.println("Started Setting Date");
                    Runtime.getRuntime().exec(dateStr);
                    System.out.println("Done Setting Date");
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    public static long getStartupTime()
    {
        return startupTime;
    }

    /**
     * Diagnostic thread that prints whole seconds since start, a timestamp and the active thread
     * count every 5 s at raised priority; 12,345 ms prints as 12. The loop ends only by an
     * exception.
     */
    public static void startHeartbeatThread1()
    {
        Thread t = new Thread("HeartBeat1")
        {
            public void run()
            {
                try
                {
                    final long t0 = System.currentTimeMillis();
                    for (String msg = "HeartBeat1 time="; true;)
                    {
                        final int threadCount = Thread.activeCount();
                        long t = System.currentTimeMillis();
                        System.out.println(msg + ((t - t0) / 1000) + ", " + getTimestamp(t) + " threadCount=" + threadCount);
                        Thread.sleep(5000);
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
                System.out.println("Exiting1");
            }
        };
        t.setPriority(Thread.NORM_PRIORITY + 2);
        t.start();
    }

    private static String getTimestamp(final long t2)
    {
    	Date date = new Date(t2);
    	return formatter.format(date);
    }

    /**
     * Recreates a log file in the public internal share with a header line, then reopens it in
     * append mode every 5 s to add one heartbeat line, so each line is on disk before the sleep.
     */
    public static void startHeartbeatThread2()
    {
        Thread t;
        t = new Thread("HeartBeat2")
        {
            public void run()
            {
                try
                {
                    File f = new File("/shares/internal/PUBLIC/heartBeat.txt");
                    f.delete();
                    final FileOutputStream fos = new FileOutputStream(f);
                    fos.write("HeartBeat log file\r\n".getBytes());
                    fos.flush();
                    fos.close();

                    final long t0 = System.currentTimeMillis();
                    for (String msg = "HeartBeat2 time="; true;)
                    {
                        long t = System.currentTimeMillis();
                        String msg2 = msg + ((t - t0) / 1000)+ ", " + getTimestamp(t);
                        System.out.println(msg2);
                        FileOutputStream fos2 = new FileOutputStream(f, true);
                        fos2.write((msg2 + "\r\n").getBytes());
                        fos2.flush();
                        fos2.close();
                        msg.length();
                        Thread.sleep(5000);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                System.out.println("Exiting2");
            }
        };
        t.setPriority(Thread.NORM_PRIORITY + 2);
        t.start();
    }

    /**
     * Fetches a public web page every 5 s and logs its size, or -1 when the fetch returns null.
     */
    public static void startHeartbeatThread3()
    {
        new Thread("HeartBeat3")
        {
            public void run()
            {
                try
                {
                    final long t0 = System.currentTimeMillis();
                    for (String msg = "HeartBeat3 time="; true;)
                    {
                        long t = System.currentTimeMillis();

                        String url = "http://www.google.com";
                        final byte[] firmwareImage = UrlFetcher.fetchBytes(url);
                        int n = firmwareImage == null ? -1 : firmwareImage.length;
                        System.out.println(msg + ((t - t0) / 1000)+ ", " + getTimestamp(t) + " size=" + n);
                        msg.length();
                        Thread.sleep(5000);
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
                System.out.println("Exiting3");
            }
        }.start();
    }

    /**
     * Opens one socket to a fixed host and port and writes a single byte every 5 s. n runs 1, 4, 7
     * up to 97, then (97 + 3) % 100 wraps it to 0, 3 and so on.
     */
    public static void startHeartbeatThread4()
    {
        new Thread("HeartBeat4")
        {
            public void run()
            {
            	final long t0 = System.currentTimeMillis();
            	String msg = "HeartBeat4 time=";
            	try
        		{
	               	 final Socket sock = new Socket("192.168.100.63", 7676);
	               	 OutputStream os = sock.getOutputStream();
	               	 int n = 1;
	               	 while (true)
	               	 {
	               		 long t = System.currentTimeMillis();
	                	 os.write(n);
	               		 System.out.println(msg + ((t - t0) / 1000)+ ", " + getTimestamp(t) + " wrote=" + n);
	               		 n = (n + 3) % 100;
	                   	 Thread.sleep(5000);
	               	 }
        		}
        		catch (Throwable e)
        		{
        			e.printStackTrace();
        		}
        		System.out.println("Exiting4");
            }
        }.start();
    }

    /**
     * Builds a 16 KiB buffer where byte i is i modulo 67, then writes it to a fixed host every 5
     * ms and logs the running send count.
     */
    public static void startHeartbeatThread5()
    {
        new Thread("HeartBeat5")
        {
            public void run()
            {
            	final long t0 = System.currentTimeMillis();
            	String msg = "HeartBeat5 time=";
                int count = 0;
            	try
        		{
                    int n5 = 16*1024;
                    byte[] b = new byte[n5];
                    for (int i = 0; i < n5; ++i)
                    {
                        b[i] = (byte)(i % 67 );
                    }
	               	 final Socket sock = new Socket("192.168.100.63", 7676);
	               	 OutputStream os = sock.getOutputStream();
	               	 while (true)
	               	 {
	               		 long t = System.currentTimeMillis();
	                	 os.write(b);
                         ++count;
	               		 System.out.println(msg + ((t - t0) / 1000)+ ", " + getTimestamp(t) + " sendCount=" + count);
	                   	 Thread.sleep(5);
	               	 }
        		}
        		catch (Throwable e)
        		{
        			e.printStackTrace();
        		}
        		System.out.println("Exiting5");
            }
        }.start();
    }

    /**
     * Both cache subdirectories are removed through external rm commands, and main calls this on
     * every start, so cached data never survives a restart.
     */
    public static void clearCache()
    {
    	System.out.println("Clearing Cache Started");
    	ProcessRunner.execute("/bin/rm -r -f " + getCacheDataDir(), 10000);
    	ProcessRunner.execute("/bin/rm -r -f " + getCacheSystemDir(), 10000);
    	System.out.println("Clearing Cache Done");
    }

    /**
     * Marks three helper files in the working directory executable; exec starts each chmod without
     * waiting for it.
     */
    private static void addExecutability()
    {
    	try
    	{
        	Runtime.getRuntime().exec("chmod a+x killInotify.sh");
            Runtime.getRuntime().exec("chmod a+x runInotify.sh");
            Runtime.getRuntime().exec("chmod a+x changeNotifySocket");
    	}
    	catch(Throwable e)
    	{
    		e.printStackTrace();
    	}
    }

    public static void main(String[] args)
    {
        System.out.println("VERSION February 15, 2007 (internal testing of auto-update)");
        // These static switches are set before any of the classes using them do work.
        DiskDataGroupUserManager.traceEnabled = true;
        ProtocolConstants.queueCapacity = 32;
        Logger2.simpleMode = true;
        TheApp.initializeDirectoryInfo();
        // The cache is wiped before CacheManager.initialize receives the same directories further
        // down.
        clearCache();
        addExecutability();
        fixTimeBug();
        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

        Security.addProvider(new CryptoProvider());
        WildcardFileMatcher.register();
        System.out.println("NASApp Started");
        startupTime = System.currentTimeMillis();

        WebtopProperties property = WebtopProperties.getInstance();
        // The properties become the global settings before setRootDir, the NASApp and the ping
        // settings use them.
        SettingsHolder.setInstance(property);

        setRootDir();

        NASApp nasApp = new NASApp();
        TheApp.setTheApp(nasApp);
        webtopProperties = WebtopProperties.getInstance();

        // intialize CommManager
        CommManager.setProcessor(nasApp);
        SambaManager.initialize();
        RegistrationServer.startServer();

        // The update-in-progress flag stays set from here until the version check and any download
        // finish.
        RegistrationLogic.setUpdateInProgress(true);

        // A pending update in the temporary directory is applied before the server is polled.
        NasVersionUpdateManager.applyUpdateFromTempDir();
        NasVersionUpdateManager updateManager = NasVersionUpdateManager.getInstance();

        boolean versionNumbersMatch = false;
        boolean isVersionCurrent = true;
        // Retries every 5 s until checkForUpdate finishes without an exception, so startup blocks
        // while the server cannot be reached.
        while(false == versionNumbersMatch)
        {
            try
            {
                System.out.println("AutoUpdate: Polling server for current version");
                isVersionCurrent = updateManager.checkForUpdate();
                versionNumbersMatch = true;
            }
            catch(Exception e)
            {
                versionNumbersMatch = false;
                e.printStackTrace();
                ThreadUtil.sleep(5000);
            }
        }
        System.out.println("AutoUpdate: isVersionCurrent = " + isVersionCurrent);
        if(isVersionCurrent == false)
        {
            boolean updateDownloaded = false;
            // Retries every 5 s until both the download and the update script succeed, then hands
            // over to restartAfterUpdate.
            while(updateDownloaded == false)
            {
                System.out.println("AutoUpdate: downloading");
                try
                {
                    updateManager.performUpdate(null);
                    updateManager.writeUpdateScript();
                    updateDownloaded = true;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    ThreadUtil.sleep(5000);
                }
            }
            System.out.println("AutoUpdate: running batch file");
            updateManager.restartAfterUpdate();
        }
        RegistrationLogic.setUpdateInProgress(false);

        updateManager.start();

        // Polls once a second; nothing below runs until registration reports complete.
        while(false == RegistrationLogic.isRegistered())
        {
            ThreadUtil.sleep(1000);
            System.out.println("Waiting for registration to complete.");
        }

        // Any nonzero noSAMBA value turns Samba off before devices are added.
        if(0 != webtopProperties.getIntValue("noSAMBA", 0))
        {
            System.out.println("noSAMBA has been enabled");
            SambaManager.enabled = false;
        }
        // Loads the cached node description before the network starts so device data is present
        // even offline; the result is ignored.
        loadNodeTableSetManagerFromFile(webtopProperties.getNodeID(-1));

        CommManager.setProcessor(nasApp);

        CommManager.getInstance();

        CommManager.getClientComm();

        CommManager.getDeviceComm();

        DeviceRegistry.initialize();
        // From here on, connection changes reach receiveRemoteDeviceConnectionInfo.
        DeviceRegistry.getInstance().addRemoteListener(nasApp);

        nasApp.initializeCommunication();

        try
        {
        	// A cache initialization failure is only printed and startup continues.
        	CacheManager.initialize(getCacheSystemDir(), getCacheDataDir());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        System.out.println("Connecting node");
        boolean isConnect = connectNode();
        System.out.println("Done Connecting node: " + isConnect);

        // requires connectNode to be completed, so node tablesets can be loaded
        addDevices();

        updateManager.start();

        SmbPermissionWriter.initialize();
        ActivityMonitor.getInstance();

        nasApp.startPinging();

        ExternalNASDriveManager.startMonitor();

        // gc is a delay in seconds; a missing or non-positive value gives 600 s without forced
        // collection, while gc=30 reports every 30 s after calling System.gc.
        int gcDelay = property.getIntValue("gc", -1);
        boolean doProceedures = true;
        if(gcDelay <= 0)
        {
            gcDelay = 10 * 60; // ten minutes
            doProceedures = false;
        }

        // Never returns; any Throwable is printed to both output streams and the loop continues.
        while (true)
        {
            try
            {
                ThreadUtil.sleep(gcDelay * 1000);
                printJVMInfo(doProceedures, false);
            }
            catch(Throwable t)
            {
                System.err.println("ERROR: Main loop Throwable has been caught " + t);
                t.printStackTrace(System.err);

                System.out.println("ERROR: Main loop Throwable has been caught " + t);
                t.printStackTrace(System.out);
            }
        }
    }

    /**
     * Percentages use the total heap read after the optional collection, and integer division
     * truncates them; for example 48 used of 64 gives 75% / 25%. The thread listing may hold fewer
     * entries than the array, since enumerate returns the count it filled.
     */
    private static void printJVMInfo(final boolean forceGC, final boolean doThreadListing)
    {
        try
        {
            final long freeMemBeforeGC = Runtime.getRuntime().freeMemory();
            if(forceGC)
            {
                System.gc();
            }

            final Runtime rt = Runtime.getRuntime();
            final long totalMemory = rt.totalMemory();
            final long freeMemAfterGC = rt.freeMemory();
            final long usedMemAfterGC = totalMemory - freeMemAfterGC;
            final long usedMemBeforeGC = totalMemory - freeMemBeforeGC;
            final long usedPercentAfterGC = usedMemAfterGC * 100 / totalMemory;
            final long freePercentAfterGC = freeMemAfterGC * 100 / totalMemory;
            final long usedPercentBeforeGC = usedMemBeforeGC * 100 / totalMemory;
            final long freePercentBeforeGC = freeMemBeforeGC * 100 / totalMemory;

            System.out.println("Memory Info: ");
            System.out.println("   Total HeapMemory: " + totalMemory);
            System.out.println("   Before garbage collection (used / free): " +
                               usedPercentBeforeGC + "% / " + freePercentBeforeGC + "%");
            if (forceGC)
            {
                System.out.println("   After  garbage collection (used / free): " +
                                   usedPercentAfterGC+ "% / " + freePercentAfterGC+ "%");
            }
            System.out.println("   Thread Count: " + Thread.activeCount());
            if(doThreadListing)
            {
            	final Thread[] threadList = new Thread[Thread.activeCount()];

            	final int threadCount = Thread.enumerate(threadList);
            	for (int i = 0; i < threadCount; ++i)
            	{
            		final Thread tmp = threadList[i];
            		System.out.println(i + ": " + tmp.toString() + ", " + tmp.getClass().getName());
            	}
            }
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
        }
    }

    /**
     * No graphical interface exists here, so the window and UI hooks return null or do nothing.
     */
    public Frame getTopLevelFrame() { return null; }
    public Window getTopLevelWindow() { return null; }
    public void openMyComputer(boolean alwaysOnTop) {}
    public void openURL(String url, boolean alwaysOnTop) {}
    public void openHelp() {}
    public void openDevice(ShareItem cluster) {}
    public void startUI() {}
    public void restartUI() {}
    /**
     * Always the fixed alliance "A1".
     */
    public String getInitialAlliance() { return "A1"; }

    public int getApplicationType()
    {
        // The applicationID property overrides the NAS application type, which is used when the
        // property is absent.
        return webtopProperties.getIntValue("applicationID", TheApp.APPLICATION_TYPE_NAS);
    }

    /**
     * Always false.
     */
    public boolean isExitPending()
    {
        return false;
    }

    public String getSecurityServerURL()
    {
        // Read fresh from the properties singleton on every call; initializeCommunication passes
        // it to ConnectionObtainerImpl and LabClient.
        return WebtopProperties.getInstance().getSecurityServerURL();
    }

    /**
     * Always returns -1.
     */
    public long getFirstConnectionTime()
    {
        return -1;
    }
}
