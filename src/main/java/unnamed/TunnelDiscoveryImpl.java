/*
 * Finds and keeps UDP tunnels to remote nodes through a discovery server, then watches them with
 * keep-alive exchanges. open() waits for the best local address to be chosen and runs discovery
 * cycles in discoverMappedTunnel(). Each cycle sends numbered segments with sendAndAwaitConfirm(),
 * fetches binding info for both nodes with requestBindingInfo(), and confirms a reachable remote
 * port with verifyBindingInformation(). Incoming packets enter through receive(): code-40
 * keep-alive requests are answered at once and noted in updatedTunnels, and every other message is
 * queued for takeMessage(), which matches on code and session id under
 * lockMessages()/unlockMessages(). The run() loop moves pending updates into monitoredTunnels and
 * starts keep-alive checks for idle tunnels, while a shared timingInfo list (start time at index
 * 0, timeout at index 1) is passed down and rewritten by the discovery methods.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The constructor starts the monitor thread at once, but every send path dereferences
 * packetSender, so dispatch() must have run before open() or any incoming packet reaches
 * receive().
 */
public class TunnelDiscoveryImpl implements TunnelHandler, Runnable {
    /**
     * Read once at class load from the "oasis" bundle and used as milliseconds in Thread.sleep;
     * initialWait is the first retry wait, doubled after each miss and capped at maxWait, e.g. 100
     * and 800 give 100, 200, 400, 800, 800.
     */
    private static final int initialWait   = ResourceBundles.getInt("oasis", "InitialWait");
    private static final int maxWait       = ResourceBundles.getInt("oasis", "MaxWait");
    /**
     * Time budget for reopening a dropped tunnel, and the fresh budget added for each verification
     * step in discoverMappedTunnel().
     */
    private static final int monitorWait   = ResourceBundles.getInt("oasis", "MonitorWait");
    private static final String portHogTest = ResourceBundles.getString("oasis", "PortHogTest").trim();
    /**
     * Only the text "true", in any letter case, enables the flag; any other value disables it.
     */
    private static final boolean portHogTestEnabled = "true".equalsIgnoreCase(portHogTest);
    private static final int portHogTestWaitTime   = ResourceBundles.getInt("oasis", "PortHogTestWaitTime");
    /**
     * attemptCycles caps discovery cycles in open(); discoverPorts is how many consecutive server
     * ports receive segments; retryPorts is how many extra ports are tried after a failed
     * verification; portsRequiredPerCycle is the server-port shift between cycles.
     */
    private static final int attemptCycles  = ResourceBundles.getInt("oasis", "AttemptCycles");
    private static final int discoverPorts  = ResourceBundles.getInt("oasis", "DiscoverPorts");
    private static final int retryPorts    = ResourceBundles.getInt("oasis", "RetryPorts");
    private static final int portsRequiredPerCycle = ResourceBundles.getInt("oasis", "PortsRequiredPerCycle");
    /**
     * Pause after each retry segment before binding info is fetched again.
     */
    private static final int symmDiscoverWaitTime = ResourceBundles.getInt("oasis", "SymmDiscoverWaitTime");
    /**
     * Total time one local address may spend waiting for its NIC probe reply.
     */
    private static final int findBestNicPerNicWait = ResourceBundles.getInt("oasis", "FindBestNICPerNICWait");
    private static final String generalDebug = ResourceBundles.getString("oasis", "GeneralDebug").trim();
    private static final String monitorDebug = ResourceBundles.getString("oasis", "MonitorDebug").trim();
    private static final String errorLogging = ResourceBundles.getString("oasis", "ErrorLogging").trim();
    private static final boolean generalDebugEnabled = "true".equalsIgnoreCase(generalDebug);
    private static final boolean monitorDebugEnabled = "true".equalsIgnoreCase(monitorDebug);
    private static final boolean errorLoggingEnabled = "true".equalsIgnoreCase(errorLogging);
    /**
     * monitorPollInterval is the sleep between monitor passes; keepAliveInterval is the wait after
     * each keep-alive request; noKeepAliveResponseLimit is the total wait, so 1000 and 5000 allow
     * up to five requests.
     */
    private static final int monitorPollInterval = ResourceBundles.getInt("oasis", "MonitorPollInterval");
    private static final int inactivityThreshold = ResourceBundles.getInt("oasis", "InactivityThreshold");
    private static final int keepAliveInterval = ResourceBundles.getInt("oasis", "KeepAliveInterval");
    private static final int noKeepAliveResponseLimit = ResourceBundles.getInt("oasis", "NoKeepAliveResponseLimit");

	/**
	 * Static, so shared by every instance; bestNicSearchStarted stops a second search and is
	 * cleared again when no address answered, which lets a later open() start a new one.
	 */
	private static boolean bestNicFound = false;
	private static boolean bestNicSearchStarted = false;
	/**
	 * Stored for the search task, which reads them back in findBestNicWork().
	 */
	private static String discoveryServerHost;
	private static int discoveryServerPort;

	/**
	 * Stays -1 until dispatch() supplies the real id.
	 */
	private long nodeId = -1;
	private TunnelEndpoint packetSender = null;	
	/**
	 * Queue of received messages, newest at index 0; access is guarded by the messagesUnlocked
	 * flag through lockMessages()/unlockMessages(), not by the Vector's own lock.
	 */
	private Vector receivedMessages = new Vector();
	private boolean messagesUnlocked = true;
	/**
	 * Both maps are keyed by the remote node id as a Long; updatedTunnels holds new addresses seen
	 * in incoming keep-alives until run() or the discovery methods consume them.
	 */
	private Hashtable monitoredTunnels = new Hashtable();
	private Hashtable updatedTunnels = new Hashtable();

	/**
	 * One field for all tunnels, so at most one keep-alive check is started per
	 * inactivityThreshold window, whichever tunnel is idle.
	 */
	private long lastRestartTime = 0;


	public TunnelDiscoveryImpl() {
	    Thread p = new Thread(this);
	    p.start();
	}

    /**
     * Sets the identity put into every outgoing record and the endpoint all packets are sent
     * through.
     */
    public void dispatch(long nodeId, TunnelEndpoint packetSender) {
		this.nodeId = nodeId;
		this.packetSender = packetSender;
		System.out.println("TunnelDiscoveryImpl init");
    }


