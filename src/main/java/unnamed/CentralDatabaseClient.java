/*
 * Reads a server name, port and application type from a properties file, then creates a
 * ClientConnectionHandler2 with them and the given pool monitor. Configuration must load
 * successfully before the handler is created, and stop forwards to that handler. main starts a
 * client with the default file and a PropertyImplementer, and prints any startup exception.
 */
package unnamed;

public class CentralDatabaseClient {
    public static String DEFAULT_CONFIG_FILE = "CentralDatabaseClient.txt";
    private String serverName = null;
    private int serverPort = -1;
    private int applicationType = -1;
    private ClientConnectionHandler2 client = null;

    public CentralDatabaseClient(String cfgFile, PoolMonitor mon) throws Exception {
        this.loadConfig(cfgFile);
        this.client = new ClientConnectionHandler2(this.serverName, this.serverPort, this.applicationType, mon);
    }

    public void stop() {
        this.client.stop();
    }

    private void loadConfig(String cfgFile) throws Exception {
        Exception error = null;
        ConfigFile config = new ConfigFile(cfgFile);

        try {
            // A missing key yields the null or -1 default, which the checks below turn into an
            // exception that names the bad value. For example, a missing name reports "Invalid
            // Server Name: null".
            this.serverName = config.getStringOrDefault("DATABASE_CENTRAL_SERVER_NAME", (String)null);
            if(this.serverName == null) {
                throw new Exception((new StringBuffer()).append("Invalid Server Name: ").append(this.serverName).toString());
            }

            // getIntOrDefault also catches parse failures, so a non-numeric port is reported as
            // -1.
            this.serverPort = config.getIntOrDefault("DATABASE_CENTRAL_SERVER_PORT", -1);
            if(this.serverPort == -1) {
                throw new Exception((new StringBuffer()).append("Invalid Server Port: ").append(this.serverPort).toString());
            }

            this.applicationType = config.getIntOrDefault("APPLICATION_TYPE", -1);
            if(this.applicationType == -1) {
                throw new Exception((new StringBuffer()).append("Invalid Application Type: ").append(this.applicationType).toString());
            }
        } catch (Exception caught) {
            // The error is held rather than thrown here so that config.clear runs on both the
            // success and failure paths before the error is rethrown.
            error = caught;
        }

        // clear the loaded values even when loading failed
        config.clear();
        if(error != null) {
            throw error;
        }
    }

    public static void main(String[] args) {
        try {
            new CentralDatabaseClient(DEFAULT_CONFIG_FILE, new PropertyImplementer());
        } catch (Exception e) {
            System.out.println(e);
        }

    }
}
