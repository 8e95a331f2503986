/*
 * Runs the diagnostics side of a TCP server: a console sends XML-encoded DiagMessageBean requests,
 * and the agent answers each one with statistics gathered from the connection, device and registry
 * managers. A singleton owns the listening socket and a table of SocketHandlers keyed by client
 * host address. Each handler's reader thread calls handleSocketMessage, which registers per-thread
 * DAOs before dispatching on the request type. Debug messages and error log entries are produced
 * by other code through onDebugMessage and the report methods. Debug messages are pushed to every
 * connected client with fresh sequence numbers, while replies reuse the request's sequence number.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.resilientefforts.beans.GenericListBean;
import org.resilientefforts.beans.GenericObjectBean;
import org.resilientefforts.beans.ListBean;
import org.resilientefforts.dataaccess.DAO;
import org.resilientefforts.datastructures.IndexedHashMap;
import org.resilientefforts.exceptions.WrappedException;
import org.resilientefforts.injection.SpringApplicationContext;
import org.resilientefforts.struts.StrutsObjectBean;
import org.resilientefforts.util.ResourceUtilities;

public class ManageDiagAgent implements SocketConnectionManager
{
	public static final String csStatsAction = "ManageDiagAgent.ReturnCSStats";
	public static final String csCanStatsAction = "ManageDiagAgent.ReturnCSCanStats";
	public static final String canDetailsAction = "ManageDiagAgent.ReturnCanDetails";
	public static final String debugMessageAction= "ManageDiagAgent.SendingDebugMessage";
	public static final String monitorCanIdAction = "ManageDiagAgent.ReturnMonitorCanId";
	public static final String inconsistentCansAction = "ManageDiagAgent.ReturnInconsistentCans";
	public static final String serverInconsistAction = "ManageDiagAgent.ReturnServerInconsist";
	public static final String clearedServerInconsistAction = "ManageDiagAgent.ClearedServerInconsist";
	public static final String detailedCansAction = "ManageDiagAgent.ReturnDetailedCans";
	public static final String connectionServerDaoKey = "ConnectionServerDao";
	
	/**
	 * Bound used by addLogEntry: the oldest entry is dropped only once the list already holds more
	 * than this many.
	 */
	public static final int maxQueueSize = 1000;
    
    /**
     * Created lazily by getInstance and held for the life of the class.
     */
    private static ManageDiagAgent instance = null;
    

    /**
     * Maps each Thread to a Hashtable of DAOs keyed by name (only connectionServerDaoKey is
     * stored), so each reader thread gets its own DAO instances.
     */
    private Hashtable threadDaos = new Hashtable();

    /**
     * Counter for pushed messages; startServer seeds it with a random long and nextSequence
     * advances it by one per message.
     */
    private long sequence;

    /**
     * Keyed by the remote host address string, so a second connection from the same host replaces
     * the first entry.
     */
    private Hashtable socketHandlers = new Hashtable();
    
    /**
     * -1 until a console sets it; onDebugMessage forwards only messages whose canId equals this
     * value.
     */
    private int monitoredCanId = -1;
    
    /**
     * Bounded log of ErrorLogEntry objects that consoles can read or clear; a Vector, so single
     * add/remove/clear calls are synchronized.
     */
    private List serverInconsistencies = new Vector();


    /**
     * Seeds the sequence before listening, reads the port from the "managediag" resource key
     * "TCPPort", and passes this agent as the manager of every accepted socket.
     */
    private void startServer()
    {
    	sequence = new Random().nextLong();
    	int port = Integer.parseInt(ResourceUtilities.getResourceString("managediag", "TCPPort"));;
        new SocketBuilder().listen(port, this);
    }
    
    /**
     * Synchronized so two threads racing on first use cannot create two agents.
     */
    public static synchronized ManageDiagAgent getInstance() 
    {
    	if (instance == null)
        {
    		instance = new ManageDiagAgent();
        }
        return instance;
    }
    
    

    /**
     * @return Returns the monitoredCanId.
     */
    public int getMonitoredCanId()
    {
        return monitoredCanId;
    }

    /**
     * @param monitoredCanId The monitoredCanId to set.
     */
    public void setMonitoredCanId(int monitoredCanId)
    {
        this.monitoredCanId = monitoredCanId;
        // Every connected client is told about the change through the same path as forwarded debug
        // messages.
        broadcastDebugMessage("ManageDiagAgent set monitoredCanId to [" + monitoredCanId + "]");
    }

    /**
     * The server is listening before GlobalFlag is enabled.
     */
    public void start()
    {
    	startServer();

    	GlobalFlag.setEnabled(true);
    }

	/**
	 * Must run on a thread before getDao is called from it; repeated calls on the same thread keep
	 * the existing DAOs instead of fetching new ones.
	 */
	public void registerThread()
	{
		try
		{
			if (!threadDaos.containsKey(Thread.currentThread()))
			{
				DAO _connectionServerDao = (DAO) SpringApplicationContext.getBeanByName("lorlelinInjectableBeans.xml", "ConnectionServerDAO");
				Hashtable stuff = new Hashtable ();
				stuff.put(connectionServerDaoKey, _connectionServerDao);
				
	            
				threadDaos.put(Thread.currentThread(), stuff);
			}
		}
		catch(WrappedException e)
		{
			// A failed bean lookup is only printed, so the thread stays unregistered and getDao on
			// it will find no DAO map.
			e.printStackTrace();
		}
	}

	/**
	 * Removes the calling thread's entry, so it must be called from the same thread that called
	 * registerThread.
	 */
	public void unregisterThread()
	{
		threadDaos.remove(Thread.currentThread());
	}

	/**
	 * Looks up the calling thread's DAO map; requires registerThread on this thread first.
	 */
	public DAO getDao(String daoKey)
	{
		Hashtable stuff = (Hashtable) threadDaos.get(Thread.currentThread());
		
		return (DAO) stuff.get(daoKey);
	}

	/**
	 * Synchronized because broadcasts may run on several threads; the pre-increment means the
	 * first value handed out is the random seed plus one.
	 */
	private synchronized long nextSequence()
	{

		return ++sequence;

	}

	/**
	 * Decodes the wire string, parses it into a DiagMessageBean, and builds a reply addressed back
	 * to the sender: the reply's origin is the request's first recipient and its only recipient is
	 * the request's origin. The request type picks which fill method or state change runs. A reply
	 * is sent for every request that parses, including unknown types, which get a GENERAL_TYPE
	 * reply with no payload. Any exception is printed and no reply is sent.
	 */
	public void handleMessage(SocketHandler socketHandler, SocketMessage socketMessage)
	{
		try
		{
			
			String buf = MessageCodec.decode(socketMessage.getMessage());;
			// Kept so the reply can carry the same sequence number and the console can match it to
			// its request.
			long sequence = socketMessage.getSequenceNumber();

			DiagMessageBean diagMessageBean = (DiagMessageBean) GenericObjectBean.decodeXML(buf);
			String type = diagMessageBean.getType();
			String origin = diagMessageBean.getOrigin();
			String recipient = diagMessageBean.getFirstRecipient();
			Object payload = diagMessageBean.getPayload();
			String payloadClass = null;
			if (payload != null) {
				payloadClass = payload.getClass().getName();
			}
			
			DiagMessageBean response = new DiagMessageBean();
			response.setOrigin(recipient);
            response.addRecipient(diagMessageBean.getOrigin());
			
			if (type.equals("ManageDiagConsole.GetCSStats"))
			{
				DiagStatsBean stats = (DiagStatsBean) payload;
				this.fillCsStats(stats);
				response.setPayload(stats);
				
				response.setType(csStatsAction);
			}
            else if (type.equals("ManageDiagConsole.GetCSCanStats"))
            {
                DiagStatsBean stats = (DiagStatsBean) payload;
                this.fillCanStats(stats);
				response.setPayload(stats);

				response.setType(csCanStatsAction);
            }
            else if (type.equals("ManageDiagConsole.GetCanDetails"))
            {
                DiagStatsBean stats = (DiagStatsBean) payload;
                this.fillCanDetails(stats);
				response.setPayload(stats);

				response.setType(canDetailsAction);
            }
            else if (type.equals("ManageDiagConsole.SetMonitoredCan"))
            {
                // Sets no payload or type, so the reply sent back keeps GENERAL_TYPE with an empty
                // payload; the change itself is broadcast by setMonitoredCanId.
                Integer mcanId = (Integer) payload;
                this.setMonitoredCanId(mcanId.intValue());
            }
            else if (type.equals("ManageDiagConsole.RetrieveMonitoredCan"))
            {
                Integer mcanId = new Integer(this.getMonitoredCanId());
				response.setPayload(mcanId);

				response.setType(monitorCanIdAction);
            }
            else if (type.equals("ManageDiagConsole.FindInconsistentCans"))
            {
                ListBean icans = this.findInconsistentCans();
                response.setPayload(icans);

                response.setType(inconsistentCansAction);
            }
            else if (type.equals("ManageDiagConsole.RetrieveServerInconsist"))
            {
                // Wraps the live log list rather than a snapshot, so the reply reflects whatever
                // the list holds when it is serialized.
                ListBean icans = new GenericListBean(serverInconsistencies);
                response.setPayload(icans);

                response.setType(serverInconsistAction);
            }
            else if (type.equals("ManageDiagConsole.ClearServerInconsist"))
            {
                // Empties the shared log for every console, not just the requester.
                serverInconsistencies.clear();

                response.setType(clearedServerInconsistAction);
            }
            else if (type.equals("ManageDiagConsole.RetrieveDetailedCans"))
            {
                DiagStatsBean stats = (DiagStatsBean) payload;
                this.fillDetailedCans(stats);
                response.setPayload(stats);

                response.setType(detailedCansAction);
            }
			
			/////////////////////////////////////////////////////////////////////////////////////////////
			// send the message
			String messageText = ((StrutsObjectBean) response).toXML();
			
			// false marks this as a reply, and the request's sequence number is echoed unchanged.
			SocketMessage responseMessage = new SocketMessage(false, sequence, MessageCodec.encode(messageText));

			socketHandler.sendMessage(responseMessage);

		}
		catch (Exception e)
		{
			// Parse, cast or send failures end up here, so a malformed request gets no reply at
			// all.
			e.printStackTrace();
		}
	}

	private SocketHandler waitForHandler(String toUserName) throws WrappedException
	{
		SocketHandler handler = null;

		try
		{
			int sleepCounter = 0;
			int max = 15;
			while ((sleepCounter < max) && (socketHandlers.size() < 1 || !socketHandlers.containsKey(toUserName)))
			{
				// for every 5 seconds
				if ((sleepCounter % 5) == 0)
				{
				}

				sleepCounter++;
				// sleep for 1 seconds
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			handler = (SocketHandler) socketHandlers.get(toUserName);
		}
		catch (Exception e)
		{
			throw new WrappedException("managediag", "ManageDiagAgent.ErrorObtainingSocketHandler", e);
		}

		return handler;
	}
    

    /**
     * Fills the caller's bean with the number of connections and the total receive-stats count
     * across them; for example three connections holding 2, 0 and 5 receive stats give a
     * connection count of 3 and a receive-stats count of 7.
     */
    public void fillCsStats(DiagStatsBean stats)
    {
    	Vector connections = ConnectionCanManager.getInstance().getConnections();
    	
    	ChannelState2 state = null;
    	int receiveStatsCount = 0;
    	for (int i = 0; i < connections.size(); ++i)
    	{
    		ConnectionCan cc = (ConnectionCan) connections.elementAt(i);
    		receiveStatsCount += cc.getReceiveStats().size();
    	}
    	
    	
    	stats.setConnectionCount(new Integer(connections.size()));
    	stats.setReceiveStatsCount(new Integer(receiveStatsCount));
    }
    

    /**
     * Builds one CanStatsBean per connection, keyed by its canId, holding that connection's
     * receive-stats size.
     */
    public void fillCanStats(DiagStatsBean stats)
    {
    	Vector connections = ConnectionCanManager.getInstance().getConnections();
    	
    	IndexedHashMap cans = new IndexedHashMap();
    	ConnectionCan cc = null;
    	ChannelState2 state = null;
    	for (int i = 0; i < connections.size(); ++i)
    	{
    		cc = (ConnectionCan) connections.elementAt(i);
    		Integer canId = new Integer(cc.getId());
    		Integer rcvSize = new Integer(cc.getReceiveStats().size());
    		
    		CanStatsBean canStats = new CanStatsBean();
    		canStats.setCanId(canId);
    		canStats.setReceiveStatsSize(rcvSize);
    		
    		cans.put(canId, canStats);
    	}
    	
    	// Replaces any cans map the console sent with the freshly built one.
    	stats.setCans(cans);
    }
    
    

    /**
     * Fills in the details of the first can in the stats map.
     * @param stats
     */
    public void fillCanDetails(DiagStatsBean stats)
    {
    	IndexedHashMap cans = new IndexedHashMap();
    	cans = stats.getCans();

    	// Only the first entry of the console-supplied map is detailed; the four fill steps each
    	// read that same first entry again and add their part to it, and an empty map leaves the
    	// stats untouched.
    	if (cans.size() > 0)
    	{
	    	CanStatsBean canStats = (CanStatsBean) cans.getValue(0);
	    	Integer canId = canStats.getCanId();
    	
	    	this.fillCanName(stats);
	    	this.fillConnections(stats);
	    	this.fillCanAttributes(stats);
	    	this.fillOrderedValues(stats);
    	}
    	
    }

    
    public void fillCanName(DiagStatsBean stats)
    {
    	IndexedHashMap cans = stats.getCans();
    	
    	if (cans.size() > 0)
    	{
    		CanStatsBean canStats = (CanStatsBean) cans.getValue(0);
	    	Integer canId = canStats.getCanId();
    		
	    	// Remote devices registered under a group equal to this canId.
	    	ListBean remoteDevices = new GenericListBean(DeviceRegistry.getInstance().findRemoteDevicesByGroup(canId.longValue()));
	    	
	    	canStats.setRemoteDevices(remoteDevices);
    	}
    }

    public void fillConnections(DiagStatsBean stats)
    {
    	IndexedHashMap cans = stats.getCans();
    	
    	if (cans.size() > 0)
    	{
    		CanStatsBean canStats = (CanStatsBean) cans.getValue(0);
	    	Integer canId = canStats.getCanId();
	    	
	    	Vector connections = ConnectionCanManager.getInstance().getConnections();
	    	
	    	ConnectionCan cc = null;
	    	
	    	// Stops at the first connection with a matching id; with no match the receive stats
	    	// stay unset.
	    	for (int i = 0; i < connections.size(); ++i)
	    	{
	    		cc = (ConnectionCan) connections.elementAt(i);
	    		if (canId.intValue() == cc.getId())
	    		{
	    			canStats.setReceiveStats(cc.getReceiveStats());
	    			return;
	    		}
	    	}
    	}
    }

    public void fillCanAttributes(DiagStatsBean stats)
    {
    	IndexedHashMap cans = stats.getCans();
    	
    	if (cans.size() > 0)
    	{
    		CanStatsBean canStats = (CanStatsBean) cans.getValue(0);
	    	Integer canId = canStats.getCanId();
	    	
	    	
	    	// The connection is looked up by the fixed value 2147481674 together with the canId;
	    	// packet count, buffered bytes and streams all come from it.
	    	LabClient lcc = DeviceManager2.getInstance().findConnection(2147481674, canId.intValue());
	    	
	    	canStats.setPacketCount(new Integer(lcc.getPacketCount()));
	    	canStats.setBufferedBytes(new Integer(lcc.getBufferedBytes()));
	    	ConfirmDataStream stream = null;
	    	Vector streamList = lcc.getStreamManager().getStreams();
	    	// One DataStreamBean is added per stream, in the stream manager's order.
	    	for (int i = 0, streamCount = streamList.size(); i < streamCount; ++i)
	    	{
	    		stream = (ConfirmDataStream) streamList.get(i);
		    	canStats.addDataStream(new DataStreamBean(stream));
	    	}

    	}
    }
    
    
    /**
     * Called with debug text for a given can; only text for the currently monitored can is
     * forwarded to consoles.
     */
    public void onDebugMessage(final int canId, String string)
    {
        if (canId == monitoredCanId)
        {
            broadcastDebugMessage(string);
        }
       
    }
    
    
    
    /**
     * Sends one debug message to every connected client, each as a separate pushed message. The
     * same response bean is reused for every client: its origin is set to the local address of
     * that client's socket and its recipient list is replaced by that client's key before each
     * send. A failed send is printed and the loop goes on to the next client.
     */
    public void broadcastDebugMessage(String string)
    {
    	DebugMessageBean bean = new DebugMessageBean();
    	bean.setMessage(string);
    	bean.setTimestamp(System.currentTimeMillis());
        
        DiagMessageBean response = new DiagMessageBean();
        response.setPayload(bean);
        response.setType(debugMessageAction);
        
        Enumeration keys = this.socketHandlers.keys();
        while (keys.hasMoreElements())
        {
	        String key = (String) keys.nextElement();
	        SocketHandler handler = (SocketHandler) this.socketHandlers.get(key);
	        
	        if (handler != null)
	        {
	            response.setOrigin(handler.getSocket().getLocalAddress().getHostAddress());
	            response.addRecipient(key);
	            // true marks this as a pushed message, and each client gets its own new sequence
	            // number.
	            SocketMessage toSend = new SocketMessage(true, nextSequence(), MessageCodec.encode(((StrutsObjectBean) response).toXML()));
	            
	            try
	            {
	                handler.sendMessage(toSend);
	            }
	            catch (WrappedException e1) {
	                e1.printStackTrace();
	            }
	        }
        }
    }
    
    
    
    /**
     * Adds or updates the StatusBean for one can/connection pair and sets the flag chosen by type:
     * 0 sets locked, 1 sets visible, 2 sets enabled; other values only create the entry. A new
     * bean stores the canId as its status and the connId as its retry count.
     */
    public static void markCan(IndexedHashMap cans, Integer canId, Integer connId, int type)
    {
        
        // The key is normally just the connId, e.g. connId 42 gives "42"; when connId equals
        // 2147481674 the canId is prefixed, e.g. canId 7 gives "7:2147481674", so entries with
        // that connId stay separate per can.
        String canConnId = String.valueOf(connId);
        if (connId.intValue() == 2147481674)
        {
        	canConnId = canId + ":" + connId;
        }
        
        
        StatusBean sbean = null;
        // The first source to see a pair creates its bean; later sources set further flags on the
        // same bean.
        if (!cans.containsKey(canConnId))
        {
            sbean = new StatusBean();
            sbean.setStatus(canId);
            sbean.setRetryCount(connId);
            cans.put(canConnId, sbean);
        }
        else
        {
            sbean = (StatusBean) cans.get(canConnId);
        }
        
        switch (type)
        {
            case 0:
                sbean.setLocked(Boolean.TRUE);
                break;
            case 1:
                sbean.setVisible(Boolean.TRUE);
                break;
            case 2:
                sbean.setEnabled(Boolean.TRUE);
                break;
        }
    }
    
    
    
    /**
     * Puts the status beans of the first listed can into its stats, collected by collectCans for
     * that canId only.
     */
    public void fillOrderedValues(DiagStatsBean stats)
    {
    	IndexedHashMap cans = stats.getCans();
    	
    	if (cans.size() > 0)
    	{
    		CanStatsBean canStats = (CanStatsBean) cans.getValue(0);
	    	Integer canId = canStats.getCanId();
	    	IndexedHashMap myCans = collectCans(canId);
	    	canStats.setStatuses(myCans.getOrderedValues());
    	}
    }
    
    
    /**
     * Collects status beans for all cans and keeps only those missing a required flag. Keys ending
     * in "2147481674" count as consistent when locked and enabled; all other keys when visible and
     * enabled. The survivors are returned in map order.
     */
    public ListBean findInconsistentCans()
    {
        IndexedHashMap myCans = collectCans(null);
        StatusBean sBean = null;
        String canConnId = null;
        
        String rfClient = String.valueOf(2147481674); 
        // Walks from the last index down so removing an entry does not shift the indices still to
        // be visited.
        for (int i = (myCans.size() - 1); i >= 0; --i)
        {
            canConnId = (String) myCans.getKey(i);
            sBean = (StatusBean) myCans.get(canConnId);
            if (canConnId.endsWith(rfClient))
            {
                if (sBean.getLocked() && sBean.getEnabled()) myCans.remove(canConnId);
            }
            else
            {
                if (sBean.getVisible() && sBean.getEnabled()) myCans.remove(canConnId);
            }
        }
        
        return new GenericListBean(myCans.getOrderedValues());
    }
    
    /**
     * Gathers status beans from three sources, filtered to one canId or to all cans when mycanId
     * is null. Receive stats of each connection mark enabled (type 2), enabled registry entries
     * mark visible (type 1), and lab client connections mark locked (type 0). Each source reads
     * its canId and connId from different fields, as shown below, and markCan merges them per key.
     */
    public IndexedHashMap collectCans(Integer mycanId)
    {
        IndexedHashMap myCans = new IndexedHashMap();
    	Vector connections = ConnectionCanManager.getInstance().getConnections();
    	
    	ConnectionCan cc = null;
    	ChannelState2 state = null;
    	for (int i = 0; i < connections.size(); ++i)
    	{
    		cc = (ConnectionCan) connections.elementAt(i); 
    		Integer canId = new Integer(cc.getId());
    		if (mycanId == null || canId.equals(mycanId))
    		{
		    	List recvStats = cc.getReceiveStats(); 
				int n = recvStats.size();
				// Each receive-stats entry gives a connId from its recvWindow field.
				for (int j = 0; j < n; ++j) {
					state = (ChannelState2) recvStats.get(j); 
					Integer connId = new Integer(state.recvWindow);
				    ManageDiagAgent.markCan(myCans, canId, connId, 2);
					System.out.println("---> ManageDiagAgent:CCM: canId = [" + canId + "], connId = [" + connId + "]");
				}
    		}
    	}
    	TaskStats[] rgroups = DeviceRegistry.getInstance().snapshotRemoteDevices();
    	for (int i = 0; i < rgroups.length; ++i)
    	{
    		TaskStats remote = rgroups[i];
            Integer canId = new Integer(remote.limit);
            Integer connId = new Integer(remote.count); 
    		// Registry entries supply the canId from limit and the connId from count, and only
    		// enabled entries are marked.
    		if ((mycanId == null || canId.equals(mycanId)) && remote.enabled)
    		{
    		    ManageDiagAgent.markCan(myCans, canId, connId, 1);
    		}
    	}
    	 LabClient[] conns = DeviceManager2.getInstance().getConnections();
         for (int i = 0; i < conns.length; ++i)
         {
             CommunicationChannel client = conns[i];
             Integer canId = new Integer(client.lastArg2); 
             Integer connId = new Integer(client.lastCommand); 
    		// Lab clients supply the canId from lastArg2 and the connId from lastCommand.
    		if (mycanId == null || canId.equals(mycanId))
    		{
		    	ManageDiagAgent.markCan(myCans, canId, connId, 0);
    		}
         }
         return myCans;
    }
    
    
    
    /**
     * Treats the handler as a CommunicationChannel and reports a failure for its last canId and
     * command with no throwable, so the current stack is logged.
     */
    public void reportCanEvent(ConnectionHandler handler)
    {
        reportFailure(((CommunicationChannel) handler).lastArg2, ((CommunicationChannel) handler).lastCommand, null);
    }
    
    public void reportStatus(int canId, int connId)
    {
        reportStatusWithError(canId, connId, null);
    }
    
    /**
     * Always logs an entry; without a throwable the message is the current thread's stack trace,
     * otherwise the throwable's stack trace.
     */
    public void reportStatusWithError(int canId, int connId, Throwable t)
    {
        ErrorLogEntry entry = new ErrorLogEntry();
        entry.setCanId(new Integer(canId));
        entry.setConnId(new Integer(connId));
        if (t == null)
        {
            entry.setMessage(ThreadUtil.captureStackTrace());
        }
        else
        {
            entry.setMessage(ThreadUtil.getStackTraceString(t));
        }
        addLogEntry(entry);
    }
    
    /**
     * Logs an entry only when connId is 2147481674 and a current lab client connection has the
     * same canId and connId.
     */
    public void reportFailure(int canId, int connId, Throwable t)
    {
        // Any other connId is ignored without logging.
        if (connId != 2147481674) return;
        LabClient[] conns = DeviceManager2.getInstance().getConnections();
        boolean noMatch = true;
        int i = 0;
        while (i < conns.length)
        {
            CommunicationChannel client = conns[i];
            int clientCanId = client.lastArg2;
            int clientConnId = client.lastCommand;
            if ((clientCanId == canId) && (clientConnId == connId))
            {
                noMatch = false;
                break;
            }
            i++;
        }
        // No live connection matched, so nothing is logged.
        if (noMatch) return;
        
        ErrorLogEntry entry = new ErrorLogEntry();
        entry.setCanId(new Integer(canId));
        entry.setConnId(new Integer(connId));
        if (t == null)
        {
            entry.setMessage(ThreadUtil.captureStackTrace());
        }
        else
        {
            entry.setMessage(ThreadUtil.getStackTraceString(t));
        }
        addLogEntry(entry);
    }
    
    /**
     * Appends to the shared log, dropping the oldest entry when the bound is exceeded.
     */
    public void addLogEntry(ErrorLogEntry entry)
    {
        // For example with 1001 entries the check passes, the oldest is removed and the new one
        // added, leaving 1001; with 1000 entries nothing is removed and the list grows to 1001.
        if (serverInconsistencies.size() > ManageDiagAgent.maxQueueSize)
        {
            serverInconsistencies.remove(0);
        }
        serverInconsistencies.add(entry);
    }
	
	
    /**
     * Like fillCanStats but also adds the owning user name and the lab client's packet count,
     * buffered bytes, stream count and active flag for each can, then replaces the caller's cans
     * map.
     */
    public void fillDetailedCans(DiagStatsBean stats)
    {
    	DAO dao = new UserItemDAO();
    	
    	Vector connections = ConnectionCanManager.getInstance().getConnections();
    	
    	IndexedHashMap cans = new IndexedHashMap();
    	ConnectionCan cc = null;
    	ChannelState2 state = null;
    	for (int i = 0; i < connections.size(); ++i)
    	{
    		cc = (ConnectionCan) connections.elementAt(i);
    		Integer canId = new Integer(cc.getId());
    		Integer rcvSize = new Integer(cc.getReceiveStats().size());
    		
    		CanStatsBean canStats = new CanStatsBean();
    		canStats.setCanId(canId);
    		canStats.setReceiveStatsSize(rcvSize);
    		
    		// A failed user lookup is printed and the can is still listed, just without a user
    		// name; only the first matching user row is used.
    		try {
				UserItemBean userItem = new UserItemBean();
				userItem.setCanId(canId);
				ListBean userList = (ListBean) dao.getNamedQueryList("UserItemFromCanId", userItem);
				if (userList.size() > 0) {
					userItem = (UserItemBean) userList.getChild(0);
					canStats.setUserName(userItem.getUsername());
				}
			} catch (WrappedException e1) {
				e1.printStackTrace();
			}
				
			// Looked up the same way as in fillCanAttributes, by the fixed value 2147481674 and
			// the canId.
			LabClient lcc = DeviceManager2.getInstance().findConnection(2147481674, canId.intValue());
	    	canStats.setPacketCount(new Integer(lcc.getPacketCount()));
	    	canStats.setBufferedBytes(new Integer(lcc.getBufferedBytes()));
	    	canStats.setDataStreamCount(new Integer(lcc.getStreamManager().getStreams().size()));
    		
	    	canStats.setActive(new Boolean(lcc.active));
	    	
	    	
	    	
	    	cans.put(canId, canStats);
    	}
    	
    	stats.setCans(cans);
    }


    /**
     * Called when a handler starts; the key is the client's host address, which is also the
     * recipient name used in broadcasts.
     */
    public void addSocketHandler(SocketHandler handler)
    {
        String toUserName = handler.getSocket().getInetAddress().getHostAddress();
        socketHandlers.put(toUserName, handler);
    }

    /**
     * Runs on the handler's reader thread, so unregisterThread drops the DAOs that
     * handleSocketMessage registered on that same thread.
     */
    public void removeSocketHandler(SocketHandler handler)
    {
        String toUserName = handler.getSocket().getInetAddress().getHostAddress();
        
		socketHandlers.remove(toUserName);
		unregisterThread();
    }

    /**
     * Registration comes first because handling may need this thread's DAOs; the registration is a
     * no-op after the first message on a thread.
     */
    public void handleSocketMessage(SocketHandler socketHandler, SocketMessage socketMessage)
    {
        //register the thread for daos
		this.registerThread();

		// handle the message
		this.handleMessage(socketHandler, socketMessage);
    }
}
