package unnamed;

/** Marks the steps of the daily run in the log. */
public class StatusLogger {
	public static void logStatus(String step) {
		System.out.println(TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis()) + " - " + step
				+ " (free memory " + Runtime.getRuntime().freeMemory() / 1024 + " KB)");
	}
}
