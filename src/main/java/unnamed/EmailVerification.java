package unnamed;

/** Links placed in delivered mails: verify the address, and leave the alliance's mailings. */
public class EmailVerification {

	public static String buildVerificationUrlForUser(UserRecord user) {
		return ServletProperties.getServerUrl() + "get/verifyEmail.jsp?p1=" + user.getUserItemId() + "&p2=" + token(user);
	}

	public static String buildAllianceOptOutUrl(UserRecord user) {
		return ServletProperties.getServerUrl() + "get/optOut.jsp?p1=" + user.getUserItemId() + "&p2=" + token(user)
				+ (StringUtil.isBlank(user.getAllianceId()) ? "" : "&p3=" + user.getAllianceId());
	}

	private static String token(UserRecord user) {
		return PropertyFile.toHex(PropertyFile.encryptInt(user.getUserItemId()));
	}
}
