package unnamed;

import lorlelin.service.messaging.Message;

/**
 * Routes subscription traffic between this client and remote devices and keeps the local
 * subscription table.
 */
public class ClientCommManager implements ServiceHandler, DataReceiver
{
  private long connectionId = -1;
  private ConnectionInfoRegistry  subscriptionTable = null;
  private static ClientCommManager instance = null;

  private ObjectDispenser threadPool = null;

  public ClientCommManager ()
  {
    CommManager.loadCommMode();
  }

  /**
   * Not synchronized: concurrent first calls can build more than one instance.
   */
  public static ClientCommManager getInstance()
  {
    if (instance == null)
    {
      instance = new ClientCommManager();
      instance.init();
      DeviceRegistry.initialize();
    }
    return (instance);
  }

  public void init()
  {
    if (subscriptionTable == null)
    {
      subscriptionTable = new ConnectionInfoRegistry ();
      subscriptionTable.initialize();
    }

    if (threadPool == null)
    {
      threadPool = new ObjectDispenser("GENERAL_SERVICE_THREAD_POOL_M100");
      threadPool.addListener(this);
    }
  }

  // redirect to interested parties.
  public void dispatchMessage (Message msg)
  {
    long    id = DeviceCommSubscriptions.getSourceId (msg);
    int kind = DeviceCommSubscriptions.getSourceType (msg);
    Subscription subs = subscriptionTable.find (id, kind);
    if (subs != null)
    {
      subs.enqueue (msg);
    }
    else
    {
      // Unmatched messages go to the pool, which answers with an unsubscribe; ID 1061 is never
      // answered that way.
      if( msg.getMessageID() != 1061L)
      {
        threadPool.addObject(msg);
      }
    }
  }

  public void receiveData(Object data){
    Message inMsg = (Message)data;
    sendUnsubscribe (DeviceCommSubscriptions.getSourceId (inMsg),
                     DeviceCommSubscriptions.getSourceType (inMsg),
                     DeviceCommSubscriptions.getServiceId (inMsg));
  }


  public void registerConnection(LabClient conn)
  {
    conn.start();
    DeviceRegistry.getInstance().setPrimaryConnection(conn);
  }

  public void unregisterConnection(ConnectionObtainer conn)
  {
    DeviceRegistry.getInstance().setConnectionObtainer(conn);
  }

  public void setConnectionObtainer(ConnectionObtainer conn)
  {
    unregisterConnection(conn);
  }

  public synchronized void addSecondaryConnection(LabClient conn)
  {
    try{
      // Only starts a connection whose device is not yet connected.
      if(!DeviceRegistry.getInstance().isConnected(((CommunicationChannel)conn).lastArg2)){
        conn.start();
        DeviceRegistry.getInstance().removeConnection(conn);
      }
    }catch(Throwable t){
      System.out.println("Error in addSecondaryConnection: "+ t);
      t.printStackTrace();
    }
  }

  public synchronized void removeSecondaryConnection(int keyA, int keyB){
    try{
      DeviceRegistry.getInstance().removeSecondaryConnection(keyA, keyB);
    }catch(Throwable t){
      System.out.println("Error in removeSecondaryConnection: "+ t);
      t.printStackTrace();
    }
  }

  public void terminate ()
  {
System.out.println("Terminate ClientCommManager: " + getCurrentId());
    if (subscriptionTable != null)
    {
      subscriptionTable.release();
      subscriptionTable = null;
    }
    if (threadPool != null)
    {
      threadPool.stop();
      threadPool = null;
    }
    // Clearing the singleton makes the next getInstance build a fresh manager.
    instance = null;
  }

