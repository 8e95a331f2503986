/*
 * Holds the current database and pool settings and decides, for each incoming change, whether the
 * PoolMonitor must switch databases or only be told that settings changed. Registering with the
 * monitor lets it read the settings back through DatabaseSettingsSource. Changes that
 * ConfigValidator judges critical pass through scheduleChange, which stores them and readies the
 * switch, and then through executeCommit, which triggers it once.
 */
package unnamed;

public class DatabaseSettingsManager implements DatabaseSettingsSource {

	private DbSettings databaseSettings = null;
	private PoolSettings[] poolSettings = null;

	private PoolMonitor owner = null;

	public DatabaseSettingsManager(PoolMonitor owner) {
		this.owner = owner;
		this.owner.setListener(this);
	}

	public void flush() {
		owner.terminate();
	}

	public DbSettings getDatabaseSettings() { return databaseSettings; }

	/**
	 * Returns a new array with the same elements, or null when none are set; the field is read
	 * once so a concurrent replacement cannot mix two arrays.
	 */
	public PoolSettings[] getPoolSettings() {
		PoolSettings[] settings = poolSettings;
		if (settings == null)
			return null;
		
		PoolSettings[] result = new PoolSettings[settings.length];
		for (int i = 0; i < result.length; i++) result[i] = settings[i];
		return result;
	}

	public void applySettings(DbSettings dbSettings, PoolSettings[] poolSettings) {
			if(databaseSettings == null) {
				this.poolSettings = poolSettings; 
				scheduleChange(dbSettings, 0);
				executeCommit(0);
			} else if (ConfigValidator.hasCriticalChanges(this.databaseSettings, dbSettings)) {
				this.poolSettings = poolSettings; 
				scheduleChange(dbSettings, 0);
				executeCommit(0);
			} else if (!ConfigValidator.sameDbSettings(this.databaseSettings, dbSettings)) {
				this.poolSettings = poolSettings; 
				updateDatabaseSettings(dbSettings);
			} else {
				boolean poolChanged = false;
				// If either array is null or the lengths differ, only a change of reference
				// counts, so two nulls mean no change; otherwise the elements are compared in
				// pairs.
				if(this.poolSettings == null || poolSettings == null || this.poolSettings.length != poolSettings.length)
					poolChanged = this.poolSettings != poolSettings;
				else
					for(int i = 0; i < this.poolSettings.length; i++)
						if(!ConfigValidator.samePoolSettings(this.poolSettings[i], poolSettings[i])) {
							poolChanged = true;
							break;
						}
				if(poolChanged) {
					updatePoolSettings(poolSettings);
				} else {
					System.out.println(" *** NO CHANGES IN DATABASE CONFIG ***" );
				}			
			}
	}

	public void updateDatabaseSettings(DbSettings settings) {
		if (ConfigValidator.hasCriticalChanges(this.databaseSettings, settings)) {
			scheduleChange(settings, 0);
			executeCommit(0);
		} else {
			this.databaseSettings = settings;
			owner.modifyDatabaseSetting();
		}
	}

	public void updatePoolSettings(PoolSettings[] settings) {
		this.poolSettings = settings; 
		owner.modifyConnectionPoolSetting();
	}

	public void deferDatabaseUpdate(DbSettings settings) {
		scheduleChange(settings, 60000);
	}

	public void commitDeferred() {
		executeCommit(60000);
	}

	private boolean commitPending = false;
	
	/**
	 * With settings already held and no critical change, nothing is stored and the flag is
	 * cleared, so a later executeCommit does nothing.
	 */
	private void scheduleChange(DbSettings settings, int delay) {
		if( this.databaseSettings != null && !ConfigValidator.hasCriticalChanges(this.databaseSettings, settings)) {
			commitPending = false;
		} else {
			commitPending = true;
			this.databaseSettings = settings;
			owner.getReadyToSwitch(delay);
		}
	}
	
	private void executeCommit(int delay) {
		// The flag is cleared before performSwitch, so repeated commits trigger at most one
		// switch.
		if (commitPending) {
			commitPending = false;
			owner.performSwitch(delay);
		}
	}

}
