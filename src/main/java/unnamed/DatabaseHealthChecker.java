package unnamed;

/**
 * Reports 3101 when the randomized database test passes and 1100 on failure or on any exception.
 */
public class DatabaseHealthChecker implements HealthChecker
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
      if(DbTestRunner.runRandomizedTest()) {
        return new EventInfo(EventInfo.EVENT_3101, System.currentTimeMillis(), "Database access is OK.");
      } else {
        return new EventInfo(EventInfo.EVENT_1100, System.currentTimeMillis(), "Database access is NOT OK.");
      }
    } catch(Throwable ex) {
      return new EventInfo(EventInfo.EVENT_1100, System.currentTimeMillis(), "Database access is NOT OK: " + ex);
    } 
  }
  
  public static void main(String[] args)
  {
    DatabaseHealthChecker c = new DatabaseHealthChecker();
    System.out.println("v.:" + c.check().getDescription());
  }
}
