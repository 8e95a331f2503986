/*
 * Gathers shared numeric codes, message type numbers, thread pool settings and process-wide time
 * values into one class of statics. The codes and message types are final, while the pool size,
 * queue capacity and time fields can change at run time. timeOffset can only be read through its
 * getter, whereas lastTimeOffset and baseTime also have setters.
 */
package unnamed;

public class ProtocolConstants {

  /**
   * Private with a getter but no setter, so only code in this class can change it.
   */
  private static long timeOffset = -42;
  /**
   * Changed only through setLastTimeOffset.
   */
  private static long lastTimeOffset = -43;
  private static long baseTime = 1348;


  /**
   * Each value is its group prefix times 1000000 plus the name's suffix; for example, CODE_1100_16
   * is 1100 × 1000000 + 16 = 1100000016.
   */
  public static final long CODE_1100_0 = 1100000000L;  
  public static final long CODE_1100_1 = 1100000001L;  
  public static final long CODE_1100_2 = 1100000002L;  
  public static final long CODE_1100_3 = 1100000003L;  
  public static final long CODE_1100_4 = 1100000004L;  
  public static final long CODE_1100_5 = 1100000005L;  
  public static final long CODE_1100_6 = 1100000006L;  
  public static final long CODE_1100_7 = 1100000007L;  
  public static final long CODE_1100_8 = 1100000008L;  
  public static final long CODE_1100_9 = 1100000009L;  
  public static final long CODE_1100_10 = 1100000010L;  
  public static final long CODE_1100_11 = 1100000011L;  
  public static final long CODE_1100_12 = 1100000012L;  
  public static final long CODE_1100_13 = 1100000013L;  
  public static final long CODE_1100_14 = 1100000014L;  
  public static final long CODE_1100_15 = 1100000015L;  
  public static final long CODE_1100_16 = 1100000016L;  
  
  public static final long CODE_1200_0 = 1200000000L;  
  public static final long CODE_1200_1 = 1200000001L;  
  public static final long CODE_1200_2 = 1200000002L;  
  public static final long CODE_1200_3 = 1200000003L;  
  public static final long CODE_1200_4 = 1200000004L;  
  public static final long CODE_1200_5 = 1200000005L;  
  public static final long CODE_1200_6 = 1200000006L;  
  public static final long CODE_1200_7 = 1200000007L;
  public static final long CODE_1200_8 = 1200000008L;
  public static final long CODE_1200_9 = 1200000009L;
  public static final long CODE_1200_10 = 1200000010L;
  public static final long CODE_1200_11 = 1200000011L;
  public static final long CODE_1200_12 = 1200000012L;
  public static final long CODE_1200_13 = 1200000013L;
  
  public static final long CODE_1300_0 = 1300000000L;
  public static final long CODE_1300_1 = 1300000001L;
  public static final long CODE_1300_2 = 1300000002L;
  public static final long CODE_1300_3 = 1300000003L;
  public static final long CODE_1300_4 = 1300000004L;
  public static final long CODE_1300_5 = 1300000005L;
  public static final long CODE_1300_6 = 1300000006L;
  public static final long CODE_1300_7 = 1300000007L;
  public static final long CODE_1300_8 = 1300000008L;
  public static final long CODE_1300_9 = 1300000009L;
  public static final long CODE_1300_10 = 1300000010L;
  public static final long CODE_1300_11 = 1300000011L;
  public static final long CODE_1300_12 = 1300000012L;
  public static final long CODE_1300_13 = 1300000013L;
  public static final long CODE_1300_14 = 1300000014L;
  /**
   * Declared int rather than long; 1300000015 is below Integer.MAX_VALUE, 2147483647, so it fits,
   * and it widens to long when compared with the other codes.
   */
  public static final int CODE_1300_15 = 1300000015;
  
  
  /**
   * After CODE_1400_0, this group runs from suffix 5 to 18.
   */
  public static final long CODE_1400_0 = 1400000000L;
  
  public static final long CODE_1400_5 = 1400000005L;
  public static final long CODE_1400_6 = 1400000006L;
  public static final long CODE_1400_7 = 1400000007L;
  public static final long CODE_1400_8 = 1400000008L;
  public static final long CODE_1400_9 = 1400000009L;
  public static final long CODE_1400_10 = 1400000010L;
  public static final long CODE_1400_11 = 1400000011L;
  public static final long CODE_1400_12 = 1400000012L;
  public static final long CODE_1400_13 = 1400000013L;
  public static final long CODE_1400_14 = 1400000014L;
  public static final long CODE_1400_15 = 1400000015L;
  public static final long CODE_1400_16 = 1400000016L;
  public static final long CODE_1400_17 = 1400000017L;
  /**
   * Also int, like CODE_1300_15; 1400000018 still fits below 2147483647.
   */
  public static final int CODE_1400_18 = 1400000018;
  
  /**
   * The negative codes are long and step down by one from -1000 to -1003.
   */
  public static final long CODE_NEG_1000 = -1000;
  
  public static final long CODE_NEG_1001 = -1001;
  
  public static final long CODE_NEG_1002 = -1002;
  
  public static final long CODE_NEG_1003 = -1003;
  
  public static final String THREAD_POOL_NAME = "GENERAL_SERVICE_THREAD_POOL_M100";
  
  /**
   * Public and not final, so any code can change the pool size and queue capacity at any time, and
   * readers see whatever value is current.
   */
  public static int threadPoolSize = 4;
  
  public static int queueCapacity = 200; 
  
  public static final int VERSION_CODE = 2012131568; 
  
  /**
   * Message types run from 1 to 14, each equal to its name's suffix.
   */
  public static final int MESSAGE_TYPE_1 = 1;
  
  public static final int MESSAGE_TYPE_2 = 2;
  
  public static final int MESSAGE_TYPE_3 = 3;
  
  public static final int MESSAGE_TYPE_4 = 4;
  
  public static final int MESSAGE_TYPE_5 = 5;
  
  public static final int MESSAGE_TYPE_6 = 6;
  
  public static final int MESSAGE_TYPE_7 = 7;
  
  public static final int MESSAGE_TYPE_8 = 8;
  
  public static final int MESSAGE_TYPE_9 = 9;
  
  public static final int MESSAGE_TYPE_10 = 10;
  
  public static final int MESSAGE_TYPE_11 = 11;
  
  public static final int MESSAGE_TYPE_12 = 12;
  
  public static final int MESSAGE_TYPE_13 = 13;
  
  public static final int MESSAGE_TYPE_14 = 14;
  
  
  public static long getTimeOffset() {
    return timeOffset;
  }

  public static long getLastTimeOffset() {
    return lastTimeOffset;
  }

  /**
   * Replaces the value that getLastTimeOffset returns for every caller in the process.
   */
  public static void setLastTimeOffset(long lastTimeOffset) {
    ProtocolConstants.lastTimeOffset = lastTimeOffset;
  }

  public static long getBaseTime() {
    return baseTime;
  }

  /**
   * Likewise shared process-wide; in the code here it is separate from the per-instance base time
   * in PacketHeader.
   */
  public static void setBaseTime(long baseTime) {
    ProtocolConstants.baseTime = baseTime;
  }
  
}
