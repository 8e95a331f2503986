package unnamed;

/**
 * Runs an action on its own thread: a pass at the end of each period in which work was signalled
 * or the last pass left work to retry, and at once on resetAndSignal. stop ends the thread; start may run it again.
 */
public class ActionWorker implements Runnable {

    private Action action = null;
    private long periodMs = 1000;
    private Thread thread = null;
    private boolean running = false;
    private boolean pending = true;
    private final Signal wakeup = new Signal();

    public synchronized void configure(Action action, long periodMs) {
        this.action = action;
        this.periodMs = periodMs;
    }

    public synchronized void start() {
        if (running)
            return;
        running = true;
        thread = new Thread(this, "ActionWorker");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        synchronized (this) {
            running = false;
        }
        wakeup.signal();
    }

    /** Asks for a pass now, as if the period had passed. */
    public void resetAndSignal() {
        synchronized (this) {
            pending = true;
        }
        wakeup.signal();
    }

    /** Marks new work; the pass runs when the period is up, so work added meanwhile is batched. */
    public synchronized void signal() {
        pending = true;
    }

    private synchronized boolean takePending() {
        if (!isRunning())
            return false;
        boolean p = pending;
        pending = false;
        return p && running;
    }

    private synchronized boolean isRunning() {
        return running && thread == Thread.currentThread();
    }

    public void run() {
        while (isRunning()) {
            wakeup.awaitTimeout(periodMs);
            if (!takePending())
                continue;
            boolean done = false;
            try {
                done = action.perform();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (!done) {
                synchronized (this) {
                    pending = true;
                }
            }
        }
    }
}
