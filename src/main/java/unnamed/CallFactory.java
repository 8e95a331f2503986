/*
 * Creates PendingCall objects, either blank or already set up with sender, receiver and message,
 * and holds a sample that builds a request and blocks waiting for a reply. The sample depends on
 * DeviceManager2 delivering a result for the requested source.
 */
package unnamed;

import lorlelin.service.internal.InternalMessage;
import lorlelin.service.messaging.Message;

// ------------------------------------------------------------------------------------------------
//  Call-factory class
// ------------------------------------------------------------------------------------------------
public class CallFactory
{
    /**
     * The returned call has no message, so a message must be set before receive or receiveAll is
     * called, because both of them use it.
     */
    public static PendingCall newCall() {
        return new PendingCallImpl();
    }


    public static PendingCall newCall( long senderId, long receiverId, Message message ) {
        PendingCallImpl call = new PendingCallImpl();
        // A message that is not an InternalMessage makes this cast throw ClassCastException. A
        // message whose type is not 0 is silently dropped by setMessage.
        call.initialize(senderId, receiverId, (InternalMessage)message);
        return call;
    }


    // ------------------------------------------------------------------------------------------------
    //  test auxilaries
    // ------------------------------------------------------------------------------------------------
    public void sendSampleRequest() {
        Message request = MessageFactory.createRequestMessage( 42 );
        request.addParameterInt( 52 );
            PendingCall pc = CallFactory.newCall( 101, 22, request );
        try {
            // Blocks until a result for source 100 reaches the call's buffer. Any failure is only
            // printed.
            pc.receive( 100 );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
