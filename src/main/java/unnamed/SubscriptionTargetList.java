package unnamed;

import java.util.Vector;

/** The resolved targets of a subscription message, in the order of its destinations. */
public class SubscriptionTargetList
{
	private final Vector targets = new Vector();

	/** Adds a destination with the route MessageInboxMap.findRoute gave for it. */
	public void addTarget(long destinationId, int clientIndex, int protocol, int connectionId)
	{
		targets.addElement(new SubscriptionTarget(destinationId, clientIndex, protocol, connectionId));
	}

	public Vector toVector()
	{
		return targets;
	}
}
