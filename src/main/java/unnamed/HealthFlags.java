package unnamed;

/**
 * Whether a device may be used from this client: a device that the account's plan restricts
 * here (ShareItem.isRestricted) is left out of the device lists.
 */
public class HealthFlags
{
	public static boolean isEnabledFor(ShareItem device)
	{
		return device != null && !device.isRestricted();
	}
}
