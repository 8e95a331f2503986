package unnamed;

/**
 * Where a subscription message for one destination goes: the client (MessageInboxMap entry) that
 * sends it, the gateway (this end's connection id), the connection the destination is reached
 * through (sourceAddress) and the destination id itself (destinationAddress).
 */
public class SubscriptionTarget
{
	public final int clientIndex;
	public final int protocol;
	public final CommAddress sourceAddress;
	public final CommAddress destinationAddress;

	public SubscriptionTarget(long destinationId, int clientIndex, int protocol, int connectionId)
	{
		this.clientIndex = clientIndex;
		this.protocol = protocol;
		this.sourceAddress = new CommAddress(connectionId);
		this.destinationAddress = new CommAddress(destinationId);
	}
}