  /**
   * Returns null on a null filter, a rejected reply, a failed follow-up call or any exception.
   */
  public Subscription createCommSubscription (SessionListener subscriber, Message filter)
  {
    try
    {
      if (filter == null)
      {
        return (null);
      }

      // Subscribe at endpoint
      Message createMsg = MessageFactory.createRequestMessage(1011L);

      DeviceCommSubscriptions.packSubscriptionParams (createMsg, subscriber.getRemoteId(), -1,
                                      subscriber.getRemoteTag(), getCurrentId(), new Message[] {filter, MessageFactory.createRequestMessage(1028L)});

      PendingCall pc = CallFactory.newCall(getCurrentId(), 1010L, createMsg);
      CallRunner runner = new CallRunner();
      long target = LongToLongMap.getInstance().get(subscriber.getRemoteId());
      Message ret = runner.callSingle(pc, target, 30000);
      // A null reply throws here and is caught below, giving null.
      if(ret.getMessageType() == 1 && ret.getMessageID() == 1012L){
        System.out.println("createSubscription success :::::::::::::::::::::::: call to start");
        long subscriptionId                       = DeviceCommSubscriptions.getSourceId (ret);
        int subscriptionType                   = DeviceCommSubscriptions.getSourceType (ret);
        Message initData                 = DeviceCommSubscriptions.getEmbeddedMessage (ret, 0);
        Subscription registeredSubscription = new Subscription(subscriptionId, subscriptionType, initData);
        registeredSubscription.addSubscriber (subscriber);   // first subscriber
        // The subscription stays in the table even if the follow-up call below fails and null is
        // returned.
        subscriptionTable.add(registeredSubscription);

        Message subscriptionCaps = DeviceCommSubscriptions.getEmbeddedMessage(ret, 1);
        // When the reply carries a 1028 capability message, a second call must return 1027 for the
        // subscription to be returned.
        if(subscriptionCaps != null && subscriptionCaps.getMessageID() == 1028L){
System.out.println("createSubscription: :::::::::::::::::::: a. call to start 10");
          Message createMsg2 = MessageFactory.createRequestMessage(1026L);

          DeviceCommSubscriptions.packSubscriptionParams (createMsg2, subscriber.getRemoteId(), subscriptionType,
                                          subscriber.getRemoteTag(), getCurrentId(), null);

          PendingCall pc2 = CallFactory.newCall(getCurrentId(), 1025L, createMsg2);
          CallRunner runner2 = new CallRunner();
          Message ret2 = runner2.callSingle(pc2, target, 30000);
System.out.println("createSubscription: :::::::::::::::::::: a. call to start 20");
          if(ret2 == null){
            return null;
          }
          if(ret2.getMessageID() == 1027L ){
System.out.println("createSubscription: :::::::::::::::::::: a. call to start 30: success ");
            return registeredSubscription;
          }else{
            return null;
          }
        }else{
          return registeredSubscription;
        }
      }
    }
    catch (Exception ex)
    {
      System.out.println("Error in createCommSubscription: "+ex);
      ex.printStackTrace();
    }
    System.out.println("createSubscription fail ;;:::::::::::::::::");
    return null;
  }

  public Subscription findOrCreateSubscription (SessionListener subscriber, Message filter, Message capabilityRequest)
  {
    if (capabilityRequest == null)
    {
      return (null);
    }
    try
    {
      // Subscribe at endpoint
      // 1. Find or create
      // 2. if create, then subscribe to it
      Message[] params = new Message[3];
      params[0] = capabilityRequest;
      params[1] = filter;
      params[2] = MessageFactory.createRequestMessage(1028L);
      Message createMsg = MessageFactory.createRequestMessage(1021L);

      DeviceCommSubscriptions.packSubscriptionParams (createMsg, subscriber.getRemoteId(), -1,
                                      subscriber.getRemoteTag(), getCurrentId(), params);

      PendingCall pc = CallFactory.newCall(getCurrentId(), 1020L, createMsg);

      CallRunner runner = new CallRunner();
      long target = LongToLongMap.getInstance().get(subscriber.getRemoteId());
      Message ret = runner.callSingle(pc, target, 30000);

      if (ret.getMessageType() != 1 || ret.getMessageID() != 1022L)
      {
        return (null);
      }
      System.out.println("findOrcreateSubscription success :::::::::::::::::::::::: call to start");

      long    id = DeviceCommSubscriptions.getSourceId (ret);
      int kind   = DeviceCommSubscriptions.getSourceType (ret);

      Message payload = DeviceCommSubscriptions.getEmbeddedMessage (ret, 0);

      // Now find if we have the parent.. to modify accordingly
      Subscription subs = subscriptionTable.find (id, kind);
      // Joins an existing local subscription with the same id and kind rather than adding a
      // duplicate.
      if (subs == null)
      {
        subs = new Subscription (id, kind, payload);
        subs.addSubscriber (subscriber);   // first subscriber
        subscriptionTable.add (subs);
      }
      else  // update
      {
        subs.addSubscriber (subscriber);
      }
      subs.setLastMessage (payload);

      Message subscriptionCaps = DeviceCommSubscriptions.getEmbeddedMessage(ret, 1);
      if(subscriptionCaps != null && subscriptionCaps.getMessageID() == 1028L){
        Message createMsg2 = MessageFactory.createRequestMessage(1026L);
        DeviceCommSubscriptions.packSubscriptionParams (createMsg2, subscriber.getRemoteId(), kind,
                                        subscriber.getRemoteTag(), getCurrentId(), null);

        PendingCall pc2 = CallFactory.newCall(getCurrentId(), 1025L, createMsg2);
        CallRunner runner2 = new CallRunner();
        Message ret2 = runner2.callSingle(pc2, target, 30000);

        if(ret2 == null){
          return null;
        }
        if(ret2.getMessageID() == 1027L ){
          return subs;
        }else{
          return null;
        }
      }else{
        return subs;
      }
    }
    catch (Exception ex)
    {
      System.out.println("Error in createCommSubscription: "+ex);
      ex.printStackTrace();
    }
    return (null);
  }

