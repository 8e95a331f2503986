/*
 * Keeps the local listeners of one subscription, sends updates, publications and calls for it, and
 * delivers incoming messages to those listeners. enqueue hands data to a dispatcher that this
 * object is registered on as a listener, and receiveData sorts what arrives by message ID. End and
 * unsubscribe notices clear the listeners, plain payloads go straight out, and indexed payloads
 * are put in order using an incoming ChannelState and a queue of early arrivals. Outgoing updates
 * take their sequence value from a second ChannelState. Delivery loops work on array snapshots
 * taken under the lock, so listeners run without holding it.
 */
package unnamed;

import java.util.Vector;

import lorlelin.service.messaging.Message;

public class Subscription implements DataReceiver
{
	private int kind;
	private Message lastMessage;
	private long subscriptionId;
	/**
	 * Created in initialize and handed to the pending queue, so it must exist before the queue is
	 * built.
	 */
	private ObjectDispenser dispatcher = null;	
	private Vector subscribers = new Vector(8, 8);
	
	/**
	 * Incoming ordering state, built lazily by ensureWindow; the local in receiveData that uses it
	 * shadows the field below.
	 */
	private ChannelState cachedWindow = null;
	private BufferedMessageQueue pendingQueue = null;
	/**
	 * Outgoing state: sendUpdate sends its advanceState result as the sequence value of each
	 * update.
	 */
	private ChannelState window = null;
	
	public Subscription(long subscriptionId, int kind, Message lastMessage)
	{	
		// Must run first: it creates the dispatcher that the BufferedMessageQueue constructor
		// receives, which would otherwise still be null.
		initialize(subscriptionId, kind, lastMessage);
		
		pendingQueue = new BufferedMessageQueue(dispatcher);
		
		window = new ChannelState(subscriptionId, subscriptionId);
		window.advanceState();
	}
	
	private void initialize(long subscriptionId, int kind, Message lastMessage)
	{
		this.kind = kind;
		this.lastMessage = lastMessage;		
		this.subscriptionId = subscriptionId;
		
		dispatcher = new ObjectDispenser("GENERAL_SERVICE_THREAD_POOL_M100");
		dispatcher.addListener(this);
	}
	
	/**
	 * Builds the incoming window from the first subscriber's remote tag and the manager's current
	 * id, but only when neither is -1. It returns null until then. Once built it is kept, because
	 * nothing in this class sets it back to null.
	 */
	private synchronized ChannelState ensureWindow()
	{
		if( cachedWindow == null )
		{	
			long firstId 	= getFirstSubscriberId();
			long secondId 	= ClientCommManager.getInstance().getCurrentId();
		
			if( firstId != -1 && secondId != -1 )
				cachedWindow = new ChannelState(firstId, secondId);
		}
		
		return cachedWindow;
	}
	
	public int getKind() { return kind; }
	
	public long getSubscriptionId() { return subscriptionId; }
	
	public synchronized long getFirstSubscriberId()
	{
		// -1 marks "no subscriber"; callers test for it before using the id.
		if( subscribers.size() == 0 )
			return -1;
			
		SessionListener subscriber = (SessionListener) subscribers.elementAt(0);
		return subscriber.getRemoteTag();
	}
	
	public synchronized Message getLastMessage() { return lastMessage; }
	
	public synchronized void setLastMessage(Message lastMessage) 
	{ 
		this.lastMessage = lastMessage; 
	}
	
	public synchronized void addSubscriber(SessionListener subscriber)
	{
		if( subscriber == null )
			return;
			
		// Duplicates are judged by hashCode, so two listeners with equal hash codes count as one
		// and the second is silently ignored.
		for( int i = 0; i < subscribers.size(); i ++ )
			if( subscribers.elementAt(i).hashCode() == subscriber.hashCode() )
				return;
		
		subscribers.addElement( subscriber );
	}
	
	private synchronized void removeSubscriber(SessionListener subscriber)
	{
		if( subscriber == null )
			return;
		
		// Matches by hashCode and removes only the first match.
		for( int i = 0; i < subscribers.size(); i ++ )		
			if( subscribers.elementAt(i).hashCode() == subscriber.hashCode() )
			{
				subscribers.removeElementAt( i );
				return;
			}
	}
	
