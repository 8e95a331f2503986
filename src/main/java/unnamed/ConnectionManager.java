/*
 * Keeps the list of client handlers under this object's lock and runs a maintenance thread started
 * by the constructor. addConnection wraps each accepted socket in a ServerConnectionHandler, which
 * starts its own thread, and flags a refresh. Every 2 seconds the thread drops handlers that
 * report finished. After any addition or removal it waits for each remaining handler to learn its
 * application type, then logs the client table. getConnections hands out snapshot arrays, which
 * ActionManager walks during its handshakes.
 */
package unnamed;

import java.net.Socket;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages server connections and runs a maintenance thread.
 * The maintenace thread removes finished client connections and, after
 * the connection list changes, waits for all connections to report
 * their application type before logging the client information.
 */
public class ConnectionManager implements Runnable {

    private static Log log = LogFactory.getLog( ConnectionManager.class );

    /**
     * Starts with 128 slots and grows by 128 at a time.
     */
    private Vector connections = null;
    private boolean running = true;
    private SettingsSource settingsSource = null;
    /**
     * Set by addConnection and removeClosedConnections, and cleared by the maintenance thread
     * after it has logged.
     */
    public boolean refreshRequested = false;

    public ConnectionManager(SettingsSource settingsSource) {
        super();

        this.settingsSource = settingsSource;
        connections = new Vector(128, 128);

        Thread t = new Thread(this, "ConnectionManager");
        t.start();
    }

    private synchronized boolean isRefreshRequested() {
        return refreshRequested;
    }

    private synchronized void setRefreshRequested(boolean refreshRequested) {
        this.refreshRequested = refreshRequested;
    }

    /**
     * If building the handler throws, nothing is added and no refresh is flagged; the error is
     * only printed.
     */
    public synchronized void addConnection(Socket socket) {
        ServerConnectionHandler sch = null;
        try {
            sch = new ServerConnectionHandler(socket, settingsSource);
            connections.addElement(sch);
            logMessage("");
            logMessage("Add Connection: " + sch.getAddress());

            setRefreshRequested(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return a copy of the array of ServerConnectionHandles
     */
    public synchronized ServerConnectionHandler[] getConnections() {
        // The array is filled under the lock, so later additions or removals do not change it,
        // though the handlers in it are shared.
        ServerConnectionHandler[] items = new ServerConnectionHandler[connections.size()];
        for(int a = 0; a < connections.size(); a++) {
            items[a] = (ServerConnectionHandler)connections.elementAt(a);
        }

        return items;
    }

    /**
     * The maintenance loop sees the cleared flag after its current 2000 ms sleep and any wait in
     * progress.
     */
    public synchronized void stop() {
        running = false;
        ServerConnectionHandler sch = null;

        for(int a = 0; a < connections.size(); a++) {
            sch = (ServerConnectionHandler)connections.elementAt(a);
            sch.requestStop();
        }
    }

    private synchronized boolean isRunning() {
        return running;
    }

    private synchronized void removeClosedConnections() {
        ServerConnectionHandler sch = null;

        for(int a = 0; a < connections.size(); a++) {
            sch = (ServerConnectionHandler)connections.elementAt(a);
            if(sch.isFinished()) {
                setRefreshRequested(true);

                logMessage("");
                logMessage("Remove Connection: " + sch.getAddress());

                connections.removeElementAt(a);
                // Steps back so that the element shifted into index a is checked too. For example,
                // removing index 2 of 5 moves the old index 3 into 2.
                a--;
            }
        }
    }

    public void run() {
        log.info("");
        log.info("Connection Manager Thread Start");
        log.info("");

        Thread.currentThread();

        // Any throwable in a cycle is printed and the loop continues, so one bad pass does not end
        // the thread.
        while(isRunning()) {
            try {
                Thread.currentThread().sleep(2000);
                removeClosedConnections();

                if(isRefreshRequested()) {
                    waitForConnectionsToStop();
                    setRefreshRequested(false);
                }
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }

        log.info("Connection Manager Thread Done");
    }

    /**
     * Waits until every handler has an appType other than -1, which a handler sets once its
     * handshake succeeds. It checks every 500 ms and gives up at 8000 ms, about 16 checks, then
     * logs whatever state it reached.
     */
    private void waitForConnectionsToStop() {
        long start = System.currentTimeMillis();
        boolean waiting = true;
        ServerConnectionHandler[] sch = null;

        while(waiting) {
            if(System.currentTimeMillis() - start < 8000) {
                try {
                    Thread.currentThread().sleep(500);
                } catch(Throwable t) {
                }
            } else {
                break;
            }

            sch = getConnections();
            if(sch == null) {
                break;
            }

            boolean allFinished = true;
            for(int a = 0; a < sch.length; a++) {
                if(sch[a].getAppType() == -1) {
                    allFinished = false;
                }
            }

            if(allFinished) {
                waiting = false;
            }
        }

		logMessage("");
        logClientInformation(sch);
    }

    /**
     * Static so that ActionManager can log just the clients it is updating. A null array is logged
     * as "Handlers: NULL".
     */
    public static void logClientInformation(ServerConnectionHandler[] sch) {
        logMessage("" + new Date(System.currentTimeMillis()));
        logMessage("Central Client Information ------------------------------ 0");

        if(sch == null) {
            logMessage("Handlers: NULL");
            logMessage("Central Client Information ------------------------------ 1");
            return;
        }

        logMessage("Number of Clients: " + sch.length);

        ServerConnectionHandler info = null;
        for(int a = 0; a < sch.length; a++) {
            info = sch[a];
            if((a + 1) < 10) {
                logMessage((a + 1) + ".  ActionStat: " + info.getActionStatus() + ", Address:" + info.getAddress() + ", AppType:" + info.getAppType());
            } else {
                logMessage((a + 1) + ". ActionStat: " + info.getActionStatus() + ", Address:" + info.getAddress() + ", AppType:" + info.getAppType());
            }
        }

        logMessage("Central Client Information ------------------------------ 1");
    }

    private static void logMessage(String msg) {
        log.info(msg);
        LogHolder.getLogger().write(msg);
    }

}
