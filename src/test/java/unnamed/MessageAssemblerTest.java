package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MessageAssemblerTest {

    @Test
    void fragmentsArrivingOutOfOrderAcrossTheWrapAreJoinedInSequenceOrder() {
        int lo = SequenceNumbers.MAX_SEQ - 1;
        int mid = SequenceNumbers.nextSeq(lo);
        int hi = SequenceNumbers.nextSeq(mid);
        assertEquals(SequenceNumbers.MIN_SEQ, hi);
        MessageAssembler assembler = new MessageAssembler(lo, hi);
        assertTrue(assembler.addFragment(new Packet("c".getBytes(), hi)));
        assertTrue(assembler.addFragment(new Packet("a".getBytes(), lo)));
        assertNull(assembler.assemble());
        assertTrue(assembler.addFragment(new Packet("b".getBytes(), mid)));
        assertEquals("abc", new String(assembler.assemble()));
    }

    @Test
    void aFragmentOutsideTheMessageIsRefused() {
        MessageAssembler assembler = new MessageAssembler(10, 12);
        assertFalse(assembler.addFragment(new Packet(new byte[1], 9)));
        assertFalse(assembler.addFragment(new Packet(new byte[1], 13)));
    }
}
