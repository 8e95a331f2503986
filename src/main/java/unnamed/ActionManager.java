/*
 * Coordinates database and connection-pool changes across all connected clients. performAction
 * dispatches on an action code and stores the new database and pool settings under this object's
 * lock. For client work it writes a target state into each live ServerConnectionHandler, then
 * polls until each one reports the matching completion state; on timeout, clients that are still
 * behind are marked STATE_ERROR and asked to stop. It then logs per-client success and sets the
 * clients back to STATE_NORMAL. Handlers read the settings back through SettingsSource, so
 * setSettings runs before any client is told to act. setConnectionManager must be called before
 * any action that reads clients, and action 1 must run before the actions that use the
 * DatabaseSwitcher.
 */
package unnamed;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The running class, handles creating / opening connections, refreshing
 * client connections, and managing state.
 */
public class ActionManager implements ActionHandler, SettingsSource {

    /**
     * Current database settings. setSettings writes this and handlers read it through
     * getDatabaseSetting, both under this object's lock.
     */
    private DbSettings databaseSetting = null;
    /**
     * Pool settings indexed first by application type; a handler reads the row at its own appType.
     */
    private PoolSettings[][] connectionPoolSettings = null;

    /**
     * Source of the live client list. It stays null until setConnectionManager is called.
     */
    private ConnectionManager connectionManager = null;

    ///// STATES /////
    //100 section, normal state in STATE_NORMAL
    //this is the normal client state.
    public static final int STATE_NORMAL = 100;

    //101 section, master switch
    public static final int STATE_MASTER_SWITCH_REQUESTED = 101;
    /**
     * A master switch moves through these states: the manager sets REQUESTED, then the handler
     * moves to START and READY, then the manager sets COMMIT, then the handler moves to
     * COMMIT_WAIT and finally COMMITTED.
     */
    public static final int STATE_MASTER_SWITCH_START = 102;
    public static final int STATE_MASTER_SWITCH_READY = 103;
    public static final int STATE_RESERVED = 104;
    public static final int STATE_MASTER_SWITCH_COMMIT = 105;
    public static final int STATE_MASTER_SWITCH_COMMIT_WAIT = 106;
    public static final int STATE_MASTER_SWITCH_COMMITTED = 107;

    /**
     * The manager sets the MODIFY states, and a handler answers with the matching MODIFIED state
     * once it has sent the new settings to its client.
     */
    public static final int STATE_DATABASE_MODIFY = 108;
    public static final int STATE_DATABASE_MODIFIED = 109;
    public static final int STATE_POOL_MODIFY = 110;
    public static final int STATE_POOL_MODIFIED = 111;

    /**
     * A handler sets this itself on failure, or abortClientsNotInState sets it on timeout. Clients
     * in this state are skipped by setClientsState and are not waited for by allClientsInState.
     */
    public static final int STATE_ERROR = 200;
    ///// STATES /////

    public static final int SWITCH_TIMEOUT_MS = 60000;
    /**
     * Multiplied by 3 in performMasterSwitch, which gives 90000 ms per phase, the same as the
     * literal used by the other updates.
     */
    private static final int WAIT_TIMEOUT_MS = 30000;

    /**
     * Assigned only by action 1 and null until then.
     */
    private DatabaseSwitcher databaseManager = null;

    /**
     * Closes only the database connections. Client sockets are stopped through
     * ConnectionManager.stop.
     */
    public void shutdown() {
        if(databaseManager != null) {
            databaseManager.closeConnections();
        }
    }

