package unnamed;

import lorlelin.service.messaging.Message;

/** A message for a service of this client, with the values a relayed packet would carry. */
public class LocalDelivery
{
	public int gateway;
	public long senderId;
	public long[] recipientIds;
	public long serviceId;
	public Message message;
	public int packetCount;
	public boolean responseRequired;
	public int packetIndex;
	public int destinationCount;
	public long startTime;
	public long packetId;

	public void set(int gateway, long senderId, long[] recipientIds, long serviceId, Message message, int packetCount,
			boolean responseRequired, int packetIndex, int destinationCount, long startTime, long packetId)
	{
		this.gateway = gateway;
		this.senderId = senderId;
		this.recipientIds = recipientIds;
		this.serviceId = serviceId;
		this.message = message;
		this.packetCount = packetCount;
		this.responseRequired = responseRequired;
		this.packetIndex = packetIndex;
		this.destinationCount = destinationCount;
		this.startTime = startTime;
		this.packetId = packetId;
	}
}
