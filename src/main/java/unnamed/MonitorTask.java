package unnamed;

import lorlelin.service.messaging.Message;

/**
 * The subscription of the viewers of one camera on a VideoDevice. startTime is -1 while it has
 * viewers; when the last one leaves it is the time that happened, and the subscription ends after
 * a timeout.
 */
public class MonitorTask extends DeviceCommSubscription
{
    public long startTime = -1;
    public PacketChannel source;

    public MonitorTask(Message message, VideoDevice device, PacketChannel source) {
        super(message, device);
        this.source = source;
    }
}
