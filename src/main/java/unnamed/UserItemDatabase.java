package unnamed;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lorlelin.service.messaging.Message;
import lorlelin.util.typeSpecificVector.IntVector;

/**
 * Holds no state of its own; every method is static and works only through its arguments, the
 * database and the helper classes it calls.
 */
public class UserItemDatabase {

    
    /**
     * Like the other one-column setters below, this passes the SQL to DbQuery.executeUpdate with
     * the new value first and the id last, matching the placeholder order, and returns that
     * helper's boolean; no Connection is passed, so connection handling rests with the helper.
     */
    public static boolean updatePassword(int useritemid, String password) {
        return DbQuery.executeUpdate("update UserItem set password=? where UserItemID=?", password, useritemid);
    }
    
    public static boolean updateUsername(int useritemid, String username) {
        return DbQuery.executeUpdate("update UserItem set username=? where UserItemID=?", username, useritemid);
    }
    
    /**
     * Takes the numeric status directly; insertUserItemRecord is the only method here that
     * converts a status name through StatusFlags.
     */
    public static boolean updateStatus(int useritemid, int status) {
        return DbQuery.executeUpdate("update UserItem set status=? where UserItemID=?", status, useritemid);
    }

    /**
     * Unlike updateStatus, this runs on the caller's Connection, so the change belongs to the
     * caller's transaction and is committed only when the caller commits; the id is passed as a
     * long in this call.
     */
    public static boolean updateStatusWithConnection(int useritemid, int status, Connection aConnection) {
        return DbQuery.executeUpdate("update UserItem set status=? where UserItemID=?", status, (long) useritemid, aConnection);
    }
    
    public static boolean updateLocale(int useritemid, String locale) {
        return DbQuery.executeUpdate("update UserItem set locale=? where UserItemID=?", locale, useritemid);
    }

    public static boolean updateName(int useritemid, String firstName, String lastName) {
        return DbQuery.executeUpdate("update UserItem set firstName=?, lastName=? where UserItemID=?", firstName, lastName, useritemid);
    }

    /**
     * The flag picks the target column: true writes the address to unverifiedemail and leaves
     * email as it is until verifyUserEmail copies it across; false overwrites email directly.
     */
    public static boolean updateEmail(int useritemid, String email, boolean toUnverifiedEmail) {
        if (toUnverifiedEmail) {
            return DbQuery.executeUpdate("update UserItem set  unverifiedemail=? where UserItemID=?", email, useritemid);
        } else {
            return DbQuery.executeUpdate("update UserItem set  email=? where UserItemID=?", email, useritemid);
        }
    }

    /**
     * Writes four columns in one statement, so they change together or not at all; status is the
     * numeric code, not a name.
     */
    public static boolean updateNameEmailStatus(int useritemid, String firstName, String lastName, String email, int status) {
        return DbQuery.executeUpdate("update UserItem set firstName=?, lastName=?, email=?, status=? where UserItemID=?", firstName, lastName, email, status, useritemid);
    }

    /**
     * Targets the userreferralinfo table rather than UserItem, so it changes nothing for a user
     * who has no referral row yet from one of the insertReferralInfo methods.
     */
    public static boolean updateSignupDate(int useritemid, long signupDate) {
        return DbQuery.executeUpdate("update userreferralinfo set signupdate=? where UserItemID=?", signupDate, useritemid);
    }
    
    /**
     * The emails argument is stored in the allowEmails column, and username, password, names and
     * locale are all overwritten in the same statement.
     */
    public static boolean updateAccountDetails(int useritemid, String username, String password, String firstName,String lastName, String emails, String locale, String extra) {
        return DbQuery.executeUpdate("update UserItem set username=?, password=?, firstName=?, lastName=?, allowEmails=?,locale=? where UserItemID=?", username, password, firstName, lastName, emails, locale, useritemid);
    }

    public static boolean updateSalesForceLoginInfo2(int userItemID, String sfUsername, String sfContactID, String sfCSSID) {
        // Prints the three values before writing them to the sfusername, sfcontactid and sfcssid
        // columns of the user item.
        System.out.println("***updateSalesForceLoginInfo()***" + "sfUsername: " + sfUsername + " sfContactId: " + sfContactID + " sfCssId: " + sfCSSID);
        return DbQuery.executeUpdate("update UserItem set sfusername=?, sfcontactid=?, sfcssid=? where UserItemID=?", sfUsername, sfContactID, sfCSSID, userItemID);
    }

    
    /**
     * Deletion goes through the transaction processor rather than direct SQL: the id is handed to
     * markNodeForDeletion as a node id, which appends delete entries for that node and for every
     * device, grant item and permission beneath it, and appendDeleteAll is added after them before
     * the message is built.
     */
    public static boolean deleteUserItem(int iUserItemID) {
        TransactionRequest tr = new TransactionRequest();
        markNodeForDeletion(iUserItemID, tr);
        tr.appendDeleteAll();
        boolean ret = false;
        Message m  = tr.getMessage();
        // processTransaction is called with the fixed arguments 2 and -1; the outcome is decided
        // only by the ID of the reply message.
        Message reply = TransactionProcessor.getInstance().processTransaction(m, 2, -1);
        
        // Only these two reply IDs count as success; any other reply ID yields false.
        if (reply.getMessageID() == 10007L || reply.getMessageID() == 10027L) {
            ret = true;
        }
        
        return ret;
        
    }

    /** creates a node for the given user item together with its default devices,
     ** and returns the node id (-1 if no node was created).
     */
    public static int insertUserItem(int useritemid, String name, String desc, boolean camera, boolean desktop, String[] zones, String[] zoneids) {
        System.out.println("Inserting for " + useritemid + " name: " + name + " desc: " + desc);
        TransactionRequest tr = new TransactionRequest();
        // ret stays -1 until insertNode returns and is set back to -1 if anything later throws, so
        // a node id is returned only after the commit and the release have both completed.
        int ret = -1;
        Connection aConnection = null;
        try {
            // One connection carries the node, its connection row and all default devices, so they
            // become visible together with the single commit below.
            aConnection = ConnectionManager2.getConnection();
            ret = insertNode(useritemid, name, desc, false, aConnection, tr);
            // If zones is null, or zoneids is shorter than zones, the runtime exception thrown
            // inside insertDefaultDevices ends up in the catch below.
            insertDefaultDevices(ret, aConnection, tr, camera, desktop, zones, zoneids);
            aConnection.commit();
            ConnectionManager2.releaseConnection(aConnection);
        }
        catch(Throwable t) {
            t.printStackTrace();
            ConnectionManager2.closeConnection(aConnection);
            ret = -1;
        }
        return ret;
    }
    
    /**
     * Wraps the id in a one-element array so single and batch deletion share the cascade in
     * markNodesForDeletion; the other single-id mark methods below do the same.
     */
    public static void markNodeForDeletion(int nodeid,  TransactionRequest tr){
        markNodesForDeletion(new int[]{nodeid}, tr);
    }
    
