package unnamed;

/** Hands a local delivery to this client's router, as a message from its sender to its service. */
public class LocalDispatcher
{
	public static void dispatch(LocalDelivery delivery)
	{
		CommManager.getInstance().routeMessage(delivery.senderId, delivery.serviceId, delivery.message, null);
	}
}
