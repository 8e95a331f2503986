/*
 * Answers lookups about user items and their properties, subscriptions, payment options, billing
 * info and payment transactions, each through one or two parameterized SQL statements. Most
 * methods pass a query, its bound values and a trailing default such as -1, -4, 0, null or an
 * empty string to DbQuery. Methods that build arrays, maps or vectors run JDBC directly. They
 * either use the Connection the caller supplies or borrow one from ConnectionManager2 and hand it
 * back before returning. The class keeps no fields, so no call depends on an earlier one.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class UserItemQueries {
	public static String getUsername(int userItemID) {
		// Reads one column of the row keyed by userItemID. Null is passed as the default, the same
		// value a null column would carry.
		return DbQuery.queryStringByInt("select username from userItem where userItemID=?",userItemID,null);
	}

	public static String getFirstName(int userItemID) {
		return DbQuery.queryStringByInt("select firstName from userItem where userItemID=?",userItemID,null);
	}


	public static String getLastName(int userItemID) {
		return DbQuery.queryStringByInt("select lastName from userItem where userItemID=?",userItemID,null);
	}

	public static boolean isUsernameTaken(String username) {
		// Null or empty usernames return false before any query runs. The username is bound as
		// given, without the upper-casing that the login lookups and existsUsername apply.
		if (username == null || username.length() == 0) return false;
		int c = DbQuery.queryIntByString("select count(*) from userItem where username=?",username,1);
		// Any count above zero counts as taken, not only exactly one.
		return c>0;
	}

	// Checks to see if an email is already used by another user.
	// If we are updating our email then userItemID will be the value of our ID.
	// Otherwise it is -1.
	public static boolean isEmailTaken(String email, int userItemID) {
		// Both sides go through upper(), so addresses differing only in letter case collide. Null
		// or empty input returns false with no query.
		if (email == null || email.length() == 0) return false;
		int c = 0;
		// With -1 the plain count runs. Any other id adds useritemid != ? so the caller's own row
		// is not held against it: updating user 7 to the email it already has gives a count of 0.
		if (userItemID == -1)
			c = DbQuery.queryIntByString("select count(*) from userItem where upper(email)=upper(?)",email,1);
		else
			c = DbQuery.queryIntByStringAndInts("select count(*) from userItem where upper(email)=upper(?) and useritemid != ?",email,userItemID,1);
		return c>0;
	}

	// Checks to see if an email is already used by another active user (status bit 512).
	// Unless doCheckRestricted is set, users with status bit 1024 are not counted.
	// If we are updating our email then userItemID will be the value of our ID.
	// Otherwise it is -1.
	public static boolean isActiveEmailTaken(String email, int userItemID, boolean doCheckRestricted) {
		// Null or empty input returns false without a query.
		if (email == null || email.length() == 0) return false;
		int c = 0;
		// Four queries cover the two switches. Each matches case-insensitively, skips the fixed
		// placeholder address in the SQL and requires bit 512 of status. A row with status 1536
		// (512 + 1024) counts only when doCheckRestricted is true. A row with status 512 counts
		// either way, and a row with status 1024 never counts.
		if (userItemID == -1) {
			if (doCheckRestricted)
			    c = DbQuery.queryIntByString("select count(*) from userItem where upper(email)=upper(?) and upper(email)!='NOEMAIL@NOWHERE.EXAMPLE' and status & 512 != 0",email,1);
			else
                c = DbQuery.queryIntByString("select count(*) from userItem where upper(email)=upper(?) and upper(email)!='NOEMAIL@NOWHERE.EXAMPLE' and status & 512 != 0 and status & 1024 = 0",email,1);
        }
		else {
			// Same pair as above, with useritemid != ? added so the caller's own row is left out.
			if (doCheckRestricted)
			    c = DbQuery.queryIntByStringAndInts("select count(*) from userItem where upper(email)=upper(?) and upper(email)!='NOEMAIL@NOWHERE.EXAMPLE' and useritemid != ? and status & 512 != 0 ",email,userItemID,1);
			else
                c = DbQuery.queryIntByStringAndInts("select count(*) from userItem where upper(email)=upper(?) and upper(email)!='NOEMAIL@NOWHERE.EXAMPLE' and useritemid != ? and status & 512 != 0 and status & 1024 = 0",email,userItemID,1);
        }
		return c>0;
	}

	// Checks to see if an email is already the unverified email of another user.
	// If we are updating our email then userItemID will be the value of our ID.
	// Otherwise it is -1.
	public static boolean isUnverifiedEmailTaken(String email, int userItemID) {
		// Matches the unverifiedemail column rather than email, with the same -1 rule as
		// isEmailTaken.
		if (email == null || email.length() == 0) return false;
		int c = 0;
		if (userItemID == -1)
			c = DbQuery.queryIntByString("select count(*) from userItem where upper(unverifiedemail)=upper(?)",email,1);
		else
			c = DbQuery.queryIntByStringAndInts("select count(*) from userItem where upper(unverifiedemail)=upper(?) and useritemid != ?",email,userItemID,1);
		return c>0;
	}

	public static String getPassword(int userItemID) {
		return DbQuery.queryStringByInt("select password from userItem where userItemID=?",userItemID,null);
	}

	/**
	 * Compares username and password to those in the database.  If a user is found then its
	 * id is returned.  Otherwise -4 is returned.
	 */
	public static int getUserItemIdByLogin(String username, String password) {
		// The username is upper-cased before binding, and a null username throws
		// NullPointerException there. The password is bound exactly as passed and compared in SQL.
		return DbQuery.queryIntByTwoStrings("select userItemID from useritem where username=? and password=?",username.toUpperCase(),password,-4);
	}

	// Looks up the user item by username and compares the given password with the
	// stored one; returns the id of the user item, or -4 if they do not match.
	public static int findUserItemIdByLogin(String username, String password) {
	    // Upper-casing happens outside the try, so a null username throws NullPointerException to
	    // the caller instead of yielding -4.
	    username = username.toUpperCase();
		// When no row has this username, or when the password check fails, -4 is returned, and
		// callers cannot tell these two cases apart.
		int id = -4;
		String query = "select useritemid, password from useritem where username=? ";
		ResultSet result = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = ConnectionManager2.getConnection();
			stmt = conn.prepareStatement(query);
			stmt.setString(1,username);
			result = stmt.executeQuery();
			// Only the first matching row is examined. Its stored password is run through
			// PasswordHasher.hashPassword together with the row's id, and that result must equal
			// the given password exactly; otherwise id falls back to -4.
			if (result != null && result.next()) {
				id = result.getInt(1);
				if (!password.equals(PasswordHasher.hashPassword(result.getString(2),id)))
					id = -4;
			}
			ConnectionManager2.closeQuietly(result,stmt,conn);
		}
		catch(Throwable t) {
			t.printStackTrace();
			ConnectionManager2.closeQuietly(result,stmt,conn);
		}

		return id;
	}

	public static boolean isStatus512Set(int userItemID) {
		// Masks one bit of status. For example, 513 & 512 = 512 gives true, while 1024 & 512 = 0
		// gives false. The default 0 passed in getStatus also yields false.
		return (getStatus(userItemID) & 512) != 0;
	}

	public static int getStatus(int userItemID) {
		// 0 is passed as the default, a value with no bits set.
		return DbQuery.queryIntByInt("select status from userItem where userItemID=?",userItemID,0);
	}


	public static int getStatusWithConnection(int userItemID, Connection con) {
		// Same lookup as getStatus, run through the connection the caller supplies.
		return DbQuery.queryIntByInt("select status from userItem where userItemID=?",userItemID,0,con);
	}

	public static StatusFlags getUserStatus(int userItemID) {
		// Wraps the raw status integer in StatusFlags. The database is queried on every call, with
		// no caching.
		return new StatusFlags(getStatus(userItemID));
	}

	public static StatusFlags getUserStatusWithConnection(int userItemID, Connection con) {
		return new StatusFlags(getStatusWithConnection(userItemID,con));
	}


	public static boolean isPasswordValid(int userItemID, String password) {
		// Any count above zero counts as valid, whereas isPasswordValidWithConnection demands
		// exactly one row. The password is compared as bound, with no hashing step here.
		return DbQuery.queryIntByIntAndString("select count(*) from UserItem where UserItemID=? AND password=? ",userItemID,password,-1) > 0;
	}

	public static String getEmail(int userItemId) {
		return DbQuery.queryStringByInt("select email from userItem where userItemID=?", userItemId, null);
	}

	public static String getUnverifiedEmail(int userItemId) {
		return DbQuery.queryStringByInt("select unverifiedemail from userItem where userItemID=?", userItemId, null);
	}

	public static String getSupportForceAdminUsername() {
		// These support-force and single-sign-on getters each read the value column of the
		// properties row keyed by a fixed property name, with null as the default.
		String query = "select value from properties where propertyname=?";
		return DbQuery.queryString(query,"SUPPORT_FORCE_ADMIN_USERNAME",null);
	}

	public static String getSingleSignOnPassword() {
		String query = "select value from properties where propertyname=?";
		return DbQuery.queryString(query,"SINGLE_SIGN_ON_PASSWORD",null);
	}

	public static String getSupportForceAdminPassword() {
		String query = "select value from properties where propertyname=?";
		return DbQuery.queryString(query,"SUPPORT_FORCE_ADMIN_PASSWORD",null);
	}


	public static String getSupportForceServerName() {
		String query = "select value from properties where propertyname=?";
		return DbQuery.queryString(query,"SUPPORT_FORCE_SERVER_NAME",null);
	}

	/**
	 * This is a generic function to get property values.
	 */
	public static String getPropertyValue(String propertyName) {
		// Takes the property name from the caller. The fixed-name getters above run this same
		// query with their names filled in.
		String query = "select value from properties where propertyname=?";
		return DbQuery.queryString(query,propertyName,null);
	}

	public static boolean isPropertyYes(String propertyName) {
		// Only the exact value "Y" gives true; "y", "YES" and the null default all give false.
		return "Y".equals(DbQuery.queryString("select value from properties where propertyname=?",propertyName,null));
	}

	/**
	 *  Gets support force account information for a given useritem.
	 *  This includes the support force username, contact id and CSS id.
	 */
	public static String[] getSupportForceAccountInfo(int userItemID) {
		// The array always has three slots, in the order username, contact id, CSS id. If no row
		// matches, the slots stay null rather than the array itself being null.
		String[] info = new String[3];
		String query = "select sfusername, sfcontactid, sfcssid from userItem where userItemID=?";
		ResultSet result = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = ConnectionManager2.getConnection();
			stmt = conn.prepareStatement(query);
			stmt.setInt(1,userItemID);
			result = stmt.executeQuery();
			// Only the first row is read, since userItemID selects a single user.
			if (result != null && result.next()) {
				info[0] = result.getString(1);
				info[1] = result.getString(2);
				info[2] = result.getString(3);
			}
			result.close();
			stmt.close();
			ConnectionManager2.releaseConnection(conn);
		}
		catch(Throwable t) {
			t.printStackTrace();
			ConnectionManager2.closeQuietly(result,stmt,conn);
			System.out.println("***Error getting support force account info!!!");
		}
		return info;
	}

	public static String getLocale(int userItemID) {
		return DbQuery.queryStringByInt("select locale from userItem where userItemID=?",userItemID,null);
	}


	public static String getFullName(int userItemID) {
		// Joins first and last names with one space in SQL, so "Ann" and "Lee" give "Ann Lee".
		// "First Last" is the default passed in.
		return DbQuery.queryStringByInt("select CONCAT(CONCAT(firstname, ' '), lastname) from useritem where useritemid=?",userItemID,"First Last");
	}

	public static int getUserItemIdByUsername(String username, Connection conn) {
		// Upper-cases the username before binding, so a null username throws NullPointerException.
		// -1 is the default passed to DbQuery.
		return DbQuery.queryIntByString("select userItemID from UserItem where username=?",username.toUpperCase(),-1,conn);
	}

	public static int findUserItemIdByUsername(String username) {
		// Stays -1 if anything fails, matching the default of getUserItemIdByUsername.
		int useritemid = -1;
		Connection conn = null;
		try {
			// Borrows a connection from ConnectionManager2 for the single lookup. Success releases
			// it; failure calls closeConnection instead.
			conn = ConnectionManager2.getConnection();
			useritemid = getUserItemIdByUsername(username,conn);
			ConnectionManager2.releaseConnection(conn);
		} catch(Throwable t){
			t.printStackTrace();
			ConnectionManager2.closeConnection(conn);
		}
		return useritemid;
	}
	
	public static int getNodeOwnerId(int nodeid, Connection conn) {
		return DbQuery.queryIntByInt("select ownerID from Node where NodeID=?",nodeid,-1,conn);
	}

	public static int getUserItemCanId(int useritemId, Connection conn) {
		return DbQuery.queryIntByInt("select CanID from UserItem where UserItemID=?",useritemId,-1,conn);
	}

	public static int getNodeIdByOwnerAndName(int ownerId, String name, Connection conn) {
		// The name is upper-cased in Java and compared against UPPER(name) in SQL, which makes the
		// match case-insensitive. A null name throws NullPointerException.
		return DbQuery.queryIntByIntAndString("select nodeID from Node where ownerID=? and UPPER(name)=?",ownerId,name.toUpperCase(),-1,conn);
	}

	public static int countNodesByOwner(int ownerId, Connection conn) {
		// -1 is the default passed to DbQuery, distinct from a real count of 0.
		return DbQuery.queryIntByInt("select count(nodeID) from Node where ownerID=?",ownerId,-1,conn);
	}

	public static boolean existsUsername(String username, Connection conn) {
		// True only for a count of exactly 1. Two rows with the same username give false, as does
		// the -1 default.
		int c = DbQuery.queryIntByString("select count(*) from userItem where Username=?",username.toUpperCase(),-1,conn);
		if (c == 1)
			return true;
		else
			return false;

	}

	public static boolean userItemExists(int userItemID, Connection conn) {
		// Same exactly-one rule as existsUsername, applied to the id.
		int c = DbQuery.queryIntByInt("select count(*) from userItem where useritemid=?",userItemID,-1,conn);
		if (c == 1)
			return true;
		else
			return false;

	}


	public static boolean isPasswordValidWithConnection(int userItemID, String password, Connection conn) {
		// Requires exactly one matching row, stricter than the greater-than-zero test in
		// isPasswordValid.
		return DbQuery.queryIntByIntAndString("select count(*) from userItem where userItemID=? AND password=?",userItemID,password,-1,conn) == 1;
	}

	public static int getSignup2Visited(int userItemID) {
		return DbQuery.queryIntByInt("select signup2_visited from useritem where userItemID=?",userItemID,0);
	}

	public static Hashtable getProductUsages(Connection conn) {
		// Maps each productusageID, read as a string, to its description.
		Hashtable usagehash = new Hashtable();
		ResultSet usageres = null;
		PreparedStatement stmt = null;
		try {
			// Hashtable keeps no order, so the ORDER BY does not carry into the returned map.
			stmt = conn.prepareStatement("select productusageID, description from productUsage order by productusageID");
			usageres = stmt.executeQuery();
			// Hashtable rejects null keys and values, so a null description makes put throw
			// NullPointerException. The Throwable catch takes it, and the map comes back holding
			// only the rows read before that point.
			while (usageres != null && usageres.next())
				usagehash.put(usageres.getString(1),usageres.getString(2));
			usageres.close();
			stmt.close();

		} catch(Throwable t) {
			System.out.println("EEEEEEch: " + t);
			// The caller's connection is passed to closeQuietly here along with the statement and
			// result.
			ConnectionManager2.closeQuietly(usageres,stmt,conn);
		}
		return usagehash;
	}

	public static Vector getUserProfile(Connection conn, int userItemID) {
		// Stays null when no row matches or an exception occurs, so callers must tell null apart
		// from a filled Vector.
		Vector profile = null;
		ResultSet res = null;
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("select numcomputer,  occupation, companytype, numemplocal, numemptotal, agegroup, gender, country, zipcode, media from useritem where useritemID=?");
			stmt.setInt(1,userItemID);
			res = stmt.executeQuery();
			if (res != null && res.next()) {
				profile = new Vector();
				// The loop count comes from Constants.PROFILE_FIELDS, not from the select list, so
				// that array and the ten selected columns must stay in step. Column c+1 is read
				// because JDBC columns start at 1.
				for (int c = 0; c<Constants.PROFILE_FIELDS.length; c++) {
					// Values that StringUtil.isBlank judges blank become "", so every slot holds a
					// String.
					profile.add(StringUtil.isBlank(res.getString(c+1)) ? "" : res.getString(c+1));
				}
			}
			res.close();
			stmt.close();
		} catch (Throwable t) {
			System.out.println("EEEEEEch: " + t);
			ConnectionManager2.closeQuietly(res,stmt,conn);
		}
		return profile;
	}

	public static Vector getProductUsageIds(Connection conn, int userItemID) {
		// Returns an empty Vector, never null, when the user has no usage rows or the query fails.
		Vector usage = new Vector();
		ResultSet res = null;
		PreparedStatement stmt = null;
		try {
			stmt  = conn.prepareStatement("select productusageID from userusage where useritemID=?");
			stmt.setInt(1,userItemID);
			res = stmt.executeQuery();
			while (res != null && res.next()) {
				usage.add(res.getString(1));
			}
			res.close();
			stmt.close();
		} catch(Throwable t) {
			System.out.println("EEEEEEch: " + t);
			ConnectionManager2.closeQuietly(res,stmt,conn);
		}
		return usage;
	}

	public static Hashtable getBillingAddress(Connection conn, int userItemID, int billingInfoID) {
		// Keys are upper-case column names.
		Hashtable billingaddress = new Hashtable();
		String query = "";
		ResultSet res = null;
		PreparedStatement stmt = null;

		// A billingInfoID other than -1 reads that exact billinginfo row, seven fields including
		// FAXNUMBER. -1 falls back to the user's most recent subscription instead.
		if (billingInfoID != -1) {
			query = "select address, city, state, zipcode, country, phonenumber, faxnumber from billinginfo where billinginfoid=?";
			try {
				stmt = conn.prepareStatement(query);
				stmt.setInt(1,billingInfoID);
				res = stmt.executeQuery();
				if (res != null && res.next()) {
					billingaddress.put("ADDRESS",res.getString(1));
					billingaddress.put("CITY",res.getString(2));
					billingaddress.put("STATE",res.getString(3));
					billingaddress.put("ZIPCODE",res.getString(4));
					billingaddress.put("COUNTRY",res.getString(5));
					billingaddress.put("PHONENUMBER",res.getString(6));
					billingaddress.put("FAXNUMBER",res.getString(7));
				}
				stmt.close();
			} catch(SQLException se) { se.printStackTrace();}
		} else {
			// try to get the user's last known billing info
			query = "select subscriptionid from usersubscriptioninfo where useritemid=? and subscriptiondate = (select max(subscriptiondate) from usersubscriptioninfo where useritemid=?)";
			// Step one finds the subscription with the latest subscriptiondate for this user. The
			// id is bound twice, once for the outer query and once for the max() subquery.
			try {
				stmt = conn.prepareStatement(query);
				stmt.setInt(1,userItemID);
				stmt.setInt(2,userItemID);
				res = stmt.executeQuery();
				if (res != null && res.next()) {
					int subID = res.getInt(1);
					stmt.close();

					// Step two picks that subscription's billinginfo row with the newest
					// timestamp. Only six fields are read on this path, so FAXNUMBER is absent
					// from the map, unlike in the direct lookup.
					stmt = conn.prepareStatement("select address, city, state, zipcode, country, phonenumber from billinginfo where subscriptionid =? and timestamp = (select max(timestamp) from billinginfo where subscriptionid=?)");
					stmt.setInt(1,subID);
					stmt.setInt(2,subID);
					ResultSet r1 = stmt.executeQuery();
					if (r1 != null && r1.next()) {
						billingaddress.put("ADDRESS",r1.getString(1));
						billingaddress.put("CITY",r1.getString(2));
						billingaddress.put("STATE",r1.getString(3));
						billingaddress.put("ZIPCODE",r1.getString(4));
						billingaddress.put("COUNTRY",r1.getString(5));
						billingaddress.put("PHONENUMBER",r1.getString(6));
					}
				}
				stmt.close();
			} catch(SQLException se) { se.printStackTrace();}
		}

		// An empty map means no row was found at either step or a SQLException was printed.
		return billingaddress;
	}

	public static String getAllianceId(int userItemID) {
		// "" is passed as the default here, rather than null.
		return DbQuery.queryStringByInt("select allianceid from userreferralinfo where useritemid=?",userItemID,"");
	}

	public static int getReferral(int userItemID) {
		return DbQuery.queryIntByInt("select referral from userreferralinfo where useritemid=?",userItemID,-1);
	}

	public static int getReferralGeneration(int userItemID) {
		return DbQuery.queryIntByInt("select generation from userreferralinfo where useritemid=?",userItemID,-1);
	}

	public static int countUserItems(Connection conn) {
		return DbQuery.queryInt("select count(*) from userItem",-1,conn);		
	}

	public static int countDownloadLogs(Connection conn) {
		return DbQuery.queryInt("select count(*) from userdownloadlog",-1,conn);		
	}

	public static int countDistinctDownloadUsers(Connection conn) {
		// Counts each user once however many log rows they have: three rows from one user and one
		// from another give 2.
		return DbQuery.queryInt("select count(distinct useritemid) from userdownloadlog",-1,conn);		
	}

	public static boolean hasReferralInfo(int userItemID, Connection conn) {
		// Greater than zero means present; the -1 default also reads as false.
		return DbQuery.queryIntByInt("select count(*) from userreferralinfo where useritemid=?",userItemID,-1,conn) > 0;
	}

	public static long getSignupDate(int userItemID) {
		return DbQuery.queryLongByInt("select signupdate from userreferralinfo where useritemid=?",userItemID,0L);
	}

	public static long getExpiration(int userItemID) {
		return DbQuery.queryLongByInt("select expiration from useritem where useritemid=?",userItemID,0L);
	}

	public static String getAllowEmails(int userItemID) {
		// The allow-email and opt-out getters return the stored flag text as is, with null as the
		// default, and do not interpret it.
		return DbQuery.queryStringByInt("select allowemails from useritem where useritemid=?",userItemID,null);
	}

	public static String getEmailOptOut(int userItemID) {
		return DbQuery.queryStringByInt("select emailoptout from useritem where useritemid=?",userItemID,null);
	}

	public static String getServiceOptOut(int userItemID) {
		return DbQuery.queryStringByInt("select mionetoptout from useritem where useritemid=?",userItemID,null);
	}

	public static String getPayMessageOptOut(int userItemID) {
		return DbQuery.queryStringByInt("select paymessageoptout from useritem where useritemid=?",userItemID,null);
	}

	public static int getOrphanSubscriptionId(int useritemId) {
		// Takes the user's latest subscription and returns it only if no recurringprofiles row
		// references it. The alias sid lets the subquery refer to the outer row, and the user id
		// is bound for both the outer query and the max() subquery.
		String query = "select subscriptionid sid from usersubscriptioninfo s where useritemid=? and subscriptiondate = (select max(subscriptiondate) from usersubscriptioninfo where useritemid=?) and not exists (select * from recurringprofiles p where p.subscriptionid=sid)";
		return DbQuery.queryIntByTwoInts(query,useritemId,useritemId,-1);
	}

	public static int getLatestSubscriptionId(int userItemId) {
		// Same latest-by-subscriptiondate rule as getOrphanSubscriptionId, without the
		// recurringprofiles test.
		String query = "select subscriptionid from usersubscriptioninfo s where useritemid=? and subscriptiondate = (select max(subscriptiondate) from usersubscriptioninfo where useritemid=?)";
		return DbQuery.queryIntByTwoInts(query,userItemId,userItemId,-1);
	}

	public static int getActiveSubscriptionId(int userItemId) {
		// The max() subquery only considers rows whose cancellationdate is null or empty. It
		// therefore finds the latest date among subscriptions not cancelled.
		String query = "select subscriptionid from usersubscriptioninfo s where useritemid=? and subscriptiondate = (select max(subscriptiondate) from usersubscriptioninfo where useritemid=? and (cancellationdate is null or cancellationdate = '') )";
		return DbQuery.queryIntByTwoInts(query,userItemId,userItemId,-1);
	}


	public static int getSubscriptionIdWithRecords(int useritemId) {
		// Returns the latest subscription only when some recurringprofiles or transactioninfo row
		// references it; otherwise the -1 default applies.
		String query = "select subscriptionid sid from usersubscriptioninfo where useritemid=? and subscriptiondate = (select max(subscriptiondate) from usersubscriptioninfo where useritemid=?) and ( exists (select * from recurringprofiles p where p.subscriptionid=sid )  or exists (select * from transactioninfo t where t.subscriptionid=sid ) ) ";
		return DbQuery.queryIntByTwoInts(query,useritemId,useritemId,-1);
	}


	public static int getBillingInfoIdBySubscription(int subscriptionid) {
		// Takes a billinginfo row for the subscription with no timestamp ordering, unlike
		// getPreviousBillingInfoId.
		return DbQuery.queryIntByInt("select billinginfoid from billinginfo where subscriptionid =? ",subscriptionid,-1);
	}

	// get the billinginfoid from the latest subscription other than the given one
	public static int getPreviousBillingInfoId(int useritemId, int subscriptionId) {
		// Both the outer query and the max() subquery exclude the given subscription, so the
		// result is the newest of the user's other subscriptions. Example: with subscriptions 10,
		// 11 and 12, where 12 is newest, passing 12 yields 11 and passing 11 yields 12.
		String query = "select subscriptionid from usersubscriptioninfo where useritemid=? and subscriptionid != ? and subscriptiondate = (select max(subscriptiondate) from usersubscriptioninfo where useritemid=? and subscriptionid != ? )";
		int subId = DbQuery.queryIntByFourInts(query,useritemId,subscriptionId,useritemId,subscriptionId,-1);
		int billingInfoId = -1;
		// A -1 from the first lookup skips the second query and is returned as is. Otherwise the
		// newest billinginfo row of that subscription by timestamp is taken.
		if (subId != -1) {
			query = "select billinginfoid from billinginfo where subscriptionid =? and timestamp = (select max(timestamp) from billinginfo  where subscriptionid=?)";
			billingInfoId = DbQuery.queryIntByTwoInts(query,subId,subId,-1);
		}
		return billingInfoId;
	}


	public static BigDecimal getPaymentOptionPrice(int paymentOptionId) {
		// The double price becomes a BigDecimal and is rounded to two places with rounding mode 4,
		// BigDecimal.ROUND_HALF_UP, so a stored 19.999 becomes 20.00.
		return new BigDecimal((DbQuery.queryDoubleByInt("select price from paymentoptions where paymentoptionid=?",paymentOptionId,0.0))).setScale(2,4);
	}


	public static BigDecimal getPaymentOptionPriceByCurrency(int paymentOptionId, String currency) {
		String query = "";
		BigDecimal price = null;
		// Looks up by externalid rather than paymentoptionid. Only the exact text "USD" reads
		// price; any other code, including "usd", reads euprice, and a null currency throws
		// NullPointerException.
		if (currency.equals("USD"))
			price = new BigDecimal(DbQuery.queryDoubleByInt("select price from paymentoptions where externalid=?",paymentOptionId,0.0));
		else 
			price = new BigDecimal(DbQuery.queryDoubleByInt("select euprice from paymentoptions where externalid=?",paymentOptionId,0.0));

		return price.setScale(2,4);
	}

	public static String getPaymentOptionName(int paymentOptionId) {
		return DbQuery.queryStringByInt("select optionname from paymentoptions where paymentoptionid=?",paymentOptionId,"");
	}

	public static String getProductDescription(int paymentOptionId) {
		// Joins paymentoptions to products on productid to reach the description of the option's
		// product.
		return DbQuery.queryStringByInt("select pr.description from products pr, paymentoptions pm where pr.productid=pm.productid and pm.paymentoptionid=?",paymentOptionId,"");
	}
	public static int getProductId(int paymentOptionId) {
		return DbQuery.queryIntByInt("select pr.productid from products pr, paymentoptions pm where pr.productid=pm.productid and pm.paymentoptionid=?",paymentOptionId,-1);
	}

	public static BigDecimal getInitialCharge(int paymentOptionId) {
		return new BigDecimal(DbQuery.queryDoubleByInt("select initialcharge from paymentoptions where paymentoptionid=?",paymentOptionId,0.0)).setScale(2,4);
	}


	public static String getPaymentOptionLabel(int paymentOptionId) {
		// Reads the same optionname column as getPaymentOptionName.
		return DbQuery.queryStringByInt("select optionname from paymentoptions where paymentoptionid=?",paymentOptionId,"");
	}

	public static int getInitialTerm(int paymentOptionId) {
		// 1 is passed as the default for the term, as it is for cycleinmonth below; billingcycle
		// uses "MONT".
		return DbQuery.queryIntByInt("select initialterm from paymentoptions where paymentoptionid=?",paymentOptionId,1);
	}


	public static String getBillingCycle(int paymentOptionId) {
		return DbQuery.queryStringByInt("select billingcycle from paymentoptions where paymentoptionid=?",paymentOptionId,"MONT");
	}


	public static int getCycleInMonth(int paymentOptionId) {
		return DbQuery.queryIntByInt("select cycleinmonth from paymentoptions where paymentoptionid=?",paymentOptionId,1);
	}

	public static int getPaymentOptionIdBySubscription(int subscriptionId) {
		return DbQuery.queryIntByInt("select paymentoptionid from usersubscriptioninfo where subscriptionid=?",subscriptionId,-1);
	}

	public static String getSubscriptionDate(int subscriptionId) {
		return DbQuery.queryStringByInt("select subscriptiondate from usersubscriptioninfo where subscriptionid=?",subscriptionId,"");
	}

	public static String getSubscriptionComment(int subscriptionId) {
		return DbQuery.queryStringByInt("select comment1 from usersubscriptioninfo where subscriptionid=?",subscriptionId,"");
	}

	public static String getCancellationDate(int subscriptionId) {
		return DbQuery.queryStringByInt("select cancellationdate from usersubscriptioninfo where subscriptionid=?",subscriptionId,"");
	}

	public static String getLastCancelTimestamp(String profileid) {
		return DbQuery.queryString("select max(timestamp) from transactioninfo where profileid=? and action='C'",profileid,"");
	}

	public static int getSubscriptionPaymentOptionId(int subscriptionId) {
		return DbQuery.queryIntByInt("select paymentoptionid from usersubscriptioninfo where subscriptionid=?",subscriptionId,-1);
	}

	public static int getPaymentOptionIdByExternalId(int externalId) {
		return DbQuery.queryIntByInt("select paymentoptionid from paymentoptions where externalid=?",externalId,-1);
	}


	public static long getExternalIdByOptionName(String optionName, long def) {
		return DbQuery.queryLong("select externalid from paymentoptions where optionname=?",optionName,def);
	}

	public static String getCurrentProfileId(int subscriptionId) {
		// Writes the entry and the result to standard output on every call.
		System.out.println("****Enter getCurrProfileID() subscriptionID: "+subscriptionId);
		// get currentProfile Id
		String query = "select profileid from recurringprofiles where subscriptionid=? and start = (select max(start) from recurringprofiles where subscriptionid=? and start <= now())";
		// The first choice is the profile whose start is the latest one not after now(). The
		// subscription id is bound for both the outer query and the subquery.
		String profileId = DbQuery.queryStringByInts(query,subscriptionId,subscriptionId,"");
		// When no profile has started yet the result is blank, and the earliest-starting profile
		// is used instead. With profiles starting last month and next month, the one from last
		// month wins. A single profile starting next month is still returned through this
		// fallback.
		if (StringUtil.isBlank(profileId)) {
			query = "select profileid from recurringprofiles where subscriptionid=? and start = (select min(start) from recurringprofiles where subscriptionid=?)";
			profileId = DbQuery.queryStringByInts(query,subscriptionId,subscriptionId,"");
		}
		System.out.println("****profileID: "+profileId);
		return profileId;
	}

	public static Vector getProfileIds(int subscriptionId) {
		// Stays null when an exception stops the method before the Vector is made. An empty Vector
		// means the subscription has no profiles.
		Vector profileids = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			conn = ConnectionManager2.getConnection();
			stmt = conn.prepareStatement("select profileid from recurringprofiles where subscriptionid=?");
			stmt.setInt(1,subscriptionId);
			res = stmt.executeQuery();
			if (res != null) {
				profileids = new Vector();
				while (res.next()) {
					profileids.add(res.getString(1));
				}
			}
			res.close();
			stmt.close();
			ConnectionManager2.releaseConnection(conn);
		} catch (Throwable t) {
			ConnectionManager2.closeQuietly(res,stmt,conn);
			t.printStackTrace();
		}


		return profileids;
	}


	public static String getNextProfileStart(int subscriptionId, String profileid) {
		// Finds the earliest future start among this subscription's profiles other than the given
		// one, with "" as the default.
		String query = "select min(start) from recurringprofiles where profileid !=? and subscriptionid=? and start > now()";
		return DbQuery.queryStringByStringAndInt(query,profileid,subscriptionId,"");
	}

	public static String getCardExpireMonth(int billingInfoId) {
		return DbQuery.queryStringByInt("select ccexpiremonth from billinginfo where billinginfoid=?",billingInfoId,"");
	}

	public static String getCardExpireYear(int billingInfoId) {
		return DbQuery.queryStringByInt("select ccexpireyear from billinginfo where billinginfoid=?",billingInfoId,"");
	}

	public static String getNameOnCard(int billingInfoId) {
		return DbQuery.queryStringByInt("select nameOnCard from billinginfo where billinginfoid=?",billingInfoId,"");
	}

	// Note that this call is not case sensitive. Users named INVITEE are not counted.
	public static int countUsersWithEmail(String email) {
		// The second bound value is the fixed text INVITEE, compared case-insensitively with
		// username; 0 is the default.
		return DbQuery.queryIntByTwoStrings("select count(*) from  useritem where upper(email)=upper(?) and upper(username) != upper(?)",email,"INVITEE",0);
	}

	// Like countUsersWithEmail, but only counts users with status bit 512 set.
	public static int countActiveUsersWithEmail(String email) {
		// Two rows sharing the email, with statuses 512 and 0, give 1 here but 2 in
		// countUsersWithEmail.
		return DbQuery.queryIntByTwoStrings("select count(*) from  useritem where upper(email)=upper(?) and upper(username) != upper(?) and status & 512 != 0",email,"INVITEE",0);
	}

	// retrieves the sale transaction records of the given profileid
	public static Vector getUserTransactions2(String profileid, Connection conn) {
		// Stays null for a blank profileid. Once the query runs it becomes a Vector, empty when
		// nothing matches.
		Vector v = null;
		String query = "";
		PreparedStatement stmt = null;
		ResultSet res = null;
		if (!StringUtil.isBlank(profileid)) { 
			// A row qualifies when either trxtype or optiontrxtype is 'S'.
			query = "select transactioninfoid, rpref, trxtype, action, result, amount, respmsg, optiontrxtype, optiontrxamt,trxpnref,trxresult,  trxrespmsg, billingemail, timestamp  from transactioninfo where profileid=? and ( trxtype='S' or optiontrxtype='S')";
			System.out.println("***getUserTransactions() sql: "+query);
			try {
				stmt = conn.prepareStatement(query);
				stmt.setString(1,profileid);
				res = stmt.executeQuery();
				if (res != null) {
					v = new Vector();
					while (res.next()) {
						System.out.println("***resultset has data***");
						// Each row becomes a Hashtable with upper-case keys; the
						// optional-transaction columns use OPTIONALTRX and OPTIONALTRXAMT.
						// Hashtable rejects null values, so a null column throws
						// NullPointerException, which the SQLException handler does not catch.
						Hashtable h = new Hashtable();
						h.put("TRANSACTIONID",String.valueOf(res.getInt(1)));
						h.put("RPREF",res.getString(2));
						h.put("TRXTYPE",res.getString(3));
						h.put("ACTION",res.getString(4));
						h.put("RESULT",res.getString(5));
						// Amounts are read as float and passed to new BigDecimal, which keeps the
						// float's exact binary value, so 0.1 becomes 0.100000001490116119384765625
						// rather than 0.10.
						h.put("AMT",new BigDecimal(res.getFloat(6)));
						h.put("RESPMSG",res.getString(7));
						h.put("OPTIONALTRX",res.getString(8));
						h.put("OPTIONALTRXAMT",new BigDecimal(res.getFloat(9)));
						h.put("TRXPNREF",res.getString(10));
						h.put("TRXRESULT",res.getString(11));
						h.put("TRXRESPMSG",res.getString(12));
						h.put("BILLINGEMAIL",res.getString(13));
						h.put("TIMESTAMP",res.getString(14));
						v.add(h);
					}
					res.close();
					stmt.close();
				}
			} catch (SQLException se) {
				System.out.println("***Exception thrown in getUserTransactions***");
				se.printStackTrace();
			}
		}
		return v;
	}

	// Retrieves a single transaction record based on the pnref provided
	public static Hashtable getTransactionByPnref(String pnref, Connection conn) {
		// Stays null when the pnref matches nothing or the first query fails. Only the first
		// matching row is used.
		Hashtable h = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		String query="";

		// Reads twenty columns, adding authcode, avsaddr, avszip, cvv2match, profileid and
		// billinginfoid to the fields that getUserTransactions2 reads.
		query = "select transactioninfoid, rpref, trxtype, action, result, amount, respmsg, authcode, optiontrxtype, optiontrxamt,trxpnref,trxresult,  trxrespmsg, billingemail, timestamp, avsaddr, avszip,cvv2match, profileid, billinginfoid  from transactioninfo where trxpnref=?";
		try {
			stmt = conn.prepareStatement(query);
			stmt.setString(1,pnref);
			res = stmt.executeQuery();
			if (res != null) {
			if (res.next()) {
				h = new Hashtable();
				h.put("TRANSACTIONID",String.valueOf(res.getInt(1)));
				h.put("RPREF",res.getString(2));
				h.put("TRXTYPE",res.getString(3));
				h.put("ACTION",res.getString(4));
				h.put("RESULT",res.getString(5));
				h.put("AMT",new BigDecimal(res.getFloat(6)));
				h.put("RESPMSG",res.getString(7));
				h.put("AUTHCODE",res.getString(8));
				h.put("OPTIONALTRX",res.getString(9));
				h.put("OPTIONALTRXAMT",new BigDecimal(res.getFloat(10)));
				h.put("TRXPNREF",res.getString(11));
				h.put("TRXRESULT",res.getString(12));
				h.put("TRXRESPMSG",res.getString(13));
				h.put("BILLINGEMAIL",res.getString(14));
				h.put("TIMESTAMP",res.getString(15));
				h.put("AVSADDR",res.getString(16));
				h.put("AVSZIP",res.getString(17));
				h.put("CVV2MATCH",res.getString(18));
				h.put("PROFILEID",res.getString(19));
				h.put("BILLINGINFOID",res.getString(20));
				// The card query runs only when BILLINGINFOID is not blank. Integer.parseInt
				// throws NumberFormatException on non-numeric text, which is not a SQLException,
				// so it leaves the method.
				if (!StringUtil.isBlank(res.getString(20))) {
					int bInfoId = Integer.parseInt(res.getString(20));
					// using billing info id to get credit card info out of billinginfo table
					stmt = conn.prepareStatement("select nameoncard, cctype, ccnum, ccexpiremonth,ccexpireyear from billinginfo where billinginfoid=?");
					stmt.setInt(1,bInfoId);
					res = stmt.executeQuery();
					// Card fields are added to the same map. The month key is spelled CCEXPIRMONTH
					// while the year key is CCEXPIREYEAR, and readers must use these exact
					// spellings.
					if (res != null && res.next()) {
						h.put("NAME",res.getString(1));
						h.put("CCTYPE",res.getString(2));
						h.put("CCNUM",res.getString(3));
						h.put("CCEXPIRMONTH",res.getString(4));
						h.put("CCEXPIREYEAR",res.getString(5));
					}
				}
				res.close();
				stmt.close();
			}
		}
		} catch (SQLException se) {
			se.printStackTrace();
		}

		return h;
	}


	public static String getLastRpref(int subscriptionId, String trxType) {
		String query = "select rpref from transactioninfo where trxtype=? and subscriptionid=? and timestamp = (select max(timestamp) from transactioninfo where trxtype=? and subscriptionid=?)";
		// trxType and subscriptionId are each bound twice, in the order outer query then max()
		// subquery.
		return DbQuery.queryStringByMixedArgs(query,trxType,subscriptionId,trxType,subscriptionId,"");
	}    

	// get the last timestamp for the subscription
	public static String getLastTimestamp(int subscriptionID) {
		// Selects the timestamp equal to the subscription's maximum, so the value returned is that
		// maximum itself.
		String query = "select timestamp from transactioninfo where subscriptionid=? and timestamp = (select max(timestamp) from transactioninfo where subscriptionid=?)";
		return DbQuery.queryStringByInts(query,subscriptionID,subscriptionID,"");
	}



	public static String getFirstOrderNumber(int subscriptionID) {
		String pref = null;
		String query = "";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet res = null;

		if (subscriptionID != -1) {
			// The earliest transaction's rpref is found through min(timestamp), the mirror of
			// getLastRpref.
			query = "select rpref from transactioninfo where subscriptionid=? and timestamp=(select min(timestamp) from transactioninfo where subscriptionid=?)";
			try {
				conn = ConnectionManager2.getConnection();
				stmt = conn.prepareStatement(query);
				stmt.setInt(1,subscriptionID);
				stmt.setInt(2,subscriptionID);
				System.out.println("***getOrderNumbers() sql: "+stmt.toString());
				res = stmt.executeQuery();
				if (res != null && res.next()) {
					System.out.println("***resultset has data***");
					pref = res.getString(1);
				}
				ConnectionManager2.closeQuietly(res,stmt,conn);
			} catch (SQLException se) {
				System.out.println("***Exception thrown in getOrderNumbers***");
				se.printStackTrace();
				ConnectionManager2.closeConnection(conn);
			}
		}

		// When the id is -1, no row matches or the query fails, pref stays null and String.valueOf
		// returns the four-letter text "null", not a null reference.
		return String.valueOf(pref);
	}

	public static Vector getOrderNumbers2(int subscriptionID) {
		// Returns an empty Vector, never null, for -1, no rows or a SQLException. Every rpref of
		// the subscription is collected in the order the database returns them.
		Vector v = new Vector();
		String query = "";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		if (subscriptionID != -1) {
			query = "select rpref from transactioninfo where subscriptionid=?";
			System.out.println("***getOrderNumbers() sql: "+query);
			try {
				conn = ConnectionManager2.getConnection();
				stmt = conn.prepareStatement(query);
				stmt.setInt(1,subscriptionID);
				res = stmt.executeQuery();
				while (res != null && res.next()) {
					System.out.println("***resultset has data***");
					v.add(res.getString(1));
				}
				ConnectionManager2.closeQuietly(res,stmt,conn);
			} catch (SQLException se) {
				System.out.println("***Exception thrown in getOrderNumbers***");
				se.printStackTrace();
				ConnectionManager2.closeConnection(conn);
			}
		}

		return v;
	}
	public static int getVersionInfoId(int nodeId) {
		return DbQuery.queryIntByInt("select versioninfoid from node where nodeid = ?",nodeId,-1);
	}
}
