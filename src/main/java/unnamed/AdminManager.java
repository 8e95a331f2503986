package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Administrator types of users (table AdminUserType: userItemID, adminTypeID) and the mails
 * that go to the administrators of given types.
 */
public class AdminManager {
	public static final String ADMIN_MAIL_FROM = "no-reply@sharespace.example";

	public static Vector getAdminTypes(int userItemId) {
		Vector types = new Vector();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = ConnectionManager2.getConnection();
			ps = con.prepareStatement("select adminTypeID from AdminUserType where userItemID=?");
			ps.setInt(1, userItemId);
			rs = ps.executeQuery();
			while (rs.next()) types.add(new Integer(rs.getInt(1)));
			ConnectionManager2.closeQuietly(rs, ps, con);
		} catch (Exception e) {
			e.printStackTrace();
			ConnectionManager2.closeQuietly(rs, ps, con);
		}
		return types;
	}

	public static boolean hasAdminType(int adminType, int userItemId) {
		return getAdminTypes(userItemId).contains(new Integer(adminType));
	}

	/** The e-mail addresses of the users holding any of the admin types. */
	public static Vector getAdminEmails(int[] adminTypes) {
		Vector emails = new Vector();
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = ConnectionManager2.getConnection();
			ps = con.prepareStatement("select distinct u.email from UserItem u, AdminUserType a where u.userItemID=a.userItemID and a.adminTypeID=?");
			for (int i = 0; i < adminTypes.length; i++) {
				ps.setInt(1, adminTypes[i]);
				rs = ps.executeQuery();
				while (rs.next()) if (!emails.contains(rs.getString(1))) emails.add(rs.getString(1));
				rs.close();
			}
			ConnectionManager2.closeQuietly(null, ps, con);
		} catch (Exception e) {
			e.printStackTrace();
			ConnectionManager2.closeQuietly(rs, ps, con);
		}
		return emails;
	}

	/** The billing status bit of a status (trial, evaluator, active, limited, ...), 0 if none. */
	public static int getBillingStatusFlag(StatusFlags status) {
		int[] bits = {2, 4096, 8192, 16384, 524288, 16, 64, 32, 128, 256};
		for (int i = 0; i < bits.length; i++) {
			if ((status.getFlags() & bits[i]) != 0) return bits[i];
		}
		return 0;
	}

	/** Mails the administrators a list of the users of the batch run (NodeSettings rows). */
	public static void sendBillingNotificationEmail2(int[] adminTypes, Vector nodes, String mailType) {
		StringBuffer body = new StringBuffer("Billing status report " + mailType + "\n\n");
		for (int i = 0; i < nodes.size(); i++) {
			NodeSettings n = (NodeSettings) nodes.elementAt(i);
			body.append(n.getCode()).append(' ').append(n.getFirstName()).append(' ').append(n.getEmail() == null ? "" : n.getEmail()).append('\n');
		}
		sendToAdmins(adminTypes, "Billing status report " + mailType, body.toString());
	}

	public static void sendUpdateNotificationToAdmins(int adminUserItemId, int userItemId, String mailType, int[] adminTypes,
			Object oldValue, Object newValue, String decisionMaker) {
		sendToAdmins(adminTypes, "User " + userItemId + " changed (" + mailType + ")",
				"Administrator " + adminUserItemId + " changed user " + userItemId + " from " + oldValue + " to " + newValue
						+ (StringUtil.isBlank(decisionMaker) ? "" : ", approved by " + decisionMaker) + ".\n");
	}

	public static void sendApprovalNotificationEmail(int adminUserItemId, int userItemId, String mailType, int decisionMakerUserId,
			Object oldValue, Object newValue) {
		String to = UserItemQueries.getEmail(decisionMakerUserId);
		if (to != null) {
			MailSender.sendEmail(to, ADMIN_MAIL_FROM, null, "Approval needed for user " + userItemId + " (" + mailType + ")",
					"Administrator " + adminUserItemId + " changed user " + userItemId + " from " + oldValue + " to " + newValue + ".\n", "en_US");
		}
	}

	private static void sendToAdmins(int[] adminTypes, String subject, String body) {
		Vector emails = getAdminEmails(adminTypes);
		for (int i = 0; i < emails.size(); i++) {
			MailSender.sendEmail((String) emails.elementAt(i), ADMIN_MAIL_FROM, null, subject, body, "en_US");
		}
	}
}
