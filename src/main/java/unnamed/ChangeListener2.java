package unnamed;

/**
 * A wake-up that one thread waits on and others signal. Each signal lets one await return; a
 * signal given while nobody waits is kept, so it is not lost between a check and the wait.
 */
public class ChangeListener2 {
    private int pending = 0;

    public synchronized void signal() {
        pending++;
        notify();
    }

    /** Waits until signalled. */
    public synchronized void await() {
        while (pending == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        pending--;
    }

    /** Waits until signalled or until the given milliseconds have passed. */
    public synchronized void awaitTimeout(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (pending == 0 && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                return;
            }
            left = end - System.currentTimeMillis();
        }
        if (pending > 0)
            pending--;
    }
}
