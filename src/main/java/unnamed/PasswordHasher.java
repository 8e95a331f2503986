package unnamed;

import java.security.MessageDigest;

/**
 * The form of a stored password that a single-sign-on login sends instead of the password:
 * SHA-256 of the user item id and the password, as hex.
 */
public class PasswordHasher {
	public static String hashPassword(String password, int userItemId) {
		if (password == null) return null;
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((userItemId + ":" + password).getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < d.length; i++) sb.append(String.format("%02x", d[i] & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
