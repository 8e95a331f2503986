package unnamed;

/**
 * Told by an AuthenticationFrame how a sign-in ended.
 */
public interface AuthenticationCallbacks
{
	/** The account may not sign in here. */
	public void authenticationNotAllowed();

	/** The user gave up after failed attempts. */
	public void authenticationAttemptedButFailed();

	/** The sign-in window closed; success tells whether a user is signed in. */
	public void authenticationDone(boolean success);
}
