/*
 * Builds one InvitedUser row for each user entity by joining many per-user counts and timestamps
 * gathered in advance. First it runs seventeen grouped JDBC queries, each on its own connection,
 * and stores their id-to-count rows in the maps held by the array ht. It then runs three more
 * queries whose second and third columns go into maps of two-string arrays. Next it loads every
 * UserItem and UserReferralInfo through a Hibernate read session, and walks the users, filling
 * each InvitedUser from the entity, its referral record, its status flags and those maps. Each
 * user is saved through a write session that is reopened for every block of BATCH_SIZE users.
 */
package unnamed;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * All members are static, and runVirtualUserItemEtl keeps its maps in local variables, so each
 * call starts from empty maps.
 */
public class VirtualUserItemEtl {

	// request types of MioNet client login / MioNet web login
	public static final String LOGIN_TYPE_CLIENT = "MIONET_LOGIN";
	/**
	 * Both constants are spliced into the login queries as quoted SQL literals for the requesttype
	 * column.
	 */
	public static final String LOGIN_TYPE_WEB = "MIONET_WEB_LOGIN";

	private static boolean skipLoad = false;
	private static boolean logEnabled = true;
	
	/**
	 * Number of users handled by each pair of read and write sessions, so sessions open when ic is
	 * 0, 4000, 8000 and close after ic 3999, 7999.
	 */
	public static final int BATCH_SIZE = 4000;
	/**
	 * Equals the flags value 256 that the node queries exclude by writing the literal.
	 */
	public static final int EXCLUDED_NODE_FLAGS = 256;
	
	public static void main(String[] args){
		runVirtualUserItemEtl();
	}
	
