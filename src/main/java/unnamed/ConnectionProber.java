package unnamed;

import java.util.Vector;

/**
 * Daemon thread that runs every registered probe every 10 seconds or when woken.
 */
public class ConnectionProber implements Runnable
{
  private Vector probes   = null;
  private boolean running = false;
  private Signal waiter   = null;
  private StatusList owner = null;

  public ConnectionProber (StatusList owner)
  {
    this.owner = owner;
    probes  = new Vector (16, 16);
    waiter = new Signal();
    running= true;
    Thread t = null;
    t = new Thread (this, "ConnProberManager");
    t.setDaemon(true);
    t.start();
  }

  public void stop()
  {
    running = false;
    waiter.signal();
    // Signalled several times so a waiting loop is released even if one signal is consumed
    // elsewhere.
    waiter.signal();
    waiter.signal();
  }

  /**
   * Probes are keyed by last command and lastArg2; the same connection object is refused, a
   * different one replaces and stops the old probe.
   */
  public synchronized boolean addProbe (LabClient conn)
  {
    ProbeManager probe = null;
    for (int i = 0; i < probes.size(); i++)
    {
      probe = (ProbeManager) probes.elementAt(i);
      // Use command and index as the key.
      if ((((CommunicationChannel) probe.getConnection()).lastCommand == ((CommunicationChannel) conn).lastCommand)
        && (((CommunicationChannel) probe.getConnection()).lastArg2 == ((CommunicationChannel) conn).lastArg2))
      {
        // See if hascode of connection are the same
        if (probe.getConnection().hashCode() == conn.hashCode())
        {
          return (false);
        }
        else
        {
          probe.stop();
          probes.setElementAt (new ProbeManager (conn, owner, this), i);
          return (true);
        }

      }
    }
    probes.addElement (new ProbeManager (conn, owner, this));
    return (true);
  }

  /**
   * Returns the first probe whose lastArg2 matches, or null.
   */
  public synchronized LabClient getConnectionById (int serNum)
  {
    ProbeManager probe = null;
    for (int i = 0; i < probes.size(); i++)
    {
      probe = (ProbeManager) probes.elementAt(i);
      if (((CommunicationChannel) probe.getConnection()).lastArg2 == serNum)
      {
        return (probe.getConnection());
      }
    }
    return (null);
  }

  public synchronized ProbeManager getProbeById (int serNum)
  {
    ProbeManager probe = null;
    for (int i = 0; i < probes.size(); i++)
    {
      probe = (ProbeManager) probes.elementAt(i);
      if (((CommunicationChannel) probe.getConnection()).lastArg2 == serNum)
      {
        return (probe);
      }
    }
    return (null);
  }

  public void wake()
  {
    waiter.signal();
  }

  public void run()
  {
    while (running)
    {
      waiter.awaitTimeout (1000 * 10); // wait up to 10 seconds or until signalled.
      probeAll();
    }
  }

  private synchronized void probeAll()
  {
    ProbeManager probe = null;
    for (int i = 0; i < probes.size(); i++)
    {
      probe = (ProbeManager) probes.elementAt (i);
      probe.startProbes();
    }
  }
}
