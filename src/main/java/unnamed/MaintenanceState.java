package unnamed;

/**
 * Names the thread pool that the connection server's maintenance tasks run on.
 */
public class MaintenanceState {
	private static String monitorId = ThreadPoolManager.GENERAL_POOL;

	public static void setMonitorId(String id) {
		monitorId = id;
	}
}
