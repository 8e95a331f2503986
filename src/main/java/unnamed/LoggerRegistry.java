/*
 * Runs the global connection server on top of ConnectionServer, adding an NIO server, two thread
 * pools, the health check service and a performance monitor. The constructor sets static settings
 * on other classes. initialize builds the static service container and the pools and starts the
 * monitor. start then launches the NIO server on the same port with the NIO pool, so initialize
 * must come before start. collectStatistics sums the receive statistics of every connection can
 * into one timed record and, when detailed, adds one sized record per send-statistics entry.
 */
package unnamed;

import java.net.ServerSocket;
import java.util.Date;
import java.util.Vector;

/**
 * The global connection server, optionally with NIO support.
 */
public class LoggerRegistry extends ConnectionServer implements ConnectionServerInterface
{
    public static final String NIO_SERVER_NAME = "THREAD_POOL_SERVER_NIO_M";
    public static final int DEFAULT_POOL_SIZE = 32;
    /**
     * Static, so changing it before initialize sets the largest size of the NIO thread pool.
     */
    public static int maxNioThreads = 200;

    /* 
        Enables or disables this server for receiving connections.
    */

    private boolean enabled = true;

    /**
     * Shared by all instances; it stays null until initialize runs, and each call to initialize
     * replaces it with an empty container.
     */
    private static ApplicationServiceContainer serviceManager = null;

    private NioServer nioServer = null;
    private DefaultHandlerCreator nioListener = null;

    public LoggerRegistry()
    {
        // These assignments change static fields of other classes, so they affect the whole
        // process, and any later instance sets them again.
        TaskQueue.logTag = "threadPoolGlobalCS";
        TaskQueue.statusIntervalMs = 60000;
        ConfirmDataManagement.nonActiveTimeoutMillis = 60000;
        ConfirmDataManagement.MAX_STREAMS = 50;
        threadedMode = false;
        // With nioSupported set true here, openServerSocket builds no ServerSocket and start
        // always launches the NIO server.
        nioSupported = true;
        if (nioSupported) {
        }
        ConnectionCanManager.reportEnabled = false;
    }

    public void printLocalStatus()
    {
        if (nioSupported) {
            System.out.println("CONNECTION SERVER STATUS: GLOBAL with NIO support");
        } else {
            System.out.println("CONNECTION SERVER STATUS: GLOBAL");
        }
    }
                                        
    public static ApplicationServiceContainer getServiceManager()
        throws Exception
    {
        if (serviceManager == null)
            throw new Exception("Application Service Manager has not been initialized.");
        else
            return serviceManager;
    }

    public boolean initialize(String basePath, int port, int port2)
    {
        // The parent's result is returned unless a later step throws; the service container is
        // created even when the parent returned false.
        boolean ret = super.initialize(basePath, port, port2);

        try {
            serviceManager = new ApplicationServiceContainer();

            // we initialize the health check service.
            HealthCheckService.getInstance();
            ThreadPoolManager.createPool( "THREAD_POOL_CONNECTION_SERVER_M", DEFAULT_POOL_SIZE, ConnectionServer.maxConnectionCount);
            if (nioSupported) {
                // This pool name must match the one start passes to the NIO server.
                ThreadPoolManager.createPool(NIO_SERVER_NAME, DEFAULT_POOL_SIZE, maxNioThreads);
            }
	    
	        // Initializing the performance monitor.
	        PerformanceMonitor performanceMonitor = new PerformanceMonitor(ConnectionServer.getServerId());
	        performanceMonitor.setConnectionCollector(this);
	        performanceMonitor.start();
	
        } catch (Throwable _t) {
            // Any failure in these steps, Errors included, makes initialize return false.
            System.err.println("Error in initializing the connection server.");
            System.out.println(_t);
            return false;
        }

        return ret;
    }

    public void openServerSocket()  throws Exception
    {
        if (!nioSupported) {
            serverSocket = new ServerSocket(super.port, super.backlog );
            /* The "accept" times out every 5 seconds */
            serverSocket.setSoTimeout(5 * 1000);
        }
    }

