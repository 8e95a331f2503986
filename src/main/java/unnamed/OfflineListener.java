package unnamed;

/**
 * Told when the connection server goes offline or comes back.
 */
public interface OfflineListener
{
	public void trigger();
}
