/*
 * Builds request and response `Message` objects for a client/server protocol from database rows in
 * the Node, DeviceItem, GrantItem, GrantPermission, UserItem and Note tables. Each table is
 * written as one block: a boolean saying whether rows follow, then one parallel array per selected
 * column, so index i in every array describes the same row. Static handlers check an incoming
 * message's ID, read its parameters, run lookups and return a reply. The instance methods chain
 * through four shared `IntVector` fields: each query records IDs that a later step reads, so call
 * order matters and each build uses a fresh `MessageMaker`. Logging, serialization and
 * serialization test helpers complete the file.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lorlelin.service.messaging.Message;
import lorlelin.util.typeSpecificVector.IntVector;

public class MessageMaker 
{
    /**
     * Set by `queryGrantItems` to the distinct device IDs of its last non-empty result.
     * `loadUserWithConnection` reads it to load those devices. It is null until a grant query
     * returns rows.
     */
    private IntVector deviceItemIds;
    /**
     * Set by `queryDeviceItems` to the distinct node IDs of its last non-empty result.
     * `loadUserWithConnection` reads it to load those nodes.
     */
    private IntVector nodeIds;
    /**
     * Set by `queryGrantItems` to the distinct user IDs of its last non-empty result. It is read
     * as the user list for the final UserItem block, and `loadUserWithConnection` first merges it
     * with `ownerIds`.
     */
    private IntVector userItemIds;
    /**
     * Set by `queryNodes` to the owner column of its last non-empty result, one entry per node
     * row, so it is not de-duplicated.
     */
    private IntVector ownerIds;

    /**
     * Request 10010 for one user. It holds the leading int 10 and `true`, then the full user data
     * set from `loadUserData`. Returns null if any load step failed, so a partly filled message is
     * never returned.
     */
    public static Message buildUserMessage( int userID )
    {
        Message result = MessageFactory.createRequestMessage( 10010L );
        MessageMaker maker = new MessageMaker();
        
        result.addParameterInt( 10 );
        result.addParameterBoolean( true );
        if (!maker.loadUserData( userID, result )) {
            return null;
        }
        return result;
    }

    /**
     * Request 10008 for one node. It has the same leading pair as `buildUserMessage`, but the data
     * comes from the node-centred `saveUserData` chain. Returns null when that chain fails.
     */
    public static Message buildUserSnapshotMessage( int nodeID )
    {
        Message result = MessageFactory.createRequestMessage( 10008L );
        MessageMaker maker = new MessageMaker();
        
        result.addParameterInt( 10 );
        result.addParameterBoolean( true );
        if (!maker.saveUserData( nodeID, result )) {
            return null;
        }
        return result;
    }
    
    /**
     * Handles only message 10004, and returns null for any other ID. Parameters 0, 1 and 2 are the
     * user item ID, node ID and the client's user version. It delegates to
     * `buildConnectedUserMessage` and appends a log line for an exception, for a null result and
     * for a call slower than 10 seconds.
     */
    public static Message getUserMessage( Message msg )
    {
        if (msg.getMessageID() != 10004L) {
            return null;
        }

        long t1 = System.currentTimeMillis();
        
        final int userItemID = msg.getParameterInt( 0 );
        final int nodeID = msg.getParameterInt( 1 );
        final int clientUserVersion = msg.getParameterInt( 2 );
        Message result = null;
        
        // The catch turns any exception into a log line and leaves `result` null. An exception
        // therefore also triggers the null-result log below, giving two lines for one failure.
        try {
            result = MessageMaker.buildConnectedUserMessage( userItemID, nodeID, 
                    clientUserVersion );
        } catch(Exception ex) {
            String messageToLog =
                TimeUtil.formatMillis( "yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis() ) +
                "- MessageMaker.getUserMessage Error: userID=" + userItemID + " nodeID=" +
                nodeID + " " + ex;
            appendToLogFile( messageToLog );
        }
        
        if (result == null) {
            String messageToLog =
                TimeUtil.formatMillis( "yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis() ) +
                "- MessageMaker.getUserMessage Got NULL message: userID=" + userItemID + " nodeID=" +
                nodeID;
            appendToLogFile( messageToLog );
        }
            
        long t2 = System.currentTimeMillis();
        // Elapsed milliseconds, compared against 10000. Example: t1=1000 and t2=12500 give
        // dt=11500, which is logged as SLOW.
        int dt = (int)(t2 - t1);
        if (dt > 10000) {
            String messageToLog =
                TimeUtil.formatMillis( "yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis() ) +
                "- MessageMaker.getUserMessage SLOW: userID=" + userItemID + " nodeID=" +
                nodeID + " dt=" + dt;
            appendToLogFile( messageToLog );
        }
        return result;
    }
    
    /**
     * Opens the file in append mode on every call, writes one line and closes it, so no handle
     * stays open between calls. Any failure is printed, never thrown, so logging cannot break the
     * caller.
     */
    public static void appendToLogFile( String message )
    {
        try {
            FileOutputStream fos = new FileOutputStream( "c:\\bigProblem.txt", true );
            PrintWriter pw = new PrintWriter( fos );
            pw.println( message );
            // `PrintWriter` buffers its text, and closing only the underlying stream would not
            // push it out, so the flush must come first.
            pw.flush();
            fos.close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Response 10005. It first makes the node record this user as its connected user, writing only
     * when the stored value differs. It then compares the client's user version with the server's.
     * The status pair (10, changed) is always written, and the full user data follows only when
     * the versions differ. Returns null if that data load fails.
     */
    public static Message buildConnectedUserMessage( 
        final int userItemID, final int nodeID, final int clientUserVersion )
    {
        Message result = MessageFactory.createResponseMessage( 10005L );
        final int connectedUserID = DbQuery.queryIntByInt( 
                "Select CONNECTEDUSERITEMID from node where nodeid=?", nodeID, -1 );
        int userVersion;
        boolean changed;
        
        if (connectedUserID != userItemID) {
            DbQuery.executeUpdate( 
                    "update node set CONNECTEDUSERITEMID=? where nodeid=?", userItemID, nodeID );
        }
        
        userVersion = TransactionProcessor.getUserVersion( userItemID );
        // Example: a client holding version 7 while the server has 9 gets `changed=true` and the
        // full data. If both are 9, the reply holds only 10 and `false`.
        changed = (clientUserVersion != userVersion);
        addStatusParameter( result, changed );
        if (changed) {
            MessageMaker maker = new MessageMaker();
            if (!maker.loadUserData( userItemID, result )) {
                return null;
            }
        }
        return result;
    }
    
    /**
     * Writes the int 10 followed by the changed flag. This is the same leading pair that
     * `buildUserMessage` and `buildConnectionStatus` write inline.
     */
    public static void addStatusParameter( Message msg, boolean changed )
    {
        msg.addParameterInt( 10 );
        msg.addParameterBoolean( changed );
    }
    
    /**
     * Standard Java object serialization into a byte array. Returns null for a null message, and
     * also when an `IOException` occurs, after printing it. The 10000 passed in is only the
     * initial buffer size; the stream grows past it.
     */
    public static byte[] serializeMessage( Message message )
    {
        byte[] result = null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        
        if (message == null) {
            return null;
        }
        try {
            baos = new ByteArrayOutputStream( 10000 );
            oos = new ObjectOutputStream( baos );
            oos.writeObject( message );
            // `ObjectOutputStream` keeps block data buffered internally, so without this flush
            // `toByteArray` could miss the tail of the object.
            oos.flush();
            result = baos.toByteArray();
            baos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Accepts only message 10002. Parameter 0 is the node ID and parameter 1 the node version the
     * client already knows.
     */
    public static Message getConnectedUser( Message msg )
    {
        if (msg.getMessageID() != 10002L) {
            return null;
        }
        
        return buildConnectionStatus( msg.getParameterInt( 0 ), msg.getParameterInt( 1 ) );
    }
    
    /**
     * Response 10003, which starts with int 10. A node version of -1 replaces the whole reply with
     * notify message 100028, dropping that 10. A matching version adds `false`. A different
     * version adds `true` plus the node-centred data from `saveUserData`, and the result becomes
     * null if that load fails.
     */
    public static Message buildConnectionStatus( final int nodeID,
        final int knownNodeVersion )
    {
        Message result = MessageFactory.createResponseMessage( 10003L );
        int currentNodeVersion;
        
        result.addParameterInt( 10 );
        currentNodeVersion = TransactionProcessor.getNodeVersion( nodeID );
        if (currentNodeVersion == -1) {
            result = MessageFactory.createNotifyMessage( 100028L );
        } else if (knownNodeVersion == currentNodeVersion){
            result.addParameterBoolean( false );
        } else{
            result.addParameterBoolean( true );
            if (!new MessageMaker().saveUserData( nodeID, result )) {
                result = null;
            }
        }
        return result;
    }
    
    /**
     * Deletes the user item whose ID is parameter 0. Replies with message 10015, carrying the
     * boolean returned by `deleteUserItem`.
     */
    public static Message checkDeviceStatus( Message msg )
    {
        final boolean usedToExist = UserItemDatabase.deleteUserItem( msg.getParameterInt( 0 ) );
        final Message result = MessageFactory.createResponseMessage( 10015L );
        
        result.addParameterBoolean( usedToExist );
        return result;
    }
 
    
    /**
     * Borrows a pooled connection and runs the node-centred chain on it. On success the connection
     * goes back to the pool. On any `Throwable` it is closed instead and false is returned.
     * Nulling the variable after release marks it as handed back.
     */
    public boolean saveUserData( int nodeID, final Message addTo )
    {
        Connection connection = null;
        boolean successSoFar = false;
        
        try {
            connection = ConnectionManager2.getConnection();
            successSoFar = saveUserWithConnection( nodeID, addTo, connection );
            ConnectionManager2.releaseConnection( connection );
            connection = null;
        } catch(Throwable t) {
            ConnectionManager2.closeConnection( connection );
            t.printStackTrace();
            return false;
        }
        return successSoFar;
    }
    
    /**
     * Appends blocks in a fixed order that a reader must consume in sequence: the node, its
     * devices, the grants on those devices, their permissions, then the users named by those
     * grants. The last step reads `userItemIds`, which the grant step set. If no grants were found
     * it is still null here, and the user block is a single `false`. Only `SQLException` is caught
     * here; other exceptions reach `saveUserData`'s catch.
     */
    public boolean saveUserWithConnection( int nodeID, final Message addTo,
        Connection connection )
    {
        IntVector allDeviceItemIds;
        IntVector grantItemIds;
        
        try {
            loadNodeById( nodeID, addTo, connection );
            allDeviceItemIds = loadDeviceItemsForNode( nodeID, addTo, connection );
            // `allDeviceItemIds` is null when the node has no devices. The grant query then uses
            // DeviceItemID = -1 and writes an empty block.
            grantItemIds = loadGrantItemsByDeviceIds( allDeviceItemIds, addTo, connection );
            loadGrantPermissionsByGrantIds( grantItemIds, addTo, connection );
            loadUserItemsByIds( userItemIds, addTo, connection );
        } catch(SQLException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Same connection handling as `saveUserData`, wrapped around the user-centred chain.
     */
    public boolean loadUserData( int mioLiveUserItemID, final Message addTo )
    {
        Connection connection = null;
        boolean successSoFar = false;
        
        try {
            connection = ConnectionManager2.getConnection();
            successSoFar = loadUserWithConnection( mioLiveUserItemID, addTo, connection );
            ConnectionManager2.releaseConnection( connection );
            connection = null;
        } catch(Throwable t) {
            ConnectionManager2.closeConnection( connection );
            t.printStackTrace();
            return false;
        }        
        return successSoFar;
    }
    
    /**
     * User-centred chain, with blocks in this order: the user, the user's grants, their
     * permissions, the devices those grants point to (expanded with type-14 siblings), those
     * devices' nodes, the grants on devices where the user has permission code ≤1, those grants'
     * permissions, the users (grant users plus node owners), and the user's notes. Any exception
     * is logged and false is returned.
     */
    public boolean loadUserWithConnection( int mioLiveUserItemID,
        final Message addTo, Connection connection )
    {
        IntVector allGrantItemIds;

        try {
            loadUserItemById( mioLiveUserItemID, addTo, connection );
            // As a side effect this sets `deviceItemIds` and `userItemIds` from the user's own
            // grants, which the next lines read.
            allGrantItemIds = loadGrantItemsForUser( mioLiveUserItemID, addTo, connection );
            loadGrantPermissionsByGrantIds( allGrantItemIds, addTo, connection );
            // `queryDeviceItems` sets `nodeIds` here. If no grants were found, `deviceItemIds` is
            // null, a single `false` is written, and `nodeIds` stays null.
            loadDeviceItemsByIds( deviceItemIds, addTo, connection );
            // `queryNodes` sets `ownerIds` here, for the merge below.
            loadNodesByIds( nodeIds, addTo, connection );

            // Overwrites `allGrantItemIds`. A non-empty result also overwrites `deviceItemIds` and
            // `userItemIds`, so from here `userItemIds` reflects this second grant query if it
            // found rows, and the first one otherwise.
            allGrantItemIds = loadDeviceItemsForUser( mioLiveUserItemID, addTo, connection );
            loadGrantPermissionsByGrantIds( allGrantItemIds, addTo, connection );
            // Adds the node owners to the grant users. When no grant ever set `userItemIds`, the
            // owner list is used as it stands.
            if (userItemIds != null) {
                userItemIds.addNonDuplicates( ownerIds );
            } else {
                userItemIds = ownerIds;
            }
            loadUserItemsByIds( userItemIds, addTo, connection );
            loadNotesForUser( mioLiveUserItemID, addTo, connection );
        } catch (Exception ex) {
            String messageToLog =
                TimeUtil.formatMillis( "yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis() ) +
                "- MessageMaker.getUserMessage Problem adding data: userID=" + mioLiveUserItemID + " " + ex;
            appendToLogFile( messageToLog );
            ex.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    /* The given username is upper-cased before it is matched. */
    public static Message getUserItemByUsername( final Message msg )
    {
        // Response 10014. On a match it holds the user item ID, first name, last name, email,
        // username and attributes XML (nulls sent as ""), then the status. With no match it holds
        // a single -1. After any `Throwable` the resources are closed and the message is returned
        // as built so far, possibly without those fields. A null parameter 0 would throw on
        // `toUpperCase`, outside the try.
        final String query = "select useritemid, firstname, lastname, email, username, " + 
                "attributesxml, status from useritem where username=?";
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        final String username = msg.getParameterString( 0 ).toUpperCase();
        Message result = MessageFactory.createResponseMessage( 10014L );
                
        try {
            connection = ConnectionManager2.getConnection();
            statement = connection.prepareStatement( query );
            statement.setString( 1, username );
            resultSet = statement.executeQuery();
            // Only the first matching row is used.
            if (resultSet.next()) {
                result.addParameterInt( resultSet.getInt( 1 ) );
                result.addParameterString( getStringOrEmpty( resultSet, 2 ) );
                result.addParameterString( getStringOrEmpty( resultSet, 3 ) );
                result.addParameterString( getStringOrEmpty( resultSet, 4 ) );
                result.addParameterString( getStringOrEmpty( resultSet, 5 ) );
                result.addParameterString( getStringOrEmpty( resultSet, 6 ) );
                result.addParameterInt( resultSet.getInt( 7 ) );
            } else {
                result.addParameterInt( -1 );
            }
            
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;
            
            ConnectionManager2.releaseConnection( connection );
            connection = null;
        } catch(Throwable t) {
            ConnectionManager2.closeQuietly( resultSet, statement, connection );
        }
        return result;
    }
    
    /**
     * The int node ID is concatenated into the clause. All devices on that node are loaded, and
     * `nodeIds` is set.
     */
    public IntVector loadDeviceItemsForNode( int nodeID, final Message addTo, 
        Connection connection ) throws SQLException
    {
        String whereClause = "where NodeID=" + nodeID;
        
        return queryDeviceItems( whereClause, addTo, connection );
    }
    
    /* In addition to the passed-in deviceItemIds, we add all deviceItemIds of type 14
        that belong to the same node as any of the passed-in deviceItems. 
    */ 
    public IntVector loadDeviceItemsByIds( IntVector allDeviceItemIds, Message addTo,
        Connection connection ) throws SQLException
    {
        // A null or empty list writes the same single `false` that an empty query result would, so
        // readers see one block shape either way.
        if (allDeviceItemIds == null || allDeviceItemIds.size() == 0) {
            addTo.addParameterBoolean( false );
            return null;
        }
        
        // The IDs are wrapped in parentheses for an SQL IN list.
        String grantItemIdsClause = "(" + IntVector.getCSV( allDeviceItemIds.getArray() ) + ")";
        
        // Self-join: for every input device B, it finds each type-14 device A on B's node and adds
        // it to the same vector in place. The caller's vector, here the `deviceItemIds` field,
        // grows. Example: input [3] on node 7, with type-14 devices 9 and 11 on node 7, gives [3,
        // 9, 11].
        allDeviceItemIds.addNonDuplicates( DatabaseQueries.queryIntArrayOn( 
            "select A.deviceItemID from DeviceItem A, DeviceItem B where A.deviceType = 14 " +
            "and A.NodeID=B.NodeID AND B.DeviceItemID in " + grantItemIdsClause, connection ) );
        // The clause is rebuilt so the final select covers the expanded list.
        grantItemIdsClause = "(" + IntVector.getCSV( allDeviceItemIds.getArray() ) + ")";
        return queryDeviceItems( "where DeviceItemID in " + grantItemIdsClause, addTo, connection );
    }
    
    /**
     * Runs the device select with the caller's clause and gathers the seven columns into parallel
     * arrays. An empty result writes `false`, returns null and leaves `nodeIds` untouched.
     * Otherwise it writes `true` and the seven arrays, sets `nodeIds` to the distinct nodes, and
     * returns the device IDs in row order.
     */
    public IntVector queryDeviceItems( String whereClause, 
        Message addTo, Connection connection ) throws SQLException
    {
        IntVector result = new IntVector();
        IntVector deviceType_values = new IntVector();
        IntVector nodeID_values = new IntVector();
        StringVector name_values = new StringVector();
        StringVector description_values = new StringVector();
        IntVector flags_values = new IntVector();
        StringVector properties_values = new StringVector();
        PreparedStatement statement = connection.prepareStatement( 
                "select DeviceItemID, DeviceType, NodeID, Name, Description, flags, Properties " +
                "from DeviceItem " + whereClause );
        ResultSet resultSet = statement.executeQuery();
        
        while (resultSet.next()) {
            result.add( resultSet.getInt( 1 ) );
            deviceType_values.add( resultSet.getInt( 2 ) );
            nodeID_values.add( resultSet.getInt( 3 ) );
            name_values.addString( getStringOrEmpty( resultSet, 4 ) );
            description_values.addString( getStringOrEmpty( resultSet, 5 ) );
            flags_values.add( resultSet.getInt( 6 ) );
            properties_values.addString( getStringOrEmpty( resultSet, 7 ) );
        }
        resultSet.close();
        resultSet = null;
        statement.close();
        statement = null;
        if (result.size() == 0) {
            addTo.addParameterBoolean( false );
            return null;
        }
        addTo.addParameterBoolean( true );
        addTo.addParameterIntArray( result.getArray() );
        addTo.addParameterIntArray( deviceType_values.getArray() );
        addTo.addParameterIntArray( nodeID_values.getArray() );
        addTo.addParameterStringArray( name_values.toStringArray() );
        addTo.addParameterStringArray( description_values.toStringArray() );
        addTo.addParameterIntArray( flags_values.getArray() );
        addTo.addParameterStringArray( properties_values.toStringArray() );
        
        // `nodeIds` is replaced only after rows were found. `loadUserWithConnection` reads it
        // next.
        nodeIds = nodeID_values.getUniqueSubset();
        return result;
    }
    
    /**
     * Loads the one node with this ID. Through `queryNodes` it also sets `ownerIds` when the node
     * exists.
     */
    public IntVector loadNodeById( int nodeID, final Message addTo, 
        Connection connection ) throws SQLException
    {
        String whereClause = "where NodeID=" + nodeID;
        
        return queryNodes( whereClause, addTo, connection );
    }
    
    /**
     * The parameter hides the field of the same name; `loadUserWithConnection` passes the field in
     * explicitly. An empty or null list writes a single `false` without querying.
     */
    public IntVector loadNodesByIds( IntVector nodeIds, final Message addTo, 
        Connection connection ) throws SQLException
    {
        if (nodeIds == null || nodeIds.size() == 0) {
            addTo.addParameterBoolean( false );
            return null;
        }
        
        String whereClause = "where NodeID in (" + IntVector.getCSV( nodeIds.getArray() ) + ")";
        
        return queryNodes( whereClause, addTo, connection );
    }
    
    /**
     * Same block shape as `queryDeviceItems`, with eight node columns. A non-empty result sets
     * `ownerIds` to the raw owner column, one entry per node row, for merging into the user list.
     */
    public IntVector queryNodes( String whereClause, 
        Message addTo, Connection connection ) throws SQLException
    {
        IntVector result = new IntVector();
        IntVector versionNumber_values = new IntVector();
        StringVector name_values = new StringVector();
        StringVector description_values = new StringVector();
        IntVector ownerID_values = new IntVector();
        IntVector connectionID_values = new IntVector();
        IntVector authCode_values = new IntVector();
        IntVector flags_values = new IntVector();
        PreparedStatement statement = connection.prepareStatement( 
                "select NodeID, VersionNumber, Name, Description, OwnerID, " + 
                "ConnectionID, AuthCode, Flags " + 
                "from Node " + whereClause );
        ResultSet resultSet = statement.executeQuery();
        
        while (resultSet.next()) {
            result.add( resultSet.getInt( 1 ) );
            versionNumber_values.add( resultSet.getInt( 2 ) );
            name_values.addString( getStringOrEmpty( resultSet, 3 ) );
            description_values.addString( getStringOrEmpty( resultSet, 4 ) );
            ownerID_values.add( resultSet.getInt( 5 ) );
            connectionID_values.add( resultSet.getInt( 6 ) );
            authCode_values.add( resultSet.getInt( 7 ) );
            flags_values.add( resultSet.getInt( 8 ) );
        }
        resultSet.close();
        resultSet = null;
        statement.close();
        statement = null;
        
        if (result.size() == 0) {
            addTo.addParameterBoolean( false );
            return null;
        }
        addTo.addParameterBoolean( true );
        addTo.addParameterIntArray( result.getArray() );
        addTo.addParameterIntArray( versionNumber_values.getArray() );
        addTo.addParameterStringArray( name_values.toStringArray() );
        addTo.addParameterStringArray( description_values.toStringArray() );
        addTo.addParameterIntArray( ownerID_values.getArray() );
        addTo.addParameterIntArray( connectionID_values.getArray() );
        addTo.addParameterIntArray( authCode_values.getArray() );
        addTo.addParameterIntArray( flags_values.getArray() );

        // `ownerIds` is not passed through `getUniqueSubset` here, unlike the other ID fields.
        ownerIds = ownerID_values;
        return result;
    }
    
    /**
     * Loads the single user row for this ID. No field is changed.
     */
    public IntVector loadUserItemById( int mioLiveUserItemID, final Message addTo, 
        Connection connection ) throws SQLException
    {
        String whereClause = "where userItemID=" + mioLiveUserItemID;
        
        return queryUserItems( whereClause, addTo, connection );
    }
    
    /**
     * The parameter hides the `userItemIds` field; callers pass the field explicitly. An empty or
     * null list writes a single `false` without querying.
     */
    public IntVector loadUserItemsByIds( IntVector userItemIds, final Message addTo, 
        Connection connection ) throws SQLException
    {
        if (userItemIds == null || userItemIds.size() == 0) {
            addTo.addParameterBoolean( false );
            return null;
        }
        
        String whereClause = "where userItemID in (" + IntVector.getCSV( userItemIds.getArray() ) + ")";
        
        return queryUserItems( whereClause, addTo, connection );
    }
    
    /**
     * Fourteen UserItem columns as parallel arrays, using the same `false`/`true` block
     * convention. Unlike the device, node and grant queries, it updates no shared field.
     */
    public IntVector queryUserItems( String whereClause, 
        Message addTo, Connection connection ) throws SQLException
    {
        IntVector result = new IntVector();
        StringVector username_values = new StringVector();
        IntVector versionNumber_values = new IntVector();
        IntVector canID_values = new IntVector();
        IntVector connectionID_values = new IntVector();
        StringVector firstName_values = new StringVector();
        StringVector lastName_values = new StringVector();
        StringVector email_values = new StringVector();
        StringVector csName_values = new StringVector();
        IntVector port_values = new IntVector();
        IntVector authCode_values = new IntVector();
        IntVector keyID_values = new IntVector();
        StringVector attributesXml_values = new StringVector();
        IntVector status_values = new IntVector();
        PreparedStatement statement = connection.prepareStatement( 
                "select UserItemID, Username, VersionNumber, CanID, ConnectionID, " +
                "FirstName, LastName, email, csName, Port, AuthCode, KeyID, " +
                "attributesXml, status from UserItem " + whereClause );
        ResultSet resultSet = statement.executeQuery();
        
        while (resultSet.next()) {
            result.add( resultSet.getInt( 1 ) );
            // Username is read with plain `getString`, so a SQL NULL enters the array as null, not
            // "", unlike every other string column here.
            username_values.addString( resultSet.getString( 2 ) );
            versionNumber_values.add( resultSet.getInt( 3 ) );
            canID_values.add( resultSet.getInt( 4 ) );
            connectionID_values.add( resultSet.getInt( 5 ) );
            firstName_values.addString( getStringOrEmpty( resultSet, 6 ) );
            lastName_values.addString( getStringOrEmpty( resultSet, 7 ) );
            email_values.addString( getStringOrEmpty( resultSet, 8 ) );
            csName_values.addString( getStringOrEmpty( resultSet, 9 ) );
            port_values.add( resultSet.getInt( 10 ) );
            authCode_values.add( resultSet.getInt( 11 ) );
            keyID_values.add( resultSet.getInt( 12 ) );
            attributesXml_values.addString( getStringOrEmpty( resultSet, 13 ) );
            status_values.add( resultSet.getInt( 14 ) );
        }
        resultSet.close();
        resultSet = null;
        statement.close();
        statement = null;
        if (result.size() == 0) {
            addTo.addParameterBoolean( false );
            return null;
        }
        addTo.addParameterBoolean( true );
        addTo.addParameterIntArray( result.getArray() );
        addTo.addParameterStringArray( username_values.toStringArray() );
        addTo.addParameterIntArray( versionNumber_values.getArray() );
        addTo.addParameterIntArray( canID_values.getArray() );
        addTo.addParameterIntArray( connectionID_values.getArray() );
        addTo.addParameterStringArray( firstName_values.toStringArray() );
        addTo.addParameterStringArray( lastName_values.toStringArray() );
        addTo.addParameterStringArray( email_values.toStringArray() );
        addTo.addParameterStringArray( csName_values.toStringArray() );
        addTo.addParameterIntArray( port_values.getArray() );
        addTo.addParameterIntArray( authCode_values.getArray() );
        addTo.addParameterIntArray( keyID_values.getArray() );
        addTo.addParameterStringArray( attributesXml_values.toStringArray() );
        addTo.addParameterIntArray( status_values.getArray() );
        
        return result;
    }
    
    /**
     * Joins the user's grants to their permissions and keeps device IDs whose permission code is
     * ≤1. There is one entry per matching permission row, so a device can appear more than once.
     * The user ID is a bound parameter, not concatenated.
     */
    private IntVector getDeviceItemIdsForUser( int userItemID, 
        Connection connection ) throws SQLException
    {
        IntVector result = new IntVector( 10, 10 );
        PreparedStatement statement = connection.prepareStatement( 
                "select deviceItemID from GrantItem g, GrantPermission gp " +
                "where gp.PermissionCode <=1 AND " +
                  "gp.GrantItemID = g.GrantItemID AND " +
                  "g.UserItemID = ?" );
        ResultSet resultSet;
        
        statement.setInt( 1, userItemID );
        resultSet = statement.executeQuery();
        while (resultSet.next()) {
            result.add( resultSet.getInt( 1 ) );
        }
        resultSet.close();
        resultSet = null;
        statement.close();
        statement = null;
        return result;
    }
    
    /**
     * Writes a grant block, not a device block: the grants on every device this user holds
     * permission code ≤1 for, which can include other users' grants. Like every grant query, it
     * sets `deviceItemIds` and `userItemIds` when rows are found.
     */
    public IntVector loadDeviceItemsForUser( int userItemID, 
        final Message addTo, Connection connection ) throws SQLException
    {
        IntVector deviceItemIds = getDeviceItemIdsForUser( userItemID, connection );
        
        return loadGrantItemsByDeviceIds( deviceItemIds, addTo, connection );
    }
    
    /**
     * An empty or null list still runs the query, with DeviceItemID = -1. This relies on no device
     * having ID -1, so the result is empty and a single `false` is written, the same shape as the
     * short-circuit in `loadNodesByIds`.
     */
    public IntVector loadGrantItemsByDeviceIds( IntVector deviceItemIds, 
        final Message addTo, Connection connection ) throws SQLException
    {
        String whereClause;
        
        if (deviceItemIds == null || deviceItemIds.size() == 0) {
            whereClause = "where DeviceItemID = -1";
        } else {
            whereClause = "where DeviceItemID in (" +
                IntVector.getCSV( deviceItemIds.getArray() ) + ")";
        }
        return queryGrantItems( whereClause, addTo, connection );
    }
    
    /**
     * All grants held by this user. The user ID is concatenated as an int.
     */
    public IntVector loadGrantItemsForUser( int mioLiveUserItemID, 
        final Message addTo, Connection connection ) throws SQLException
    {
        String whereClause = "where UserItemID = " + mioLiveUserItemID;
        
        return queryGrantItems( whereClause, addTo, connection );
    }
    
    /**
     * Five grant columns as parallel arrays. A non-empty result overwrites `deviceItemIds` and
     * `userItemIds` with the distinct values of its device and user columns. Because the same
     * instance is reused across the chain, later grant queries replace what earlier ones recorded.
     */
    public IntVector queryGrantItems( String whereClause, 
        Message addTo, Connection connection ) throws SQLException
    {
        IntVector result = new IntVector();
        IntVector userItemID_values = new IntVector();
        IntVector deviceItemID_values = new IntVector();
        StringVector attributesXml_values = new StringVector();
        IntVector status_values = new IntVector();
        PreparedStatement statement = connection.prepareStatement( 
                "select GrantItemID, UserItemID, DeviceItemID, attributesXml, status " +
                "from GrantItem " + whereClause );
        ResultSet resultSet = statement.executeQuery();
        
        while (resultSet.next()) {
            result.add( resultSet.getInt( 1 ) );
            userItemID_values.add( resultSet.getInt( 2 ) );
            deviceItemID_values.add( resultSet.getInt( 3 ) );
            attributesXml_values.addString( getStringOrEmpty( resultSet, 4 ) );
            status_values.add( resultSet.getInt( 5 ) );
        }
        resultSet.close();
        resultSet = null;
        statement.close();
        statement = null;
        if (result.size() == 0) {
            addTo.addParameterBoolean( false );
            return null;
        }
        addTo.addParameterBoolean( true );
        addTo.addParameterIntArray( result.getArray() );
        addTo.addParameterIntArray( userItemID_values.getArray() );
        addTo.addParameterIntArray( deviceItemID_values.getArray() );
        addTo.addParameterStringArray( attributesXml_values.toStringArray() );
        addTo.addParameterIntArray( status_values.getArray() );
        deviceItemIds = deviceItemID_values.getUniqueSubset(); 
        userItemIds = userItemID_values.getUniqueSubset();
        return result;
    }
    
    /**
     * Same -1 fallback as `loadGrantItemsByDeviceIds`, so an empty grant list still yields exactly
     * one `false`.
     */
    public IntVector loadGrantPermissionsByGrantIds( IntVector grantItemIds, 
        final Message addTo, Connection connection ) throws SQLException
    {
        String whereClause;
        
        if (grantItemIds == null || grantItemIds.size() == 0) {
            whereClause = "where GrantItemID=-1";
        } else {
            whereClause = "where GrantItemID in (" + 
                IntVector.getCSV( grantItemIds.getArray() ) + ")";
        }
        return queryGrantPermissions( whereClause, addTo, connection );
    }

    /**
     * Three permission columns as parallel arrays. No shared field is changed, so this can be
     * called between other steps without disturbing them.
     */
    public IntVector queryGrantPermissions( String whereClause, 
        Message addTo, Connection connection ) throws SQLException
    {
        IntVector result = new IntVector();
        IntVector grantItemID_values = new IntVector();
        IntVector permissionCode_values = new IntVector();
        PreparedStatement statement = connection.prepareStatement( 
                "select GrantPermissionID, GrantItemID, PermissionCode " +
                "from GrantPermission " + whereClause );
        ResultSet resultSet = statement.executeQuery();
        
        while (resultSet.next()) {
            result.add( resultSet.getInt( 1 ) );
            grantItemID_values.add( resultSet.getInt( 2 ) );
            permissionCode_values.add( resultSet.getInt( 3 ) );
        }
        resultSet.close();
        resultSet = null;
        statement.close();
        statement = null;
        if (result.size() == 0) {
            addTo.addParameterBoolean( false );
            return null;
        }
        addTo.addParameterBoolean( true );
        addTo.addParameterIntArray( result.getArray() );
        addTo.addParameterIntArray( grantItemID_values.getArray() );
        addTo.addParameterIntArray( permissionCode_values.getArray() );
        return result;
    }
    
    /**
     * Notes of this user whose status is below 1500; notes with status 1500 or above are left out.
     */
    public IntVector loadNotesForUser( int userItemID, final Message addTo, 
        Connection connection ) throws SQLException
    {
        String queryPart = "where UserItemID = " + userItemID + 
            " AND status<" + 1500;
        
        return queryNotes( queryPart, addTo, connection );
    }
    
    /**
     * Nine Note columns. Creation times are read as longs and sent as a long array, and all other
     * numeric columns go as int arrays.
     */
    public IntVector queryNotes( String queryPart, 
        Message addTo, Connection connection ) throws SQLException
    {
        IntVector result = new IntVector();
        IntVector userItemID_values = new IntVector();
        LongVector creationTime_values = new LongVector();
        IntVector noteType_values = new IntVector();
        IntVector priority_values = new IntVector();
        StringVector bodyHtml_values = new StringVector();
        StringVector attributesXml_values = new StringVector();
        IntVector status_values = new IntVector();
        IntVector parentNoteID_values = new IntVector();
        PreparedStatement statement = connection.prepareStatement( 
                "select NoteID, UserItemID, CreationTime, NoteType, Priority, BodyHtml, " + 
                "attributesXml, Status, ParentNoteID from Note " + queryPart );
        ResultSet resultSet = statement.executeQuery();
        
        while (resultSet.next()) {
            result.add( resultSet.getInt( 1 ) );
            userItemID_values.add( resultSet.getInt( 2 ) );
            creationTime_values.addLong( resultSet.getLong( 3 ) );
            noteType_values.add( resultSet.getInt( 4 ) );
            priority_values.add( resultSet.getInt( 5 ) );
            bodyHtml_values.addString( getStringOrEmpty( resultSet, 6 ) );
            attributesXml_values.addString( getStringOrEmpty( resultSet, 7 ) );
            status_values.add( resultSet.getInt( 8 ) );
            parentNoteID_values.add( resultSet.getInt( 9 ) );
        }
        resultSet.close();
        resultSet = null;
        statement.close();
        statement = null;
        if (result.size() == 0) {
            addTo.addParameterBoolean( false );
            return null;
        }
        addTo.addParameterBoolean( true );
        addTo.addParameterIntArray( result.getArray() );
        addTo.addParameterIntArray( userItemID_values.getArray() );
        addTo.addParameterLongArray( creationTime_values.toLongArray() );
        addTo.addParameterIntArray( noteType_values.getArray() );
        addTo.addParameterIntArray( priority_values.getArray() );
        addTo.addParameterStringArray( bodyHtml_values.toStringArray() );
        addTo.addParameterStringArray( attributesXml_values.toStringArray() );
        addTo.addParameterIntArray( status_values.getArray() );
        addTo.addParameterIntArray( parentNoteID_values.getArray() );
        return result;
    }
    
    /* Really, just use getString, except that if it returns null, then it should
        return an empty string. */
    public static String getStringOrEmpty( ResultSet resultSet, int columnIndex ) throws SQLException
    {
        String result = resultSet.getString( columnIndex );
        
        if (result != null) {
            return result;
        } 
        return ""; 
    }
    
    /**
     * Parameters 0 and 1 are email and password, used to look up a user ID. For a positive ID
     * whose `isStatus512Set` check is false, delivery 9 is sent to that single user. Response
     * 10025 holds the accepted flag, then a destination email: the unverified address, falling
     * back to the main email, or "failed" when not accepted.
     */
    public static Message resendVerificationEmails( Message msg )
    {
        final String email = msg.getParameterString( 0 );
        final String password = msg.getParameterString( 1 );
        boolean acceptedRequest = false;
        final int userID = UserItemQueries.getUserItemIdByLogin( email, password );
        
        // Zero or negative results from the login lookup are treated as rejection.
        if (userID > 0 && (!UserItemQueries.isStatus512Set( userID ))) {
            IntVector toArray = new IntVector();
            
            toArray.add( userID );
            try {
                MessageDeliveryManager.deliverToSelectedUsers( 9, toArray );
            } catch(Exception ex) {
                ex.printStackTrace();
                StringWriter sw = new StringWriter();
                ex.printStackTrace( new PrintWriter( sw ) );
                System.out.println( "==== Oops, resend Verification emails throws an Exception: " +
                        sw.toString() );
            }
            // The request counts as accepted even when delivery threw, because the exception is
            // only printed.
            acceptedRequest = true;
        }
        
        Message result = MessageFactory.createResponseMessage( 10025L );
        
        result.addParameterBoolean( acceptedRequest );
        String destinationEmail = "failed";
        if (acceptedRequest) {
            destinationEmail = UserItemQueries.getUnverifiedEmail( userID );
            // Example: an unverified email of null or "" falls back to `getEmail` for the same
            // user.
            if (destinationEmail == null || destinationEmail.length() == 0) {
                destinationEmail = UserItemQueries.getEmail( userID );
            }
        }
        result.addParameterString( destinationEmail );
        return result;
    }
    
    /* Returns -6 for login when login is locked out */
    public static Message handleLogin( Message msg )
    {
        // Parameters 0 and 1 are username and password. Response 10001 holds the lookup result
        // (user ID or negative code), the verified flag and the email, with "" in place of null. A
        // result of exactly -4 skips the email, verification and request-log lookups, so `false`
        // and "" are sent. Any other value, including other negative codes, logs a login request.
        final String username = msg.getParameterString( 0 );
        final String password = msg.getParameterString( 1 );
        int result = UserItemQueries.getUserItemIdByLogin( username, password );
        String email = null;
        boolean isAccountVerified = false;
        
        if (result != -4) {
            final boolean isLoginLockout = false;
            
            email = UserItemQueries.getEmail( result );
            isAccountVerified = UserItemQueries.isStatus512Set( result );
            if (isLoginLockout) {
                if (!isAccountVerified) {
                    UserRequestLog.insertRequest( "MIONET_LOGIN_BLOCKED", result );
                    result = -6;
                } else {
                    UserRequestLog.insertRequest( "MIONET_LOGIN", result );
                }
            } else {
                UserRequestLog.insertRequest( "MIONET_LOGIN", result );
            }
        }
        
        Message outMsg = MessageFactory.createResponseMessage( 10001L );
        
        outMsg.addParameterInt( result );
        outMsg.addParameterBoolean( isAccountVerified );
        outMsg.addParameterString( (email == null) ? "" : email );
        
        return outMsg;
    }

    /**
     * Parameters 0 to 2 are user, node and key IDs. A connection record is found or created for
     * them and this server port, and -1 means no connection. The connection is then joined to its
     * can and connection server. Response 10017 carries can ID, auth code, can key ID, server
     * address, port and connection ID, in that order.
     */
    public static Message getConnectionInfo( long serverPort, Message msg ) 
    {
        final int userID = msg.getParameterInt( 0 );
        final int nodeID = msg.getParameterInt( 1 );
        final int keyID = msg.getParameterInt( 2 );
        final int connectionID =  UserItemDatabase.findOrCreateConnection(
                userID, keyID, nodeID, serverPort );

        if (connectionID == -1) {
            // Failure replies are notify messages that reuse the success response's ID 10017.
            return MessageFactory.createNotifyMessage( 10017L );
        }

        final String query = "select Can.canID, authcode, can.keyID, IPAddress, Port " +
            "from can, connection, connectionserver where " +
                "can.canID=connection.canID AND connectionServer.connectionServerID = can.connectionserverID " +
                "AND CONNECTIONID=?";
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        int canId = -1;
        int authCode = -1;
        int canKeyId = -1;
        String serverAddress = null;
        int connectionServerPort = -1;

        try {
            connection = ConnectionManager2.getConnection();
            statement = connection.prepareStatement( query );
            statement.setInt( 1, connectionID );
            resultSet = statement.executeQuery();
            // If no row joins, the reply still goes out with -1 values and a null address. Only
            // the first row is used.
            if (resultSet.next()) {
                canId = resultSet.getInt( 1 );
                authCode = resultSet.getInt( 2 );
                canKeyId = resultSet.getInt( 3 );
                serverAddress = resultSet.getString( 4 );
                connectionServerPort = resultSet.getInt( 5 );
            }
            resultSet.close();
            resultSet = null;
            statement.close();
            statement = null;
            ConnectionManager2.releaseConnection( connection );
            connection = null;
        } catch(Throwable t) {
            // Any database failure closes the resources and returns the same notify reply as a
            // failed connection lookup.
            ConnectionManager2.closeQuietly( resultSet, statement, connection );
            return MessageFactory.createNotifyMessage( 10017L );
        }

        /* Result parameters:
            CAN.canid
            CAN.authCode
            CAN.keyID
            Connection Server.ipAddress
            Port
            connectionID
        */
        Message result = MessageFactory.createResponseMessage( 10017L );

        result.addParameterInt( canId );
        result.addParameterInt( authCode );
        result.addParameterInt( canKeyId );
        result.addParameterString( serverAddress );
        result.addParameterInt( connectionServerPort );
        result.addParameterInt( connectionID );
        return result;
    }
    
    /**
     * Runs only the read half. The files must already exist from an earlier `writeTestSerials`
     * run.
     */
    public static void main( String[] args )
    {
        readTestSerials();
    }
    
    /**
     * Uses Java serialization to write an `IntVector` holding 42, and a notify message 42 with int
     * parameter 42, to two fixed files. `readTestSerials` expects exactly these types in these
     * files.
     */
    public static void writeTestSerials()
    {
        
        try {
            IntVector iv = new IntVector( 5, 5 );
            iv.add( 42 );
            FileOutputStream fos = new FileOutputStream( "c:\\testSerial.bin" );
            ObjectOutputStream oos = new ObjectOutputStream( fos );
            oos.writeObject( iv );
            fos.close();
            Message msg = MessageFactory.createNotifyMessage( 42L );
            msg.addParameterInt( 42 );
            fos = new FileOutputStream( "c:\\testSerial2.bin" );
            oos = new ObjectOutputStream( fos );
            oos.writeObject( msg );
            fos.close();
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads the two files back in the order and types `writeTestSerials` wrote, then prints the
     * values. A missing file or wrong type is caught and printed.
     */
    public static void readTestSerials()
    {
        try {
            FileInputStream fis = new FileInputStream( "c:\\testSerial.bin" );
            ObjectInputStream ois = new ObjectInputStream( fis );
            IntVector iv = (IntVector)ois.readObject();
            fis.close();
            IntVector.displayArray( iv.getArray() );
            
            fis = new FileInputStream( "c:\\testSerial2.bin" );
            ois = new ObjectInputStream( fis );
            Message msg = (Message)ois.readObject();
            fis.close();
            System.out.println( "Got: " + msg.getParameterInt( 0 ) );
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
