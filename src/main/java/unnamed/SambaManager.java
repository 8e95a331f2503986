package unnamed;

/**
 * Stand-in for the NAS daemon's Samba manager: the NAS shares its folders through the system's
 * Samba server, which this program does not configure here. The daemon turns it off with the
 * setting noSAMBA.
 */
public class SambaManager
{
	public static boolean enabled = true;

	public static void initialize()
	{
		System.out.println("SambaManager: " + (enabled ? "enabled" : "disabled"));
	}
}
