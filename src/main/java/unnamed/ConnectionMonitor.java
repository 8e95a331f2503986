package unnamed;

import java.util.Vector;

/**
 * Drops stale connections: every intervalMillis (IntervalBetweenConnectionMonitor) it aborts the
 * connections of a selector that have had no traffic for maxIdleMillis, when the timeouts are on
 * (JAGA: CommunicationChannel.enableTimeouts), through NamedTaskRunner on its own pool of poolMax
 * threads.
 */
public class ConnectionMonitor implements Runnable {

    public static final String POOL_NAME = "THREAD_POOL_CONNECTION_MONITOR_M";
    public static int poolMax = 10;
    public static int intervalMillis = 2000;
    public static long maxIdleMillis = 5 * 60 * 1000;

    private final ConnectionSelector selector;
    private volatile boolean running = true;

    public ConnectionMonitor(ConnectionSelector selector) {
        this.selector = selector;
        ThreadPoolManager.createPool(POOL_NAME, 1, poolMax);
        new Thread(this, "ConnectionMonitor").start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            ThreadUtil.sleep(intervalMillis);
            long now = CurrentTimeClock.getCurrentTime();
            Vector handlers = selector.getHandlers();
            for (int i = 0; i < handlers.size(); i++) {
                NioConnectionHandler h = (NioConnectionHandler) handlers.elementAt(i);
                if (CommunicationChannel.enableTimeouts && now - h.getLastActivity() > maxIdleMillis) {
                    new NamedTaskRunner(h, POOL_NAME);
                }
            }
        }
    }
}
