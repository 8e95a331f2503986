package unnamed;

/**
 * This is the container for data resulting from a subscription
 * request: an array of data elements and the low and high bounds.
 */
public class SubscriptionResponse {

  public DiskData[] entries = null;
  /**
   * low and high stay -1 until a response sets the bounds.
   */
  public int low = -1;
  public int high = -1;

}

/* end of source file */
