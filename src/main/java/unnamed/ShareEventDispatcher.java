package unnamed;

/**
 * Hands a share that the host was asked about (ApplicationHost.handleEvent) to this client's
 * opener (DeviceOpener.getInstance), on the timer thread so the caller does not wait.
 */
public class ShareEventDispatcher
{
	private static final ShareEventDispatcher instance = new ShareEventDispatcher();

	public static ShareEventDispatcher getInstance()
	{
		return instance;
	}

	public void dispatch(final ShareItem item)
	{
		if (item == null)
			return;
		TimerManager.getInstance().schedule(new Runnable()
		{
			public void run()
			{
				DeviceOpener.getInstance().open(item);
			}
		});
	}
}
