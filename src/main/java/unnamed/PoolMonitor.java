package unnamed;

/**
 * Listener, interval and threshold settings for watching a pool.
 */
public abstract interface PoolMonitor
{
  public abstract void setListener(DatabaseSettingsSource listener);
  
  public abstract void startMonitoring();
  
  public abstract void stopMonitoring();
  
  public abstract void resetMonitoring();
  
  public abstract void setInterval(int interval);
  
  public abstract void setThreshold(int threshold);
}
