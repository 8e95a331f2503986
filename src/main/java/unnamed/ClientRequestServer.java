package unnamed;

import lorlelin.service.messaging.Message;

/**
 * The servers' service that the clients call through the connection server (device 42,
 * WebDiskMessages.SERVER_ID). The connection server loads it by the class name that the can's
 * type names (CanManager.getInternalServerClassName) and joins it to the can of each client that
 * joins (InternalServerManager); the can's discovery then reports it to the clients. It answers
 * from the database through MessageMaker: a login (10000), a node's tables (10002, as its
 * registration's node message), the user's tables (10004), a person by user name (10014) and a
 * connection into a can (10016), and applies a client's journal (10006, TransactionProcessor, for the user it names); other
 * requests get no answer.
 */
public class ClientRequestServer implements ServiceHandler
{
	public void initialize(TypedValues[] values) {}

	public void start() {}

	public void stop() {}

	public long getCurrentId()
	{
		return WebDiskMessages.SERVER_ID;
	}

	public Message routeMessage(long fromId, long toId, Message message, UpdateListener listener)
	{
		if (message.getMessageID() == 10000L)
			return MessageMaker.handleLogin(message);
		if (message.getMessageID() == 10002L)
		{
			Message reply = MessageFactory.createResponseMessage(10003L);
			MessageMaker.addStatusParameter(reply, true);
			if (!new MessageMaker().saveUserData(message.getParameterInt(0), reply))
				return null;
			return reply;
		}
		if (message.getMessageID() == 10004L)
			return MessageMaker.getUserMessage(message);
		if (message.getMessageID() == TransactionRequest.TRANSACTION_MESSAGE_ID)
			return TransactionProcessor.getInstance().processTransaction(message, 2, message.getParameterInt(0));
		if (message.getMessageID() == 10014L)
			return MessageMaker.getUserItemByUsername(message);
		if (message.getMessageID() == 10016L)
			return MessageMaker.getConnectionInfo(ConnectionServerLauncher.getInstance().getServerPort(), message);
		return null;
	}
}
