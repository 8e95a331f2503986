package unnamed;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import lorlelin.nativeCode.WindowsUtil2005;

/**
 * Routes messages between clients. Requests addressed to the router are answered in onEvent;
 * everything else is queued per DESTINATION_ID and handed out by the worker once that client's
 * channel is ready.
 */
public class IpcRouter implements EventListener2   {

	
    public static final int SUCCESS_VALUE = 0;
	public static final int FAILURE_VALUE = 1;

	private long mainChannel;
	private HashMap queues;
    private Vector clientChannels;
    private Vector sharedChannels = new Vector(0,1); // channel names that a second client asked to connect to
    private Vector restartedChannels = new Vector(0,1); // channel names whose client went while a new client's end, not asked yet, was on them
	private Object queueLock;
	
	public IpcRouter() {
		this.queueLock = new Object();
		
		System.out.println("IPCRouter creating channel");
		
		mainChannel = WindowsUtil2005.ipcChannelCreateNew("MioNetService", 
																			   SUCCESS_VALUE, 
																			   10000L);
		
		System.out.println("IPCRouter creating channel with address of "+mainChannel);
		
		WindowsUtil2005.ipcChannelAddListener(mainChannel, this);
		
		System.out.println("Router listening to channel: "+ mainChannel);
		queues = new HashMap(0,1);
		clientChannels = new Vector(0,1);
		startQueueWorker();
		
		// periodically wake the queue worker
		new Thread(){
		   public void run() {
		       while (true) {
                   // Wakes the worker every 5 s even when nothing new arrived; queueMessage(null)
                   // only notifies.
                   ThreadUtil.sleep(5000);
                   IpcRouter.queueFor(IpcRouter.this, null);
		       }
		   }
		}.start();
	}
	
	/**
	 * A null message only wakes the worker. Sub-queues are created on first use and never removed
	 * here.
	 */
	private void queueMessage(IpcXmlMessage msg) {
		synchronized(queueLock) {
			if (msg != null){
				String dest =msg.getStringValue("DESTINATION_ID");
				MessageQueue subqueue = null;
				if (queues.containsKey(dest)){
					subqueue = ((MessageQueue)queues.get(dest));
				}
				else {
					subqueue = new MessageQueue();
					queues.put(dest, subqueue);
				}			

				subqueue.enqueue(msg);
			}
			// Wakes the worker now instead of after its timed wait.
			queueLock.notify();
		}
	}
	
