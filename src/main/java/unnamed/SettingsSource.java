package unnamed;

/**
 * Interface defines any class that can provide the current
 * settings for the running application.
 */
public interface SettingsSource {


	public DatabaseSetting getDatabaseSetting();

	public ConnectionPoolSetting[][] getConnectionPoolSettings();

}
