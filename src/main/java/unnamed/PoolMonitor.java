package unnamed;

/**
 * Listener, interval and threshold settings for watching a pool.
 */
public abstract interface PoolMonitor
{
  public abstract void setListener(DatabaseSettingsSource paramPoolListener);
  
  public abstract void startMonitoring();
  
  public abstract void stopMonitoring();
  
  public abstract void resetMonitoring();
  
  public abstract void setInterval(int paramInt);
  
  public abstract void setThreshold(int paramInt);
}
