/*
 * Implements the PoolMonitor callbacks by printing each event; the settings callbacks fetch the
 * current values from the DatabaseSettingsSource given to setListener and print them through
 * PoolConfigLoader.
 */
package unnamed;

public class PropertyImplementer implements PoolMonitor
{
    private DatabaseSettingsSource propertyProcessor = null;
    
    public PropertyImplementer()
    {
    }
    
    /**
     * Must be called before modifyDatabaseSetting, modifyConnectionPoolSetting or
     * getReadyToSwitch, because those read from the stored source.
     */
    @Override
    public void setListener(DatabaseSettingsSource propertyProcessor)
    {
        System.out.println("*** PropertyImplementer: setPropertyProcessor");
        this.propertyProcessor = propertyProcessor;
    }
    
    @Override
    public void terminate() 
    {
        System.out.println("*** PropertyImplementer: terminate");
    }

    @Override
    public void modifyDatabaseSetting()
    {
        System.out.println("*** PropertyImplementer: modifyDatabseSetting");
        DbSettings newDBParameters = propertyProcessor.getDatabaseSettings();
        PoolConfigLoader.printDbSettings(newDBParameters);
    }

    @Override
    public void modifyConnectionPoolSetting()
    {
        System.out.println("*** PropertyImplementer: modifyConnectionPoolSetting");
        PoolSettings[] newCPParameters = propertyProcessor.getPoolSettings();
        PoolConfigLoader.printPoolOperations(newCPParameters);
    }

    /**
     * Prints the master from the current database settings; the delay argument is not used here or
     * in performSwitch.
     */
    @Override
    public void getReadyToSwitch(int delay)
    {
        // execute step 1
        System.out.println("*** PropertyImplementer: gerReadyToSwitch (STEP 1): " + propertyProcessor.getDatabaseSettings().getMaster());
    }

    @Override
    public void performSwitch(int delay)
    {
        System.out.println("*** PropertyImplementer: performSwitch (STEP 2)");
    }
}