	public boolean register(SessionListener subscriber)
	{
		if( subscriber == null )
			return false;
		
		// Adds nothing locally; the result is whatever the manager reports.
		return ClientCommManager.getInstance().notifySubscriberAdded(subscriber, this);
	}
	
	public boolean unregister(SessionListener subscriber)
	{
		if( subscriber == null )
			return false;
			
		removeSubscriber(subscriber);
		
		ClientCommManager.getInstance().notifySubscriberRemoved(subscriber, this);

		// Once the last listener is gone, both the dispatcher and the pending queue are stopped.
		if( getSubscriberCount() == 0 )
		{
			dispatcher.stop();
			pendingQueue.stop();
		}
			
		return true;
	}
	
	public Message dispatch(Message data)
	{
		// Every listener gets the same response object, created with -1, to fill in, and that
		// object is returned.
		SessionListener[] listeners = copySubscribers();
		Message response = MessageFactory.createResponseMessage( -1L );
		
		Message payload = null;		
		for( int i = 0; i < listeners.length; i ++ )
		{
			payload = DeviceCommSubscriptions.getEmbeddedMessage(data, 0);
			
			if( CommunicationChannel.verbose )
			{
				String pMsgID = "NULL_ID";
				
				if( payload != null )
					pMsgID = payload.getMessageID() + "";
					
				LogManager2.getLogger( CommunicationChannel.logName ).log( CommunicationChannel.elapsedSinceStart() + " CCoS_RV1: " + getSubscriptionId() + ", pMsgID: " + pMsgID + ", class: " + listeners[i].getClass().getName() );
			}
				
			listeners[i].handleRequest(this, payload, response);
		}
		
		return response;
	}
	
	public void enqueue(Message data)
	{
		dispatcher.addObject(data);
	}
	
