/*
 * Read access to the current database settings and pool settings array.
 */
package unnamed;

public interface DatabaseSettingsSource {

	DbSettings getDatabaseSettings();

	PoolSettings[] getPoolSettings();
	
}
