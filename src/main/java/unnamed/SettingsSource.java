package unnamed;

/**
 * Interface defines any class that can provide the current
 * settings for the running application.
 */
public interface SettingsSource {


	/**
	 * Returns null until settings are stored; the server does not accept sockets before then.
	 */
	public DbSettings getDatabaseSetting();

	public PoolSettings[][] getConnectionPoolSettings();

}
