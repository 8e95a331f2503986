package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import lorlelin.service.messaging.Message;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Routing a message between the client's processor, its devices and its clients. */
class CommManagerTest {

    /** A processor that answers service 900 with message 901. */
    static class Processor implements InternalCallProcessor {
        public void initializeInternalCallProcessor() { }
        public void terminateInternalCallProcessor() { }
        public Message processService(long activityId, long service, Message msg, UpdateListener callback) {
            return service == 900L ? MessageFactory.createResponseMessage(901L) : null;
        }
    }

    @AfterEach
    void noProcessor() {
        CommManager.setProcessor(null);
    }

    @Test
    void theProcessorAnswersFirst() {
        CommManager.setProcessor(new Processor());
        Message reply = CommManager.getInstance().routeMessage(5L, 900L, MessageFactory.createRequestMessage(900L), null);
        assertEquals(901L, reply.getMessageID());
    }

    @Test
    void aDataRequestForAnUnknownSubscriptionIsAnsweredByTheDevices() {
        Message request = MessageFactory.createRequestMessage(1101L);
        DeviceCommSubscriptions.packSubscriptionParams(request, 123456L, 1, 77L, 0L, null);
        Message reply = CommManager.getInstance().routeMessage(5L, 1100L, request, null);
        assertEquals(1103L, reply.getMessageID());
    }

    @Test
    void aMessageForAnUnknownDestinationGetsNoReply() {
        assertNull(CommManager.getInstance().routeMessage(5L, 424242L, MessageFactory.createRequestMessage(424242L), null));
    }
}
