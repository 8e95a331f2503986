package unnamed;

/**
 * Tells whether the NAS daemon has been quiet long enough for an update to restart it: the idle
 * time runs from the moment the monitor is made at start-up.
 */
public class ActivityMonitor
{
	public static final long IDLE_TIMEOUT_MS = 5 * 60 * 1000L;

	private static ActivityMonitor instance = null;

	private final long lastActivity;

	public static synchronized ActivityMonitor getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityMonitor();
		}
		return instance;
	}

	private ActivityMonitor()
	{
		lastActivity = System.currentTimeMillis();
	}

	public boolean isIdleTimedOut()
	{
		return System.currentTimeMillis() - lastActivity > IDLE_TIMEOUT_MS;
	}
}
