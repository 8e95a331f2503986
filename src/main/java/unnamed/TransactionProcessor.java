/*
 * Applies a client's batch of table changes to the database and then spreads the resulting change
 * notices to connection servers. processTransaction walks the message parameters twice from the
 * same start index. The first pass handles inserts, updates and invitations, and the second
 * handles deletions. One IdResolver maps client temporary IDs to new IDs across both passes, and
 * the method then bumps user and node version numbers and commits once. Notices enter
 * pendingUpdates through synchronized add methods, and the thread started by getInstance drains
 * that list every loopIntervalMs, grouping entries by server name. Static helpers insert notes and
 * grants, bump versions and work out a user's locale.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import lorlelin.service.messaging.Message;
import lorlelin.util.typeSpecificVector.IntVector;

/**
 * Runs as a Runnable only through start(), whose thread repeatedly calls distributePendingUpdates;
 * every other method is called directly by callers on their own threads.
 */
public class TransactionProcessor implements Runnable
{
	private static Log log = LogFactory.getLog(TransactionProcessor.class);

	// Constants
	public static final int TABLE_COUNT = 6;
	/**
	 * Table indexes into the parallel arrays below. Tables 3, 4 and 5 (GrantItem, GrantPermission,
	 * Note) have no named constant, and the code uses them as bare literals.
	 */
	public static final int DEVICE_ITEM_TABLE = 0;
	public static final int NODE_TABLE = 1;
	public static final int USER_ITEM_TABLE = 2;
	
	
	
	// constant arrays describing the different database tables
	public static final int insertParamCounts[] = {6, 5, 2, 4, 2, 8};
	/**
	 * TABLE_NAMES and ID_COLUMN_NAMES share one index with COLUMN_NAMES and COLUMN_TYPES. The
	 * update and delete statements are built only from these constant strings, while every value
	 * is bound as a parameter.
	 */
	public static final String[] TABLE_NAMES = {"DeviceItem", "Node", "UserItem", "GrantItem", "GrantPermission", "Note"};
	public static final String[] ID_COLUMN_NAMES = {"DeviceItemID", "NodeID", "UserItemID", "GrantItemID", "GrantPermissionID", "NoteID"};
	/**
	 * Each row lists the columns an update transaction may set, and a client names a column by its
	 * index in the row. For example, tableID 1 with indexes {0, 5} yields "update Node set Name=?,
	 * Flags=? where NodeID=?". COLUMN_TYPES must keep the same row lengths so the same index picks
	 * the setter.
	 */
	public static final String[][] COLUMN_NAMES = {
			{"DeviceType",    	"NodeID", 	"Name", "Description", "Flags", 	"Properties"},      	// DeviceItem                     
			{"Name", 			"Description", 		"ConnectionID", "AuthCode", "OwnerID", "Flags", "AttributesXml"},  // Node                           
			{"AttributesXml",   "Status"},                                                	// UserItem                       
			{"UserItemID",      "DeviceItemID",     "AttributesXml", 	  "Status"},          // GrantItem                      
			{"GrantItemID",     "PermissionCode"},                                        	// GrantPermission                
			{"UserItemID",      "CreationTime",    	"NoteType", "Priority", "BodyHtml", "AttributesXml", "Status", "ParentID"}};// Alert                          

	
	// column value types: 0 = int, 1 = string, 2 = long
	public static final int COLUMN_TYPES[][] =	{
			{0,					0, 	1, 1, 0, 1},					// DeviceItem
			{1,					1,    0, 0,   0,    0, 1},			// Node
			{1,					0},									// UserItem
			{0,					0,    1, 0},							// GrantItem
			{0,					0},									// GrantPermission
			{0,					2,    0, 0,   1,    1, 0, 0}};		// Alert
	
			

	/**
	 * Collects invitation mails during processTransaction; they are handed on by flush() after the
	 * deletion pass and before the commit.
	 */
	private MailSender inviteQueue = new MailSender();

    /**
     * Lazily created by getInstance; the constructor stays public, so other instances with their
     * own pending lists can still exist.
     */
    private static TransactionProcessor instance = null;	

    /**
     * stopRequested is polled by run() between iterations, and running is raised and lowered by
     * the run thread itself; start() and stop() spin on running until the thread has reached the
     * matching state.
     */
    public boolean stopRequested;
    public boolean running = false;
	/**
	 * Target period of one distribution round; run() sleeps only for what remains of it after the
	 * round's own work.
	 */
	public int loopIntervalMs = 250;
    

    /**
     * Synchronized, so concurrent first calls create one instance. Because start() blocks until
     * the thread reports running, the returned processor is already distributing updates.
     */
    public static synchronized TransactionProcessor getInstance()
    {
        if (instance == null)
        {
            instance = new TransactionProcessor();
            instance.start();
        }
        return instance;
    }
    
