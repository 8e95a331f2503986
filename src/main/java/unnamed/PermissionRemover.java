/*
 * Schedules itself on the shared TimerManager when built. When run, it removes the user's drive
 * permission and prints any failure instead of throwing it.
 */
package unnamed;

public class PermissionRemover implements Runnable {
  private String userId;

  public PermissionRemover(String userId) {
    this.userId = userId;
    TimerManager.getInstance().schedule(this);
  }

  public void run() {
    try {
      NasDriveManager.removeDrivePermission(userId);
    } catch (Throwable e) {
      System.out.println("PermissionRemover.run error=" + e);
    }
  }
}
