package unnamed;

/**
 * Plain counters; the copy constructor copies every field, and label is shared, not duplicated.
 */
public class TaskStats
{
  public long startTime;
  public long endTime;
  public int  count;
  public int  limit;
  public String label;
  public boolean enabled;
  public int connectionId;
  public int channelId;
  public long bytesReceived;
  public long bytesSent;
  public String address;
  public boolean connected;

  public TaskStats ()
  {
  }

  public TaskStats (TaskStats other)
  {
    startTime = other.startTime;
    endTime   = other.endTime;
    count     = other.count;
    limit     = other.limit;
    label     = other.label;
    enabled   = other.enabled;
    connectionId  = other.connectionId;
    channelId     = other.channelId;
    bytesReceived = other.bytesReceived;
    bytesSent     = other.bytesSent;
    address       = other.address;
    connected     = other.connected;
  }
}
