package unnamed;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * The NIO side of the connection server: accepts connections on a port, gives each a protocol
 * from the HandlerCreator and a NioConnectionHandler whose handshake runs on the named pool; the
 * ConnectionSelector then reads for them and a ConnectionMonitor drops the stale ones.
 */
public class NioServer implements Runnable {

    private ServerSocketChannel serverChannel = null;
    private ConnectionSelector selector = null;
    private ConnectionMonitor monitor = null;
    private String poolName = null;
    private HandlerCreator creator = null;
    private volatile boolean running = false;

    public void start(int port, String poolName, HandlerCreator creator) throws Exception {
        this.poolName = poolName;
        this.creator = creator;
        serverChannel = ServerSocketChannel.open();
        serverChannel.socket().setReuseAddress(true);
        serverChannel.socket().bind(new InetSocketAddress(port));
        selector = new ConnectionSelector();
        monitor = new ConnectionMonitor(selector);
        running = true;
        new Thread(this, "NioServer:" + port).start();
    }

    public void stop() {
        running = false;
        try {
            serverChannel.close();
        } catch (Throwable t) {
        }
        if (monitor != null) monitor.stop();
        if (selector != null) selector.stop();
    }

    public void run() {
        while (running) {
            try {
                SocketChannel channel = serverChannel.accept();
                new NioConnectionHandler(channel, selector, poolName, creator.create());
            } catch (Throwable t) {
                if (running) System.out.println("Error in NioServer accept: " + t);
            }
        }
    }
}
