package unnamed;

import java.util.Vector;

/**
 * Ordered list of name-to-handler entries. init must run before any other call, and after clear
 * every call fails until init runs again.
 */
public class InternalServerRegistry
{
  private Vector entries = null;

  public void init()
  {
    entries = new Vector(8,8);
  }

  public void clear()
  {
    entries.removeAllElements();
    entries = null;
  }

  /**
   * Null, empty or already present names and null handlers are ignored silently, so each name
   * appears at most once.
   */
  public synchronized void addServer(String serverName, ServiceHandler serverInstance)
  {
    if(serverInstance == null) {
      return;
    }
    if(serverName == null) {
      return;
    }
    if(serverName.equals("")) {
      return;
    }
    if(containsServer(serverName) == true) {
      return;
    }
    
    ConnectionInfo2 connection = new ConnectionInfo2();
    connection.setName(serverName);
    connection.setSession(serverInstance);
    entries.addElement(connection);
  }
  public synchronized void removeServer(String serverName)
  {
    if(serverName == null) {
      return;
    }
    
    ConnectionInfo2 connection = null;

    for(int i = 0; i < entries.size(); ++i) {
      connection = (ConnectionInfo2)entries.elementAt(i);
      
      if((connection.getName()).equals(serverName)) {
        entries.removeElementAt(i);
        return;
      }
    }
  }

  /**
   * Matches by hashCode, not identity, so a different handler with an equal hash code can be
   * removed instead.
   */
  public synchronized void removeServerByInstance(ServiceHandler serverInstance)
  {
    if(serverInstance == null) {
      return;
    }
    
    ConnectionInfo2 connection = null;

    for(int i = 0; i < entries.size(); ++i) {
      connection = (ConnectionInfo2)entries.elementAt(i);
      
      if((connection.getSession()).hashCode() == serverInstance.hashCode()) {
        entries.removeElementAt(i);
        return;
      }
    }
  }

  /**
   * Throws if any stored entry has a null name, which addServer never stores.
   */
  public synchronized boolean containsServer(String serverName)
  {
    for(int i = 0; i < entries.size(); ++i) {
      ConnectionInfo2 connection = (ConnectionInfo2)entries.elementAt(i);
      if((connection.getName()).equals(serverName)) {
        return true;
      }
    }
    
    return false;
  }
}
