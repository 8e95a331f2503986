/*
 * Runs the daily message delivery cycle and records what each delivered message leads to. A
 * delivery thread sleeps until the configured time, then optionally checks billing status,
 * delivers every enabled scheduled delivery of every message set, optionally removes expired
 * grants and starts the ETL process on its own thread. Users are read from each message set's user
 * query in batches and filtered by the delivery's retry-count mode, and deliverMessageSet then
 * sends notes, emails or device grants depending on the set's weight. Each send first writes a
 * messageHistory row, and that row id is encrypted into the message's tracking tokens so the
 * request handlers below can later record clicks, image views and payments against it. The static
 * fields lastBatchId, nextRunTime, running, stopRequested and deliveryThread hold the shared
 * state, and startDeliveryThread must run before stopDeliveryThread.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.resilientefforts.beans.ListBean;
import org.resilientefforts.hibernate.HibernateDAO;

import lorlelin.util.typeSpecificVector.IntVector;

/*
 *  This class handles the main message delivery control flow.  It can be started two ways:
 *  1) standalone via runStandalone(), which starts and stops the delivery thread
 *  2) from a servlet container via startDeliveryThread()
 *
 * Once a day the delivery thread optionally checks billing status, delivers all message sets,
 * optionally removes expired grants and optionally starts the ETL process.
 *
 * For every enabled scheduled delivery of a message set, the users selected by the message set's
 * where clause are read in batches and filtered by the scheduled delivery's rules before the
 * message set is delivered to them.
 */
public class MessageDeliveryManager
{

	/**
	 * Node flags value of devices for which no grant notes are sent.
	 */
	public final static int SPECIAL_DEVICE_FLAG = 256;
	
	
	/**
	 * Session attribute name under which setAuthAdmin stores the flag and isAuthAdmin reads it
	 * back.
	 */
	private static final String AUTH_ADMIN_ATTRIBUTE = "isAuthAdmin";
	
	/**
	 * getSession(true) creates a session when the request has none, so the flag can be stored even
	 * on a first request.
	 */
	public static void setAuthAdmin(HttpServletRequest request, boolean authAdmin)
	{
		HttpSession session = request.getSession(true);
		session.setAttribute(AUTH_ADMIN_ATTRIBUTE, new Boolean(authAdmin));
	}
	
	/**
	 * Returns false when the attribute was never set; a value that is not a Boolean makes the cast
	 * throw ClassCastException.
	 */
	public static boolean isAuthAdmin(HttpServletRequest request)
	{
		HttpSession session = request.getSession(true);
		Object ob = session.getAttribute(AUTH_ADMIN_ATTRIBUTE);
		if(ob == null)
			return false;
		else
		{
			Boolean boolVal = (Boolean)ob;
			return boolVal.booleanValue();
		}
	}
	
	/**
	 * Number of users read per batch when delivering a message set.
	 */
	public static final int DELIVERY_BATCH_SIZE = 5000;
	
	/**
	 * Used to allow a complete batch of message deliveries to share the same batch id.
	 */
	private static int lastBatchId = -1;
	
	/**
	 * Used to indicate the marketing URL id of a clicked link.
	 */
	public static final String MURL_ID_PARAM = "MURLID";	
	/**
	 * Used to indicate the encrypted row id in the MessageHistory table which holds info about a sent message.
	 */
	public static final String HMH_ID_PARAM = "HMHID";
	/**
	 * Used to indicate the encrypted user id of the recipient of a message.
	 */
	public static final String HUI_ID_PARAM = "HUIID";
	
	/**
	 * Used to indicate the alliance id of the recipient of a message.
	 */
	public static final String ALLIANCE_ID_PARAM = "ALLIANCEID";
	
	/**
	 * These tokens are replaced in the message texts delivered to users.
	 */
	public static final String HUI_ID_TOKEN = "<HUIID>";
	public static final String HMH_ID_TOKEN = "<HMHID>";
	public static final String FIRST_NAME_TOKEN = "<FIRSTNAME>";
	public static final String LAST_NAME_TOKEN = "<LASTNAME>";
	public static final String USER_NAME_TOKEN = "<USERNAME>";
	public static final String PASSWORD_TOKEN = "<PASSWORD>";
	public static final String DAYS_BEFORE_TRIAL_EXP_TOKEN = "<DAYS_BEF_TRIAL_EXP>";
	public static final String DAYS_BEFORE_TRIAL_EXP2_TOKEN = "<DAYS_BEF_TRIAL_EXP2>";
	public static final String VERIFICATION_LINK_TOKEN = "<VERIFICATION_LINK>";
	public static final String OPTOUT_LINK_TOKEN = "<OPTOUT_LINK>";
	public static final String USER_ITEM_ID_TOKEN = "<USERITEMID>";
	public static final String ALLIANCE_ID_TOKEN = "<ALLIANCEID>";
	public static final String REMOTE_DESKTOP_DEVICE_ID_TOKEN = "<REMOTE_DESKTOP_DEVICEID>";
	public static final String WEBCAM_DEVICE_ID_TOKEN = "<WEBCAM_DEVICEID>";
	public static final String MY_DOCUMENT_DEVICE_ID_TOKEN = "<MY_DOCUMENT_DEVICEID>";	
	public static final String WEBCAM_LINK_TOKEN = "<WEBCAM_LINK>";	

	/**
	 * These placeholders are replaced in the grant notes that reference a device as the subject
	 * of the message.
	 */
	public static final String PERSON_PLACEHOLDER = "%%PERSON%%";
	public static final String DEVICE_PLACEHOLDER = "%%DEVICE%%";
	public static final String PERSONAL_MESSAGE_PLACEHOLDER = "%%PERSONAL MESSAGE%%";

	/**
	 * This is the database name of the My Documents device.
	 */
	public static final String MY_DOCUMENTS_DEVICE_NAME = "My Documents";
	
	/**
	 * This is the localization key of the text of the webcam link.
	 */
	public static final String WEBCAM_DEVICE_TYPE = "WEBCAM";
	
	/**
	 * This is the next time the daemon thread will wake up.  
	 */
	private static long nextRunTime = -1;
	/**
	 * This is the timezone used when the delivery process calculates the time
	 * of the next run.
	 */
	public static final String timeZoneId =
		DateFormat
			.getDateInstance()
			.getTimeZone()
			.getID();

	/**
	 * Set by stopDeliveryThread and reset by startDeliveryThread; runScheduleLoop checks it only
	 * after each sleep, so the loop ends at one of those checks and not in the middle of a day's
	 * work.
	 */
	private static boolean stopRequested = false;
	
	/**
	 * Written by the delivery thread through setRunning; startDeliveryThread and
	 * stopDeliveryThread poll it every 10 ms to wait for the thread to start or finish.
	 */
	private static boolean running = false;
	
	/**
	 * Stays null until startDeliveryThread first runs; stopDeliveryThread calls interrupt on it,
	 * so a stop before any start throws NullPointerException.
	 */
	private static Thread deliveryThread = null;

	/**
	 * Sends one fixed message text to every user in the list, and the weight of the text's message
	 * set picks the channel: 2 inserts a note, 1 sends an email, and any other weight sends
	 * nothing for that user. Note recipients are collected and notified together after the loop.
	 */
	public static void deliverMessages(List userItemBeanList, MessageText messageText)
	{
	  MessageGroup group = messageText.getGroup();
	  MessageSetBean categoryBean = group.getCategory();
	  int weight = categoryBean.getWeight();
		int size = userItemBeanList.size();
		UserRecord userItemBean = null;
		// One batch id is drawn per call, so every history row this call writes shares it.
		int messageBatchId = nextMessageBatchId();	
		// The list size is only an initial capacity; ids are added solely for note recipients.
		IntVector uniqueDeviceIdVector = new IntVector(size);
		
  	for(int i = 0; i < size; i++)
  	{
  		userItemBean = (UserRecord)userItemBeanList.get(i);
  		if(weight == 2)
  		{
  			sendMessageNote(userItemBean, messageText, messageBatchId);
  			uniqueDeviceIdVector.add(userItemBean.getUserItemId());
  		}
  	
  		if(weight == 1)
  		{
  			// The user's locale is passed in the subscription code parameter of sendEmailMessage.
  			sendEmailMessage(userItemBean, messageText, messageBatchId, userItemBean.getLocale());
  		}
  		
  	}
  	
  	// Notifying once after the loop, with the collected ids, avoids a separate notification per
  	// note.
  	processUniqueDeviceIds(uniqueDeviceIdVector);
  
	}

	/**
	 * Hands out batch ids from an in-memory counter that is seeded lazily. On the first call it
	 * reads the highest stored messageBatchID; for example, with a stored maximum of 41 it returns
	 * 42, and the next call returns 43 without touching the database. On an empty table the SQL
	 * max is NULL, getInt reads it as 0, and the first id becomes 1.
	 */
	public static int nextMessageBatchId()
	{		
		// -1 marks the counter as not yet seeded from the database.
		if(lastBatchId == -1)
		{
			String sqlStr = "select max(messageBatchID) from messageHistory";
			Connection connection = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			
			try
			{			
				connection = ConnectionManager2.getConnection();

				pstmt = connection.prepareStatement(sqlStr);
				rs = pstmt.executeQuery();
				
				// With no row the counter stays -1, and the pre-increment below turns it into 0.
				if(rs != null && rs.next())				
				{
					lastBatchId = rs.getInt(1);					
				}
				rs.close();
				pstmt.close();
				ConnectionManager2.releaseConnection(connection);					
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				ConnectionManager2.closeQuietly(rs, pstmt, connection);
				// Returns the counter without incrementing it; if the seed read itself failed this
				// is -1, so the counter stays unseeded and the next call queries again.
				return lastBatchId;
			}
		}
		// The pre-increment both stores and returns the new id, so the next call continues from
		// here.
		return ++lastBatchId;
	}
	

	
	/**
	 * Delivers one batch of users for a message set and branches per user on the set's weight: 2
	 * inserts a note, 1 sends an email, 3 creates the set's device grants. For each user the
	 * message set member is chosen by the user's alliance id and the text by the user's locale.
	 * After the loop, weight 3 gathers device owners and nodes for notification, and weight 2
	 * notifies the note recipients.
	 */
	public static void deliverMessageSet(List userItemBeanList, MessageSetBean messageSetBean, int messageBatchId, boolean specialDelivery)	
	{
		// The list is printed whole here, which with a full batch means up to DELIVERY_BATCH_SIZE
		// user records in a single log line.
		System.out.println("messageSetBean: "+messageSetBean+" userItemBeanList: "+userItemBeanList);
		System.out.println("Deliverying message set "+messageSetBean.getCode()+" to "+userItemBeanList.size()+" users");
		MessageText messageText = null;			
  
  	int size = userItemBeanList.size();
  	UserRecord userItemBean = null;
  	IntVector uniqueDeviceIdVector = new IntVector(size);
  	IntVector uniqueOwnerIdVector = new IntVector();
  	//iterate through each user retrieved and send them their message.  The alliance code selects the message set member
  	for(int i = 0; i < size; i++)
		{		
			userItemBean = (UserRecord) userItemBeanList.get(i);
			messageText = null;
			if(messageSetBean.getWeight() == 2)
			{
  			sendMessageNote(userItemBean, messageSetBean.selectMemberForAlliance(userItemBean.getAllianceId()).findMessageByKey(userItemBean.getLocale()), messageBatchId);
  			uniqueDeviceIdVector.add(userItemBean.getUserItemId());
			}
			
			if(messageSetBean.getWeight() == 1)
			{
				messageText = messageSetBean.selectMemberForAlliance(userItemBean.getAllianceId()).findMessageByKey(userItemBean.getLocale());
				
				// specialDelivery is true when the scheduled delivery has retry count 9 in
				// getStatusOfMessageSet, or the selected member id is 9 in deliverToSelectedUsers.
				if(specialDelivery)
				{
					sendEmailToAltAddress(userItemBean, messageText, messageBatchId, userItemBean.getLocale());
				}
				else
				{
					sendEmailMessage(userItemBean, messageText, messageBatchId, userItemBean.getLocale());
				}
			}
			
			if(messageSetBean.getWeight() == 3)
			{
				// These recipient ids seed the vector that collectChildGrantIds extends with the
				// owners of the granted devices.
				uniqueOwnerIdVector.add(userItemBean.getUserItemId());
				deliverGrantMessages(userItemBean, messageSetBean, messageBatchId);
			}
		}
						
		// The weight is the same for every user in the set, so at most one of these post-loop
		// steps runs.
		if(messageSetBean.getWeight() == 3)
		{
				collectChildGrantIds(uniqueOwnerIdVector, messageSetBean);
		}
		else if(messageSetBean.getWeight() == 2)
		{
			processUniqueDeviceIds(uniqueDeviceIdVector);
		}
	}

