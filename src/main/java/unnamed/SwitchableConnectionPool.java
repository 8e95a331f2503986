/*
 * Extends JdbcConnectionPool with a two-step switch of its database target that runs on a
 * background thread. startReadyToSwitch pauses the pool and closes its connections: idle ones
 * first, then all of them once the timeout passes. startSwitch stores the new URL and credentials,
 * applies new settings, calls ensureMinConnections and unpauses the pool. Each start call replaces
 * the worker field, and initStats reports whether the latest worker is still running. The pool
 * starts paused, and only startSwitch or modifyConnectionPoolSetting clears the flag.
 */
package unnamed;

import java.sql.Connection;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SwitchableConnectionPool extends JdbcConnectionPool {
    /**
     * This runs before cachedClass is reached in static initialization. cachedClass has no
     * initializer, so it is still null here and the value stored by loadClass is kept.
     */
    private static Log log = LogFactory.getLog(
        (SwitchableConnectionPool.cachedClass == null) 
        ? (SwitchableConnectionPool.cachedClass = loadClass("unnamed.SwitchableConnectionPool")) 
        : SwitchableConnectionPool.cachedClass);    
    
    private SwitchWorker worker = null;
    
    /**
     * Each instance starts its own thread in the constructor and performs one action. running is
     * true from just before the thread starts until run finishes.
     */
    private class SwitchWorker implements Runnable {
        private static final int ACTION_READY_TO_SWITCH = 0;
        private static final int ACTION_SWITCH = 1;
        
        private int action = -1;
        private SwitchableConnectionPool pool = null;
        private String url = null;
        private String user = null;
        private String password = null;
        private PoolSettings settings = null;        
        
        private int timeout = 0;
        private boolean running = false; 
        
        private SwitchWorker(int action, SwitchableConnectionPool pool
            , String url, String user, String password, PoolSettings settings, int timeout) {
            
            // An unknown action, or a switch with any null URL, user, password or settings,
            // returns before a thread starts and leaves running false.
            switch (action) {
            
            case ACTION_READY_TO_SWITCH:
                break;
    
            case ACTION_SWITCH:
                if (url == null || user == null || password == null || settings == null) {
                    return;
                }
                this.url = url;
                this.user = user;
                this.password = password;
                this.settings = settings;
                break;
                
            default:
                return;
            }
            
            this.action = action;            
            this.pool = pool;            
            this.timeout = timeout;
            
            // Set before start so isRunning is already true when the constructor returns. Setting
            // it inside run would let a caller poll false before the thread begins.
            setRunning(true);
            Thread worker = new Thread(this, "JDBCConnectionPoolDynamic:Worker");
            worker.start();
        }
        
        private synchronized boolean isRunning() {
            return running;
        }
        
        private synchronized void setRunning(boolean running) {
            this.running = running;
        }
        
        /**
         * Any Throwable is caught so that setRunning(false) is always reached.
         * performSwitchInternal catches its own errors, so setPaused(false) still runs after a
         * failed switch.
         */
        public void run() {
            try {
                switch (action) {
                case ACTION_READY_TO_SWITCH:
                    pool.setPaused(true);
                    pool.waitForReadyToSwitch(timeout);
                    break;
                case ACTION_SWITCH:
                    pool.performSwitchInternal(url, user, password, settings, timeout);
                    pool.setPaused(false);
                    break;
                }
            } catch (Throwable e) {
                System.out.println("Error in Worker Worker run: " + e);
                e.printStackTrace();
            }
                        
            setRunning(false);
        }
    }
    
    public SwitchableConnectionPool(String poolName) {
        super(poolName);

        connections = new Vector(10, 10);
        setPaused(true);
        startReaper();
    }
    
    /**
     * Pauses around applySettings so the limits change while the pool is paused. Being
     * synchronized, it does not interleave with other synchronized methods on this pool.
     */
    public synchronized void modifyConnectionPoolSetting(PoolSettings settings) {
        System.out.println("*** PropertyImplementer: modifyConnectionPoolSetting pool: " + poolName);
        setPaused(true);
        applySettings(settings);
        setPaused(false);
    }

    /**
     * Copies each setting into inherited fields, and the driver loads only on the first call.
     * Errors are printed, not thrown, so settings assigned before a failing getter keep their new
     * values.
     */
    private void applySettings(PoolSettings settings) {
        try {
            minConnections = settings.getConnectionCountMin();
            maxConnections = settings.getConnectionCountMax();
            reaperFileName = settings.getTraceOutputFile();
            maxConnectionTime = settings.getConnectionTimeMax();
            reaperInterval = settings.getReaperInterval();
            verificationInterval = settings.getVerificationInterval();
            maximumUnusedTime = settings.getMaximumUnusedTime();
            maxUsagesBeforeRenewal = settings.getMaxUsagesBeforeRenewal();
            stats.reportInterval = settings.getLogInterval();
            doStackTrace = settings.isTraceEnable();
            
            if (!driverLoaded) {
                loadDriver(settings.getDriver());
                driverLoaded = true;
            }
            
            if (doVerbose) {
                System.out.println("Opening pool with " + minConnections + " to " + maxConnections + " connections...");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Returns at once, and the worker does the pausing and closing. Progress shows only through
     * initStats.
     */
    public void startReadyToSwitch(int timeout) {
        System.out.println("*** PropertyImplementer: gerReadyToSwitch (STEP 1) pool" + poolName + ": " + timeout);
        worker = new SwitchWorker(SwitchWorker.ACTION_READY_TO_SWITCH, this, null, null, null, null, timeout);
    }
    
    /**
     * Returns at once. With a null argument no thread starts, yet worker still takes the new idle
     * object, so initStats returns false.
     */
    public void startSwitch(String url, String username, String password, PoolSettings settings, int timeout) {
        System.out.println("*** PropertyImplementer: performSwitch (STEP 2) pool" + poolName + ": " + timeout);
        worker = new SwitchWorker(SwitchWorker.ACTION_SWITCH, this, url, username, password, settings, timeout);
    }

    
    /**
     * False when no switch step was ever started; otherwise whether the latest worker's thread is
     * still running.
     */
    public boolean initStats() {
        if (worker == null) {
            return false;
        }
        return worker.isRunning();        
    }
    
    
    /**
     * A connection for a transaction is checked before it is handed out.
     */
    public Connection getTransactionalConnection() throws java.sql.SQLException {
        return getVerifiedConnection();
    }

    /**
     * True only when findUnitByConnection finds a unit of this pool for the connection. The
     * connection itself is not queried.
     */
    public boolean verifyConnection(Connection conn) {
        ConnectionUnit dummy = findUnitByConnection(conn);
        if (dummy == null) {
            return false;
        }
        else {
            return true;
        }
    }

    
    /**
     * Checks out each idle unit while holding the pool lock, so the unit is claimed before it is
     * closed outside the lock.
     */
    private synchronized Vector checkOutIdleUnits() {
        Vector connList = new Vector();
        for (int i = 0; i < connections.size(); i++) {
            ConnectionUnit unit = (ConnectionUnit) connections.elementAt(i);
            if (!unit.inUse) {
                checkOut(unit, true);
                connList.addElement(unit);
            }
        }
        return connList;
    }

    /**
     * Snapshot taken under the lock, so callers can close units without holding the lock or
     * iterating the live vector.
     */
    public synchronized Vector copyUnits() {
        Vector connList = new Vector();
        for (int i = 0; i < connections.size(); i++) {
            ConnectionUnit unit = (ConnectionUnit) connections.elementAt(i);
            connList.addElement(unit);
        }
        return connList;
    }

    /**
     * Closes every unit from a snapshot, busy or idle, and ignores close errors.
     */
    public void prepareUse() {
        Vector connList = copyUnits();

        log.info("---> JDBCConnectionPoolDynamic.java::closeAllConnections() connections.size() = " + connList.size());

        for (int i = 0; i < connList.size(); i++) {

            log.info("---> JDBCConnectionPoolDynamic.java::closeAllConnections() DESTROYING ConnectionUnit [" + i + ']');

            ConnectionUnit unit = (ConnectionUnit) connList.elementAt(i);
            try {
                closeUnit(unit);
            } catch (Throwable z) {
            }
        }
    }
        
    /**
     * Loops until getConnectionCount() is zero. Until timeout ms have passed, it closes idle units
     * and sleeps a second; after that it closes every unit, busy or not, without sleeping.
     * Example: a timeout of 5000 gives about five one-second passes over idle units, then forced
     * closes. With a timeout of 0, closing is forced on the first pass; a count already at zero
     * returns at once.
     */
    private void waitForReadyToSwitch(int timeout) {
        ConnectionUnit unit = null;
        Vector connList = null;
        long startTime, elapsedTime = 0;

        startTime = System.currentTimeMillis();

        while (getConnectionCount() > 0) {
            try {
                elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime < timeout) {
                    System.out.println("getReadyToSwitchInternal 10 " + poolName + ": closing existing connection, elapsed:" + elapsedTime + " max:" + timeout);
                    connList = checkOutIdleUnits();
                    for (int i = 0; i < connList.size(); i++) {
                        System.out.println("getReadyToSwitchInternal 20 " + poolName + ": closing existing connection: " + i);
                        unit = (ConnectionUnit) connList.elementAt(i);
                        try {
                            closeUnit(unit);
                        } catch (Throwable z) {
                        }
                        System.out.println("getReadyToSwitchInternal 30 " + poolName + ": closing existing connection: " + i);
                    }
                    Thread.sleep(1000);
                } else {
                    System.out.println("getReadyToSwitchInternal 40 " + poolName + ": closing existing connection, elapsed:" + elapsedTime + " max:" + timeout);
                    connList = copyUnits();
                    for (int i = 0; i < connList.size(); i++) {
                        System.out.println("getReadyToSwitchInternal 50 " + poolName + ": closing existing connection: " + i);
                        unit = (ConnectionUnit) connList.elementAt(i);
                        try {
                            closeUnit(unit);
                        } catch (Throwable z) {
                        }
                        System.out.println("getReadyToSwitchInternal 60 " + poolName + ": closing existing connection: " + i);
                    }
                }
            } catch (Throwable t) {
                // The error is printed and the loop continues, so the method ends only when the
                // count reaches zero.
                System.out.println("Error in getReadyToSwitchInternal: " + t);
                t.printStackTrace();
            }
        }
    }

    private void performSwitchInternal(String url, String username, String password, PoolSettings settings, int timeout) {
        try {
            // save auxiliary information for connection setup
            this.url = url;
            this.username = username;
            this.password = password;

            long startTime, elapsedTime = 0;

            startTime = System.currentTimeMillis();            
            System.out.println("performSwitchInternal 10 " + poolName + ": " + " max:" + timeout);

            // Runs after the credentials are stored and before ensureMinConnections, so that call
            // sees both the new target and the new limits. Errors are only printed.
            applySettings(settings);
            
            ensureMinConnections();
            elapsedTime = System.currentTimeMillis() - startTime;

            System.out.println("performSwitchInternal 20 " + poolName + ": " + "elapsed: " + elapsedTime + " max:" + timeout);
        } catch (Throwable t) {
            System.out.println("Error in performSwitchInternal: " + t);
            t.printStackTrace();
        }

    }
        
    /**
     * Resolves a class by name. A missing class becomes a NoClassDefFoundError with the original
     * as its cause, and rethrow passes any Throwable on unchanged.
     */
    public static Class loadClass(String className)
    {
        try {
            try {
                return Class.forName(className);
            }
            catch(ClassNotFoundException cause) {
                throw((NoClassDefFoundError)(new NoClassDefFoundError().initCause(cause)));
            }
        }
        catch(Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Class cachedClass;
    
    /**
     * The cast to the type variable is erased, so t is thrown as is, checked or not, with no
     * throws clause needed. The RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T{
        throw (T)t; 
    }
}
