package unnamed;

/**
 * Input side of the remote window: drains the queued mouse and key events and sends them on.
 */
public interface RemoteEventHandler {
	/**
	 * Sends all of the pending mouse update events in the queue. 
	 */
	public void processMouseEvents();
	/**
	 * Sends all of the pending key update events in the queue. 
	 */
	public void processKeyEvents();
}
