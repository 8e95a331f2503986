package unnamed;

/**
 * Checkers set up by HealthCheckService; check returns one EventInfo, and release frees resources.
 */
public interface HealthChecker
{
  public void setCheckerId(int id);
  public int getCheckerId();
  public EventInfo check();  
  public void release();
}