	public void receiveData(Object data)
	{	
		try
		{
			// A batch of queued messages clears the ordering state to -1, so the next indexed
			// message starts a new sequence. The batch is then delivered in array order with no
			// ordering checks.
			if( data instanceof QueuedMessage[] )
			{
				QueuedMessage[] messages = (QueuedMessage[]) data;
				
				System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m 0 (intervention)");
				
				ChannelState window = ensureWindow();

				if( window != null )
					window.setState(-1);
				
				SessionListener[] listeners = copySubscribers();
				
				for( int i = 0; i < messages.length; i ++ )
				{
					notifySubscribers( messages[i].getMessage(), listeners );
					System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m 1 (intervention), s:" + messages[i].getPriority());
				}
				
				return;
			}
				
			Message internalMessage = (Message) data; //converted into Message

			// The end and unsubscribe checks come before the subscriber count test, so they are
			// handled even when no listener is left.
			if( internalMessage.getMessageID() == 1061L )
			{			
				handleEndSubscription();
				return;
			}
			
			if( internalMessage.getMessageID() == 1063L )
			{			
				handleUnsubscribed();
				return;
			}
			
			// With no listeners, the message is not delivered; a subscribe request goes back to
			// the source named in the message.
			if( getSubscriberCount() == 0 )
			{
				sendSubscribe(DeviceCommSubscriptions.getSourceId(internalMessage), DeviceCommSubscriptions.getSourceType(internalMessage) );
				return;
			}
			
			if( internalMessage.getMessageID() == 1071L )
		    {
				ChannelState window = ensureWindow();
				
				int index = window != null ? DeviceCommSubscriptions.findEmbeddedMessageIndex(internalMessage, window.getFirstId(), window.getSecondId()) : -1;
				
				// When the ids are not known yet, or no index is found in the message, ordering is
				// skipped and the payload is delivered at once.
				if( window == null || index == -1 )
				{
					notifySubscribers( DeviceCommSubscriptions.getEmbeddedMessage(internalMessage, 0), copySubscribers() );
					return;
				}

				// State -1 means no sequence is being tracked yet. It is set after a queued batch
				// arrives or after a reset. The first indexed message then fixes the expected
				// index at index+1, and anything queued under the old sequence is dropped.
				if( window.getState() == -1 ) // [first message] ...
				{
					System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m 10, g:" + index);
					window.setState(index);
					window.advanceState();
					
					pendingQueue.clear();	
					
					notifySubscribers( DeviceCommSubscriptions.getEmbeddedMessage( internalMessage, 0 ), copySubscribers() );
				}
				else if( window.getState() == index ) // [message is in order] ...
				{
					// The snapshot is taken once and reused for the in-order message and every
					// queued message released after it.
					SessionListener[] listeners = copySubscribers();
					
					window.advanceState();
					
					notifySubscribers( DeviceCommSubscriptions.getEmbeddedMessage(internalMessage, 0), listeners );
					
					// deliver the stored messages that are now in order ...
					
					QueuedMessage message;
					// Drains the queue while it holds a message for the new expected state.
					// Example: with the state at 5, message 5 is delivered and the state advances.
					// A queued message matching the new state is then delivered and the state
					// advances again, and so on until no queued message matches.
					while( true )
					{
						message = pendingQueue.removeMessageById( window.getState() );					
						
						if( message == null )
							break;
							
						window.advanceState();							
							
						System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m 22 (*), b:" + message.getPriority() + " e:" + window.getState() );
								
						notifySubscribers(message.getMessage(), listeners);
					}
				}
					
				else if( SequenceNumbers.compareSeq( window.getState(), index ) > 0 ) // store in queue
				{						
					pendingQueue.addMessage( new QueuedMessage( DeviceCommSubscriptions.getEmbeddedMessage(internalMessage, 0), index ) );
					
					System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m 30, (store) g:" + index + " e:" + window.getState() + " c:" + SequenceNumbers.compareSeq( window.getState(), index ));
				}
				else // [early order] reset the sequence ...
				{
					System.out.println("mmmmmmmmmmmmmmmmmmmmmmmm m 40, (early order!!!) g:" + index + " e:" + window.getState() + " c:" + SequenceNumbers.compareSeq( window.getState(), index ));
	
					window.setState(-1);
					pendingQueue.clear();
					
					notifySubscribers( DeviceCommSubscriptions.getEmbeddedMessage( internalMessage, 0 ), copySubscribers() );
				}
			}
			else if( internalMessage.getMessageID() == 1073L )
			{						
				// The payload is also kept as the last message, so getLastMessage returns it
				// afterwards.
				Message payload = DeviceCommSubscriptions.getEmbeddedMessage( internalMessage, 0 );
				
				setLastMessage(payload);
		    	
				SessionListener[] listeners = copySubscribers();
				
				for( int i = 0; i < listeners.length; i ++ )
				{
					if( CommunicationChannel.verbose )
					{
						String pMsgID = "NULL_ID";
						
						if( payload != null )
							pMsgID = payload.getMessageID() + "";
							
						LogManager2.getLogger( CommunicationChannel.logName ).log( CommunicationChannel.elapsedSinceStart() + " CCoS_RV3: " + getSubscriptionId() + ", pMsgID: " + pMsgID + ", class: " + listeners[i].getClass().getName() );
					}
					
					listeners[i].onMessage(Subscription.this, payload);
				}				
			}
		}
        catch( Exception ex )
        {
        	// Errors are printed and not rethrown, so the caller of receiveData never sees them.
        	ex.printStackTrace();	
        }
	}
	
	private void notifySubscribers(Message message, SessionListener[] listeners)
	{
		try
		{
			// A Throwable from one listener ends the loop, so later listeners miss that message,
			// and nothing is reported.
			for( int i = 0; i < listeners.length; i ++ )
			{
				if( CommunicationChannel.verbose )
				{
					String pMsgID = "NULL_ID";
					
					if( message != null )
						pMsgID = message.getMessageID() + "";
						
					LogManager2.getLogger( CommunicationChannel.logName ).log( CommunicationChannel.elapsedSinceStart() + " CCoS_RV2: " + getSubscriptionId() + ", pMsgID: " + pMsgID + ", class: " + listeners[i].getClass().getName() );
				}					
					
				listeners[i].handleMessage(Subscription.this, message);
			}	
		}
		catch( Throwable t )
		{
		}
	}
	
