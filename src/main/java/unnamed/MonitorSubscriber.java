package unnamed;

import lorlelin.service.messaging.Message;

/**
 *
 * The MonitorSubscriber interface provides interaction methods of 
 * Monitor subscribers.
 */
public interface MonitorSubscriber {
    /**
     * Monitored data has arrived
     * 
     * @param m monitor that received the data
     * @param message embedded data message
     * @param value1 first value of the data message
     * @param value2 second value of the data message
     */
    public void onData(Monitor m, Message message, long value1, long value2);

    /**
     * 
     * @param version version value passed with a monitor update
     */
    public void onVersion(Monitor m, long version);

    /**
     * 
     * Monitor has been modified
     */
    public void onChanged(Monitor m);
}
