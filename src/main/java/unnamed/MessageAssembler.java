package unnamed;

/**
 * A utility class for constructing messages from packet fragments.
 * These fragments might in principle arrive out of sequence.
 */
public class MessageAssembler {

  /**
   * One slot per sequence number from lo through hi, kept in sequence order; a null slot means
   * that fragment has not arrived yet.
   */
  private Packet[] buff = null;
  private int lo = -1;
  private int hi = -1;

  /**
   * Create a new assembler.
   */
  public MessageAssembler(int l, int h) {
    lo = l;
    hi = h;
    // The buffer size is SequenceNumbers.seqDistance(lo, hi), which the main method below prints
    // for sample bounds, including ones near Integer.MAX_VALUE.
    buff = new Packet[SequenceNumbers.seqDistance(lo, hi)];
    for(int i = 0; i < buff.length; i++) { buff[i] = null; }
  }

  /**
   * Add a new fragment to the collection.
   */
  public boolean addFragment(Packet b) {
    // Fragments whose sequence number falls outside lo..hi are rejected, as
    // SequenceNumbers.compareSeq judges order.
    if(SequenceNumbers.compareSeq(lo, b.getSeq()) == -1) { return false; }
    if(SequenceNumbers.compareSeq(hi, b.getSeq()) == 1) { return false; }
    // The slot index is the distance from lo minus one, so a repeated fragment overwrites the one
    // already in its slot.
    int ix = SequenceNumbers.seqDistance(b.getSeq(), lo) - 1;
    buff[ix] = b;
    return true;
  }

  /**
   * Attempt to assemble a message from a collection of fragments.
   * This method either returns a byte array containing the assembled
   * message or null, indicating that all fragments needed to assemble
   * the message are not present.
   */
  public byte[] assemble() {
    // Any empty slot makes the whole result null, and no bytes are copied until every fragment is
    // present.
    int len = 0;
    for(int i = 0; i < buff.length; i++) {
      if(buff[i] == null) return null;
      len += buff[i].getData().length;
    }
    int off = 0;
    byte[] out = new byte[len];
    // Fragments are joined in slot order, so the output follows sequence order even if the
    // fragments arrived out of order.
    for(int i = 0; i < buff.length; i++) {
      System.arraycopy(buff[i].getData(), 0, out, off, buff[i].getData().length);
      off += buff[i].getData().length;
    }
    return out;
  }

  /**
   * Internal testing method.
   */
  public static void main(String[] args) {
    int low = 4;
    int high = 8;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 8;
    high = 4;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 3;
    high = 8;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 8;
    high = 3;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 3;
    high = 9;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 9;
    high = 3;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 2;
    high = 9;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 9;
    high = 2;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 2147483548;  // Integer.MAX_VALUE - 99
    high = 2;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 2;
    high = 2147483548;  // Integer.MAX_VALUE - 99
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 2147483547;  // Integer.MAX_VALUE - 100
    high = 2;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 2;
    high = 2147483547;  // Integer.MAX_VALUE - 100
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 2147483547;  // Integer.MAX_VALUE - 100
    high = 3;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 3;
    high = 2147483547;  // Integer.MAX_VALUE - 100
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 2147483546;  // Integer.MAX_VALUE - 101
    high = 3;
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));

    low = 3;
    high = 2147483546;  // Integer.MAX_VALUE - 101
    System.out.println("Size: " + low + " : " + high + " = " + SequenceNumbers.seqDistance(low, high));
  }

}

/* end of source file */
