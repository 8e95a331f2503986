/*
 * Implements a single service call. The receive methods create a fresh MessageBuffer with one slot
 * per source id, pass the call to DeviceManager2, and then block on that buffer. cancel marks the
 * message as cancelled and fills each empty slot, so a blocked receiver gets a result for every
 * source. The cancelled flag on the message and the pendingResults buffer are shared with whatever
 * thread calls cancel.
 */
package unnamed;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

// ------------------------------------------------------------------------------------------------
//  PendingCallImpl - Represents one service call
// ------------------------------------------------------------------------------------------------
public class PendingCallImpl
        implements PendingCall
{
    private long senderId           = -1;
    private long receiverId         = -1;
    private InternalMessage message = null;
    private UpdateListener callback = null;
    /**
     * Replaced on each receive call, so cancel affects only the most recent receive. It stays null
     * until the first receive.
     */
    private MessageBuffer pendingResults = null;

    public PendingCallImpl() {
    }


    public void initialize( long senderId, long receiverId, Message message ) {
        setSenderId( senderId );
        setReceiverId( receiverId );
        setMessage( message );
    }


    public void setSenderId( long id ) {
        this.senderId = id;
    }

    public long getSenderId() {
        return this.senderId;
    }

    public void setReceiverId( long id ) {
        this.receiverId = id;
    }

    public long getReceiverId() {
        return this.receiverId;
    }

    public void setMessage( Message message ) {
        // Any message that is not an InternalMessage, or whose type is not 0, is ignored, and the
        // earlier message is kept.
        if ( !(message instanceof InternalMessage) ) {
            return;
        }
        if ( message.getMessageType() != 0 ) {
            return;
        }
        this.message = (InternalMessage) message;
    }

    public Message getMessage() {
        return this.message;
    }

    public void setCallback( UpdateListener callback ) {
        this.callback = callback;
    }

    public UpdateListener getCallback() {
        return this.callback;
    }


    /**
     * Can be called from another thread while a receive is blocked. Slots that already hold a
     * reply are kept as they are.
     */
    public void cancel() {
        if ( message != null ) {
            message.setIsCancelled( true );
        }

        if ( pendingResults != null ) {
            int msgCount = pendingResults.size();
            for ( int i = 0; i < msgCount; i++ ) {
                try {
                    if ( !pendingResults.hasMessageAt( i ) ) {
                        // The placeholder is a notify message with a fixed code, a fixed int
                        // parameter and a text explaining that the call was cancelled.
                        Message errorMsg = MessageFactory.createNotifyMessage( 1100000000L );
                        errorMsg.addParameterInt( 1234567890 );
                        errorMsg.addParameterString( "Service is cancelled by caller." );
                        pendingResults.storeAt( errorMsg, i );
                    }
                } catch ( Exception e ) {
                    // A failure on one slot is printed and the loop moves on to the next slot.
                    System.out.println( "Error in cancelling service: " + e );
                }
            }
        }
    }

    public Message receive( long sourceId ) throws Exception {
        // Passes Long.MIN_VALUE as the timeout and -1 as the retry value.
        return receiveWithTimeout( sourceId, Long.MIN_VALUE, -1 );
    }


    public Message receiveWithTimeout( long sourceId, long timeout, int retry ) throws Exception {
        // Clears any earlier cancellation so a reused call is not treated as cancelled straight
        // away. This throws if no message was set.
        this.message.setIsCancelled( false );

        long[] sourceIds = new long[ 1 ];
        sourceIds[ 0 ] = sourceId;
        // A single-slot buffer, so the first element returned by getMessages is the reply for
        // sourceId.
        pendingResults = new MessageBuffer( sourceIds );

        // Retry is not passed on; the last parameter is always -1.
        DeviceManager2.getInstance().processServiceCall( this, sourceIds,
                timeout, -1 );

        // block on the result
        return pendingResults.getMessages()[ 0 ];
    }


    /**
     * Returns one message per entry of sourceIds, in the same order.
     */
    public Message[] receiveAll( long[] sourceIds ) throws Exception {
        return receiveAllWithTimeout( sourceIds, Long.MIN_VALUE, -1 );
    }


    public Message[] receiveAllWithTimeout( long[] sourceIds, long timeout, int retry )
            throws Exception {
        // Same reset as in receiveWithTimeout. A message must already be set.
        this.message.setIsCancelled( false );

        pendingResults = new MessageBuffer( sourceIds );

        // Retry is not passed on; the last parameter is always -1.
        DeviceManager2.getInstance().processServiceCall( this, sourceIds,
                timeout, -1 );

        // Block on the result
        return pendingResults.getMessages();
    }

    // --- internal ---
    public MessageBuffer getPendingResults() {
        // Lets the delivering side store results into the buffer that the current receive is
        // blocking on.
        return this.pendingResults;
    }

}
