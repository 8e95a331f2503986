/*
 * Extends PacketHeader with a message and its delivery details; populate fills every field at
 * once, including the header's base time and offset, and the getters read them back.
 */
package unnamed;

import lorlelin.service.messaging.Message;

public class MessageEnvelope extends PacketHeader {
	private Message message = null;
	private long[] payloadIds = null;
	/**
	 * Equals Integer.MIN_VALUE widened to long, not Long.MIN_VALUE; it stays until populate runs.
	 */
	private long serviceId = -2147483648;
	private boolean requiresAck = false;
	private int messageType;
	private int priority;
	private int retryCount;
	/**
	 * Both times hold Long.MIN_VALUE until populate runs.
	 */
	private long startTime = Long.MIN_VALUE;
	private long endTime = Long.MIN_VALUE;
	
 public void populate (int messageType, long baseTime, long[] payloadIds, long serviceId, Message message, 
		 int baseOffset, boolean requiresAck, int priority, int retryCount, long startTime, long endTime){
	 
	 super.setTimeAndOffset(baseTime, baseOffset);
	 this.message = message;
	 // Stored by reference, so getPayloadIds returns this same array and changes to it show
	 // through.
	 this.payloadIds = payloadIds;
	 this.serviceId = serviceId;
	 this.requiresAck = requiresAck;
	 this.messageType = messageType;
	 this.priority = priority;
	 this.retryCount = retryCount;
	 this.startTime = startTime;
	 this.endTime = endTime;
}

public long getStartTime() {
	return startTime;
}

public long getEndTime() {
	return endTime;
}

public int getPriority() {
	return priority;
}

public int getRetryCount() {
	return retryCount;
}

public int getMessageType() {
	return messageType;
}

public long getServiceId() {
	return serviceId;
}

public Message getMessage() {
	return message;
}

public long[] getPayloadIds() {
	return payloadIds;
}

public boolean isRequiresAck() {
	return requiresAck;
}
 
 
}
