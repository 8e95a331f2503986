package unnamed;

import java.util.Collections;
import java.util.Vector;

/**
 * Holds timed tasks; all access is synchronized on the queue.
 */
public class TaskQueue
{
  private Vector tasks      = null;
  private Vector readyTasks = null;
  private long nextWakeTime = 0;
  private long lastCheck    = 0;
  public static String logTag      = null;
  public static int statusIntervalMs = 1000 * 30;

  public TaskQueue ()
  {
    tasks      = new Vector (2048, 2048);
    readyTasks = new Vector (2048, 2048);
    lastCheck = System.currentTimeMillis();
  }

  public synchronized void clearAll()
  {
    PoolTask task = null;
    for (int i = 0; i < tasks.size(); i++)
    {
      task = (PoolTask) tasks.elementAt (i);
      task.finish();
    }
    tasks.removeAllElements();
  }

  public synchronized boolean contains (PoolTask spTask)
  {
    PoolTask csqTask = null;
    for (int i = 0; i < tasks.size(); i++)
    {
      csqTask = (PoolTask) tasks.elementAt (i);
      // Tasks are matched by hashCode, not equals, so distinct tasks with equal hash codes count
      // as the same.
      if (csqTask.hashCode() == spTask.hashCode())
      {
        return (true);
      }
    }
    return (false);
  }

  public synchronized void remove(PoolTask spTask)
  {
    PoolTask csqTask = null;
    for (int i = 0; i < tasks.size(); i++)
    {
      csqTask = (PoolTask) tasks.elementAt (i);
      if (csqTask.hashCode() == spTask.hashCode())
      {
        tasks.removeElementAt (i);
        return;
      }
    }
  }

  /**
   *  @return true if the add was successful, false if the task is already in the queue.
   */
  public synchronized boolean add(PoolTask t)
  {
    if (contains (t))
    {
      return (false);
    }

    tasks.addElement (t);
    return (true);
  }

  /**
   * Keeps the smallest expire time seen since refreshReady reset it to Long.MAX_VALUE.
   */
  private synchronized void updateNextWake(long currExpireTime)
  {
    if (currExpireTime < nextWakeTime)
    {
      nextWakeTime = currExpireTime;
    }
  }

  /**
   * Rebuilds the ready list from scratch each pass; finished or unqueued tasks are removed here,
   * paused ones stay but are skipped.
   */
  public synchronized void refreshReady()
  {
    readyTasks.removeAllElements();
    nextWakeTime = Long.MAX_VALUE;

    PoolTask task  = null;
    long currentTime = System.currentTimeMillis();
    for (int i = 0; i < tasks.size(); i++)
    {
      task = (PoolTask) tasks.elementAt (i);

      // Drop tasks that are done or no longer queued.
      if (task.isDone() || !task.isQueued())
      {
        task.finish();
        tasks.removeElementAt (i);
        // Steps back so the element shifted into slot i is not skipped.
        --i;
        continue;
      }

      // Do not touch paused tasks
      if (task.isPaused())
      {
        continue;
      }

      // Expired tasks are ready to run; the others set the next wake time.
      if (task.getExpireTime() - currentTime > 0)
      {
        updateNextWake (task.getExpireTime());
      }
      else
      {
        readyTasks.addElement (task);
      }
    }
    // Ready tasks run oldest lastTime first, using TimedTask.compareTo; every element must be a
    // TimedTask.
    Collections.sort (readyTasks);
  }

  public synchronized Vector getReadyTasks()
  {
    return (readyTasks);
  }

  /**
   * Also logs pool status at most once per statusIntervalMs, and only when logTag is set and the
   * interval is positive.
   */
  public synchronized long getNextWakeTime()
  {
    if ((logTag == null) || (statusIntervalMs <= 0) || (System.currentTimeMillis()-lastCheck <= statusIntervalMs))
    {
      return (nextWakeTime);
    }
    lastCheck = System.currentTimeMillis();  // Reset

    logStatus();
    return (nextWakeTime);
  }

  private synchronized void logStatus()
  {
    String[] poolNameList = ThreadPoolManager.getPoolNames();

    int[] perPoolTargetsReadyToRun = new int[poolNameList.length];
    for (int i=0; i<perPoolTargetsReadyToRun.length; i++)
    {
      perPoolTargetsReadyToRun[i] = 0;
    }
    PoolTask task = null;
    for (int i = 0; i < readyTasks.size(); i++)
    {
      task = (PoolTask) readyTasks.elementAt (i);
      for (int p=0; p < poolNameList.length; p++)
      {
        if (task.getName().equals(poolNameList[p]))
        {
          ++perPoolTargetsReadyToRun[p];
        }
      }
    }

    int[] perPoolTargets = new int[poolNameList.length];
    for (int i=0; i<perPoolTargets.length; i++)
    {
      perPoolTargets[i] = 0;
    }
    for (int i = 0; i < tasks.size(); i++)
    {
      task = (PoolTask) tasks.elementAt (i);
      for (int p=0; p < poolNameList.length; p++)
      {
        if (task.getName().equals(poolNameList[p]))
        {
          ++perPoolTargets[p];
        }
      }
    }

    ThreadPool pool    = null;
    String name      = null;
    String logMessage= null;
    log ("Thread Status ----------------------a");
    // TTE is lastCheck minus the next wake time, so it is negative while the next expiry lies
    // ahead.
    log ("Thread Status, poolNum: " + poolNameList.length + "  *  *  *, TTE:" + (lastCheck-nextWakeTime));
    for (int i=0; i<poolNameList.length; i++)
    {
      name = poolNameList[i];
      pool = ThreadPoolManager.getPool(name);

      if (pool != null)
      {
        logMessage = pool.getStatus();
      }
      else
      {
        logMessage = "NULL Thread Stat";
      }

      log ("Thread status, (" + (i+1)+" a) " + name );
      log ("Thread status, (" + (i+1)+" b) " + logMessage);
      log ("Thread status, (" + (i+1)+" c) targetToRun:" + perPoolTargetsReadyToRun[i] + "/" + perPoolTargets[i]);
    }
    log ("Thread Status ----------------------b");
  }


  private void log (String s)
  {
    LogManager2.getLogger (logTag).log (s);
System.out.println(s);
  }
}
