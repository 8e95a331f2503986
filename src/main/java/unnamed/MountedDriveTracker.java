package unnamed;

/**
 * Tells the home toolbar that the user's alerts changed: flushPending (after a sign-in) marks
 * a change, the toolbar's checkPendingUpdate refreshes its alerts icon once and clears it.
 */
public class MountedDriveTracker
{
	private static MountedDriveTracker instance = null;
	private boolean changed = false;

	public static synchronized MountedDriveTracker getInstance()
	{
		if (instance == null)
			instance = new MountedDriveTracker();
		return instance;
	}

	public synchronized void flushPending()
	{
		changed = true;
	}

	public synchronized boolean hasChanged()
	{
		return changed;
	}

	public synchronized void clearChanged()
	{
		changed = false;
	}
}
