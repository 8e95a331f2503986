package unnamed;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The selector thread of a NioServer: connections that finished their handshake are enqueued,
 * registered for reading, and called back (onKeyReady) whenever data arrives.
 */
public class ConnectionSelector implements Runnable {

    private final Selector selector;
    private final LinkedList pending = new LinkedList();
    private final Vector handlers = new Vector();
    private volatile boolean running = true;

    public ConnectionSelector() throws Exception {
        selector = Selector.open();
        new Thread(this, "ConnectionSelector").start();
    }

    public void enqueue(NioConnectionHandler handler) {
        synchronized (pending) {
            pending.add(handler);
        }
        selector.wakeup();
    }

    /** The connections registered and still open. */
    public Vector getHandlers() {
        Vector open = new Vector();
        synchronized (handlers) {
            for (int i = handlers.size() - 1; i >= 0; i--) {
                NioConnectionHandler h = (NioConnectionHandler) handlers.elementAt(i);
                if (h.isOpen()) open.addElement(h); else handlers.removeElementAt(i);
            }
        }
        return open;
    }

    public void stop() {
        running = false;
        selector.wakeup();
    }

    private void registerPending() {
        while (true) {
            NioConnectionHandler h;
            synchronized (pending) {
                if (pending.isEmpty()) return;
                h = (NioConnectionHandler) pending.removeFirst();
            }
            try {
                h.getChannel().configureBlocking(false);
                h.getChannel().register(selector, SelectionKey.OP_READ, h);
                handlers.addElement(h);
            } catch (Throwable t) {
                h.abort();
            }
        }
    }

    public void run() {
        while (running) {
            try {
                selector.select(1000);
                registerPending();
                Iterator it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = (SelectionKey) it.next();
                    it.remove();
                    NioConnectionHandler h = (NioConnectionHandler) key.attachment();
                    if (key.isValid() && key.isReadable()) h.onKeyReady(key);
                    if (!h.isOpen()) key.cancel();
                }
            } catch (Throwable t) {
                System.out.println("Error in ConnectionSelector: " + t);
            }
        }
        try {
            for (Iterator it = selector.keys().iterator(); it.hasNext();) {
                ((NioConnectionHandler) ((SelectionKey) it.next()).attachment()).close();
            }
            selector.close();
        } catch (Throwable t) {
        }
    }
}
