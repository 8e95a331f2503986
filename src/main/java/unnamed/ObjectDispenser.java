/*
 * Queues objects and delivers them one at a time to registered DataReceiver listeners. With no
 * pool name, a dedicated thread runs the loop and waits on a Signal; with a pool name, each
 * addObject schedules the loop on that pool through TimedBuffer and the loop returns once the
 * queue is empty. Each pass of run removes the object delivered on the previous pass, peeks the
 * new head, optionally sleeps and then hands the head to every listener. The queue stays locked
 * only while it is changed, so delivery runs without holding this object's lock.
 */
package unnamed;

import java.util.Vector;

public class ObjectDispenser implements Runnable {

  /**
   * The head element is the object being delivered; it is removed only on the next pass of run.
   */
  public Vector pendingObjects = null;

  private Vector listeners = null;

  private boolean stopped = false;
  private boolean running = false;

  private Signal workerQueue = null;

  private String poolName = null;

  public boolean usesPool = false;

  private PoolTask scheduledTask = null;

  /**
   * In pool mode, the shortest time in milliseconds between checks of whether the pool is busy.
   */
  private static final int maxIdleMillis = 4 * 5 * 1000; // 20 sec

  /**
   * Passed to ThreadUtil.sleep before each delivery when above zero; the default -1 means no
   * pause.
   */
  private int priority = -1;
  public synchronized int getPriority() {
    return priority;
  }
  public synchronized void setPriority(int priority) {
    this.priority = priority;
  }

  /**
   * When set, addObject empties the queue first, which also drops an object being delivered;
   * removeObject then finds nothing to remove and the new object is delivered next.
   */
  private boolean keepLatest = false;
  public void setKeepLatest(boolean keepLatest) {
    this.keepLatest = keepLatest;
  }
  public ObjectDispenser() {
    init(null);
  }

  public ObjectDispenser(String firstPool) {
    init(firstPool);
  }

  private void init(String poolName) {
    this.poolName = poolName;
    this.usesPool = this.poolName != null;
    pendingObjects = new Vector(16, 16);
    listeners = new Vector(4, 4);
    // Running must be true before the worker thread starts, or its loop would exit at once.
    setRunning(true);
    if (!usesPool) {
      workerQueue = new Signal();
      Thread t = new Thread(this);
      t.start();
    }
  }
  private synchronized boolean isRunning() {
    return running;
  }

  private synchronized void setRunning(boolean r) {
    running = r;
  }

  public synchronized boolean isStopped() {
    return stopped;
  }

  /**
   * Clearing listeners and queue, then signalling, wakes the worker so its loop sees running false
   * and ends; later addObject and addListener calls are ignored.
   */
  public synchronized void stop() {
    setRunning(false);
    stopped = true;
    pendingObjects.removeAllElements();
    listeners.removeAllElements();
    if (workerQueue != null) {
      workerQueue.signal();
    }
  }

  // Schedules a later dispatch on the named pool
  private synchronized void scheduleRetry(int delay) {
    Runnable runnableTask = new Runnable() {
      public void run() {
        runDispatchTask(ObjectDispenser.this);
      }
    };
    ThreadPoolManager.scheduleTask(poolName, runnableTask, delay);
  }

  private synchronized void dispatchTask() {
    if (!usesPool) {
      workerQueue.signal();
    }
    else {
      // A new task is added only when none is queued, so a burst of addObject calls shares one
      // pending run.
      if ((scheduledTask == null) || (!scheduledTask.isQueued())) {
        scheduledTask = TimedBuffer.getInstance().add(poolName, this, -1);
      }
    }
  }

  public synchronized void addObject(Object o) {
    if (o == null) {
      return;
    }
    if (stopped) {
      return;
    }
    if (keepLatest) {
      pendingObjects.removeAllElements();
    }
    pendingObjects.addElement(o);

    dispatchTask();
  }

