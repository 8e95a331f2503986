package unnamed;

/**
 * Pool task that can pause, reschedule itself and be ordered by the time it last ran.
 */
public class TimedTask extends PoolTask implements Comparable
{
  public TimedTask (String name, Runnable targetToRun)
  {
    super(name, targetToRun);
  }

  public TimedTask (String name, Runnable targetToRun, int timeoutInMillis)
  {
    super (name, targetToRun, timeoutInMillis);
  }

  synchronized public void reset()
  {
    queued = true;
    paused = false;
    done  = false;
  }

  synchronized public void setExpireTime(long setExpireTime)
  {
    expireTime = setExpireTime;
  }

  synchronized public void pause()
  {
    paused = true;
  }

  public void reschedule()
  {
    computeExpireTime(System.currentTimeMillis());
    TimedBuffer.getInstance().wake();
  }

  // Do not allow external users to call this.
  private synchronized long computeExpireTime(long currentTimeMillis)
  {
    paused   = false;
    lastTime = currentTimeMillis;

    // Without a positive timeout the task is finished.
    if (isNotPositive(timeout))
    {
      finish();
    }
    else
    {
      expireTime = lastTime + timeout;
    }

    return (expireTime);
  }

  public int compareTo(Object o)
  {
    TimedTask ct = (TimedTask) o;
    if (this.getLastTime() > ct.getLastTime()) return 1;
    else if (this.getLastTime() == ct.getLastTime()) return 0;
    else return -1;
  }
}
