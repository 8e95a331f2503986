package unnamed;

//The sequential number generator. As an approach to keeping record of sequence of transactions between the client and server.

public class SequenceGenerator {

  private int sequence = (int) (Math.random() * 2.147482647E09);
  private static SequenceGenerator instance = null;

  public SequenceGenerator() {

  }

  /**
   * generates new sequence number
   */
  public static int nextSequence() {
    if (instance == null) {
      instance = new SequenceGenerator();
    }
    return instance.advanceSequence();
  }

  /**
   * Wraps to 0 past 2147482647, so sequences stay non-negative as readCommandHeader requires. The
   * random start is below that bound.
   */
  private synchronized int advanceSequence() {
    sequence++;
    if (sequence > 2147482647) {
      sequence = 0;
    }
    return sequence;
  }
}
