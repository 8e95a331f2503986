/*
 * Runs a background thread that moves queued network-file requests into an active list of at most
 * MAX_ACTIVE_ENTRIES, starts compression once for each, and prunes entries that are no longer
 * compressing. enqueue and the loop share the pending and active lists under the object's lock,
 * and enqueue signals the loop. Starting and pruning happen only while the idle timer reports
 * expiry; activation happens on every pass.
 */
package unnamed;

import java.util.Vector;

public class DiskDataRunManager implements Runnable
{
  private Vector pending = null;
  private Vector active = null;
  private boolean running = false;
  private Signal timer = null;

  public static final int MAX_ACTIVE_ENTRIES = 5;

  public DiskDataRunManager()
  {
    pending = new Vector (32, 32);
    active  = new Vector (MAX_ACTIVE_ENTRIES + 1, 8);

    timer = new Signal();

    running = true;
    // The thread starts inside the constructor, so the loop can run before the caller has the
    // reference.
    new Thread (this, "AppDiskDataRunManager").start();
  }

  /**
   * The started flag ensures startCompressionThread is called only once for each activated
   * request.
   */
  private class Entry
  {
    private CachedNetworkFile request = null;
    private boolean started = false;

    private Entry (CachedNetworkFile request) { this.request = request; }
    public CachedNetworkFile getRequest()     { return request; }
    public void markStarted()           { started = true; }
    public boolean isStarted()          { return started; }
  } // Entry


  public void stop()
  {
    // running is cleared before signalling so that the woken loop sees the change and leaves.
    running = false;
    // wake the run loop so it can exit
    timer.signal();
    timer.signal();
    timer.signal();
  } // stop


  public synchronized void enqueue (CachedNetworkFile request)
  {
    // A request already pending, matched by hashCode, is not queued twice. Duplicates of active
    // requests are filtered later, in activateRequests.
    for (int ii = 0; ii < pending.size(); ii++)
    {
      if (((CachedNetworkFile)pending.elementAt(ii)).hashCode() == request.hashCode())
        return;
    } // for ii

    pending.addElement (request);
    timer.signal();
  } // enqueue


  // Moves pending requests into the active list until it is full.
  //
  private synchronized void activateRequests()
  {
    if (pending.size() == 0)
      return;

    if (active.size() >= MAX_ACTIVE_ENTRIES)
      return;

    CachedNetworkFile request = null;
    boolean activationFound = false;
    // A pending request that is already active is dropped rather than requeued. The loop stops
    // once the active list holds 5 entries, and the rest stay pending.
    while (pending.size() > 0)
    {
      request = (CachedNetworkFile)pending.elementAt(0);
      pending.removeElementAt(0);

      activationFound = false;
      for (int jj = 0; jj < active.size(); jj++)
      {
        if (((Entry)active.elementAt(jj)).getRequest().hashCode() == request.hashCode())
        {
          activationFound = true;
          break;
        }
      } // for jj

      if (activationFound == false)
        active.addElement (new Entry (request));

      // Allow active list to enforce its own limits
      if (active.size() >= MAX_ACTIVE_ENTRIES)
        break;
    } // while

  } // activateRequests


  /**
   * Fills the reusable array with a snapshot of the active list, clearing it first so entries from
   * an earlier round never linger. activateRequests keeps the active list at 5 entries or fewer,
   * which is the array's size.
   */
  private synchronized void copyActive (Entry[] collection)
  {
    for (int ii = 0; ii < collection.length; ii++)
      collection[ii] = null;

    for (int ii = 0; ii < active.size(); ii++)
      collection[ii] = (Entry)active.elementAt(ii);

  } // copyActive

  
  private synchronized void removeActive (Entry request)
  {
    for (int ii = 0; ii < active.size(); ii++)
    {
      if (active.elementAt(ii).hashCode() == request.hashCode())
      {
        active.removeElementAt (ii);
        break;
      }
    } // for ii
    
  } // removeActive
    

  /**
   * Works on the snapshot without holding the lock; a null slot ends each pass.
   */
  private void processActive (Entry[] entries)
  {
    for (int ii = 0; ii < entries.length; ii++)
    {
      Entry entry = entries[ii];
      if (entry == null)
        break;
      
      if (entry.isStarted() == false)
      {
        entry.markStarted();
        entry.getRequest().startCompressionThread();
      }
    } // for ii

    for (int ii = 0; ii < active.size(); ii++)
    {
      Entry entry = entries[ii];
      if (entry == null)
        break;
      
      if (entry.getRequest().isCompressing() == false)
        removeActive (entry);
    } // for ii

  } // processActive


  public void run()
  {
    Entry[] collection = new Entry[MAX_ACTIVE_ENTRIES];

    while (running)
    {
      try
      {
        // Waits on the signal with a 2000 ms limit before each pass.
        timer.awaitTimeout (2000L);

        copyActive (collection);

        if (IdleTimer.getInstance().isExpired())
          processActive (collection);

        activateRequests();
        
      }
      catch (Throwable te)
      {
        // Errors are printed and the loop carries on with the next pass.
        System.out.println ("Error in AppDiskDataRunManager: " + te);
        te.printStackTrace();
      }
    } // while

    active.removeAllElements();

  } // run

} // class DiskDataRunManager
