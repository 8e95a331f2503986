package unnamed;

/**
 * Starts the registry's view of the remote devices once the primary connection is set: the
 * listeners get the devices known now.
 */
public class DeviceRegistry2
{
	public static void initialize()
	{
		DeviceRegistry.initialize();
		DeviceRegistry.getInstance().refreshRemoteDevices();
	}
}
