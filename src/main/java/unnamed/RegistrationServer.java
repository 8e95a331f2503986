/*
 * Runs a single daemon thread that accepts connections on the registration port for as long as the
 * device is unregistered. Each connection must first send the handshake byte, and only then are
 * its streams passed to RegistrationLogic.processCommands on the same thread, so sessions are
 * handled one at a time. connectToServer is the matching client side: it opens the socket and
 * sends the handshake byte.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class RegistrationServer implements Runnable {
    public static final int REGISTRATION_PORT = 1641;

    public static final int SOCKET_TIMEOUT_MS = 30000;

    /**
     * Sent by connectToServer and expected as the first byte by run. write and read deal only in
     * its low 8 bits.
     */
    public static int handshakeByte = 100;

    private static Thread serverThread = null;

    private static RegistrationServer instance = null;

    public RegistrationServer() {
    }

    /**
     * Synchronized so that two callers cannot both start a thread. It does nothing if a thread
     * already exists or the device is already registered.
     */
    public static synchronized void startServer() {
        if (serverThread != null || RegistrationLogic.isRegistered()) {
            System.out
                    .println("NASDeviceRegistrationServer.startRegistrationServer alreadyStarted");

            return;
        }

        System.out.println("NASDeviceRegistrationServer.startRegistrationServer starting");
        serverThread = new Thread(getInstance(), "RegistrationServer");
        serverThread.setDaemon(true);
        serverThread.start();
    }

    public static synchronized RegistrationServer getInstance() {
        if (instance == null) {
            instance = new RegistrationServer();
        }
        return instance;
    }

    @Override
    public void run() {
        ServerSocket serverSocket = null;

        // The check is repeated after each session ends, so the loop stops once a registration has
        // been saved.
        while (!RegistrationLogic.isRegistered()) {
            try {
                // The server socket is created once and reused. When creation fails it stays null,
                // and the catch block waits before the next try.
                if (serverSocket == null) {
                    serverSocket = new ServerSocket(REGISTRATION_PORT);
                }

                System.out.println("NASDeviceRegistrationServer.run Listening for a socket on port "
                        + REGISTRATION_PORT);
                Socket socket = serverSocket.accept();

                System.out
                        .println("NASDeviceRegistrationServer.run Received a socket on port "
                                + REGISTRATION_PORT);

                if (!RegistrationLogic.isRegistered()) {

                    // This timeout covers only the handshake read, so a silent client is dropped
                    // after 30 seconds.
                    socket.setSoTimeout(SOCKET_TIMEOUT_MS);
                    InputStream iStream = socket.getInputStream();
                    OutputStream oStream = socket.getOutputStream();

                    // verify the connection to the client before continuing
                    int val = iStream.read();
                    // read returns -1 at end of stream. Any value other than the handshake byte
                    // skips the session and goes back to accept.
                    if (val == handshakeByte) {
                        // the session stays open while the user names the device
                        socket.setSoTimeout(0);
                        RegistrationLogic.processCommands(iStream, oStream);
                    }
                } else {
                    // Leaves the loop without the exit log. startServer will still decline to
                    // start, because isRegistered is now true.
                    return;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // The pause happens only when the server socket could not be created, such as when
                // the port is busy. Errors on an existing socket retry at once.
                if (serverSocket == null) {
                    try {
                        Thread.sleep(SOCKET_TIMEOUT_MS);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and stops the server thread.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }

        System.out.println("NASDeviceRegistrationServer.run exiting");
        // Cleared so that startServer can start a new thread later.
        serverThread = null;
    }

    public static Socket connectToServer() {

        Socket socket = null;

        try {
            // The host comes from the nas.host property, with a fixed default.
            socket = new Socket(System.getProperty("nas.host", "MyBookWorld"), REGISTRATION_PORT);
            // Returns the connected socket with the handshake already sent, or null if connecting
            // or writing failed.
            socket.getOutputStream().write(handshakeByte);
        } catch (Exception ex) {
            System.out
                    .println("NASDeviceRegistrationServer.connectClient() error: " + ex);
            socket = null;
        }

        return socket;
    }

    public static void main(String[] argv) {
        Socket socket = RegistrationServer.connectToServer();
        System.out.println("Got null: " + (socket == null));
    }

}