	/**
	 * The parameter shadows the field: it is the source id taken from the incoming message. The
	 * request is sent under this subscription's own id, addressed to that source.
	 */
	private void sendSubscribe(long subscriptionId, int kind)
	{
		try
        {
			Message message = MessageFactory.createRequestMessage(1051L);				
			DeviceCommSubscriptions.packSubscriptionParams(message, subscriptionId, kind, getFirstSubscriberId(), ClientCommManager.getInstance().getCurrentId(), null);			
			DeviceCommSubscriptions.sendToSubscribers( getSubscriptionId(), message, 1050L, new long[] {subscriptionId}, false );
        }
        catch( Exception ex )
        {
        	System.out.println( "Error in sending: " + ex );
        	ex.printStackTrace();
        }
	}
	
	public synchronized void unsubscribeAll()
	{ 
		SessionListener temp = null;
				
		// Each listener gets status 32 while the lock is held, before the list is cleared.
		for( int i = 0; i < subscribers.size(); i ++ )
		{
			temp = (SessionListener) subscribers.elementAt(i);
			temp.onStatus(this, 32);
		}
		
		subscribers.removeAllElements();
		// After the loop, temp is the last listener, or null if the list was empty.
		ClientCommManager.getInstance().notifySubscriberRemoved(temp, this);
		
		dispatcher.stop();
		pendingQueue.stop();
	}
	
	private synchronized void handleEndSubscription()
	{
		System.out.println("END SUBSCRIPTION **** ");		
		SessionListener temp = null;
		
		for( int i = 0; i < subscribers.size(); i ++ )
		{
			temp = (SessionListener) subscribers.elementAt(i);
			temp.onStatus(this, 32);
		}
		
		subscribers.removeAllElements();
		// Unlike unsubscribeAll, the manager is told with a null listener.
		ClientCommManager.getInstance().notifySubscriberRemoved(null, this);
		
		dispatcher.stop();
		pendingQueue.stop();
	}
	
	/**
	 * Clears the local list only; unlike handleEndSubscription, it neither tells the manager nor
	 * stops the dispatcher or the queue.
	 */
	private synchronized void handleUnsubscribed()
	{
		System.out.println("UNSUBSCRIBED INTERNAL **** ");
		SessionListener temp = null;
		
		for( int i = 0; i < subscribers.size(); i ++ )
		{
			temp = (SessionListener) subscribers.elementAt(i);
			temp.onStatus(this, 32);
		}		
		
		subscribers.removeAllElements();
	}

	/**
	 * Taken under the lock so that listeners can be called outside it; adding or removing a
	 * listener during delivery does not change a loop already running.
	 */
	private synchronized SessionListener [] copySubscribers()
	{
		SessionListener[] copiedList = new SessionListener[subscribers.size()];
		
		for( int i = 0; i < copiedList.length; i ++ )
			copiedList[i] = (SessionListener) subscribers.elementAt(i); 
		
		return copiedList;
	}
	
	public synchronized int getSubscriberCount() { return subscribers.size(); }

	public synchronized SessionListener[] getSubscribers()
	{
		int size = subscribers.size();
		SessionListener[] arr = new SessionListener[size];
		
		for( int i = 0; i < size; i ++ )
			arr[i] = (SessionListener) subscribers.elementAt(i);
			
		return arr;
	}
	
	/** The name service links use for sendUpdate. */
	public void send(Message data) throws Exception
	{
		sendUpdate(data);
	}

	/** The name service links use for call. */
	public Message sendAndWait(Message data) throws Exception
	{
		return call(data);
	}

	public void sendUpdate(Message data)
	    throws Exception
    {
		// Throws before anything is built when there is no listener.
		if( getSubscriberCount() == 0 )
			throw new Exception("Error: No subscriber has subscribed to this subscription.");
		
		Message message = MessageFactory.createRequestMessage(1081L);

		DeviceCommSubscriptions.packSubscriptionParams(message, subscriptionId, kind, getFirstSubscriberId(), ClientCommManager.getInstance().getCurrentId(), new Message[] { data } );			
		
		long firstId	= getFirstSubscriberId();
		long secondId	= ClientCommManager.getInstance().getCurrentId();
		
		// Ordering data is appended only when both ids are known: the two ids, the next outgoing
		// sequence value, a priority of 1 and a timeout. Without them, the update goes out with
		// just the packed parameters.
		if( firstId != -1 && secondId != -1 )
		{
			message.addParameterLong(firstId);
			message.addParameterLong(secondId);

			int e = window.advanceState();	
			
			int priority = 1;
			int timeout = 836452130;
			
			message.addParameterInt(e);
			message.addParameterInt(priority);
			message.addParameterInt(timeout);
		}
		
		DeviceCommSubscriptions.sendToSubscribers( ClientCommManager.getInstance().getCurrentId(), message, 1080L, new long[] {subscriptionId}, false );
    }
	