    /**
     * Order matters: the nodes' device items are looked up and marked first, which in turn marks
     * their grant items and grant permissions, and only then are the nodes appended, so the
     * request lists grant permissions, then grant items, then device items, then nodes.
     */
    public static void markNodesForDeletion(int[] nodeids, TransactionRequest tr) {
        if (nodeids == null) {
            return;
        }
        int idlen = nodeids.length;
        
        // The whole id array is handed to the helper as the in-list; if the helper returns null,
        // markDeviceItemsForDeletion returns at once and the node entries below are still
        // appended.
        int[] deviceitemids = DbQuery.queryIntArrayWithCsv("select deviceitemid from deviceitem where nodeid in ?", nodeids);
        markDeviceItemsForDeletion(deviceitemids, tr);
        
        for (int i = 0; i < idlen; i++) {
            int id = nodeids[i];
            // log to be deleted
            if (tr != null) {
                tr.appendDelete(1, id);
            }
        }
    }
    
    public static void markDeviceItemForDeletion(int deviceitemid, TransactionRequest tr) {
        markDeviceItemsForDeletion(new int[]{deviceitemid}, tr);
    }
    
    public static void markDeviceItemsForDeletion(int[] deviceitemids, TransactionRequest tr) {
        if (deviceitemids == null) {
            return;
        }
        int idlen = deviceitemids.length;
        
        // Grant items for all the given devices are collected in one query and marked before the
        // devices themselves, keeping children ahead of parents in the request.
        int[] grantitemids = DbQuery.queryIntArrayWithCsv("select grantItemID from GrantItem where deviceItemID in ?", deviceitemids);
        markGrantItemsForDeletion(grantitemids, tr);
        
        for (int i = 0; i < idlen; i++) {
            int id = deviceitemids[i];
            // log to be deleted
            if (tr != null) {
                // Tag 0 is the tag insertDeviceItem appends for a new device row.
                tr.appendDelete(0, id);
            }
        }
    }
    
    public static void markGrantItemForDeletion(int grantitemid, TransactionRequest tr) {
        markGrantItemsForDeletion(new int[]{grantitemid}, tr);
    }

    public static void markGrantItemsForDeletion(int[] grantitemids, TransactionRequest tr) {
        if (grantitemids == null) {
            return;
        }
        int idlen = grantitemids.length;
        
        // Permissions are marked before their grant items so that they come earlier in the
        // request.
        int[] grantpermissionids = DbQuery.queryIntArrayWithCsv("select grantPermissionID from GrantPermission where grantItemID in ?", grantitemids);
        markGrantPermissionsForDeletion(grantpermissionids, tr);
        
        for (int i = 0; i < idlen; i++) {
            int id = grantitemids[i];
            // log to be deleted
            if (tr != null) {
                // Tag 3 is the tag insertDeviceItem appends for a new grant item row.
                tr.appendDelete(3, id);
            }
        }
    }
    
    public static void markGrantPermissionForDeletion(int grantpermissionid, TransactionRequest tr) {
        markGrantPermissionsForDeletion(new int[]{grantpermissionid}, tr);
    }
    
    /**
     * Last step of the cascade: no query runs here, and each id is appended directly with tag 4,
     * the tag insertDeviceItem appends for a new grant permission row.
     */
    public static void markGrantPermissionsForDeletion(int[] grantpermissionids, TransactionRequest tr) {
        if (grantpermissionids == null) {
            return;
        }
        int idlen = grantpermissionids.length;
        
        for (int i = 0; i < idlen; i++) {
            int id = grantpermissionids[i];
            // log to be deleted
            if (tr != null) {
                tr.appendDelete(4, id);
            }
        }
    }
    
    
    /** inserts a user item with the given id, creating a new CAN and a user connection for it. */
    public static int insertUserItemWithId(int useritemid,
                                String username,
                                String password,
                                String firstName,
                                String lastName,
                                String email,
                                long expiration,
                                int maxnodecount,
                                int maxpermissioncount,
                                String locale,
                                Connection aConnection,
                                TransactionRequest tr,
                                String status) {
        // One timestamp serves both the new CAN and its first connection; the connection username
        // is a fixed prefix followed by the user item id, so id 1234 gives that prefix then
        // "1234".
        long now = System.currentTimeMillis();
        int canid = CanManager.createCan(now, Globals.DEFAULT_CONNECTION_FLAGS, Globals.CONNECTION_NODE_PEER, aConnection);
        int connectionid = CanManager.insertConnection(canid, Globals.CONNECTION_NODE_PEER, now, Globals.DEFAULT_CONNECTION_FLAGS, buildUserUsername(useritemid), aConnection, 0, 0);
        // The authcode is read back from the connection row just inserted on the same connection,
        // which sees its own uncommitted rows; -1 is the helper's fallback when no row is found.
        int authcode = DbQuery.queryIntByInt("Select authcode from connection where connectionid=?", connectionid, -1, aConnection);
        // No username check is made here, unlike insertNewUserItem; phone is stored as null and
        // the allowEmails column as an empty string.
        return insertUserItemRecord(useritemid, username, password, firstName, lastName, email, null, canid, connectionid, authcode, expiration, maxnodecount, maxpermissioncount, "", locale, aConnection, tr, status);
    }
    
    /** inserts a user item with a new id, a new CAN and a user connection; returns -1 if the username already exists. */
    public static int insertNewUserItem(String username,
                                String password,
                                String firstName,
                                String lastName,
                                String email,
                                String phone,
                                long expiration,
                                int maxnodecount,
                                int maxpermissioncount,
                                String emails,
                                String locale,
                                Connection aConnection,
                                TransactionRequest tr,
                                String status) {
        // The duplicate check runs before any id, CAN or connection is created, so a taken
        // username writes nothing and returns -1.
        if (UserItemQueries.existsUsername(username, aConnection)) {
            return -1;
        }
        long now = System.currentTimeMillis();
        // IdGenerator supplies the user item id on the caller's connection, and that id also forms
        // the connection username below.
        int useritemid = IdGenerator.nextId(aConnection);
        int canid = CanManager.createCan(now, Globals.DEFAULT_CONNECTION_FLAGS, Globals.CONNECTION_NODE_PEER, aConnection);
        int connectionid = CanManager.insertConnection(canid, Globals.CONNECTION_NODE_PEER, now, Globals.DEFAULT_CONNECTION_FLAGS, buildUserUsername(useritemid), aConnection, 0, 0);
        int authcode = DbQuery.queryIntByInt("Select authcode from connection where connectionid=?", connectionid, -1, aConnection);
        return insertUserItemRecord(useritemid, username, password, firstName, lastName, email, phone, canid, connectionid, authcode, expiration, maxnodecount, maxpermissioncount, emails, locale, aConnection, tr, status);
    }
    