    public void start()  throws Exception
    {
        super.start();
        // An interruption during the pause is swallowed and startup goes on.
        try {
            // Wait two seconds before starting the NIO server.
            Thread.sleep(2 * 1000);
        } catch (Exception _e) {
        }
        if (nioSupported) try {
            // NIO implementation:
            nioServer = new NioServer();
            nioListener = new DefaultHandlerCreator(threadedMode);
            nioServer.start(super.port, NIO_SERVER_NAME, nioListener);
        } catch (Throwable _t) {
            // A failure to start the NIO server is printed and rethrown as a plain Exception
            // carrying its text.
            System.out.println("Error in starting serverNIO: " + _t);
            throw new Exception("Error in starting serverNIO: " + _t);
        }
    }

    public void stop()
    {
        super.stop();
        // Errors while stopping NIO are ignored; nioServer is still null when start never reached
        // the NIO step.
        try {
            if (nioServer != null) {
                nioServer.stop();
            }
        } catch (Throwable _t) {
        }
    }

    public void onStopped()
    {
        HealthCheckService.getInstance().stopCheckers();
    }

    
    // statistics related methods
    
    public Vector collectStatistics(boolean detailed, Date now, int serverId) {
        Vector channels = ConnectionCanManager.getInstance().getConnections();
        Vector returnValue = new Vector();
        
        Vector result1 = new Vector();
        Vector result2 = new Vector();
        
        ChannelState2 s = null;
        ConnectionCan can = null;
        long tBytesRec = 0;
        long tBytesSent = 0;
        int interval = 0;
        int size = 0; 
        Vector sendStats = null;
        Vector recvStats = null;
        
        // Only receive statistics feed the totals: size counts entries over all cans, interval
        // comes from the first entry with a nonzero packetsSent, and each entry's bytesSent adds
        // to tBytesRec and its bytesReceived to tBytesSent. Two cans with entries of bytesSent 100
        // and 50 in one and 30 in the other give size 3, tBytesRec 180 and a can count of 2.
        for (int i=0; i<channels.size(); i++) {
            can = (ConnectionCan)channels.elementAt(i);            
            recvStats = can.getReceiveStats();
            size += recvStats.size();
            for (int j=0; j<recvStats.size(); j++) {
                s = (ChannelState2)recvStats.elementAt(j);
                if(interval == 0) {
                    interval =  s.packetsSent;
                }
                tBytesRec += s.bytesSent;
                tBytesSent += s.bytesReceived;
            }
        }
        
        System.out.println("[" + now + "] serverID: " + serverId + " - - - - - - - - - - -");
        System.out.println("[" + now + "] # of can: " + channels.size());
        System.out.println("[" + now + "] # of conn: " + size);    
        System.out.println("[" + now + "] tBytesRec: " + tBytesRec);
        System.out.println("[" + now + "] tBytesSent: " + tBytesSent);
        System.out.println("[" + now + "] interval: " + interval);
        result1.add(new TimedRecord(now, serverId, tBytesRec, tBytesSent, size, channels.size(), interval));
        
        // Without detailed the second vector stays empty, so the result always holds exactly two
        // vectors: the single timed record and the sized records.
        if(detailed == true) {
            
            for (int i=0; i<channels.size(); i++) {
                can = (ConnectionCan)channels.elementAt(i);            
                sendStats = can.getSendStats();
                for (int j=0; j<sendStats.size(); j++) {
                    s = (ChannelState2)sendStats.elementAt(j);    
                    result2.add(new SizedRecord(now, serverId, s.sendWindow, s.recvWindow, can.getCanId(),
                            s.packetsSent, s.bytesSent, s.bytesReceived));
                }
            }
            
        }
        
        returnValue.add(result1);
        returnValue.add(result2);
        
        return returnValue;
    }
    
    public boolean getEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
}
