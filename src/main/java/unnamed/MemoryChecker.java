package unnamed;

/**
 * Checks the memory left to the JVM: 3303 when at least a tenth of the maximum heap is still
 * free, 1301 when less is, 1300 when it cannot tell.
 */
public class MemoryChecker implements HealthChecker
{
  private int checkerId = -1;

  public void setCheckerId(int id)
  {
    this.checkerId = id;
  }

  public int getCheckerId()
  {
    return this.checkerId;
  }

  public void release()
  {
  }

  public EventInfo check()
  {
    try {
      Runtime rt = Runtime.getRuntime();
      long free = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
      String text = "Free memory: " + free / 1024 + " KB of " + rt.maxMemory() / 1024 + " KB.";
      if(free * 10 >= rt.maxMemory()) {
        return new EventInfo(EventInfo.EVENT_3303, System.currentTimeMillis(), "Memory is OK. " + text);
      }
      return new EventInfo(EventInfo.EVENT_1301, System.currentTimeMillis(), "Memory is low. " + text);
    } catch(Throwable ex) {
      return new EventInfo(EventInfo.EVENT_1300, System.currentTimeMillis(), "Memory check failed: " + ex);
    }
  }
}
