package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Reliable ordered delivery: two pipelines joined by a loopback transport that copies each packet as a wire would. */
class PipelineTest {

    /** One end of the link; packets whose sequence is in dropOnce are lost the first time they are sent. */
    static class LoopTransport implements Transport {
        final LinkedBlockingQueue<Packet> inbox = new LinkedBlockingQueue<>();
        LoopTransport peer;
        final Set<Integer> dropOnce = Collections.synchronizedSet(new HashSet<>());
        volatile long lastActivity = System.currentTimeMillis();
        volatile int dataSent;

        public long getId() { return 1; }
        public int getKind() { return 0; }

        public void send(Packet p) {
            if (p.getType() < 1000) dataSent++;
            if (p.getType() < 1000 && dropOnce.remove(p.getSeq())) return;
            byte[] d = Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength());
            peer.inbox.add(new Packet(d, p.getSeq(), p.getFirstSeq(), p.getLastSeq(), p.getBaseSeq(), p.getType()));
            peer.lastActivity = System.currentTimeMillis();
        }

        public Packet receive() throws Exception { return inbox.take(); }
        public Packet receiveTimeout(int wait) throws Exception { return inbox.poll(wait, TimeUnit.MILLISECONDS); }
        public long getLastActivity() { return lastActivity; }
    }

    static byte[] message(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + 3);
        return b;
    }

    @Test
    void aMessageSplitIntoPacketsArrivesWholeAndInOrderEvenWhenAPacketIsLost() throws Exception {
        LoopTransport a = new LoopTransport(), b = new LoopTransport();
        a.peer = b; b.peer = a;
        a.dropOnce.add(2); // the second of four packets is lost once and must be resent
        CloseRequester none = () -> { };
        Pipeline sender = new Pipeline(a, none, -1);
        Pipeline receiver = new Pipeline(b, none, -1);
        try {
            byte[] first = message(3000), second = message(10);
            sender.send(first);
            sender.send(second);
            assertArrayEquals(first, receiver.receive(10000));
            assertArrayEquals(second, receiver.receive(10000));
            assertTrue(a.dataSent > 5, "the lost packet was sent again");
        } finally {
            sender.close();
            receiver.close();
        }
    }

    @Test
    void sequenceNumbersWrapFromTheTopBackToOneAndStillCountAsLater() {
        assertEquals(SequenceNumbers.MIN_SEQ, SequenceNumbers.nextSeq(SequenceNumbers.MAX_SEQ));
        assertEquals(1, SequenceNumbers.compareSeq(SequenceNumbers.MAX_SEQ, SequenceNumbers.MIN_SEQ));
        assertEquals(-1, SequenceNumbers.compareSeq(SequenceNumbers.MIN_SEQ, SequenceNumbers.MAX_SEQ));
    }

    @Test
    void packetsBufferedOutOfOrderAreHandedOnOnlyFromTheExpectedSequence() {
        ReceiveBuffer buffer = new ReceiveBuffer();
        assertTrue(buffer.addPacket(new Packet(new byte[1], 3)));
        assertTrue(buffer.addPacket(new Packet(new byte[1], 2)));
        assertEquals(1, buffer.advanceSeq(1));
        assertNull(buffer.takeNext(1));
        assertTrue(buffer.addPacket(new Packet(new byte[1], 1)));
        int next = buffer.advanceSeq(1);
        assertEquals(4, next);
        assertEquals(1, buffer.takeNext(next).getSeq());
        assertEquals(2, buffer.takeNext(next).getSeq());
        assertEquals(3, buffer.takeNext(next).getSeq());
        assertNull(buffer.takeNext(next));
    }
}
