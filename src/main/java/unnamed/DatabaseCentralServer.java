/*
 * Server entry point. The constructor reads the settings file and refuses to start if a shutdown
 * is requested or no port is set. runServer links ActionManager and ConnectionManager and starts
 * ConfigValidator on the same file. It then waits until the ActionManager holds database settings
 * before it opens the listening socket and passes each accepted socket to ConnectionManager.
 * shutdown clears the running flag, stops the validator, then the connections, then the database
 * connections, and flushes the log.
 */
package unnamed;

import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main server load process of the system, it will accept all the connection the server and start other supporting threads.
 */
public class DatabaseCentralServer {

    /**
     * The same file supplies the shutdown flag and the port, and is handed to ConfigValidator.
     */
    private static final String settingsFile = "CentralDatabaseSetting.txt";

    private ConfigValidator settingsMonitor = null;
    private ActionManager actionManager = null;
    private ConnectionManager connectionManager = null;

    /**
     * -1 means no port was found, and the constructor rejects that value.
     */
    private int port = -1;
    private boolean running = true;

    public DatabaseCentralServer() throws Exception {
        super();

        LogHolder.getLogger().write("---------------------------------------");
        LogHolder.getLogger().write("DatabaseCentralServer Start Start Start");
        LogHolder.getLogger().write("---------------------------------------");

        // Checked before the port, so a shutdown request stops startup even when a valid port is
        // set.
        if(isShutdownRequested(settingsFile)) {
            throw new Exception("Server Shutdown Requested");
        }

        port = readPort(settingsFile);

        if(port == -1) {
            throw new Exception("Invalid or Missing Communication Port.");
        }
    }

    /**
     * This while loop is use for connect the client and the server.
     *
     * @throws Exception
     */
    private void runServer() throws Exception {
        actionManager = new ActionManager();
        // The ActionManager is passed as the SettingsSource, so handlers read its current
        // settings. The call below completes the link before any action can read clients.
        connectionManager = new ConnectionManager(actionManager);
        actionManager.setConnectionManager(connectionManager);

        settingsMonitor = new ConfigValidator(this, actionManager, settingsFile);

        // Checks once a second and also ends if shutdown clears the running flag in the meantime.
        while(isRunning() && actionManager.getDatabaseSetting() == null) {
            try {
                Thread.currentThread().sleep(1000);
            } catch(Throwable t) {
            }
        }

        if(!isRunning()) {
            return;
        }

        log.info("Accepting connection on port: " + port);

        ServerSocket serverSocket = new ServerSocket(port);
        // The 2000 ms timeout makes accept throw periodically, which lets the loop recheck
        // isRunning. These timeouts and any other accept errors are ignored.
        serverSocket.setSoTimeout(2000);
        Socket socket = null;

        while(isRunning()) {
            try {
                socket = serverSocket.accept();
                connectionManager.addConnection(socket);
            } catch(Exception e) {
            }
        }

        serverSocket.close();
    }

    /**
     * Check the server status.
     *
     * @return boolean
     */
    private synchronized boolean isRunning() {
        return running;
    }

    /**
     * Set the server running status.
     *
     * @param running
     */
    private synchronized void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Check any shutdown request.
     *
     * @param configFile
     * @return
     * @throws Exception
     */
    private boolean isShutdownRequested(String configFile) throws Exception {
        Exception ex = null;
        ConfigFile fileReader = new ConfigFile(configFile);
        int hasShutdown = -1; //greater than 0 = shutdown requested

        try {
            hasShutdown = fileReader.getIntOrDefault("SERVER_SHUTDOWN_REQUEST", -1);
        } catch(Exception e) {
            ex = e;
        }

        // The reader is cleared whether or not the read threw, and the exception is then thrown
        // again.
        fileReader.clear();

        if(ex != null) {
            throw ex;
        }

        // Only values greater than 0 request a shutdown; 0 or the -1 default do not.
        return (hasShutdown > 0);
    }

    /**
     * get the port for the system connection
     *
     * @param configFile
     * @return
     * @throws Exception
     */
    private int readPort(String configFile) throws Exception {
        Exception ex = null;
        ConfigFile fileReader = new ConfigFile(configFile);
        int portNum = -1;

        try {
            portNum = fileReader.getIntOrDefault("PORT", -1);
        } catch(Exception e) {
            ex = e;
        }

        fileReader.clear();

        if(ex != null) {
            throw ex;
        }

        // Gives -1, the default passed in, when PORT is absent.
        return portNum;
    }

    public void shutdown() {
        // Cleared first, so both the settings wait and the accept loop in runServer stop. Each
        // later step has its own try so that one failure does not skip the rest.
        setRunning(false);

        try {
            if(settingsMonitor != null) {
                settingsMonitor.shutdown();
            }
        } catch(Throwable t) {}

        try {
            if(connectionManager != null) {
                connectionManager.stop();
            }
        } catch(Throwable t) {}

        try {
            if(actionManager != null) {
                actionManager.shutdown();
            }
        } catch(Throwable t) {
        }

		// Flushed last, so messages logged by the steps above are included.
		LogHolder.flushLog();
    }

    public static void main(String[] args) {
        try {
            // Exceptions from the constructor, including a requested shutdown or a missing port,
            // are only logged at info level before main returns.
            new DatabaseCentralServer().runServer();
        } catch(Exception e) {
            log.info(e);
        }
    }

    private static Log log = LogFactory.getLog(DatabaseCentralServer.class);

}