  public Subscription[] getSubscriptions(long deviceId)
  {
    try
    {
      // Subscribe at endpoint
      Message createMsg = MessageFactory.createRequestMessage(1031L);

      DeviceCommSubscriptions.packSubscriptionParams (createMsg, deviceId, -1,
                                      -1, getCurrentId(), null);

      PendingCall pc = CallFactory.newCall(getCurrentId(), 1030L, createMsg);

      CallRunner runner = new CallRunner();
      long target = LongToLongMap.getInstance().get(deviceId);
      Message ret = runner.callSingle(pc, target, 30000);

      if (ret.getMessageType() != 1 || ret.getMessageID() != 1031L)
      {
        return (null);
      }
      System.out.println("getSubscriptions success ::::::::::::::::::::::::");

      // 0: subscription types, 1..n: messages
      long    id = DeviceCommSubscriptions.getSourceId (ret);

      int[] kinds = DeviceCommSubscriptions.getEmbeddedMessage (ret, 0).getParameterIntArray (0);
      Message[] initData = null;
      // A first kind of zero or less means no initial data, so only stale subscriptions are
      // removed.
      if (kinds[0] > 0)
      {
        // Element 0 of the reply holds the kinds, so message i+1 belongs to kinds[i].
        initData = new Message[kinds.length];    // First element contains subscription types
        for (int i = 0; i < initData.length; i++)
        {
          initData[i] = DeviceCommSubscriptions.getEmbeddedMessage (ret, i+1);
        }
      }

      // Now find if we have the parent.. to modify accordingly
      syncSubscriptions (id, kinds, initData);

      return (getSubscriptionList(deviceId));
    }
    catch (Exception ex)
    {
      System.out.println("Error in createCommSubscription: "+ex);
      ex.printStackTrace();
    }
    return (null);
  }

  private void syncSubscriptions (long id, int[] kinds, Message[] initData)
  {
    // Remove those that are not there anymore
    Subscription[] local = subscriptionTable.findAllById (id);
    // Removes local subscriptions whose kind the device no longer reports.
    for (int i = 0; i < local.length; i++)
    {
      boolean found = false;
      for (int k = 0; k < kinds.length; k++)
      {
        if (local[i].getKind() == kinds[k])
        {
          found = true;
        }
      }
      if (!found)
      {
        subscriptionTable.remove(id, local[i].getKind());
      }
    }

    // Only the table is updated here; no subscriber is added.
    if (initData == null)
    {
      return;
    }

    Subscription currSubscription = null;
    for (int s = 0; s < initData.length; s++)
    {
      currSubscription = subscriptionTable.find(id, kinds[s]);
      if (currSubscription == null)
      {
        currSubscription = new Subscription(id, kinds[s], initData[s]);
        subscriptionTable.add(currSubscription);
      }
      else
      {
        currSubscription.setLastMessage(initData[s]);
      }

    }
  }



  public Subscription[] getSubscriptionList (long id)
  {
    return (subscriptionTable.findAllById (id));
  }

  // @return true if notification was successful.
  public boolean notifySubscriberAdded(SessionListener subscriber, Subscription subs)
  {

    Subscription existing = subscriptionTable.find (subs.getSubscriptionId(), subs.getKind());
    if (existing == null)
    {
      return (false);
    }

    // Existing subscribers mean the remote side is already subscribed, so no call is made.
    if (subs.getSubscriberCount() > 0)
    {
System.out.println("notifySubscriberAdded: NORMAL");
      subs.addSubscriber (subscriber);
      return (true);
    }
    else
    {
      // Send to server - subscribe, then add subscriber to this subscription object
      try
      {
        Message createMsg2 = MessageFactory.createRequestMessage(1041L);
        DeviceCommSubscriptions.packSubscriptionParams (createMsg2, subscriber.getRemoteId(), subs.getKind(),
                                          subscriber.getRemoteTag(), getCurrentId(), null);

        PendingCall pc2 = CallFactory.newCall(getCurrentId(), 1040L, createMsg2);
        CallRunner runner2 = new CallRunner();
        Message ret2 = runner2.callSingle(pc2, LongToLongMap.getInstance().get(subscriber.getRemoteId()), 30000);


        if (ret2.getMessageType() == 1 && ret2.getMessageID() == 1042L)
        {
          long       subsId       = DeviceCommSubscriptions.getSourceId(ret2);
          int source             = DeviceCommSubscriptions.getSourceType(ret2);
          Message lastMessage = DeviceCommSubscriptions.getEmbeddedMessage(ret2, 0);
          // The reply must name the same id and kind, otherwise the subscriber is not added.
          if ((subs.getSubscriptionId() == subsId) && (subs.getKind() == source))
          {
            subs.setLastMessage (lastMessage);
            subs.addSubscriber (subscriber);
System.out.println("notifySubscriberAdded: PERFORM SUBSCRIPTION success ");
            return (true);
          }
        }
      }
      catch (Exception ex)
      {
        System.out.println("Error in notifySubscriberAdded: "+ ex);
        ex.printStackTrace();
      }
    }
System.out.println("notifySubscriberAdded: PERFORM SUBSCRIPTION fail ");
    return (false);
  }

