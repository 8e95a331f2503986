/*
 * Holds one invitation's recipient details and message text. It turns that text into a ready
 * message by replacing MailSender.INVITATION_LINK_PLACEHOLDER with a link, built from the user
 * item id, alliance id and device id on top of ServletProperties' server URL. Static helpers read
 * and set the flag65536 bit of a user's StatusFlags through a connection the caller supplies.
 */
package unnamed;

import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvitationItem
{

	private static Log log = LogFactory.getLog( InvitationItem.class );

	public String firstName;
	public String lastName;
	public String company;
	public String phone;
	public String address;
	/**
	 * Despite the name, sendInvitation treats this as the message body that contains the link
	 * placeholder.
	 */
	private String email;
	public int userItemId;
	public String allianceId = "";
	/**
	 * A negative device id selects the invitationTry link without p3; the constructor overwrites
	 * both defaults.
	 */
	public int deviceId = -1;
	public String invitationCode;

	public InvitationItem ( String firstName, String lastName, String company, String phone, String address, String email
							, int userItemId, String allianceId, int deviceId, String invitationCode )
	{
		this.firstName = firstName;
		this.lastName = lastName;
		this.company = company;
		this.phone = phone;
		this.address = address;
		this.email = email;
		this.userItemId = userItemId;
		this.allianceId = allianceId;
		this.deviceId = deviceId;
		this.invitationCode = invitationCode;
	}

	public void setEmail( String _email )
	{
		email = _email;
	}

	/**
	 * Nothing is sent here; the caller gets the message text back with the link substituted for
	 * the placeholder.
	 */
	public String sendInvitation()
	{
		String inviteUrl = InvitationItem.buildInvitationLink( userItemId, allianceId, deviceId );

		System.out.println( "Invitation Sending: " + MailSender.INVITATION_LINK_PLACEHOLDER + " => " + inviteUrl );
		log.info( "Invitation Sending: " + MailSender.INVITATION_LINK_PLACEHOLDER + " => " + inviteUrl );

		// put the invitation link in place of the link token in the e-mail text
		return StringUtil.replaceAll( email, MailSender.INVITATION_LINK_PLACEHOLDER, inviteUrl );
	}

	/**
	 * Paths are appended straight to the server URL with no separator added. With user 12,
	 * alliance "A7" and device 3 the result is serverURL +
	 * "support/mioNetWeb/index.jsp?p1=12&p2=A7&p3=3". With device -1 it is serverURL +
	 * "get/invitationTry.do?p1=12&p2=A7".
	 */
	private static String buildInvitationLink( int i_userItemID, String i_allianceID, int i_deviceID )
	{
		String serverURL = ServletProperties.getServerUrl();
		String _InvitationUrl = null;

		log.info("===InvitationItem.getSimpleTextInvitationLink() deviceID: " + i_deviceID);

		if ( i_deviceID >= 0 )
		{
			_InvitationUrl = serverURL + "support/mioNetWeb/index.jsp?"
				+ "p1"
				+ "="
				+ i_userItemID;

			// p2 is left out when the alliance id is null or empty, in both branches.
			if ( i_allianceID != null && i_allianceID.length() > 0 )
			{
				_InvitationUrl += "&p2=" + i_allianceID;
			}

			_InvitationUrl += "&p3=" + i_deviceID;
		}
		else
		{
			_InvitationUrl = serverURL + "get/invitationTry.do?"
				+ "p1"
				+ "="
				+ i_userItemID;

			if ( i_allianceID != null && i_allianceID.length() > 0 )
			{
				_InvitationUrl += "&p2=" + i_allianceID;
			}
		}


		return _InvitationUrl;
	}

	/**
	 * Reads the user's status flags over the caller's connection and reports the flag65536 bit.
	 */
	public static boolean isBetaUser( int i_userItemID, Connection i_connection )
	{
		StatusFlags statusFlags = UserItemQueries.getUserStatusWithConnection( i_userItemID, i_connection );
		log.info("===InvitationItem.isBetaUser() userItemID: " + i_userItemID + " hasBetaStatus: " + statusFlags.isFlag65536());
		return statusFlags.isFlag65536();
	}

	/**
	 * Loads the current flags before setting the one bit, so all other status bits are written
	 * back unchanged.
	 */
	public static void markAsBeta( int i_userItemID, Connection i_connection )
	{
		log.info("===InvitationItem.markAsBeta() userItemID: " + i_userItemID);

		StatusFlags statusFlags = UserItemQueries.getUserStatusWithConnection( i_userItemID, i_connection );
		statusFlags.setFlag65536( true );
		UserItemDatabase.updateStatusWithConnection( i_userItemID, statusFlags.getFlags(), i_connection );

		log.info("===InvitationItem.markAsBeta() userItemID: " + i_userItemID);
	}
}
