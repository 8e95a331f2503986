/*
 * Creates Can and Connection rows and reads per-can settings from the database. createCan asks
 * ConnectionServerSelector for a server that covers the requested time window. It has a new
 * CryptoKey built and saved for the can's key type, then inserts the Can row on the caller's
 * connection without committing. createConnection and createConnectionWithStatus each borrow their
 * own connection from ConnectionManager2, insert a Connection row carrying a fresh random auth
 * code, and commit or roll back depending on whether the insert produced an id. Each failure on
 * these paths is reported as -1 rather than as an exception.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CanManager {
  /**
   * @param p_canID the Can associated with your connection
   * @return the internal server class name
   */
  public static String getInternalServerClassName(int p_canID)
  {
    return DbQuery.queryStringByInt("select InternalServerClassName from can, cantype where can.canID=? and cantype.cantypeid=can.cantypeid", p_canID, (String)null);
  }


  /**
   *
   * @param p_canID the can associated with your connection
   * @return the asmName
   */
  public static String getAsmName(int p_canID)
  {
    return DbQuery.queryStringByInt("select ASMNAME from can, cantype where can.canID=? and cantype.cantypeid=can.cantypeid", p_canID, (String) null);

  }

  /**
   * @param p_canID
   * @return keyID
   */

   public static int getKeyId(int p_canID)
   {
     return DbQuery.queryIntByInt("select KeyID from can where can.canID=?",p_canID, -1);

   }



  public static long getMaxDuration(int canId)
  {
    // canId is not consulted; every can reports Long.MAX_VALUE.
    return Long.MAX_VALUE;
  }

  public static int createCan(long startTime, long duration, int canUserTypeId, Connection dbConnection)
  {
    // -1 here covers every failure in the chain: no connection server for the window, no key, or a
    // failed insert.
    int canId = insertCanForUserType(canUserTypeId,startTime,duration,dbConnection);
    if(canId == -1)
    {
      return -1;
    }
    System.out.println("Created Can: " + canId);
    return canId;
  }


  public static int insertConnection(int canId, int canUserTypeId,long startTime,long duration,String userName, Connection dbConnection,int connectionIndex,int isOnline) {
    // A random int from Authentication2's SecureRandom; Authentication2.isConnectionValid later
    // compares a caller-supplied code with this stored value.
    int authCode = Authentication2.nextRandom();
    int experimentID = -1;
    int labUseAuthID = -1;
    int connectionID = IdGenerator.nextId(dbConnection);
    String sqlStatement = "INSERT INTO Connection (ConnectionID, AuthCode, CanID, CanUserTypeID, LabUseAuthID, Username, StartTime, "
    		+ "Duration, ConnectionIndex, isOnline) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    PreparedStatement pstmt = null;
    try {
      pstmt = dbConnection.prepareStatement(sqlStatement);
      pstmt.setLong(1, connectionID);
      pstmt.setInt(2, authCode);
      pstmt.setInt(3, canId);
      pstmt.setInt(4, canUserTypeId);
      pstmt.setInt(5, labUseAuthID);
      pstmt.setString(6, userName);
      pstmt.setLong(7,startTime);
      pstmt.setLong(8,duration);
      pstmt.setInt(9,connectionIndex);
      pstmt.setInt(10,isOnline);
      // There is no commit here; createConnection and createConnectionWithStatus commit or roll
      // back on the same connection.
      pstmt.execute();
      pstmt.close();
      pstmt = null;
    } catch (SQLException sqle) {
      sqle.printStackTrace();
      // Any SQL failure becomes -1, which is the signal the create methods use to roll back.
      connectionID = -1;
    }
    return connectionID;
  }

  public static int createConnection(int canId, int canUserTypeId,long startTime,long duration,String userName,int connectionIndex) {
    Connection dbConnection = null;
    int connectionID = -1;
    try {
      dbConnection = ConnectionManager2.getConnection();
      // isOnline is fixed at 0 here; createConnectionWithStatus lets the caller choose it.
      connectionID = insertConnection(canId, canUserTypeId,startTime,duration,userName,dbConnection,connectionIndex,0);
      if (connectionID == -1) {
        dbConnection.rollback();
      } else {
        dbConnection.commit();
      }
      ConnectionManager2.releaseConnection(dbConnection);
      return connectionID;
    } catch (Exception ex) {
      // Any exception, including one from commit or rollback, sends the connection to
      // closeConnection instead of releaseConnection and yields -1.
      ConnectionManager2.closeConnection(dbConnection);
      return -1;
    }
  }

  public static int createConnectionWithStatus(int canId, int canUserTypeId,long startTime,long duration,String userName,int connectionIndex,int isOnline) {
    Connection dbConnection = null;
    int connectionID = -1;
    try {
      dbConnection = ConnectionManager2.getConnection();
      
      connectionID = insertConnection(canId, canUserTypeId,startTime,duration,userName,dbConnection,connectionIndex,isOnline);
      if (connectionID == -1) {
        dbConnection.rollback();
      } else {
        dbConnection.commit();
      }
      ConnectionManager2.releaseConnection(dbConnection);
      return connectionID;
    } catch (Exception ex) {
      ConnectionManager2.closeConnection(dbConnection);
      return -1;
    }
  }


  private static int insertCanForUserType(int p_canUserTypeID,long startTime,long duration,Connection p_dbConnection)
  {
    // The server must cover the whole window from startTime to startTime+duration. For example,
    // start 1000 and duration 500 give the range 1000 to 1500.
    int connectionServerID = ConnectionServerSelector.selectConnectionServerForCanType(p_canUserTypeID,startTime,startTime+duration);

    if (connectionServerID == -1)
    { //no valid connection server has been found. return -1
      return -1;
    }

    return CanManager.insertCan(p_canUserTypeID,connectionServerID,p_dbConnection);
  }

  /**
   * Inserts a new Can record with the given Can User Type and Connection Server ID.  A new key is generated for the Can.
   * @param p_canUserTypeID The ID of type of can being inserted.
   * @param p_connectionServerID The ID of the ConnectionServer that contains this can.
   * @return The ID of the Can, or -1 if no ID could be obtained.
   */
  private static int insertCan(int p_canUserTypeID, int p_connectionServerID,Connection p_dbConnection)
  {
    int canID = -1;

    // The key is resolved before an id is drawn for the can, so a failed key lookup stops the
    // insert early.
    int keyTypeID = lookupKeyTypeId(p_canUserTypeID);
    if (keyTypeID == -1)
    {
      return -1;
    }

    try
    {
      canID = IdGenerator.nextId(p_dbConnection);
      // INSERT ... SELECT copies CanTypeID from the matching CanUserType row; the quoted canTypeID
      // is a column name, while the other values are spliced in as numbers.
      String query = "INSERT INTO Can (CanID, CanTypeID, ConnectionServerID, KeyID) (SELECT " + canID + ", " + "canTypeID" + ", " + p_connectionServerID + ", " + keyTypeID + " FROM CanUserType WHERE CanUserTypeID=" + p_canUserTypeID + ')';
      // commitAll is false, so the row stays uncommitted until the caller commits on
      // p_dbConnection.
      DatabaseQueries.executeStatement(query,false,p_dbConnection);
    }
    catch (Exception e) {
      e.printStackTrace();
      canID = -1;
    }
    return canID;
  }

  private static int lookupKeyTypeId(int p_canUserTypeID)
  {
    // Joins CanUserType to CanType to find the key type, falling back to -1 when there is no row
    // or the query fails.
    int keyTypeId = DatabaseQueries.queryIntOrDefault("select keyTypeID from CanType, CanUserType where CanUserType.canTypeID=CanType.CanTypeID AND CanUserTypeID=" + p_canUserTypeID, -1);

    return resolveKey(keyTypeId);
  }

  private static int resolveKey(int p_keyTypeID)
  {
    int result = -1;

    try
    {
      // Builds and saves a new key of that type and returns the key's own id, which insertCan
      // writes into the Can's KeyID column; any exception gives -1.
      CryptoKey key = new CryptoKey(new KeyType(p_keyTypeID));
      result = key.getKeyId();
      key.save();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      result = -1;
    }

    return result;
  }


}
