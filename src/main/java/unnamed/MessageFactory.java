/*
 * Static factory for InternalMessage objects: request methods use type 0, response 1, notify 2 and
 * event 3. Each overload that takes an id sets the message ID after construction, while the others
 * leave it as the constructor set it.
 */
package unnamed;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

public class MessageFactory
{

	public static Message createRequestMessage()
	{
		return createMessage(0);
	}

	public static Message createRequestMessage(long messageID)
	{
		return createMessage(0, messageID);
	}

	public static Message createResponseMessage()
	{
		return createMessage(1);
	}

	public static Message createResponseMessage(long messageID)
	{
		return createMessage(1, messageID);
	}

	public static Message createEventMessage()
	{
		return createMessage(3);
	}

	public static Message createEventMessage(long messageID)
	{
		return createMessage(3, messageID);
	}

	public static Message createNotifyMessage()
	{
		return createMessage(2);
	}

	public static Message createNotifyMessage(long messageID)
	{
		return createMessage(2, messageID);
	}

	private static Message createMessage(int messageType)
	{
		return new InternalMessage(messageType);
	}

	private static Message createMessage(int messageType, long messageID)
	{
		InternalMessage msg = new InternalMessage(messageType);
		msg.setMessageID(messageID);
		return msg;
	}

}