	public Message call(Message data)
		throws Exception
	{
		// A timeout of -1 selects the untimed receive path in invokeCall.
		return callWithTimeout(data, -1);
	}

	public Message callWithTimeout(Message data, int timeout)
		throws Exception
	{
		if( getSubscriberCount() == 0 )
			throw new Exception("Error: No subscriber has subscribed to this subscription.");

		return invokeCall(data, true, timeout);
	}

	public void publish(Message data)
		throws Exception
	{
		if( getSubscriberCount() == 0 )
			throw new Exception("Error: No subscriber has subscribed to this subscription.");
		
		// Same packing as sendUpdate but with its own request ids, and no sequence data is added.
		Message message = MessageFactory.createRequestMessage(1091L);

		DeviceCommSubscriptions.packSubscriptionParams(message, subscriptionId, kind, getFirstSubscriberId(), ClientCommManager.getInstance().getCurrentId(), new Message[] { data } );			
		DeviceCommSubscriptions.sendToSubscribers( ClientCommManager.getInstance().getCurrentId(), message, 1090L, new long[] { subscriptionId }, false );
	}

	public Message callAlternate(Message data)
		throws Exception
	{
		return callAlternateWithTimeout(data, -1);
	}

	public Message callAlternateWithTimeout(Message data, int timeout)
		throws Exception
	{
		if( getSubscriberCount() == 0 )
			throw new Exception("Error: No subscriber has subscribed to this subscription.");

		return invokeCall(data, false, timeout);
	}
	
	private Message invokeCall(Message data, boolean type1, int timeout)
		throws Exception
	{
		long sendId, reqId;
		
		// The flag picks one of two send and request id pairs; call passes true and callAlternate
		// passes false.
		if( type1 )
		{
			sendId 	= 1101L;
			reqId   = 1100L;
		}
		else
		{
			sendId 	= 1111L;
			reqId   = 1110L;
		}
		
		Message message = MessageFactory.createRequestMessage(sendId);
		
		DeviceCommSubscriptions.packSubscriptionParams(message, subscriptionId, kind, getFirstSubscriberId(), ClientCommManager.getInstance().getCurrentId(), new Message[]{data});

		PendingCall pendingCall = CallFactory.newCall(ClientCommManager.getInstance().getCurrentId(), reqId, message);
	
		Message returnedMessage = null;
		
		// Only a positive timeout goes through CallRunner; zero and negative values use the
		// pending call's own receive. Either way, the target comes from LongToLongMap for this
		// subscription id.
		if( timeout > 0 )
			returnedMessage = new CallRunner().callSingle(pendingCall, LongToLongMap.getInstance().get(subscriptionId), timeout);
		else
			returnedMessage = pendingCall.receive( LongToLongMap.getInstance().get(subscriptionId) );

		// A type-1 reply is unwrapped to its first embedded message. Any other reply is returned
		// whole, after its ID is checked for an end or unsubscribe notice, which clears the
		// listeners.
		if( returnedMessage.getMessageType() == 1 )
			return DeviceCommSubscriptions.getEmbeddedMessage( returnedMessage, 0 );
		else if( returnedMessage.getMessageID() == 1113L ||
				 returnedMessage.getMessageID() == 1103L )
		{			
			handleEndSubscription();
		}
		
		if( returnedMessage.getMessageID() == 1114L || 
				returnedMessage.getMessageID() == 1104L )
		{			
			handleUnsubscribed();
		}
		
		return returnedMessage;
	}

	public void setPaused(boolean state)
	{
		// Returns early when there are no listeners; otherwise each listener in a snapshot gets
		// the same busy flag.
		if( getSubscriberCount() == 0 )
			return;
		
		SessionListener[] listeners = copySubscribers();
		
		for( int i = 0; i < listeners.length; i ++ )
		   listeners[i].setBusy(state);
	}
}
