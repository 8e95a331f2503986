/*
 * Wraps one socket channel as a connection handle and brings it up in two stages: a blocking
 * handshake, then hand-off to a ConnectionSelector. The constructor calls start, which runs this
 * handler's run on a new thread when no name is given, or hands the handler to TimedBuffer under
 * that name. run waits for the connect, runs the protocol handshake and, on success, enqueues the
 * handler with the selector. After that, onKeyReady drives the MessageReader, receiveData is the
 * DataReceiver callback that passes each ByteHeader to the protocol, and send writes straight to
 * the channel. close and abort share one shutdown that runs at most once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class NioConnectionHandler implements Runnable, DataReceiver, ConnectionHandle
{
     private SocketChannel channel = null;
    private ConnectionSelector listener = null;
    private boolean initialized = false;
    private boolean started = false;

    private MessageReader receiver = null;
    private String name = null;
    private ConnectionProtocol protocol = null;
    private long lastActivity = -1;
    private boolean pending = false;
    private boolean open = false;
    /**
     * Set by the first call to markClosing and never cleared, so the steps of shutdown run only
     * once per handler.
     */
    private boolean closing = false;
    public static final String LOG_CATEGORY = "niolog";

     // when initializing a connection, run the passed in connectionProtocol
    public NioConnectionHandler(SocketChannel r_channel, ConnectionSelector r_listener, String r_name, ConnectionProtocol r_connectionProtocol) {
        LogManager2.getLogger(LOG_CATEGORY).logDebug("ConnectionHandlerNIO init 10, h:" + hashCode());
        this.channel = r_channel;
        this.listener = r_listener;
        this.name = r_name;
        this.protocol = r_connectionProtocol;
        LogManager2.getLogger(LOG_CATEGORY).logDebug("ConnectionHandlerNIO init 50, h:" + hashCode());
        this.open = true;
        this.lastActivity = CurrentTimeClock.getCurrentTime();
        LogManager2.getLogger(LOG_CATEGORY).logDebug("ConnectionHandlerNIO init 60, h:" + hashCode());
        this.receiver = new MessageReader(this.channel, this, this.name);
        LogManager2.getLogger(LOG_CATEGORY).logDebug("ConnectionHandlerNIO init 70, h:" + hashCode());
        start();
        LogManager2.getLogger(LOG_CATEGORY).logDebug("ConnectionHandlerNIO init 80, h:" + hashCode());
    }


    /**
     * The started flag makes a second call do nothing while the first one is still in progress;
     * run clears the flag when it ends.
     */
    private synchronized void start() {
        if (started) return;

        started = true;
        if (name == null) {
            new Thread(this).start();
        } else {
            TimedBuffer.getInstance().add(name, this);
        }


    }


    public void close() {
        shutdown(false);
    }

    /**
     * Unlike close, abort also closes the protocol before closing the channel and the reader.
     */
    public void abort() {
        shutdown(true);
    }

    /**
     * Tears down in a fixed order: clears open so the loop in writeAll stops, optionally closes
     * the protocol, then closes the channel and then the reader. Each step swallows its own
     * failure so the later steps still run, and each reference is nulled afterwards.
     */
    private void shutdown(boolean push) {

        if (!markClosing()) {
            return;
        }
        // no throwing after this point

        try {

            open = false;
        } catch (Throwable t) {
        }

        try {
            if (push && protocol != null)  // close the protocol only when requested
            {
                protocol.close();
            }
        } catch (Throwable t) {
        }
        protocol = null;


        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Throwable x) {
            x.printStackTrace();
        }
        channel = null;

        try {

            if (receiver != null) {
                receiver.close();
            }
        } catch (Throwable x) {
        }
        receiver = null;


        System.out.println("ConnectionHandlerNIO (= = =) Done, " + " h:" + hashCode());
    }


    /**
     * Synchronized test-and-set, so when two threads race into shutdown only one of them gets
     * true.
     */
    private synchronized boolean markClosing() {
        if (closing) {
            return false;
        } else {
            closing = true;
            return true;
        }
    }


    public SocketChannel getChannel() {
        return channel;
    }


    // reads the ready data; on failure reports the error and aborts the connection
    public void onKeyReady(SelectionKey key) {
        // Activity is recorded before the read, so readiness counts as activity even if the read
        // then fails.
        touch();

        boolean result = receiver.readLoop();

        // A false result from readLoop ends the connection. If the reader recorded an error and
        // the protocol is a CommunicationChannel, that channel's last command and lastArg2 are
        // reported first, but only while GlobalFlag is enabled.
        if (!result) {
                  Throwable t = receiver.lastError;
                if (t != null) {
                if (this.protocol != null && this.protocol instanceof CommunicationChannel) {
                    CommunicationChannel commChannel = (CommunicationChannel) this.protocol;
                    int targetNode = commChannel.lastArg2;
                    int typeCode = commChannel.lastCommand;
                    if (GlobalFlag.isEnabled()) {
                        ManageDiagAgent.getInstance().reportFailure(targetNode, typeCode, t);
                    }
                }
            }
            abort();
        }
    }

    private synchronized void setStarted(boolean b) {
        started = b;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    private synchronized void setInitialized(boolean b) {
        initialized = b;
    }


    /**
     * Runs only the initialization stage, and an already initialized handler skips straight to
     * clearing started. A failed initialization aborts, so the protocol is closed along with the
     * channel.
     */
    public void run() {
        if (!isInitialized()) {
            System.out.println("Initialize Connection 10: " + isInitialized());
            initializeConnection();
            if (isInitialized()) {
                listener.enqueue(this);
                System.out.println("Initialize Connection 20: " + isInitialized());
            } else {
                abort();
                System.out.println("Initialize Connection 30 : " + isInitialized());
            }
        }
        setStarted(false);
        System.out.println("Initialize Connection 40: " + isInitialized());
    }


    /**
     * waits for the channel to be connected, then tries the protocol handshake
     * in blocking mode
     */
    private void initializeConnection() {
        // Each early return leaves initialized false, so run then aborts the handler.
        if (channel == null) {
            return;
        }

        if (protocol == null) {
            return;
        }

        if (isInitialized()) {
            return;
        }

        try {
            long startWaitUntil = CurrentTimeClock.getCurrentTime();
            // Polls every 300 ms for up to about 7000 ms; on timeout it breaks out, the
            // isConnected check below fails, and initialized ends false.
            while (!channel.isConnected()) {
                long currentTime = CurrentTimeClock.getCurrentTime();
                if (currentTime - startWaitUntil > 7000) {
                    System.out.println("Error in Creating Connection, wait to be conncted, h: " + this.hashCode());
                     LogManager2.getLogger(LOG_CATEGORY).logDebug(("Error in Creating Connection, wait to be conncted, h: " + this.hashCode()));
                    break;
                } else {
                    try {
                        Thread.sleep(300);
                    } catch (Throwable th) {
                    }
                }
            }

            if (channel.isConnected()) {
                channel.configureBlocking(true);  // don't register with channelSelector, until the handshake is complete
                Socket sock = channel.socket();

                DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
                DataInputStream dis = new DataInputStream(sock.getInputStream());

                boolean success = protocol.handshake(dis, dos, this);
                if (success) {
                    setInitialized(true);
                    return;
                }
            }

        } catch (Throwable t) {
            System.out.println("Error in ConnectionHandlerNIO to initialize connection: " + t);
            t.printStackTrace();
        }
        setInitialized(false);        // protocol must have failed
    }


    public void receiveData(Object o) {
        if (protocol != null) {
            ByteHeader h = (ByteHeader) o;
            protocol.handleMessage(h);
        }
    }

    /**
     * Any failed or timed-out write aborts the whole connection, so after a false return this
     * handle is already shut down.
     */
    public boolean send(byte[] bytes, int offset, int length) {       // block until all the bytes are written.
        boolean result = writeAll(bytes, offset, length);
        if (!result) {
            abort();
            return false;
        } else {
            return true;
        }
    }

    public synchronized void touch() {
        lastActivity = CurrentTimeClock.getCurrentTime();
    }

    public synchronized long getLastActivity() {
        return lastActivity;
    }

    /**
     * Checks the channel itself rather than the open flag, so the result turns false once shutdown
     * has nulled the channel.
     */
    public synchronized boolean isOpen() {
        try {
            if (channel == null) return false;
            if (channel.isOpen()) {

                return true;
            }
        } catch (Throwable t) {
        }

        return false;
    }

    public boolean isPending()
    {
      return pending;
    }


    // write all the bytes, helper for send.
    private boolean writeAll(byte[] b, int offset, int length) {
        try {

            int totalWritten = 0;

            // Wraps only length bytes from offset; the loop stops once length bytes are out.
            ByteBuffer buffer = ByteBuffer.wrap(b, offset, length);

            long sendStartedTime = -1;
            long maxSendTimeToWait = -1;

            while (open) {

                int written = channel.write(buffer);  // might not write all

                totalWritten += written;
                if (totalWritten >= length) {
                    break;
                }
                // The clock starts only after the first partial write, so a write that finishes at
                // once never reads the time.
                if (sendStartedTime == -1) {
                    sendStartedTime = CurrentTimeClock.getCurrentTime();

                    // The timeout is measured in ms and based on the whole array, not on length, with
                    // a floor of 30000 ms. For example, a 100000-byte array allows 200000 ms.
                    maxSendTimeToWait = b.length * 2;
                    if (maxSendTimeToWait < 30000) {
                        maxSendTimeToWait = 30000;
                    }
                } else {
                    long currentTime = CurrentTimeClock.getCurrentTime();
                    if (currentTime - sendStartedTime > maxSendTimeToWait) {

                        LogManager2.getLogger(LOG_CATEGORY).logDebug("ConnectionHandlerNIO, Error sending pass timeout of: " + maxSendTimeToWait + " ms." + ", h:" + hashCode());
                        throw new Exception("Error sending pass timeout of: " + maxSendTimeToWait + " ms.");
                    }
                }
                try {
                    Thread.sleep(25); // short pause before retrying the write
                } catch (Throwable t) {
                }
            }

            // Returns open rather than true, so a shutdown from another thread during the send
            // still yields false.
            return open;
        } catch (Throwable t) {
            System.out.println("Error in NIO send data: " + t);

            return false;
        }

    }
}
