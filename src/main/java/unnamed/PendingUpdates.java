package unnamed;

/**
 * The notes that wait for the current user, as the "notes waiting" popup counts them.
 */
public class PendingUpdates
{
	private static final PendingUpdates instance = new PendingUpdates();

	public static PendingUpdates getInstance()
	{
		return instance;
	}

	/** How many notes the current user's tables hold for the user now; 0 before sign-in. */
	public int getSnapshotSize()
	{
		Person user = DeviceManager.getCurrentUser();
		if (user == null || user.getManager() == null)
		{
			return 0;
		}
		return user.getManager().getExtras().getNotesFor(user).size();
	}
}
