/*
 * Contract for one outstanding service call. It carries sender and receiver ids, a message and a
 * callback, and offers blocking receives for one or many sources plus cancellation, which releases
 * those waits.
 */
package unnamed;

import lorlelin.service.messaging.Message;

public interface PendingCall
{

	// ------------------------------------------------------------------------------------------------
	//  Initializer
	// ------------------------------------------------------------------------------------------------
    public void initialize( long senderId, long receiverId, Message message );
    
    
    public void setSenderId( long id );
    public long getSenderId();
    
    public void setReceiverId(long id );
    public long getReceiverId();

    public void setMessage( Message message );
    public Message getMessage();

    public void setCallback( UpdateListener listener );
    public UpdateListener getCallback();

    
	/**
	 * Blocks the calling thread until a result for the given source id arrives.
	 */
	public Message receive( long id ) throws Exception;    	    	
	public Message[] receiveAll( long[] ids ) throws Exception;
    public void cancel();
}
