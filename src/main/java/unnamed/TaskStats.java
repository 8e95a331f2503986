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
  }
}
