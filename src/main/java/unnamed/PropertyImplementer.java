package unnamed;

public class PropertyImplementer implements PoolMonitor
{
    private DatabaseSettingsSource propertyProcessor = null;
    
    public PropertyImplementer()
    {
    }
    
    @Override
    public void setListener(DatabaseSettingsSource propertyProcessor)
    {
        System.out.println("*** PropertyImplementer: setPropertyProcessor");
        this.propertyProcessor = propertyProcessor;
    }
    
    @Override
    public void startMonitoring() 
    {
        System.out.println("*** PropertyImplementer: terminate");
    }

    @Override
    public void stopMonitoring()
    {
        System.out.println("*** PropertyImplementer: modifyDatabseSetting");
        DbSettings newDBParameters = propertyProcessor.getDatabaseSettings();
        PoolConfigLoader.printDbSettings(newDBParameters);
    }

    @Override
    public void resetMonitoring()
    {
        System.out.println("*** PropertyImplementer: modifyConnectionPoolSetting");
        PoolSettings[] newCPParameters = propertyProcessor.getPoolSettings();
        PoolConfigLoader.printPoolOperations(newCPParameters);
    }

    @Override
    public void setInterval(int step)
    {
        // execute step 1
        System.out.println("*** PropertyImplementer: gerReadyToSwitch (STEP 1): " + propertyProcessor.getDatabaseSettings().getMaster());
    }

    @Override
    public void setThreshold(int step)
    {
        System.out.println("*** PropertyImplementer: performSwitch (STEP 2)");
    }
}