	private void startQueueWorker() {
		new Thread() {
			public void run() {
				while (true){
					synchronized (queueLock) {
						boolean connecting = false; // a channel with messages waits for its client's end
						Iterator iter = queues.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							MessageQueue mq = (MessageQueue)entry.getValue();
							String key = (String)entry.getKey();
							if (hasReadyChannel(key)) {
								// Posting is left to the scheduled DeliveryTask. A post that finds
								// no ready channel puts the message back in the queue.
								while (mq.size() > 0) {
									IpcXmlMessage msg = ((IpcXmlMessage)mq.dequeue());
									if (msg != null){
                                        new DeliveryTask(IpcRouter.this, msg);
									}
								}
							}
							else if (mq.size() > 0 && hasChannel(key)) {
								connecting = true;
							}
						}
						try {
							// Polls every 100 ms while a client's end is expected, so waiting
							// messages leave soon after it connects; otherwise every 1 s.
							queueLock.wait(connecting ? 100 : 1000);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			}.start();
	}
	private static void writeDebugLine (String str) {
		try {
		PrintWriter os = new PrintWriter(new FileOutputStream("c:\\pleaseWork.txt", true));
		os.println(str);
		os.flush();
		os.close();	
        }
        catch (Throwable t) {
        }		
	}	
	/**
	 * Messages to the router are handled here, and unknown actions to it are dropped. All others
	 * are queued for their destination.
	 */
	public void onEvent(IpcXmlMessage msg) {
		
		if (msg.getStringValue("DESTINATION_ID").equals("MioNetService")) {					
			String source = msg.getStringValue("SOURCE_ID"); 
			String action = msg.getStringValue("ACTION");
			
			if ( action.equals("MayIConnectWithTheRouterPlease") ) {
				connectClient(source);
			}
			else if ( action.equals("PleaseDisconnectMeFromTheRouter") ) {
				closeChannel(source);			
			}
			else if ( action.equals("INeedThe411OnThisChannel") ) {
				// answer whether a channel with the given id exists; the asker's own counts only once a second client asked for it
				String channel = msg.getStringValue("CHANNEL_ID");
				IpcXmlMessage newMsg = new IpcXmlMessage ("MioNetService", source, "HereIsThe411OnThatChannel");
				newMsg.setBooleanValue("TRUE_OR_FALSE", hasChannel (channel) && (!channel.equals(source) || sharedChannels.contains(channel)));	
				// Marked as a response so disconnectClient drops it if the asker's end goes before
				// delivery.
				AppCommunicator.markAsResponse(newMsg, msg);
				queueMessage(newMsg);
			}
		}
		else {
				queueMessage(msg);
		}		
	}
	
	/**
	 * Posts to every ready channel with this id. If there is none, the message goes back in the
	 * queue for the worker to retry.
	 */
	private void postToClient (IpcXmlMessage msg){
		String destinationId = msg.getStringValue("DESTINATION_ID");
		boolean posted = false;
			for (int i = 0; i < clientChannels.size(); i++) {
				Long l = (Long)clientChannels.elementAt(i);
				// a channel that no client's end is connected to (yet) keeps the message queued: a
				// client that closes its channel and opens it again gets it on its new end
				if (WindowsUtil2005.ipcChannelGetID(l).equals(destinationId) && WindowsUtil2005.ipcChannelReadyToTalk(l.longValue())) {
					WindowsUtil2005.ipcChannelPostData(l, msg); // post the message to the client channel
					posted = true;
				}		
			}
			if (!posted) {
				queueMessage(msg);
			}
		
	}
	/**
	* disconnectClient
	*/
	public boolean disconnectClient(String clientId) {	
		// find client channel ID:
		final long clientChannelId = findChannel(clientId);			
		// -1 means no channel has this id; nothing changes and false is returned.
		if (clientChannelId != -1)
		{
		    // remove listener
			WindowsUtil2005.ipcChannelRemoveListener(clientChannelId, this);
			
			// remove client
			clientChannels.remove(new Long(clientChannelId));

			// shutdown channel
			WindowsUtil2005.ipcChannelShutdown(clientChannelId);
			
			// the client's queue keeps what was sent to the channel after its end went, for the client
			// that asks for it next (the tray client's start closes and reopens it), but for the
			// answers to the requests of the end that went
			MessageQueue mq = (MessageQueue) queues.get(clientId);
			// n is fixed at the starting size so each message is looked at once. Kept messages go
			// back at the tail in their old order. closeChannel holds queueLock, so the worker
			// never sees this pass half done.
			for (int n = mq == null ? 0 : mq.size(); n > 0; n--) {
				IpcXmlMessage msg = (IpcXmlMessage) mq.dequeue();
				if (msg.getIntValue(AppCommunicator.MESSAGE_TYPE_KEY, -1) != AppCommunicator.TYPE_RESPONSE)
					mq.enqueue(msg);
			}
			
			// return true
			return true;
		}
		else
		{
		    System.out.println("Client Channel ["+clientId+"] not found");
		    
			// return false
			return false;
		}
	}
	
	/**
	 * Returns the first channel with this id, or -1.
	 */
	private long findChannel(String channelID) {
		long address = -1;
		
		for (int i = 0; i < clientChannels.size(); i++) {
			Long l = (Long)clientChannels.elementAt(i);
			if (WindowsUtil2005.ipcChannelGetID(l).equals(channelID)) {
				address = l.longValue();
				break;
			}		
		}
		return address;
	}
		
	private boolean hasChannel (String channelID) {
		boolean result = false;
		
		for (int i = 0; i < clientChannels.size(); i++) {
			Long l = (Long)clientChannels.elementAt(i);
			if (WindowsUtil2005.ipcChannelGetID(l).equals(channelID)) {
				result = true;
				break;}		
		}
		return result;
	}

	private boolean hasReadyChannel(String channelID) {
		long address = findChannel(channelID);
		return address != -1 && WindowsUtil2005.ipcChannelReadyToTalk(address);
	}
		
	/**
	 * Returns 1 if the channel existed and 0 if it was created. The confirmation is posted in both
	 * cases.
	 */
	private int connectClient(String channelID) {
		// search for channel: 1 = channel already exists, 0 = channel created
	 	int searchResult = -1;

		// Lock order is sharedChannels, then queueLock, here and in closeChannel. Taking them the
		// other way round could deadlock.
		synchronized (sharedChannels) { // a client's going (closeChannel) is heard before or after this, not in between
		boolean restarted = restartedChannels.removeElement(channelID); // its end was on the channel before this request
		if ( hasChannel(channelID) ) {
			System.out.println("channelExists() == true");
			searchResult = 1;
			// A request from a client whose end was already on the channel does not count as a
			// second client.
			if (!restarted)
				sharedChannels.addElement(channelID);
		}

		// if channel doesn't exist create channel
		if ( searchResult != 1    )     {
			// create channel			
		 System.out.println("IPCRouter creating CLIENT channel [" + channelID +"]");			


			final long newChannelAddress = WindowsUtil2005.ipcChannelCreateNew (channelID,  SUCCESS_VALUE, 10000L);
			
			System.out.println("IPCRouter creating CLIENT channel [" + channelID +"] with address of [" +newChannelAddress + "]");
			

			WindowsUtil2005.ipcChannelAddListener(newChannelAddress, this);
			
			System.out.println("Router listening to channel: "+ newChannelAddress);
						
		    clientChannels.addElement(new Long(newChannelAddress));	
		    queueMessage(null); // what waits for the channel goes once the client's end is connected
			
			// if successfully created channel return successful
			searchResult = 0;
		}	
		}


		System.out.println("About to send channel confirmation...");
		
		String source = "MioNetService";
		String action = "YouMayNowConnect";		
		IpcXmlMessage msg = new IpcXmlMessage();
		msg.setStringValue("SOURCE_ID", source);
		msg.setStringValue("DESTINATION_ID", channelID);
		msg.setStringValue("ACTION", action);

		// Sent on the main channel; the client picks it out by DESTINATION_ID.
		WindowsUtil2005.ipcChannelPostData(mainChannel, msg);
		System.out.println("Channel Confirmation sent");

		if 		(searchResult == 0)
		    System.out.println("New channel "+ channelID +" created!");
		else if (searchResult == 1)
			System.out.println("Channel "+ channelID +" already exists!");
			
		return searchResult;
	}
		
		
	// a client went away (its end of the channel closed): the channel is dropped, unless another
	// client asked for it while it was there (a second client, or the tray client's start, which
	// opens its channel anew before the old end is gone): then only that request is taken back;
	// nor while another client's end is on it whose request comes later: then that request is no second one
	private int closeChannel( String channelID) {
		synchronized (sharedChannels) {
		// Another client still uses the channel: only one request is taken back and the channel
		// stays.
		if (sharedChannels.removeElement(channelID))
			return 0;
		// An end is still connected, so its coming request is marked as a reconnect, not a second
		// client.
		if (hasReadyChannel(channelID)) {
			restartedChannels.addElement(channelID);
			return 0;
		}
		// Keeps the worker from iterating the queue while disconnectClient rewrites it.
		synchronized (queueLock) {
			disconnectClient(channelID);
		}
		}
		
		return 0;
	}
	
	/**
	 * The router's threads keep the process running after main returns.
	 */
	public static void main(String[] args) {
	    WindowsUtil2005.loadLibrary();
		new IpcRouter();

		new Thread (){
		  public void run() {
		      new NamedClient("JavaFred");
		      new NamedClient("JavaPete");
		  }
		}.start();
	}

	/**
	 * Creating one schedules it with TimerManager; run delivers one message.
	 */
	private static class DeliveryTask implements Runnable {
		public IpcRouter router;
		public IpcXmlMessage message;
		
		public DeliveryTask(IpcRouter router, IpcXmlMessage message) {
			this.message = message;
			this.router = router;
			TimerManager.getInstance().schedule(this);
		}
		public void run() {		
			IpcRouter.postToClientFor(router, message);
		}
	}


	public static void queueFor(IpcRouter router, IpcXmlMessage msg) {
		router.queueMessage(msg);
	}
	
	public static Object getQueueLock(IpcRouter router) {
		return router.queueLock;
	}
	
	/**
	 * Returns the live map, so read it only while holding getQueueLock.
	 */
	public static HashMap getQueues(IpcRouter router) {
		return router.queues;
	}
	
	public static boolean hasChannelFor(IpcRouter router, String channelId) {
		return router.hasChannel(channelId);
	}

	
	public static void postToClientFor(IpcRouter router, IpcXmlMessage message) {
		router.postToClient(message);
	}

}
