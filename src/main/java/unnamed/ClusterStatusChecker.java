package unnamed;

/**
 * Runs each health checker once and gathers their reports in the order given.
 */
public class ClusterStatusChecker
{
  public static EventInfo[] checkAllSubsystems(HealthChecker... checkers)
  {
    EventInfo[] reports = new EventInfo[checkers.length];
    for(int i = 0; i < checkers.length; i++) {
      reports[i] = checkers[i].check();
    }
    return reports;
  }
}
