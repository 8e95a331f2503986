package unnamed;

/**
 * The top level application of the virtual machine, as TheApp hands it out.
 */
public interface ServerSettings
{
	public int getApplicationType();

	public String getInitialAlliance();

	public String getSecurityServerURL();

	public boolean isExitPending();
}
