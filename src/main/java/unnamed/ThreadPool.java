package unnamed;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A named pool of worker threads, between its minimum and maximum size. A request is refused when
 * every thread up to the maximum is busy; the caller keeps it and tries again later.
 */
public class ThreadPool {
    private String name;
    private int maxThreads;
    private ThreadPoolExecutor executor;

    public ThreadPool(final String name, int minThreads, int maxThreads) {
        this.name = name;
        this.maxThreads = Math.max(1, maxThreads);
        executor = new ThreadPoolExecutor(Math.max(0, Math.min(minThreads, this.maxThreads)), this.maxThreads,
                60, TimeUnit.SECONDS, new SynchronousQueue(), new ThreadFactory() {
                    private int count = 0;
                    public synchronized Thread newThread(Runnable r) {
                        return new Thread(r, name + "-" + (++count));
                    }
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public String getName() {
        return name;
    }

    /** Runs the runnable on a free thread; false when all threads are busy. */
    public boolean execute(Runnable runnable) {
        try {
            executor.execute(runnable);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    /**
     * Runs a timed task: it is paused while it runs, so the timed buffer does not hand it out
     * twice, and afterwards rescheduled (or finished, when it has no positive timeout).
     */
    public boolean execute(final TimedTask task) {
        task.pause();
        boolean taken = execute(new Runnable() {
            public void run() {
                try {
                    task.getTask().run();
                } catch (Throwable t) {
                    System.out.println("Error in pool " + name + ": " + t);
                } finally {
                    task.reschedule();
                }
            }
        });
        if (!taken)
            task.reset();
        return taken;
    }

    public boolean isBusy() {
        return executor.getActiveCount() >= maxThreads;
    }

    public String getStatus() {
        return "active: " + executor.getActiveCount() + ", threads: " + executor.getPoolSize() + "/" + maxThreads
                + ", done: " + executor.getCompletedTaskCount();
    }
}
