/*
 * Checks that a server socket on the given port can be opened and also reached by connecting to it
 * over the loopback address. start() opens the listener, and a background thread accepts one
 * connection and writes HANDSHAKE_BYTE to it. Meanwhile the calling thread keeps connecting
 * through NatSocketCreator and reading one byte until that thread sets finished. The listener
 * thread decides listenerOk, the connecting loop decides handshakeOk, and isSuccessful needs both,
 * so the getters mean something only after start() returns.
 */
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ConnectionHandshaker {
    // <editor-fold defaultstate="collapsed" desc=" Const ">
    private static final byte HANDSHAKE_BYTE = 42;
    /**
     * Connecting to this address makes the port reach the listener opened by this same process.
     */
    private static final String LOOPBACK_HOST = "127.0.0.1";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Fields ">
    private int port;
    private int connectTimeout;
    private int acceptTimeout;
    private boolean listenerOk;
    private boolean handshakeOk;
    /**
     * Set only by the listener thread when it is done; this is the only thing that ends the
     * connecting loop in start().
     */
    private boolean finished;
    public ServerSocket serverSocket;
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Methods ">
    /**
     * @param port port
     * @param connectTimeout connect timeout
     * @param acceptTimeout in ms
     */
    public ConnectionHandshaker(int port, int connectTimeout, int acceptTimeout) {
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.acceptTimeout = acceptTimeout;
    }

    /**
     * @return true if both listener and handshake were ok
     */
    public boolean start() {
        // Reset first, because a previous start() leaves it true and the loop would otherwise exit
        // at once.
        finished = false;
        try {
            serverSocket = new ServerSocket(port);
            // accept() waits at most acceptTimeout ms and then throws SocketTimeoutException,
            // which ends the thread.
            serverSocket.setSoTimeout(acceptTimeout);
        } catch (IOException ex) {
            System.out.println("CANT CREATE LISTENER");
            listenerOk = false;
            ex.printStackTrace();
            return false;
        }

        new Thread() {
            public void run() {
                try {
                    Socket socket = serverSocket.accept();
                    // send if we have a connection and the listener created ok
                    socket.getOutputStream().write(HANDSHAKE_BYTE);
                    socket.close();
                    serverSocket.close();
                    // if we got here we got a connection
                    listenerOk = true;
                } catch (IOException ex) {
                    try { serverSocket.close(); } catch (IOException ex1) { ex1.printStackTrace(); }
                    // A timeout still counts as a working listener; any other I/O error does not.
                    if (!(ex instanceof SocketTimeoutException)) {
                        listenerOk = false;
                        ex.printStackTrace();
                    } else {
                        // ok if we got a socketTimeout
                        listenerOk = true;
                    }
                }
                finished = true;
            }
        }.start();

        int handshake = -1;
        // Connection attempts that throw are printed and retried.
        while (!finished) {
            try {
                Socket socket = NatSocketCreator.createSocket(LOOPBACK_HOST, port, connectTimeout);
                if (socket != null) {
                    handshake = socket.getInputStream().read();
                    socket.close();
                } else {
                    // A null socket aborts at once with handshakeOk false, without waiting for the
                    // listener thread.
                    handshakeOk = false;
                    return false;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Only the byte from the last read counts: 42 gives true, and -1 (nothing read, or end of
        // stream) gives false.
        handshakeOk = handshake == HANDSHAKE_BYTE;
        return isSuccessful();
    }

    public boolean getListenerOk() { return listenerOk; }
    public boolean getHandshakeOk() { return handshakeOk; }
    public boolean isSuccessful() {
        return listenerOk && handshakeOk;
    }
    // </editor-fold>
}
