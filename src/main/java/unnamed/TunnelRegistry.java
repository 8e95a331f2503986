package unnamed;

import java.util.Vector;

/**
 * This class tracks the tunnels that have been opened and provides the
 * basic mechanism used to access tunnels given the tunnel identifier.
 */
public class TunnelRegistry {

  public static boolean debug = true;

  private Vector tunnels = null;

  /**
   * Create a new, empty tunnel registry.
   */
  public TunnelRegistry() {
    // Initial capacity is 32, and the vector grows by 32 at a time.
    tunnels = new Vector(32, 32);
  }

  /**
   * Add the specified tunnel to the registration list, replacing and
   * returning any tunnel with the same identifier.
   */
  public synchronized MappedNetworkInfo register(MappedNetworkInfo ti) {
    MappedNetworkInfo t = null;
    MappedNetworkInfo u = null;

    // A linear scan by tunnel id; at most one entry is kept per id, so the first match is the only
    // one.
    for(int i = 0; i < tunnels.size(); i++) {
      t = (MappedNetworkInfo)tunnels.elementAt(i);
      if(t.getTunnelId() == ti.getTunnelId()) {
        u = t;
        tunnels.removeElementAt(i);
        break;
      }
    }

    // The new tunnel is always appended, whether or not it replaced an old entry.
    tunnels.addElement(ti);

    if(debug) {
      System.out.println("     (TunnelRegistry) add, new: " + ti.getTunnelId() + ", old:" + ((u == null) ? "None" : "" + u.getTunnelId()));
    }

    // Returns the replaced tunnel, or null if none had this id.
    return u;
  }

  /**
   * Remove the specified tunnel from the registration list.
   */
  public synchronized void unregister(long id) {
    MappedNetworkInfo ni = null;

    // An unknown id is ignored.
    for(int i = 0; i < tunnels.size(); i++) {
      ni = (MappedNetworkInfo)tunnels.elementAt(i);
      if(ni.getTunnelId() == id) {
        tunnels.removeElementAt(i);
        if(debug) {
          System.out.println("     (TunnelRegistry) remove: " + ni.getTunnelId());
        }
        return;
      }
    }
  }

  /**
   * Find a tunnel with the specified identifier.
   */
  public synchronized MappedNetworkInfo find(long id) {
    MappedNetworkInfo ni = null;

    for(int i = 0; i < tunnels.size(); i++) {
      ni = (MappedNetworkInfo)tunnels.elementAt(i);
      if(ni.getTunnelId() == id) {
        return ni;
      }
    }
    return null;
  }

  /**
   * Return the number of tunnels currently in this registry.
   */
  public synchronized int size() {
    return tunnels.size();
  }

}

/* end of source file */
