/*
 * Holds the identity of one connection, either a node or a user, as public fields along with a
 * last-seen time and a state, and can test whether two such records name the same endpoint.
 */
package unnamed;

public class ConnectionInfo {

  public ConnectionInfo(boolean r_isNode, int r_nodeID, int r_userID, String r_label, int r_connectionID)
  {
    isNode = r_isNode;
    userID = r_userID;
    nodeID = r_nodeID;
    label = r_label;
    connectionID = r_connectionID;
  }

  public boolean isNode;
  public int nodeID;
  public int userID;
  public String label;
  public int connectionID;
  public long lastSeen = -1;
  public int state = 0;


  // the label is not compared
  public boolean matches(ConnectionInfo other)
  {
      if (isNode != other.isNode) return false;
      if (nodeID != other.nodeID) return false;
      if (userID != other.userID) return false;
      if (connectionID != other.connectionID) return false;

      return true;
  }

  public String describe()
  {
    // A node description shows only nodeID, while a user description also shows userID and
    // connectionID.
    if (isNode)
    {
      return "Node (nodeID=" + nodeID + ")";
    }
    else
    return "User (nodeID=" + nodeID + ", userID=" + userID + ", connectionID=" + connectionID + ")";
  }


}