  public void  notifySubscriberRemoved(SessionListener subscriber, Subscription subs)
  {
    Subscription existing = subscriptionTable.find (subs.getSubscriptionId(), subs.getKind());
    if (existing == null)
    {
      return;
    }

    // Removal happens only when no subscribers remain; a remote unsubscribe is sent only if a
    // subscriber is given.
    if ((subscriber == null) && (subs.getSubscriberCount() == 0))
    {
      subscriptionTable.remove(subs.getSubscriptionId(), subs.getKind());

    }
    else if ((subscriber != null) && (subs.getSubscriberCount() == 0))
    {
      // Remove locally, then tell the subscribers to unsubscribe
      subscriptionTable.remove(subs.getSubscriptionId(), subs.getKind());

      sendUnsubscribe (subs.getSubscriptionId(), subs.getKind(), subscriber.getRemoteTag());

    }
  }

  public void setEnabled(boolean status)
  {
    if (subscriptionTable != null)
    {
      subscriptionTable.setFlagOnAll (status);
    }
  }


  private void sendUnsubscribe (long id, int kind, long remoteTag)
  {
    // send cancellation of subscription
    try
    {
      Message up = MessageFactory.createRequestMessage(1051L);
      DeviceCommSubscriptions.packSubscriptionParams (up, id, kind,
                                    remoteTag, getCurrentId(), null);
      DeviceCommSubscriptions.sendToSubscribers (getCurrentId(), up, 1050L, new long[] {id}, false);
    }
    catch (Exception ex)
    {
      System.out.println("Error in sending: "+ex);
      ex.printStackTrace();
    }
  }


  public void initialize(TypedValues[] params) throws Exception {
  }

  public void start() throws Exception{}

  public void stop() throws Exception{}

  // redirect to interested parties.
  public Message routeMessage(long activityId, long serviceId, Message msg, UpdateListener responseTo)
    {
      // Only service 1120 is handled; anything else, or an unknown subscription, gives null.
      if (serviceId == 1120L)
      {
        long    id = DeviceCommSubscriptions.getSourceId (msg);
        int kind = DeviceCommSubscriptions.getSourceType (msg);

        Subscription subs = subscriptionTable.find (id, kind);
        if (subs != null)
        {
          if (subs.getSubscriberCount () > 0)
          {
            Message update = subs.dispatch (msg);

            Message returnedMsg = MessageFactory.createResponseMessage (1122L);
            DeviceCommSubscriptions.packSubscriptionParams (returnedMsg, id, kind,
                                          subs.getFirstSubscriberId(), getCurrentId(), new Message[] {update});

            return (returnedMsg);     // the response for an update is an update
          }
          else  // no more subscriber, tell sender to reduce, but don't change mine.
          {
            Message returnDec = MessageFactory.createNotifyMessage (1123L);
            DeviceCommSubscriptions.packSubscriptionParams (returnDec, id, kind,
                                          subs.getFirstSubscriberId(), getCurrentId(), null);

            return (returnDec);
          }
        }
        else
        {
          return (null);
        }
      }
      return (null);
    }

  public void setConnectionId(long id){
    connectionId = id;
    DeviceRegistry.getInstance().addDevice(this);
  }

  public long getCurrentId(){
    return connectionId;
  }

  public boolean isConnected(){

    LabClient ds = DeviceManager2.getInstance().getPrimaryConnection().getConnection();

    FileLogger.writeLine("DISKMOUNT", "ClientCommManager:getIsConnected() labClient: " +
                         "isPeerToPeerMode= [" + ds.isEnabled() + "]" +
                         ", isPeerToPeerModeOverLAN = [" + ds.getLog() + "]" +
                         ", isOasisConnectionType = [" + ds.getConnectionType() + "]" +
                         " communicationModeLocal = ["+ds.getCommMode()+"]");

    return DeviceManager2.getInstance().isConnectedNow();
  }
}
