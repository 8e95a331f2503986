package unnamed;

/**
 * Paces a loop of quick retries: next() waits a second and answers 0 while more attempts are
 * allowed, then 1 (and starts counting again for the next loop).
 */
public class AttemptPoller
{
	private static final int MAX_ATTEMPTS = 10;
	private static final long DELAY_MS = 1000;
	private static int attempts = 0;

	public static synchronized int next()
	{
		ThreadUtil.sleep(DELAY_MS);
		if (++attempts < MAX_ATTEMPTS)
			return 0;
		attempts = 0;
		return 1;
	}
}
