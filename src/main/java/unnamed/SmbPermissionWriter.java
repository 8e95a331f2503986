package unnamed;

/**
 * Stand-in for the NAS daemon's writer of Samba share permissions: the shares of the system's
 * Samba server are not configured here (see SambaManager).
 */
public class SmbPermissionWriter
{
	public static void initialize()
	{
		System.out.println("SmbPermissionWriter: " + (SambaManager.enabled ? "started" : "Samba disabled"));
	}
}
