package unnamed;

import lorlelin.service.messaging.Message;

/**
 * Sends a request to the server or to a peer node as a blocking call and hands back its reply.
 */
public class WebDiskMessages {

    /** Node id the server's services are called under. */
    public static final long SERVER_ID = 42L;

    /** Wait for a reply sent to the server, in milliseconds. */
    public static final int DEFAULT_TIMEOUT = 30000;

    /** Calls serviceId on the server; replyId -1 takes any reply. */
    public static Message sendMessageDefault(Message request, long serviceId, long replyId) {
        return sendAndAwaitReply(request, serviceId, SERVER_ID, replyId, DEFAULT_TIMEOUT);
    }

    public static Message sendMessageWithReplyId(Message request, long serviceId, long peerId, long replyId) {
        return sendAndAwaitReply(request, serviceId, peerId, replyId, DEFAULT_TIMEOUT);
    }

    public static Message sendMessageToPeerWithTimeout(Message request, long serviceId, long peerId, long replyId, int timeout) {
        return sendAndAwaitReply(request, serviceId, peerId, replyId, timeout);
    }

    /**
     * Calls serviceId on a peer node, which is reached under its tag-2 device id; an error reply
     * (as a call that nobody answers ends) gives null, as the file protocol's callers take it.
     */
    public static Message sendMessageToPeerWithTimeout(Message request, long serviceId, GroupNode node, long replyId, int timeout) {
        Message reply = sendAndAwaitReply(request, serviceId, TaggedId.withTag2(node.getNodeId()), replyId, timeout);
        return reply == null || reply.getMessageType() == 2 ? null : reply;
    }

    public static Message sendAndAwaitReply(Message request, long serviceId, GroupNode node, long replyId, int timeout) {
        return sendAndAwaitReply(request, serviceId, TaggedId.withTag2(node.getNodeId()), replyId, timeout);
    }

    /**
     * Returns the reply, or null on a timeout, an error while sending or a reply whose id is not
     * replyId (an error reply, type 2, is always returned).
     */
    public static Message sendAndAwaitReply(Message request, long serviceId, long peerId, long replyId, int timeout) {
        try {
            PendingCall call = CallFactory.newCall(ClientCommManager.getInstance().getCurrentId(), serviceId, request);
            Message reply = new CallRunner().callSingle(call, peerId, timeout);
            if (reply == null)
                return null;
            if (replyId != -1L && reply.getMessageType() != 2 && reply.getMessageID() != replyId)
                return null;
            return reply;
        } catch (Exception e) {
            System.out.println("WebDiskMessages: call " + serviceId + " to " + peerId + " failed: " + e);
            return null;
        }
    }
}