	/**
	 * Collects the node ids and owner ids of the devices of the message set's child grants
	 * and notifies the collected users and nodes.
	 */
	private static void collectChildGrantIds(IntVector userItemIdVector, MessageSetBean messageSetBean)
	{
		try
		{
			// Loads the message set's child grants through the named query; each grant's
			// getLevel() value is treated as a deviceitem id.
			ListBean listBean = (ListBean) ((HibernateDAO) new MessageGrantDAO()).getNamedQueryList("childMessageGrants", messageSetBean);
			IntVector nodeIdVector = new IntVector();
			Iterator iter = listBean.iterator();
			// notifyChanges is fixed at true here, so the notification step runs whenever a write
			// connection is obtained.
			boolean notifyChanges = true;
			while(iter.hasNext())
			{
				MessageGrantBean messageGrantBean = (MessageGrantBean) iter.next();
				Connection connection = null;
				try
				{
					// A separate read connection is taken per grant, so a failed lookup only skips
					// that grant and the others are still collected.
					connection = ConnectionManager2.getReadConnection();
					// getNodeId and findOwnerIdForDevice return -1 when no row matches, and that
					// -1 is collected like any other id.
					int nodeId = getNodeId(messageGrantBean.getLevel(), connection);
					int ownerUserItemId = findOwnerIdForDevice(messageGrantBean.getLevel(), connection);
					// contains gets a boxed Integer while add takes an int; the check keeps each
					// node id in the vector once.
					if(!nodeIdVector.contains(new Integer(nodeId)))
					{
						nodeIdVector.add(nodeId);
					}
					// The same check keeps each owner id once, including owners who were already
					// passed in as grant recipients.
					if(!userItemIdVector.contains(new Integer(ownerUserItemId)))
					{
						userItemIdVector.add(ownerUserItemId);
					}
					ConnectionManager2.releaseConnection(connection);
				}
				catch(Throwable t)
				{
					t.printStackTrace();
					ConnectionManager2.closeConnection(connection);
				}
			}
			
			Connection connection = null;
			try
			{
				// The notifications run on a fresh write connection, taken after all read
				// connections have been released.
				connection = ConnectionManager2.getConnection();
				if(notifyChanges)
				{
					purgeGrantRecords(userItemIdVector, nodeIdVector, connection);
				}
				ConnectionManager2.releaseConnection(connection);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				ConnectionManager2.closeConnection(connection);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Notifies the given users, then each of the given nodes.
	 */
	private static void purgeGrantRecords(IntVector userItemIdVector, IntVector nodeIdVector, Connection connection)
	{
		// Sends notifications only: one call for all user ids, then a separate call per node id,
		// each node id passed as a one-element array.
		TransactionProcessor.getInstance().notifyUserGrantsChanged(userItemIdVector.getArray(), connection);
		for(int i = 0; i < nodeIdVector.size(); i++)
		{
			// elementAt returns an Object, which is cast to Integer and unboxed.
			int nodeId = (Integer) nodeIdVector.elementAt(i);
			TransactionProcessor.getInstance().notifyNodeGrantsChanged(new int[]{nodeId}, connection);
		}
	}

	/**
	 * Returns the node id of a deviceitem row, or -1 when no row matches or the query fails. The
	 * caller owns the connection.
	 */
	private static int getNodeId(int deviceItemId, Connection connection)
	{
		int nodeId = -1;
		String preparedQuery = "select nodeid from deviceitem where deviceitemid = ?";
		
		try
		{
			PreparedStatement pstmt = connection.prepareStatement(preparedQuery);
			pstmt.setInt(1, deviceItemId);
			ResultSet rs = pstmt.executeQuery();
			
			if(rs != null && rs.next())
			{
				nodeId = rs.getInt(1);
			}
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
		
		return nodeId;
	}

	/**
	 * Returns the flags column of the node, or -1 when it is missing or the query fails. Callers
	 * compare the result with SPECIAL_DEVICE_FLAG by equality, so flags 258 do not count as
	 * special although they contain 256, and an unknown node (-1) also does not count.
	 */
	private static int getNodeFlags(int nodeId, Connection connection)
	{
		int flags = -1;
		String preparedQuery = "select flags from node where nodeid = ?";
		
		try
		{
			PreparedStatement pstmt = connection.prepareStatement(preparedQuery);
			pstmt.setInt(1, nodeId);
			ResultSet rs = pstmt.executeQuery();
			
			if(rs != null && rs.next())
			{
				flags = rs.getInt(1);
			}
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
		
		return flags;
	}
	
	/**
	 * 
	 * Sends message to customer using an insert note operation.
	 * 
	 * @param userItemBean
	 * @param messageText
	 * @param messageBatchId
	 */
	private static void sendMessageNote(UserRecord userItemBean, MessageText messageText, int messageBatchId)
	{		
			// The history row has to be written before the body is built: recordMessageHistory
			// returns the new row id, or -1 on failure, and that value replaces the timestamp and
			// is what buildMessageBody encrypts into the HMHID token.
			long timestampSent = System.currentTimeMillis();
	    timestampSent = recordMessageHistory(timestampSent, userItemBean, messageText, messageBatchId);
  		
  		// replace the tokens in the message text with the user's values
  		String messageBody = buildMessageBody(messageText.getText(), userItemBean, timestampSent);
  		  
			Connection connection = null;
			
			try
			{
				connection = ConnectionManager2.getConnection();
				// The note goes to the user with the fixed numeric codes shown and an empty second
				// text, and is committed on its own connection.
				TransactionProcessor.insertNote(userItemBean.getUserItemId(), 1000, 2000, messageBody, "", 1000, connection);				
				connection.commit();
				ConnectionManager2.releaseConnection(connection);
			}
			catch(Exception e)
			{
				// The exception is dropped without a log; the history row has already been
				// committed separately, so it stays even when the note was not inserted.
				ConnectionManager2.closeConnection(connection);
			}
		}

	/**
	 * This method sends an EMAIL for the case of registration emails
	 * @param userItemBean
	 * @param messageText
	 * @param messageBatchId
	 * @param subscriptionCode
	 */
	private static void sendEmailMessage(UserRecord userItemBean, MessageText messageText, int messageBatchId, String subscriptionCode)
	  		{
		 		// The history id returned here replaces the send time and becomes the HMHID token
		 		// value in the body, the same as in sendMessageNote.
		 		long timestampSent = System.currentTimeMillis();
		 		timestampSent = recordMessageHistory(timestampSent, userItemBean, messageText, messageBatchId);
				String messageBody = messageText.getText();
		  	// The raw template is logged before any token is replaced.
		  	System.out.println("SENDING: "+messageBody);
		  	
	  		// replace the tokens in the message text with the user's values
	  		messageBody = buildMessageBody(messageBody, userItemBean, timestampSent);
					 		
				String commentStr = messageText.getComment();
			  		
				/**
				 * commentStr holds the sender, either as an address or as "first name,last name,address".
				 */
				String fromAddress = null;
				String fromFirstName = null;
				String fromLastName = null;
				String toAddress = null;
				String subject = null;
				
				// The test is indexOf(',') > 0, so a comment that starts with a comma takes the
				// plain-address branch; for example "Ann,Lee,ann@host" yields first name Ann, last
				// name Lee and address ann@host.
				if(commentStr.indexOf(',') > 0)
				{					
					String fields[] = splitAddressFields(commentStr);
					fromFirstName = fields[0];
					fromLastName = fields[1];
					fromAddress = fields[2];
				}
				else
					fromAddress = commentStr;
								
				// The recipient is the user's primary email; sendEmailToAltAddress is the variant
				// that can redirect it.
				toAddress = userItemBean.getEmail();
				subject = messageText.getTitle();
				
				System.out.println("From first name: "+fromFirstName+" From lastname: "+fromLastName+" From address: "+fromAddress+" To: "+toAddress+" Subject: "+subject);
  		
				// The subscriptionCode value is passed to EmailSender unchanged; deliverMessages
				// and deliverMessageSet pass the user's locale in it.
				EmailSender hiSender = new EmailSender(toAddress, fromAddress, fromFirstName, fromLastName, subject, messageBody, subscriptionCode);
				hiSender.startSending();
			}

		/**
		 * Same as sendEmailMessage, except the recipient can be switched to the user's unverified
		 * email address.
		 */
		private static void sendEmailToAltAddress(UserRecord userItemBean, MessageText messageText, int messageBatchId, String subscriptionCode)
  		{
	 		long timestampSent = System.currentTimeMillis();
	 		timestampSent = recordMessageHistory(timestampSent, userItemBean, messageText, messageBatchId);
			String messageBody = messageText.getText();
	  	System.out.println("SENDING: "+messageBody);
	  	
  		// replace the tokens in the message text with the user's values
	  		messageBody = buildMessageBody(messageBody, userItemBean, timestampSent);
				 		
			String commentStr = messageText.getComment();
		  		
     	/**
		   * commentStr holds the sender, either as an address or as "first name,last name,address".
		   */
     	String fromAddress = null;
     	String fromFirstName = null;
     	String fromLastName = null;
			String toAddress = null;
			String subject = null;
			
			if(commentStr.indexOf(',') > 0)
			{					
				String fields[] = splitAddressFields(commentStr);
				fromFirstName = fields[0];
				fromLastName = fields[1];
				fromAddress = fields[2];
			}
			else
				fromAddress = commentStr;
			
			toAddress = userItemBean.getEmail();
				
			// use the alternate address when it is set and enabled by the user's flags
			if(!StringUtil.isBlank(userItemBean.getUnverifiedEmail()))
			{
				// Both conditions must hold: a non-blank unverified email and bit 0x200 set in the
				// status. For example, status 0x201 selects the unverified address, while status
				// 0x001 keeps the primary one.
				if((userItemBean.getStatus() & 0x200) != 0)
				{
					toAddress = userItemBean.getUnverifiedEmail();
				}
			}
				
			subject = messageText.getTitle();
			
			System.out.println("From first name: "+fromFirstName+" From lastname: "+fromLastName+" From address: "+fromAddress+" To: "+toAddress+" Subject: "+subject);
  		
			EmailSender hiSender = new EmailSender(toAddress, fromAddress, fromFirstName, fromLastName, subject, messageBody, subscriptionCode);
			hiSender.startSending();
	 	}

		/**
		 * Splits the sender comment into at most three fields. StringTokenizer skips empty tokens,
		 * so "Ann,,a@host" gives only two fields and leaves the third null, and a fourth token
		 * throws ArrayIndexOutOfBoundsException.
		 */
		private static String[] splitAddressFields(String commentStr)
		{
			String addressFields[] = new String[3];
			StringTokenizer st = new StringTokenizer(commentStr,",");
			int i = 0;
			
			while(st.hasMoreTokens())
			{
				addressFields[i++] = (String)st.nextElement();
			}
			return addressFields;
		}

		/**
     * Notifies each distinct user id in the vector.
     */
		private static void processUniqueDeviceIds(IntVector intVector)
		{			
			// Each guard returns without notifying, so notifyUsers is reached only with a
			// non-empty array of ids.
			if(intVector == null)
				return;					
			
			if(intVector.size() == 0)
				return;			
			
			IntVector uniqueIdVector = intVector.getUniqueSubset();
			
			if(uniqueIdVector == null)
				return;
			
			int []uniqueIds = uniqueIdVector.getArray();
			
			if(uniqueIds == null)
				return;
			
			if(uniqueIds.length == 0)
				return;
			
			TransactionProcessor.getInstance().notifyUsers(uniqueIds);			
		}
		
		
	/**
	 * Creates the message set's child grants for the user and sends a note about each created grant.
	 * Grants that expire immediately are removed instead.
	 */
	private static void deliverGrantMessages(UserRecord userItemBean, MessageSetBean messageSetBean, int messageBatchId)
	{
		try
		{
			ListBean listBean = (ListBean) ((HibernateDAO) new MessageGrantDAO()).getNamedQueryList("childMessageGrants", messageSetBean);
			for(Iterator iter = listBean.iterator(); iter.hasNext(); )
			{
				MessageGrantBean messageGrantBean = (MessageGrantBean) iter.next();
				Connection connection = null;
				try
				{
					connection = ConnectionManager2.getConnection();
					// getLevel() serves as the device item id. If no node is found, getNodeId
					// gives -1 and getNodeFlags(-1) gives -1, which is treated as not special.
					int nodeFlags = getNodeFlags(getNodeId(messageGrantBean.getLevel(), connection), connection);
					String personalMessage = messageGrantBean.getComment();
					System.out.println("***Message Grant ID: "+messageGrantBean.getMessageGrantID());
					// The grant period is stored in the rank field: -2 expires at once;
					// removeExpiredGrants treats -1 as never expiring and 0 as one hour.
					int grantPeriod = messageGrantBean.getRank();
					// Short-circuit evaluation: a period of -2 never reaches insertGrant2.
					if(grantPeriod != -2 && TransactionProcessor.insertGrant2(userItemBean.getUserItemId(), messageGrantBean.getLevel(), messageGrantBean.getCount(), connection))
					{
						if(nodeFlags != SPECIAL_DEVICE_FLAG)
						{
							int ownerUserItemId = findOwnerIdForDevice(messageGrantBean.getLevel(), connection);
							// Owner display name in the form "first last", read through two
							// separate lookups.
							String ownerStr = UserItemQueries.getFirstName(ownerUserItemId)+" "+UserItemQueries.getLastName(ownerUserItemId);
							// The localized English template is filled in the order personal
							// message, then person, then device on the next lines.
							String replacedNamesStr = StringUtil.replaceAll(StringUtil.replaceAll(LocalizedStrings.getString(LocalizedStrings.permissionGrantedMessageKey, Locale.ENGLISH), MessageDeliveryManager.PERSONAL_MESSAGE_PLACEHOLDER, personalMessage), MessageDeliveryManager.PERSON_PLACEHOLDER, ownerStr);
							String deviceStr = getDeviceName(messageGrantBean.getLevel(), connection);
							String messageWithNamesStr = StringUtil.replaceAll(replacedNamesStr, MessageDeliveryManager.DEVICE_PLACEHOLDER, deviceStr);
							// The XML is built by nesting setTagValue calls on an empty string,
							// adding deviceID, then grantID, then deviceName. The grant item id is
							// looked up after insertGrant2, so it finds the row that was just
							// inserted.
							String xmlStr = TaggedText.setTagValue(TaggedText.setTagValue(TaggedText.setTagValue("", "deviceID", messageGrantBean.getLevel(), null), "grantID",
									findGrantItemID(userItemBean.getUserItemId(), messageGrantBean.getLevel(), connection), null), "deviceName", deviceStr, null);
							System.out.println("Creating note, xmlStr = "+XmlEscaper.escape(xmlStr));
							TransactionProcessor.insertNote(userItemBean.getUserItemId(), 100, 2000, messageWithNamesStr, xmlStr, 1000, connection);
						}
						// The commit below covers the grant, the note and the delivery record
						// written on this connection; recordGrantHistory opens and commits its own
						// connection.
						UserDelivery.insertDeliveryOn("CAMERA_SHARE", userItemBean.getUserItemId(), messageGrantBean.getMessageGrantID(), 1, connection);
						recordGrantHistory(System.currentTimeMillis(), userItemBean.getUserItemId(), messageGrantBean.getRecipient().getMessageSetId(), messageGrantBean.getMessageGrantID(), messageBatchId);
						connection.commit();
					}
					else if(grantPeriod == -2)
					{
						// -1 is passed as the user delivery id, since no delivery row id is known
						// here.
						removeGrantItem(-1, userItemBean.getUserItemId(), nodeFlags == SPECIAL_DEVICE_FLAG, messageGrantBean, connection, messageBatchId);
					}
					// The connection is released on every path through the loop body, including a
					// failed insertGrant2.
					ConnectionManager2.releaseConnection(connection);
				}
				catch(Throwable t)
				{
					t.printStackTrace();
					ConnectionManager2.closeConnection(connection);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}		
				

	/**
	 * Returns the first grantitem id for the user and device pair, or -1 when there is none or the
	 * query fails.
	 */
	public static int findGrantItemID(int userItemId, int deviceItemId, Connection connection)
		{

			int grantItemId = -1;
			String preparedQuery = "select grantitemid from grantitem where useritemid = ? and deviceitemid = ?";
			
				try
				{
					PreparedStatement pstmt = connection.prepareStatement(preparedQuery);
					pstmt.setInt(1, userItemId);
					pstmt.setInt(2, deviceItemId);
					ResultSet rs = pstmt.executeQuery();
					
					if(rs != null && rs.next())				
					{
						grantItemId = rs.getInt(1);					
					}
				}
				catch(SQLException sqle)
				{
					sqle.printStackTrace();
				}
			 
			return grantItemId;
		}

		/**
		 * This gets the userItemID of the owner of the device
		 * @param deviceItemId
		 * @param connection
		 * @return
		 */
		public static int findOwnerIdForDevice(int deviceItemId, Connection connection)
		{
			
			// The owner is found by joining the device's deviceitem row to its node; without a
			// match the result is -1.
			int userItemId = -1;
			String preparedQuery = "select n.ownerid from deviceitem d, node n where d.nodeid = n.nodeid and d.deviceitemid = ?";
			
				try
				{
					PreparedStatement pstmt = connection.prepareStatement(preparedQuery);
					pstmt.setInt(1, deviceItemId);
					ResultSet rs = pstmt.executeQuery();
					
					if(rs != null && rs.next())				
					{
						userItemId = rs.getInt(1);					
					}
				}
				catch(SQLException sqle)
				{
					sqle.printStackTrace();
				}
			 
			return userItemId;
		}

		public static String getDeviceName(int deviceItemId, Connection connection)
		{
			// Returns an empty string when the device row is missing or the query fails, so the
			// callers' placeholder replacement still has a value to insert.
			String deviceName = "";
			
			String preparedQuery = "select name from deviceitem where deviceitemid = ?";
			
				try
				{
					PreparedStatement pstmt = connection.prepareStatement(preparedQuery);
					pstmt.setInt(1, deviceItemId);
					ResultSet rs = pstmt.executeQuery();
					
					if(rs != null && rs.next())				
					{
						deviceName = rs.getString(1);					
					}
				}
				catch(SQLException sqle)
				{
					sqle.printStackTrace();
				}
				
				return deviceName;		
		}
	
		/**
		 * Fills every known token in the template with values for this user. The timestamp
		 * parameter receives the messageHistory id from the callers and is encrypted as the HMHID
		 * value. Each call makes several database lookups: three findDeviceId calls, each opening
		 * its own connection, plus the password, locale and expiry reads.
		 */
		private static String buildMessageBody(String inputStr, UserRecord userItemBean, long timestamp)
		{
			int userItemId = userItemBean.getUserItemId();
			String allianceCode = userItemBean.getAllianceId();
			
			// Device type 10 is looked up without a name filter.
			int remoteDesktopDeviceId = findDeviceId(userItemId, 10);
			
			// Both ids are encrypted and hex-encoded; getHmhId reverses the HMHID value with
			// fromHex and decryptLong.
			String encryptedUserId = PropertyFile.toHex(PropertyFile.encryptInt(userItemId));
			String encryptedMessageHistoryId = PropertyFile.toHex(PropertyFile.encryptLong(timestamp));
			
			// The replacements run in sequence on the growing string, so text inserted by one step
			// is scanned by every later step.
			String holdString = StringUtil.replaceAll(inputStr, MessageDeliveryManager.HUI_ID_TOKEN, encryptedUserId);
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.HMH_ID_TOKEN, encryptedMessageHistoryId);
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.FIRST_NAME_TOKEN, userItemBean.getFirstName());
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.LAST_NAME_TOKEN, userItemBean.getLastName());
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.USER_NAME_TOKEN, userItemBean.getUsername());
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.PASSWORD_TOKEN, UserItemQueries.getPassword(userItemId));
			// The same expiry is formatted twice: with a "day"/"days" suffix for the first token
			// and as a bare number for the second.
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.DAYS_BEFORE_TRIAL_EXP_TOKEN, formatDaysBeforeTrialExpiry(userItemBean.getExpiration(), new StatusFlags(userItemBean.getStatus()), userItemId, true));
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.DAYS_BEFORE_TRIAL_EXP2_TOKEN, formatDaysBeforeTrialExpiry(userItemBean.getExpiration(), new StatusFlags(userItemBean.getStatus()), userItemId, false));
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.VERIFICATION_LINK_TOKEN, EmailVerification.buildVerificationUrlForUser(userItemBean));
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.OPTOUT_LINK_TOKEN, EmailVerification.buildAllianceOptOutUrl(userItemBean));
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.ALLIANCE_ID_TOKEN, allianceCode);
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.REMOTE_DESKTOP_DEVICE_ID_TOKEN, String.valueOf(remoteDesktopDeviceId));
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.WEBCAM_DEVICE_ID_TOKEN, String.valueOf(findDeviceId(userItemId, 12)));
			// The My Documents device is looked up by type 11 and its database name; if no such
			// device matches, findDeviceId falls back to the user's newest type-11 device.
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.MY_DOCUMENT_DEVICE_ID_TOKEN, String.valueOf(findDeviceId(userItemId, 11, MessageDeliveryManager.MY_DOCUMENTS_DEVICE_NAME)));
			// The webcam link is built last and already contains the encrypted ids computed above.
			holdString = StringUtil.replaceAll(holdString, MessageDeliveryManager.WEBCAM_LINK_TOKEN, buildWebcamLink(userItemId, encryptedUserId, encryptedMessageHistoryId, allianceCode));
	  	
			return holdString;
		}
	
	public static int findDeviceId(int userItemId, int deviceType)
	{
		return findDeviceId(userItemId, deviceType, (String) null);
	}
	
	/**
	 * Returns the newest device id (the highest deviceitemid) of the given type owned by the user.
	 * The first query requires bit 2 of the node flags and, when a name is given, the exact device
	 * name. If that finds nothing, a second query drops both conditions. It returns -1 when
	 * neither query finds a row or an error occurs.
	 */
	public static int findDeviceId(int userItemId, int deviceType, String deviceName)		
	{
		int deviceId = -1;
		
		//link the device item to the parent node so the device item only belongs to the correct owner
		StringBuffer sqlBuf = new StringBuffer("select d.deviceitemid from deviceitem d, node n where n.nodeid=d.nodeid and n.ownerid=? and d.devicetype=? and n.flags&2 != 0 ");
		
		// This check and the one before binding parameter 3 use the same test, so the number of
		// placeholders always matches the bound parameters.
		if(!StringUtil.isBlank(deviceName))
		{
			sqlBuf.append("and d.name = ? ");
		}
		
		// Descending order makes the first row read the most recently created device.
		sqlBuf.append("order by d.deviceitemid desc");
		
		String sqlStr = sqlBuf.toString();		
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try
		{
			connection = ConnectionManager2.getConnection();
			
			pstmt = connection.prepareStatement(sqlStr);
			pstmt.setInt(1, userItemId);
			pstmt.setInt(2, deviceType);
			
			if(!StringUtil.isBlank(deviceName))
			{
				pstmt.setString(3, deviceName);
			}
			
	  	System.out.println("***get my documents device id sql: "+sqlStr);
			
			rs = pstmt.executeQuery();
		
		 	if(rs != null && rs.next())				
			{
				deviceId = rs.getInt(1);					
			}
		 	else
		 	{
		 		// fall back to any device of the type, without the flag and name conditions
		 		String sqlStrWithoutFlag = "select d.deviceitemid from deviceitem d, node n where n.nodeid=d.nodeid and n.ownerid=? and d.devicetype=? order by d.deviceitemid desc";
		 		pstmt = connection.prepareStatement(sqlStrWithoutFlag);
		 		pstmt.setInt(1, userItemId);
		 		pstmt.setInt(2, deviceType);
		 		rs = pstmt.executeQuery();
		
			 	if(rs != null && rs.next())				
				{
					deviceId = rs.getInt(1);					
				}
		 	}
			
			// Releases the result set, statement and connection on the success path; the catch
			// below closes only the connection.
			ConnectionManager2.closeQuietly(rs, pstmt, connection);
			
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			ConnectionManager2.closeConnection(connection);
			return deviceId;
		}
		
		return deviceId;
	}


		/**
		 * Builds an HTML link to the click-tracking page whose text is the localized WEBCAM
		 * string, or returns an empty string when the user has no webcam device or any step
		 * throws.
		 */
		public static String buildWebcamLink(int userItemId,
				String encryptedUserId, String encryptedMessageHistoryId, String allianceCode)
		{
			String webcamDeviceName = null;
			String webcamLink = "";
			String localizedUserLocale = "";
			try
			{
				localizedUserLocale = UserItemQueries.getLocale(userItemId);

		  	Locale localeObj = null;
				// A locale string longer than two characters is split into language and country;
				// for example "en_US" gives language "en" (characters 0 to 2) and country "US"
				// (from index 3 on). A two-letter code is used as the language alone.
				if(localizedUserLocale.length() > 2)
				{
		  		localeObj = new Locale(localizedUserLocale.substring(0, 2), localizedUserLocale.substring(3), "");
		  		webcamDeviceName = LocalizedStrings.getString("WEBCAM", localeObj);
		  	}
		  	else
		  	{		  		
		  		localeObj = new Locale(localizedUserLocale);
		  		webcamDeviceName = LocalizedStrings.getString("WEBCAM", localeObj);
		  	}

		 	
				// Device type 12 is the one whose id is substituted for WEBCAM_DEVICE_ID_TOKEN in
				// buildMessageBody.
				int webcamDeviceId = findDeviceId(userItemId, 12);			
				
				String serverUrl = ServletProperties.getServerUrl();
				// Two server URL prefixes are mapped to fixed public base URLs; any other server
				// URL is used as returned.
				if(serverUrl.startsWith("https://staging-app"))
				{
					serverUrl = "https://staging.messaging.example/";
				}
				else if(serverUrl.startsWith("https://app"))
				{
					serverUrl = "https://messaging.example/";
				}

				if(webcamDeviceId > 0)
	  		{ 
					// The link carries the encrypted user and history ids, the alliance code and a
					// fixed marketing URL id of 12, and recordMarketingClick reads these back as
					// request parameters.
					webcamLink = "<a href=\""+serverUrl+"message/ClickTracking?"+MessageDeliveryManager.HUI_ID_PARAM+"="+encryptedUserId+"&"+MessageDeliveryManager.HMH_ID_PARAM+"="+encryptedMessageHistoryId+"&"+MessageDeliveryManager.ALLIANCE_ID_PARAM+"="+allianceCode+"&"+MessageDeliveryManager.MURL_ID_PARAM+"="+"12"+"\">"+webcamDeviceName+"</a>";
	  		}
			}
			
			catch(Throwable t)
			{
				t.printStackTrace();
			}
	  		
	  	return webcamLink;	  	
	 	}
		
	/**
	 * The remaining time is divided by one day and truncated toward zero. For example, 2.5 days
	 * left gives "2 days" in plural mode and "2" otherwise; 0.9 days gives "0 day", and an expiry
	 * a day and a half ago gives "-1 day". Only counts above 1 get the plural suffix.
	 */
	public static String formatDaysBeforeTrialExpiry(long expirationMillis, StatusFlags statusFlags, int userItemId, boolean plural)
	{
		String daysStr;
				
		long expireTime = PaymentTransactionProcessor.computeExpireTime(expirationMillis, statusFlags, userItemId);
		
  	long timeDifference = expireTime - System.currentTimeMillis();	
  	int timeDifferenceDays = (int)(timeDifference / 86400000L);
  	System.out.println("***useritemid: "+userItemId+" days before trial expires: "+timeDifferenceDays);
  	if(plural)
  	{
			if(timeDifferenceDays > 1)
				daysStr = (timeDifferenceDays+" days");
			else
				daysStr = timeDifferenceDays+" day";
  	}
  	else
  		daysStr = String.valueOf(timeDifferenceDays);
	
  	return daysStr;
	}
		
	/**
	 * Records the delivery of a message text to a user in the message history.
	 * @param timestampSent
	 * @param userItemBean
	 * @param messageText
	 * @param messageBatchId
	 * @return the id of the new message history row, or -1 on failure
	 */	
	public static long recordMessageHistory(long timestampSent, UserRecord userItemBean, MessageText messageText, int messageBatchId)
	{		
		// Inserts one history row for the delivered text. The group id is stored as
		// messageMemberID and its category's id as messageSetID. The returned id is what the send
		// methods embed as the HMHID token.
		MessageGroup group = messageText.getGroup();
		MessageSetBean categoryBean = group.getCategory();
	  	
		String sqlStr = "insert into messageHistory(messageTextID, messageMemberID, messageSetID, timestampSent, userItemID, messageBatchID) values (?, ?, ?, ?, ?, ?)";
		
		Connection connection = null;
		PreparedStatement pstmt = null;
		long messageHistoryId = -1;
		
		try
		{
			connection = ConnectionManager2.getConnection();
			pstmt = connection.prepareStatement(sqlStr);
			pstmt.setInt(1, messageText.getId());			
			pstmt.setInt(2, group.getId());
			pstmt.setInt(3, categoryBean.getMessageSetId());
			pstmt.setLong(4, timestampSent);
			pstmt.setInt(5, userItemBean.getUserItemId());
			pstmt.setInt(6, messageBatchId);
	  	
			pstmt.execute();
			pstmt.close();
			// Nulling the closed statement keeps the catch block from closing it again if a later
			// step fails.
			pstmt = null;
			
			//fetch the last inserted id
			messageHistoryId = DatabaseQueries.queryLongRequired("select last_insert_id()", connection);
			connection.commit();
			ConnectionManager2.releaseConnection(connection);
			connection = null;
		}
		catch(Throwable t)
		{
			ConnectionManager2.closeQuietly(pstmt, connection);
			// On failure the error is not logged and -1 is returned; the callers then encrypt -1
			// as the HMHID token.
			return -1;
		}
		//the last inserted id is the messageHistoryId
		return messageHistoryId;
	}
	
	/**
	 * Records the delivery of a message grant to a user in the message history.
	 * @param timestampSent
	 * @param userItemId
	 * @param messageSetId
	 * @param messageGrantId
	 * @param messageBatchId
	 * @return the id of the new message history row, or -1 on failure
	 */	
	public static long recordGrantHistory(long timestampSent, int userItemId, int messageSetId, int messageGrantId, int messageBatchId)
	{		
		// Like recordMessageHistory, but it records a grant: it stores the grant id and set id and
		// leaves the text and member columns unset, and it logs failures before returning -1.
		String sqlStr = "insert into messageHistory(messageGrantID, messageSetID, timestampSent, userItemID, messageBatchID) values (?, ?, ?, ?, ?)";
		
		Connection connection = null;
		PreparedStatement pstmt = null;
		long messageHistoryId = -1;
		
		try
		{
			connection = ConnectionManager2.getConnection();
			pstmt = connection.prepareStatement(sqlStr);
			pstmt.setInt(1, messageGrantId);			
			pstmt.setInt(2, messageSetId);
			pstmt.setLong(3, timestampSent);
			pstmt.setInt(4, userItemId);
			pstmt.setInt(5, messageBatchId);
	  	
			pstmt.execute();
			pstmt.close();
			pstmt = null;
			
			//fetch the last inserted id
			messageHistoryId = DatabaseQueries.queryLongRequired("select last_insert_id()", connection);
			connection.commit();
			ConnectionManager2.releaseConnection(connection);
			connection = null;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			ConnectionManager2.closeQuietly(pstmt, connection);
			return -1;
		}
		//the last inserted id is the messageHistoryId
		return messageHistoryId;
	}
	
	/**
	 * Handles a tracked request. It returns early when HMHID is absent; marketing URL ids 5, 6 and
	 * 13 record an image view, any other non-blank id records a click with that id, and a blank id
	 * records nothing. Bad hex, decryption errors or a non-numeric id are logged and swallowed.
	 */
	public static void recordMarketingClick(HttpServletRequest request)
	{
		try
		{
			long messageHistoryId = getHmhId(request);
			
			if(messageHistoryId == -1)
				return;
				
			String urlIdParam = request.getParameter(MURL_ID_PARAM);
						
			// The id is compared as a string, so "05" is not treated as 5 here; it falls to the
			// click branch and parses as 5 there.
			if(!StringUtil.isBlank(urlIdParam) && (urlIdParam.equals("5") || urlIdParam.equals("6") || urlIdParam.equals("13")))
			{
				updateImageViewed(messageHistoryId, System.currentTimeMillis());
			}
			else	if(!StringUtil.isBlank(urlIdParam))								
			{		
				int urlId = getMurlId(request);			
				
		  	// The log names the marketing URL column but does not print the URL id itself.
		  	System.out.println("***updateMessageHistory() messageHistoryID: "+messageHistoryId+" marketingURLID");
				updateMarketingClick(messageHistoryId, System.currentTimeMillis(), urlId);	
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Marks as paid every history row of the user whose message set id appears in the
	 * PAYMENT_REMINDER_MMIDS setting. A blank setting does nothing.
	 */
	public static void markPaymentReminderPaid(int userItemId)
	{
		String messageIds = new AppSettings().getProperty("PAYMENT_REMINDER_MMIDS", "");
		System.out.println("***messageIDs: "+messageIds);
		if(!StringUtil.isBlank(messageIds))
		{
			Connection connection = null;
			PreparedStatement pstmt = null;
			
			int rowsUpdated = -1;
			
			// The setting is inserted as text into the IN list, not bound, so it must be
			// comma-separated numbers; for example "12,15" gives "messagesetid in (12,15)".
			String sqlStr = "update messagehistory set timestamppaid=? where useritemid=? and messagesetid in ("+messageIds+")";
			
			try
			{
				connection = ConnectionManager2.getConnection();
				pstmt = connection.prepareStatement(sqlStr);
				pstmt.setLong(1, System.currentTimeMillis());
				pstmt.setInt(2, userItemId);

				System.out.println("***sql: "+pstmt.toString()	);
				
				rowsUpdated = pstmt.executeUpdate();
				
				System.out.println("***rowsUpdated: "+rowsUpdated);
				
				connection.commit();
				pstmt.close();
				ConnectionManager2.releaseConnection(connection);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				ConnectionManager2.closeQuietly(pstmt, connection);
			}
		}
	}
	
	/**
	 * Returns -1 when the parameter is missing; decoding or decryption failures are thrown to the
	 * caller.
	 */
	public static long getHuiId(HttpServletRequest request) throws Exception
	{
		String huiIdStr = request.getParameter(HUI_ID_PARAM);
		if(huiIdStr == null)
			return -1;
		
		return PropertyFile.decryptLong(PropertyFile.fromHex(huiIdStr));
	}
	
	/**
	 * Returns -1 when HMHID is missing, which recordMarketingClick treats as nothing to record;
	 * the decoded value is the messageHistory id that buildMessageBody encrypted.
	 */
	public static long getHmhId(HttpServletRequest request) throws Exception
	{
		String hmhIdStr = request.getParameter(HMH_ID_PARAM);
		if(hmhIdStr == null)
			return -1;
		
		return PropertyFile.decryptLong(PropertyFile.fromHex(hmhIdStr));
	}

	/**
	 * parseInt throws NumberFormatException for a missing or non-numeric parameter, which
	 * recordMarketingClick catches.
	 */
	private static int getMurlId(HttpServletRequest request) throws Exception
	{
		return Integer.parseInt(request.getParameter(MURL_ID_PARAM));
	}
	
	/**
	 * Records the clicked marketing URL and the click time in the message history.
	 * @param messageHistoryId
	 * @param timestampClicked
	 * @param urlId
	 */
	public static void updateMarketingClick(long messageHistoryId, long timestampClicked, int urlId)
	{
		String sqlStr = "update messageHistory set marketingURLID=?, timestampClicked=? where messageHistoryID=?";
		
		// The history id is narrowed to int to match the parameter passed to DbQuery.
		DbQuery.executeUpdate(sqlStr, urlId, timestampClicked, (int)messageHistoryId);
		
		
	  System.out.println("***updateMessageHistory() sqlStr: "+sqlStr);					
		
	}		
	
	/**
	 * Records the time the message's image was viewed in the message history.
	 * @param messageHistoryId
	 * @param timestampClicked
	 */
	public static void updateImageViewed(long messageHistoryId, long timestampClicked)
	{
		String sqlStr = "update messageHistory set timestampImgViewed=? where messageHistoryID=?";
		
		DbQuery.executeUpdate(sqlStr, timestampClicked, (int)messageHistoryId);		
	  System.out.println("***updateMessageHistory() sqlStr: "+sqlStr);					
		
	}

	/**
	 * Records which product was paid for and when, against a history row.
	 */
	public static void updatePaidProduct(long messageHistoryId, long timestampPaid, int productId)
	{		
		DbQuery.executeUpdate("update messageHistory set productidpaid=?, timestamppaid=? where messageHistoryID=?", productId, timestampPaid, (int)messageHistoryId);
	}	

	/**
	 * Returns when the next batch of scheduled messages is
	 * scheduled to be delivered
	 * @return
	 */
	public static long getNextRunTime()
	{
		return nextRunTime;
	}

	/**
	 * Converts to float minutes below one hour and float hours otherwise; for example 1,800,000 ms
	 * gives "30.0 minutes" and 5,400,000 ms gives "1.5 hours".
	 */
	public static String formatDuration(long millis)
	{
		int hour = 3600000;
		int minute = 60000;
		if(millis < hour)
		{
			return ((float)millis / minute)+" minutes";
		}
		else
		{
			return ((float)millis / hour)+" hours";
		}
	}
	
	/**
	 * Formats in the default locale and time zone; before the first schedule nextRunTime is -1,
	 * which formats as one millisecond before the epoch.
	 */
	public static String getNextRunTimeText()
	{
		Date date = new Date(nextRunTime);
		return DateFormat.getDateInstance().format(date)+" at "+DateFormat.getTimeInstance().format(date);
	}
	
	public static boolean isRunning()
	{
		return running;
	}
	
	/**
	 * Reads its settings once, when the thread starts, so changes to them take effect only after a
	 * restart. It then finds today's run slot in timeZoneId, moves it to tomorrow if that time has
	 * passed, and sleeps until the slot. After that it repeats the day's work and the 24-hour
	 * sleep until a stop is requested.
	 */
	private static void runScheduleLoop()
	{
		long now = System.currentTimeMillis();
		int year = TimeUtil.getField(now, timeZoneId, Calendar.YEAR);
		int month = TimeUtil.getField(now, timeZoneId, Calendar.MONTH);
		int day = TimeUtil.getField(now, timeZoneId, Calendar.DAY_OF_MONTH);
		AppSettings settings = new AppSettings();
		// A non-numeric hour or minute setting throws NumberFormatException and ends the thread;
		// the defaults schedule the run at 2:00.
		int scheduleHour = Integer.parseInt(settings.getProperty("MESSAGE_SCHEDULE_HOUR", "2"));
		int scheduleMinute = Integer.parseInt(settings.getProperty("MESSAGE_SCHEDULE_MINUTE", "0"));
		// Each optional step runs only when its setting is exactly "1", and each defaults to "1".
		boolean runETL = "1".equals(settings.getProperty("RUN_ETL", "1"));
		boolean doGrantTermination = "1".equals(settings.getProperty("DO_GRANT_TERMINATION", "1"));
		boolean checkBillingStatus = "1".equals(settings.getProperty("CHECK_BILLING_STATUS", "1"));
		
		System.out.println("***scheduleHour: "+scheduleHour+" scheduleMinute: "+scheduleMinute+" runETL: "+runETL);
		
		// Calendar.MONTH is zero-based and is passed back unchanged, so year, month and day here
		// rebuild today's date.
		nextRunTime = TimeUtil.makeTimeMillis(timeZoneId, year, month, day, scheduleHour, scheduleMinute, 0);
		// For example, with the slot at 2:00 and a start at 3:10, today's slot has already passed,
		// so the first run is at 2:00 the next day.
		if(nextRunTime < now)
			nextRunTime += 86400000L;
		long sleep = nextRunTime - now;

		System.out.println("Next start time: "+getNextRunTimeText());
		System.out.println("Sleeping for "+MessageDeliveryManager.formatDuration(sleep));
		ThreadUtil.sleep(sleep);
		if(stopRequested)
			return;

		while(true)
		{
			try
			{
				System.out.println("Doing Work");
				if(checkBillingStatus)
				{
					StatusLogger.logStatus("Before Billing Status Check");
					BillingStatusUtil.main(null);
					StatusLogger.logStatus("After Billing Status Check");
				}
				StatusLogger.logStatus("Before Do Message Deliveries Check");
				doMessageDeliveries();
				StatusLogger.logStatus("After Do Message Deliveries Check");
				if(doGrantTermination)
				{
					StatusLogger.logStatus("Before Do Grant Termination Check");
					removeExpiredGrants();
					StatusLogger.logStatus("After Do Grant Termination Check");
				}
				if(runETL)
				{
					StatusLogger.logStatus("Before Run ETL Check");
					// Spawn a thread to run the ETL process so we don't block our thread
					runEtlAsync();
					StatusLogger.logStatus("After Run ETL Check");
				}
				// The next slot is advanced from the previous slot and not from the current time,
				// so a long run does not push later runs back.
				nextRunTime += 86400000L;
				sleep = nextRunTime - System.currentTimeMillis();
				System.out.println("Sleeping for " + sleep / 3.6E06F + " hours");
				ThreadUtil.sleep(sleep);
				if(stopRequested)
					return;
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				// After a failure the loop skips to the next day's slot instead of retrying at
				// once.
				nextRunTime += 86400000L;
				long interval = nextRunTime - System.currentTimeMillis();
				System.out.println("Sleeping for " + interval / 3.6E06F + " hours");
				ThreadUtil.sleep(interval);
				if(stopRequested)
					return;
			}
		}
	}

	/**
	 * Runs the ETL process in a background thread.
	 */
	private static void runEtlAsync()
	{
		// Each run starts a new named thread and does not wait for it.
		Thread runThread = new Thread("MessageManager:ETL")
		{
			public void run()
			{
				VirtualUserItemEtl.runVirtualUserItemEtl();
			}
		};
		runThread.start();
	}

	/**
	 * Runs every enabled scheduled delivery of every message set under one batch id shared by the
	 * whole run. For each delivery the set's user query is opened, read in batches of
	 * DELIVERY_BATCH_SIZE, filtered by the delivery's retry-count mode, and passed to
	 * deliverMessageSet.
	 */
	private static void doMessageDeliveries() throws Exception
	{
		int messageBatchId = nextMessageBatchId();
		System.out.println("***doDelivery() messageBatchID: "+messageBatchId);
  	for(Iterator iter = ((ListBean) ((HibernateDAO) new MessageSetDAO()).getNamedQueryList("allMessageSets", null)).iterator(); iter.hasNext(); )
  	{
  		MessageSetBean messageSet = (MessageSetBean)iter.next();
  		Set deliveries = messageSet.getDeliveries();
  		// A message set with no deliveries collection is skipped.
  		if(deliveries == null)
  			continue;
  		
  		Iterator iter2 = deliveries.iterator();
  		while(iter2.hasNext())
  		{
  			ScheduledDelivery delivery = (ScheduledDelivery) iter2.next();
	  		System.out.println("  Delivery for message set '"+messageSet.getCode()+"' with scheduled delivery of "+delivery.getMaxRetries()+" days");
	  		if(!delivery.isEnabled())
	  		{
	  			System.out.println("  Ignoring disabled scheduled delivery");
	  			continue;
	  		}
	  		
	  		String title = messageSet.getName();
				String whereClause = messageSet.getDescription();
				// The set's name, not its description, is the text passed through
				// applyDateIncrement, with persist set, so any date markers it contains are
				// advanced one day and saved. This runs once per enabled delivery, so a set with
				// two enabled deliveries has its stored dates advanced twice in one run.
				title = MessageDeliveryManager.applyDateIncrement(messageSet.getMessageSetId(), title, 1, true);
				
				UserQueryList userQueryReader = new UserQueryList(title, whereClause);
				// An empty query moves on to the next delivery; the date increment above has
				// already been saved.
				if(userQueryReader.isEmpty())
				{
					continue;
				}
				
				System.out.println("-------------------------------------------------------------");
	  		System.out.println("Message set '"+messageSet.getCode()+"' for "+userQueryReader.getRowCount()+" users");
				
				boolean specialDelivery = false;
				// Declared per delivery, so once the start date is set on the first batch, every
				// later batch of the same run is also delivered.
				boolean startedThisRun = false;
				while(true)
				{
					List allAllianceUsers = userQueryReader.readUsers(MessageDeliveryManager.DELIVERY_BATCH_SIZE);
					// A null batch means the query is exhausted; the reader is closed here, on the
					// only exit from this loop.
					if(allAllianceUsers == null)
	  			{
						userQueryReader.close();
						break;
	  			}
					
					List usersToReceiveMessages = null;
			  	// Retry count 4 is the start-date mode. The first time, the start date is set to
			  	// now in PST and saved, and every batch of that run is delivered. After that,
			  	// delivery happens only when the whole days since the start equal getMaxRetries();
			  	// for example, with 7, a run 7.5 days after the start delivers and a run 8.1 days
			  	// after does not.
			  	if(delivery.getRetryCount() == 4)
			  	{
			  		//--------------------------------------Delivery on the day that is the configured number of days after the start date

							boolean performDelivery = false;
							if (startedThisRun)
								performDelivery = true;
							else if (StringUtil.isBlank(delivery.getStartDate()))
							{
								// Message Set not yet started, so do one-time setup
								delivery.setStartDate(TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis())); 
								delivery.saveStartDate();
								startedThisRun = true;
								performDelivery = true;
							}
							else
							{
								// Message Set already started, so perform delivery only on the day that matches the message set start date 
								long msgSetStart = parseTimestamp(delivery.getStartDate());
								long daysSinceStart = (System.currentTimeMillis()-msgSetStart)/86400000L;
								int days = delivery.getMaxRetries();
								if (daysSinceStart == days)
									performDelivery=true;
							}
							if (performDelivery)
							{
								usersToReceiveMessages = allAllianceUsers;
							}
			  	}	  	
			  	else
			  	{
			  		// Retry counts 5 through 10 deliver nothing from the scheduled run.
			  		if(delivery.getRetryCount() == 5 || delivery.getRetryCount() == 6 || delivery.getRetryCount() == 7 || delivery.getRetryCount() == 8 || delivery.getRetryCount() == 9 || delivery.getRetryCount() == 10)
			  		{
			  			usersToReceiveMessages = null;
			  			if(delivery.getRetryCount() == 9)
			  			{
			  				specialDelivery = true;
			  			}
			  		}
			  		else
			  		{
			  			//--------------------------------------Filter the users by the scheduled delivery's rules
								usersToReceiveMessages = UserRecord.filterByDayOffset(allAllianceUsers, delivery, System.currentTimeMillis());
							}
			  	}
			  	
					if(usersToReceiveMessages == null)
					{
						System.out.println("  No filtered users");
						// continue reads the next batch, so a batch with nothing to deliver skips
						// only that batch.
						continue;
					}
					
			  	MessageDeliveryManager.deliverMessageSet(usersToReceiveMessages, messageSet, messageBatchId, specialDelivery);	
				}
  		}
  	}
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" by fixed character positions in the PST zone, subtracting 1
	 * from the month to get the zero-based Calendar month. A blank string gives 0, and a string
	 * too short for these positions throws.
	 */
	public static long parseTimestamp(String timestamp)
	{
		long ts = 0;
		if (!StringUtil.isBlank(timestamp))
			ts = TimeUtil.makeTimeMillis("PST", 
					Integer.parseInt(timestamp.substring(0, 4)),
					Integer.parseInt(timestamp.substring(5, 7))-1,
					Integer.parseInt(timestamp.substring(8, 10)),
					Integer.parseInt(timestamp.substring(11, 13)),
					Integer.parseInt(timestamp.substring(14, 16)),
					Integer.parseInt(timestamp.substring(17)));
			 
		return ts;
	}

	/**
	 * The whereclause value thats stored in the db has the following format: where birthdate > #startdate@ and birthdate < ^enddate!
	 * startdate and endate marked between # & @ and ^ & ! have to be replaced with updated values
	 * so that the search query for users run successfully
	 * @param messageSetId
	 * @param whereClause
	 * @param incrementDays
	 * @param persist whether the incremented where clause is saved to the message set
	 * @return the where clause with the incremented dates and without the markers
	 */
	public static String applyDateIncrement(int messageSetId, String whereClause, int incrementDays, boolean persist)
	{		
		
		// Worked example with one day: "x > #1000@ and x < ^2000!" becomes "x > 86401000 and x <
		// 86402000" as the returned clause, and "x > #86401000@ and x < ^86402000!" as the stored
		// clause, which keeps its markers for the next increment. Text without markers is returned
		// unchanged.
		StringBuffer actualUserWhereClauseBuffer = new StringBuffer(whereClause);
		StringBuffer newMessageSetWhereClause = null;
		
		System.out.println("***processDateParamIncrement: "+whereClause);
		
		// indexOf > 0 means a marker at position 0 is not recognized, and the ^ ! pair is looked
		// at only when a # @ pair is present.
		if(whereClause.indexOf("#") > 0 && whereClause.indexOf("@") > 0)
		{
			System.out.println("***processDateParamIncrement has increment characters ");
			int startParamIndex = actualUserWhereClauseBuffer.indexOf("#");
			int endParamIndex = actualUserWhereClauseBuffer.indexOf("@");
			// The text between the markers must be a plain number of milliseconds; anything else
			// makes Long.parseLong throw NumberFormatException to the caller.
			long dateParam = Long.parseLong(actualUserWhereClauseBuffer.substring(startParamIndex + 1, endParamIndex));
			dateParam = dateParam + (incrementDays * 86400000L);			
			actualUserWhereClauseBuffer = actualUserWhereClauseBuffer.replace(startParamIndex, endParamIndex + 1, String.valueOf(dateParam));
			System.out.println("***tmpStr: "+actualUserWhereClauseBuffer);
			
			// Only the digits between the markers are replaced, so # and @ stay in the stored
			// clause; it uses the same indexes because nothing before the first pair has changed.
			newMessageSetWhereClause = new StringBuffer(whereClause).replace(startParamIndex + 1, endParamIndex, String.valueOf(dateParam));
			if(actualUserWhereClauseBuffer.indexOf("^") > 0 && actualUserWhereClauseBuffer.indexOf("!") > 0)
			{
				startParamIndex = actualUserWhereClauseBuffer.indexOf("^");
				endParamIndex = actualUserWhereClauseBuffer.indexOf("!");
				dateParam = Long.parseLong(actualUserWhereClauseBuffer.substring(startParamIndex + 1, endParamIndex));				
				dateParam = dateParam + (incrementDays * 86400000L);
				actualUserWhereClauseBuffer = actualUserWhereClauseBuffer.replace(startParamIndex, endParamIndex + 1, String.valueOf(dateParam));
				System.out.println("***tmpStr after 2nd replacement: "+actualUserWhereClauseBuffer);
				
				// the stored clause keeps its markers, so its indexes differ from the actual clause
				newMessageSetWhereClause = newMessageSetWhereClause.replace(newMessageSetWhereClause.indexOf("^") + 1, newMessageSetWhereClause.indexOf("!"), String.valueOf(dateParam));
			}
						
			// Without persist the stored clause is left as it is, and only the returned clause
			// carries the increment.
			if(persist)
			{
				// whereClause is reassigned here only for the log line further down; the return
				// value is the actual clause.
				whereClause = newMessageSetWhereClause.toString();
				Connection connection = null;
				PreparedStatement pstmt = null;
				String sqlStr = "update messageset set userwhereclause = ? where messagesetid = ?";
				try 
				{
					connection = ConnectionManager2.getConnection();
					pstmt = connection.prepareStatement(sqlStr);
					pstmt.setString(1, newMessageSetWhereClause.toString());
					pstmt.setInt(2, messageSetId);
					pstmt.executeUpdate();
					connection.commit();
					pstmt.close();
					ConnectionManager2.releaseConnection(connection);
				}
				catch(Throwable t)
				{
					// A failed save is only logged, so the returned clause is still incremented
					// even though the stored one is not.
					t.printStackTrace();
					ConnectionManager2.closeQuietly(pstmt, connection);
				}
				System.out.println("***processDateParamIncrement update db for date increment after replacement actual whereclause: "+actualUserWhereClauseBuffer.toString()+" whereclause in db: "+newMessageSetWhereClause.toString());
			}
			System.out.println("***processDateParamIncrement after replacement actual whereclause: "+actualUserWhereClauseBuffer.toString()+" whereclause in db: "+whereClause);
			
		}
		
		return actualUserWhereClauseBuffer.toString();
	}
	
	
	/**
	 * Removes the grant items of all active deliveries whose grant period has expired or
	 * whose grant expires immediately, then notifies the affected users and nodes.
	 */
	public static void removeExpiredGrants() throws Exception
	{
	  
		// Each active-delivery row supplies the grant id (getPriority), the user (getUserItemId),
		// the activation time as text (getLabel) and the user delivery id (getItemId). The grant
		// itself is then loaded by id to get its device and period.
		HibernateDAO messageGrantDao = new MessageGrantDAO2();
		MessageGrantFilter messageGrantFilter = new MessageGrantFilter();
		ListBean listBean = (ListBean) messageGrantDao.getNamedQueryList("allActiveDeliveries", null);
	  	
	  int messageGrantID = -1;
	  // These variables carry over between iterations; for a period of -1 the expiry time is not
	  // recomputed, but the removal test below excludes -1 anyway, so the stale value does not
	  // matter.
	  int grantPeriod = -1;
	  	
	  int userItemId = -1;
	  int deviceItemID = -1;
	  long grantActivationTime = 0;
	  long grantExpirationTime = 0;
	  String grantDateString = null;
	  
	  MessageGrantBean messageGrantBean = null;
	  HibernateDAO messageGrantDao2 = new MessageGrantDAO(); 
	  
	  // Filled by removeExpiredGrantItem with recipients and device owners; deviceItemIDVector
	  // receives node ids, not device ids.
	  IntVector userItemIdVector = new IntVector();
	  IntVector deviceItemIDVector = new IntVector();
	  
		Iterator iter = listBean.iterator();
		while (iter.hasNext())
		{
			messageGrantFilter = (MessageGrantFilter) iter.next();
			messageGrantID = messageGrantFilter.getPriority();
			// Rows with grant id -1 are skipped without taking a connection.
			if(messageGrantID == -1)
				continue;
			
			Connection connection = null;
			try
			{
				connection = ConnectionManager2.getConnection();
				userItemId = messageGrantFilter.getUserItemId();			
				grantDateString = messageGrantFilter.getLabel();
				grantActivationTime = parseTimestampWithLog(grantDateString);
				
				messageGrantBean = new MessageGrantBean();
				messageGrantBean.setMessageGrantID(messageGrantID);
				
				// getSingle looks the grant up by the example bean carrying only its id; a missing
				// grant releases the connection and is skipped.
				messageGrantBean = (MessageGrantBean)messageGrantDao2.getSingle(messageGrantBean);
				if(messageGrantBean == null)
				{
					ConnectionManager2.releaseConnection(connection);
					continue;
				}
				
				deviceItemID = messageGrantBean.getLevel();
				grantPeriod = messageGrantBean.getRank();
				
				// A positive period counts in days; for example, a period of 3 expires 259,200,000
				// ms after activation. A period of 0 expires after one hour.
				if(grantPeriod != -1 && grantPeriod != 0)
				{
					grantExpirationTime = grantActivationTime + (86400000L * grantPeriod);
				}
				else if(grantPeriod == 0)
				{
					System.out.println("===daysToExpire is 0===");
					grantExpirationTime = grantActivationTime + 3600000L;
				}
				
		  	System.out.println("-------------------------------------------------------------");
		  	String deviceName = getDeviceName(deviceItemID, connection);
		  	System.out.println("UserItemID: "+userItemId+" device name: "+deviceName+" Grant given on: "+grantDateString+" for "+grantPeriod+" days");
		  	
	  		System.out.println("grantExpirationTime: "+grantExpirationTime+" currentTimeMillis: "+System.currentTimeMillis());
		  	
	  		// -1 never expires, -2 expires immediately
		  	if((grantExpirationTime < System.currentTimeMillis() && grantPeriod != -1) || grantPeriod == -2)
		  	{
		  		System.out.println("Remove grant for UserItemID: "+userItemId+" device name: "+deviceName+" Grant given on: "+grantDateString+" for "+grantPeriod+" days");
					
		  		removeExpiredGrantItem(messageGrantFilter.getItemId(), userItemId, deviceItemID, messageGrantID, userItemIdVector, deviceItemIDVector, connection);
		  	}
		  	
		  	ConnectionManager2.releaseConnection(connection);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				ConnectionManager2.closeConnection(connection);
			}
		}
		
		// The notifications are sent once, for all removed grants together, after the loop, and
		// only when at least one user was collected.
		Connection connection = null;
		try
		{
			connection = ConnectionManager2.getConnection();					
			//rows deleted if > 0 
			if(userItemIdVector.size() > 0)
			{
				purgeGrantRecords(userItemIdVector, deviceItemIDVector, connection);
			}
			
			ConnectionManager2.releaseConnection(connection);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			ConnectionManager2.closeConnection(connection);
		}		
	}
	/**
	 * 
	 * Removes the grant item and grant permissions of the grant's device for the user,
	 * sends a termination note unless the device is special and records the termination.
	 */
	private static void removeGrantItem(int deliveryId, int userItemId, boolean specialMessageGrantId, MessageGrantBean messageGrantBean, Connection connection, int messageBatchId)
	{
		// Looks up the user's grant item for the grant's device and deletes its grantpermission
		// rows before the item itself, so no permission row is left referring to a removed item.
		// If an item was deleted, it sends a revocation note (unless the device is special),
		// updates and inserts delivery records and writes a grant history row. If not, it sets the
		// delivery status to 3.
		String sqlStr = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int grantItemId = -1;
		int rowsDeleted = -1;
		
		try
		{
			sqlStr = "select grantitemid from grantitem where useritemid = ? and deviceitemid = ?";
			pstmt = connection.prepareStatement(sqlStr);
			pstmt.setInt(1, userItemId);
			pstmt.setInt(2, messageGrantBean.getLevel());
			rs = pstmt.executeQuery();
			
			if(rs != null && rs.next())
			{					
				grantItemId = rs.getInt(1);
				//delete all grantpermission records which have a reference to the grant item.
				sqlStr = "delete from grantpermission where grantitemid = ?";
				pstmt = connection.prepareStatement(sqlStr);
				pstmt.setInt(1, grantItemId);
				System.out.println("***delete grantpermission sql: "+pstmt.toString());
				int returnVal = pstmt.executeUpdate();
				System.out.println("***# GrantPermission rows deleted: "+returnVal);
				
				sqlStr = "delete from grantitem where useritemid = ? and grantitemid = ?";
				pstmt = connection.prepareStatement(sqlStr);
				pstmt.setInt(1, userItemId);
				pstmt.setInt(2, grantItemId);
				System.out.println("***delete grantitem sql: "+pstmt.toString());
				rowsDeleted = pstmt.executeUpdate();
				System.out.println("***# GrantItem rows deleted: "+rowsDeleted);
				
				connection.commit();
			}
			
		 
		 // rowsDeleted stays -1 when no grant item was found, so that case also takes the status-3
		 // branch.
		 if(rowsDeleted > 0)
		 {
		  	System.out.println("***greater than 1 GrantItem row deleted***");
		  	if(!specialMessageGrantId)
		  	{
					// The owner lookup runs once for the first name and again for the last name.
					String userFirstName = UserItemQueries.getFirstName(findOwnerIdForDevice(messageGrantBean.getLevel(), connection));
					String userLastName = UserItemQueries.getLastName(findOwnerIdForDevice(messageGrantBean.getLevel(), connection));					
		  		String ownerStr = userFirstName+" "+userLastName;
		  		String replacedArrayNamesStr = StringUtil.replaceAll(LocalizedStrings.getString(LocalizedStrings.permissionRevokedMessageKey, Locale.ENGLISH), MessageDeliveryManager.PERSON_PLACEHOLDER, ownerStr);											
					String deviceStr = getDeviceName(messageGrantBean.getLevel(), connection);							
					String originaMessageWithNameStr = StringUtil.replaceAll(replacedArrayNamesStr, MessageDeliveryManager.DEVICE_PLACEHOLDER, deviceStr);		

			  	String xmlStr = TaggedText.setTagValue("", "deviceID", messageGrantBean.getLevel(), null);
			  	xmlStr = TaggedText.setTagValue(xmlStr, "deviceName", deviceStr, null);
			  	System.out.println("Creating note, xmlStr = "+XmlEscaper.escape(xmlStr));
		  		// The note's second text carries the id of the removed grant item.
		  		TransactionProcessor.insertNote(userItemId, 120, 2000, originaMessageWithNameStr.toString(), "" + grantItemId, 1000, connection);
		  	}
				
				// Status 0 is written for the delivery id passed in, which deliverGrantMessages
				// gives as -1.
				UserDelivery.updateDeliveryStatus(deliveryId, userItemId, messageGrantBean.getMessageGrantID(), 0, connection);
				UserDelivery.insertDeliveryOn("TERMINATE_CAMERA_SHARE", userItemId, messageGrantBean.getMessageGrantID(), 2, connection);
				recordGrantHistory(System.currentTimeMillis(), userItemId, messageGrantBean.getRecipient().getMessageSetId(), messageGrantBean.getMessageGrantID(), messageBatchId);
					connection.commit();
				}
				else
				{
					System.out.println("***0 grantitem row deleted***set userdelivery status to declined***userDeliveryID: "+deliveryId);
					UserDelivery.updateDeliveryStatus(deliveryId, userItemId, messageGrantBean.getMessageGrantID(), 3, connection);
				}
					
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
	}

	/**
	 * Same removal sequence as removeGrantItem, but it decides on its own whether the device is
	 * special from its node flags, writes no grant history row, and collects the recipient, the
	 * device's node and the device's owner for the notification in removeExpiredGrants.
	 */
	private static void removeExpiredGrantItem(int userDeliveryId, int userItemId, int deviceItemId, int messageGrantID, IntVector userItemIdVector, IntVector deviceItemIDVector, Connection connection)
	{		
		String sqlStr = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int grantItemId = -1;
		int rowsDeleted = -1;
		
		try
		{
			sqlStr = "select grantitemid from grantitem where useritemid = ? and deviceitemid = ?";
			pstmt = connection.prepareStatement(sqlStr);
			pstmt.setInt(1, userItemId);
			pstmt.setInt(2, deviceItemId);
			rs = pstmt.executeQuery();
			
			if(rs != null && rs.next())
			{					
				grantItemId = rs.getInt(1);
				//delete all grantpermission records which have a reference to the grant item.
				sqlStr = "delete from grantpermission where grantitemid = ?";
				pstmt = connection.prepareStatement(sqlStr);
				pstmt.setInt(1, grantItemId);
				System.out.println("***delete grantpermission sql: "+pstmt.toString());
				int returnVal = pstmt.executeUpdate();
				System.out.println("***# GrantPermission rows deleted: "+returnVal);
				
				sqlStr = "delete from grantitem where useritemid = ? and grantitemid = ?";
				pstmt = connection.prepareStatement(sqlStr);
				pstmt.setInt(1, userItemId);
				pstmt.setInt(2, grantItemId);
				System.out.println("***delete grantitem sql: "+pstmt.toString());
				rowsDeleted = pstmt.executeUpdate();
				System.out.println("***# GrantItem rows deleted: "+rowsDeleted);
				
				connection.commit();
				// Only the last delete statement is closed here; the commit above has already made
				// both deletes permanent before any note is written.
				pstmt.close();
			}
			
		 
		 if(rowsDeleted > 0)
		 {
				if(!userItemIdVector.contains(new Integer(userItemId)))
				{
					userItemIdVector.add(userItemId);
				}
				
				// The node id goes into the vector named for device ids, and that vector is what
				// purgeGrantRecords treats as node ids.
				int deviceOwnerNodeId = getNodeId(deviceItemId, connection);
			
				if(!deviceItemIDVector.contains(new Integer(deviceOwnerNodeId)))
				{
					deviceItemIDVector.add(deviceOwnerNodeId);
				}
				
				int ownerUserItemId = findOwnerIdForDevice(deviceItemId, connection);
				
				if(!userItemIdVector.contains(new Integer(ownerUserItemId)))
				{
					userItemIdVector.add(ownerUserItemId);
				}
			
		  	System.out.println("***greater than 1 GrantItem row deleted con closed ? "+connection.isClosed()+"***");
		  	// Special means the node flags equal SPECIAL_DEVICE_FLAG exactly; a special device
		  	// gets no revocation note but is still marked terminated.
		  	boolean specialDeviceId = (getNodeFlags(getNodeId(deviceItemId, connection), connection) == MessageDeliveryManager.SPECIAL_DEVICE_FLAG);
		  	if(!specialDeviceId)
		  	{
					String userFirstName = UserItemQueries.getFirstName(findOwnerIdForDevice(deviceItemId, connection));
					String userLastName = UserItemQueries.getLastName(findOwnerIdForDevice(deviceItemId, connection));					
					String replacedArrayNamesStr = StringUtil.replaceAll(LocalizedStrings.getString(LocalizedStrings.permissionRevokedMessageKey, Locale.ENGLISH), MessageDeliveryManager.PERSON_PLACEHOLDER, userFirstName+" "+userLastName);											
					String deviceStr = getDeviceName(deviceItemId, connection);							
					String originaMessageWithNameStr = StringUtil.replaceAll(replacedArrayNamesStr, MessageDeliveryManager.DEVICE_PLACEHOLDER, deviceStr);		
		  		// the note carries the id of the removed grant item
		  		TransactionProcessor.insertNote(userItemId, 120, 2000, originaMessageWithNameStr.toString(), "" + grantItemId, 1000, connection);
		  	}
		  	
				UserDelivery.updateDeliveryStatus(userDeliveryId, userItemId, messageGrantID, 0, connection);
				UserDelivery.insertDeliveryOn("TERMINATE_CAMERA_SHARE", userItemId, messageGrantID, 2, connection);
				// This second commit covers the note and the two delivery updates.
				connection.commit();
			}
			else
			{
				System.out.println("***0 grantitem row deleted***set userdelivery status to declined***userDeliveryID: "+userDeliveryId+" timestamp: "+System.currentTimeMillis());
				UserDelivery.updateDeliveryStatus(userDeliveryId, userItemId, messageGrantID, 3, connection);
				
			}
		}
			catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * The timestamp passed in is a string based date in the format of yyyy-MM-dd HH:mm:ss
	 * and the time is returned in millis
	 * @param timestamp
	 * @return
	 */
	private static long parseTimestampWithLog(String timestamp)
	{
		// Same fixed-position layout as parseTimestamp, but in this case a null string yields 0
		// and a blank one throws; the log line prints the labels without some of the values.
		if(timestamp != null)
		{
			int year = Integer.parseInt(timestamp.substring(0, 4));
			int month = Integer.parseInt(timestamp.substring(5, 7))-1;
			int day = Integer.parseInt(timestamp.substring(8, 10));
			int hour = Integer.parseInt(timestamp.substring(11, 13));
			int minute = Integer.parseInt(timestamp.substring(14, 16));
			int second = Integer.parseInt(timestamp.substring(17));
			System.out.println("***timestamp: "+timestamp+" year: "+year+" month: "+month+" minute: "+minute+" second");			
			return TimeUtil.makeTimeMillis("PST", year, month, day, hour, minute, second);
		}
		return 0;
	}
	/**
	 * Delivers the message set to all users selected by its where clause
	 * @param messageSet
	 * @return the number of selected users, or 0 when none are selected
	 */
	public static int getStatusOfMessageSet(MessageSetBean messageSet)
	{
		// Delivers right away to every user selected by the set's query, without the
		// scheduled-delivery filters, under a new batch id. persist is false, so the stored date
		// markers are not advanced. Emails use the alternate address when any of the set's
		// deliveries has retry count 9.
		int messageBatchId = MessageDeliveryManager.nextMessageBatchId();					
  			
		String title = messageSet.getName();
		String whereClause = messageSet.getDescription();
		title = MessageDeliveryManager.applyDateIncrement(messageSet.getMessageSetId(), title, 1, false);

		UserQueryList userQueryReader = new UserQueryList(title, whereClause);
		if(!userQueryReader.isEmpty())
		{
			boolean specialDelivery = false;
			Set deliveries = messageSet.getDeliveries();
			if(deliveries != null)
			{
				Iterator iter2 = deliveries.iterator();
				while(iter2.hasNext())
				{
					ScheduledDelivery scheduledDelivery = (ScheduledDelivery) iter2.next();
					if(scheduledDelivery.getRetryCount() == 9)
					{
						specialDelivery = true;
						break;
					}
				}
			}
			
			while(true)
			{
				List allAllianceUsers = userQueryReader.readUsers(MessageDeliveryManager.DELIVERY_BATCH_SIZE);
				if(allAllianceUsers == null)
  			{
					break;
  			}
				
	  		// Every batch is delivered in full; no day-offset or start-date check applies here.
	  		MessageDeliveryManager.deliverMessageSet(allAllianceUsers, messageSet, messageBatchId, specialDelivery);
			}
			// no more users
			userQueryReader.close();
			// The row count is read after the reader is closed and is returned as the number of
			// users selected.
			return userQueryReader.getRowCount();
		}
		else
		{			
			return 0;
    }
	}
	

	
	/**
	 * Synchronized, and a no-op while the thread is running. stopRequested is reset before
	 * starting so that an earlier stop does not end the new loop at once, and the busy wait
	 * returns only after the new thread has set running, so isRunning is true on return.
	 */
	public static synchronized void startDeliveryThread()
	{
		if (running)
			return;

		deliveryThread = new Thread("Message Delivery Thread")
		{
			public void run()
			{
				System.out.println("Started message delivery");
				setRunning(true);
				startSchedule();
				setRunning(false);
				System.out.println("Stopped message delivery");
			}
		};
		stopRequested = false;
		deliveryThread.start();
		while(!running)
		{
			ThreadUtil.sleep(10);
		}
	}

	/**
	 * Sets the stop flag, interrupts the thread's sleep and waits in 10 ms steps until the thread
	 * clears running, which happens once runScheduleLoop returns.
	 */
	public static synchronized void stopDeliveryThread()
	{
		stopRequested = true;
		deliveryThread.interrupt();

		while(running)
		{
			ThreadUtil.sleep(10);
		}
	}
	
	/**
	 * Entrance for the standalone application: starts the delivery thread,
	 * waits five seconds and stops it again.
	 */
	public static void runStandalone(String[] args)
	{
		System.out.println("Zone: "+timeZoneId);
		startDeliveryThread();
		ThreadUtil.sleep(5000);
		stopDeliveryThread();
	}

	/**
	 * Delivers the message sets for the given day type to the selected users.
	 * @param selectedMemberId the day type of the message sets
	 * @param allSelectionsVector the user item ids of the selected users
	 */
	public static void deliverToSelectedUsers(int selectedMemberId, IntVector allSelectionsVector) throws Exception
	{
		// Delivers every message set of the given day type to the listed users, all under one new
		// batch id. For example, ids 4 and 7 give the clause "ui.useritemid in (4,7)"; an empty
		// vector gives "ui.useritemid in ()".
		int messageBatchId = MessageDeliveryManager.nextMessageBatchId();	
		
		Vector<MessageSetBean> messageSets = MessageSetBean.findMessageSetsForDayType(selectedMemberId);
		
		StringBuffer userClause = new StringBuffer("ui.useritemid in (");		
		
		for(int i=0; i<allSelectionsVector.size(); i++)
		{
			userClause.append(allSelectionsVector.getInt(i));
			
			if(i != allSelectionsVector.size() - 1)
				userClause.append(",");
		}
		userClause.append(")");
		
		System.out.println("***whereClause: "+userClause);
				
		List<UserRecord> userItems = UserRecord.queryUserItems(userClause.toString(), "");
		// Member id 9 sends emails to the alternate address, matching retry count 9 in
		// getStatusOfMessageSet.
		boolean specialDelivery = (selectedMemberId == 9);
  	for(MessageSetBean messageSet : messageSets)
  	{
  		// The same user list is passed to every set, and no schedule or day-offset filter is
  		// applied.
  		deliverMessageSet(userItems, messageSet, messageBatchId, specialDelivery);
  	}
	}

	/**
	 * Returns the value just assigned, so callers can use the call as an expression.
	 */
	public static boolean setRunning(boolean value)
	{
		return running = value;
	}
	
	/**
	 * Blocks the calling thread until runScheduleLoop returns, which happens only after a stop
	 * request; the delivery thread calls it between its two setRunning calls.
	 */
	public static void startSchedule()
	{
		runScheduleLoop();
	}
	

}
