/*
 * Checks whether an inviting user, named by username and password, holds a given
 * AllianceAuthorization type for the alliance that an invited user belongs to, and if so acts on
 * the invited user's account: it can blank the email and opt it out, replace the email, read a
 * status flag or send a message. Public entry points take a pooled connection from
 * ConnectionManager2. They try a first authorization type, usually AUTH_PRIMARY, then a fallback
 * type on that same connection through checkAuthType or checkAlliancePermission, and then release
 * the connection. On any Throwable they close the connection and return their default value.
 * Further helpers list the alliance ids a user is authorized for, test admin status and derive an
 * invitee's alliance id from the inviter's id and the invitee's email.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import lorlelin.util.typeSpecificVector.IntVector;

public class AllianceFunctions
{
	/**
	 * Used only by sendForgotPasswordEmail, to record a failed delivery together with its stack
	 * trace.
	 */
	private static Log log = LogFactory.getLog( AllianceFunctions.class );

	//AllianceAuthorization AuthType values
	public static final int AUTH_PRIMARY = 1;
	/**
	 * These values are bound as aa.AuthType in the permission queries; isAllianceAdmin instead
	 * matches types 7 and 1 as string literals inside its SQL.
	 */
	public static final int AUTH_SECONDARY = 2;
	public static final int AUTH_THIRD = 3;
	public static final int AUTH_REGISTRATION = 4;
	public static final int AUTH_REFERRAL = 5;
	public static final int AUTH_BETA = 6;
	public static final int AUTH_ALLIANCE = 7;
	public static final int AUTH_WELCOME = 8;

	/**
	 * determineInviteeAllianceId searches the lowercased email for these as substrings, so a match
	 * anywhere in the address counts, not only in the domain part.
	 */
	public static final String PARTNER_DOMAIN = "isp-one.example";
	public static final String PARTNER_ALT_DOMAIN = "isp-two.example";

	public static int resolveAllianceId( String inviteUsername, String invitePassword, String inviteeUsername
		, String inviterAllianceId, String inviterEmail
		, String inviteeAllianceId, String inviteeEmail, String inviteeFirstName, String inviteeLastName, String inviteeCompany )
	{
		int result = -1;

		Connection conn = null;
		PreparedStatement pstmt = null;

		try
		{
			conn = ConnectionManager2.getConnection();

			//try permission type 1
			boolean hasPermission =
				AllianceFunctions.checkAlliancePermission( inviteUsername, invitePassword, inviteeUsername
					, AllianceFunctions.AUTH_PRIMARY, conn );

			//no permission with type 1, try type 2 user
			if ( !hasPermission )
			{
				hasPermission =
					AllianceFunctions.checkAlliancePermission( inviteUsername, invitePassword, inviteeUsername
						, AllianceFunctions.AUTH_SECONDARY, conn );
			}

			// Both permission checks ran on this one connection, which goes back to the pool here;
			// the catch block closes it instead.
			ConnectionManager2.releaseConnection( conn );
		}
		catch ( Throwable t )
			{
			ConnectionManager2.closeQuietly( pstmt, conn );
		}

		return result;
	}

	/**
	 * Accepts an inviter holding AUTH_PRIMARY or, failing that, AUTH_THIRD over the invitee's
	 * alliance. It overwrites the invitee's email with a fixed placeholder and then sets
	 * emailoptout to Y. The returned value comes from the opt-out update alone, not from
	 * updateEmail, and is false when permission is lacking or anything throws.
	 */
	public static boolean disableEmail( String inviteUsername, String invitePassword, String inviteeUsername )
	{
		Connection conn = null;
		PreparedStatement pstmt = null;

		boolean result = false;

		try
		{
			conn = ConnectionManager2.getConnection();

			//try permission type 1
			boolean hasPermission =
				AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, AllianceFunctions.AUTH_PRIMARY, conn );

			//no permission with type 1, try type 3
			if ( !hasPermission )
			{
				hasPermission =
					AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, AllianceFunctions.AUTH_THIRD, conn );
			}

			if ( hasPermission )
			{
				// Yields -1 when no useritem row has this username.
				int userItemId = AllianceFunctions.findUserItemIdByUsername( inviteeUsername, conn );
				UserItemDatabase.updateEmail( userItemId, "noemail%@service.example", false );
				result = AllianceFunctions.setEmailOptOut( userItemId, true );
			}

			ConnectionManager2.releaseConnection( conn );
		}
		catch ( Throwable t )
			{
			ConnectionManager2.closeQuietly( pstmt, conn );
		}

		return result;
	}


	/**
	 * Uses AUTH_REFERRAL as the fallback type and returns updateEmail's own result. No statement
	 * is opened here, so the catch path only needs to close the connection.
	 */
	public static boolean updateUserEmail( String inviteUsername, String invitePassword, String inviteeUsername, String newEmailAddress )
	{
		Connection conn = null;

		boolean result = false;

		try
		{
			conn = ConnectionManager2.getConnection();

			//try permission type 1
			boolean hasPermission =
				AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, AllianceFunctions.AUTH_PRIMARY, conn );

			//no permission with type 1, try type 5
			if ( !hasPermission )
			{
				hasPermission =
					AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, AllianceFunctions.AUTH_REFERRAL, conn );
			}

			if ( hasPermission )
			{
				int userItemId = AllianceFunctions.findUserItemIdByUsername( inviteeUsername, conn );
				result =
					UserItemDatabase.updateEmail( userItemId, newEmailAddress, false );
			}

			ConnectionManager2.releaseConnection( conn );
		}
		catch ( Throwable t )
			{
			ConnectionManager2.closeConnection( conn );
		}

		return result;
	}

	/**
	 * Uses AUTH_BETA as the fallback type. A false result therefore covers two cases: the inviter
	 * has neither type, or the invitee's status flag is not set.
	 */
	public static boolean hasBetaAccess( String inviteUsername, String invitePassword, String inviteeUsername )
	{
		Connection conn = null;
		PreparedStatement pstmt = null;

		boolean result = false;

		try
		{
			conn = ConnectionManager2.getConnection();

			//try permission type 1
			boolean hasPermission =
				AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, AllianceFunctions.AUTH_PRIMARY, conn );

			//no permission with type 1, try type 6
			if ( !hasPermission )
			{
				hasPermission =
					AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, AllianceFunctions.AUTH_BETA, conn );
			}

			if ( hasPermission )
			{
				int userItemId = AllianceFunctions.findUserItemIdByUsername( inviteeUsername, conn );

				// The status is read through the same connection that was used for the permission
				// check.
				result = UserItemQueries.getUserStatusWithConnection( userItemId, conn ).isFlag65536();
			}

			ConnectionManager2.releaseConnection( conn );
		}
		catch ( Throwable t )
			{
			ConnectionManager2.closeQuietly( pstmt, conn );
		}

		return result;
	}

	/**
	 * Uses AUTH_WELCOME as the fallback type; when permitted it actually sends the message, and it
	 * returns whether the send raised no exception.
	 */
	public static boolean isForgotPasswordAllowed( String inviteUsername, String invitePassword, String inviteeUsername )
	{
		Connection conn = null;
		PreparedStatement pstmt = null;

		boolean result = false;

		try
		{
			conn = ConnectionManager2.getConnection();

			//try permission type 1
			boolean hasPermission =
				AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, AllianceFunctions.AUTH_PRIMARY, conn );

			//no permission with type 1, try type 8
			if ( !hasPermission )
			{
				hasPermission =
					AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, AllianceFunctions.AUTH_WELCOME, conn );
			}

			if ( hasPermission )
			{
				int userItemId = AllianceFunctions.findUserItemIdByUsername( inviteeUsername, conn );

				result = AllianceFunctions.sendForgotPasswordEmail( userItemId );
			}

			ConnectionManager2.releaseConnection( conn );
		}
		catch ( Throwable t )
			{
			ConnectionManager2.closeQuietly( pstmt, conn );
		}

		return result;
	}

	/**
	 * Wraps the single id in an IntVector and passes 6 as the message argument to
	 * MessageDeliveryManager. It returns true unless delivery throws; a failure is printed to
	 * stderr and also logged at info level.
	 */
	public static boolean sendForgotPasswordEmail( int userItemId )
	{
		System.out.println( "***AllianceFunctions.java send welcome email: " + userItemId );

		IntVector userItemIdVector = new IntVector();
		userItemIdVector.add( userItemId );

		try
		{
			MessageDeliveryManager.deliverToSelectedUsers( 6, userItemIdVector );
			return true;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			// The trace is rendered into a string so that the whole trace fits into a single log
			// entry.
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter( writer );
			e.printStackTrace( printWriter );
			log.info( "==== Oops, send Forgot Password email throws an Exception: " + writer.toString() );
			return false;
		}

	}


	/**
	 * Maps true to "Y" and false to "N" in useritem.emailoptout for the given row, and returns
	 * DbQuery.executeUpdate's result.
	 */
	public static boolean setEmailOptOut( int userItemId, boolean emailStatus )
	{
		String emailStatusString;

		if ( emailStatus == true )
		{
			emailStatusString = "Y";
		}
		else
			{
			emailStatusString = "N";
		}

		String queryString = "update useritem set emailoptout=? where useritemid=?";

		return DbQuery.executeUpdate( queryString, emailStatusString, userItemId );
	}

	/**
	 * Runs on the caller's connection and returns the default of -1 when no row matches.
	 */
	private static int findUserItemIdByUsername( String inviteeUsername, Connection i_connection )
	{
		String queryString = "select useritemID from useritem where username=?";

		return DbQuery.queryIntByString( queryString, inviteeUsername, -1, i_connection );
	}


	/**
	 * Wraps hasAuthorizationOn with its own connection and returns false if anything throws.
	 */
	public static boolean hasAuthorization( String inviteUsername, String invitePassword, String inviteeUsername
		, int aAuthType, int aThirdAuthType )
	{
		boolean result = false;
		Connection conn = null;
		try
		{
			conn = ConnectionManager2.getConnection();
			result =
				hasAuthorizationOn( inviteUsername, invitePassword, inviteeUsername, aAuthType, aThirdAuthType, conn );
			ConnectionManager2.releaseConnection( conn );
		}
		catch ( Throwable t )
			{
			ConnectionManager2.closeConnection( conn );
		}

		return result;
	}

	/**
	 * The second type is tried only when the first check fails. Example: with (1, 3), the result
	 * is true when the inviter holds type 1 or type 3 for the invitee's alliance. The caller owns
	 * conn.
	 */
	public static boolean hasAuthorizationOn( String inviteUsername, String invitePassword, String inviteeUsername
		, int aAuthType, int aThirdAuthType
		, Connection conn )
	{
		if ( AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, aAuthType, conn ) )
		{
			return true;
		}
		else if ( AllianceFunctions.checkAuthType( inviteUsername, invitePassword, inviteeUsername, aThirdAuthType, conn ) )
		{
			return true;
		}

		return false;
	}

	/**
	 * Counts the join rows in which the inviter's username and password match, the inviter has an
	 * AllianceAuthorization row of aAuthType, and the invitee's UserReferralInfo allianceID equals
	 * that row's allianceID. A count above zero grants permission.
	 */
	private static boolean checkAuthType( String inviteUsername, String invitePassword, String inviteeUsername, int aAuthType, Connection conn )
	{
		// this is only to identify inviter to a specific alliance that he has authority over.
		String queryString = "select count(*) "
			+ "from UserItem ui1, "
			+ "AllianceAuthorization aa, "
			+ "UserItem ui2, "
			+ "UserReferralInfo uri "
			+ "where ui1.username=? "
			+ "AND ui1.password=? "
			+ "and ui1.userItemID = aa.useritemid "
			+ "and aa.AuthType=? "
			+ "and ui2.username=? "
			+ "and ui2.userItemID=uri.userItemID "
			+ "and uri.allianceID = aa.allianceID";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = -1;

		try
		{
			pstmt = conn.prepareStatement( queryString );
			// The bind order must follow the four placeholders: inviter username, inviter
			// password, auth type, invitee username.
			int bindIndex = 1;

			pstmt.setString( bindIndex++, inviteUsername );
			pstmt.setString( bindIndex++, invitePassword );
			pstmt.setInt( bindIndex++, aAuthType );
			pstmt.setString( bindIndex++, inviteeUsername );

			rs = pstmt.executeQuery();

			if ( rs.next() )
			{
				count = rs.getInt( 1 );
			}
			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;
		}
		catch ( SQLException e )
		{
			ConnectionManager2.closeQuietly( rs, pstmt );
		}

		// Because count starts at -1, an empty result or an SQLException reads as no permission.
		return count > 0;

	}


	/**
	 * True when the user holds an authorization row of type 7 or 1 for any alliance; DbQuery's
	 * default of -1 makes a failed query return false.
	 */
	public static boolean isAllianceAdmin( String username, String password )
	{
		int count = -1;
		String queryString = "select count(*) "
			+ "from UserItem ui, "
			+ "AllianceAuthorization aa "
			+ "where ui.username=? "
			+ "AND ui.password=? "
			+ "and ui.userItemID = aa.useritemid "
			+ "and aa.AuthType in ( '7','1')";

		count = DbQuery.queryIntByTwoStrings( queryString, username, password, -1 );

		return count > 0;
	}


	/**
	 * Opens and releases its own connection around hasAlliancePermissionWith; if anything throws,
	 * it prints the trace and returns false.
	 */
	public static boolean hasAlliancePermission2( String i_invitingUsername, String i_invitingPassword
		, String i_invitedUsername
		, int i_authValue1, int i_authValue2 )
	{
		System.out.println( "***hasAlliancePermission()***" );

		Connection conn = null;

		boolean hasPermission = false;

		try
		{
			conn = ConnectionManager2.getConnection();

			hasPermission = hasAlliancePermissionWith( i_invitingUsername, i_invitingPassword, i_invitedUsername, i_authValue1, i_authValue2, conn );

			ConnectionManager2.releaseConnection( conn );
		}
		catch ( Throwable t )
			{
			t.printStackTrace();
			ConnectionManager2.closeConnection( conn );
		}

		return hasPermission;
	}

	/**
	 * Tries i_authValue1 and then, only on failure, i_authValue2 through checkAlliancePermission;
	 * the caller owns the connection and must release it.
	 */
	public static boolean hasAlliancePermissionWith( String i_invitingUsername, String i_invitingPassword
		, String i_invitedUsername
		, int i_authValue1, int i_authValue2
		, Connection i_connection )
	{
		System.out.println( "***hasAlliancePermission()***" );

		//try the first authorization type
		boolean hasPermission =
			AllianceFunctions.checkAlliancePermission( i_invitingUsername, i_invitingPassword, i_invitedUsername
				, i_authValue1, i_connection );


		//no permission with the first type, try the second
		if ( !hasPermission )
		{
			hasPermission =
				AllianceFunctions.checkAlliancePermission( i_invitingUsername, i_invitingPassword, i_invitedUsername
					, i_authValue2, i_connection );
		}

		return hasPermission;
	}

	/**
	 * Same test as checkAuthType, but the invitee is found through a subquery on username rather
	 * than a second UserItem join. If several useritem rows share that username, a referral row
	 * for any of them is enough. It uses the same bind order and count rule.
	 */
	private static boolean checkAlliancePermission( String inviteUsername, String invitePassword, String inviteeUsername
		, int aAuthType, Connection conn )
	{
		String queryString = "select count(*) "
			+ "from UserItem ui, "
			+ "AllianceAuthorization aa, "
			+ "UserReferralInfo uri "
			+ "where ui.username=? "
			+ "and ui.password=? "
			+ "and uri.allianceID=aa.allianceID "
			+ "and ui.userItemID = aa.useritemid "
			+ "and aa.AuthType=? "
			+ "and uri.useritemid in (select useritemid from UserItem where username=?)";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = -1;

		try
		{
			pstmt = conn.prepareStatement( queryString );
			int bindIndex = 1;

			pstmt.setString( bindIndex++, inviteUsername );
			pstmt.setString( bindIndex++, invitePassword );
			pstmt.setInt( bindIndex++, aAuthType );
			pstmt.setString( bindIndex++, inviteeUsername );

			System.out.println( "***hasAlliancePermission()***sql: " + queryString );

			rs = pstmt.executeQuery();

			if ( rs != null && rs.next() )
			{
				count = rs.getInt( 1 );
			}

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;
		}
		catch ( SQLException e )
		{
			ConnectionManager2.closeQuietly( rs, pstmt );
		}

		return count > 0;

	}

	/**
	 * Returns the distinct alliance ids for which the user holds i_authType or AUTH_PRIMARY, using
	 * a connection it opens and closes itself. If an error occurs, the ids already added stay in
	 * the vector; with no rows the vector is empty.
	 */
	public static StringVector getAuthorizedAllianceIds( int i_userItemID, int i_authType )
	{
		StringVector retVal = new StringVector();
		String queryString = "select distinct(allianceid) from allianceauthorization"
			+ " where useritemid = ?"
			+ " and authtype in ( ?, ?)";


		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;

		try
		{
			conn = ConnectionManager2.getConnection();
			pstmt = conn.prepareStatement( queryString );
			int bindIndex = 1;

			pstmt.setInt( bindIndex++, i_userItemID );
			pstmt.setInt( bindIndex++, i_authType );
			// AUTH_PRIMARY is always bound as the second type, so passing AUTH_PRIMARY as
			// i_authType gives the same set as any query limited to primary.
			pstmt.setInt( bindIndex++, AllianceFunctions.AUTH_PRIMARY );

			System.out.println( "***getAuthorizedAllianceIDs() sql: " + pstmt.toString() );

			rs = pstmt.executeQuery();

			while ( rs != null && rs.next() )
			{
				retVal.addElement( rs.getString( 1 ) );

				System.out.println( "***alliance id: " + rs.getString( 1 ) );

			}

			ConnectionManager2.closeQuietly( rs, pstmt, conn );
		}
		catch ( Throwable t )
			{
			t.printStackTrace();
			ConnectionManager2.closeQuietly( rs, pstmt, conn );
		}

		return retVal;
	}

	/**
	 * Starts from the inviter's id. "AHCC" becomes "AHCR" if the email contains either partner
	 * constant and "IHCC" otherwise; "AHCR" stays "AHCR" on a match and becomes "IHCR" otherwise;
	 * any other id is returned unchanged and keeps the caller's casing. Example: ("ahcc",
	 * "x@isp-one.example") gives "AHCR". A null email throws inside the condition, which is
	 * caught, so the inviter's id is returned; a null inviter id gives null.
	 */
	public static String determineInviteeAllianceId( String i_invitingUserAllianceID, String i_invitedUserEmail )
	{
		String retAllianceID = i_invitingUserAllianceID;

		try
		{
			System.out.println( "***invitingUserAllianceID: " + i_invitingUserAllianceID + " invitedUserEmail: " + i_invitedUserEmail );

			// derive the invited user's alliance id from the inviting user's alliance id and the invited user's e-mail domain
			if ( i_invitingUserAllianceID.equalsIgnoreCase( "AHCC" )
				&& ( i_invitedUserEmail.toLowerCase().indexOf( AllianceFunctions.PARTNER_DOMAIN ) > -1 || i_invitedUserEmail.toLowerCase().indexOf( AllianceFunctions.PARTNER_ALT_DOMAIN ) > -1 ) )
			{
				System.out.println( "***set alliance id to AHCR***" );

				retAllianceID = "AHCR";
			}
			else if ( i_invitingUserAllianceID.equalsIgnoreCase( "AHCC" ) )
			{
				System.out.println( "***set alliance id to IHCC***" );

				retAllianceID = "IHCC";
			}


			// This test reads the original inviting id, not retAllianceID, so an "AHCC" inviter
			// already mapped above is not remapped by this block.
			if ( i_invitingUserAllianceID.equalsIgnoreCase( "AHCR" )
				&& ( i_invitedUserEmail.toLowerCase().indexOf( AllianceFunctions.PARTNER_DOMAIN ) > -1 || i_invitedUserEmail.toLowerCase().indexOf( AllianceFunctions.PARTNER_ALT_DOMAIN ) > -1 ) )
			{
				System.out.println( "***set alliance id to AHCR***" );

				retAllianceID = "AHCR";
			}
			else if ( i_invitingUserAllianceID.equalsIgnoreCase( "AHCR" ) )
			{
				System.out.println( "***set alliance id to IHCR***" );

				retAllianceID = "IHCR";
			}
		}
		catch ( Exception e )
		{
			System.out.println( "***determinInviteeAllianceID() throws an exception!!!" );
			e.printStackTrace();
		}


		return retAllianceID;
	}
}
