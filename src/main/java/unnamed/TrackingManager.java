package unnamed;

import java.util.Vector;

/**
 * Keeps the connections that the device registry hands on: the primary connection and the
 * secondary ones, each once.
 */
public class TrackingManager
{
	private static TrackingManager instance = null;
	private final Vector connections = new Vector();

	public static synchronized TrackingManager getInstance()
	{
		if (instance == null)
		{
			instance = new TrackingManager();
		}
		return instance;
	}

	public synchronized void enqueue(LabClient connection)
	{
		if (!connections.contains(connection))
		{
			connections.addElement(connection);
		}
	}
}
