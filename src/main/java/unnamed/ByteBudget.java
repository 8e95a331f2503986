package unnamed;

import lorlelin.service.messaging.Message;

/**
 * Tells the sending end of a remote desktop how many bytes of picture updates have arrived, so it
 * can pace what it sends: message 99592 with the byte count.
 */
public class ByteBudget
{
    public static final long CONFIRM_MESSAGE = 99592L;

    public static void sendConfirm(Subscription sub, int bytes) {
        try {
            Message m = MessageFactory.createRequestMessage(CONFIRM_MESSAGE);
            m.addParameterInt(bytes);
            sub.sendUpdate(m);
        } catch (Exception e) {
            System.out.println("ByteBudget: confirm not sent: " + e);
        }
    }
}
