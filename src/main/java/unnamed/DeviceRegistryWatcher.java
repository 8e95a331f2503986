package unnamed;

/**
 * Watches the subscription of a remote disk to its peer: every period it has the client comm check
 * the subscription (which reconnects a lost one) and, while the service is reachable, sends the
 * lookups that were queued offline.
 */
public class DeviceRegistryWatcher implements Runnable {
    public static final long PERIOD_MS = 15000;

    private final DiskClientComm comm;
    private final AppDiskDataManager host;
    private final Signal wakeup = new Signal();
    private volatile boolean running = true;

    public DeviceRegistryWatcher(DiskClientComm comm, AppDiskDataManager host) {
        this.comm = comm;
        this.host = host;
        Thread thread = new Thread(this, "DeviceRegistryWatcher");
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        while (running) {
            wakeup.awaitTimeout(PERIOD_MS);
            if (!running)
                return;
            try {
                comm.ensureSubscription();
                if (Authentication.isServiceAvailable())
                    host.flushPending();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void stop() {
        running = false;
        wakeup.signal();
    }
}