	/** Applies the inserts, updates and deletions carried by a transaction message and builds the response. */
	public Message processTransaction(Message m, int i, int userID)	{
		// The resolver spans both passes, so a temporary ID met again in the deletion pass, or
		// referenced by a later entry, resolves to the same new ID; its mappings are also returned
		// to the client in the response.
		IdResolver idResolver = new IdResolver();
		// Receives the instance IDs touched in the first pass, and from them works out which users
		// and nodes need their version bumped.
		GrantSyncData changeTracker = new GrantSyncData();
		
		Connection con = null;
		
		IntVector[] tablesList;
		// Stays false unless con.commit() returns normally; it is the first response parameter and
		// decides whether ID mappings are sent back.
		boolean committed = false;
		
		try {

			con = ConnectionManager2.getConnection();
		
			// One list per table, indexed by tableID. Every entry with a table header is recorded
			// in the first pass, including deletions (type 1) and insert notices (type 5), which
			// write nothing there.
			tablesList = new IntVector[TABLE_COUNT];
			for (int tableID = 0; tableID < TABLE_COUNT; tableID++)
				tablesList[tableID] = new IntVector(10, 10);
	
			PreparedStatement pstmt = null;
			// j is the read cursor into the message. Each getParameter call consumes one slot, so
			// the reads in every branch must follow the client's encoding exactly, or all later
			// entries are misread.
			int j = i;
			
			String tableName;
			String sql = null;
			
			byte transactionType;
			byte tableID;
			byte updateID[];
			
			int tempInt, instanceID, updateColumnCount;
			String tempString;
			long tempLong;
			
			// Each entry starts with a type byte. Type 4 ends the batch, type 6 carries an
			// invitation payload with no table header, and every other type is followed by a table
			// byte and an instance ID, then a payload that depends on the type.
			while (true)	{
				// Closes the statement left over from the previous entry before a new one may be
				// prepared; it also runs after invitation and type 5 entries, which prepare
				// nothing.
				if (pstmt != null)
					pstmt.close();
				log.debug( "TransactionProcessor: Entering Loop1 (updates and inserts) ");
				transactionType = m.getParameterByte(j++);
				if (transactionType == 4)	{
					log.debug( "TransactionProcessor: Exiting Loop1 (updates and inserts) ");
					break;
				}
				// The payload after the type byte is eight slots: an ignored int, sender, message,
				// invited user ID, name, message, personal message and device ID. The deletion
				// pass skips the same eight.
				if (transactionType == 6)	{
					/* 
					 * Invitation of an existing user: only an e-mail is queued,
					 * nothing is written and no table is marked as changed.
					 */
					m.getParameterInt(j++);
					int senderUserItemID   = m.getParameterInt(j++);
					String inviteeMsg      = m.getParameterString(j++);
					int invitedUserItemID  = m.getParameterInt(j++);
					String invitedUserName = m.getParameterString(j++);
					String invitedUserMsg  = m.getParameterString(j++);
					String personalMessage = m.getParameterString(j++);
					
					// Both IDs go through the resolver, so an invitation can refer to a device or
					// user created with a temporary ID earlier in the same message.
					int deviceItemID       = idResolver.resolveId(
									               		m.getParameterInt(j++), 
									               		DEVICE_ITEM_TABLE, 
									               		con);
					int invitedUserID      = idResolver.resolveId(
									               		invitedUserItemID, 
									               		USER_ITEM_TABLE, 
									               		con);
					
					String senderEmail = DbQuery.queryStringByInt("select email from userItem where userItemID=?", senderUserItemID, "", con);
					String invitedUserEmail = DbQuery.queryStringByInt("select email from userItem where userItemID=?", invitedUserID, "", con);
					// Matches only a user whose username is 'INVITEE', the name given to users
					// created by the user-item insert below.
					String invitedUserPassword = DbQuery.queryStringByInt("select password from userItem where username = 'INVITEE' and userItemID=?", invitedUserID, "", con);
					String invitedUserLocale = UserItemQueries.getLocale(invitedUserID);
					
					InvitationItem item = new InvitationItem(
				               senderEmail,
				               inviteeMsg,
				               invitedUserEmail,
				               invitedUserName,
				               invitedUserMsg,
				               personalMessage,
				               invitedUserID,
				               invitedUserPassword,
				               deviceItemID,
				               invitedUserLocale        
					);
					// The mail is queued, not sent; the queue is flushed near the end of the
					// method.
					inviteQueue.enqueue( item );
					log.debug( "TransactionProcessor:    Adding email: " + invitedUserEmail + " for device " + deviceItemID);
					continue;                                                      // and move on to next transaction...
				}
								
				// The instance ID is resolved before use: an ID of -10 or lower becomes a newly
				// allocated database ID, and any other value passes through unchanged.
				tableID = m.getParameterByte(j++);
				instanceID = idResolver.resolveId(
									m.getParameterInt(j++), 
									tableID, 
									con);
				
				log.debug( "TransactionProcessor:    TransactionType: " + transactionType  + "  tableID: " + tableID + "  instanceID: " + instanceID);
				
				// Recorded before branching on the type, so deletions and insert notices also
				// reach the change tracker.
				tablesList[tableID].add(instanceID);
				
				// An insert notice has no payload; the entry exists only so that the instance is
				// tracked for version bumps.
				if(transactionType == 5)	{
					continue;
				}
				
				// An update sends a byte array of column indexes, then one value per index in the
				// same order, read with the type COLUMN_TYPES gives that column.
				if (transactionType == 3) {
						updateID = m.getParameterByteArray(j++);      // indexes of the columns to update
						updateColumnCount = updateID.length;
						
						// now build the SQL statement from the beginning
						
						tableName = TABLE_NAMES[tableID];
						// The SET list has one placeholder per chosen column, separated by commas
						// from the second column on; e.g. indexes {2, 4} on DeviceItem give
						// "update DeviceItem set Name=?, Flags=? where DeviceItemID=?".
						sql = "update " + tableName + " set ";
						for(int m_arrayIndex=0; m_arrayIndex<updateColumnCount; m_arrayIndex++)	{
							if(m_arrayIndex != 0)
								sql = sql + ", ";                           // 1st column is special
							int columnNumber = updateID[m_arrayIndex];
							
							String columnString = COLUMN_NAMES[tableID][columnNumber];
							
							sql = sql + columnString + "=?"; // appropriate column name
						}
						// The key placeholder is always last, so it is bound at updateColumnCount
						// + 1 after the column values.
						sql = sql + " where " + ID_COLUMN_NAMES[tableID] + "=?";     // now the instance ID column
		
						System.out.print("TransactionProcessor:    Processing update: ");
						pstmt = con.prepareStatement(sql);
						
						// Parameter positions are m_arrayIndex + 1 because JDBC placeholders are
						// numbered from 1, while the message values are read in the same order as
						// the indexes in updateID.
						for(int m_arrayIndex=0; m_arrayIndex<updateColumnCount; m_arrayIndex++)	{
							int columnNumber = updateID[m_arrayIndex];
							
							switch(COLUMN_TYPES[tableID][columnNumber])	{
								case 0:
									tempInt = m.getParameterInt(j++);
									pstmt.setInt(m_arrayIndex+1, tempInt);
									System.out.print(tempInt + ", ");
									break;
								case 1:
									tempString = m.getParameterString(j++);
									pstmt.setString(m_arrayIndex+1, tempString);
									System.out.print(tempString + ", ");
									break;
								case 2:	
									tempLong = m.getParameterLong(j++);
									pstmt.setLong(m_arrayIndex+1, tempLong);
									System.out.print(tempLong + ", ");
									break;
								default:
									break;
							}
						}
						log.debug( "End of Update");
						// Binds the resolved instance ID, not the client's value, so an update of
						// a row inserted earlier in the same batch under a temporary ID hits the
						// new row.
						pstmt.setInt(updateColumnCount+1, instanceID);
						pstmt.execute();
				}

				else if (transactionType == 2) {
						// Each table reads a payload of fixed size, which the deletion pass skips
						// using insertParamCounts. The user-item insert is the one variable-length
						// case, and its skip is coded separately.
						switch(tableID) {
							case DEVICE_ITEM_TABLE:		//insert to deviceItem
									
								// The resolved instanceID becomes the new row's key. The six
								// payload slots follow in the order device type, node, name,
								// description, flags and properties.
								pstmt = con.prepareStatement("insert into deviceItem(deviceItemID, deviceType, NodeID, Name, Description, Flags, Properties) values (?, ?, ?, ?, ?, ?, ?)");
								
								int deviceType = m.getParameterInt(j++);
								// The node reference is resolved against the node table, so a
								// device can be attached to a node inserted earlier in the same
								// batch under a temporary ID.
								int nodeID = idResolver.resolveId(
												m.getParameterInt(j++), 
												NODE_TABLE, 
												con);
								tempString = m.getParameterString(j++);
								String description = m.getParameterString(j++);
								int flags = m.getParameterInt(j++);
								String attributesXml = m.getParameterString(j++);
		
								pstmt.setInt(1, instanceID);						
								pstmt.setInt(2, deviceType);
								
								pstmt.setInt(3, nodeID);
								pstmt.setString(4, tempString);	
								pstmt.setString(5, description);	
								pstmt.setInt(6, flags);			
								pstmt.setString(7, attributesXml);	
								pstmt.execute();
								log.debug( "TransactionProcessor:    Inserting device:...");
								break;
									
							case NODE_TABLE: // insert Node
								
								// Reads five slots: owner, name, description, flags and
								// attributes. The version number starts at 1, and the three
								// connection-related columns are filled with -1 in place of client
								// values.
								pstmt = con.prepareStatement("insert into node(NodeID, ownerID, versionNumber, name, description, flags, attributesXml, connectedUserItemID, connectionID, authCode) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
								int ownerID = idResolver.resolveId(
													m.getParameterInt(j++), 
													USER_ITEM_TABLE, 
													con);
	
								String nodeName = m.getParameterString(j++);	// node name
								description = m.getParameterString(j++);
								flags = m.getParameterInt(j++);
								attributesXml = m.getParameterString(j++);
								
								pstmt.setInt(1, instanceID);							// node id
								pstmt.setInt(2, ownerID);							// owner id
								pstmt.setInt(3, 1);								// version number	
								pstmt.setString(4, nodeName);		                // name
								pstmt.setString(5, description);
								pstmt.setInt(6, flags);
								pstmt.setString(7, attributesXml);					// attributes
								pstmt.setInt(8, -1);								// connectedUserItemID
								pstmt.setInt(9, -1);								// connectionID
								pstmt.setInt(10, -1);								// authCode
								pstmt.execute();	
								log.debug( "TransactionProcessor:    Inserting node: owner: " + ownerID + " name: " + nodeName + " desc: " + description);
								break;
	
							case USER_ITEM_TABLE: // insert an "invited" user   (only user insert allowed)
								// The payload reads email, an ignored string, first and last
								// names, inviteeID, recipientID, then two strings, which makes
								// eight slots when a device is given.
								String invitedUserEmail = m.getParameterString(j++);    // email of the invited user
								m.getParameterString(j++);
								
								String invitedFirstName = m.getParameterString(j++);
								String invitedLastName = m.getParameterString(j++);
								int inviteeID = m.getParameterInt(j++);    // the invitor's ID
								int recipientID = m.getParameterInt(j++);   // device ID, or -1
								
						
								// With a -1 recipient the cursor steps back, so the next string
								// read takes that same slot and the entry uses seven slots; the
								// deletion pass mirrors this count.
								if(recipientID==-1)	j--;
								
								String notifyEmail = m.getParameterString(j++);
								String deviceName = m.getParameterString(j++);
	
								// Only a real device ID is sent through the resolver; -1 is kept
								// as the marker for no device and is passed on to the invitation.
								if ( recipientID != -1 )	{
									recipientID = idResolver.resolveId(
													recipientID, 
													DEVICE_ITEM_TABLE, 
													con);
								}			
			
								// A fresh password is generated for the new account and also goes
								// into the invitation mail; the other lookups fetch the inviting
								// user's details by inviteeID.
								String tempPassword = MailSender.generatePassword();
								String inviteeEmail = UserItemQueries.getEmail(inviteeID);
								String inviteeFirstName = UserItemQueries.getFirstName(inviteeID);
								String inviteeLastName = UserItemQueries.getLastName(inviteeID);
								String inviteeLocale = UserItemQueries.getLocale(inviteeID);
								String currentAllianceID = UserItemQueries.getAllianceId(inviteeID);
								System.out.println("***invitedUserEmail: " + invitedUserEmail);
								// The new user's alliance is derived from the inviter's current
								// alliance together with the invited email address.
								String newAllianceID = AllianceFunctions.determineInviteeAllianceId(
										currentAllianceID,
										invitedUserEmail);
								// The row is created under the batch's instanceID with username
								// "INVITEE", an expiry of now plus WebPaths.EXPIRY_MS, and the
								// inviter's locale. The returned ID is the one used for the beta
								// mark, referral info, status and mail that follow.
								int invitedUserID = UserItemDatabase.insertUserItemWithId(
										instanceID, 
										"INVITEE", 
										tempPassword, 
										invitedFirstName, 
										invitedLastName, 
										invitedUserEmail, 
										System.currentTimeMillis() + WebPaths.EXPIRY_MS, 
										WebPaths.RETRY_LIMIT, 
										WebPaths.THREAD_LIMIT,
										inviteeLocale, 
										con, 
										null,
										newAllianceID);
								/*
								 * Mark as invited by a beta user if this is the case
								 */
								if (InvitationItem.isBetaUser(inviteeID, con)) {
									InvitationItem.markAsBeta(invitedUserID, con);
								}
								/*
								 * Add referral info linking the invited user to the inviter
								 */
								UserItemDatabase.insertReferralInfoByUserItemId(
										invitedUserID, 
										inviteeID, 
										inviteeEmail, 
										invitedUserEmail, 
										con);
								
								/*
								 * If the current user is a test account then mark this one
								 * as a test account as well
								 */
								StatusFlags testFlags = UserItemQueries.getUserStatus(inviteeID);
								log.debug("***Inviting userItemID: " + inviteeID + " status: " + testFlags.getFlags());
								if (testFlags.isFlag1024()) {
									log.debug("***new userItemID: " + invitedUserID + " is a test account");
									// Re-reads the new user's status, sets flag 1024 and writes
									// the whole value back on the batch connection, so the change
									// commits or fails with the rest of the batch.
									StatusFlags status = UserItemQueries.getUserStatus(invitedUserID);
									status.setFlag1024(true);
									int status_ = status.getFlags();
									UserItemDatabase.updateStatusWithConnection(invitedUserID, status_, con);
								}
								
								// Carries the new user's ID, temporary password and resolved
								// device ID (or -1) so the mail can be built when the queue is
								// flushed.
								InvitationItem inviteItem = new InvitationItem(
										inviteeEmail, 
										MailSender.joinNames(inviteeFirstName, inviteeLastName), 
										invitedUserEmail,
										MailSender.joinNames(invitedFirstName, invitedLastName), 
										deviceName,
										notifyEmail, 
										invitedUserID,
										tempPassword,
										recipientID,
										inviteeLocale);
								inviteQueue.enqueue(inviteItem);
								log.debug( "TransactionProcessor:    Inserting invited user, userItemID: " + invitedUserID + " invitedUserEmail: " + invitedUserEmail + " deviceID: " + recipientID);
								break;
								
							case 3: //insert to grantItem
																					
								// Both the user and device references are resolved, so a grant can
								// point to a user or device created in the same batch.
								pstmt = con.prepareStatement("insert into grantItem(grantItemID, userItemID, deviceItemID, attributesXml, status) values (?, ?, ?, ?, ?)");
								int userItemID = idResolver.resolveId(
												m.getParameterInt(j++), 
												USER_ITEM_TABLE, 
												con);
								int deviceItemID = idResolver.resolveId(
													m.getParameterInt(j++), 
													DEVICE_ITEM_TABLE, 
													con);
								tempString = m.getParameterString(j++);
								tempInt = m.getParameterInt(j++);
								
								// A null attributes string means the client sent only the two IDs:
								// the two reads are undone with j-=2, and an empty string and
								// status 0 are stored. For example, a payload of user, device and
								// then the next entry's type byte leaves j at that type byte.
								if(tempString == null)	{
									j-=2;
									tempString = "";
									tempInt = 0;
								}
										
								pstmt.setInt(1, instanceID);		
								pstmt.setInt(2, userItemID);
								pstmt.setInt(3, deviceItemID);
								pstmt.setString(4, tempString);				// xml text
								pstmt.setInt(5, tempInt);				// status
								log.debug( "TransactionProcessor:    Inserting grant: grantItemID: " + instanceID + " userItemID: " + userItemID + " deviceItemID: " +
										deviceItemID + " grantAttributesXml: \'" + tempString + "\'" + " grantStatus: " + tempInt);
								pstmt.execute();
								break;
									
							case 4: // insert to grantPermission
									
								pstmt = con.prepareStatement("insert into grantPermission(grantPermissionID, grantItemID, permissionCode) values (?, ?, ?)");
								// The grant reference is resolved against table 3 (GrantItem), so
								// a permission can hang off a grant inserted earlier in the same
								// batch.
								int grantItemID = idResolver.resolveId(
																	m.getParameterInt(j++), 
																	3, 
																	con);
								tempInt = m.getParameterInt(j++);
								
								pstmt.setInt(1, instanceID);
								pstmt.setInt(2, grantItemID);
								pstmt.setInt(3, tempInt);
								pstmt.execute();
								log.debug( "TransactionProcessor:    Inserting grantPermission: grantPermID: " + instanceID + " grantItemID: " + grantItemID );
								break;
			
							case 5: // Notes Table
									
								// Reads eight slots: owner, creation time (long), note type,
								// subtype, body, attributes, status and parent. The parent is
								// resolved against table 5 so that replies can point to notes
								// created in the same batch.
								pstmt = con.prepareStatement("insert into note(NoteID, UserItemID, CreationTime, NoteType, Priority, BodyHtml, AttributesXml, Status, ParentNoteID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
								userItemID = idResolver.resolveId(
												m.getParameterInt(j++), 
												USER_ITEM_TABLE, 
												con);
								tempLong = m.getParameterLong(j++);
								tempInt = m.getParameterInt(j++);
								int subType = m.getParameterInt(j++);
								tempString = m.getParameterString(j++);
								attributesXml = m.getParameterString(j++);
								int status_ = m.getParameterInt(j++);
								
								int parentNoteID = idResolver.resolveId(
									m.getParameterInt(j++), 
									5, 
									con);
								
								// resolve deviceID links inside the note attributes
								int oldDeviceID = TaggedText.getIntValue(attributesXml, "deviceID", null);
								// A value of -1 is taken as no deviceID tag, and the attributes
								// are left as sent. Otherwise the tag value goes through the
								// resolver and is written back, so a note can reference a device
								// created in this batch by its temporary ID.
								if(oldDeviceID != -1)	{
									log.debug( "TransactionProcessor:    Inserting note: changing deviceID old=" + oldDeviceID);
									int newID = idResolver.resolveId(
											oldDeviceID, 
											DEVICE_ITEM_TABLE, 
											con);
									
									attributesXml = TaggedText.setTagValue(attributesXml, "deviceID", newID, null);
									
									log.debug( "TransactionProcessor:    Inserting note: changing deviceID new=" + newID);
								}
	
								// resolve grantID links inside the note attributes
								int oldGrantID = TaggedText.getIntValue(attributesXml, "grantID", null);
								// Same rewrite for a grantID tag, resolved against table 3; it
								// runs after the deviceID rewrite on the already updated
								// attributes text.
								if(oldGrantID != -1)	{
									log.debug( "TransactionProcessor:    Inserting note: changing grantID old=" + oldGrantID);
									int newID = idResolver.resolveId(
											oldGrantID, 
											3, 
											con);
									
									attributesXml = TaggedText.setTagValue(attributesXml, "grantID", newID, null);
									
									log.debug( "TransactionProcessor:    Inserting note: changing grantID new=" + newID);
								}
								
								// The note row stores the rewritten attributes, not the text read
								// from the message.
								pstmt.setInt(1, instanceID);
								pstmt.setInt(2, userItemID);
								pstmt.setLong(3, tempLong);
								pstmt.setInt(4, tempInt);
								pstmt.setInt(5, subType);
								pstmt.setString(6, tempString);
								pstmt.setString(7, attributesXml);
								pstmt.setInt(8, status_);
								pstmt.setInt(9, parentNoteID);
								pstmt.execute();
								log.debug( "TransactionProcessor:    Inserting note: owner: " + userItemID);
								break;
						}
				}
			}
			
			// Runs between the two passes, while the rows the deletion pass removes still exist,
			// so their related users and nodes can still be found.
			changeTracker.loadArrays(tablesList);
			changeTracker.resolveRelatedIds(con);
			log.debug( "TransactionProcessor:    modifiedUsers: " + changeTracker.getResultUserItemIds());
			
			// second pass over the same message: deletions
			j = i;
			while (true)	{
				if (pstmt != null)
					pstmt.close();
				log.debug( "TransactionProcessor: Entering Loop2 (deletions)");
				// Both passes stop at the same type 4 byte, so the batch must end with it; there
				// is no other length or bound check on the parameter stream.
				transactionType = m.getParameterByte(j++);
				log.debug( "TransactionProcessor:   Transaction Type: " + transactionType);
				if (transactionType == 4)	{
					log.debug( "TransactionProcessor:   Exiting loop2 (delete)");
					break;
				}
				// Skips the invitation payload: one int read plus seven more slots, for the same
				// eight the first pass consumed.
				if (transactionType == 6)	{
					m.getParameterInt(j++);
					j += 7;
					continue;
				}
				tableID = m.getParameterByte(j++);
				// Resolves again; a temporary ID already seen in the first pass returns the same
				// ID allocated there.
				instanceID = idResolver.resolveId(
									m.getParameterInt(j++), 
									tableID, 
									con);
				log.debug( "TransactionProcessor:   Transaction Type: " + transactionType + " tableID: " + tableID + ", instanceID: " + instanceID);
				// A type byte of -1 together with an instance of -1 also ends this pass.
				if (transactionType == -1 && instanceID == -1)
					break;
				if (transactionType == 5)	{
					log.debug( "TransactionProcessor:   Ignoring insert notification");
					continue;
				}
				// The update skips one slot for the index array and then one slot per index, since
				// each index has exactly one value after it.
				if (transactionType == 3)	{
					log.debug( "TransactionProcessor:   Ignoring update");
					int updateLength = m.getParameterByteArray(j++).length;
					j += updateLength;
					continue;
				}
				if (transactionType == 2)	{
					log.debug( "TransactionProcessor:   Ignoring insert");
					// Mirrors the first pass's variable payload: five fixed slots, then
					// recipientID; a -1 recipient is not counted, and two strings follow, for
					// eight or seven slots in all.
					if (tableID == USER_ITEM_TABLE)	{
						j += 5;
						if (m.getParameterInt(j++) == -1)
							j--;
						j += 2;
						continue;
					}
					// Fixed-size inserts skip their payload by table; e.g. a grantPermission
					// insert skips 2 slots and a note insert skips 8.
					j += insertParamCounts[tableID];
					continue;
				}
				// Dependent rows go first: permissions before their grant, and permissions and
				// grants before their device. The row itself is removed last.
				if (transactionType == 1)	{
					// Collects the grant's permission IDs and deletes them one by one; a null
					// result means there is nothing to remove.
					if (tableID == 3)	{
						// a grant goes together with its permissions
						int[] permissionIDs = DbQuery.queryIntArray("select grantPermissionID from grantPermission where grantItemID=?", instanceID, con);
						if (permissionIDs != null)	{
							pstmt = con.prepareStatement("delete from grantPermission where grantPermissionID=?");
							for (int permIndex = 0; permIndex < permissionIDs.length; permIndex++)	{
								pstmt.setInt(1, permissionIDs[permIndex]);
								pstmt.execute();
							}
						}
					}
					// Finds the permissions of every grant on the device by a join, deletes them,
					// then deletes those grants, before the device row goes.
					if (tableID == DEVICE_ITEM_TABLE)	{
						// a device goes together with its grants and their permissions
						int[] permissionIDs = DbQuery.queryIntArray("select grantPermissionID from grantPermission p, grantItem g where p.grantitemid = g.grantitemid and deviceItemID=?", instanceID, con);
						if (permissionIDs != null)	{
							pstmt = con.prepareStatement("delete from grantPermission where grantPermissionID=?");
							for (int permIndex = 0; permIndex < permissionIDs.length; permIndex++)	{
								pstmt.setInt(1, permissionIDs[permIndex]);
								pstmt.execute();
							}
						}
						// Closes any statement from the permission step before preparing the grant
						// delete, so only one statement is open at a time.
						int[] grantIDs = DbQuery.queryIntArray("select grantitemid from grantitem where deviceItemID=?", instanceID, con);
						if (grantIDs != null)	{
							if (pstmt != null)
								pstmt.close();
							pstmt = con.prepareStatement("delete from grantitem where grantItemID=?");
							for (int grantIndex = 0; grantIndex < grantIDs.length; grantIndex++)	{
								pstmt.setInt(1, grantIDs[grantIndex]);
								pstmt.execute();
							}
						}
					}
					// The table and key names come from the constant arrays indexed by tableID;
					// only the instance ID is bound.
					sql = "delete from " + TABLE_NAMES[tableID] + " where " + ID_COLUMN_NAMES[tableID] + "=?";
					log.debug( "TransactionProcessor:   Deleting: " + sql + ", " + instanceID);
					if (pstmt != null)
						pstmt.close();
					pstmt = con.prepareStatement(sql);
					pstmt.setInt(1, instanceID);
					pstmt.execute();
				}
			}
			
			// Mail hand-off happens before the version bumps and the commit, so it also runs for
			// batches whose commit later fails.
			inviteQueue.flush();
			updateUserVersions(changeTracker.getResultUserItemIds(), con);
			updateNodeVersions(changeTracker.getResultNodeIds(), con);
			log.debug("*********************************************************************************");
			log.debug("INFO: Transaction Processor: Commiting Transaction");
			log.debug("*********************************************************************************");
		 				
		 	// Every write in both passes, plus the version bumps, was made on this one connection,
		 	// and they are committed here together.
		 	con.commit();
		 		
			committed = true;
			ConnectionManager2.releaseConnection(con);
			// Saved only after the commit and the connection release, so tracker data is not
			// written for a batch whose commit threw.
			changeTracker.saveToDatabase();
		}
		catch(Exception e)	{
			// Any exception from either pass or the commit lands here. The connection is closed
			// rather than released, and committed stays false.
			log.error("ERROR: Transaction Processor: Could not commit transaction " + e);
			log.error(ThreadUtil.getStackTraceString(e));
			e.printStackTrace();
			ConnectionManager2.closeConnection(con);
		}		
		
		// Cleared on both outcomes before the response is built.
		changeTracker.clear();
		
		/*
		 * Prepare the response
		 */
		Message response = MessageFactory.createResponseMessage((m.getMessageID() == 10026L) ? 10027 : 10007);
        response.addParameterBoolean(committed);
        // A userID of -1 gets a response holding only the commit flag; otherwise the ID mappings,
        // a status parameter and the user's data follow.
        if (userID != -1)	{
			// The two arrays are parallel: position k pairs a client temporary ID with the ID
			// allocated for it, e.g. ids {-10, -11} with values {5001, 5002}. After a failed
			// commit both are sent empty.
			int[] ids = committed ? idResolver.ids.getArray() : null;
			int[] values = committed ? idResolver.values.getArray() : null;
        
			/*
			 * Check to see if attempting to update/sync on a null array and fix if necessary.
			 */
			if (ids == null) {
				ids = new int[0];
			}
			if (values == null) {
				values = new int[0];
			}
			response.addParameterIntArray(ids);
			response.addParameterIntArray(values);
			// The status parameter is added before loadUserData, so it precedes the user data in
			// the response.
			MessageMaker mm = new MessageMaker();
			MessageMaker.addStatusParameter(response, true);
			mm.loadUserData(userID, response);
        }
    
		return response;
	}

	/** Maps temporary client IDs (-10 and below) to newly allocated database IDs. */
	private class IdResolver {
		
		/**
		 * Parallel lists: the temporary ID at index k maps to the allocated ID at the same index
		 * in values.
		 */
		public IntVector ids;
		public IntVector values;
		
		public IdResolver()  {
			ids = new IntVector(5, 5);
			values = new IntVector(5, 5);
		}

		/**
		 * IDs of 0 or more, and -1 through -9, are returned unchanged, and only -10 and below are
		 * mapped. A first call with -12 allocates, say, 7003 and records it; a later call with -12
		 * returns 7003 without allocating again.
		 */
		public int resolveId(int oldID, int tableID, Connection con)  {
			int i, result;
			if (oldID  >= 0)
				return oldID;
			if (oldID  > -10)
				return oldID;
			
			// The lookup ignores tableID, so one temporary ID maps to the same new ID whichever
			// table it is resolved against.
			i = ids.indexOf(oldID);
			if (i >= 0)
				return values.getInt(i);
			
			// Every listed table draws from the same IdGenerator sequence. A tableID outside 0 to
			// 5 keeps -1, and that -1 is recorded as the mapping.
			result= -1;
			switch(tableID)  {
			case DEVICE_ITEM_TABLE:
				result = IdGenerator.nextId(con);
				break;
			case NODE_TABLE:
				result = IdGenerator.nextId(con);
				break;
			case USER_ITEM_TABLE:
				result = IdGenerator.nextId(con);
				break;
			case 3:
				result = IdGenerator.nextId(con);
				break;
			case 4:
				result = IdGenerator.nextId(con);
				break;
			case 5:
				result = IdGenerator.nextId(con);
				break;
		}
			// The pair is recorded before returning, so every later reference in the batch, and
			// the response, see the same value.
			ids.add(oldID);
			values.add(result);
			return result;
		}
		
		/**
		 * Appends a pair directly, without allocating an ID or checking for an existing mapping.
		 */
		public void addMapping(int oldID, int newID)	{
			ids.add(oldID);
			values.add(newID);
		}
		
	}

    /**
     * Allocates the note ID itself, stamps the current time, uses -1 as parent, and commits the
     * caller's connection, which also commits any other pending work on it. Any exception gives
     * false.
     */
    public static boolean insertNote(int userItemID, int type, int priority, String htmlBody, String xmlAttributes, int status, Connection con)	{
		String insertStatement = "insert into note(NoteID, UserItemID, CreationTime, NoteType, Priority, BodyHtml, AttributesXml, Status, ParentNoteID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(insertStatement);
			
			// The ID comes from the same generator used for batch inserts, on the caller's
			// connection.
			int noteID_ = IdGenerator.nextId(con);
			long creationTime_ = System.currentTimeMillis();
			int parentID = -1;
			
			pstmt.setInt(1, noteID_);
			pstmt.setInt(2, userItemID);
			pstmt.setLong(3, creationTime_);
			pstmt.setInt(4, type);
			pstmt.setInt(5, priority);
			pstmt.setString(6, htmlBody);
			pstmt.setString(7, xmlAttributes);
			pstmt.setInt(8, status);
			pstmt.setInt(9, parentID);
			pstmt.execute();
			con.commit();
			pstmt.close();
		}
		catch (Exception se) {
			return false;
		}
		return true;
	}


	/**
	 * Creates a grant with status 2 and one permission row per code, unless the user already holds
	 * a grant on the device, in which case it returns false. Code 80 gets only itself; any other
	 * code also gets its implied rights, so an input with two implied rights writes three rows.
	 */
	public static boolean insertGrant2(int userItemID, int deviceItemID, int permissionCode, Connection con)	{

		System.out.println("***insertGrant() deviceItemID: " + deviceItemID);
					
		PreparedStatement pstmt;
		IntVector permCodes = new IntVector();
		// Implied rights are gathered before the existence check, so they are computed even when
		// the method then returns false.
		if(permissionCode != 80)
		{
			int ruleCodes[] = SharePermissions.getImpliedRights(permissionCode);
			if(ruleCodes != null && ruleCodes.length > 0) {
				for(int i=0; i<ruleCodes.length; i++)
				{
					permCodes.add(ruleCodes[i]);
				}
			}
		}

		// grantExists reports false when its query throws, so a failed check lets the insert go
		// ahead.
		if ( grantExists(userItemID, deviceItemID, con) ) {
			return false;
		}
		
		try {
			//update grants
			int grantItemID = IdGenerator.nextId( con );
			pstmt = con.prepareStatement( "insert into GrantItem(GrantItemID, UserItemID, DeviceItemID, STATUS) values (?, ?, ?, ?)");

			pstmt.setInt(1, grantItemID);
			pstmt.setInt(2, userItemID);
			pstmt.setInt(3, deviceItemID);
			// The requested code is appended after any implied rights, so it is written as the
			// last permission row.
			pstmt.setInt(4, 2);
			pstmt.execute();
			
			permCodes.add(permissionCode);
			int permIndex = -1;
			pstmt = con.prepareStatement( "insert into GrantPermission(GrantPermissionID, GrantItemID, PermissionCode) values (?, ?, ?)" );
			// Commits after each permission row, so rows written before a failure stay committed
			// when the method returns false.
			for(permIndex=0; permIndex<permCodes.size(); permIndex++)
			{
				int grantPermissionID = IdGenerator.nextId( con );
				pstmt.setInt( 1, grantPermissionID );
				pstmt.setInt( 2, grantItemID );
				pstmt.setInt( 3, permCodes.getInt(permIndex) );
				pstmt.execute();
				con.commit();
			}
			pstmt.close();
		}
		catch (Exception se) {
			return false;
		}
		return true;
	}

	/**
	 * Counts the grants matching the user and device; any count above zero gives true. An
	 * SQLException is printed and gives false.
	 */
	public static boolean grantExists(int userItemID, int deviceItemID, Connection con){		
		boolean exterminate = false;		
		String selectStatement = "select count(*) from grantitem where useritemid = ? and deviceitemid = ?";	
		PreparedStatement ps = null;			
		ResultSet rs = null;			
		try {				
			ps = con.prepareStatement(selectStatement);				
			ps.setInt(1,userItemID);				
			ps.setInt(2,deviceItemID);			
			rs = ps.executeQuery();			
			// The count query always returns one row, so rs.next() is true whenever the query ran.
			if (rs != null && rs.next()) {				
				int num = rs.getInt(1);				
				exterminate = num > 0;			
			}		
		} catch (SQLException se) {			
			se.printStackTrace();		
		}		
		return exterminate;	
	}

    /**
     * Clears and sets flag 2 on the given tagged node and device IDs, then
     * bumps the versions of the affected nodes and users and queues their
     * update notifications.
     */
	 
	public boolean applyFlagChanges(
	     long[] clearNodes, 
	     long[] setNodes)
	{
	    // IDs are tagged longs: tag 2 addresses a node row, tag 3 a device row, and the payload is
	    // the row key. Other tags are ignored.
	    Connection con = null; 

	    try {
             con = ConnectionManager2.getConnection();
             LongVector updatedNodes = new LongVector(10, 10);
             LongVector updatedDevices = new LongVector(10, 10);
             int nClear = 0;
             if (clearNodes != null)
                 nClear = clearNodes.length;
             
             for (int i = 0; i < nClear; i++)	{
                 long nodeID = clearNodes[i];
                 int tag = TaggedId.getTag(nodeID);
                 // Flag 2 is cleared by subtraction only when it is set, so a repeated clear has
                 // no effect; e.g. flags 6 become 4, and flags 4 stay 4 with no update recorded.
                 if (tag == 2) {
                     long payload = TaggedId.getPayload(nodeID);
                     int oldFlags = DbQuery.queryIntByInt("select flags from node where nodeid=?", (int)payload, -1, con);
                     // Only rows whose flag actually changed are added to the updated lists, which
                     // drive the version bumps and notices below.
                     if ((oldFlags & 2) != 0) {
                         oldFlags -= 2;
                         DbQuery.executeUpdate("update node set flags=? where nodeID=?", oldFlags, payload, con);
                         updatedNodes.addLong(payload);
                     }
                 } else if (tag == 3) {
                     // Device rows follow the same rule as nodes, but on deviceItem, recording the
                     // payload among the updated devices.
                     long payload = TaggedId.getPayload(nodeID);
                     int oldFlags = DbQuery.queryIntByInt("select flags from deviceItem where deviceItemid=?", (int)payload, -1, con);
                     if ((oldFlags & 2) != 0) {
                         oldFlags -= 2;
                         DbQuery.executeUpdate("update deviceItem set flags=? where deviceItemID=?", oldFlags, payload, con); 
                         updatedDevices.addLong(payload);
                     }
                 }
             }
             
             
             // The set pass adds 2 only when the bit is clear, e.g. 4 becomes 6, so a repeated set
             // leaves the value alone.
             int nSet = 0;
             if (setNodes != null)
                 nSet = setNodes.length;
             for (int i = 0; i < nSet; i++)	{
                 long nodeID = setNodes[i];
                 int tag = TaggedId.getTag(nodeID);
                 if (tag == 2) {
                     long payload = TaggedId.getPayload(nodeID);
                     int oldFlags = DbQuery.queryIntByInt("select flags from node where nodeid=?", (int)payload, -1, con);
                     if ((oldFlags & 2) == 0) {
                         oldFlags += 2;
                         DbQuery.executeUpdate("update node set flags=? where nodeID=?", oldFlags, payload, con);
                         updatedNodes.addLong(payload);
                     }
                 } else if (tag == 3) {
                     long payload = TaggedId.getPayload(nodeID);
                     int oldFlags = DbQuery.queryIntByInt("select flags from deviceItem where deviceItemid=?", (int)payload, -1, con);
                     if ((oldFlags & 2) == 0) {
                         oldFlags += 2;
                         DbQuery.executeUpdate("update deviceItem set flags=? where deviceItemID=?", oldFlags, payload, con);
                         updatedDevices.addLong(payload);
                     }
                 }
             }
             
             // The flag writes are committed before the affected sets are worked out; the version
             // bumps are committed separately at the end.
             con.commit();
             // The code checks these arrays for null before use and passes them to
             // IntVector.addArray.
             int[] updatedDevicesInt = updatedDevices.toIntArray();
             int[] updatedNodesInt = updatedNodes.toIntArray();

             int[] affectedUsers = null;

             int[] affectedNodes = null;


             // nodes holding the updated devices, plus the updated nodes
             if (updatedDevicesInt != null) {
                 // Nodes holding any changed device are merged with the directly changed nodes,
                 // since both need a version bump.
                 String sql = "select distinct nodeID from DeviceItem where DeviceItemID in (" + IntVector.getCSV(updatedDevicesInt) + ")";
                 affectedNodes = DbQuery.queryIntArray(sql, con);
             }
             affectedNodes = IntVector.addArray(affectedNodes, updatedNodesInt);
             
             // devices on the updated nodes, plus the updated devices
             int[] affectedDevices = null;
             // Devices on the changed nodes are merged with the directly changed devices, and
             // these devices lead to the grants and then the users to notify.
             if (updatedNodesInt != null) {
                 String sql = "select distinct deviceItemID from DeviceItem where nodeID in (" + IntVector.getCSV(updatedNodesInt) + ")";
                 affectedDevices = DbQuery.queryIntArray(sql, con);
             }
             affectedDevices = IntVector.addArray(affectedDevices, updatedDevicesInt);
             
             int[] affectedGrants = null;
             // Grants on all affected devices give the users who hold access to them; with no
             // grants, no users are bumped.
             if (affectedDevices != null) {
                 String  sql = "select distinct grantItemID from GrantItem where deviceItemID in (" + IntVector.getCSV(affectedDevices) + ")";
                 affectedGrants = DbQuery.queryIntArray(sql, con);
             }
             
             if (affectedGrants != null)
                 affectedUsers = DbQuery.queryIntArray("select distinct userItemID from GrantItem where grantItemID in (" + IntVector.getCSV(affectedGrants) + ")", con);
             
             // bump versions and queue notifications
             if (affectedNodes != null && affectedNodes.length > 0)
             {
                 // Bumps each affected node's version in a single IN-list statement, then queues a
                 // node notice for each node's owner.
                 DatabaseQueries.executeStatement("update node set VersionNumber=VersionNumber+1 where nodeID in (" + IntVector.getCSV(affectedNodes) + ")", false, con);
                 notifyNodeChanges(affectedNodes, con);
                 log.debug("Pending Nodes Added: " + IntVector.getCSV(affectedNodes));
             }
             else
                 log.debug("No Pending nodes to be Added");
   
             // Users holding grants on affected devices get a version bump and notices to their
             // own machines and their connected nodes.
             if (affectedUsers != null && affectedUsers.length > 0) {
                 updateUserVersions(affectedUsers, con);
                 notifyUsersAndOwners(affectedUsers, con);
                 log.debug("Pending Users Added: " + IntVector.getCSV(affectedUsers));
             } else
                 log.debug("No Pending users to be Added");
              // Commits the version bumps. On any exception the connection is closed and false is
              // returned, while the flag writes committed earlier stay in place.
              con.commit();
             ConnectionManager2.releaseConnection(con);
             return true;
        } catch(Exception e) {
            e.printStackTrace();
            ConnectionManager2.closeConnection(con);
            return false;
        }
	}
		
	/**
	 * A null or empty array is a no-op; otherwise every listed user's version rises by one in a
	 * single IN-list statement, e.g. {12, 40} gives "... in (12,40)".
	 */
	public static void updateUserVersions(int ids[], Connection con) {
	    if(ids == null)
	        return;
	    if(ids.length == 0)
	        return;
 	    // The ID list is joined into the SQL text; the statement runs on the caller's connection
 	    // and is committed only when the caller commits.
 	    String statement = "update userItem set VersionNumber=VersionNumber+1 where userItemID in (" + IntVector.getCSV(ids) + ")";
 	    DatabaseQueries.executeStatement(statement, false, con);
       log.debug("TransactionProcessor:   Updating user versions " + statement);
	}
	
	/**
	 * Same as updateUserVersions but on the node table, keyed by nodeID.
	 */
	public static void updateNodeVersions(int ids[], Connection con)  {
	    if(ids == null)
	        return;
	    if(ids.length == 0)
	        return;
 	    String statement = "update node set VersionNumber=VersionNumber+1 where nodeID in (" + IntVector.getCSV(ids) + ")";
 	    DatabaseQueries.executeStatement(statement, false, con);
       log.debug("TransactionProcessor:   Updating node versions " + statement);
	}
	
	/**
	 * No connection is passed here, so the read does not see uncommitted writes made on a caller's
	 * connection; -1 is passed as the default argument.
	 */
	public static int getNodeVersion(int nodeID)  {
	    return DbQuery.queryIntByInt("select VersionNumber from Node where NodeID=?", nodeID, -1);
	}
	
	public static int getUserVersion(int userItemID)  {
	    return DbQuery.queryIntByInt("select VersionNumber from UserItem where UserItemID=?", userItemID, -1);
	}

	/**
	 * Runs through DbQuery without a caller connection, so it is not part of any batch
	 * transaction.
	 */
	public static boolean incrementNodeVersion(int nodeID)  {
	    return DbQuery.executeUpdate("update node set VersionNumber=VersionNumber+1 where NodeID=?", nodeID);
	}
	public static boolean incrementUserVersion(int userItemID)  {
	    return DbQuery.executeUpdate("update UserItem set VersionNumber=VersionNumber+1 where UserItemID=?", userItemID);
	}
	
    /**
     * Reflects the run thread's own flag: true from the first line of run() until its loop ends.
     */
    public boolean isRunning()    {
        return running;
    }

    public static final int PROCESSOR_CODE = 1848;	
    
    public static final int DEFAULT_FLAG = 1;

    public TransactionProcessor()    {
        
    }

    /**
     * Notices waiting to be grouped by server name. Writers use the synchronized add methods, and
     * the run thread removes entries in buildUpdateSet.
     */
    public Vector<ConnectionInfo> pendingUpdates = new Vector<ConnectionInfo>(10, 10);
    
    /**
     * Notices addressed to this server, kept free of duplicates by addUniqueLocalPendingUpdate and
     * drained one LocalDistributor per entry.
     */
    public Vector<ConnectionInfo> localPendingUpdates = new Vector<ConnectionInfo>(10, 10);

    /**
     * Clears the stop flag before starting the thread, so a thread stopped earlier can be started
     * again.
     */
    public void start()    {
        stopRequested = false;
        new Thread(this, "TransactionProcessor: distribute updates manager").start();
        // Polls every 50 ms until run() has set running, so callers never see a processor whose
        // thread has not begun.
        while (running == false)	{
            ThreadUtil.sleep(50);
        }
        log.debug("Started thread");
    }

    /**
     * Waits until the run thread has finished its current round and left the loop.
     */
    public void stop()    {
        stopRequested = true;
        while (running)	{
            ThreadUtil.sleep(50);
        }
        // Resets the flag after the thread has exited, so a later start() is not ended at once.
        stopRequested = false;
        log.debug("Stopped thread");
    }

    /**
     * Each round distributes everything pending and then sleeps the rest of the interval; e.g.
     * with 250 ms and a 100 ms round it sleeps 150 ms, and a 300 ms round gives a negative
     * remainder and no sleep.
     */
    public void run() {
        running = true;
		while (stopRequested != true)	{
			long t0 = System.currentTimeMillis();
			distributePendingUpdates();
			// t0 is taken before the round, so the round's own time counts against the interval.
			int age = (int)(t0 + loopIntervalMs - System.currentTimeMillis());
			if (age > 0)
				ThreadUtil.sleep(age);
		}
        running = false;
        log.debug("Exiting Run thread");
    }

  
	/**
	 * Joins each node to its owner and queues one node notice per row, addressed to the owner's
	 * csName. A null array is ignored, and an SQLException closes the result set and statement
	 * quietly.
	 */
	public void notifyNodeChanges(int nodeIDs[], Connection con)	{
		if(nodeIDs == null)
			return;
		String set = IntVector.getCSV(nodeIDs);
		// The node IDs are joined into the query text as a comma-separated IN list.
		String sql = "select nodeID, csName, Node.ConnectionID from Node, UserItem where nodeID in(" + set + ") AND Node.OwnerID=UserItem.UserItemID";
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
       try {
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
		
			int nodeID, connectionID;
			String csName;
			
			while (rs.next())	{
				nodeID = rs.getInt(1);
				csName = rs.getString(2);
				connectionID = rs.getInt(3);
				// The connection is given as -1, so the notice is addressed only by server name.
				addPendingNodeUpdate(nodeID, csName, -1);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
	    }
	    catch(SQLException se)
	    {
	        ConnectionManager2.closeQuietly(rs, pstmt);
	    }
	}
	
	/**
	 * Grant changes on nodes are reported the same way as any other node change.
	 */
	public void notifyNodeGrantsChanged(int[] nodeIDs, Connection con) {
		notifyNodeChanges(nodeIDs, con);
	}

	public void notifyUserGrantsChanged(int[] userIds, Connection con) {
		notifyUsersAndOwners(userIds, con);
	}

	/**
	 * The single ID is passed on as a user ID, so the notices go to that user's machines and to
	 * nodes connected to that user.
	 */
	public void notifySingleNode(int userItemID, Connection con) {
	    int[] nodeIDs = new int[1];
	    nodeIDs[0] = userItemID;
	    
	    notifyUsersAndOwners(nodeIDs, con);


	}

    /**
     * Opens and releases its own connection; any failure closes the connection and is otherwise
     * swallowed.
     */
    public void notifyUsers(int[] userIds) {
        Connection con = null;
        try {
            con = ConnectionManager2.getConnection();            
            notifyUsersAndOwners(userIds, con);
            ConnectionManager2.releaseConnection(con);
        } catch (Exception e) {
            ConnectionManager2.closeConnection(con);
        }
    }

	/**
	 * Queues up to three kinds of user notice: one per user by csName, one per matching WebtopUser
	 * connection carrying its connection ID, and one per node whose connected user is listed,
	 * carrying that node's ID.
	 */
	public void notifyUsersAndOwners(int[] userIds, Connection con) {		
        if (userIds == null)
            return;
        if (userIds.length == 0)
            return;

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String userList = IntVector.getCSV(userIds);

        // notify the users' machines
        String sql = "select userItemID, csName, connectionID from useritem where useritemID in (" + userList + ")";
        // Finds connections sharing the user's canid whose username begins with WebtopUser; these
        // notices carry the real connection ID instead of -1.
        String sql2 = "select u.userItemID, u.csName, c.connectionID from useritem u, connection c where " +
                      "c.canid = u.canid and c.username like 'WebtopUser%' and u.useritemID in (" + userList + ")";

        int tempUserID;
        String tempName;
        int tempConnectionID;
        try {
            // A failure in either of the first two queries skips the rest of this block, while the
            // owner query below still runs.
            pstmt = con.prepareStatement(sql);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                tempUserID = rs.getInt(1);
                tempName = rs.getString(2);
                tempConnectionID = rs.getInt(3);
                addPendingUserUpdate(tempUserID, -1, tempName, -1);
            }

            // Reuses the same variables for the second query, so only the last statement and
            // result set are closed at the end of this block.
            pstmt = con.prepareStatement(sql2);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                addPendingUserUpdate(rs.getInt(1), -1, rs.getString(2), rs.getInt(3));
            }

            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch (Throwable t) {
            ConnectionManager2.closeQuietly(rs, pstmt);
        }

        //notify the owners' machines
        sql = "select connectedUserItemID, csName, Node.connectionID, NodeID from Node, UserItem where connectedUserItemID in (" + userList + ") AND Node.OwnerID=UserItem.UserItemID";
        
        // The owner-machine pass runs in its own try, so it is attempted even if the user queries
        // failed.
        try    {
            pstmt = con.prepareStatement(sql);
            rs = pstmt.executeQuery();

            while (rs.next())	{
                tempUserID = rs.getInt(1);
                tempName = rs.getString(2);
                tempConnectionID = rs.getInt(3);
                // Carries the node ID so the notice names the node the user is connected to, while
                // the csName is the node owner's.
                addPendingUserUpdate(tempUserID, rs.getInt(4), tempName, -1);
            }
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
        } catch(Throwable t) {
            t.printStackTrace();
            ConnectionManager2.closeQuietly(rs, pstmt);
        }
    }


    /**
     * true marks a node notice; the user ID is stored as -1. The lock is the same one
     * buildUpdateSet holds while draining.
     */
    public synchronized void addPendingNodeUpdate(int nodeID, String csName, int connectionID)     // cs name not "blank" is not checked here
    {
		log.debug("Added pending node update for node " + nodeID + " csName " + csName + ", t=" + System.currentTimeMillis() + " pendingCount=" + pendingUpdates.size());
        pendingUpdates.addElement(new ConnectionInfo(true, nodeID, -1, csName, connectionID));
    }

    /**
     * false marks a user notice. nodeID is -1 unless the notice came from a connected node.
     */
    public synchronized void addPendingUserUpdate(int userID, int nodeID, String csName, int connectionID)  // cs name not "blank" is not checked here
    {
		log.debug("Added pending user update for node " + nodeID + " csName " + csName + " userID " + userID + ", connectionID=" + connectionID + " t=" + System.currentTimeMillis() + " pendingCount=" + pendingUpdates.size());
        pendingUpdates.addElement(new ConnectionInfo(false, nodeID, userID, csName, connectionID));
    }

    /**
     * Linear scan: an entry that matches() any queued local entry is dropped, so each distinct
     * notice is sent once per round.
     */
    public synchronized void addUniqueLocalPendingUpdate(ConnectionInfo ui)	{
        log.debug("TransactionProcessor.addUniqueLocalPendingUpdate() " + ui.describe());
        
        int i, count;
		count = localPendingUpdates.size();
		// Called from moveLocalUpdates while the lock is already held; Java monitors are
		// re-entrant, so the nested synchronized call does not block.
		for (i = 0; i < count; i++)	{
			ConnectionInfo ui2 = localPendingUpdates.elementAt(i);
			if (ui2.matches(ui) == true)
				return;
		}
		localPendingUpdates.addElement(ui);
	}

    /**
     * Moves every pending entry whose label equals this server's name into the local list, leaving
     * only remote entries to group.
     */
    private synchronized void moveLocalUpdates()	{
        // move the entries addressed to this server to the local list

		int i;
		ConnectionInfo ui;
		String me = WebPaths.getServerName();
		// Walks from the end so that removing index i does not shift entries not yet visited.
		for (i = pendingUpdates.size() -1; i >= 0; i--)	{
			ui = pendingUpdates.elementAt(i);
			if (me.equals(ui.label))	{
				addUniqueLocalPendingUpdate(ui);
				pendingUpdates.removeElementAt(i);
			}
		}
    }

    /**
     * Groups all pending entries sharing the first entry's label into one set and removes them
     * from the list. With labels A, B, A, a first call returns a set for A with two entries, and
     * the next returns B.
     */
    private synchronized UpdateDistributor2 buildUpdateSet()    {
		moveLocalUpdates();
		UpdateDistributor2 set = new UpdateDistributor2();
		int i, count = pendingUpdates.size();
		// After local entries are moved out, an empty list gives null, which distributeUpdates
		// treats as nothing to send.
		if (count == 0)
			return null;
		// The label of the first remaining entry picks the target; Objects.equals lets entries
		// with a null label group together as well.
		String target = pendingUpdates.elementAt(0).label;
        log.info(("Making update set for " + target + " with " + set.updates.size() + " elements"));
		// Iterates backwards for the same index-shift reason as moveLocalUpdates, so the set holds
		// entries in reverse queue order.
		for (i = count -1; i >= 0; i--)	{
			ConnectionInfo ui = pendingUpdates.elementAt(i);
			if (java.util.Objects.equals(ui.label, target))	{
				set.addUpdate(ui);
				pendingUpdates.removeElementAt(i);
                log.info("   adding to update set nodeID: " + ui.nodeID + " userID: " + ui.userID + " connectionID; " + ui.connectionID );
			}
		}
        
        log.debug("Made update set for " + target + " with " + set.updates.size() + " elements");
		set.csName = target;
        
        return set;
    }

    /**
     * Sends remote sets until pendingUpdates is empty, then launches one LocalDistributor per
     * local entry.
     */
    private void distributeUpdates()	{
        log.debug("***TransactionProcessor.distributeUpdates()***");
        // Each call to buildUpdateSet removes at least one entry, or moves it to the local list,
        // so the loop ends; entries added meanwhile are picked up in the same round.
        while (pendingUpdates.size() > 0)	{
            UpdateDistributor2 set = buildUpdateSet();   // pull out the update items based on the next element's name 
			if (set != null)	{
                log.debug("Sending update info to connection server with name: " + set.csName);
                set.schedule();                     // send out the update set to the server whose name it was
            }
		}
		
		int i, count;
		count = localPendingUpdates.size();
		ConnectionInfo ci;
		// Removes each local entry before scheduling it, so a notice is launched only once.
		for (i = count - 1; i >= 0; i--)	{
			ci = localPendingUpdates.elementAt(i);
			localPendingUpdates.removeElementAt(i);
            log.debug("TransactionProcessor: launching LocalDistributor for " + ci.describe() + ", t=" + System.currentTimeMillis());
            new LocalDistributor(this, ci).schedule();
		}
    }

    /**
     * Catches Throwable so that one failing round does not end the run thread; the next round
     * tries again.
     */
    public void distributePendingUpdates() {
        try {
            distributeUpdates();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Notify a single user.
     */
    public void notifyUser(int userItemID) {
        // A null connection makes notifyOfChangedUsers open, commit and release its own.
        notifyUserWithConnection(userItemID, null);
    }

    /**
     * Wraps the single ID in a one-element array for the list form.
     */
    public void notifyUserWithConnection(int userItemID, Connection con)  {
        int[] list = new int[1];
        list[0] = userItemID;
        notifyOfChangedUsers(list, con);
    }

    public void notifyUsersOfChange(int[] userItemIDList)  {
        notifyOfChangedUsers( userItemIDList, null);
    }


    /**
     * Bumps the versions of the given users and of the users and nodes related to them. It opens,
     * commits and releases its own connection only when none is passed; otherwise the caller
     * commits.
     */
    public void notifyOfChangedUsers(int[] userItemIDList, Connection callerProvidedCon) {
        GrantSyncData tracker = new GrantSyncData();
        // Ownership rule: only a connection opened here is committed, released or closed here.
        boolean disconnectAfter = callerProvidedCon == null;
        Connection con = callerProvidedCon;

        try {
            if (disconnectAfter)
                con = ConnectionManager2.getConnection();
            // Only the user slot is filled; resolveRelatedIds then widens the set from those
            // users.
            tracker.setArrays(null, userItemIDList, null, null, null, null);                  
            tracker.resolveRelatedIds(con);

            updateUserVersions(tracker.getResultUserItemIds(), con);
            updateNodeVersions(tracker.getResultNodeIds(), con);
            // With a caller's connection the bumps stay uncommitted until the caller commits.
            if (disconnectAfter) {
                con.commit();
                ConnectionManager2.releaseConnection(con);
            }
        } catch (Exception e) {
            log.error("ERROR: Transaction Processor: notifyOfChangedUser: Could not commit transaction");
            e.printStackTrace();
            if (disconnectAfter)
                ConnectionManager2.closeConnection(con);
        }
        tracker.clear();
    }

    /**
     * Creates an alert for every other user that shares the given user's
     * e-mail address and whose status lacks flag 512. The alert text links
     * to the profile page of the alerted user.
     *
     * @param userItemID
     * @return the alerted user IDs, or null if the lookup returned nothing
     */
    public static IntVector sendAlertToNonVerifiedUsers2(int userItemID)  {
			// The localized body is fetched once and reused for every alerted user, and only the
			// profile link differs between alerts.
			System.out.println("***sendAlertToNonVerifiedUsers()***");
        IntVector usersAlerted = new IntVector();
		/*
         * Create the Alert
         */
        // 1. Get the localized body
		Locale userLocale = getLocaleForUser(userItemID);
        // The template must contain a bracketed span, which is swapped for each user's link below.
        StringBuffer bufferedBody = new StringBuffer(LocalizedStrings.getString(LocalizedStrings.notifyUnverifiedUsersKey, userLocale));

		Connection con = null;
        try {
            con = ConnectionManager2.getConnection();
            // The lookup runs through DbQuery without this connection; the connection is used only
            // for the note inserts and the commit.
            int[] nonVerifiedUsers = DbQuery.queryIntArray("" +
		        		"select useritemid " +
		        		"from useritem " +
		        		"where lower(email) = (select lower(email) from useritem where useritemid=?) " +
		         		"and useritemid != ? " +
						"and status & 512 = 0",
						userItemID, userItemID);
            
			// A null result releases the connection and returns null, not an empty vector.
			if(nonVerifiedUsers == null)	{
				ConnectionManager2.releaseConnection(con);
				return null;
			}
        	
			// Each matching user is recorded in the returned vector before the note insert is
			// attempted.
			for(int i=0; i<nonVerifiedUsers.length; i++) {
        		usersAlerted.add(nonVerifiedUsers[i]);
        		
        		// 2. Build the profile link for this user
        		String link = ServletProperties.getServerUrl() + "myAccount/editProfile.do?hadditional2="
        					+ PropertyFile.toHex(PropertyFile.encryptInt(nonVerifiedUsers[i]));
  				
        		// 2b. put the link in place of the bracketed part of the body
        		String bodyA = bufferedBody.substring(0, bufferedBody.indexOf("["));
        		// Text from the first '[' through the first ']' is replaced; e.g. "Please [verify]
        		// now" becomes "Please " + link + " now".
        		String bodyB = bufferedBody.substring(bufferedBody.indexOf("]") + 1);
            
				// Note type 1000, priority 2000, empty attributes and status 1000. Each insertNote
				// commits the connection, and its false result is not checked.
				insertNote(
						nonVerifiedUsers[i], 
						1000, 
						2000, 
						bodyA + link + bodyB, 
						"", 
						1000,
						con);
        	}

            // Final commit; the notes were already committed one by one inside insertNote.
            con.commit();
  	        ConnectionManager2.releaseConnection(con);
	    }
        catch (Exception e) {
            log.error("ERROR: Transaction Processor: Could not commit transaction");
            e.printStackTrace();
            ConnectionManager2.closeConnection(con);
        }

        return usersAlerted;

  	}


    /**
     * This method will return the Locale of the given user.
     * If the locale string is blank then it will
     * return the default: Locale.US
     *
     * If the Locale is formatted en-US, then it will return
     * the appropriate object, language "en" and country "US"
     *
     * @param userItemID
     */
    public static Locale getLocaleForUser(int userItemID)  {
		// The string comes from the stored user record; a blank value falls back to Locale.US.
		String localeString = UserItemQueries.getLocale(userItemID);
		Locale userLocale = null;
		if(StringUtil.isBlank(localeString))    {
			userLocale = Locale.US;
		}
		else	{
			// extract the country code from the locale string
			// the format will be "en-US" or "nl-NL"
			String languageCode = null;
			String countryCode = "";

			// The separator must come after the first character; "en-US" and "en_US" both give
			// language "en" and country "US".
			if(localeString.indexOf('-') > 0 || localeString.indexOf('_') > 0)	{
				StringTokenizer st = new StringTokenizer(localeString, "-_");
				languageCode = st.nextToken();
				countryCode  = st.nextToken();
			}
			else	{
				languageCode = localeString;
			}

			// Only the first two tokens are used, so "zh-Hant-TW" gives language "zh" and country
			// "Hant"; a string without a separator, e.g. "de", gives country "".
			userLocale = new Locale(languageCode, countryCode, "");
		}
		return userLocale;
	}


    /**
     * Move permissions on nodeItems that the specified user does not own to another user.
     * If the receiving user already has a permission for a device, don't overwrite it.
     * The user's notes are moved as well.
     */
    public void moveNonOwnerPermissions(int orphanedUserItemID, int newUserItemID)  {
        
        // Grants are moved only where the new user has no grant on the same device, so the new
        // user's existing rights are never overwritten.
        Connection con = null;
        try  {
            // Selects the orphaned user's grants on devices whose node the orphaned user does not
            // own, excluding devices the new user already holds a grant on; both IDs are joined
            // into the SQL text.
            String sql2 = "select grantItem.grantItemID from grantItem, deviceItem, node where grantItem.useritemID = " + orphanedUserItemID +
            " AND grantItem.deviceItemID = deviceItem.deviceItemID AND deviceItem.nodeID = node.nodeID AND node.ownerID != " + orphanedUserItemID +
            " and deviceItem.deviceItemID not in " +
            "(select grantItem.deviceItemID from grantItem where grantItem.useritemID = " + newUserItemID + ")";
            System.out.println("***moveAllNonOwnerPermissions sql: " + sql2);
                                       
            // The selection runs through DbQuery before this method's own connection is taken.
            int[] permissionsToMove2 = DbQuery.queryIntArray(sql2);
            con = ConnectionManager2.getConnection();

            StringBuffer sb = new StringBuffer();

            // Builds a comma-separated ID list, putting a comma before every ID except the first.
            for(int i=0; permissionsToMove2!= null && i<permissionsToMove2.length; i++)  {
                if(!StringUtil.isBlank(sb.toString()))
                    sb.append(",");
                sb.append(permissionsToMove2[i]);
            }


            // The note move runs only when at least one grant qualifies, so a user with no movable
            // grants keeps all notes.
            if(!StringUtil.isBlank(sb.toString()))  {
                PreparedStatement pstmt = con.prepareStatement(
                    "update grantitem " +
                    "set userItemID = " + newUserItemID +
                    " where grantItemID in (" + sb + ")");
                
                int rowsUpdated_grants = pstmt.executeUpdate();
                log.debug("***TransactionProcessor.moveAllNonOwnerPermissions() update grantitem " +
                          "rowsUpdated: " + rowsUpdated_grants);
                con.commit();
                

                // Moves every note of the orphaned user, not only those tied to moved grants; it
                // is committed separately after the grant update.
                PreparedStatement pstmt2 = con.prepareStatement(
                    "update note " +
                    "set useritemid = " + newUserItemID +
                    " where useritemid = " + orphanedUserItemID);
                
                int rowsUpdated_alerts = pstmt2.executeUpdate();
                log.debug("***TransactionProcessor.moveAllNonOwnerPermissions() update alerts " +
                          "rowsUpdated: " + rowsUpdated_alerts);
                con.commit();
                pstmt2.close();
            }
            ConnectionManager2.releaseConnection(con);
        }
        catch(Exception e)	{
            log.error("ERROR: Transaction Processor: Could not commit transaction");
            e.printStackTrace();
            ConnectionManager2.closeConnection(con);
        }
        return;
  	}

    /**
     * Move permissions on nodeItems that the specified user does not own to another user.
     * If the receiving user already has a permission for a device, don't overwrite it.
     * The user's notes are moved as well.
     */
    public void moveNonOwnerPermissionsLogged(int orphanedUserItemID, int newUserItemID, boolean removeOrphan)  {
        // Follows the same steps as moveNonOwnerPermissions, with the SQL sent to the log and each
        // grant ID printed.
        Connection con = null;
        try  {
            // Same selection as moveNonOwnerPermissions: non-owned devices of the orphaned user,
            // minus those where the new user already holds a grant.
            String sql2 = "select grantItem.grantItemID from grantItem, deviceItem, node where grantItem.useritemID = " + orphanedUserItemID +
            " AND grantItem.deviceItemID = deviceItem.deviceItemID AND deviceItem.nodeID = node.nodeID AND node.ownerID != " + orphanedUserItemID +
            " and deviceItem.deviceItemID not in " +
            "(select grantItem.deviceItemID from grantItem where grantItem.useritemID = " + newUserItemID + ")";
            log.debug("***moveAllNonOwnerPermissions sql: " + sql2);
                                       
            int[] permissionsToMove2 = DbQuery.queryIntArray(sql2);
            con = ConnectionManager2.getConnection();

            StringBuffer sb = new StringBuffer();

            // Prints each selected grant ID as it is added to the comma-separated list.
            for(int i=0; permissionsToMove2!= null && i<permissionsToMove2.length; i++)  {
                System.out.println("***grant item i: " + i + " " + permissionsToMove2[i]);
                if(!StringUtil.isBlank(sb.toString()))
                    sb.append(",");
                sb.append(permissionsToMove2[i]);
            }


            // As in the unlogged version, nothing is updated when no grant qualifies, including
            // the note move.
            if(!StringUtil.isBlank(sb.toString()))  {
                PreparedStatement pstmt = con.prepareStatement(
                    "update grantitem " +
                    "set userItemID = " + newUserItemID +
                    " where grantItemID in (" + sb + ")");
                
                int rowsUpdated_grants = pstmt.executeUpdate();
                log.debug("***TransactionProcessor.moveAllNonOwnerPermissions() update grantitem " +
                          "rowsUpdated: " + rowsUpdated_grants);
                con.commit();
                

                // Moves every note of the orphaned user to the new user and commits it apart from
                // the grant update.
                PreparedStatement pstmt2 = con.prepareStatement(
                    "update note " +
                    "set useritemid = " + newUserItemID +
                    " where useritemid = " + orphanedUserItemID);
                
                int rowsUpdated_alerts = pstmt2.executeUpdate();
                log.debug("***TransactionProcessor.moveAllNonOwnerPermissions() update alerts " +
                          "rowsUpdated: " + rowsUpdated_alerts);
                con.commit();
                pstmt2.close();
            }
            ConnectionManager2.releaseConnection(con);
        } catch(Exception e)	{
            log.error("ERROR: Transaction Processor: Could not commit transaction");
            e.printStackTrace();
            ConnectionManager2.closeConnection(con);
        }
        return;
  	}
}
