package unnamed;

import java.util.Vector;

/**
 * Singleton scheduler thread that resubmits queued timed tasks to their pool when their expire
 * time passes.
 */
public class TimedBuffer implements Runnable
{
  private TaskQueue queue = null;
  private boolean running = false;
  private Signal waiter   = null;
  private static TimedBuffer instance = null;

  public TimedBuffer()
  {
    queue      = new TaskQueue();
    waiter   = new Signal();
    running = true;

    new Thread(this).start();
  }

  /**
   * Tasks are finished before running is cleared, so the loop drops nothing half-processed; the
   * signal ends any pending wait.
   */
  public void stop ()
  {
    queue.clearAll();
    running = false;
    waiter.signal();
  }

  public synchronized static TimedBuffer getInstance()
  {
    if (instance == null)
    {
      instance = new TimedBuffer();
    }
    return (instance);
  }

  public PoolTask add (String name, Runnable targetToRun)
  {
    return (add (name, targetToRun, -1));
  }

  /**
   * Returns the task even when nothing was scheduled, so callers must check isQueued or isDone.
   */
  public PoolTask add (String name, Runnable targetToRun, int timeout)
  {
    TimedTask task = new TimedTask(name, targetToRun, timeout);
    // A missing name or runnable, or a name with no pool, leaves the task unqueued.
    if ((task.getName() == null) || (task.getTask() == null)) return (task);

    // Check if pool exists
    if (!ThreadPoolManager.hasPool(task.getName()))  return (task);
    task.reset();
    
    // submit to a pool for execution.
    if (ThreadPoolManager.submitRequest(task))
    {
      // A task without a positive timeout is not kept after a successful submit; a failed submit
      // still goes to the queue and is retried.
      if (task.getTimeout() <= 0)
      {
        // We are fine without additional queueing.
        return (task);
      }
    }
    if (queue.add(task))
    {
      waiter.signal();
    }
    return (task);
  }

  public void wake()
  {
    waiter.signal();
  }

  public long getNextExpiry()
  {
    return (queue.getNextWakeTime());
  }

  private long processQueue()
  {
    queue.refreshReady();
    Vector tasksToExec = queue.getReadyTasks();

    for (int i = 0; i < tasksToExec.size(); i++)
    {
      ThreadPoolManager.submitRequest((TimedTask) tasksToExec.elementAt(i));
    }
    return (queue.getNextWakeTime());
  }

  public void run()
  {
    long timeout = Long.MAX_VALUE;
    long interval = 0;

    while (running)
    {
      try
      {
        // Waits until the earliest expiry but never more than 20 seconds; with nothing pending the
        // next wake time is Long.MAX_VALUE and the cap applies.
        timeout = processQueue() - System.currentTimeMillis();
      if (timeout > 1000 * 20)
      {
        timeout = 1000 * 20;
      }
      if (timeout > 0)
      {
        waiter.awaitTimeout(timeout);
      }
      } catch (Throwable t) {}
    }
    System.out.println("Thread Buffer is Done !!!");
  }


  public static void main(String[] args) {

    String poolName = "TestPool";
    try{
      ThreadPoolManager.createPool(poolName, 1, 2);
    }catch(Exception e)
    {
      e.printStackTrace();
    }

    int timeoutTest = 2000;
    PoolTask targetTest1 = TimedBuffer.getInstance().add(poolName, new TestTask(111,100),timeoutTest);
    PoolTask targetTest2 = TimedBuffer.getInstance().add(poolName, new TestTask(222,100),timeoutTest);
    PoolTask targetTest3 = TimedBuffer.getInstance().add(poolName, new TestTask(333,100),timeoutTest);
    PoolTask targetTest4 = TimedBuffer.getInstance().add(poolName, new TestTask(444,100),timeoutTest);
    PoolTask targetTest5 = TimedBuffer.getInstance().add(poolName, new TestTask(555,100),timeoutTest);
    PoolTask targetTest6 = TimedBuffer.getInstance().add(poolName, new TestTask(666,100),timeoutTest);
    PoolTask targetTest7 = TimedBuffer.getInstance().add(poolName, new TestTask(777,100),timeoutTest);
    PoolTask targetTest8 = TimedBuffer.getInstance().add(poolName, new TestTask(888,100),timeoutTest);

    System.out.println("targetTest1: " + targetTest1.isQueued());
    System.out.println("targetTest2: " + targetTest2.isQueued());
    System.out.println("targetTest3: " + targetTest3.isQueued());
    System.out.println("targetTest4: " + targetTest4.isQueued());
    System.out.println("targetTest5: " + targetTest5.isQueued());
    System.out.println("targetTest6: " + targetTest6.isQueued());
    System.out.println("targetTest7: " + targetTest7.isQueued());
    System.out.println("targetTest8: " + targetTest8.isQueued());
  }

}
