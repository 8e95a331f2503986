package unnamed;

/**
 * A window that shows a remote share; it is told to refresh when its session changes.
 */
public interface Listener2
{
	public void refreshSession();
}