  /**
   * Peeks without removing; with keepLatest, a queue of three collapses to its last element before
   * that element is returned.
   */
  private synchronized Object takeObject() {
    if(pendingObjects.size() == 0) {
      return null;
    }
    if (keepLatest && pendingObjects.size() > 1) {
      Object onlyObject = pendingObjects.elementAt(pendingObjects.size()-1);
      pendingObjects.removeAllElements();
      pendingObjects.addElement(onlyObject);
    }
    Object o = pendingObjects.elementAt(0);
    // The Object, o, will be notified and then removed
    return o;
  }

  public synchronized int removeObject(Object o) {
    // run passes null on its first pass, and after each of its returns, to learn the queue size
    // without removing anything.
    if (o == null) {
      return pendingObjects.size();
    }
    for(int i =0; i < pendingObjects.size(); i++) {
      if (pendingObjects.elementAt(i).equals(o)) {
        pendingObjects.removeElementAt(i);
        break;
      }
    }
    // Finishing and clearing the task once the queue is empty lets the next dispatchTask schedule
    // a fresh one.
    if (pendingObjects.size() == 0)  {
      if (scheduledTask != null) {
        scheduledTask.finish();
      }
      scheduledTask = null;
    }
    return pendingObjects.size();
  }

  public synchronized void addListener(DataReceiver dl) {
    if (dl == null) {
      return;
    }
    if (stopped) {
      return;
    }
    listeners.addElement(dl);
  }

  public synchronized void removeListener(DataReceiver dl) {
    if (dl == null) {
      return;
    }
    for(int i =0; i < listeners.size(); i++) {
      if (listeners.elementAt(i).equals(dl)) {
        listeners.removeElementAt(i);
        break;
      }
    }
  }

  public synchronized void clearListeners() {
    listeners.removeAllElements();
  }

  public synchronized int size() {
    return pendingObjects.size();
  }
   /**
    * Hands the given object to every registered listener.
    * @param eventData The data that is sent by the dispenser
    */
  private void receiveData(Object eventData) {
    for(int i =0; i < listeners.size(); i++) {
      DataReceiver dl = (DataReceiver) listeners.elementAt(i);
      if (dl != null) {
        try {
          dl.receiveData(eventData);
        }
        catch (Exception e) {
          System.out.println("Error in distributeObject (ObjectDispenser): " + e);
        }
      }
    }
  }

  public void run() {
    // Set at loop start, so in pool mode a run must keep delivering for over 20 seconds before its
    // first busy check.
    long lastTime = CurrentTimeClock.getCurrentTime();
    Object pendingObject = null;
    int drop = 0;
    int iters = 0;
    while(isRunning()) {
      try {
        // The object is not removed from the queue until it has been processed
        drop = removeObject(pendingObject); // Removes the object handled in the previous pass
        pendingObject = null;
        if (drop == 0) {
          if (!usesPool) {
            workerQueue.await();   // Waits until signalled
          }
          else {
            // In pool mode an empty queue ends this task; the next addObject schedules another.
            return; // Thread ends
          }
        }
        else {
          if ((usesPool) && (CurrentTimeClock.getCurrentTime() - lastTime > maxIdleMillis)) {
            // More than 20 seconds have passed since the last check, so check the pool
            lastTime = CurrentTimeClock.getCurrentTime();
            if (ThreadPoolManager.isBusy(poolName)) {
              // We will run again later if we're busy
              scheduleRetry(3000); // 3 seconds
              // The object delivered last was already removed, so returning here keeps only
              // undelivered objects queued for the retry.
              return;
            }
          }
          int sleepCount = getPriority();
          if (sleepCount > 0) {
            ThreadUtil.sleep(sleepCount);
          }

          // Null only if the queue was emptied between removeObject and this call, by stop or by
          // keepLatest clearing.
          pendingObject = takeObject();

          if (pendingObject != null) {
            receiveData(pendingObject);
          }
        }
      }
      catch (Exception e) {
        System.out.println("Error in the Run of ObjectDispenser: " + e);
      }
    }
  }

  /**
   * Static entry used by the scheduled retry task to queue a new dispatch.
   */
  public static void runDispatchTask(ObjectDispenser objDispenser) {
    objDispenser.dispatchTask();
  }
}
