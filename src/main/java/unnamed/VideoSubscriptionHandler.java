package unnamed;

import lorlelin.service.messaging.Message;

public interface VideoSubscriptionHandler extends ServiceHandler {
    
    public DeviceCommSubscription findSubscription(Message message, KeyPair keyPair);

    public DeviceCommSubscription createSubscription2(Message message, KeyPair keyPair);

    public boolean allowSubscriber(KeyPair keyPair, DeviceCommSubscription subscription, int numberOfSubscribers);

    public Message handleInfoRequest (KeyPair keyPair, DeviceCommSubscription subscription, Message message);

    public void handleMessage( KeyPair keyPair, DeviceCommSubscription subscription, Message message);

    public void handleEvent(long deviceID, Message message);
     
    public void setEnabled(boolean flag);
    public int initialize(long deviceId, String label);
    public int closeDevice();

    public void onSubscriberAdded(KeyPair keyPair, DeviceCommSubscription subscription, int numberOfSubscribers);
    public void onSubscriberRemoved(KeyPair keyPair, DeviceCommSubscription subscription, int numberOfSubscribers);

    /** The device's id; the same as getCurrentId. */
    public default long getDeviceId() { return getCurrentId(); }

    public default long getId() { return getCurrentId(); }

}
