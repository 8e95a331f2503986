/*
 * Acts as the subscription handler for one disk device, whose id is set by initialize.
 * findSubscription and createSubscription2 give callers the device's subscription, but only when
 * the request's second parameter is 2. They either adopt the first subscription DeviceCommManager
 * lists for the device or build a new one. routeMessage answers message 10110 with the free and
 * total byte counts of the disk's share location. The two send methods poll until the held
 * subscription is active for a target and then forward a message with the time left. closeDevice
 * marks the object closed and ends the held subscription, while a static table maps device ids
 * across all instances.
 */
package unnamed;

import java.util.Hashtable;

import lorlelin.service.messaging.Message;

public class DiskDeviceComm
  implements VideoSubscriptionHandler
  {
  
    /**
     * Public and written by callers; it stays Long.MIN_VALUE until set, and createSubscription2
     * appends it to the creation message.
     */
    public long ownerUserID = Long.MIN_VALUE;
    /**
     * Stays -1 until initialize(long, String) sets it; it is the key for DeviceCommManager lookups
     * and is compared with the first parameter of incoming messages.
     */
    private long deviceID = -1;
    /**
     * The one subscription this handler holds; it is replaced when the manager lists a different
     * first subscription, and a non-null value is what isSubscribed reports.
     */
    private DeviceCommSubscription subscription = null;
    /**
     * Read and written only through the synchronized setClosed and isClosed, so a thread polling
     * in sendSubscriptionServiceUpdate sees the change made by closeDevice.
     */
    private boolean closed = false;

    /**
     * Shared by every instance, mapping Long keys to Long values; each access is guarded by
     * synchronizing on the table itself.
     */
    public static Hashtable deviceMappings = new Hashtable(63);
  
  public DiskDeviceComm()
    {
    }
  
  public long getCurrentId()
    {
    return deviceID;
    }
  
  /**
   * When both ids are equal nothing is stored. A second call with the same first id replaces the
   * earlier value.
   */
  public static void setMapping(long currentDeviceId, long permanentDeviceId)
    {
    synchronized (deviceMappings)
      {
      if (currentDeviceId == permanentDeviceId)
        return;
      
      deviceMappings.put(new Long(currentDeviceId),new Long(permanentDeviceId));
      }
    }

  /**
   * Ids whose TaggedId tag is 1 come back unchanged with no lookup. Any other id is looked up as a
   * key, the way setMapping stores its first argument, and -1 is returned when no entry exists.
   */
  public static long getMapping(long permanentId)
    {
    if (TaggedId.getTag(permanentId) == 1)
      return permanentId;
    
    synchronized (deviceMappings)
      {
      Long result = (Long)deviceMappings.get(new Long(permanentId));
      
      if (result == null)
        return -1;
      else
        return result.longValue();
      }
    }
  
  /**
   * Returns a subscription only when the manager lists at least one for deviceID, parameter 1 is 2
   * and parameter 0 equals deviceID. If the held subscription's id differs from the manager's
   * first one, the held one is ended and replaced. For example, if held id 5 meets listed id 7,
   * subscription 5 is ended and 7 is kept and returned.
   */
  public synchronized DeviceCommSubscription findSubscription(Message message, KeyPair subscriberIdentifier)
    {
    DeviceCommSubscription[] subscriptions = DeviceCommManager.getInstance().getSubscriptions (deviceID);
    if (subscriptions.length > 0)
      {
      long tempDid = message.getParameterLong(0);
      int screenIndex = message.getParameterInt(1);
      
      System.out.println(" ***() diskDevice - findMatchingSubscription - a: "+screenIndex);
      System.out.println(" ***() diskDevice - findMatchingSubscription - b: 2");
      // A screen index other than 2 gives null before the device id is compared.
      if (screenIndex != 2)
        return null;
      System.out.println(" ***() diskDevice - findMatchingSubscription - c: 2");

      if (tempDid == deviceID)
        {
        if (subscription == null)
          {
          subscription = subscriptions[0]; 
          }
        else if (subscription.getSubscriptionId() != subscriptions[0].getSubscriptionId())
          {
          subscription.endSubscription();
          subscription = subscriptions[0];
          }

        FileLogger.writeLine("DISKMOUNT","DiskDeviceComm:findMatchingSubscription() FOUND DEVICE subscriberID = ["+subscriberIdentifier.first+"] deviceID = ["+deviceID+"]");
  
        return(subscription);
        }
      else
        return(null);
      }
    else
      {
      return(null);
      }
    }
  
  /**
   * When the manager already lists subscriptions, the first one is adopted the same way as in
   * findSubscription, but without checking parameter 0 against deviceID. Only when none are
   * listed, parameter 0 equals deviceID and nothing is held does it build a new subscription with
   * this object as its handler. In every other case it returns null, including when a subscription
   * is held but the manager lists none.
   */
  public synchronized DeviceCommSubscription createSubscription2(Message creationParamtersMessage, KeyPair subscriberIdentifier)
    {

    FileLogger.writeLine("DISKMOUNT","DiskDeviceComm:createSubscription() subscriberID = [" + subscriberIdentifier.first + "], deviceID = [" + deviceID + "] creationParamtersMessage = [" + creationParamtersMessage + "]");
    
    DeviceCommSubscription[] subscriptions = DeviceCommManager.getInstance().getSubscriptions (deviceID);
    long tempDid = creationParamtersMessage.getParameterLong(0);
    int screenIndex = creationParamtersMessage.getParameterInt(1);

    System.out.println(" ***() diskDevice - createSubscription - a: "+screenIndex);
    System.out.println(" ***() diskDevice - createSubscription - b: 2");
    if (screenIndex != 2)
        return null;
    System.out.println(" ***() diskDevice - createSubscription - c: 2");

    if (subscriptions.length > 0)
      {

      if (subscription == null)
        {
          subscription = subscriptions[0];
        }
      else if (subscription.getSubscriptionId() != subscriptions[0].getSubscriptionId())
        {
          // end the old subscription and take over the current one
          subscription.endSubscription();
          subscription = subscriptions[0];
        }

        return(subscription);
      }

    if (tempDid == deviceID)
      {
        System.out.println("create subscription: " + tempDid + ":" + subscriberIdentifier.first + ":" + subscriberIdentifier.second);

        if (subscription == null)
          {
            // The owner id, the CommManager current id and the int 2 are appended in this order
            // after the caller's own parameters before the subscription is built from the message.
            creationParamtersMessage.addParameterLong(ownerUserID);
            creationParamtersMessage.addParameterLong(CommManager.getInstance().getCurrentId());
            creationParamtersMessage.addParameterInt(2);

            System.out.println(" ***() diskDevice - createSubscription - d: 2");

            subscription = new DeviceCommSubscription (creationParamtersMessage, this);

            System.out.println(" ***() diskDevice - createSubscription - e: 2");

            return(subscription);
          }
      }
    else
      return(null);

    return(null);
    }

    @Override
    public boolean allowSubscriber(KeyPair subscriberIdentifier, DeviceCommSubscription subscription, int currentSubscriberCount) {
        return true;
    }

    @Override
    public Message handleInfoRequest(KeyPair subscriberIdentifier, DeviceCommSubscription subscription, Message message) {
        return null;
    }

    @Override
    public void handleMessage(KeyPair subscriberIdentifier, DeviceCommSubscription subscription, Message message) {
        FileLogger.writeLine("DISKMOUNT","DiskDeviceComm:processSubscriptionMessage() deviceID = [" + deviceID + "], subscriberIdentifier = [" + subscriberIdentifier + "] message = ["+message+"]");
    }


    /**
     * Builds response 10111. The payload of the tagged deviceID, cast to int, is the key into the
     * node's device table, and the matching item's location is the path that is measured. Free
     * bytes and then total bytes are added as two long parameters.
     */
    private Message buildDiskInfoMessage()
    {
        Message msg = MessageFactory.createResponseMessage(10111L);

        int diskID = (int)TaggedId.getPayload(deviceID);

        ShareItem item = DeviceManager.getNodeInstance().getDevices().getItem(diskID);

        String path = item.getLocation();

        DiskSizeInfo info = DiskSizeInfo.forPath(path);
        
        msg.addParameterLong(info.freeBytes);
        msg.addParameterLong(info.totalBytes);
        
        return msg;
    }
    
    
    @Override
    public Message routeMessage(long sourceID, long subscriptionID, Message inputMessage, UpdateListener updateListener)
      {
        // Only message id 10110 gets an answer; every other id returns null.
        if (inputMessage.getMessageID() == 10110L)
            {
            FileLogger.writeLine("DISKMOUNT","DiskDeviceComm:processService() deviceID = [" + deviceID + "], callerID = ["+sourceID+"] inputMessage = ["+inputMessage+"]");
            return buildDiskInfoMessage();
            }
        else
            return null;
    }
      
    
    @Override
    public void handleEvent(long sourceID, Message message)
      {
      FileLogger.writeLine("DISKMOUNT","DiskDeviceComm:processMessage() deviceID = [" + deviceID + "], callerID = ["+sourceID+"] message = ["+message+"]");
      }

  @Override
    public void setEnabled(boolean isConnected) 
      {
      FileLogger.writeLine("DISKMOUNT","DiskDeviceComm:notifyIsConnected() ], deviceID = [" + deviceID + "], isConnected = ["+isConnected+"]");
      }
      
  /**
   * Stores the id and returns 1; 12 is returned if an exception is thrown.
   */
  public int initialize(long deviceID, String tag)
    {
    try
      {
      this.deviceID = deviceID;
      return (1);
      }
    catch (Exception e)
      {
      return 12;
      }
    }

  @Override
  public int closeDevice()
    {
    FileLogger.writeLine("DISKMOUNT","DiskDeviceComm:close() ownerUserID = ["+ownerUserID+"] deviceID = ["+deviceID+"]");
    
    setClosed(true);
    
    if (subscription != null)
      {
      subscription.endSubscription();
      }
    
    return(20);
    }
  
  @Override
  public void onSubscriberAdded(KeyPair subscriberIdentifier, DeviceCommSubscription subscription, int currentSubscriberCount)
    {
    FileLogger.writeLine("DISKMOUNT","DiskDeviceComm:notifySubscriberAdded() subscriberID = [" + subscriberIdentifier.first + "], deviceID = [" + deviceID + "], currentSubscriberCount = [" + currentSubscriberCount + "] subscriptionID = [" + subscription.getSubscriptionId() + "]");
    }
  
  @Override
  public void onSubscriberRemoved(KeyPair subscriberIdentifier, DeviceCommSubscription subscription, int currentSubscriberCount)
    {
    FileLogger.writeLine("DISKMOUNT","DiskDeviceComm:notifySubscriberRemoved() subscriberID = [" + subscriberIdentifier.first + "], deviceID = [" + deviceID + "], currentSubscriberCount = [" + currentSubscriberCount + "] subscriptionID = [" + subscription.getSubscriptionId() + "]");
    }

  
  @Override
  public void initialize(TypedValues[] params) throws Exception
    {
    }

  
  @Override
  public void start() throws Exception
    {
    }

  
  @Override
  public void stop() throws Exception
    {
    }


  public boolean isSubscribed()
    {
    return(subscription != null);
    }


   synchronized private void setClosed(boolean val)
     {
     closed = val;
     }
   
   synchronized private boolean isClosed()
     {
     return(closed);
     }
   

  
  /**
   * Polls every 5 s until a subscription is held, the manager is available and the subscription is
   * active for the target. It does not check the closed flag. It then sends to that one target,
   * using the remaining time as the timeout, and returns that target's reply; on any exception it
   * returns null.
   */
  public Message sendDiskDataUpdate(KeyPair target, Message msg, int timeoutInMilliseconds)
    {
    long startTime = System.currentTimeMillis();
    
    //wait until the subscription is active or the timeout has passed
    while (  (isSubscribed() == false) || 
             (DeviceCommManager.getInstance().isAvailable() == false)  || 
             (subscription.isActive(target)== false) 
            )
      {
      System.out.println("sendDiskDataUpdate wait... @@@@@@@@@@@@@@@###: "+isSubscribed()+":"+DeviceCommManager.getInstance().isAvailable()+":"+(isSubscribed() && subscription.isActive(target)));

      long now = System.currentTimeMillis();
      
      // The elapsed time is checked only once per pass, after a 5 s sleep, so the total wait can
      // overrun timeoutInMilliseconds by up to one sleep.
      if ((now - startTime) > timeoutInMilliseconds)
        return(null);
      
      try
        {
        Thread.sleep(5000);
        }
      catch (Throwable err)
        {
        }
      }
    
    //how long has elapsed
    int elapsedMilliseconds = (int)(System.currentTimeMillis() - startTime);
    
    // For example, with a 60000 ms timeout and the subscription ready at 10000 ms, the message is
    // sent with 50000 ms. If it is ready only at 35000 ms, 25000 ms is left and null is returned.
    if ((timeoutInMilliseconds - elapsedMilliseconds)  < 30000)  //less than 30 seconds available at this point
      return(null);
    
    try
      {
      // The target array has one element, so element [0] of the result is that target's reply.
      return
        (
        subscription.sendToSubscribersCount(
                msg,
                new KeyPair[]{target},
                timeoutInMilliseconds - elapsedMilliseconds)[0]
        );
      }
    catch (Throwable err)
      {
      System.out.println("Error in sendDiskDataUpdate: "+err);
      err.printStackTrace();
      return(null);
      }
    }
  
  /**
   * Works like sendDiskDataUpdate, but polls every 1.5 s, returns null once the device is closed
   * and needs only 12000 ms left. For example, with a 20000 ms timeout and the subscription ready
   * at 9000 ms, only 11000 ms is left and null is returned.
   */
  public Message sendSubscriptionServiceUpdate(KeyPair target, Message msg, int timeoutInMilliseconds)
  {
  long startTime = System.currentTimeMillis();
  
  //wait until the subscription is active, the device is closed or the timeout has passed
  while (  (isSubscribed() == false) || 
           (DeviceCommManager.getInstance().isAvailable() == false)  || 
           (subscription.isActive(target)== false)
          )
    {
    System.out.println("sendSubscriptionServiceUpdate wait... !!!: "+isSubscribed()+":"+DeviceCommManager.getInstance().isAvailable());
  
    if (isClosed())
      return(null);  // if it's closed, then fail immediately
    
    long now = System.currentTimeMillis();
    
    if ((now - startTime) > timeoutInMilliseconds)
      return(null);
    
    try
      {
      Thread.sleep(1500);
      }
    catch (Throwable err)
      {
      }
    }
  
  //how long has elapsed
  int elapsedMilliseconds = (int)(System.currentTimeMillis() - startTime);
  
  if ((timeoutInMilliseconds - elapsedMilliseconds)  < 12000)  //less than 12 seconds available at this point
    return(null);
  
  try
    {
    return
      (
      subscription.sendToSubscribersCount(
              msg,
              new KeyPair[]{target},
              timeoutInMilliseconds - elapsedMilliseconds)[0]
      );
    }
  catch (Throwable err)
    {
    System.out.println("Error in sendDiskDataUpdate: "+err);
    err.printStackTrace();
    return(null);
    }
  }

  }
