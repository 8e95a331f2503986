/*
 * Calls doWork on its own thread in a loop, spacing each call's start about period milliseconds
 * apart, until a stop is requested. startThread or start12 creates and starts the thread. stop2
 * waits until it dies, while stopWithTimeout waits at most a given time. Subclasses override
 * doWork and may override onStop.
 */
package unnamed;

public class RepeatRunner implements Runnable {

    /**
     * In milliseconds; each wait is measured from the start of the previous doWork call.
     */
    private int period = 1000;
    private boolean running = false;
    private boolean stopRequested = false;

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public boolean isRunning() {
        return running;
    }

    public String threadName = "RepeatRunner: no thread name";
    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }
    public void start12() {
        startThread(false);
    }

    public void startThread(boolean startAsDaemon)  {
        stopRequested = false;
        // Each start creates a new Thread, and a stop method must not be called before the first
        // start, because thread would still be null.
        thread = new Thread(this,threadName);
        thread.setDaemon(startAsDaemon);
        thread.start();
    }
    public void onStop() {}

    public void stop2() {
        stopRequested = true;

        onStop();
        thread.interrupt();
        try {
            while (thread.isAlive()) {
                Thread.sleep(10);
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // Reset so the same runner can be started again.
        stopRequested = false;
    }

    public boolean stopWithTimeout(int timeout) {
        stopRequested = true;

        onStop();
        thread.interrupt();
        try {
            long maxTime = System.currentTimeMillis() + timeout;
            while (thread.isAlive() && running && System.currentTimeMillis() < maxTime) {
                Thread.sleep(10);
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // stopRequested stays true only when the thread is still alive after the wait.
        stopRequested = thread.isAlive();
        return !thread.isAlive() || !running;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }


    public Thread thread;
    public void run() {
        running = true;
        while (!stopRequested) {
            long currentTime = System.currentTimeMillis();
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!stopRequested)
            ThreadUtil.sleep( (int) (currentTime + period - System.currentTimeMillis()));
        }
        running = false;
    }

    /**
     * The default only prints a reminder, so a subclass must override it to do work.
     */
    public void doWork() {
        System.out.println("Override this empty run method");
    }
}
