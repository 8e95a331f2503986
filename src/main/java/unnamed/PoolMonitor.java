/*
 * Declares a monitor that takes a DatabaseSettingsSource listener, can be terminated, and has
 * hooks for changing settings and for delayed switching.
 */
package unnamed;

public abstract interface PoolMonitor
{
  public abstract void setListener(DatabaseSettingsSource listener);
  
  public abstract void terminate();
  
  public abstract void modifyDatabaseSetting();
  
  public abstract void modifyConnectionPoolSetting();
  
  public abstract void getReadyToSwitch(int delay);
  
  public abstract void performSwitch(int delay);
}