    /** like insertNewUserItem, but creates a second user connection as well. */
    public static int insertUserItemForLoadTest(String username,
                                String password,
                                String firstName,
                                String lastName,
                                String email,
                                String phone,
                                long expiration,
                                int maxnodecount,
                                int maxpermissioncount,
                                String emails,
                                String locale,
                                Connection aConnection,
                                TransactionRequest tr,
                                String status) {
        System.out.println("***insertUserItemForLoadTest ");
        // Same existence check and creation order as insertNewUserItem, with progress printed
        // along the way.
        if (UserItemQueries.existsUsername(username, aConnection)) {
            return -1;
        }
        System.out.println("***insertUserItemForLoadTest user does not exist");
        long now = System.currentTimeMillis();
        int useritemid = IdGenerator.nextId(aConnection);
        int canid = CanManager.createCan(now, Globals.DEFAULT_CONNECTION_FLAGS, Globals.CONNECTION_NODE_PEER, aConnection);
        int connectionid = CanManager.insertConnection(canid, Globals.CONNECTION_NODE_PEER, now, Globals.DEFAULT_CONNECTION_FLAGS, buildUserUsername(useritemid), aConnection, 0, 0);
        // A second connection is created on the same CAN with the same username, differing only in
        // the trailing argument 1 instead of 0; its id is not kept, and the authcode below still
        // comes from the first connection.
        CanManager.insertConnection(canid, Globals.CONNECTION_NODE_PEER, now, Globals.DEFAULT_CONNECTION_FLAGS, buildUserUsername(useritemid), aConnection, 1, 0);
        int authcode = DbQuery.queryIntByInt("Select authcode from connection where connectionid=?", connectionid, -1, aConnection);
        return insertUserItemRecord(useritemid, username, password, firstName, lastName, email, phone, canid, connectionid, authcode, expiration, maxnodecount, maxpermissioncount, emails, locale, aConnection, tr, status);
    }
    
    
    /**
     * Writes the userItem row for a CAN and connection that the callers above have already created
     * on this connection; returns the id on success, or -1 after any SQLException, in which case
     * nothing is appended to tr.
     */
    public static int insertUserItemRecord(int useritemid, 
                                String username, 
                                String password,
                                String firstName,
                                String lastName,
                                String email,
                                String phone,
                                int canid,
                                int connectionid,
                                int authcode,
                                long expiration, 
                                int maxnodecount, 
                                int maxpermissioncount,
                                String emails,
                                String locale,
                                Connection aConnection,
                                TransactionRequest tr,
                                String status) {
        // Usernames are stored in upper case; a null username throws NullPointerException here,
        // outside the try, so it reaches the caller instead of becoming -1.
        String upper = username.toUpperCase();
        try {
            PreparedStatement ps;

            // csName and port come from the connection server joined to the CAN, and keyID from
            // the CAN itself; when no row matches, the helper fallbacks null, -1 and -1 are
            // stored.
            String csname = DbQuery.queryStringByInt("select name from connectionserver cs, can where cs.connectionserverid=can.connectionserverid and canid=?", canid, null, aConnection);
            int port = DbQuery.queryIntByInt("select port from connectionserver cs, can where cs.connectionserverid=can.connectionserverid and canid=?", canid, -1, aConnection);
            int keyid = DbQuery.queryIntByInt("select keyID from can where canid=?", canid, -1, aConnection);
            // versionNumber is fixed at 0 and the remaining 18 placeholders are bound below in
            // column order.
            ps = aConnection.prepareStatement("insert into userItem(userItemID, versionNumber, username, password, firstName, lastName, email, phonenumber, canID, connectionID, maxNodeCount, MaxPermissionCount, csName, port, authCode, keyID, status, allowEmails, locale) values (?, 0, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            ps.setInt(1, useritemid);
            ps.setString(2, upper);
            ps.setString(3, password);
            ps.setString(4, firstName);
            ps.setString(5, lastName);
            ps.setString(6, email);
            ps.setString(7, phone);
            ps.setInt(8, canid);
            ps.setInt(9, connectionid);
            ps.setInt(10, maxnodecount);
            ps.setInt(11, maxpermissioncount);
            ps.setString(12, csname);
            ps.setInt(13, port);
            ps.setInt(14, authcode);
            ps.setInt(15, keyid);
            // The status name is turned into its numeric code by StatusFlags before it is bound.
            ps.setInt(16, StatusFlags.statusForName(status));
            ps.setString( 17, emails);
            ps.setString(18, locale);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
            return -1;
        }
        if(tr != null) {
            // Tag 2 is appended only after the insert has succeeded, so a failed insert leaves the
            // request unchanged.
            tr.appendRow(2, useritemid);
        }
        return useritemid;
    }
    
    
    /** inserts a user item whose email is still unverified, and returns its ID.
     ** @param tr the new row is added to this transaction request if it is not null
     */
    public static int insertUnverifiedUserItem(int useritemid, 
                                String username, 
                                String password,
                                String firstName,
                                String lastName,
                                String email,
                                int canid,
                                int connectionid,
                                int authcode,
                                long expiration, 
                                int maxnodecount,
                                int maxpermissioncount,
                                Connection aConnection,
                                TransactionRequest tr) {
        // Same upper-case rule as insertUserItemRecord, with the same NullPointerException on a
        // null username.
        String upper = username.toUpperCase();
        try {
            PreparedStatement ps;
            String csname = DbQuery.queryStringByInt("select name from connectionserver cs, can where cs.connectionserverid=can.connectionserverid and canid=?", canid, null, aConnection);
            int port = DbQuery.queryIntByInt("select port from connectionserver cs, can where cs.connectionserverid=can.connectionserverid and canid=?", canid, -1, aConnection);
            int keyid = DbQuery.queryIntByInt("select keyID from can where canid=?", canid, -1, aConnection);
            // Differs from insertUserItemRecord in the columns written: the address goes to
            // unverifiedemail, expiration is stored, and status, phone, allowEmails and locale are
            // left out; 15 placeholders follow the fixed version 0.
            ps = aConnection.prepareStatement("insert into userItem(userItemID, versionNumber, username, password, firstName, lastName, unverifiedemail, canID, connectionID, expiration, maxNodeCount, MaxPermissionCount, csName, port, authCode, keyID) values (?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            ps.setInt(1, useritemid);
            ps.setString(2, upper);
            ps.setString(3, password);
            ps.setString(4, firstName);
            ps.setString(5, lastName);
            ps.setString(6, email);
            ps.setInt(7, canid);
            ps.setInt(8, connectionid);
            ps.setLong(9, expiration);
            ps.setInt(10, maxnodecount);
            ps.setInt(11, maxpermissioncount);
            ps.setString(12, csname);
            ps.setInt(13, port);
            ps.setInt(14, authcode);
            ps.setInt(15, keyid);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
            return -1;
        }
        if(tr != null) {
            tr.appendRow(2, useritemid);
        }
        return useritemid;
    }  
    
    
    /** stores referral info for the user with the given username. */
    public static boolean insertReferralInfoByUsername(String username, String referral, Connection aConnection) {
        System.out.println("***Enter DatabaseAction.insertReferralInfo()***username: " + username + " referral: " + referral);
        // The username is upper-cased before the lookup to match the form in which user items are
        // stored.
        int userItemID = UserItemQueries.getUserItemIdByUsername(username.toUpperCase(), aConnection);
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean b = false;
        // Nothing is written and false is returned when the lookup gives -1 or hasReferralInfo
        // reports an existing row for the user.
        if (!(userItemID == -1 || UserItemQueries.hasReferralInfo(userItemID, aConnection))) { 
			try {
			    String allianceID = "";
			    int generation = 1;
			    
			    // Two cases: a blank referral, or one that EmailValidator does not accept as
			    // "NUMBER", takes this branch; a non-blank referral that it accepts becomes the
			    // alliance id in the else branch.
			    if (StringUtil.isBlank(referral) || !EmailValidator.isValid("NUMBER", referral)) {
			        
				    // A non-blank referral here is parsed as the referring user item id, and the
				    // new row takes that user's alliance with a generation one higher, e.g. a
				    // referrer at generation 3 gives 4; if the referrer has no row, alliance ""
				    // and generation 1 stay. A blank referral gives alliance "A1" and generation
				    // 1.
				    if (referral.trim().length() != 0) {
					    ps = aConnection.prepareStatement("select allianceID, generation from userreferralinfo where useritemID=?");
					    ps.setInt(1, Integer.parseInt(referral));
					    rs = ps.executeQuery();
					    if (rs!=null && rs.next()) {
						    allianceID = rs.getString(1);
						    generation = rs.getInt(2) + 1;
					    }
				    }
				    else {
					    allianceID  = "A1";
				    }
			        
			    }
			    else {
			    	// The accepted value is kept as the alliance id, and clearing referral makes
			    	// the referral column below -1.
			    	allianceID = referral;
			        referral = ""; // the referral data needs to be empty here
			    }
			    
			    ps = aConnection.prepareStatement("insert into userreferralinfo (useritemID, referral, allianceID, generation, signupdate) values(?, ?, ?, ?, ?)");				    
			    ps.setInt(1, userItemID);
			    // The referral column holds the referring id as an int, or -1 when referral is
			    // empty.
			    if (referral.trim().length()>0)
				    ps.setInt(2, Integer.parseInt(referral));
			    else 
				    ps.setInt(2, -1);
			    ps.setString(3, allianceID);
			    ps.setInt(4, generation);	
			    
			    // signupdate is stored as epoch milliseconds, the same column updateSignupDate
			    // overwrites.
			    ps.setLong(5, System.currentTimeMillis());
			    // Returns true only when the insert reports at least one row; an SQLException is
			    // printed and leaves false.
			    b = ps.executeUpdate() > 0; 
			    ps.close();    
		    }
		    catch(SQLException sql) {
			    sql.printStackTrace();
		    }
        }
        return b;
    }

    
    
    
/** stores referral info for a user item invited by another user item. If the inviting
 ** user item has no referral info yet, a first-generation row is created for it.
 **/
    public static boolean insertReferralInfoByUserItemId(int userItemID, int invitingUseritemID, String medium, String theReferral, Connection aConnection) {
        System.out.println("***Enter DatabaseAction.insertReferralInfo()***userItemID: " + userItemID + " invitingUserItemID: " + invitingUseritemID);
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean b = false;
        Message m = null;
        // Skips the whole insert when the invitee id is -1 or the invitee already has a referral
        // row.
        if (!(userItemID == -1 || UserItemQueries.hasReferralInfo(userItemID, aConnection))) { 
			// These defaults, alliance "A1" and generation 2, apply when the inviting user has no
			// row; they sit one generation above the root row created for the inviter below.
			String allianceID  = "A1";
			try {
			    int generation = 2;
				    // Reads the inviter's alliance and generation on the caller's connection.
				    ps = aConnection.prepareStatement("select allianceID, generation from userreferralinfo where useritemID=?");
				    ps.setInt(1, invitingUseritemID);
				    rs = ps.executeQuery();
				    if (rs!=null && rs.next()) {
						// With an inviter row, AllianceFunctions derives the invitee's alliance
						// from the inviter's alliance and theReferral, and the generation is one
						// higher, e.g. an inviter at 2 gives 3.
						allianceID = AllianceFunctions.determineInviteeAllianceId(rs.getString(1), theReferral);
					    generation = rs.getInt(2) + 1;
				    }
				    else {
				        // The inviter first gets a root row with referral -1, alliance "A1",
				        // generation 1 and no signupdate, so the invitee's generation 2 is one
				        // above it.
				        ps = aConnection.prepareStatement("insert into userreferralinfo (useritemID, referral, allianceID, generation) values(?, ?, ?, ?)");                  
                        ps.setInt(1, invitingUseritemID);
                        ps.setInt(2, -1);
                        ps.setString(3, allianceID);
                        ps.setInt(4, 1);    
                        ps.execute(); 
				    }
					    
			        
			    
			    // The invitee row records the inviting id as its referral and is stamped with the
			    // current time in milliseconds.
			    ps = aConnection.prepareStatement("insert into userreferralinfo (useritemID, referral, allianceID, generation, signupdate) values(?, ?, ?, ?, ?)");				    
			    ps.setInt(1, userItemID);
				ps.setInt(2, invitingUseritemID);
			    ps.setString(3, allianceID);
			    ps.setInt(4, generation);	
			    
			    ps.setLong(5, System.currentTimeMillis());
			    b = ps.executeUpdate() > 0;
			    ps.close();    
		    }
		    catch(SQLException sql) {
			    sql.printStackTrace();
		    }
        }
        
        return b;
    }
    
   /**
    * Builds a node's connection username as a fixed prefix followed by the decimal node id, e.g.
    * node 57 gives the prefix then "57"; insertNode and findOrCreateConnection both build it here,
    * so they name the same connection row.
    */
   private static String buildNodeUsername(int nodeid) {
       StringBuffer sb = new StringBuffer();
       sb.append("WebtopNode");
       sb.append(nodeid);
       return sb.toString();
   }
   
   /**
    * User connections use their own prefix, distinct from the node prefix, followed by the user
    * item id.
    */
   private static String buildUserUsername(int useritemid) {
       return "WebtopUser" + useritemid;
   }
   
   /**
    * findOrCreateConnection passes the user item id here, so the suffix is that id despite the
    * parameter name.
    */
   private static String buildWebUserUsername(int canid) {
       return "WebtopWebUser" + canid;
   }
   
   public static int findOrCreateConnection(int nodeid, int useritemid, int canid, long taggedcanid) {
	   // a node has its own connection; without a node the web user connection for the connection index is used
	   if (nodeid != -1) {
		   String username = buildNodeUsername(nodeid);
		   // Looks up by CAN and node username; only when the helper returns its fallback -1 is a
		   // new connection created.
		   int id = DbQuery.queryIntByIntAndString("select connectionID from connection where canID = ? and username = ?", canid, username, -1);
		   if (id == -1) {
		       // The new connection's time is set ten minutes back: 10*60*1000 = 600000 ms before
		       // now.
		       id = CanManager.createConnection(canid, Globals.CONNECTION_NODE_PEER, System.currentTimeMillis() - 10*60*1000, Globals.DEFAULT_CONNECTION_FLAGS, username, 0);
		   }
		   return id;
	   }
	   // Without a node, the payload of the tagged CAN id is looked up as a connection id to get
	   // its connection index, 0 if none is found; the web user connection is then matched on
	   // index, CAN and username together.
	   int connectionIndex = findConnectionIndex(TaggedId.getPayload(taggedcanid));
	   String username = buildWebUserUsername(useritemid);
	   int id = DbQuery.queryIntByIntsAndString("select connectionID from connection where connectionindex= ? and canID = ? and username = ?", connectionIndex, canid, username, -1);
	   if (id == -1) {
	       // Created with the same backdated time and under the index found above, so a later call
	       // with the same arguments finds this row.
	       id = CanManager.createConnection(canid, Globals.CONNECTION_NODE_PEER, System.currentTimeMillis() - 10*60*1000, Globals.DEFAULT_CONNECTION_FLAGS, username, connectionIndex);
	   }
	   return id;
   }
   
   public static int findConnectionIndex(long connectionid) {
       int cndx = 0;
       // cndx doubles as the helper's default, so the method returns 0 when no connection row
       // matches.
       cndx = DbQuery.queryIntByLong("select connectionindex from connection where connectionID = ?", connectionid, cndx);
       return cndx;
   }
   
    /** creates a new node owned by the given user item.
    ** A new connection is also created corresponding to this node.
    ** 
    ** @param useritemid The user item that "owns" this node.
    ** @param name Name of this node.
    ** @param description short description for this node
    ** @param tr Transaction Record to add this change to, if not null
    */
    public static int insertNode(int useritemid, String name, String description, boolean urlpostpermission, Connection aConnection, TransactionRequest tr) {
        int ret = -1;
        int nodeid = -1;
        int canid = -1; 
        int authcode = -1;
        // The node id is drawn before anything else because the connection username below is built
        // from it.
        nodeid = IdGenerator.nextId(aConnection);
        PreparedStatement ps;
        
        // first find the canid associated with this useritem
        canid = UserItemQueries.getUserItemCanId(useritemid,  aConnection);
        
        String connectionusername = buildNodeUsername(nodeid);
        
        // then create a connection for this node
        int connectionid = CanManager.insertConnection(canid, Globals.CONNECTION_NODE_PEER, System.currentTimeMillis(), Globals.DEFAULT_CONNECTION_FLAGS, connectionusername, aConnection, 0, 0);
        
        // get the authcode for this connection
        authcode = DbQuery.queryIntByInt("Select authcode from connection where connectionid=?", connectionid, -1, aConnection);
    
        // Flags start at 1 and gain 8 with URL post permission, so a node gets 1 or 9.
        int nodeProperties = 1;
        
        if (urlpostpermission) {
            nodeProperties |= 8;
        }
        
        // then insert all these into a node database
        try {
            // OwnerID is the user item id; insertDeviceItem later asks
            // UserItemQueries.getNodeOwnerId for the grantee of each device on this node.
            ps = aConnection.prepareStatement("insert into Node(NodeID, Name, Description, VersionNumber, connectionID, authCode, OwnerID, flags) values (?, ?, ?, 0, ?, ?, ?, ?)");
            ps.setInt(1, nodeid);
            ps.setString(2, name);
            ps.setString(3, description);
            ps.setInt(4, connectionid);
            ps.setInt(5, authcode);
            ps.setInt(6, useritemid);
            ps.setInt(7, nodeProperties);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
        }
        
        
        // Tag 1 is the tag markNodesForDeletion appends when deleting nodes, so creation and
        // deletion entries use the same tag.
        if(tr != null) {
            tr.appendRow(1, nodeid);
        }
        
        ret = nodeid;
        return ret;
    }

   
    
    /** creates the default device items of a node: desktop, camera and one per location.
    ** @param nodeid The node the devices belong to.
    ** @param tr Transaction Record to add these changes to, if not null
    */
    public static void insertDefaultDevices(int nodeid, Connection aConnection, TransactionRequest tr, boolean camera, boolean desktop, String[] zones, String[] zoneids) {
        
        // Desktop uses device type 10 and camera type 12, both flagged online and offline with
        // empty properties, and the label serves as both name and description.
        if (desktop) {
            insertDeviceItem(nodeid, 10, true, true, "", "Desktop", "Desktop", aConnection, tr);
        }
        if (camera) {
            insertDeviceItem(nodeid, 12, true, true, "", "Video Camera", "Video Camera", aConnection, tr);
        }
        
        // zones drives the loop and zoneids is read at the same index, so zoneids must be at least
        // as long; a null zones array throws NullPointerException here.
        int len = zones.length;
        for(int i = 0; i < len; i++) {
            insertLocationDevice(zoneids[i], zones[i], nodeid, aConnection, tr);
        }
        
        
    }
    
    public static void insertLocationDevice(String loc, String name, int nodeid, Connection aConnection, TransactionRequest tr) {
        int deviceType = -1;
        String properties = "";
        // The location code is wrapped in a location element to form the device's properties, e.g.
        // loc "FR" gives <location>FR</location>.
        properties = "<location>" + loc + "</location>";
        // two-letter locations are countries
        deviceType = loc.length() <= 2 ? 14 : 11;
        insertDeviceItem(nodeid, deviceType, true, true, properties, name, name, aConnection, tr);
    }
    
    /**
     * Writes three linked rows: the device, a grant item tying the node's owner to it, and a grant
     * permission with code 0, each with its own id from IdGenerator. Each row is appended to tr
     * right after its own insert, with tags 0, 3 and 4, the tags the mark...ForDeletion methods
     * use, so a failure part-way leaves in tr only the rows already written.
     */
    public static int insertDeviceItem(int nodeid, int deviceType, boolean online, boolean offline, String properties, String name, String description, Connection aConnection,  TransactionRequest tr) {
        int ret = -1;
        int flags = 0;
        int deviceItemid = -1;
        int useritemid = -1;
        int grantitemid = -1;
        int grantpermissionid = -1;
        deviceItemid = (IdGenerator.nextId(aConnection));
        // The grantee is the node's owner, looked up once before any insert.
        useritemid = UserItemQueries.getNodeOwnerId(nodeid, aConnection);
        PreparedStatement ps;
        try {
            
            
            
            //Insert into DeviceItem table
            ps = aConnection.prepareStatement("insert into DeviceItem(DeviceItemID, NodeID, DeviceType, Name, Description, flags, Properties) values (?, ?, ?, ?, ?, ?, ?)");
            ps.setInt(1, deviceItemid);
            ps.setInt(2, nodeid);
            ps.setInt(3, deviceType);
            ps.setString(4, name);
            ps.setString(5, description);
            // Flags add 1 for online and 16 for offline, so the default devices, passed true and
            // true, get 17, while true and false gives 1.
            flags =  (online ? 1 : 0) + (offline ? 16 : 0);
            ps.setInt(6, flags);
            ps.setString(7, properties);
            ps.execute();
            ps.close();
            
            

            
            if(tr != null) {
                tr.appendRow(0, deviceItemid);
            }
            
            //insert into grantitem table
            grantitemid = IdGenerator.nextId(aConnection);
            ps = aConnection.prepareStatement("insert into GrantItem(GrantItemID, UserItemID, DeviceItemID) values (?, ?, ?)");
            ps.setInt(1, grantitemid);
            ps.setInt(2, useritemid);
            ps.setInt(3, deviceItemid);
            ps.execute();
            ps.close();
            
            
            if(tr != null) {
                tr.appendRow(3, grantitemid);
            }
            
            //insert into grantpermission table
            int permgranted = 0; // no perms granted for this nodeid/userid combination..
            // Each grant item in this method gets exactly one permission row, with permission code
            // 0.
            grantpermissionid = IdGenerator.nextId(aConnection);
            ps = aConnection.prepareStatement("insert into GrantPermission(GrantPermissionID, GrantItemID, PermissionCode) values (?, ?, ?)");
            ps.setInt(1, grantpermissionid);
            ps.setInt(2, grantitemid);
            ps.setInt(3, permgranted);
            ps.execute();
            ps.close();
            
            
            if(tr != null) {
                tr.appendRow(4, grantpermissionid);
            }
            
        }
        catch(SQLException sql) {
            sql.printStackTrace();
        }
        ret = deviceItemid;
        return ret;
        
    }
    
     public static boolean updatePasswordIfMatches(int id, String currentpwd, String newpwd, Connection aConnection) {
        boolean b = false;
        PreparedStatement ps;
        try {
            // The current password is part of the where clause, so the update happens only when it
            // matches; a wrong password changes 0 rows and returns false, as does an SQLException.
            ps = aConnection.prepareStatement("update userItem set password=? where userItemID=? AND password=?");
            ps.setString(1, newpwd);
            ps.setInt(2, id);
            ps.setString(3, currentpwd);
            
            b = ps.executeUpdate() > 0;
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
        }
        return b;
    }
    
    public static boolean updateNameAndEmail(int useridtem, String fname, String lname, String email, Connection aConnection) {
        boolean b = false;
		PreparedStatement ps;
        try {
                // Returns true when at least one row changed; an unknown id or an SQLException
                // gives false.
                ps = aConnection.prepareStatement("update userItem set firstName=?, lastName=?, email=? where userItemID=?");
                ps.setString(1, fname);
                ps.setString(2, lname);
                ps.setString(3, email);
                ps.setInt(4, useridtem);
                b = ps.executeUpdate() > 0;
                ps.close();
        }
        catch(SQLException sql) {
                sql.printStackTrace();
        }
        return b;
    }
    
    public static boolean updateProfileDetails(int useritemid, int visited, String[] profile, Connection aConnection) {
		boolean b = false;
		PreparedStatement ps;
        try {
                ps = aConnection.prepareStatement("update userItem set agegroup=?,gender=?,country=?, zipcode=?, numcomputer=?, occupation=?, companytype=?, numemplocal=?,numemptotal=?,media=?,signup2_visited=? where userItemID=?");
                // Profile values fill placeholders 1 to n in array order, and visited and the id
                // follow at n+1 and n+2. The statement has 12 placeholders, so profile must hold
                // exactly 10 values: with 10, the loop ends with i = 10, visited goes to 11 and
                // the id to 12.
                int len = profile.length;
                int i;
				for(i = 0; i < len; i++) {
                        ps.setString(i + 1, profile[i]);
						
                }
                ps.setInt(i + 1, visited);
                ps.setInt(i + 2, useritemid);
                b = ps.executeUpdate() > 0;
                ps.close();
        }
        catch(SQLException sql) {
                sql.printStackTrace();
				System.out.println("Something went wrong in update");
        }
		return b;
    }
    
    
    public static  boolean insertUserUsageInfo(int useritemid, IntVector productids, Connection aConnection) {
        System.out.println("Enter insertUserUageInfo() userItemID: " + useritemid);
        boolean b = false;
        PreparedStatement ps;
        try {
            String sql = "insert into userusage(useritemID, productusageID) values (?,?)";
            ps = aConnection.prepareStatement(sql);
            ps.setInt(1, useritemid);
            PreparedStatement ps2 = aConnection.prepareStatement("select count(*) from userusage where useritemID=? and productusageID=?");
            ps2.setInt(1, useritemid);
            // A null or empty vector skips the loop, so no row is written and false is returned.
            if (productids!=null && productids.size()>0) {
                ps = aConnection.prepareStatement(sql);
                ps2.setInt(1, useritemid);
                ps.setInt(1, useritemid);
                ResultSet rs = null;
                // Each product id is checked with a count query first, so a pair already in the
                // table, or repeated later in the vector, gets no second row.
                for (int i=0; i < productids.size(); i++) {
                    
                    ps2.setInt(2, productids.getInt(i));
                    rs = ps2.executeQuery();
                    // An insert runs only when the count for this user and product is 0.
                    if (rs!=null && rs.next() && rs.getInt(1) == 0) {
                        System.out.println("Enter insertUserUageInfo() if row not exists ");
                        ps.setInt(2, productids.getInt(i));
                        // b holds the result of the last insert performed, so it is false when
                        // every product already had a row.
                        b = ps.executeUpdate() > 0;
                        System.out.println("productID: " + productids.elementAt(i) + " not exists. Insert row successful: " + b);
                    }
                }
            }
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
        }
        return b;
    }
    
    
    public static int insertUserSubscriptionInfo(int useritemid, int paymentoptionid, String couponCode, String comment1, Connection aConnection) { 
        System.out.println("***Enter DatabaseAction.insertUserSubscriptionInfo()***useritemID: " + useritemid);
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        ResultSet rs = null;
        int retVal = -1;
        
        try {
            // The subscription id is passed as null in the statement, and the row is then found
            // again by the query below.
            ps = aConnection.prepareStatement("insert into usersubscriptioninfo (subscriptionID,useritemID, paymentoptionID, couponcode, comment1,subscriptiondate) values(null, ?,?, ?,?, ?)");
            ps.setInt(1, useritemid);
            ps.setInt(2, paymentoptionid);
            ps.setString(3, couponCode);
            ps.setString(4, comment1);
            // The date is written as a year-month-day hour:minute:second string in the PST zone,
            // so it has one-second resolution.
            ps.setString(5, TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis()));
            ps.execute();
            // Returns the id of the user's row with the greatest subscriptiondate; -1 stays when
            // no row is found or an SQLException occurs.
            ps2 = aConnection.prepareStatement("select subscriptionID from usersubscriptioninfo where useritemid=? and subscriptiondate = (select max(subscriptiondate) from usersubscriptioninfo where useritemid=? )");
            ps2.setInt(1, useritemid);
            ps2.setInt(2, useritemid);
            rs = ps2.executeQuery();
            if (rs!=null && rs.next()) 
                retVal = rs.getInt(1);
            rs.close();
            ps2.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
        }

        return retVal;
    }
    
    public static void insertRecurringProfileInfo(int subscriptionid, String profileID, String start, String period, int term, Connection aConnection) {
        System.out.println("***Enter DatabaseAction.insertRecurringProfileInfo()***subscriptionid: " + subscriptionid + " profileID: " + profileID + " start: " + start + " period: " + period + " term: " + term);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Stores the recurring profile keyed by profileID, with start and period written as
            // the given strings.
            ps = aConnection.prepareStatement("insert into recurringprofiles (profileid, subscriptionid, start, period, term) values(?, ?, ?,?, ?)");
            ps.setString(1, profileID);
            ps.setInt(2, subscriptionid);
            ps.setString(3, start);
            ps.setString(4, period);
            ps.setInt(5, term);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
        }
    }
        
        
     public static void updateRecurringProfileInfo(int subscriptionid, String profileID, String start, String period, int term, Connection aConnection) {
        System.out.println("***Enter DatabaseAction.updateRecurringProfileInfo()***profileID: " + profileID);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Matches on profileid, so subscription id, start, period and term can all change; a
            // profile id with no row updates nothing and reports nothing.
            ps = aConnection.prepareStatement("update recurringprofiles set  subscriptionid=?, start=?, period=?, term=? where profileid=?");
            ps.setInt(1, subscriptionid);
            ps.setString(2, start);
            ps.setString(3, period);
            ps.setInt(4, term);
            ps.setString(5, profileID);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
        }
    } 
    
    
    public static int insertBillingInfo2(int subscriptionid, String borderStreet, String borderCity, String borderState, 
                                String borderZip, String borderCountry, String borderPhone, String borderFax, Connection aConnection) {
        System.out.println("***Enter DatabaseAction.insertBillingInfo()***subscriptionID: " + subscriptionid);
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        ResultSet rs = null;
        
        int retVal = -1;
        
        try {
            // Inserts an address-only billing row with billinginfoID and timestamp passed as null,
            // then reads its id back below; -1 is returned if nothing is found or an SQLException
            // occurs.
            ps = aConnection.prepareStatement("insert into billinginfo (billinginfoID, subscriptionid, address, city, state, zipcode, country, phonenumber, faxnumber,timestamp) values(null,?,?,?,?,?,?,?,?,null)");
            ps.setInt(1, subscriptionid);
            ps.setString(2, borderStreet);
            ps.setString(3, borderCity);
            ps.setString(4, borderState);
            ps.setString(5, borderZip);
            ps.setString(6, borderCountry);
            ps.setString(7, borderPhone);
            ps.setString(8, borderFax);
            // The statement's toString is printed; what it contains depends on the JDBC driver.
            System.out.println("***insertBillingInfo() sql: " + ps.toString());
            ps.execute();
            // updateBillingAddress2 and updateBillingCardInfo also write the timestamp column, so
            // the row this max(timestamp) lookup picks for the subscription depends on those
            // updates as well.
            ps2 = aConnection.prepareStatement("select billingInfoID from billinginfo where subscriptionid=? and timestamp = (select max(timestamp) from billinginfo where subscriptionid=?)");
            ps2.setInt(1, subscriptionid);
            ps2.setInt(2, subscriptionid);
            System.out.println("***get billingInfoId sql: " + ps2.toString());
            rs = ps2.executeQuery();
            if (rs!=null && rs.next()) 
                retVal = rs.getInt(1);
            ps2.close();
            rs.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
        }
        return retVal;
    }
    
    
	public static int insertBillingInfoWithCard(int subscriptionid, String street, String city , String state, 
                                String zip, String country, String phone, String nameOnCard, 
                                String fexpire_year, String fexpire_month, String card_type, String cnum, Connection aConnection) {
		System.out.println("***Enter DatabaseAction.insertBillingInfo()***subscriptionID: " + subscriptionid);
		
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        ResultSet rs = null;
		int retVal = -1;
        
		try {
			// Same insert-then-read-back pattern as insertBillingInfo2, with card holder, expiry,
			// card type and number columns in place of fax.
			ps = aConnection.prepareStatement("insert into billinginfo (billinginfoID, subscriptionID, address, city, state, zipcode, country, phonenumber, nameOnCard, ccexpireyear, ccexpiremonth,cctype, ccnum, timestamp) values(null,?,?,?,?,?,?,?,?,?,?,?,?,null)");
			ps.setInt(1, subscriptionid);
			ps.setString(2, street);
			ps.setString(3, city);
			ps.setString(4, state);
			ps.setString(5, zip);
			ps.setString(6, country);
			ps.setString(7, phone);
            ps.setString(8, nameOnCard);
			ps.setString(9, fexpire_year);
			ps.setString(10, fexpire_month);
            ps.setString(11, card_type);
            ps.setString(12, cnum);
			ps.execute();
            ps2 = aConnection.prepareStatement("select billingInfoID from billinginfo where subscriptionid=? and timestamp = (select max(timestamp) from billinginfo where subscriptionid=?)");
            ps2.setInt(1, subscriptionid);
            ps2.setInt(2, subscriptionid);
            
            rs = ps2.executeQuery();
            if (rs!=null && rs.next()) 
                retVal = rs.getInt(1);
            ps2.close();
            rs.close();
        }
        catch(SQLException sql) {
			sql.printStackTrace();
		}
        return retVal;
	}
	
	
	public static void insertTransactionInfo(String enumtype, String trxtype, String result, String rpref, BigDecimal amt, String respmsg, String profileid, String authcode, String avsaddr, String avszip, String cvvmatch, String trxpnref, String trxresult, String trxrespmsg, String email, String optional_trx, String optional_trx_amt, String street, 
    String city, String zip,  String full_tendertype, String full_name, String full_ccnumber, String fexpire, int unitsToPurchase, String unitType, int subscriptionID, Connection aConnection) {
        System.out.println("***Enter DatabaseAction.insertTransactionInfo()***profileID: " + profileid);
        System.out.println("******result: " + result);
        System.out.println("******rpref: " + rpref);
        System.out.println("******respmsg: " + respmsg);
        System.out.println("******profileID: " + profileid);
		PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Parameters are bound by position: enumtype fills the trxtype column and trxtype
            // fills action, and the rest follow column order up to subscriptionid at placeholder
            // 27.
            String sql = "insert into transactioninfo (transactioninfoid, trxtype, action,result, rpref,amount,respmsg,profileid,authcode, avsaddr,avszip,cvv2match,trxpnref,trxresult,trxrespmsg, billingemail,optiontrxtype, optiontrxamt,address,city,zip,tendertype,name,ccnum,expires,paymentnumber,paymenttype,subscriptionid,timestamp) values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,null)";
            double amtVal = 0.0;
            // A null amount is stored as 0.0; a non-null BigDecimal is converted to the nearest
            // double before binding.
            if (amt!=null) 
                amtVal = amt.doubleValue();
			ps = aConnection.prepareStatement(sql);
			ps.setString(1, enumtype);
			ps.setString(2, trxtype);
			ps.setString(3, result);
			ps.setString(4, rpref);
			ps.setDouble(5, amtVal);
			// A null response message is stored as an empty string, unlike the other text fields,
			// which are bound as given.
			ps.setString(6, respmsg==null?"":respmsg);
			ps.setString(7, profileid);
			ps.setString(8, authcode);
			ps.setString(9, avsaddr);
            ps.setString(10, avszip);
            ps.setString(11, cvvmatch);
            ps.setString(12, trxpnref);
            ps.setString(13, trxresult);
            ps.setString(14, trxrespmsg);
            ps.setString(15, email);
            ps.setString(16, optional_trx);
			ps.setString(17, optional_trx_amt);
			ps.setString(18, street);
			ps.setString(19, city);
			ps.setString(20, zip);
			ps.setString(21, full_tendertype);
			ps.setString(22, full_name);
			ps.setString(23, full_ccnumber);
			ps.setString(24,  fexpire);
			ps.setInt(25,  unitsToPurchase);
			ps.setString(26,  unitType);
			ps.setInt(27,  subscriptionID);
			
			System.out.println("******insertTransactionInfo sql: " + ps.toString());
			ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
        }
    }
    
    
    
    public static void insertUserDownloadLog(int useritemid, Connection aConnection, String downloadType) {
        System.out.println("***enter insertUserDownloadLog***");
        PreparedStatement ps = null;
        try {
            // logid and timestamp are passed as null in the statement, so only the user item id
            // and download type come from the caller.
            ps = aConnection.prepareStatement("insert into userdownloadlog (logid, useritemid,downloadtype, timestamp) values(null,?,?,null)");
            ps.setInt(1, useritemid);
            ps.setString(2, downloadType);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
            System.out.println("***enter insertUserDownloadLog exception occurred***");
        }
    } 
    
	public static void updateBillingAddress2(int billingInfoID, String street, String city, String state, String zip, String country, String phoneNumber, Connection aConnection) {
		System.out.println("***updateBillingAddress()***");

        PreparedStatement ps = null;
        try {
			// Sets timestamp to null in the same statement as the address, which changes what the
			// max(timestamp) read-back in the billing inserts sees.
			String sql = "update billinginfo set address=?,city=?,state=?,zipcode=?,country=?,phonenumber=?,timestamp=null where billinginfoid=?";
            ps = aConnection.prepareStatement(sql);
            ps.setString(1, street);
            ps.setString(2, city);
            ps.setString(3, state);
            ps.setString(4, zip);
            ps.setString(5, country);
            ps.setString(6, phoneNumber);
            ps.setInt(7, billingInfoID);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
			System.out.println("Something went wrong in BillingInfo address update");
        }
    }
	
	public static void updateBillingCardInfo(int billingInfoID, String nameOnCard, String expMonth, String expYear, String cc_type, String ccnumber, Connection aConnection) {
		System.out.println("***Enter PaymentTransactionProcessor.processRecurAddTransaction()***");
		System.out.println("***billingInfoID: " + billingInfoID);
		System.out.println("***nameOnCard: " + nameOnCard);
		System.out.println("***expMonth: " + expMonth);
		System.out.println("***expYear: " + expYear);
        PreparedStatement ps = null;
        try {
			// Only the card columns and timestamp change; the address columns stay as they were.
			String sql = "update billinginfo set nameoncard=?,ccexpiremonth=?, ccexpireyear=?, cctype=?, ccnum=?, timestamp=null where billinginfoid=?";
            ps = aConnection.prepareStatement(sql);
            ps.setString(1, nameOnCard);
            ps.setString(2, expMonth);
            ps.setString(3, expYear);
            ps.setString(4, cc_type);
            ps.setString(5, ccnumber);
            ps.setInt(6, billingInfoID);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
			System.out.println("Something went wrong in billing info update");
        }
    }
    
    public static void updatePaymentOption(int subscriptionID, int paymentOptionID, Connection aConnection) {
		System.out.println("***Enter PaymentTransactionProcessor.updatePaymentOption()***");
		System.out.println("***subscriptionID: " + subscriptionID);
        PreparedStatement ps = null;
        try {
			// Also sets subscriptiondate to null, the column insertUserSubscriptionInfo uses to
			// find a user's newest subscription row.
			String sql = "update usersubscriptioninfo set paymentoptionid=?, subscriptiondate=null where subscriptionid=?";
            ps = aConnection.prepareStatement(sql);
            ps.setInt(1, paymentOptionID);
            ps.setInt(2, subscriptionID);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
			System.out.println("Something went wrong in usersubscriptioninfo update");
        }
    }
        
    public static void updateCancellationInfo2(int subscriptionID, String cancellationDate, String cancelReason, Connection aConnection) {
        System.out.println("***Enter updateCancellationInfo()***cancellationDate: " + cancellationDate);
        try {
			// Sets comment2 to the literal 'cancelled' alongside the given date and reason; the
			// date is stored as the string passed in.
			String sql = "update usersubscriptioninfo set cancellationdate=?, cancelreason=?, comment2='cancelled' where subscriptionid=?";
            PreparedStatement ps = aConnection.prepareStatement(sql);
            ps.setString(1, cancellationDate);
            ps.setString(2, cancelReason);
            ps.setInt(3, subscriptionID);
            ps.execute();
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
			System.out.println("Something went wrong in  cancellation date update");
        }
    }
    
  
	
	public static void verifyUserEmail(int userItemID, Connection aConnection) {
		
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
			// Reads the pending address first; only when it is not null is it copied into email
			// and cleared in one update, so an unknown user or an empty pending field changes
			// nothing.
			ps = aConnection.prepareStatement("select unverifiedemail from useritem where useritemid=?");
			ps.setInt(1, userItemID);
			rs = ps.executeQuery();
			if (rs!=null && rs.next()) {
				String email = rs.getString(1);
				if (email!=null) { //verify email
					ps = aConnection.prepareStatement("update useritem set email=unverifiedemail, unverifiedemail = null where useritemid=?");
					ps.setInt(1, userItemID);
					ps.execute();
				}
			}
            ps.close();
        }
        catch(SQLException sql) {
            sql.printStackTrace();
			System.out.println("Something went wrong in verified email update");
        }
    }  
    

	public static boolean clearUnverifiedEmail(int useritemid, String newemail) {
            boolean b = false;
            Connection aConnection = null;
            try {
                    // Uses its own connection and commits at once; any Throwable closes the
                    // connection and returns false.
                    aConnection = ConnectionManager2.getConnection();
                    // Passing null takes the literal-null branch of updateUnverifiedEmail,
                    // clearing the pending address.
                    updateUnverifiedEmail(useritemid, (String) null, aConnection);
                    aConnection.commit();
                    ConnectionManager2.releaseConnection(aConnection);
                    b = true;
            }
            catch(Throwable t) {
                    t.printStackTrace();
                    ConnectionManager2.closeConnection(aConnection);
            }
            return b;
    }    
	
	
        public static void updateUnverifiedEmail(int userItemID, String unverifiedEmail, Connection aConnection) {
			System.out.println("***Enter updateUnverifiedEmail***unverifiedEmail: " + unverifiedEmail);
			
			PreparedStatement ps = null;
			try {
				String email = "";
			   // A null address takes a statement with a literal null, so no parameter needs a
			   // null binding; any other value is bound normally. Runs on the caller's connection
			   // and does not commit.
			   if (unverifiedEmail == null) {
					ps = aConnection.prepareStatement("update useritem set unverifiedemail=null where useritemid=?");
					ps.setInt(1, userItemID);
			   }
			   else {
					String sql = "update useritem set unverifiedemail=? where useritemid=?";
					ps = aConnection.prepareStatement(sql);
					ps.setString(1, unverifiedEmail);
					ps.setInt(2, userItemID);
			   }
			   ps.execute();
			   ps.close();
			}
			catch(SQLException sql) {
				sql.printStackTrace();
				System.out.println("Something went wrong in unverified email update");
			}
		}
		
	public static void updateVersionInfoID(int nodeID, int versionInfoID) {
		// An id of -1 does nothing; otherwise the update runs on its own connection and is
		// committed at once, apart from any caller transaction.
		if (nodeID != -1) {
			PreparedStatement ps = null;
			Connection conn = null;
			String sql = "update node set versioninfoid = ? where nodeid = ? ";
			 
			try {
				conn = ConnectionManager2.getConnection();
	            ps = conn.prepareStatement(sql);
	            ps.setInt(1, versionInfoID);
	            ps.setInt(2, nodeID);
	            int rowsUpdated = ps.executeUpdate();
	            
	            // rowsUpdated is only printed; an unknown node id updates 0 rows and the caller is
	            // not told.
	            System.out.println("***updateVersionInfoID() sql: " + ps.toString() + " rowsUpdated: " + rowsUpdated);
				conn.commit();
				// closeQuietly handles the statement and connection after a successful commit,
				// while any Throwable leads to closeConnection instead.
				ConnectionManager2.closeQuietly(ps, conn);
			}
			catch(Throwable t) {
				t.printStackTrace();
				ConnectionManager2.closeConnection(conn);
			}
		}
	}
	
}
