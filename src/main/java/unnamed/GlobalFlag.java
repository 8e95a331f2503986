package unnamed;

/**
 * Process-wide switch for the connection server's diagnostics reports; ManageDiagAgent turns it
 * on when it starts.
 */
public class GlobalFlag {
	private static volatile boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}
}
