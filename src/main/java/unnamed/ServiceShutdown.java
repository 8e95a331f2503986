package unnamed;

/**
 * Stops the device service's communication (processor, devices, clients and the node link), as
 * before an update restarts the service.
 */
public class ServiceShutdown
{
	public static void stopServices()
	{
		CommManager.getInstance().shutdown();
	}
}
