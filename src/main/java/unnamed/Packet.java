package unnamed;

/** This class represents the different packets that are sent across the
  * network.
  */
public class Packet implements Sequenced {

    //------------------------------------------------------------------------
    /** A packet with this type contains new data, i.e. data sent to the peer
      * for the first time.
      */
    public static final short TYPE_DATA = 1;
    /** A packet with this type contains data that was send before (i.e. data
      * that is being retransmitted.
      */
    public static final short TYPE_RETRANSMISSION = 2;
    /**
     * Types at 1000 and above are control packets; those below carry data or data-flow hints.
     */
    public static final short TYPE_CHECK_END = 3;
    public static final short TYPE_NO_INTERACTION = 4;
    public static final short TYPE_ACK = 1000;
    public static final short TYPE_POST_INIT_REQ = 1011;
    public static final short TYPE_POST_INIT_ACK = 1012;
    public static final short TYPE_CONTROL_A = 1020;
    public static final short TYPE_CONTROL_B = 1021;

    //------------------------------------------------------------------------
    /** The type of the packet.
      */
    private short type = -1;
    /** The sequence number of the packet.
      */
    private int seq = -1;
    /** The first sequence number of data in the message corresponding
      * to this packet.
      */
    private int firstSeq = -1;
    /** The last sequence number of data in the message corresponding
      * to this packet.
      */
    private int lastSeq = -1;
    /** The base sequence number carried along with the packet.
      */
    private int baseSeq = -1;
    /** The offset into the byte array data at which this packet's data starts.
      */
    private int offset  = -1;
    /** The length of the (fragment) byte array.
      */
    private int length  = -1;

    private byte [] data = null;

    /** Constructs a packet with the given data and sequence
      * number and of type <code>TYPE_DATA</code>.
      */
    public Packet(byte [] segment, int seq) {
        offset = 0;
        length = segment.length;
        data = segment;
        this.seq = seq;
        type = TYPE_DATA;
    }

    /** This creates packet out of the data specified in the offset, length and
      * seq and whose type is <code>TYPE_DATA</code>.
      */
    public Packet(byte [] segment, int offset, int length, int seq) {
        this.offset = offset;
        this.length = length;
        data = segment;
        this.seq = seq;
        type = TYPE_DATA;
    }

    /** Creates a packet out of the given data with the given sequence number
      * and base sequence number and of the given type.  The first and last sequence
      * number are set to -1.
      */
    public Packet(byte [] segment, int seq, int baseSeq, short type) {
        offset = 0;
        length = segment.length;
        data   = segment;
        this.seq = seq;
        this.baseSeq = baseSeq;
        this.type = type;
    }

    /** Constructs a packet out of the specified parameters.
      */
    public Packet(byte [] segment, int seq, int firstSeq, int lastSeq, int baseSeq, short type) {
        offset = 0;
        length = segment.length;
        data = segment;
        this.seq = seq;
        this.firstSeq = firstSeq;
        this.lastSeq = lastSeq;
        this.baseSeq = baseSeq;
        this.type = type;
    }

    public byte [] getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public int getSeq() {
        return seq;
    }

    public synchronized short getType() {
        return type;
    }

    public synchronized int getFirstSeq() {
        return firstSeq;
    }
    /**
     * Only takes effect while the value is still -1, so the first value set stays.
     */
    public synchronized void setFirstSeq(int firstSeq) {
        if (this.firstSeq == -1) {
            this.firstSeq = firstSeq;
        }
    }

    public synchronized int getLastSeq() {
        return lastSeq;
    }
    public synchronized void setLastSeq(int lastSeq) {
        if (this.lastSeq == -1) {
            this.lastSeq = lastSeq;
        }
    }

    public synchronized int getBaseSeq() {
        return baseSeq;
    }

    public synchronized void setBaseSeq(int baseSeq) {
        this.baseSeq = baseSeq;
    }

    public synchronized void markRetransmitted() {
        if (type == TYPE_DATA) {
            type = TYPE_RETRANSMISSION;
        }
    }

    /**
     * Orders by sequence through compareSeq with the argument first; it casts, so other Sequenced
     * types throw ClassCastException.
     */
    public int compareTo(Sequenced seq) {
        return SequenceNumbers.compareSeq(((Packet) seq).getSeq(), this.seq);
    }
}
