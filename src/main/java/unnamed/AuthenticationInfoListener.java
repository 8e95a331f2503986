package unnamed;

/**
 * Told when the user signs in or out.
 */
public interface AuthenticationInfoListener
{
	public void authenticationInfoChanged(boolean isAuthenticated);
}