	/**
	 * Monitor loop:
	 *   -> applies pending tunnel updates to the monitored tunnels
	 *   -> starts a keep-alive check for tunnels that have been inactive too long
	 */
    public void run() {

		// The loop has no exit condition and runs for the life of the process.
		while (true) {
			
			if (monitorDebugEnabled) {
			    System.out.println("MONITORED CONNECTIONS [" + monitoredTunnels.size() + "]");
			}
			

			Enumeration enumm = monitoredTunnels.keys();
			//
			// loop over each monitored tunnel, and see if any action should
			// be taken
			//
			while (enumm.hasMoreElements()) {

				Long key = (Long) enumm.nextElement();

				// get monitored tunnel and updated tunnel (if any)
				MappedNetworkInfo existingTunnel = (MappedNetworkInfo) monitoredTunnels.get(key);
				MappedNetworkInfo updatedTunnel = (MappedNetworkInfo) updatedTunnels.get(key);
				// The entry can vanish between reading its key and this lookup, because close()
				// may run on another thread.
				if (existingTunnel == null) {
					continue;
				}

				// apply a pending update if its port differs from the monitored tunnel
				if (updatedTunnel != null) {
				    String updatedHost = updatedTunnel.getHost();
				    int updatedHostPort = updatedTunnel.getPort();

				    String oldHost = existingTunnel.getHost();
				    int oldPort = existingTunnel.getPort();

				    // Only the port is compared; an update with a new host but the same port is
				    // dropped by the remove below without being applied.
				    if (oldPort != updatedHostPort) {
						if (generalDebugEnabled) {
							System.out.println("UPDATING TUNNEL [" + updatedTunnel + "]");
						}
						packetSender.updateTunnel(updatedTunnel);
						// close() then accept() replaces the map entry under the same remote id
						// with the updated tunnel.
						close(existingTunnel);
						accept(updatedTunnel);
				    }
				    updatedTunnels.remove(key);
				}


				// get absolute time since last connection status update
				long lastTimeStamp = existingTunnel.getLastSeen();
				long currentTimeStamp = System.currentTimeMillis();
				long timeSinceLastActivity = currentTimeStamp - lastTimeStamp;

				// A lastSeen of 0 or less is never treated as idle. Example with a 30000 ms
				// threshold: last seen 40 s ago and last restart 35 s ago starts a check; last
				// restart 10 s ago does not.
				if ((lastTimeStamp > 0) && (timeSinceLastActivity > inactivityThreshold) && (currentTimeStamp - lastRestartTime >= inactivityThreshold)) {
					if (generalDebugEnabled) {
						System.out.println("Inactivity threshold reached, time since last activity [" + timeSinceLastActivity + "]");
					}
					long remoteId = existingTunnel.getRemoteId();
					String host = existingTunnel.getHost();
					int port = existingTunnel.getPort();
					try {
					    // task type 0: keep-alive check for the given remote node
					    Thread r = new TaskThread(this, 0, new Object[] {new Long(remoteId)});
					    r.start();

					    // Stamped only once the thread has started, so a failed start does not
					    // hold back the next attempt.
					    lastRestartTime = currentTimeStamp;
					} catch(Exception e) {
					    if (errorLoggingEnabled) {
					    	System.err.println(e);
					    	e.printStackTrace();
					    }
					}
				}

			}
		    // An interrupt is only printed; the loop keeps polling.
		    try { Thread.sleep(monitorPollInterval); } catch(InterruptedException e) { e.printStackTrace(); }
		}

    }

    /**
     * A hand-made lock: waits until the flag is true, takes it and returns the shared Vector,
     * which the caller must release with unlockMessages(). Interrupts are ignored, and calling it
     * again before unlocking waits indefinitely.
     */
    public synchronized Vector lockMessages() {
		while (messagesUnlocked != true) {
		    try {
				wait();
		    } catch(InterruptedException e) { }
		}

		messagesUnlocked = false;
		notifyAll();

		return receivedMessages;
    }


    /**
     * Waits while the flag is already true, so an unlock without a prior lock blocks until some
     * thread takes the lock.
     */
    public synchronized void unlockMessages() {
		while (messagesUnlocked != false) {
		    try {
				wait();
		    } catch(InterruptedException e) { }
		}

		messagesUnlocked = true;
		notifyAll();
    }

    /**
     * Empties the whole shared queue, including replies that other waiting callers have not yet
     * taken.
     */
    public void clearMessages() {
		Vector v = lockMessages();
		v.clear();
		unlockMessages();
    }


	public void shutdown() {
	}



	/**
	 * Repeats a code-40 request to the tunnel's address until a code-41 reply with the same
	 * session id arrives or the limit is spent. On success lastSeen is refreshed; on failure the
	 * tunnel is dropped and rediscovered through open() with monitorWait as budget. If the id is
	 * not monitored, mni is null, the loop is skipped and the exception from close(null) reaches
	 * the outer catch.
	 */
	public void sendKeepAlive(long remoteId) {

		try {
		    int timeout = 0;
		    MappedNetworkInfo mni = (MappedNetworkInfo) monitoredTunnels.get(new Long(remoteId));
		    boolean responseReceived = false;

		    SessionRecord sr = new SessionRecord();
		    // 40 = keep-alive request
		    sr.setCode(40);
		    // Start and end times carry the sender and destination node ids here; receive() reads
		    // getStartTime() as the sender's id.
		    sr.setStartTime(nodeId);
		    sr.setEndTime(remoteId);
		    sr.setSessionId(SessionRecord.nextRandomId());
			long sessionId = sr.getSessionId();

		    // Only sleep time is counted, not send time; with a 1000 ms interval and a 3000 ms
		    // limit, three requests go out.
		    while (!responseReceived && (timeout < noKeepAliveResponseLimit) && (mni != null)) {

				// The record carries this tunnel's discovery server, which a peer that does not
				// know this node stores from the first entry in receive().
				sr.setSingleEntry(mni.getServerHost(), mni.getServerPort());

				try {
					String destHostKA = mni.getHost();
					int destPortKA = mni.getPort();
					byte[] bytesKA = SessionRecord.serialize(sr);
					DatagramPacket dpKA = new DatagramPacket(bytesKA, bytesKA.length, InetAddress.getByName(destHostKA), destPortKA);

					if (monitorDebugEnabled) {
					    System.out.println("Node [" + nodeId + "] sending keep alive request to Dest Node [" + remoteId + "]");
					}
					packetSender.sendPacket(dpKA);
				} catch(Exception e) {
				    System.out.println("TunnelDiscoveryImpl.generateKeepAlive " + e);
				}

		    	try { Thread.sleep(keepAliveInterval); } catch(InterruptedException e) { e.printStackTrace(); }

		    	//
		    	// look for keep-alive confirmation (41) from destination node
		    	//
		    	SessionRecord confirmRequestReceived = takeMessage(41, sessionId);

		    	if (confirmRequestReceived != null) {

					if (monitorDebugEnabled) {
				    	System.out.println("Node [" + nodeId + "] received keep alive response from Dest Node [" + remoteId + "]");
					}
					long currentTimeStamp = System.currentTimeMillis();
					// A fresh lastSeen keeps run() from treating this tunnel as idle again until
					// the threshold passes.
					mni.setLastSeen(currentTimeStamp);

					if (monitorDebugEnabled) {
					    try {
							long lastTimeStamp = mni.getLastSeen();
							System.out.println("lastTimeStamp [" + lastTimeStamp + "], currentTimeStamp [" + currentTimeStamp + "] for Node [" + remoteId + "]");
					    } catch (Throwable T) {
					    	System.out.println("TunnelDiscoveryImple error java.sql.Timestamp");
					    }	
					}
					responseReceived = true;
		    	} else {
				    timeout += keepAliveInterval;
				}
		    }

		    if (!responseReceived) {

				if (errorLoggingEnabled) {
				    System.out.println("Node [" + nodeId + "] detected dropped connection to Dest Node [" + remoteId + "]");
				}
				close(mni);

				// May return null when no tunnel is found within monitorWait; the tunnel then
				// stays out of monitoredTunnels.
				MappedNetworkInfo reactivatedTunnel = open(remoteId, mni.getServerHost(), mni.getServerPort(), monitorWait);

				if (reactivatedTunnel != null) {
					if (errorLoggingEnabled) {
						System.out.println("UPDATING TUNNEL AFTER DETECTED DROP [" + reactivatedTunnel + "]");
					}
					packetSender.updateTunnel(reactivatedTunnel);
					accept(reactivatedTunnel);
				}
		    }
		} catch(Exception e) {
		    if (errorLoggingEnabled) {
		    	System.err.println(e);
		    	e.printStackTrace();
		    }
		}
    }



