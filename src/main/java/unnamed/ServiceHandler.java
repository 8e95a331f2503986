package unnamed;

import lorlelin.service.messaging.Message;

/**
 * A message handler with a lifecycle of initialize, start and stop.
 */
public interface ServiceHandler 
{
	public void initialize(TypedValues[] values) throws Exception;
	
	public void start() throws Exception;
	
	public void stop() throws Exception;
	
	/**
	 * Routes the message to the service.
	 */
	public Message routeMessage(long fromId, long toId, Message message, UpdateListener listener);

	/**
	 * Returns the current id associated with this provider.
	 */
	public long getCurrentId();
	
}