	/**
	 * Runs both phases in one call and returns nothing; failures are printed, and each loop
	 * carries on where it can.
	 */
	public static void runVirtualUserItemEtl(){
		System.out.println("***runVirtualUserItemETL***");
		long startTime = System.currentTimeMillis();
		
		// map of user referral info by user item id
		Hashtable oh0 = new LongLongMap();
		// map to store data for the VUI table
		LongLongMap oh1 = new LongLongMap();
		LongLongMap oh2 = new LongLongMap();
		LongLongMap oh3 = new LongLongMap();
		LongLongMap oh4 = new LongLongMap();
		LongLongMap oh5 = new LongLongMap();
		LongLongMap oh6 = new LongLongMap();
		LongLongMap oh7 = new LongLongMap();
		LongLongMap oh8 = new LongLongMap();
		LongLongMap oh9 = new LongLongMap();
		LongLongMap oh10 = new LongLongMap();
		LongLongMap oh11 = new LongLongMap();
		LongLongMap oh12 = new LongLongMap();
		LongLongMap oh13 = new LongLongMap();
		LongLongMap oh14 = new LongLongMap();
		LongLongMap oh15 = new LongLongMap();
		LongLongMap oh16 = new LongLongMap();
		LongLongMap oh17 = new LongLongMap();

		// maps to store timestamp data for the VUI table
		Hashtable oh18 = new LongLongMap();
		Hashtable oh19 = new LongLongMap();
		Hashtable oh20 = new LongLongMap();

		// user referrals
		String query00 = "from UserReferralInfo";

		// Queries to collect share data
		String query0 = "SELECT gi.userItemId, COUNT(*) FROM GrantItem gi, DeviceItem di where gi.deviceItemId=di.deviceItemId and (di.deviceType = 14 or di.deviceType = 11) group by gi.userItemId order by null";
		// Same grant count as query0 but for device type 12 only, and without ORDER BY NULL.
		String query1 = "SELECT gi.userItemId, COUNT(*) FROM GrantItem gi, DeviceItem di where gi.deviceItemId=di.deviceItemId and di.deviceType = 12 group by gi.userItemId";
		// Counts the distinct owners of the type-12 nodes whose devices were granted to each user,
		// ignoring the user's own nodes.
		String query2 = "SELECT gi.userItemId, count(DISTINCT n.ownerId) FROM GrantItem gi, DeviceItem di, Node n where gi.deviceItemId=di.deviceItemId and n.ownerId != gi.userItemId and di.deviceType = 12 and di.nodeId=n.nodeId group by gi.userItemId order by null";
		// Same distinct-owner count as query2, for device types 14 and 11.
		String query3 = "SELECT gi.userItemId, count(DISTINCT n.ownerId) FROM GrantItem gi, DeviceItem di, Node n where gi.deviceItemId=di.deviceItemId and n.ownerId != gi.userItemId and (di.deviceType = 14 or di.deviceType = 11) and di.nodeId=n.nodeId group by gi.userItemId order by null";
		// Keyed by node owner rather than grantee: counts grants of type 14 or 11 devices on the
		// owner's nodes to other users, so one device granted to three users counts three times.
		String query4 = "SELECT n.ownerid, COUNT(di.deviceItemId) FROM Node n, DeviceItem di, GrantItem gi WHERE di.nodeId=n.nodeId AND n.ownerId != gi.userItemId and (di.deviceType = 14 or di.deviceType = 11) AND gi.deviceItemId=di.deviceItemId group by n.ownerid order by null";
		// Same owner-side grant count as query4, for device type 12.
		String query5 = "SELECT n.ownerid, COUNT(di.deviceItemId) FROM Node n, DeviceItem di, GrantItem gi WHERE di.nodeId=n.nodeId AND n.ownerId != gi.userItemId AND (di.deviceType = 12) AND gi.deviceItemId=di.deviceItemId group by n.ownerid order by null";
		// Counts the distinct other users holding grants on each owner's type 14 or 11 devices.
		String query6 = "SELECT n.ownerid, COUNT(DISTINCT gi.userItemId) FROM Node n, DeviceItem di, GrantItem gi WHERE n.ownerId != gi.userItemId AND di.nodeId=n.nodeId AND (di.deviceType = 14 or di.deviceType = 11) AND gi.deviceItemId=di.deviceItemId group by n.ownerid order by null";
		String query7 = "SELECT n.ownerid, COUNT(DISTINCT gi.userItemId) FROM Node n, DeviceItem di, GrantItem gi WHERE n.ownerId != gi.userItemId AND di.nodeId=n.nodeId AND di.deviceType = 12 AND gi.deviceItemId=di.deviceItemId group by n.ownerid order by null";
		// flags != 256 compares the whole value, so a node with flags 257 is still counted and
		// only exactly 256 is excluded.
		String query8 = "SELECT ownerid, COUNT(*) FROM Node n WHERE n.flags != 256 group by ownerid";
		// Counts type-12 devices per owner without joining grants, so devices never shared still
		// count.
		String query9 = "SELECT n.ownerid, COUNT(*) FROM Node n, DeviceItem di WHERE di.nodeId=n.nodeId AND di.deviceType = 12 group by n.ownerid order by null";
		// Keyed by the referral column, which loadCounts reads as a long, not by the user who was
		// referred.
		String query10 = "SELECT referral, count(*) FROM UserReferralInfo group by referral order by null";
		// Same as query10 but only for referred users whose username is not 'INVITEE'.
		String query11 = "SELECT uri.referral, count(*) FROM UserReferralInfo uri, UserItem ui WHERE ui.username != 'INVITEE' and ui.userItemId=uri.userItemId group by uri.referral order by null";

		// Counts the distinct devices of any type that each owner shares with others, skipping
		// nodes whose flags are exactly 256.
		String query12 = "SELECT n.ownerid, COUNT(distinct di.deviceItemId) FROM Node n, DeviceItem di, GrantItem gi WHERE di.nodeId=n.nodeId AND n.ownerId != gi.userItemId AND n.flags != 256  AND gi.deviceItemId=di.deviceItemId group by n.ownerid order by null";
		
		// Counts grants each user received on other users' nodes whose flags are not 256.
		String query13 = "SELECT gi.userItemId, COUNT(*) FROM GrantItem gi, DeviceItem di, Node n where gi.deviceItemId=di.deviceItemId AND n.flags != 256 AND di.nodeId=n.nodeId AND n.ownerid != gi.useritemid group by gi.userItemId order by null";
		// Same as query13, limited to grants whose status is 0.
		String query14 = "SELECT gi.userItemId, COUNT(*) FROM GrantItem gi, DeviceItem di, Node n where gi.deviceItemId=di.deviceItemId AND n.flags != 256 AND di.nodeId=n.nodeId AND n.ownerid != gi.useritemid and gi.status = 0  group by gi.userItemId order by null";
		
		// Queries for MioNet client / MioNet web logins
		String query15 = "SELECT userItemId, count(*) FROM UserRequest WHERE requesttype='" + LOGIN_TYPE_CLIENT + "' " +
						 "group by userItemId order by null";
		// Both login-count queries differ only in the requesttype literal.
		String query16 = "SELECT userItemId, count(*) FROM UserRequest WHERE requesttype='" + LOGIN_TYPE_WEB + "' " +
						 "group by userItemId  order by null";
		// Queries for timestamp data
		String query17 = "SELECT userItemId, subscriptiondate, cancellationdate FROM Usersubscriptioninfo where (comment2 is null or comment2 != 'cancelled') order by null";
		// query17 keeps rows whose comment2 is null explicitly, because the != test alone rejects
		// NULL under SQL rules. query18 and query19 give each user's earliest and latest request
		// time for the login type.
		String query18 = "SELECT userItemId, min(timestamp), max(timestamp) FROM UserRequest WHERE requesttype='" + LOGIN_TYPE_CLIENT + "' " +
				 		 "group by userItemId order by null";
		String query19 = "SELECT userItemId, min(timestamp), max(timestamp) FROM UserRequest WHERE requesttype='" + LOGIN_TYPE_WEB + "' " +
		 		 		 "group by userItemId order by null";
		
		// query[i] feeds ht[i], so both arrays must keep the same length and order, because the
		// user loop reads results by position, such as ht[10] for query10 and ht[15] for query15.
		String[] query = { query0, query1, query2, query3, query4,
						   query5, query6, query7, query8, query9,
						   query10, query11, query12, query13, query14, 
						   query15, query16};
		LongLongMap[] ht = { oh1, oh2, oh3, oh4, oh5,
						   oh6, oh7, oh8, oh9, oh10, 
						   oh11, oh12, oh13, oh14, oh15, 
						   oh16, oh17};
		
		// timeQueries[i] feeds ht2[i]: index 0 holds subscription and cancellation dates, and
		// indexes 1 and 2 hold first and last client and web login times.
		String[] timeQueries = { query17, query18, query19 };
		Hashtable[] ht2 = { oh18, oh19, oh20 };
		
		Connection conn = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;

		try{
			long dt0 = System.currentTimeMillis();
			
			/**
			 * ETL
			 */
			for( int i=0; i<query.length; i++ ){
				try{
					long dt31 = System.currentTimeMillis();
					// Each count query gets a fresh connection, released once its rows are copied.
					// A throwable at any step is caught below, so the remaining queries still run
					// and that query's map stays empty, leaving its field unset for every user.
					conn = ConnectionManager2.getConnection();
					long dt32 = System.currentTimeMillis();
					
					System.out.println("***dt0: " + (dt32-dt31));
					
					System.out.println("***Load share tables i: " + i);
					if( i == 8 )
						System.out.println("***Load num nodes owned***");
					if( i == 10 )
						System.out.println("***Load num invitations sent***");
					if( i == 11 )
						System.out.println("***Load num invitations accepted***");
					
					long dt1 = System.currentTimeMillis();
					pstm = conn.prepareStatement(query[i]);
					long dt2 = System.currentTimeMillis();
					
					System.out.println("***dt1: " + (dt2-dt1));
					long dt3 = System.currentTimeMillis();
					rs = pstm.executeQuery();
					long dt4 = System.currentTimeMillis();
					System.out.println("***dt2: " + (dt4-dt3));

					long dt5 = System.currentTimeMillis();
					// loadCounts fills the given map in place and returns the same instance.
					ht[i] = loadCounts(ht[i], rs);
					long dt6 = System.currentTimeMillis();
					System.out.println("***dt3: " + (dt6-dt5));

					long dt7 = System.currentTimeMillis();
					ConnectionManager2.releaseConnection(conn);
					long dt8 = System.currentTimeMillis();
					System.out.println("***dt4: " + (dt8-dt7));
				} catch(Throwable t){
					System.out.println("***Execute share query throws an exception***i: " + t.toString());
					ConnectionManager2.closeAll(rs, pstm, conn);
				}
			}
			
			for( int i=0; i<timeQueries.length; i++ ){
				try {
					conn = ConnectionManager2.getConnection();
					System.out.println("***Load timestamp tables i: " + i);
					if( i == 0 )
						System.out.println("***Load subscription data***");
					if( i == 1 )
						System.out.println("***Load MioNet client login***");
					if( i == 2 )
						System.out.println("***Load MioNet web login***");
					pstm = conn.prepareStatement(timeQueries[i]);
					
					long dt = System.currentTimeMillis();
					rs = pstm.executeQuery();
					System.out.println("***dt: " + (System.currentTimeMillis()-dt) );
					
					// Rows land in ht2[i] as two-element string arrays keyed by the first column.
					ht2[i] = loadStrings(ht2[i], rs);
					ConnectionManager2.releaseConnection(conn);
				} catch(Throwable t) {
					System.out.println("***Execute time query throws an exception***i: " + i);
					t.printStackTrace();
					ConnectionManager2.closeAll(rs, pstm, conn);
				}
				// These closes sit outside the inner try, so an exception from them reaches the
				// outer catch and abandons the remaining timestamp queries.
				rs.close();
				pstm.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			ConnectionManager2.closeAll(rs, pstm, conn);
		}
		
		// ==================================================
		// load UserItems into VuI table and fill them in
		// ==================================================
		
		Session ss2 = null;
		Session hs = HibernateSessions.openReadSession();

		//for logging
		long dt0 = 0;
		long dt00 = 0;
		long dt1 = 0;
		long dt2 = 0;
		long dt3 = 0;
		long dt4 = 0;
		long dt5 = 0;
		long dt6 = 0;
		long dt7 = 0;
		long dt8 = 0;
		long dt9 = 0;

		try {
			// Loads every user entity in one list, which the loop keeps using after the read
			// session that produced it is closed.
			List list1 = hs.createQuery("from UserItem").list();
			System.out.println("***userItems.size(): " + list1.size());
			Calendar now = Calendar.getInstance();
			dt0 = System.currentTimeMillis();
			System.out.println("******position #0***" + dt0);
			List<UserReferralInfo> list0 = null;
			Iterator it0 = null;
			
			UserReferralInfo uri = null;
			long nup = 0;
			list0 = (ArrayList<UserReferralInfo>)hs.createQuery(query00).list();
			it0 = list0.iterator();
			uri = null;
			// Indexes referral records by userItemId so each user needs one map lookup; a later
			// record with the same id replaces an earlier one.
			for( int i=0; i<list0.size(); i++ ){
				uri = (UserReferralInfo)it0.next();
				oh0.put(new Long(uri.getUserItemId()), uri);
			}
			dt00 = System.currentTimeMillis();
			System.out.println("******position #0.1***" + dt00 + " 0-0.1 took: " + (dt00-dt0));
			dt3 = 0;
			dt4 = 0;
			
			// The read session is closed here and opened again at the start of the first batch.
			HibernateSessions.closeSession(hs);
			
			int ic = 0;
			long numMioNetClientLogin = 0;
			long numMioNetWebLogin = 0;
			for( Iterator it = list1.iterator(); it.hasNext(); ){
				// open new sessions at the start of each batch
				if( (ic+1) % BATCH_SIZE == 1 ){
					// (ic+1) % BATCH_SIZE == 1 holds for ic = 0, 4000, 8000, so fresh sessions
					// open before the first user of each block.
					ss2 = HibernateSessions.openWriteSession();
					hs = HibernateSessions.openReadSession();
				}

				// List elements are cast to InvitedUserBatch, and the getBatchId value is the key
				// for every map lookup that follows.
				InvitedUserBatch ui = (InvitedUserBatch)it.next();
				InvitedUser vui = new InvitedUser();
				dt3 = dt4;
				nup++;
				dt4 = System.currentTimeMillis();
				System.out.println("***Loop through user #" + nup + "***position #1***" + dt4 + " from user #" + (nup-1) + " to #" + nup + "took: " + (dt4-dt3));
				
				vui.setUserId(ui.getBatchId());
				vui.setFirstName(ui.getFirstName());
				vui.setLastName(ui.getLastName());
				vui.setEmail(ui.getEmail());
				vui.setDepartment(ui.getCompany());
				vui.setAddress(ui.getInvitedBy());
				vui.setLocation(ui.getRegion());
				// Four fields record only whether a source value is present: "Y" when it is
				// non-null, "N" otherwise.
				vui.setCompany(ui.getStatus() == null ? "N" : "Y");
				vui.setTitle(ui.getRole());
				vui.setWebsite(ui.getToken() == null ? "N" : "Y");
				vui.setNotes(ui.getSource() == null ? "N" : "Y");
				vui.setComments(ui.getReason() == null ? "N" : "Y");
				System.out.println("***locale: " + ui.getInvitedBy());
				UserReferralInfo uri2 = null;
				dt1 = 0;
				dt2 = 0;
				// getBatchId returns a Long, matching the Long keys put into oh0.
				uri2 = (UserReferralInfo)oh0.get(ui.getBatchId());
				
				if( uri2 != null ){
					dt1 = System.currentTimeMillis();
					System.out.println("**uri != null***position #2***" + dt2 + " 1-2 took: " + (dt1-dt4));
					// Referral fields are set only when a record exists, otherwise they keep the
					// InvitedUser defaults; expire time falls back to 0 when updatedAt is null.
					vui.setInviteTime(uri2.getSize());
					if( ui.getUpdatedAt() != null )
						vui.setExpireTime(ui.getUpdatedAt().longValue());
					else
						vui.setExpireTime(0);
					vui.setToken(uri2.getName());
					vui.setStatus(uri2.getCount());
					vui.setCreatedAt(uri2.getEndTime());
				}
				
				long strCreatedAt = ui.getCreatedAt();
				// createdAt is narrowed to int before the flags are decoded, so only its low 32
				// bits reach StatusFlags, and the same long is stored as the last login time.
				StatusFlags sf = new StatusFlags((int) strCreatedAt);
				vui.setLastLoginTime(strCreatedAt);
				// Checks run in this order and the first set flag wins, so an item with flag2 and
				// flag64 both set is labelled "Trial"; with none of the listed flags it gets
				// "None".
				if (sf.isFlag2() == true) {
					vui.setDisplayName("Trial");
				} else if (sf.isFlag4096() == true){
					vui.setDisplayName("Trial45");
				} else if (sf.isFlag8192() == true){
					vui.setDisplayName("Trial60");
				} else if (sf.isFlag16384() == true){
					vui.setDisplayName("Trial90");
				} else if (sf.isFlag524288() == true){
					vui.setDisplayName("Trial365");
				} else if (sf.isFlag16() == true){
					vui.setDisplayName("MioNetPreferred");
				} else if (sf.isFlag64() == true){
					vui.setDisplayName("Active");
				} else if(sf.isFlag32() == true){
					vui.setDisplayName("Limited");
				} else if(sf.isFlag256() == true){
					vui.setDisplayName("VIP");
				} else if(sf.isFlag128() == true){
					vui.setDisplayName("Lifetime");
				} else {
					vui.setDisplayName("None");
				}
				// These five booleans are read independently of the label chain above.
				vui.setVerified(sf.isFlag1024());
				vui.setDeleted(sf.isFlag8());
				vui.setPremium(sf.isFlag32768());
				vui.setBlocked(sf.isFlag4());
				vui.setActive(sf.isFlag512());
				
				long dt11 = System.currentTimeMillis();
				System.out.println("***position #3***" + dt11 + " 2-3 took: " + (dt11-dt1));
				
				int numInvitationSent = 0;
				int numAcceptedInvitations = 0;
				// ht[10] and ht[11] hold counts keyed by the referral column and are looked up by
				// this user's id; absent keys leave both counts at 0.
				if ( ht[10].get(ui.getBatchId()) != null )
					numInvitationSent = ((Long)ht[10].get(ui.getBatchId())).intValue();
				if ( ht[11].get(ui.getBatchId()) != null )
					numAcceptedInvitations= ((Long)ht[11].get(ui.getBatchId())).intValue();
				vui.setCreditLimit(numInvitationSent);
				System.out.println("***numInvitationSent: " + numInvitationSent);
				vui.setCreditUsed(numAcceptedInvitations);
				System.out.println("***numAcceptedInvitations: " + numAcceptedInvitations);
				// Rating is accepted over sent as a float, e.g. 3 accepted of 4 sent gives 0.75;
				// with nothing sent it is left unset instead of dividing by zero.
				if (numInvitationSent > 0) {
					float rating = (float) numAcceptedInvitations / numInvitationSent;
					vui.setRating(rating);
				}
				System.out.println("***numAcceptedInvitations: " + numAcceptedInvitations);
				long dt12 = System.currentTimeMillis();
				System.out.println("***position #4***" + dt12 + " 3-4 took: " + (dt12-dt11));
				
				dt5 = 0;
				dt6 = 0;
				dt7 = 0;
				Long userItemID = ui.getBatchId();
				// Each lookup tests presence first, so a user missing from a query's rows keeps
				// the field's default; ht[n] holds the counts from queryn.
				if (ht[0].get(ui.getBatchId()) != null) {
					vui.setParentId(ht[0].getLongValue(userItemID.longValue()));
				}

				if (ht[1].get(ui.getBatchId()) != null) {
					vui.setChildCount(ht[1].getLongValue(userItemID.longValue()));
				}

				if (ht[2].get(ui.getBatchId()) != null) {
					vui.setGroupId(ht[2].getLongValue(userItemID.longValue()));
				}

				if (ht[3].get(ui.getBatchId()) != null) {
					vui.setLevel(ht[3].getLongValue(userItemID.longValue()));
				}

				if (ht[4].get(ui.getBatchId()) != null) {
					vui.setSubgroupId(ht[4].getLongValue(userItemID.longValue()));
				}

				dt5 = System.currentTimeMillis();
				if (ht[5].get(ui.getBatchId()) != null) {
					vui.setOwnerId(ht[5].getLongValue(userItemID.longValue()));
				}
				dt6 = System.currentTimeMillis();
				if (ht[6].get(ui.getBatchId()) != null) {
					vui.setScore(ht[6].getLongValue(userItemID.longValue()));
				}
				dt7 = System.currentTimeMillis();
				System.out.println("***position #6***" + dt6 + " 5-6 took: " + (dt7-dt6));
				dt8 = System.currentTimeMillis();
				if (ht[7].get(ui.getBatchId()) != null) {
					vui.setRank(ht[7].getLongValue(userItemID.longValue()));
				}
				dt9 = System.currentTimeMillis();
				dt5 = System.currentTimeMillis();
				if (ht[8].get(ui.getBatchId()) != null) {
					vui.setSiblingOrder(ht[8].getLongValue(userItemID.longValue()));
				}
				dt6 = System.currentTimeMillis();
				dt7 = System.currentTimeMillis();
				if (ht[9].get(ui.getBatchId()) != null) {
					vui.setPriority(ht[9].getLongValue(userItemID.longValue()));
				}

				if (ht[12].get(ui.getBatchId()) != null) {
					vui.setReminderTime(ht[12].getLongValue(userItemID.longValue()));
				}

				if (ht[13].get(ui.getBatchId()) != null) {
					vui.setLastReminder(ht[13].getLongValue(userItemID.longValue()));
				}

				if (ht[14].get(ui.getBatchId()) != null) {
					vui.setNextReminder(ht[14].getLongValue(userItemID.longValue()));
				}

				// login counts are per user
				numMioNetClientLogin = 0;
				// Both counters are reset for every user, otherwise a user missing from ht[15] or
				// ht[16] would carry the previous user's count into the total, which sums them,
				// e.g. 5 client and 2 web logins give 7.
				numMioNetWebLogin = 0;
				if (ht[15].get(ui.getBatchId()) != null) {
					numMioNetClientLogin = ht[15].getLongValue(userItemID.longValue());
					vui.setTimezoneOffset(numMioNetClientLogin);
				}
				
				//MioNet client login
				System.out.println("***numMioNetClientLogin: " + numMioNetClientLogin);
				
				long dt10 = System.currentTimeMillis();
				if (ht[16].get(ui.getBatchId()) != null) {
					numMioNetWebLogin = ht[16].getLongValue(userItemID.longValue());
					vui.setLocaleId(numMioNetWebLogin);
				}

				//MioNet web login
				System.out.println("***numMioNetWebLogin: " + numMioNetWebLogin);

				//total MioNet logins
				vui.setLanguageId(numMioNetClientLogin + numMioNetWebLogin);

				// Values in ht2 are two-element string arrays, and either entry may be null when
				// the database value was NULL.
				if (ht2[0].get(ui.getBatchId()) != null) {
					String timestamps[] = (String[])ht2[0].get(new Long(ui.getBatchId()));
					vui.setNickname(timestamps[0]);
					vui.setAvatarUrl(timestamps[1]);
				}
				
				//subscription data
				System.out.println("***subscriptionDate: " + vui.getNickname());
				
				if (ht2[1].get(ui.getBatchId()) != null) {
					String timestamps[] = (String[])ht2[1].get(new Long(ui.getBatchId()));
					vui.setLanguage(timestamps[0]);
					vui.setCountry(timestamps[1]);
				}

				//first mionet client login
				System.out.println("***first mionet client login: " + vui.getLanguage());
				//last mionet client login
				System.out.println("***last MioNet client login: " + vui.getCountry());

				if (ht2[2].get(ui.getBatchId()) != null) {
					String timestamps[] = (String[])ht2[2].get(new Long(ui.getBatchId()));
					vui.setRegion(timestamps[0]);
					vui.setCurrency(timestamps[1]);
				}

				//first mionet web login
				System.out.println("***first mionet web login: " + vui.getRegion());
				//last mionet web login
				System.out.println("***last MioNet web login: " + vui.getCurrency());
				long dt13 = System.currentTimeMillis();
				System.out.println("***position #11***" + dt13 + " 10-11 took: " + (dt13-dt10));
				
				try {
					// Commits on the JDBC connection behind the write session before this user is
					// saved; an SQLException here is only printed, and the user is still saved and
					// flushed.
					ss2.connection().commit();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				long dt10a = System.currentTimeMillis();
				System.out.println("***position #12***" + dt13 + " 11-12 took: " + (dt10a-dt13));
				// flush sends this user's insert or update at once rather than letting changes
				// pile up across the batch.
				ss2.saveOrUpdate(vui);
				ss2.flush();
				long dt10b = System.currentTimeMillis();
				
				System.out.println("***position #13***" + dt10b + " 12-13 (insert user data) took: " + (dt10b-dt10a));
				System.out.println("nup = " + nup + " # 3 ############ Wrote VUI: " + vui.getFirstName() + " " + vui.getLastName() + " userItemID: " + ui.getBatchId() + " this user took: " + (System.currentTimeMillis()-dt4) );
				
				// close sessions at the end of each batch
				if( (ic+1) % BATCH_SIZE == 0 ){
					// (ic+1) % BATCH_SIZE == 0 holds for ic = 3999, 7999, closing the block's
					// sessions after its last user; a final partial block is closed after the
					// loop.
					HibernateSessions.closeSession(ss2);
					HibernateSessions.closeSession(hs);
				}
				// ic counts users across batches and must grow only after both batch checks have
				// used its old value.
				ic++;
			}
		}
		catch (Exception he) {
			// Any exception ends the loop, so users after the failing one are not written.
			he.printStackTrace();
		}
		HibernateSessions.closeSession(ss2);
		HibernateSessions.closeSession(hs);
		long dt14 = System.currentTimeMillis();
		// Long division runs before the conversion, so times are whole units: 125500 ms prints
		// 125.0 sec and 2.0 min.
		double ts = (dt14 - startTime) / 1000;
		double tm = (dt14 - startTime) / 60000;
		System.out.println("Entire ETL process took, " + ts + " sec / " + tm + " min. ");
	}
	
	/**
	 * Copies each row's first column as key and second as count; a null result set yields no
	 * entries, a repeated key keeps the last count, and a SQL NULL key is read as 0 under JDBC
	 * rules.
	 */
	private static LongLongMap loadCounts(LongLongMap oh, ResultSet rs) throws SQLException {
		long userItemID = 0L;
		long num = 0L;

		while ((rs != null) && (rs.next())) {
			userItemID = rs.getLong(1);
			num = rs.getLong(2);
			oh.putLongValue(userItemID, num);
		}
		return oh;
	}

	/**
	 * Allocates a new two-element array per row so no entries share storage; keys come from the
	 * first column, and a repeated key keeps the last row.
	 */
	private static Hashtable loadStrings(Hashtable oh, ResultSet rs) throws SQLException {
		String[] sub = null;
		Long userItemId = null;
		while ((rs != null) && (rs.next())) {
			sub = new String[2];

			sub[0] = rs.getString(2);
			sub[1] = rs.getString(3);
			userItemId = new Long(rs.getLong(1));

			oh.put(userItemId, sub);
		}
		return oh;
	}
	
	/**
	 * Writes the first value of the traffic total for the range into the field chosen by method
	 * through setValueByIndex; a null sum leaves that field untouched.
	 */
	private static void setPeriodCount(Session s, InvitedUserBatch ui, InvitedUser vui, int method, Date start,
			Date end) {
		Long temp = (Long)queryTrafficTotal(s, ui, start, end).get(0);
		if (temp != null)
			setValueByIndex(method, vui, temp
					.longValue());
	}

	/**
	 * Derives three start dates and stores the traffic total from each up to now into limitTime,
	 * timeout and offset.
	 */
	private static void fillActivityTotals(Session s, InvitedUserBatch ui, InvitedUser vui) {
		//responsible for setting these vui values:
		//limitTime  - last week
		//timeout - last two weeks
		//offset - last month
		Calendar cal = Calendar.getInstance();
		Date now = new Date(System.currentTimeMillis());
				
		cal.setTime(now);
		
		int currentMonth = cal.get(Calendar.MONTH);
		// The day is fixed at 5, so both else branches below are the ones that run; lastMonth
		// becomes the 5th of the previous month at the current time of day.
		int currentDay = 5;
		int currentYear = cal.get(Calendar.YEAR);
		cal.set(currentYear, currentMonth - 1, currentDay);
		Date lastMonth = new Date(cal.getTimeInMillis());
		Date lastWeek;
		Date lastTwoWeeks;
		if (currentDay >= 14) {
			cal.set(currentYear, currentMonth, currentDay - 14);
			lastTwoWeeks = new Date(cal.getTimeInMillis());
		} else {
			cal.set(currentYear, currentMonth-1, 1);
			// getMaximum(DAY_OF_MONTH) is the largest day of any month, 31 in the Gregorian
			// calendar, so 31 - (14 - 5) gives the 22nd of the previous month; in January the
			// month index -1 rolls back into December of the prior year because Calendar is
			// lenient.
			cal.set(currentYear, currentMonth-1, cal.getMaximum(Calendar.DAY_OF_MONTH) - (14 - currentDay));
			lastTwoWeeks = new Date(cal.getTimeInMillis());
		}
		if (currentDay >= 7) {
			cal.set(currentYear, currentMonth, currentDay - 7);
			lastWeek = new Date(cal.getTimeInMillis());
		} else {
			cal.set(currentYear, currentMonth-1, 1);
			// The one-week fallback gives 31 - (7 - 5) = 29, the 29th of the previous month; a
			// shorter month rolls the extra days forward into the current month.
			cal.set(currentYear, currentMonth-1, cal.getMaximum(Calendar.DAY_OF_MONTH) - (7 - currentDay));
			lastWeek = new Date(cal.getTimeInMillis());
		}

		// Each range ends at now; an empty list or a null sum leaves the matching field untouched.
		List list = queryTrafficTotal(s, ui, lastWeek, now);
		if (list.size() > 0) {
			Long temp = (Long)list.get(0);
			if (temp != null) {
				vui.setLimitTime(temp.longValue());
			}
		}

		list = queryTrafficTotal(s, ui, lastTwoWeeks, now);
		if (list.size() > 0) {
			Long temp = (Long)list.get(0);
			if (temp != null) {
				vui.setTimeout(temp.longValue());
			}
		}

		list = queryTrafficTotal(s, ui, lastMonth, now);
		if (list.size() > 0) {
			Long temp = (Long)list.get(0);
			if (temp != null) {
				vui.setOffset(temp.longValue());
			}
		}
	}

	
	/**
	 * Routes value to one of eighteen setters by index, e.g. 3 sets storageUsed; any index outside
	 * 0 to 17 changes nothing.
	 */
	private static void setValueByIndex(int method, InvitedUser vui, long value){
		switch (method) {
		case 0 :	vui.setQuota(value);
		break;
		case 1 :	vui.setUsedQuota(value);
		break;
		case 2 :	vui.setMaxQuota(value);
		break;
		case 3 :	vui.setStorageUsed(value);
		break;
		case 4 :	vui.setStorageLimit(value);
		break;
		case 5 :	vui.setRetryCount(value);
		break;
		case 6 :	vui.setSeatCount(value);
		break;
		case 7 :	vui.setPlanId(value);
		break;
		case 8 :	vui.setBillingCycle(value);
		break;
		case 9 :	vui.setTrialEnd(value);
		break;
		case 10 :	vui.setRenewalDate(value);
		break;
		case 11 :	vui.setLastSeen(value);
		break;
		case 12 :	vui.setFirstSeen(value);
		break;
		case 13 :	vui.setLastUpdate(value);
		break;
		case 14 :	vui.setSyncTime(value);
		break;
		case 15 :	vui.setVersion(value);
		break;
		case 16 :	vui.setRevision(value);
		break;
		case 17 :	vui.setSequence(value);
		break;
		}

	}
	
	//helper method for generic int query by user 
	private static int queryIntByUser(Session s, long userItemId, String query) {
		// The HQL must take one positional parameter, bound to userItemId, and return at most one
		// Integer.
		Query q = s.createQuery(query);
		q.setLong(0, userItemId);
		return ((Integer)q.uniqueResult()).intValue();
	}

	private static List queryTrafficTotal(Session s, InvitedUserBatch ui,
			Date start, Date end) {
		// Adds total sent and received bytes in the range and divides by 1024, e.g. 3072 sent plus
		// 1024 received gives 4; BETWEEN includes both ends.
		String query = "select ((sum(cc.bytesTx) + sum(cc.bytesRx))/1024) from ConnectionCounters cc where (timestamp BETWEEN ? AND ?) and canId=?";
		Query q = s.createQuery(query);
		q.setDate(0, start);
		q.setDate(1, end);
		// canId is bound to the item's getTotalCount value, and both dates are bound with setDate.
		q.setLong(2, ui.getTotalCount());
		return q.list();
	}
}