    public void setConnectionManager(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Both references are replaced under one lock, so a reader never sees new database settings
     * paired with old pool settings.
     */
    private synchronized void setSettings(DbSettings dbSetting, PoolSettings[][] poolSettings) {
        this.databaseSetting = dbSetting;
        this.connectionPoolSettings = poolSettings;
    }

    public synchronized DbSettings getDatabaseSetting() {
        return databaseSetting;
    }

    /**
     * Returns a new outer array, so a caller cannot replace the stored rows, but each row is the
     * same array object that is held here.
     */
    public synchronized PoolSettings[][] getConnectionPoolSettings() {
        if(connectionPoolSettings == null) {
            return null;
        }

        PoolSettings[][] items = new PoolSettings[connectionPoolSettings.length][];
        for (int j = 0; j < items.length; j++) {
            items[j] = connectionPoolSettings[j];
        }

        return items;
    }

    /**
     * Writes only to the commons log, not to LogHolder, and ends with a database status check that
     * is also kept out of LogHolder.
     */
    private void logClientStatus() {
        ServerConnectionHandler[] sch = connectionManager.getConnections();

        log.info(new Date(System.currentTimeMillis()));
        log.info("Central Client Information ------------------------------ 0");
        log.info("Number of Clients: " + sch.length);

        ServerConnectionHandler info = null;
        for(int a = 0; a < sch.length; a++) {
            info = sch[a];
            // Numbers 1 to 9 get an extra space so the columns line up with two-digit entries, for
            // example "9.  ActionStat" against "10. ActionStat".
            if((a + 1) < 10) {
                log.info((a + 1) + ".  ActionStat: " + info.getActionStatus() + ", Address:" + info.getAddress()
								+ ", AppType:" + info.getAppType());
            } else {
                log.info((a + 1) + ". ActionStat: " + info.getActionStatus() + ", Address:" + info.getAddress()
								+ ", AppType:" + info.getAppType());
            }
        }

        log.info("Central Client Information ------------------------------ 1");
        logDatabaseStatus(false);
    }

    private void logMessage(String msg) {
        log.info(msg);
        LogHolder.getLogger().write(msg);
    }

    /**
     * Each check has its own try, so a failure in the master check still lets the slave status be
     * logged. Throwables are printed rather than thrown, so a master switch continues after them.
     */
    private void logDatabaseStatus(boolean useLogHolder) {
        //check if either database is down
        try {
            String msg = "* Master * Database Status: " + databaseManager.checkMasterConnection();
            if(useLogHolder) {
                logMessage(msg);
            } else {
                log.info(msg);
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }

        try {
            String msg = "* Slave  * Database Status: " + databaseManager.checkSlaveConnection();
            if(useLogHolder) {
                logMessage(msg);
            } else {
                log.info(msg);
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread until the client handshake for the action ends. Codes 4 to 99999
     * and negative codes do nothing.
     */
    public void performAction(int action, DbSettings dbSetting, PoolSettings[][] poolSettings) {
        switch(action) {

        case 0:
            logClientStatus();
            break;

        case 1:         ///// INIT - Start-Up Database Setup
            setSettings(dbSetting, poolSettings);
            // Only this action builds the DatabaseSwitcher; actions 2 and 3 use it.
            databaseManager = new DatabaseSwitcher(dbSetting);
            logMessage("");
            logMessage("ActionManager...Init -->> " + dbSetting.getDescription());
            break;

        case 2:         ///// MASTER SWITCH
            setSettings(dbSetting, poolSettings);
            logMessage("");
            logMessage("ActionManager...Master Switch -->> " + dbSetting.getDescription());
            // Logged before the switch, so the log shows the state of both databases going in.
            logDatabaseStatus(true);
            performMasterSwitch();
            break;

        case 3:         ///// DATABASE MODIFICATION
            setSettings(dbSetting, poolSettings);
            logMessage("");
            logMessage("ActionManager...Database Settings Modified -->>");
            performDatabaseSettingUpdate();
            break;

        default:
            if(action >= 100000) {      ///// POOL MODIFICATION
                // For example, action 100003 becomes appType 3, and only clients that reported
                // type 3 are updated.
                action -= 100000;       //action variable represents application type
                setSettings(dbSetting, poolSettings);
                logMessage("");
                logMessage("ActionManager...Connection Pool Property Modified -->> appType:" + action);
                performConnectionPoolSettingUpdate(action);
            }
            break;
        }
    }

    /**
     * This method will notify clients of new connection pool settings.
     * This method is different from a database swith, as this will
     * only update the clients of the given application type.
     *
     * @param appType
     */
    private void performConnectionPoolSettingUpdate(int appType) {
        logMessage("performCoonectionPoolSettingUpdate 10: Start");

        // Two passes, the first counting and the second filling, so that schCopy has exactly as
        // many slots as there are matching clients.
        ServerConnectionHandler[] sch = connectionManager.getConnections();
        if(sch == null || sch.length == 0) {
            logMessage("performCoonectionPoolSettingUpdate 20: Done");
            return;
        }

        ServerConnectionHandler[] schCopy = null;
        int count = 0;

        for(int a = 0; a < sch.length; a++) {
            if(sch[a].getAppType() == appType) {
                count++;
            }
        }

        // No client of this type, so no states are changed at all.
        if(count == 0) {
            logMessage("performCoonectionPoolSettingUpdate 30: Done");
            return;
        }

        schCopy = new ServerConnectionHandler[count];
        int index = 0;
        for(int a = 0; a < sch.length; a++) {
            if(sch[a].getAppType() == appType) {
                schCopy[index] = sch[a];
                index++;
            }
        }

        ConnectionManager.logClientInformation(schCopy);

        logMessage("performCoonectionPoolSettingUpdate 40: Update Clients: " + schCopy.length);

        //tell clients to begin update
        setClientsState(schCopy, STATE_POOL_MODIFY);
        // Clients not in POOL_MODIFIED after 90000 ms are marked STATE_ERROR and stopped before
        // the results are logged.
        waitForClientsState(schCopy, STATE_POOL_MODIFIED, 90000);
        logMessage("update client result: " + schCopy.length);

        for(int a = 0; a < schCopy.length; a++) {
            // Any other state counts as a failure, including STATE_ERROR and a handler that has
            // already finished.
            if(schCopy[a].getActionStatus() == STATE_POOL_MODIFIED) {
                logMessage("update: " + schCopy[a].getAddress() + " - Success");
            } else {
                logMessage("update: " + schCopy[a].getAddress() + " - Fail");
            }
        }

        //tell clients to exit the STATE_POOL_MODIFIED mode
        setClientsState(schCopy, STATE_NORMAL);
        // The return to STATE_NORMAL reaches only clients that are neither finished nor in error,
        // because setClientsState skips those.
        logMessage("performCoonectionPoolSettingUpdate 50: Update Clients Done");
        logMessage("performCoonectionPoolSettingUpdate 60: Done");
    }

    /**
     * This method will notify clients of new database
     * property settings and update the database connection
     * resources.  The database switch will not occur.
     */
    private void performDatabaseSettingUpdate() {
        logMessage("performDatabaseSettingUpdate 10: Start");
        // The server-side connections are updated before any client is told, and this happens even
        // when no clients are connected.
        databaseManager.updateSettings(databaseSetting);

        ServerConnectionHandler[] sch = connectionManager.getConnections();
        if(sch != null && sch.length > 0) {
            ConnectionManager.logClientInformation(sch);

            logMessage("performDatabaseSettingUpdate 20: Update All Clients");

            //tell clients to begin update
            setClientsState(sch, STATE_DATABASE_MODIFY);
            // Same 90000 ms limit as the pool update; late clients are marked STATE_ERROR and
            // stopped.
            waitForClientsState(sch, STATE_DATABASE_MODIFIED, 90000);
            logMessage("update client result: " + sch.length);

            for(int a = 0; a < sch.length; a++) {
                if(sch[a].getActionStatus() == STATE_DATABASE_MODIFIED) {
                    logMessage("update: " + sch[a].getAddress() + " - Success");
                } else {
                    logMessage("update: " + sch[a].getAddress() + " - Fail");
                }
            }

            //tell clients to exit the STATE_DATABASE_MODIFIED mode
            setClientsState(sch, STATE_NORMAL);
            logMessage("performDatabaseSettingUpdate 30: Update Clients Done");
        }

        logMessage("performDatabaseSettingUpdate 40: Done");
    }

    /**
     * This is the master switch method.  Clients are told to get ready,
     * the master database is switched, then clients are told to commit
     * and return to the normal state.
     */
    private void performMasterSwitch() {
        logMessage("performMasterSwitch 10: Start");

        // With no clients there is no handshake. The switch runs directly and any exception is
        // only logged.
        ServerConnectionHandler[] sch = connectionManager.getConnections();
        if(sch == null || sch.length == 0) {
            try {
                databaseManager.switchOver(databaseSetting, SWITCH_TIMEOUT_MS);
            } catch(Exception e) {
                logMessage("Error in performMasterSwitch: " + e);
            }

            logMessage("performMasterSwitch 11: Done (No Clients)");
            return;
        }

        ConnectionManager.logClientInformation(sch);

        logMessage("performMasterSwitch 20: Ready");

        //tell clients to switch
        setClientsState(sch, STATE_MASTER_SWITCH_REQUESTED);
        // Waits up to 90000 ms for READY. Clients still behind are aborted, and the switch goes
        // ahead either way.
        waitForClientsState(sch, STATE_MASTER_SWITCH_READY, WAIT_TIMEOUT_MS*3);
        logMessage("performMasterSwitch 21: Ready Done");

        //switch database
        logMessage("performMasterSwitch 30: Switch Master Database");
        // The exception is kept rather than thrown, so clients still go through the commit phase
        // and back to STATE_NORMAL when the switch fails.
        Exception exp = null;

        try {
            databaseManager.switchOver(databaseSetting, SWITCH_TIMEOUT_MS);
        } catch(Exception e) {
            exp = e;
        }

        logMessage("performMasterSwitch 31: Switch Done");

        //tell clients to commit
        logMessage("performMasterSwitch 40: Commit");
        // COMMIT is set only after switchOver has returned. Handlers waiting in READY poll for
        // this value before they send the commit command.
        setClientsState(sch, STATE_MASTER_SWITCH_COMMIT);
        waitForClientsState(sch, STATE_MASTER_SWITCH_COMMITTED, WAIT_TIMEOUT_MS*3);
        logMessage("performMasterSwitch 41: Commit Done");

        logMessage("performMasterSwitch 50: Result");
        if(exp == null) {
            logMessage("  *** Master Switch Success ***");
        } else {
            logMessage("  *** Master Switch Fail: " + exp + " ***");
        }

        logSwitchResult(sch);

        //tell clients to exit the commit mode
        setClientsState(sch, STATE_NORMAL);

        logMessage("performMasterSwitch 60: Done");
    }

    /**
     * helper method to easily see results for log output
     * @param sch
     */
    private void logSwitchResult(ServerConnectionHandler[] sch) {
        logMessage("Switch Result: " + sch.length);
        String result = "";

        for(int a = 0; a < sch.length; a++) {
            ServerConnectionHandler hand = sch[a];

            // Only COMMITTED counts as success; a client stopped anywhere earlier is reported as
            // Fail.
            if(hand.getActionStatus() == STATE_MASTER_SWITCH_COMMITTED) {
                result = "Success";
            } else {
                result = "Fail";
            }

            logMessage("Client: " + hand.getAddress() + "  >>>  "+ result);
        }
    }

    /**
     * Each round sleeps 150 ms, checks the deadline, checks the clients, and sleeps another 350 ms
     * if they are not done. That polls about every 500 ms, so a 90000 ms limit allows roughly 180
     * checks.
     */
    private void waitForClientsState(ServerConnectionHandler[] sch, int requestedState, int timeoutMS) {
        boolean commitWait = true;
        long startTime = System.currentTimeMillis();

        while(commitWait) {
            sleep(150);

            if(System.currentTimeMillis() - startTime > timeoutMS) {
                abortClientsNotInState(sch, requestedState);
                break;
            }

            if(allClientsInState(sch, requestedState)) {
                break;
            } else {
                sleep(350);
            }
        }
    }

    /**
     * Finished and errored clients are left alone. requestStop only clears the handler's running
     * flag, so the handler exits after its current blocking read returns.
     */
    private void abortClientsNotInState(ServerConnectionHandler[] sch, int requestedState) {
        ServerConnectionHandler hand = null;

        for(int a = 0; a < sch.length; a++) {
            hand = sch[a];

            if(hand.isFinished()) {
                continue;
            } else if(hand.getActionStatus() == ActionManager.STATE_ERROR) {
                continue;
            } else if(hand.getActionStatus() != requestedState) {
                hand.setActionStatus(ActionManager.STATE_ERROR);
                hand.requestStop();
            }
        }
    }

    /**
     * Checks that all client's in the ActionManager array are at the
     * requestedState or are in the finished state.
     *
     * @returns true if all clients are in the requestedState or are finished
     */
    private boolean allClientsInState(ServerConnectionHandler[] sch, int requestedState) {
        // Finished and errored clients are ignored, so a dead client does not hold the wait until
        // timeout. An empty array gives true at once.
        boolean allInState = true;
        ServerConnectionHandler hand = null;

        for(int a = 0; a < sch.length; a++) {
            hand = sch[a];

            if(hand.isFinished()) {
                continue;
            } else if(hand.getActionStatus() == ActionManager.STATE_ERROR) {
                continue;
            } else if(hand.getActionStatus() != requestedState) {
                allInState = false;
                break;
            }
        }

        return allInState;
    }

    /**
     * Any throwable is swallowed, so an interrupt just ends the sleep early and clears the
     * thread's interrupt flag.
     */
    private void sleep(int timeMS) {
        try {
            Thread.currentThread().sleep(timeMS);
        } catch(Throwable t) {
        }
    }

    /**
     * Set the state of all clients in the ActionManager to the requested state.
     */
    private void setClientsState(ServerConnectionHandler[] sch, int newState) {
        ServerConnectionHandler hand = null;

        for(int a = 0; a < sch.length; a++) {
            hand = sch[a];

            // Because these clients are skipped, STATE_ERROR is never reset to STATE_NORMAL here.
            if(hand.isFinished() || hand.getActionStatus() == ActionManager.STATE_ERROR) {
                continue;
            }

            hand.setActionStatus(newState);
        }
    }

    /**
     * Log and LogHolder
     */
    private static Log log = LogFactory.getLog(ActionManager.class);

}
