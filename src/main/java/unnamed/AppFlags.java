/*
 * Reads and sets the monitoring switch of the shared CacheManager instance, reporting false and
 * ignoring writes while no instance exists.
 */
package unnamed;

public class AppFlags {
    public static boolean isEnabled() {
        CacheManager cm = CacheManager.getInstance();

        if (cm == null) {
            return false;
        }

        return cm.isMonitoring();
    }

    public static void setEnabled(boolean v) {
        CacheManager cm = CacheManager.getInstance();

        if (cm != null) {
            cm.setMonitoring(v);
        }
    }
}
