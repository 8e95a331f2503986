package unnamed;

/**
 * This is back-end data about a packet.
 */
public class PendingPacket extends Packet {

  /**
   * States are ordered NEW, ACTIVE, DONE; both constructors set NEW, and until then the state
   * field holds -1.
   */
  public static final byte STATE_NEW = 0;
  public static final byte STATE_ACTIVE = 1;
  public static final byte STATE_DONE = 2;

  /// The current state of processing for this packet.
  private byte state = -1;

  /// The transmission count.
  private int count = 0;

  /// Starting time (system.currentTimeMillis).
  private long startTime = -1;

  /// End time (system.currentTimeMillis).
  private long endTime = -1;

  /// Packet hit counter.  Default is 0.
  private int hits = 0;

  /// Create a packet with the specified data and sequence range.
  public PendingPacket(byte[] data, int seq, int lo, int hi) {
    super(data, seq);
    setFirstSeq(lo);
    setLastSeq(hi);
    state = STATE_NEW;
  }

  /// Create a packet with the specified data and sequence range.
  public PendingPacket(byte[] data,
    int data_off,
    int data_len,
    int seq,
    int lo,
    int hi)
  {
    super(data, data_off, data_len, seq);
    setFirstSeq(lo);
    setLastSeq(hi);
    state = STATE_NEW;
  }

  /// Get the hit count value.
  public synchronized int getHitCount() {
    return hits;
  }

  /// Increment the hit count value.
  public synchronized void incrementHitCount() {
    hits++;
  }

  /// Get the processing state for this packet.
  public synchronized byte getState() {
    return state;
  }

  /// Set the processing state for this packet.
  public synchronized void setState(byte t) {
    state = t;
  }

  /// Increment the transmission count.
  public synchronized void incrementCount() {
    count++;
  }

  /// Set the transmission count back to zero.
  public synchronized void resetCount() {
    count = 0;
  }

  /// Get the transmission count.
  public synchronized int getCount() {
    return count;
  }

  /// Mark the start time.  Only set once.
  public synchronized void start() {
    // Only the first call records a time, so calling start again after a retransmission keeps the
    // original start.
    if(startTime == -1) startTime = System.currentTimeMillis();
  }

  /// Mark the end time.  Only set once.
  public synchronized void stop() {
    // Only the first call records a time, so a repeated stop keeps the first end time.
    if(endTime == -1) endTime = System.currentTimeMillis();
  }

  /// Get the start time.
  public synchronized long getStartTime() {
    return startTime;
  }

  /// Get the end time.
  public synchronized long getEndTime() {
    return endTime;
  }

  /// Get the total processing duration for the packet.
  public synchronized int getDuration() {
    // Returns -1 until both start and stop have run.
    if(startTime == -1) { return -1; }
    if(endTime == -1) { return -1; }
    // Milliseconds narrowed to int; a span longer than about 24.8 days would wrap around.
    return (int)(endTime - startTime);
  }

}

/* end of source file */
