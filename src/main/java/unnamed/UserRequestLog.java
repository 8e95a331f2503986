/*
 * Records user request events as rows of the userrequest table and answers two questions about
 * them. One is how long ago the newest row of a type was made for a user; the other is how many
 * rows of a type are newer than a cutoff. Each method borrows a connection from
 * ConnectionManager2, releases it on success, and on a caught error closes statement and
 * connection quietly and prints the error. Timestamps are handled as "yyyy-MM-dd HH:mm:ss" text in
 * PST.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserRequestLog {

	public static final int 	MAX_ATTEMPTS = 6;
	/**
	 * 600 * 1000 = 600,000 ms, ten minutes.
	 */
	public static final long 	EXPIRY_MILLIS = 600*1000L;
	
	/**
	 * Values stored in the requesttype column and matched exactly by the queries.
	 */
	public static final String REQUEST_EMAIL_VERIFICATION 						= "EMAIL_VERIFICATION";
	public static final String REQUEST_FORGOT_PASSWORD 							= "FORGOT_PASSWORD";
	public static final String REQUEST_CHANGE_EMAIL	 							= "CHANGE_EMAIL";
	public static final String REQUEST_MIONET_LOGIN 							= "MIONET_LOGIN";
	public static final String REQUEST_MIONET_WEB_LOGIN 						= "MIONET_WEB_LOGIN";
	public static final String REQUEST_MIONET_WEB_LOGOUT 						= "MIONET_WEB_LOGOUT";
	public static final String REQUEST_MIONET_LOGIN_BLOCKED 					= "MIONET_LOGIN_BLOCKED";
	public static final String REQUEST_MIONET_AUTH_BY_SERVLET 					= "MIONET_AUTH_BY_SERVLET";
	public static final String REQUEST_VISIT_MY_ACCOUNT 						= "VISIT_MY_ACCOUNT";
	public static final String REQUEST_NEW_ACCOUNT_VISIT_MY_ACCOUNT 			= "NEW_ACCOUNT_VISIT_MY_ACCOUNT";
	public static final String REQUEST_SUBMIT_TRY_MARKETING 					= "SUBMIT_TRY_MARKETING";
	public static final String REQUEST_SIGNUP_FROM_WEB_SITE 					= "SIGNUP_FROM_WEB_SITE";
	public static final String REQUEST_DOWNLOAD_INITIATED 						= "DOWNLOAD_INITIATED";
	public static final String REQUEST_DOWNLOAD_INITIATED_SMC 					= "DOWNLOAD_INITIATED_SMC";
	public static final String REQUEST_DOWNLOAD_INITIATED_APW 					= "DOWNLOAD_INITIATED_APW";
	public static final String REQUEST_DOWNLOAD_INITIATED_AG 					= "DOWNLOAD_INITIATED_AG";
	public static final String REQUEST_DOWNLOAD_INITIATED_AHCC 					= "DOWNLOAD_INITIATED_AHCC";
	public static final String REQUEST_DOWNLOAD_INITIATED_AHCR 					= "DOWNLOAD_INITIATED_AHCR";
	public static final String REQUEST_DOWNLOAD_INITIATED_AWDNAS 				= "DOWNLOAD_INITIATED_AWDNAS";
	/**
	 * The value omits the _ALT in the constant's name.
	 */
	public static final String REQUEST_DOWNLOAD_INITIATED_AWDMBOFFICE_ALT 		= "DOWNLOAD_INITIATED_AWDMBOFFICE";
	public static final String REQUEST_DOWNLOAD_COMPLETED 						= "DOWNLOAD_COMPLETED";
	public static final String REQUEST_DOWNLOAD_COMPLETED_SMC 					= "DOWNLOAD_COMPLETED_SMC";
	public static final String REQUEST_DOWNLOAD_COMPLETED_APW 					= "DOWNLOAD_COMPLETED_APW";
	public static final String REQUEST_DOWNLOAD_COMPLETED_AG 					= "DOWNLOAD_COMPLETED_AG";
	public static final String REQUEST_DOWNLOAD_COMPLETED_AHCC 					= "DOWNLOAD_COMPLETED_AHCC";
	public static final String REQUEST_DOWNLOAD_COMPLETED_AHCR 					= "DOWNLOAD_COMPLETED_AHCR";
	public static final String REQUEST_DOWNLOAD_COMPLETED_AWDNAS 				= "DOWNLOAD_COMPLETED_AWDNAS";
	public static final String REQUEST_DOWNLOAD_COMPLETED_AWDMBOFFICE 			= "DOWNLOAD_COMPLETED_AWDMBOFFICE";
	public static final String REQUEST_VIEW_TUTORIAL_1 				    		= "VIEW_TUTORIAL_1";
	/**
	 * The C variants' values end in lowercase c, and matching against stored text is exact.
	 */
	public static final String REQUEST_VIEW_TUTORIAL_1C 				    	= "VIEW_TUTORIAL_1c";
	public static final String REQUEST_VIEW_TUTORIAL_2 				    		= "VIEW_TUTORIAL_2";
	public static final String REQUEST_VIEW_TUTORIAL_2C 				    	= "VIEW_TUTORIAL_2c";
	public static final String REQUEST_VIEW_TUTORIAL_3 				    		= "VIEW_TUTORIAL_3";
	public static final String REQUEST_VIEW_TUTORIAL_3C 				    	= "VIEW_TUTORIAL_3c";
	public static final String REQUEST_VIEW_TUTORIAL_4 				    		= "VIEW_TUTORIAL_4";
	public static final String REQUEST_VIEW_TUTORIAL_4C 				    	= "VIEW_TUTORIAL_4c";
	public static final String REQUEST_VIEW_TUTORIAL_5 				    		= "VIEW_TUTORIAL_5";
	public static final String REQUEST_VIEW_TUTORIAL_5C 				    	= "VIEW_TUTORIAL_5c";
	public static final String REQUEST_VIEW_TUTORIAL_6 				    		= "VIEW_TUTORIAL_6";
	public static final String REQUEST_VIEW_TUTORIAL_6C 				    	= "VIEW_TUTORIAL_6c";
	public static final String REQUEST_VIEW_TUTORIAL_7 				    		= "VIEW_TUTORIAL_7";
	public static final String REQUEST_VIEW_TUTORIAL_7C 				    	= "VIEW_TUTORIAL_7c";
	public static final String REQUEST_VIEW_TUTORIAL_8 				    		= "VIEW_TUTORIAL_8";
	public static final String REQUEST_VIEW_TUTORIAL_8C 				    	= "VIEW_TUTORIAL_8c";
	public static final String REQUEST_VIEW_TUTORIAL_9 				    		= "VIEW_TUTORIAL_9";
	public static final String REQUEST_VIEW_TUTORIAL_9C 				    	= "VIEW_TUTORIAL_9c";
	public static final String REQUEST_VIEW_TUTORIAL_10 				    		= "VIEW_TUTORIAL_10";
	public static final String REQUEST_VIEW_TUTORIAL_10C 				    	= "VIEW_TUTORIAL_10c";
	public static final String REQUEST_VIEW_TUTORIAL_11 				    		= "VIEW_TUTORIAL_11";
	public static final String REQUEST_VIEW_TUTORIAL_11C 				    	= "VIEW_TUTORIAL_11c";
	
	
	
	/**
	 * No state is kept; every method is static.
	 */
	public UserRequestLog() {
	}
	
	/**
	 * requestid and timestamp are inserted as null, so their values come from the database, and
	 * the commit runs before the connection is released. Any Throwable is printed and swallowed,
	 * so callers can't tell an insert failed.
	 */
	public static void insertRequest( String requestType, int userItemID ) {
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con= ConnectionManager2.getConnection();
			stmt = con.prepareStatement("insert into userrequest(requestid,requesttype,useritemid,timestamp) values(null, ?,?,null)");
			stmt.setString(1, requestType);
			stmt.setInt(2, userItemID);
			stmt.execute();
			con.commit();
			stmt.close();
			ConnectionManager2.releaseConnection(con);
		} catch (Throwable e) {
			ConnectionManager2.closeQuietly(stmt,con);
			e.printStackTrace();			
		}
		
	}
	
	/**
	 * Age of the most recent row for this type and user. Returns 0 when no row matches or on any error, the same as
	 * a request made just now.
	 */
	public static long getRequestAgeMillis( String requestType, int userItemID ) {
		long requestAgeMillis = 0;
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con= ConnectionManager2.getConnection();
			// Descending order puts the newest row first, and only that row is read.
			stmt = con.prepareStatement("select timestamp from userrequest where requesttype=? and useritemid=? order by timestamp desc");
			stmt.setString(1, requestType);
			stmt.setInt(2, userItemID);
			ResultSet rs = stmt.executeQuery();
			if (rs!=null) {
				if (rs.next()) {
					// A row from five minutes ago gives about 300,000, while a blank timestamp
					// parses to 0 and gives the full current epoch time.
					requestAgeMillis = System.currentTimeMillis() - parseTimestamp(rs.getString(1));
				}
			}
			stmt.close();
			ConnectionManager2.releaseConnection(con);
		} catch (Throwable e) {
			ConnectionManager2.closeQuietly(stmt,con);
			e.printStackTrace();			
		}
		return requestAgeMillis;
	}

	public static int countRecentRequests( String requestType, int userItemID, long ageMillis ) {
		int count = 0;
		// The cutoff is now - ageMillis, formatted in PST like the stored text; with EXPIRY_MILLIS
		// it counts rows from the last ten minutes.
		String timestamp = TimeUtil.formatMillis("yyyy-MM-dd HH:mm:ss", "PST", System.currentTimeMillis() - ageMillis);

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			con= ConnectionManager2.getConnection();
			// The strict > means a row exactly at the cutoff is not counted.
			stmt = con.prepareStatement("select count(*) from userrequest where requesttype=? and useritemid=? and timestamp > ?");
			stmt.setString(1, requestType);
			stmt.setInt(2, userItemID);
			stmt.setString(3, timestamp);
			System.out.println("***query: " + stmt.toString());
			rs = stmt.executeQuery();
			if (rs!=null) {
				if (rs.next()) {
					count = rs.getInt(1);
				}
			}
			rs.close();
			stmt.close();
			ConnectionManager2.releaseConnection(con);
		} catch (SQLException e) {
			ConnectionManager2.closeQuietly(rs,stmt,con);
			e.printStackTrace();			
		}
		return count;
	}

	/**
	 * Reads fixed positions: year 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15, and seconds
	 * from 17 to the end. Any text after the seconds, such as a fraction, makes parseInt throw
	 * NumberFormatException, which isn't caught here. Blank or null input returns 0.
	 */
	public	static long parseTimestamp( String timestamp ) {
		// expects yyyy-MM-dd HH:mm:ss, read as PST
		long millis = 0;
		if(!StringUtil.isBlank(timestamp)) {
			// Converted to zero-based, so month text 03 becomes 2.
			int month = Integer.parseInt(timestamp.substring(5,7)) - 1;
			int day = Integer.parseInt(timestamp.substring(8,10));
			millis = TimeUtil.makeTimeMillis( "PST",
											  Integer.parseInt(timestamp.substring(0, 4)),
											  month,
											  day,
											  Integer.parseInt(timestamp.substring(11, 13)),   // hr
											  Integer.parseInt(timestamp.substring(14, 16)),   // min
											  Integer.parseInt(timestamp.substring(17))        // sec
						                     );
		}
		return millis;
	}
	


}
