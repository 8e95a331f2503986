package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.resilientefforts.datastructures.thread.WorkThread;
import org.resilientefforts.exceptions.WrappedException;
import org.resilientefforts.util.ResourceUtilities;

/**
 * This is used internally to build "socket handlers", which are attached
 * to the passed in "connection".  Any "connections" which are received
 * (in "accept" methods) are given to the "handler" that was passed into
 * the "listen" method.
 * 
 */
public class SocketBuilder {
	private static Log log = LogFactory.getLog(SocketBuilder.class);
	private ServerSocket serverSocket;
	private boolean stopped = false;
	private SocketConnectionManager handler;

    /**
     * Default constructor
     */
    public SocketBuilder() {
        init();
    }

    public void init() {

    }

    /**
     * Attempt to open a socket to the passed in host address, on the passed
     * in port number, trying at most "tries" times.  If "tries" == -1 then
     * the attempts go on until a connection is established.  A
     * <code>SocketHandler</code> is then created for the socket.
     *
     * @param host host address or IP string
     * @param port port number
     * @param connector to use to send/receive messages received from that socket
     * @param tries number of times which to try
     * @exception WrappedException if the socket handler cannot be created.
     */
    public void connect(String host, int port, SocketConnectionManager connector, final int tries)
        throws WrappedException {
		long ioExceptionWaits = Long.parseLong(ResourceUtilities.getResourceString("failover", "IOExceptionWaitTime"));
		long exceptionWaits = Long.parseLong(ResourceUtilities.getResourceString("failover", "ExceptionWaitTime"));

        Socket socket = null;
        int i = 0;
        while (socket == null && (tries == -1 || i < tries)) {
            try {
                socket = new Socket(host, port);
            }
            catch (InterruptedIOException e) {
                // a timeout; try again
            }
            catch (UnknownHostException e) {
                log.error(e);
                try {
                	Thread.sleep(exceptionWaits);
                }
                catch (InterruptedException ie) {
                	log.error(ie);
                }
            }
			catch (IOException e) {
                try {
                	Thread.sleep(ioExceptionWaits);
                }
                catch (InterruptedException ie) {
                	log.error(ie);
                }
			}
            catch (Exception e) {
    			log.error(e);
                try {
                	Thread.sleep(exceptionWaits);
                }
                catch (InterruptedException ie) {
                	log.error(ie);
                }
            }
            i++;
        }

        try {
	        // The handler is not kept here; any reference to it lives inside SocketHandler.
	        if (socket == null) {
	        	throw new SocketException("Unable to connect to " + host + ":" + port);
	        }
	        new SocketHandler(socket, connector);
        }
        catch (SocketException e) {
        	throw new WrappedException("lorlelinErrorMessages", "SocketBuilder.CannotCreateHandler", e);
		}	
    }

    /** 
     * Open a server socket for incoming connections from other communicators. The
     * connections are attached to the <code>SocketHandler</code> together with the
     * handler passed into this method. The method returns when the ServerSocket
     * setup is done, and throws when it cannot be done (the port is taken).
	 * @param port the port number to listen to connections
	 * @param connector the object to handle each socket connection
     */
    public void listen(int port,  SocketConnectionManager connector) {
    	try {
	        serverSocket = new ServerSocket(port);
	        this.handler = connector;
	        stopped = false;
	
	        /* Start a thread which will hold the accept loop... */
	        WorkThread serviceAcceptLoop = new WorkThread(this, "acceptLoop");
	        serviceAcceptLoop.start();
    	}
    	catch (Exception e) {
    		log.error(e);
    		throw new IllegalStateException("Unable to listen on port " + port, e);
    	}
    }

    /**
     * This loop waits for connections from clients.  For each accepted
     * connection a <code>SocketHandler</code> is created, which attaches
     * to the handler passed in from "listen".
     * <p>
     * The loop runs while the builder is not stopped.
     */
    public void acceptLoop()
		throws WrappedException {
		long ioExceptionWaits = Long.parseLong(ResourceUtilities.getResourceString("failover", "IOExceptionWaitTime"));
		long exceptionWaits = Long.parseLong(ResourceUtilities.getResourceString("failover", "ExceptionWaitTime"));

    	log.info("ServerSocket [" + serverSocket + "] started...");
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
		        try {
			        new SocketHandler(socket, handler);
		        }
		        catch (SocketException e) {
					throw new WrappedException("lorlelinErrorMessages", "SocketBuilder.CannotCreateHandler", e);
				}	
            }
            catch (InterruptedIOException e) {
                // a timeout; keep accepting
            }
            // any other exception is bad
            catch (IOException e) {
                try {
                	Thread.sleep(ioExceptionWaits);
                }
                catch (InterruptedException ie) {
                	log.error(ie);
                }
            }
            catch (Exception e) {
    			log.error(e);
                try {
                	Thread.sleep(exceptionWaits);
                }
                catch (InterruptedException ie) {
                	log.error(ie);
                }
            }
        }
    }
}
