package unnamed;

/**
 * A named task with an optional timeout; a timeout of zero or less means it runs once and is then
 * finished.
 */
public class PoolTask
{
  private String name       = null; 
  private Runnable task = null;

  public int timeout    = -1;
  public long expireTime= 0;
  public long lastTime  = 0;
  public boolean queued = false;
  public boolean paused = false;
  public boolean done   = false;


  public PoolTask (String name, Runnable targetToRun)
  {
    this.name = name;
    this.task = targetToRun;
  }

  public PoolTask (String name, Runnable targetToRun, int timeoutInMillis)
  {
    this.name    = name;
    this.task  = targetToRun;
    this.timeout = timeoutInMillis;
  }

  public String getName()  { return name; }
  public Runnable getTask() { return task; }

  
  synchronized public void finish()
  {
    queued = false;
    done  = true;
  }
  synchronized public boolean isDone()  { return (done); }


  
  synchronized public int getTimeout()  { return (timeout); }
  
  /**
   * Ignored once done, for tasks created without a positive timeout, and for values below 1;
   * otherwise restarts the countdown from now unless paused.
   */
  synchronized public void setTimeout (int newTimeoutInMillis)
  {
    if (done)                                     return;
    if (isNotPositive(timeout)) return;
    if (newTimeoutInMillis < 1)                   return;

    timeout = newTimeoutInMillis;

    if (!paused)
    {
      expireTime = System.currentTimeMillis() + timeout;
      TimedBuffer.getInstance().wake();
    }
  }
  
  public boolean isNotPositive(int timeout) {
    if(timeout <= 0){
      return true;
    }
    return false;
  }
  
    
  synchronized public long getExpireTime()
  {
    return (expireTime);
  }

  synchronized public long getLastTime()
  {
    return (lastTime);
  }

  synchronized public boolean isQueued()
  {
    return (queued);
  }

  synchronized public boolean isPaused()
  {
    return (paused);
  }

  /**
   * Makes a timed, unpaused task expire immediately so the buffer thread picks it up on its next
   * pass.
   */
  synchronized public void refresh()
  {
    if (done)                                     return;
    if (isNotPositive(timeout)) return;

    if (!isPaused())
    {
      expireTime = System.currentTimeMillis();
      TimedBuffer.getInstance().wake();
    }
  }

}
