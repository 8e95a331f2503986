package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The named thread pools of the program. The general service pool, that the dispensers and
 * remote calls use by name, is there from the start; the servers create theirs.
 */
public class ThreadPoolManager {
    public static final String GENERAL_POOL = "GENERAL_SERVICE_THREAD_POOL_M100";

    private static Hashtable pools = new Hashtable();
    private static Timer timer = null;

    static {
        createPool(GENERAL_POOL, 2, 100);
    }

    public static synchronized void createPool(String name, int minThreads, int maxThreads) {
        if (!pools.containsKey(name))
            pools.put(name, new ThreadPool(name, minThreads, maxThreads));
    }

    public static synchronized boolean hasPool(String name) {
        return name != null && pools.containsKey(name);
    }

    public static synchronized ThreadPool getPool(String name) {
        return name == null ? null : (ThreadPool) pools.get(name);
    }

    public static synchronized String[] getPoolNames() {
        return (String[]) pools.keySet().toArray(new String[0]);
    }

    /** Hands a timed task to its pool; false when there is no such pool or it is full. */
    public static boolean submitRequest(TimedTask task) {
        ThreadPool pool = getPool(task.getName());
        return pool != null && pool.execute(task);
    }

    public static boolean submitTask(String name, Runnable runnable) {
        ThreadPool pool = getPool(name);
        return pool != null && pool.execute(runnable);
    }

    /** Hands the runnable to the named pool after the delay. */
    public static void scheduleTask(final String name, final Runnable runnable, int delayMillis) {
        synchronized (ThreadPoolManager.class) {
            if (timer == null)
                timer = new Timer("ThreadPoolManager", true);
        }
        timer.schedule(new TimerTask() {
            public void run() {
                submitTask(name, runnable);
            }
        }, Math.max(0, delayMillis));
    }

    public static boolean isBusy(String name) {
        ThreadPool pool = getPool(name);
        return pool != null && pool.isBusy();
    }
}