    /**
     * Resends one record under a fixed session id, doubling the wait after each miss, until a
     * reply of inMsgType with that id is queued or the shared budget is spent. Elapsed time is
     * measured from timingInfo index 0, not from this call, so earlier steps use up the same
     * budget.
     */
    public boolean sendAndAwaitConfirm(int outMsgType,
		    	int inMsgType,
		    	String serverHost,
		    	int serverPort,
		    	ArrayList timingInfo) {

		boolean confirmReceived = false;
		int currentWait = TunnelDiscoveryImpl.initialWait;
		long firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
		int timeout = ((Integer) timingInfo.get(1)).intValue();
		long timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;

        if (generalDebugEnabled) {
	    	System.out.println("---> TunnelDiscoveryImpl.java::sendInfoAndConfirmReceipt() outMsgType = [" + outMsgType + "] timeSinceFirstTransmission = [" + timeSinceFirstTransmission + "] timeout = [" + timeout + "]");
		}

		// If the budget is already spent, nothing is sent and false is returned.
		if (timeSinceFirstTransmission < timeout) {
	    	SessionRecord sendInfoToServer = new SessionRecord();
	    	sendInfoToServer.setCode(outMsgType);
	    	sendInfoToServer.setStartTime(nodeId);
	    	sendInfoToServer.setSessionId(SessionRecord.nextRandomId());
	    	sendInfoToServer.setSingleEntry(serverHost, serverPort);
			long targetSessionId = sendInfoToServer.getSessionId();

            // Example with initialWait 100, maxWait 400, timeout 1000: sleeps of 100, 200, 400,
            // 400 leave elapsed at 100, 300, 700, 1100, so four sends are made before giving up.
            while ((confirmReceived != true) && (timeSinceFirstTransmission < timeout)) {
				try {
					byte[] bytes = SessionRecord.serialize(sendInfoToServer);
					DatagramPacket dp = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(serverHost), serverPort);
					packetSender.sendPacket(dp);
				} catch(Exception e) {
	    			System.out.println("TunnelDiscoveryImpl.sendInfoAndConfirmReceipt " + e);
				}

				try { Thread.sleep(currentWait); } catch(InterruptedException e) { e.printStackTrace(); }

				if (takeMessage(inMsgType, targetSessionId) != null) {
					confirmReceived = true;
				} else {
					timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;
					currentWait *= 2;
					if (currentWait > maxWait) {
						currentWait = maxWait;
					}

					if (generalDebugEnabled) {
						System.out.println("WAITING FOR INFO RESPONSE: inMsgType = [" + inMsgType + "] serverPort = [" + serverPort  + "] currentWait = [" + currentWait + "] timeSinceFirstTransmission = [" + timeSinceFirstTransmission + "] timeout = [" + timeout + "]");
					}

				}
            }
		}
		return confirmReceived;
    }





	/**
	 * Looks up binding info for a node, first in the update map, then in the
	 * monitored map, otherwise by asking the discovery server.
	 */
	public SessionRecord requestBindingInfo(long remoteId,
		    	String serverHost,
		    	int serverPort,
		    	ArrayList timingInfo) {

	    // Both local maps are checked again on every pass, so a tunnel recorded by receive()
	    // during the wait ends the loop without a server reply; null is returned when the budget
	    // runs out.
	    SessionRecord retVal = null;

        SessionRecord sendBindInfoRequest = new SessionRecord();
        // 30 = bind info request
        sendBindInfoRequest.setCode(30);
        sendBindInfoRequest.setStartTime(nodeId);
        sendBindInfoRequest.setEndTime(remoteId);
        sendBindInfoRequest.setSingleEntry(serverHost, serverPort);
        SessionRecord inFlightRecord = null;

        int currentWait = TunnelDiscoveryImpl.initialWait;

		long firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
		int timeout = ((Integer) timingInfo.get(1)).intValue();
		long timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;
		// Chosen once, so a code-31 reply to any of the repeated requests matches.
		long targetSessionId = SessionRecord.nextRandomId();
		sendBindInfoRequest.setSessionId(targetSessionId);

	    boolean foundRemoteBindInfo = false;

	    while ((!foundRemoteBindInfo) && (timeSinceFirstTransmission < timeout)) {

			MappedNetworkInfo updatedTunnel = null;

			if ((updatedTunnel = (MappedNetworkInfo) updatedTunnels.get(new Long(remoteId))) != null) {

				// Built from the tunnel itself rather than from a server reply.
				retVal = new SessionRecord(updatedTunnel);

        		if (generalDebugEnabled) {
					StringBuffer sb = new StringBuffer();
					sb.append("Binding info for Node [").append(retVal.getEndTime()).append("]");
					List l = retVal.getEntries();
					for (int i = 0; i < l.size(); i++) {
					    BindingEntry be = (BindingEntry) l.get(i);
					    sb.append(" [").append(be.getHost()).append(":").append(be.getPort()).append("]");
					    boolean isSymmetric = be.isSymmetric();
					    if (isSymmetric) {
							sb.append(" [symm=").append(isSymmetric).append(", inc=").append(be.isIncremental()).append(", incSize=").append(be.getIncrementSize()).append("]");
					    }
					}
					sb.append(" found in UPDATE map");
					System.out.println(sb.toString());
        		}

				foundRemoteBindInfo = true;
				break;

			} else if ((updatedTunnel = (MappedNetworkInfo) monitoredTunnels.get(new Long(remoteId))) != null) {

				retVal = new SessionRecord(updatedTunnel);

        		if (generalDebugEnabled) {
					StringBuffer sb = new StringBuffer();
					sb.append("Binding info for Node [").append(retVal.getEndTime()).append("]");
					List l = retVal.getEntries();
					for (int i = 0; i < l.size(); i++) {
					    BindingEntry be = (BindingEntry) l.get(i);
					    sb.append(" [").append(be.getHost()).append(":").append(be.getPort()).append("]");
					    boolean isSymmetric = be.isSymmetric();
					    if (isSymmetric) {
							sb.append(" [symm=").append(isSymmetric).append(", inc=").append(be.isIncremental()).append(", incSize=").append(be.getIncrementSize()).append("]");
					    }
					}
					sb.append(" found in LOCAL map");
					System.out.println(sb.toString());
        		}

				foundRemoteBindInfo = true;
				break;

			} else {

    			try {
    				if (generalDebugEnabled) {
		    			System.out.println("Node [" + nodeId + "] sending bind info request to Discovery Server [" + serverHost + ":" + serverPort + "] for Node [" + remoteId + "]");
    				}
					byte[] bytes = SessionRecord.serialize(sendBindInfoRequest);
					DatagramPacket dp = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(serverHost), serverPort);
					packetSender.sendPacket(dp);

    			} catch(Exception e) {
    				e.printStackTrace();
    			}

    			try { Thread.sleep(currentWait); } catch(InterruptedException e) { e.printStackTrace(); }

    			// 31 = bind info response
	    		if ((inFlightRecord = takeMessage(31, targetSessionId)) != null) {

	    			retVal = inFlightRecord;

        			if (generalDebugEnabled) {
		    			StringBuffer sb = new StringBuffer();
					    sb.append("Node [").append(nodeId).append("] received binding info for Node [").append(retVal.getEndTime()).append("]");
					    List l = retVal.getEntries();
					    for (int i = 0; i < l.size(); i++) {
							BindingEntry be = (BindingEntry) l.get(i);
							sb.append(" [").append(be.getHost()).append(":").append(be.getPort()).append("]");
							boolean isSymmetric = be.isSymmetric();
							if (isSymmetric) {
							    sb.append(" [symm=").append(isSymmetric).append(", inc=").append(be.isIncremental()).append(", incSize=").append(be.getIncrementSize()).append("]");
							}
					    }
					    System.out.println(sb.toString());
        			}

    				foundRemoteBindInfo = true;
    				break;

				} else {
    				timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;
    				currentWait *= 2;
    				if (currentWait > maxWait) {
						currentWait = maxWait;
    				}

    				if (generalDebugEnabled) {
	    				System.out.println("UNABLE TO FINDING BINDING INFO: currentWait = [" + currentWait + "] timeSinceFirstTransmission = [" + timeSinceFirstTransmission + "] timeout = [" + timeout + "]");
    				}

				}
			}
        }
        return retVal;
    }


    /**
     * Tries basePort and then each higher port, pausing 200 ms after each failed bind, until one
     * binds or 65535 is passed; null comes back only when every port fails. Example: if 6500 is
     * taken and 6501 is free, the socket binds to 6501, which the debug line reports.
     */
    private static DatagramSocket openSocket(InetAddress localNIC, int basePort) {
    	DatagramSocket retVal = null;
  	  	boolean successfulOpen = false;
        int currentPort = basePort;
        while (!successfulOpen && (currentPort <= 65535)) {
     	   try {
        		retVal = new DatagramSocket(currentPort, localNIC);
        		successfulOpen = true;
     	   } catch(Throwable e) {
     		   e.printStackTrace();
     		   successfulOpen = false;
     		   currentPort++;
     		   try { Thread.sleep(200L); } catch(Exception e2) { ; }
     	   }
        }
        if (generalDebugEnabled) {
    	    System.out.println("TunnelDiscoveryImpl established DatagramSocket on [" + localNIC + ":" + currentPort  + "]");
        }
        return retVal;
    }

    /**
     * Kicks off thread that will analyze best NIC
     */
	public synchronized void startFindBestNic(String discoveryServerHost, int discoveryServerPort) {
		if (!bestNicSearchStarted) {
		    TunnelDiscoveryImpl.discoveryServerHost = discoveryServerHost;
		    TunnelDiscoveryImpl.discoveryServerPort = discoveryServerPort;
		    // task type 1: best NIC search
		    Thread p = new TaskThread(this, 1, null);
		    p.start();
		    bestNicSearchStarted = true;
		    if (generalDebugEnabled) {
			System.out.println("(+) findBestNIC Thread started");
		    }
		}

	}



	/**
	 * For each non-loopback local address, binds a socket, starts a receive task on it and sends
	 * code-46 probes with doubling waits until a code-47 reply arrives. The address with the
	 * lowest measured latency is handed to packetSender. Each probe socket is closed after its
	 * turn, and only the chosen address and port are passed on.
	 */
	public void findBestNicWork() {

		String discoveryServerHost = TunnelDiscoveryImpl.discoveryServerHost;
		int discoveryServerPort = TunnelDiscoveryImpl.discoveryServerPort;
		int basePort = RandomUtil.nextInt(PortConstants.BASE_PORT + 1001, 1000);
		try {
			//
			// loop over all local IP addresses found, and determine which lowest latency route exists
			//
			InetSocketAddress bestSocketAddress = null;
			long bestLatency = -1;
			Enumeration devices = NetworkInterface.getNetworkInterfaces();
			while (devices.hasMoreElements()) {
				NetworkInterface nic = (NetworkInterface) devices.nextElement();
				Enumeration addresses = nic.getInetAddresses();
				// Reset for each interface, so each address gets the full per-address wait.
				long timeout = findBestNicPerNicWait;

				while (addresses.hasMoreElements()) {
					InetAddress inetAddr = (InetAddress) addresses.nextElement();
					// skip loopback addresses
					if (!inetAddr.isLoopbackAddress()) {
		    			boolean confirmReceived = false;
		
		  	  			DatagramSocket localSocket = openSocket(inetAddr, basePort);
		  	  			if (localSocket == null) {
		  	  				// Only when no port up to 65535 could be bound on this address.
		  	  				continue;
		  	  			}
						long currentWait = TunnelDiscoveryImpl.initialWait;
						long firstTransmissionTime = System.currentTimeMillis();
						long timeSinceFirstTransmission = 0;
		    			// task type 2: receive on the given socket
		    			Thread t = new TaskThread(this, 2, new Object[] {localSocket});
		    			t.start();

		    			long respTime = -1;

						while ((confirmReceived != true) && (timeSinceFirstTransmission < timeout)) {

						    // Each attempt gets a new session id, so only a reply to the latest
						    // probe matches; a late reply to an earlier probe stays in the queue.
						    SessionRecord nicProbeRequest = new SessionRecord();
						    // 46 = NIC probe request
						    nicProbeRequest.setCode(46);
						    nicProbeRequest.setStartTime(nodeId);
						    nicProbeRequest.setSessionId(SessionRecord.nextRandomId());
						    nicProbeRequest.setSingleEntry(discoveryServerHost, discoveryServerPort);
						    SessionRecord inFlightRecord = null;
						    long targetSessionId = nicProbeRequest.getSessionId();

						    try {

								if (generalDebugEnabled) {
								    System.out.println("Node [" + nodeId + "] sending NIC Probe to Discovery Server [" + discoveryServerHost + ":" + discoveryServerPort + "] from IP [" + inetAddr.getHostAddress() + "]");
								}
								byte[] bytes = SessionRecord.serialize(nicProbeRequest);
								DatagramPacket dp = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(discoveryServerHost), discoveryServerPort);
								localSocket.send(dp);
						    } catch(Exception e) {
						    	System.out.println("TunnelDiscoverImple.findBestNICWork exception on " + discoveryServerHost + ":" + discoveryServerPort);
						    }

						    try { Thread.sleep(currentWait); } catch(InterruptedException e) { e.printStackTrace(); }

						    // 47 = NIC probe response
						    if ((inFlightRecord = takeMessage(47, targetSessionId)) != null) {
								confirmReceived = true;

								if (generalDebugEnabled) {
								    System.out.println("Node [" + nodeId + "] received NIC Probe response for IP [" + inetAddr.getHostAddress() + "]");
								}

								// lastUpdate is stamped in receive() on arrival, and latency
								// counts from the first probe, retries included; first probe at
								// 1000 and reply stamped at 1045 gives 45.
								respTime = inFlightRecord.getLastUpdate() - firstTransmissionTime;

						    } else {
								timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;
								currentWait *= 2;
								if (currentWait > maxWait) {
								    currentWait = maxWait;
								}

								 if (generalDebugEnabled) {
									 System.out.println("UNABLE TO FIND NIC PROBE RESPONSE: currentWait = [" + currentWait + "] timeSinceFirstTransmission = [" + timeSinceFirstTransmission + "] timeout = [" + timeout + "]");
								 }
						    }
						}

		    			// Strict less-than, so on a tie the earlier address is kept.
		    			if (confirmReceived && (respTime > -1) && ((bestLatency == -1) || (respTime < bestLatency))) {
							// Read before the socket is closed below; only the address and port
							// survive.
							bestSocketAddress = (InetSocketAddress) localSocket.getLocalSocketAddress();
							bestLatency = respTime;
		    			}

		    			localSocket.close();
					}
				}
			}

			if (bestSocketAddress != null) {
				if (generalDebugEnabled) {
					System.out.println("Best DatagramSocket found = [" + bestSocketAddress.getHostName() + ":" + bestSocketAddress.getPort() + "], response time = [" + bestLatency + "]");
				}



				if (packetSender != null) {
					packetSender.updateSocketBinding(bestSocketAddress);
				}

				bestNicFound = true;

			} else {
				// Lets a later open() start a new search; until one succeeds, open() keeps polling
				// and never runs a discovery cycle.
				bestNicSearchStarted = false;
			}
		} catch(SocketException e) {
			e.printStackTrace();
		}
    	if (generalDebugEnabled) {
    		System.out.println("(-) findBestNIC Thread finished -> bestNICFound = [" + bestNicFound + "]");
    	}

	}

   /**
    * Tries to discover a mapped tunnel to the remote node within the given timeout,
    * cycling over discovery server port ranges. Waits for the best NIC search first.
    */
	public MappedNetworkInfo open(long remoteId, String serverHost, int serverPort, int timeout) {

	    if (generalDebugEnabled) {
    		System.out.println("---> BEGIN TunnelDiscoveryImpl.java::getMappedNetworkInfo()");
	    }

	    if (monitoredTunnels.size() == 0) {
			startFindBestNic(serverHost, serverPort);
	    }


	    MappedNetworkInfo retVal = null;

		// Elapsed starts at 0, so at least one pass runs whenever attemptCycles and timeout are
		// positive.
		long firstTransmissionTime = System.currentTimeMillis();
		int currentWait = TunnelDiscoveryImpl.initialWait;
		ArrayList timingInfo = new ArrayList();
		timingInfo.add(new Long(firstTransmissionTime));
		// Shared with every callee: index 0 may be pushed forward by injectPortHogWait() and index
		// 1 is rewritten during verification, which is why both are read back after each call.
		timingInfo.add(new Integer(timeout));

		int numDiscoveryPortCycles = 0;
		long timeSinceFirstTransmission = 0;

		while ((numDiscoveryPortCycles < TunnelDiscoveryImpl.attemptCycles) && (timeSinceFirstTransmission < timeout) && (retVal == null)) {

			if (bestNicFound) {

    			// Each cycle shifts the server base port; with serverPort 7000 and 20 ports per
    			// cycle, cycle index 2 starts at 7040.
    			retVal = discoverMappedTunnel(remoteId, serverHost, serverPort + (TunnelDiscoveryImpl.portsRequiredPerCycle * numDiscoveryPortCycles), timingInfo);

				firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
    			timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;

    			numDiscoveryPortCycles++;
			} else {

				// flow of control is different here, won't count cycles if best NIC is not found
				try { Thread.sleep(1000); } catch(InterruptedException e) { e.printStackTrace(); }

				firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
				timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;
			}
		}

	    if (generalDebugEnabled) {
    		System.out.println("---> END TunnelDiscoveryImpl.java::getMappedNetworkInfo() networkInfo = " + retVal);
	    }

	    return retVal;
	}

	/**
	 *
	 * Return information about a tunnel to a remote host, if one is found
	 *
	 */
	public MappedNetworkInfo discoverMappedTunnel(long remoteId,
			    	String serverHost,
			    	int serverPort,
			    	ArrayList timingInfo) {

	    MappedNetworkInfo retVal = null;
		long firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
		int timeout = ((Integer) timingInfo.get(1)).intValue();
		long timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;

		clearMessages();

		// send info segments to server (codes 0.., confirmed with codes 20..)
		for (int i = 0; i < discoverPorts; i++) {

			// Segment i uses code i on port serverPort+i and waits for code 20+i; with
			// discoverPorts 3 that is codes 0, 1, 2 on P, P+1, P+2, confirmed by 20, 21, 22. The
			// result is not checked, so unconfirmed segments do not stop the cycle.
			sendAndAwaitConfirm(0 + i,
								    	20 + i,
								    	serverHost,
								    	serverPort + i,
								    	timingInfo);
		}

		firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
		timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;

        if (generalDebugEnabled) {
	    	System.out.println("AFTER SENDING PARTS: timeSinceFirstTransmission = [" + timeSinceFirstTransmission + "] timeout = [" + timeout + "]");
		}

	    //
	    // Once info sent, request binding info for both nodes
	    //

        SessionRecord intBind = requestBindingInfo(nodeId, serverHost, serverPort, timingInfo);
        SessionRecord extBind = requestBindingInfo(remoteId, serverHost, serverPort, timingInfo);

		firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
		timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;

        if (generalDebugEnabled) {
	    	System.out.println("AFTER RECEIVING BINDING INFOs: timeSinceFirstTransmission = [" + timeSinceFirstTransmission + "] timeout = [" + timeout + "]");
		}

		// DEBUG INJECTION - SIMULATE SLEEP WHILE AWAITING BINDING INFO
		injectPortHogWait(timingInfo);


   		// When either binding is missing, verification is skipped and index 1 is left as it was.
   		if ((intBind != null) && (extBind != null)) {

			firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
			timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;
			// Gives verification a fresh budget measured from the fixed start; elapsed 4000 and
			// monitorWait 3000 set the timeout to 7000, leaving 3000 ms.
			timingInfo.set(1, new Integer((int) timeSinceFirstTransmission + monitorWait));
			if ((retVal = verifyBindingInformation(serverHost, serverPort, intBind, extBind, timingInfo)) == null) {

				for (int i = 0; (retVal == null) && (i < retryPorts); i++) {

					firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
					timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;
					timingInfo.set(1, new Integer((int) timeSinceFirstTransmission + monitorWait));

					// Retry i continues the numbering past the first segments; with discoverPorts
					// 3, retry 0 sends code 3 to P+3 and waits for 23.
					sendAndAwaitConfirm(0 + discoverPorts + i,
								   		 	0 + discoverPorts + i + 20,
								    		serverHost,
								    		serverPort + discoverPorts + i,
								    		timingInfo);

			        try { Thread.sleep(symmDiscoverWaitTime); } catch(InterruptedException e) { e.printStackTrace(); }
					intBind = requestBindingInfo(nodeId, serverHost, serverPort, timingInfo);
					extBind = requestBindingInfo(remoteId, serverHost, serverPort, timingInfo);

					// DEBUG INJECTION - SIMULATE SLEEP WHILE AWAITING BINDING INFO
					injectPortHogWait(timingInfo);

					firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
					timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;
					timingInfo.set(1, new Integer((int) timeSinceFirstTransmission + monitorWait));

					if ((intBind != null) && (extBind != null)) {

						retVal = verifyBindingInformation(serverHost, serverPort, intBind, extBind, timingInfo);

					}
				}
			}

			firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
			timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;

			if (generalDebugEnabled) {
				System.out.println("AFTER VERIFYING BINDING INFO: timeSinceFirstTransmission = [" + timeSinceFirstTransmission + "] timeout = [" + timeout + "]");
			}

	        if (generalDebugEnabled) {
	    		System.out.println("---> TunnelDiscoveryImpl.java::getMappedNetworkInfo() networkInfo = " + retVal);
		    }
	    	if (retVal != null) {

				// An existing entry is replaced through close() then accept(), and the put below
				// stores retVal either way.
				MappedNetworkInfo removedTunnel = (MappedNetworkInfo) monitoredTunnels.get(new Long(remoteId));
				if (removedTunnel != null) {
				    close(removedTunnel);
				    accept(retVal);
				}
				// Stamped so the monitor loop treats the tunnel as active from now on.
				retVal.setLastSeen(System.currentTimeMillis());
				monitoredTunnels.put(new Long(remoteId), retVal);
			}

			// Restores the caller's timeout so open() compares the next cycle against it.
			timingInfo.set(1, new Integer(timeout));
        }

		// Drops replies left over from this cycle before returning.
		clearMessages();

	    return retVal;
	}


	/**
	 * Verifies the remote binding: first via known tunnels (update map, then
	 * monitored map), otherwise by sending keep-alive requests to each entry of
	 * the remote binding info, spraying over incremented ports for symmetric entries.
	 */
	public MappedNetworkInfo verifyBindingInformation(String discoveryServerHost,
							int discoveryServerPort,
							SessionRecord intBind,
							SessionRecord extBind,
							ArrayList timingInfo) {

		MappedNetworkInfo retVal = null;
		String remoteHost = null;
		// The remote node's id is taken from the end time of its binding record.
		long remoteId = extBind.getEndTime();
		int currentWait = TunnelDiscoveryImpl.initialWait;

		long firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
		int timeout = ((Integer) timingInfo.get(1)).intValue();
		long timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;

        if (generalDebugEnabled) {
    		System.out.println("---> TunnelDiscoveryImpl.java::verifyBindingInformation() timeout = " + timeout);
	    }

		try {
			if ((retVal = (MappedNetworkInfo) updatedTunnels.get(new Long(remoteId))) != null) {

				// Removed before the probe, so an update-map entry is tried only once.
				updatedTunnels.remove(new Long(remoteId));

				if (sendAndAwaitConfirm(
				    	40,
				    	41,
				    	retVal.getHost(),
				    	retVal.getPort(),
				    	timingInfo)) {

					if (generalDebugEnabled) {
						System.out.println("!!! VERIFIED BINDING USING LOCAL UPDATE MAP !!!");
					}

					return retVal;
				} else {
					// Only the local budget grows; timingInfo is unchanged.
					timeout += monitorWait;
				}


			}

			// This replaces any update-map entry that failed its probe, so retVal is null here
			// unless a monitored tunnel exists.
			if ((retVal = (MappedNetworkInfo) monitoredTunnels.get(new Long(remoteId))) != null) {

				if (sendAndAwaitConfirm(
				    	40,
				    	41,
				    	retVal.getHost(),
				    	retVal.getPort(),
				    	timingInfo)) {

					if (generalDebugEnabled) {
						System.out.println("!!! VERIFIED BINDING USING EXISTING LOCAL MAP !!!");
					}

					return retVal;
				} else {
					retVal = null;
					timeout += monitorWait;
				}

			}



	    	boolean foundMatch = false;

	    	while (!foundMatch && (timeSinceFirstTransmission < timeout)) {

				List entries = extBind.getEntries();

        		for (int i = 0; (i < entries.size()) && !foundMatch && (timeSinceFirstTransmission < timeout); i++) {
					BindingEntry o = (BindingEntry) entries.get(i);
					remoteHost = o.getHost();
					int remotePort = o.getPort();

					if (o.isSymmetric()) {

		    			// Multiplier for the port step: 1, or the entry's increment size when it
		    			// is incremental.
		    			int totalInc = 1;
		    			if (o.isIncremental()) {
							totalInc = o.getIncrementSize();
		    			}

		    			// Four probes per symmetric entry; the arrays are new on each pass, so
		    			// every slot gets a fresh session id and port.
		    			long[] testSessionIds = new long[] {-1, -1, -1, -1};
		    			int testPorts[] = new int[] {-1, -1, -1, -1};

		    			int[] increments = null;
		    			if (intBind.hasFlaggedEntry()) {

                            // port step depends on which side has the lower node id
                            if (intBind.getEndTime() < extBind.getEndTime()) {
								// Steps add up from remotePort: 9000 with totalInc 2 gives 9000,
								// 9002, 9004, 9006 for {0,1,1,1}, and 9000, 9004, 9008, 9012 for
								// {0,2,2,2}.
								increments = new int[] {0, 1, 1, 1};
							} else {
							    increments = new int[] {0, 2, 2, 2};
							}
		    			} else {
		    				increments = new int[] {0, 1, 1, 1};
		    			}

						// One record is reused and only its session id changes per port; the
						// peer's receive() answers each request with a code-41 reply carrying the
						// same id.
						SessionRecord sendAsymmData = new SessionRecord();
						sendAsymmData.setCode(40);
						sendAsymmData.setStartTime(nodeId);
						sendAsymmData.setEndTime(remoteId);
						sendAsymmData.setSingleEntry(discoveryServerHost, discoveryServerPort);

						int currentPort = remotePort;
						for (int j = 0; j < testSessionIds.length; j++) {
				            if (testSessionIds[j] == -1) {
				                testSessionIds[j] = SessionRecord.nextRandomId();
				            }

							sendAsymmData.setSessionId(testSessionIds[j]);
							if (testPorts[j] == -1) {
							    currentPort = currentPort + (increments[j] * totalInc);
								testPorts[j] = currentPort;
							}

							byte[] bytes = SessionRecord.serialize(sendAsymmData);
							DatagramPacket dp = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(remoteHost), testPorts[j]);

							if (generalDebugEnabled) {
								System.out.println("Node [" + nodeId + "] spraying to Dest Node [" + remoteId + "] [" + remoteHost + ":" + testPorts[j] + "]");
							}

							packetSender.sendPacket(dp);
						}

						try { Thread.sleep(currentWait); } catch(InterruptedException e) { e.printStackTrace(); }

						// The first slot whose reply is queued wins, and its port becomes the
						// tunnel port.
						for (int j = 0; j < testSessionIds.length; j++) {
							if (takeMessage(41, testSessionIds[j]) != null) {
							    foundMatch = true;
						 	    retVal = new MappedNetworkInfo(remoteId, remoteHost, testPorts[j], discoveryServerHost, discoveryServerPort);
								break;
							}
						}

					} else {

		    			// A non-symmetric entry gets one probe to its listed port.
		    			long testSessionId = SessionRecord.nextRandomId();
						SessionRecord sendSingleData = new SessionRecord();
						sendSingleData.setCode(40);
						sendSingleData.setStartTime(nodeId);
						sendSingleData.setEndTime(remoteId);
						sendSingleData.setSessionId(testSessionId);
						sendSingleData.setSingleEntry(discoveryServerHost, discoveryServerPort);

						byte[] bytes = SessionRecord.serialize(sendSingleData);
						DatagramPacket dp = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(remoteHost), remotePort);

						if (generalDebugEnabled) {
							StringBuffer sb = new StringBuffer();
							sb.append("Node [").append(nodeId).append("] verifying Dest Node [").append(remoteId).append("] [").append(remoteHost).append(":").append(remotePort).append("]");
							System.out.println(sb.toString());
						}

						packetSender.sendPacket(dp);

						try { Thread.sleep(currentWait); } catch(InterruptedException e) { e.printStackTrace(); }
						if (takeMessage(41, testSessionId) != null) {
							foundMatch = true;
							retVal = new MappedNetworkInfo(remoteId, remoteHost, remotePort, discoveryServerHost, discoveryServerPort);
						}
					}

					if (!foundMatch) {
			    		// Elapsed is only updated after a miss; a match ends both loops.
			    		timeSinceFirstTransmission = System.currentTimeMillis() - firstTransmissionTime;
			            if (generalDebugEnabled) {
    						System.out.println("---> TunnelDiscoveryImpl.java::verifyBindingInformation() timeSinceFirstTransmission = " + timeSinceFirstTransmission);
    					}

					} else {
						if (generalDebugEnabled) {
			    	    	System.out.println("Verified binding = " + retVal);
			        	}
					}
				}

    	    	if (!foundMatch) {
					// The wait doubles once per full pass over the entries, not per entry.
					currentWait *= 2;
					if (currentWait > maxWait) {
					    currentWait = maxWait;
					}
				}
	    	}
		} catch(Exception e) {
			// Any failure, such as an unresolvable host, ends verification with retVal as it
			// stands, which is null unless a match was recorded.
			e.printStackTrace();
		}



	    return retVal;
    }


	/**
	 * Scans from the oldest message, at the end since receive() inserts at index 0, removes the
	 * first one matching both code and session id and returns it; null if none matches. A
	 * duplicate reply stays queued for a later call.
	 */
	public SessionRecord takeMessage(int messageType, long sessionId) {
	    SessionRecord retVal = null;

	    Vector v = lockMessages();
		for (int i = v.size() - 1; i >= 0; i--) {
		    SessionRecord irr = (SessionRecord) v.elementAt(i);
		    if ((irr.getCode() == messageType) && (irr.getSessionId() == sessionId)) {
		    	v.remove(irr);
			    retVal = irr;
			    break;
		    }
		}
		unlockMessages();
		return retVal;
    }




	/**
	 * Injects artificial wait time when the port hog test is enabled
	 */
	public void injectPortHogWait(ArrayList timingInfo) {

	    if (portHogTestEnabled) {

			if (generalDebugEnabled) {
			    System.out.println("Port Hog Injection: waiting [" + portHogTestWaitTime + "] ms...");
			}

			try { Thread.sleep(portHogTestWaitTime); } catch(InterruptedException e) { e.printStackTrace(); }

			// shift the recorded starting time by the wait amount, so the wait
			// is not counted against the timeout
			long firstTransmissionTime = ((Long) timingInfo.get(0)).longValue();
			// Example: a start of 10000 and a 2000 ms wait give 12000, so at time 13000 elapsed
			// reads 1000 instead of 3000.
			timingInfo.set(0, new Long(firstTransmissionTime + portHogTestWaitTime));
	    }
	}


	/**
	 * Receives one packet on the given socket and hands it to receive()
	 */
    public void receiveOnSocket(DatagramSocket localSocket) {

		DatagramPacket dp = null;

		try {
		    // Datagrams longer than 850 bytes are cut to the buffer size, and receive()
		    // deserializes the whole backing array, not just the received length.
		    byte[] buffer = new byte[850];
		    dp = new DatagramPacket(buffer, buffer.length);
		    localSocket.receive(dp);
		    receive(dp);

		} catch (SocketTimeoutException e) {
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
    }

    /**
     * Stamps each record with its arrival time, which findBestNicWork() uses as the reply time. A
     * code-40 request is answered here with a code-41 reply echoing its session id to the sender's
     * observed address, and any new address is recorded in updatedTunnels. Every other code is
     * queued for takeMessage().
     */
    public void receive(DatagramPacket dp) {

		try {
	    	SessionRecord sessionData = SessionRecord.deserialize(dp.getData());
	    	sessionData.setLastUpdate(System.currentTimeMillis());
			// keep-alive requests are answered here, everything else is queued
			if (sessionData.getCode() == 40) {
				try {
				    long xNodeId = sessionData.getStartTime();
				    InetSocketAddress socketAddr = (InetSocketAddress) dp.getSocketAddress();
					String remoteHost = socketAddr.getAddress().getHostAddress();
					int remotePort = socketAddr.getPort();

					if (monitorDebugEnabled) {
		            	System.out.println("Node [" + nodeId + "] received keep-alive request from Src Node [" + xNodeId +  "] from [" + remoteHost + ":" + remotePort + "]");
		            }

		            MappedNetworkInfo knownMNI = (MappedNetworkInfo) monitoredTunnels.get(new Long(xNodeId));
		            if (knownMNI != null) {

						String lastKnownHost = knownMNI.getHost();
						int lastKnownPort = knownMNI.getPort();

						// Only the port is compared, as in run(); the change takes effect when
						// run() applies it.
						if (lastKnownPort != remotePort) {
							if (generalDebugEnabled) {
							    System.out.println("Node [" + nodeId + "] detected new map for Node [" + xNodeId  + "]");
							}

							if (generalDebugEnabled) {
								System.out.println("Current [" + lastKnownHost + ":" + lastKnownPort + "], detected [" + remoteHost + ":" + remotePort + "]");
							}

							MappedNetworkInfo newMNI = new MappedNetworkInfo(knownMNI.getRemoteId(),
						    	remoteHost,
						    	remotePort,
						    	knownMNI.getServerHost(),
						    	knownMNI.getServerPort());

							this.updatedTunnels.put(new Long(xNodeId), newMNI);
						}
		            } else {
						// An unknown sender's discovery server comes from the first entry of its
						// request, which sendKeepAlive() and verifyBindingInformation() fill with
						// their server.
						String remoteDiscoveryServerHost = sessionData.getFirstKey();
						int remoteDiscoveryServerPort = sessionData.getFirstValue();

						if (generalDebugEnabled) {
			    			System.out.println("Connection from remote node found [" + remoteHost + ":" + remotePort + "]" + ", use DS [" + remoteDiscoveryServerHost + ":" + remoteDiscoveryServerPort + "]");
					    }

						MappedNetworkInfo newMNI = new MappedNetworkInfo(xNodeId,
								    remoteHost,
								    remotePort,
								    remoteDiscoveryServerHost,
								    remoteDiscoveryServerPort);

						// An unknown node is only added to updatedTunnels; run() iterates
						// monitored keys and never applies it, but requestBindingInfo() and
						// verifyBindingInformation() do read it.
						this.updatedTunnels.put(new Long(xNodeId), newMNI);
		            }

	                SessionRecord message = new SessionRecord();
	                message.setStartTime(nodeId);
	                message.setCode(41);
	                message.setSessionId(sessionData.getSessionId());
	                message.setEndTime(sessionData.getStartTime());
					// The reply tells the sender the address and port it was seen from here.
					message.setSingleEntry(remoteHost, remotePort);

					if (monitorDebugEnabled) {
			        	System.out.println("Node [" + nodeId + "] sending keep-alive response to Src Node [" + message.getEndTime() +  "]");
					}

					byte[] bytes = SessionRecord.serialize(message);
					DatagramPacket dp2 = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(remoteHost), remotePort);
					packetSender.sendPacket(dp2);

            	} catch(Exception e) {
            		e.printStackTrace();
            	}
			}
	    	else {
		   		// The returned Vector is the receivedMessages field itself, so the lock only has
		   		// to be held around the insert.
		   		lockMessages();
		   		receivedMessages.insertElementAt(sessionData, 0);
		   		unlockMessages();
	    	}
		} catch(Exception e) {
		    e.printStackTrace();
		}
    }





	/**
	 * Add an open tunnel to be managed
     */
	public void accept(MappedNetworkInfo mappedTunnel) {
		if (generalDebugEnabled) {
	    	System.out.println("Adding monitor for: " + mappedTunnel);
		}
		// Replaces any tunnel already stored under the same remote id.
		this.monitoredTunnels.put(new Long(mappedTunnel.getRemoteId()), mappedTunnel);
	}

	/**
	 * Stop managing a tunnel
     */
	public void close(MappedNetworkInfo mappedTunnel) {
		if (generalDebugEnabled) {
	    	System.out.println("Removing monitor for: " + mappedTunnel);
		}
		// Removes whatever entry holds this remote id, even when it is a different object from the
		// one passed in.
		this.monitoredTunnels.remove(new Long(mappedTunnel.getRemoteId()));
	}

}
