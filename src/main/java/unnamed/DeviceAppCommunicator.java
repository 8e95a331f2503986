/*
 * Serves as the single endpoint on the "MioNetDevice" channel: it answers IPC XML requests from
 * peers and passes desktop data on in order. onEvent sorts each incoming message by its action and
 * replies through respond, except that response-typed messages are queued in pendingResponses to
 * wake the thread waiting in sendRequest. Desktop data packets are stored in a map keyed by
 * sequence number. One serializer thread, run, sends them through DesktopCommands.sendData
 * strictly in expectedSequence order and waits whenever the next number is missing. The broadcast
 * methods probe up to MAX_CONNECTIONS peer names and send a request to each connected one. The
 * sequence, byte count and packet map are static, so every instance shares them.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import lorlelin.service.messaging.Message;
import lorlelin.webTop.client.apps.WebtopClientApp;

public class DeviceAppCommunicator extends AppCommunicator implements Runnable
{
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static DeviceAppCommunicator instance = null;
    private static long expectedSequence; // The next sequence number to expect from the desktop.
    /**
     * Running total of bytes held in pendingPackets; a packet's length is added when it is queued
     * and subtracted when run removes it.
     */
    private static int queuedBytes;
    /**
     * Maps a Long sequence number to the packet bytes; it is also the lock and wait/notify monitor
     * shared by addPendingMessage, skipSequence and run.
     */
    private static Map pendingPackets;
    
    /**
     * Number of peer slots probed by the broadcast methods, named mioNetUserName(0) through
     * mioNetUserName(9).
     */
    public static final int MAX_CONNECTIONS = 10;
    
    public IpcXmlMessage currentMessage;
    
    /**
     * Per-peer reply timeout for announceStop, so ten connected peers can take about 10 s in all.
     */
    public static final int STOP_REQUEST_TIMEOUT_MS = 1000;
    
    /**
     * The sequence state is static, so building any instance resets the sequence and byte count
     * and replaces the packet map shared with the singleton.
     */
    public DeviceAppCommunicator()
    {
        super();
        expectedSequence = 0;
        queuedBytes = 0;
        pendingPackets = new HashMap(1);
    }
    
    /**
     * Waits 15 s, then every 10 s appends the device and desktop round-trip times from
     * DesktopCommands.getPingTime(0) and getPingTime(1) to a fixed log file, flushing after each
     * line.
     */
    private void startPingLogger()
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(15000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                PrintWriter pw = null;
                try
                {
                    pw = new PrintWriter(new FileOutputStream("c:\\time.log", true));
                }
                catch (FileNotFoundException e1)
                {
                    e1.printStackTrace();
                }
                while (true)
                {
                    long pingTime = DesktopCommands.getPingTime(0);
                    pw.println("pingTime: " + pingTime + "ms  DEVICE  ==> (DeviceAppCommunicator to WindowSourceIPC to WindowsUtil2005.dll to WindowsUtil2005.dll to IPCRouter to WindowsUtil2005.dll to WindowsUtil2005.dll to WindowSourceIPC to DeviceAppCommunicator");
                    pw.flush();
                    long desktopPingTime = DesktopCommands.getPingTime(1);
                    pw.println("pingTime: " + desktopPingTime + "ms  DESKTOP ==> (DeviceAppCommunicator to WindowSourceIPC to WindowsUtil2005.dll to WindowsUtil2005.dll to IPCRouter to WindowsUtil2005.dll to WindowSourceDLL.exe to WindowSourceNative.cpp to WindowSourceDLL.exe to WindowsUtil2005.dll to IPCRouter to WindowsUtil2005.dll to WindowsUtil2005.dll to WindowSourceIPC to DeviceAppCommunicator");
                    pw.flush();
                    try
                    {
                        Thread.sleep(10000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized DeviceAppCommunicator getInstance()
    {
        if (instance == null)
        {
            instance = new DeviceAppCommunicator();
        }
        return instance;
    }
    
    /**
     * Used as the source name of every response and request this class builds.
     */
    public String getChannelName()
    {
        return "MioNetDevice";
    }
    
    public static long getExpectedSequence()
    {
        return expectedSequence;
    }

    public static void setExpectedSequence(long expectedSequence)
    {
        DeviceAppCommunicator.expectedSequence = expectedSequence;
    }
    
    /**
     * Increments before returning, so when expectedSequence is 5 the call returns 6 and leaves 6
     * stored.
     */
    public static long nextSequence() 
    {
        expectedSequence++;
        return expectedSequence;
    }
    
    /**
     * Messages are dispatched on their action string; an action that matches no branch gets no
     * reply.
     */
    public void onEvent(IpcXmlMessage message) 
    {
        int messageType = message.getIntValue("MessageType", NO_VALUE);

        // A response answers one of this side's own sendRequest calls, so it is queued and the
        // waiter on this object's monitor is woken instead of being dispatched by action.
        if (messageType == TYPE_RESPONSE)
        {
            System.out.println("DeviceAppCommunicator.dataReadFromChannel received response message");
            pendingResponses.addElement(message);
            synchronized (this)
            {
                this.notify();
            }
            return;
        }
        
        String id = message.getAction();

        if (id.equals("NODE_ID"))
        {
            // Returns -1 when no node ID has been stored.
            int nodeID = fetchNodeId();
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            response.setIntValue("ValueKey", nodeID);
            respond(response, message);
        }
        else if (id.equals("NAT_HEALTH"))
        {
            // Reported as healthy by default, so a translator that never starts communicating
            // still yields true after the wait.
            boolean isHealthy = true;
            
            long startTime = System.currentTimeMillis();
            
            if (!NetworkAddressTranslator.hasCommunicated())
            {
                // Polls every 100 ms for up to 5 s; if communication starts after 1.2 s, the loop
                // ends at about 1.2 to 1.3 s and the reply carries isTranslating().
                while (!NetworkAddressTranslator.hasCommunicated() && System.currentTimeMillis() - startTime < 5000)
                    ThreadUtil.sleep(100);
                
                if(!NetworkAddressTranslator.hasCommunicated())
                    System.out.println("DeviceAppCommunicator.dataReadFromChannel.MESSAGE_ID_NAT_HEALTH ERROR: timeout waiting for initialization");
            } 

            if( NetworkAddressTranslator.hasCommunicated() )
            {
                isHealthy = NetworkAddressTranslator.isTranslating();
            }
            
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            response.setBooleanValue("ValueKey", isHealthy);
            respond(response, message);
        }
        else if (id.equals("TRIGGER_MIONET_STOP"))
        {
            int nodeID = message.getIntValue("ValueKey", NO_VALUE);
            
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            
            // The acknowledgement goes out before doProgramExit so the requester gets a reply
            // before the program exits.
            response.setBooleanValue("ValueKey", true);
            respond(response, message);
            WebtopClientApp.getWebtopClientApp().doProgramExit(true);
        }
        else if (id.equals("REGISTRATION_DONE"))
        {
            try
            {
                // The properties are reloaded after registration; a failure is only printed, and
                // the reply still says true.
                WebtopProperties.getInstance().load();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            response.setBooleanValue("ValueKey", true);
            respond(response, message);
        }
        else if (id.equals("ROOT_NODE_NAME"))
        {
            // "Unregistered" is sent when the device has no current node yet.
            String rootName = "Unregistered";
            GroupNode rootNode = DeviceManager.getCurrentNode();
            if (rootNode != null)
            {
                rootName = rootNode.getName();
            }
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            response.setStringValue("ValueKey", rootName);
            respond(response, message);
        }
        else if (id.equals("ROOT_NODE_OWNER_FULL_NAME"))
        {
            String rootOwnerName = "Unregistered DEVICE";
            GroupNode rootNode = DeviceManager.getCurrentNode();
            if (rootNode != null)
            {
                // The owner's full name is used only when a current node exists; otherwise the
                // default text is sent.
                rootOwnerName = rootNode.getOwner().getFullName();
            }
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            response.setStringValue("ValueKey", rootOwnerName);
            respond(response, message);
        }
        else if (id.equals("IS_CAMERA_CONNECTED"))
        {
            // A missing value becomes -1 before it is converted into a tagged ID.
            int deviceID = message.getIntValue("ValueKey", -1);
            
            // Decode the device ID.
            long taggedId = TaggedId.withTag3(deviceID);
            
            boolean cameraConnected = false;
            // Locate the requested device.
            VideoSubscriptionHandler deviceComm = WebtopClientApp.getDeviceComm(taggedId);
            
            // Only a video device can report a camera.
            if (deviceComm instanceof VideoDevice) 
            {
                // A camera counts as connected if the video device already has a source; otherwise
                // probeCamera decides. A handler that is null or not a VideoDevice gives false.
                if (((VideoDevice)deviceComm).getSource() != null)
                {
                    cameraConnected = true;
                }
                else
                if (VideoDevice.probeCamera())
                {
                    cameraConnected = true;
                }
            }
            
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            response.setBooleanValue("ValueKey", cameraConnected);
            respond(response, message);
        }
        else if(id.equals("DESKTOP_getPingTime"))
        {
            // An empty reply is enough because the requester only times the round trip.
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            respond(response, message);
        }
        else if(id.equals("DESKTOP_notifyPendingMessage"))
        {
            // This action gets no reply. The packet's sequence number comes from SequenceNumber,
            // and its bytes are decoded from ValueKey; the logged length is that of the encoded
            // string.
            int intValue = message.getIntValue("SequenceNumber", NO_VALUE);
            String stringValue = message.getStringValue("ValueKey");
            byte[] data = IpcXmlMessage.decodeBytes(stringValue);
            System.out.println("MESSAGE_ID_DESKTOP_notifyPendingMessage:"
                    + "  sequence:" + intValue + "  data length:"
                    + stringValue.length() + "  From:" + message.getSourceId());
            addPendingMessage(data, intValue);
        }
        else if (id.equals("GET_VERSION_STATUS"))
        {
            int status = UpdateManager.getInstance().checkUpdateStatus();
            
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            response.setIntValue("ValueKey", status);
            
            respond(response, message);
        }
        else if (id.equals("BEGIN_DOWNLOAD"))
        {
            // The reply is sent right after the update check starts, so the caller can poll
            // GET_UPDATE_PROGRESS_PERCENT.
            UpdateManager.getInstance().startUpdateCheck();
            
            // Send a response to let the caller know that it can begin polling.
            respond(new IpcXmlMessage(getChannelName(), message.getSourceId(), id), message);
        }
        else if (id.equals("GET_UPDATE_PROGRESS_PERCENT"))
        {
            int downloadPercent = UpdateManager.getInstance().getPercentComplete();

            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id);
            response.setIntValue("ValueKey", downloadPercent);
            
            respond(response, message);            
        }
        else if (id.equals("CREATE_UPDATE_SCRIPT"))
        {
            // Write the update script.
            UpdateManager.getInstance().writeUpdateScript();
            // Set doingRegistrationRestart and store the properties.
            WebtopProperties.getInstance().setDoingRegistrationRestart(true);
            WebtopProperties.getInstance().saveStore();
            // Services are stopped only after the restart flag is stored, and the reply follows
            // the shutdown, so the requester's response means services are already down.
            ServiceShutdown.stopServices();
            
            IpcXmlMessage response = new IpcXmlMessage(getChannelName(), message.getSourceId(), id); 
            respond(response, message);
        }
        else if (id.equals("EXECUTE_UPDATE"))
        {
            // Send it immediately.
            respond(new IpcXmlMessage(getChannelName(), message.getSourceId(), id), message);
            
            // Give the response time to be sent.
            ThreadUtil.sleep(100);
            
            // Each connected peer is told about the stop and given up to 10 s to reply before the
            // restart, which is up to 100 s for ten peers.
            announceUpdateStop();
            
            UpdateManager.getInstance().restartAfterUpdate();
        }
        else if (id.equals("DO_REGISTRATION"))
        {
            // The reply carries no value and is sent whether or not registration was saved.
            boolean registrationSaved = doRegistration(message);
            respond(new IpcXmlMessage(getChannelName(), message.getSourceId(), id), message);
        }
    }
    
    /**
     * Reads ValueKey1 to ValueKey11 from the request, saves the decoded node message and the
     * registration properties, and returns the result of saveStore.
     */
    public boolean doRegistration(IpcXmlMessage message)
    {
        System.out.println("DeviceAppCommunicator.doRegistration");
        
        int nodeID = message.getIntValue("ValueKey1", NO_VALUE);
        int connectionID = message.getIntValue("ValueKey2", NO_VALUE);
        int canID = message.getIntValue("ValueKey3", NO_VALUE);
        int canUserTypeID = message.getIntValue("ValueKey4", NO_VALUE);
        int authCode = message.getIntValue("ValueKey5", NO_VALUE);
        int keyID = message.getIntValue("ValueKey6", NO_VALUE);
        String csName = message.getStringValue("ValueKey7");
        int csPort = message.getIntValue("ValueKey8", NO_VALUE);
        String allianceCode = message.getStringValue("ValueKey9");
        int version = message.getIntValue("ValueKey10", NO_VALUE);
        String data = message.getStringValue("ValueKey11");
        
        System.out.println("   nodeID    : " + nodeID);
        System.out.println("   serverName: " + csName);
        
        // A missing node ID reads as -1, so this check also stops requests without one before
        // anything is written.
        if (nodeID <= 0)
        {
            System.out.println("DeviceAppCommunicator.doRegistration aborting due to invalid nodeID");
            return false;
        }

        byte[] bytes = IpcXmlMessage.decodeBytes(data);
        // ValueKey11 holds the serialized node message; it is saved with the given version to the
        // node message file.
        Message nodeMessage = NodeRegistration.deserializeMessage(bytes);

        NodeRegistration.ensureAppDirectory();
        
        boolean nodeMessageSaved = WebtopClientApp.saveMessage(nodeID, version, nodeMessage, 
                WebtopClientApp.getNodeMessageFileStr());
        
        System.out.println("   Is node message saved = " + nodeMessageSaved);
        
        WebtopProperties props = WebtopProperties.getInstance();
        
        props.setNodeID(nodeID);
        
        props.setConnectionID(connectionID);
        
        props.setCanID(canID);
        
        props.setCanUserTypeID(canUserTypeID);
        
        props.setAuthCode(authCode);
        
        props.setKeyID(keyID);
        
        props.setCsName(csName);
        
        props.setCsPort(csPort);
        
        // The alliance is written only when non-empty, so an existing alliance survives a request
        // without one.
        if (allianceCode != null && allianceCode.length() > 0)
        {
            props.setAlliance(allianceCode);
        }
        
        // The returned result depends only on saving the properties, not on whether the node
        // message was saved.
        boolean success = props.saveStore();
        
        System.out.println("   commit successful: " + success);

        return success;
    }
    
    /**
     * Queues a desktop packet under its sequence number and makes sure a serializer thread is
     * running.
     */
    private void addPendingMessage(byte[] packet, int sequence)
    {
        // Add the item to the queue unless it is older than the expected sequence.
        synchronized (pendingPackets)
        {
            // A packet below the expected number has already been passed and is dropped; a packet
            // with the same number as a queued one replaces it in the map.
            if (sequence < expectedSequence)
            {
                System.out.println("DeviceAppCommunicator.addDesktopNotifyPendingMessage throwing out packet actual:" + sequence + " expected: " + expectedSequence);
                return;
            }
            queuedBytes += packet.length;
            pendingPackets.put(new Long(sequence), packet);
            System.out.println("Packet of type:" + packet[0] + "  length:" + packet.length + "  sequence #:" + sequence + " added to queue of " + pendingPackets.size() + " elements.");
            // Wakes the serializer if it is waiting for a missing sequence number.
            pendingPackets.notify();
        }
        // This flag is checked outside the lock, but run checks it again under the lock, so an
        // extra thread started here returns at once.
        if (!queueRunning)
        {
            new Thread(this, "Desktop Message Serializer").start();
        }
    }
    
    // Move the expected sequence 1000 ahead and discard all queued packets.
    public long skipSequence()
    {
        synchronized (pendingPackets)
        {
            // With expectedSequence at 40 this moves it to 1040; every queued packet is discarded,
            // and later packets numbered below 1040 are rejected by addPendingMessage.
            expectedSequence += 1000;
            pendingPackets.clear();
            return expectedSequence;
        }
    }
    
    /**
     * Set once by run and never cleared, so each instance runs only one serializer loop.
     */
    private boolean queueRunning = false;
    
    /** Handle all message queue processing.*/
    public void run() 
    {
        // The check and the set happen under the same lock that addPendingMessage and skipSequence
        // use.
        synchronized (pendingPackets)
        {
            if (queueRunning)
            {
                return;
            }
            queueRunning = true;
        }
        while (true) 
        {
            byte[] p = null;
            try 
            {
                synchronized (pendingPackets) 
                {
                    // Only the exact expected number is taken. With 7 expected and only 9 queued,
                    // the loop waits; when 7 arrives it is sent, 8 becomes expected, and 9 stays
                    // queued.
                    if (pendingPackets.containsKey(new Long(expectedSequence))) 
                    {
                        // Remove
                        p = (byte[])pendingPackets.remove(new Long(expectedSequence));
                        expectedSequence++;
                        queuedBytes -= p.length;
                    } 
                    else 
                    {
                        // wait releases the lock until addPendingMessage calls notify, then the
                        // loop checks the map again.
                        pendingPackets.wait();
                    }
                }
                if (p != null) 
                {
                    // The send happens outside the lock so slow sending doesn't block new packets
                    // from being queued.
                    DesktopCommands.sendData(p);
                } 
            } 
            catch (Exception e)
            {
                // An exception is printed and the loop goes on; the sequence has already advanced,
                // so that packet is not retried.
                e.printStackTrace();
            }
        }
    }
    
    private int fetchNodeId()
    {
        return WebtopProperties.getInstance().getNodeID(-1);
    }
    
    /**
     * Sentinel for integer values missing from a message; updateDelay also uses it to mean no
     * delay chosen yet.
     */
    public final static int NO_VALUE = -1;
    private int updateDelay = NO_VALUE;
    
    /**
     * Sends ANNOUNCE_MIONET_STOP with the node ID to each connected peer, one after another,
     * waiting up to STOP_REQUEST_TIMEOUT_MS for each.
     */
    public void announceStop(int nodeID)
    {
        System.out.println("DeviceAppCommunicator.announceStop beginning");
        
        for (int i=0; i<MAX_CONNECTIONS; i++)
        {
            String nodeName = mioNetUserName(i);
            
            boolean isConnected = isChannelConnected(nodeName, true);
            
            System.out.println("DeviceAppCommunicator.announceStop index: " + i + " connected: " + isConnected);
            
            if (isConnected)
            {
                IpcXmlMessage request = new IpcXmlMessage(getChannelName(), nodeName, "ANNOUNCE_MIONET_STOP");
                request.setIntValue("ValueKey", nodeID);
                
                sendRequest(request, STOP_REQUEST_TIMEOUT_MS);
            }
        }
        
        System.out.println("DeviceAppCommunicator.announceStop ending");
    }
    
    /**
     * Sends ANNOUNCE_UPDATE_STOP to each connected peer in turn, waiting up to 10 s for each and
     * logging how long each took.
     */
    public void announceUpdateStop()
    {
        System.out.println("DeviceAppCommunicator.announceUpdateStop beginning");
        
        for (int i=0; i<MAX_CONNECTIONS; i++)
        {
            String nodeName = mioNetUserName(i);
            
            boolean isConnected = isChannelConnected(nodeName, true);
            
            System.out.println("DeviceAppCommunicator.announceUpdateStop index: " + i + " connected: " + isConnected);
            
            if (isConnected)
            {
                IpcXmlMessage request = new IpcXmlMessage(getChannelName(), nodeName, "ANNOUNCE_UPDATE_STOP");
                
                long startTime = System.currentTimeMillis();
                sendRequest(request, 10000);
                System.out.println("DeviceAppCommunicator.announceUpdateStop " 
                        + " dt:" + (System.currentTimeMillis() - startTime));
            }
        }
        
        System.out.println("DeviceAppCommunicator.announceUpdateStop ending");
    }
    
    /**
     * Asks every connected peer at the same time, one thread each, and polls updateDelay once a
     * second until a peer has set it or the timeout passes. With a 5000 ms timeout and a peer
     * answering 30 after 1.5 s, 30 is returned at the 2 s check; if no peer answers, the result is
     * 0.
     */
    public int chooseUpdateDelay(int timeout)
    {
        System.out.println("DeviceAppCommunicator.announceUpdateStop beginning");
        
        // This connection result is only logged and does not change what the method does.
        boolean isSane = isChannelConnected("MioNetDevice", true);
        
        System.out.println("Sane?: " + isSane);
        
        for (int i=0; i<MAX_CONNECTIONS; i++)
        {
            String nodeName = mioNetUserName(i);
            
            boolean isConnected = isChannelConnected(nodeName, true);
            
            System.out.println("DeviceAppCommunicator.announceUpdateStop index: " + i + " connected: " + isConnected);
            
            if (isConnected)
            {
                Runnable task = new ChooseUpdateDelayTask(nodeName, timeout);
                
                Thread thread = new Thread(task);
                thread.start();
            }
        }
        
        long startTime = System.currentTimeMillis();
        
        while ((System.currentTimeMillis() - startTime) < timeout)
        {
            // updateDelay is never reset here, so a value set by an earlier call is returned at
            // once.
            if (updateDelay != NO_VALUE)
                return updateDelay;
            
            ThreadUtil.sleep(1000);
        }
        
        System.out.println("DeviceAppCommunicator.announceUpdateStop ending");

        return 0;
    }
    
    /**
     * Sends one CHOOSE_UPDATE_DELAY request to one peer; its delay field is used as the request
     * timeout.
     */
    class ChooseUpdateDelayTask implements Runnable
    {
        public String nodeName;
        public int delay;
        
        public ChooseUpdateDelayTask(String nodeName, int delay)
        {
            this.nodeName = nodeName;
            this.delay = delay;
        }
        
        public void run()
        {
            IpcXmlMessage request = new IpcXmlMessage(getChannelName(), nodeName, "CHOOSE_UPDATE_DELAY");
            
            long startTime = System.currentTimeMillis();            
            IpcXmlMessage response = sendRequest(request, delay);
            System.out.println("DeviceAppCommunicator.announceUpdateStop " 
                    + " dt:" + (System.currentTimeMillis() - startTime));
            
            // A timed-out request or a reply without a value leaves updateDelay unchanged; any
            // valid reply overwrites it, so the last one to arrive wins.
            if (response == null)
                return;
            
            int nodeUpdateDelay = response.getIntValue("ValueKey", NO_VALUE);
            
            if (nodeUpdateDelay == NO_VALUE)
                return;
            
            setUpdateDelay(DeviceAppCommunicator.this, nodeUpdateDelay);
        }
    }
    
    /**
     * Writes the given instance's updateDelay and returns the value written.
     */
    public static int setUpdateDelay(DeviceAppCommunicator outer, int delay) { return outer.updateDelay = delay; }
    
    /**
     * Opens, writes one line to and closes a fixed append-mode file on each call; any failure is
     * only printed.
     */
    private static void logToFile(String msg)
    {
        try
        {
            PrintWriter pw = new PrintWriter(new FileOutputStream("c:\\pleaseWork.txt", true));
            pw.println(msg);
            pw.flush();
            pw.close();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    public static int getQueuedBytes()
    {
        return queuedBytes;
    }
}
