package unnamed;

import java.util.Vector;

/** A <code>ReceiveBuffer</code> stores data received from other peer until
  * the layer above can take delivery of them.  The packets held in this
  * buffer are in sequence order
  */
public class ReceiveBuffer {

    /**
     * Packets kept sorted by sequence, oldest first.
     */
    private Vector packets = null;

    /** Indicates whether packets stored in the buffer should be in
      * sequence order.
      */
    private static final boolean ORDERED = true;

    //------------------------------------------------------------------------
    /** The sequence number of the next packet to be delivered.
      */
    private int nextSeq = 1;

    /** Indicates an exceptional state of the buffer.
      */
    private boolean orderError = false;

    /** The sequence number of the last packet delivered.
      */
    private int lastDelivered = -1;

    public static boolean debugStore = false;
    public static boolean debugAdd = false;

    /** Constructs a <code>ReceiveBuffer</code> with a default capacity.
      */
    public ReceiveBuffer() {
        // Starts with room for 256 packets and grows by 256.
        packets = new Vector(256,256);
    }

    /**
     * Not synchronized, unlike the other methods of this class.
     */
    public void clear() {
        packets.removeAllElements();
    }

    /** Adds a packet to the buffer in sequence order, unless it does not
      * follow the last delivered packet.
      */
    public synchronized boolean addPacket(Packet p) {
        boolean inserted = false;
        if (lastDelivered == -1) {
            inserted = BufferInserter.insertSorted(packets, p, ORDERED);
            if (debugAdd) {
                System.out.println("ReceiveBuffer addData (Yes) a: "
                                +lastDelivered+":"+p.getSeq()+":"+inserted);
            }
        } else {
            // Only packets after the last delivered one are stored; older duplicates are refused
            // with false.
            if (SequenceNumbers.compareSeq(lastDelivered, p.getSeq()) == 1) {
                inserted = BufferInserter.insertSorted(packets, p, ORDERED);
                if (debugAdd) {
                    System.out.println("ReceiveBuffer addData (Yes) b: "
                                    +lastDelivered+":"+p.getSeq()+":"+inserted);
                }
            } else {
                if (debugAdd) {
                    System.out.println("ReceiveBuffer addData (No)*: "
                                    +lastDelivered+":"+p.getSeq()+":"+inserted);
                }
                return false;
            }
        }

        if (debugStore) {
            Packet dp = null;
            for (int i =0; i < packets.size(); i++) {
               dp = (Packet) packets.elementAt(i);
               System.out.println("      ReceiveBuffer store report: "+dp.getSeq()+" : "+packets.size());
            }
        }
        return inserted;
    }

    /** Returns the number of packets currently in the buffer.
      */
    public synchronized int getCount() {
        return packets.size();
    }

    /** If the supplied sequence number corresponds to the lowest sequence
      * number of all packets in the buffer, that packet is returned.
      * <br>If no packet can be returned, null is returned.
      */
    public synchronized Packet takeNext(int seq) {
        if (packets.size() == 0) {
            return null;
        }
        Packet p = (Packet) packets.elementAt(0);
        // The head packet is removed even when the order check then rejects it.
        if ( SequenceNumbers.compareSeq( p.getSeq() , seq ) == 1 ) {
            packets.removeElementAt(0);
            lastDelivered = p.getSeq();
            if (ORDERED) {
                if (orderError) {
                    System.out.println("Sequence Order Error !!!!!!!!!!!!!! a: "+nextSeq+":"+p.getSeq());
                    return null;
                } else {
                    if (nextSeq != p.getSeq()) {
                        System.out.println("Sequence Order Error !!!!!!!!!!!!!! b: "+nextSeq+":"+p.getSeq());
                        orderError = true;
                        return null;
                    } else {
                        nextSeq = SequenceNumbers.nextSeq(nextSeq);
                        return p;
                    }
                }
            } else {
                return p;
            }
        } else {
            return null;
        }
    }

    /** Advances the given sequence number based on the packets currently
      * in the buffer.  The new sequence number will be equal to one greater
      * than all the contiguous sequence numbers in the buffer.
      */
    public synchronized int advanceSeq(int seq) {
        int i = 0;
        Packet p = null;
        if (packets.size() == 0) {
            return seq;
        }
        for (i = 0; i < packets.size(); i++) {
            p = (Packet) packets.elementAt(i);
            if (p.getSeq() == seq) {
                seq = SequenceNumbers.nextSeq(seq);
            } else {
                if (SequenceNumbers.compareSeq(seq,p.getSeq() ) == 1) {
                    return seq;
                }
            }
        }
        return seq;
    }

    private static void testAdd(ReceiveBuffer b, int seq) {
        System.out.println("        - Test add         : "+seq+"  -----");
        long t = System.currentTimeMillis();
        b.addPacket(new Packet( new byte[0], seq));
        Packet dp = null;
        for (int i=0; i < b.packets.size(); i++) {
            dp = (Packet) b.packets.elementAt(i);
            System.out.println("        * Data :"+dp.getSeq()+" : "+i+"/"+b.packets.size());
        }
        System.out.println("          -- t: "+(System.currentTimeMillis() - t));
    }


    public static void main(String [] args) {
        ReceiveBuffer b = new ReceiveBuffer();


        int [] seq = new int [20];
        // Starts just below the int maximum so the test sequences cross the wraparound point.
        int s = 2147483550 - (seq.length/2);
        for (int i=0; i < seq.length; i++) {
            s = SequenceNumbers.nextSeq(s);
            seq[i] = s;
        }

        int i = 0;
        for (int j=0; j < 3000; j++) {
            i = (int) (seq.length  * Math.random());
            System.out.println("add i:: "+i+", seq:"+seq[i]);
            testAdd(b, seq[i]);
            try {
                Thread.sleep(500);
            } catch (Exception ex) {}
        }

    }
}
