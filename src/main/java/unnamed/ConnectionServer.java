package unnamed;

import java.net.ServerSocket;

/**
 * Base of the connection servers: the settings read at start (port, backlog, handler count,
 * connection monitor interval), the server id, and the start and stop steps that a
 * server extends (LoggerRegistry adds the NIO server).
 */
public class ConnectionServer {

    /** Largest number of connection handler threads. */
    public static int maxConnectionCount = 400;
    /** Largest number of connections the server takes. */
    public static int capacity = 400;
    private static int serverId = -1;

    public int port = -1;
    public int backlog = 50;
    public int maxThreads = 32;
    public int monitorIntervalMillis = 2000;
    protected String basePath = null;
    protected ServerSocket serverSocket = null;
    protected boolean threadedMode = false;
    protected boolean nioSupported = false;

    public static int getServerId() {
        return serverId;
    }

    /** Takes the server's name (or URL), id and port; false when the port is missing. */
    public boolean initialize(String basePath, int serverId, int port) {
        this.basePath = basePath;
        ConnectionServer.serverId = serverId;
        this.port = port;
        return port > 0;
    }

    public void openServerSocket() throws Exception {
        serverSocket = new ServerSocket(port, backlog);
        serverSocket.setSoTimeout(5 * 1000);
    }

    public void start() throws Exception {
        ConnectionMonitor.intervalMillis = monitorIntervalMillis;
        openServerSocket();
        printLocalStatus();
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (Throwable t) {
        }
        onStopped();
    }

    public void printLocalStatus() {
        System.out.println("CONNECTION SERVER STATUS: port " + port);
    }

    public void onStopped() {
    }
}
