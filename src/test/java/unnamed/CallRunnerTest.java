package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import lorlelin.service.messaging.Message;

import org.junit.jupiter.api.Test;

/** A remote call that waits for its reply, dispatched through the client's device registry. */
class CallRunnerTest {

    /** A device of this client that answers request 42 with its argument plus one. */
    static class AddingDevice implements ServiceHandler {
        final long id;
        AddingDevice(long id) { this.id = id; }
        public void initialize(TypedValues[] values) { }
        public void start() { }
        public void stop() { }
        public long getCurrentId() { return id; }
        public Message routeMessage(long fromId, long toId, Message message, UpdateListener listener) {
            if (message.getMessageID() != 42) return null;
            Message reply = MessageFactory.createResponseMessage(42);
            reply.addParameterInt(message.getParameterInt(0) + 1);
            return reply;
        }
    }

    static PendingCall request(int value) {
        Message msg = MessageFactory.createRequestMessage(42);
        msg.addParameterInt(value);
        return CallFactory.newCall(7001, 42, msg);
    }

    @Test
    void aCallToADeviceOfThisClientReturnsItsReply() throws Exception {
        AddingDevice device = new AddingDevice(987654321L);
        DeviceManager2.getInstance().addDevice(device);
        try {
            Message reply = new CallRunner().callSingle(request(41), device.getCurrentId(), 5000);
            assertEquals(1, reply.getMessageType());
            assertEquals(42, reply.getParameterInt(0));
        } finally {
            DeviceManager2.getInstance().removeDevice(device);
        }
    }

    @Test
    void aCallToAnUnknownDestinationEndsAtItsTimeoutWithACancelNotice() throws Exception {
        long start = System.currentTimeMillis();
        Message reply = new CallRunner().callSingle(request(1), 123123123L, 1000);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(1100000000L, reply.getMessageID());
        assertEquals("Service is cancelled by caller.", reply.getParameterString(1));
    }
}
