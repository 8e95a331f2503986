package unnamed;

/**
 * Shows that file transfers are running: on from the first tracked transfer's start to the last
 * one's stop.
 */
public class TransferIndicator {

    private static TransferIndicator instance = null;

    private boolean running = false;

    public static synchronized TransferIndicator getInstance() {
        if (instance == null)
            instance = new TransferIndicator();
        return instance;
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
